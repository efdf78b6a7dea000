/*
 * Plays single rounds against the stage 1 boss in the running game and checks the fight rules by
 * the HP, MP, poses and down counts left in GameCanvas's static fields. Most tests begin with
 * round(true), which returns through the title and freezes the computer. Then strike or exchange
 * sets the fighters' places and HP directly, feeds in the moves and waits through playerDone for
 * them to finish. The result is read as the HP lost. All state lives in GameCanvas statics shared
 * by every test in the JVM, so each helper first resets what it measures.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules the fight rests on, played in rounds against the stage 1 boss. */
public class FightRulesTest extends Game {

	/** The frozen computer, in the given pose and close by, takes the player's move: the HP it loses. */
	private int strike(int pose, int... keyCodes) {
		// Freezing first keeps the computer from acting while its pose and place are overwritten.
		freeze();
		// Mirrors the value that playerDone takes as no combo running on the player's side, so the
		// computer is not left partway through one.
		GameCanvas.curEvent[COMPUTER] = GameCanvas.CON_ACTION_COM.length;
		GameCanvas.curAction[COMPUTER] = pose;
		// Lets any earlier player move end before HP is reset, so its hits are not counted here.
		playerDone();
		// 10 apart is close enough for the kicks used to land; the tests expect damage whenever
		// the guard fails.
		GameCanvas.characPosX[PLAYER] = 80;
		GameCanvas.characPosX[COMPUTER] = 90;
		GameCanvas.computerHP = GameCanvas.MAX_HP;
		for (int i = 0; i < keyCodes.length; i++) {
			key(keyCodes[i]);
		}
		// Waits out the whole move, and any combo it starts, so every hit is counted.
		playerDone();
		// Full HP minus what remains, e.g. 0 when the guard held.
		return GameCanvas.MAX_HP - GameCanvas.computerHP;
	}

	/** Both strike in the same step, close by: the HP that the player and the computer lose. */
	private int[] exchange(int playerMove, int computerMove) {
		// Pausing stops the game's step, so the fields below are all set before either fighter
		// moves again.
		command(GameCanvas.pauseCommand);
		sleep(300); // the step in progress ends
		GameCanvas.characPosX[PLAYER] = 80;
		GameCanvas.characPosX[COMPUTER] = 85;
		GameCanvas.playerHP = GameCanvas.computerHP = GameCanvas.MAX_HP;
		// Both start unguarded, so any hit lands unless the other move wins the exchange.
		GameCanvas.curAction[PLAYER] = GameCanvas.curAction[COMPUTER] = GameCanvas.STAND1;
		// A zero down count undoes freeze, so the computer can take its queued action.
		GameCanvas.computerReach = GameCanvas.characDown[COMPUTER] = 0;
		GameCanvas.nextPlayerAction = playerMove; // as the move's key does
		GameCanvas.endAniCount = 1;
		// The computer's queue of two, with -1 marking its end; only the one move is queued.
		GameCanvas.nextComputerAction[0] = computerMove;
		GameCanvas.nextComputerAction[1] = -1;
		// After resuming, both queued moves start in the same step.
		command(GameCanvas.resumeCommand);
		playerDone();
		// Stops the computer from acting again before the HP is read.
		freeze();
		return new int[] { GameCanvas.MAX_HP - GameCanvas.playerHP, GameCanvas.MAX_HP - GameCanvas.computerHP };
	}

	/**
	 * The player stays sitting afterwards, because playerDone counts SIT as resting; later strikes
	 * are then thrown from sitting.
	 */
	private void sit() {
		key(GameCanvas.KEY_NUM0);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.SIT);
	}

	@Test
	public void standingGuardBlocksUpperAndMiddleSittingGuardUpperAndLow() {
		round(true);
		assertEquals(0, strike(GameCanvas.DEFENSE, GameCanvas.KEY_POUND)); // spin kick: upper
		assertEquals(0, strike(GameCanvas.DEFENSE, GameCanvas.KEY_NUM9)); // side kick: middle
		assertEquals(0, strike(GameCanvas.SIT_DEFENSE, GameCanvas.KEY_POUND));
		// The sitting guard lets a middle kick through.
		assertTrue(strike(GameCanvas.SIT_DEFENSE, GameCanvas.KEY_NUM9) > 0);
		// From here # gives the low spin kick.
		sit();
		assertEquals(0, strike(GameCanvas.SIT_DEFENSE, GameCanvas.KEY_POUND)); // low spin kick: low
		// The standing guard lets the low kick through.
		assertTrue(strike(GameCanvas.DEFENSE, GameCanvas.KEY_POUND) > 0);
	}

	@Test
	public void higherPriorityWinsWhenBothHitAndEqualBothLand() {
		round(true);
		int[] lost = exchange(GameCanvas.ELBOW, GameCanvas.SIDE_KICK); // priority 1 over 0
		assertEquals(0, lost[PLAYER]);
		assertTrue(lost[COMPUTER] > 0);
		// Reversed, the higher priority still wins.
		lost = exchange(GameCanvas.SIDE_KICK, GameCanvas.ELBOW);
		assertTrue(lost[PLAYER] > 0);
		assertEquals(0, lost[COMPUTER]);
		// Equal priority: both hits land.
		lost = exchange(GameCanvas.ELBOW, GameCanvas.ELBOW);
		assertTrue(lost[PLAYER] > 0);
		assertTrue(lost[COMPUTER] > 0);
	}

	@Test
	public void fourthSpinKickSkillLastBlowAndLowSpinKickKnockDown() {
		round(true);
		// The first three spin kicks each leave the computer down for more than 8.
		for (int i = 0; i < 3; i++) {
			strike(GameCanvas.STAND1, GameCanvas.KEY_POUND);
			assertTrue(GameCanvas.characDown[COMPUTER] > 8);
		}
		// The fourth spin kick knocks down for only 4 or less.
		strike(GameCanvas.STAND1, GameCanvas.KEY_POUND);
		assertTrue(GameCanvas.characDown[COMPUTER] <= 4);

		// Full MP, so 5 then 9 runs as the skill combo rather than a plain side kick.
		GameCanvas.playerMP = GameCanvas.MAX_MP;
		strike(GameCanvas.STAND1, GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM9);
		assertTrue(GameCanvas.characDown[COMPUTER] > 4 && GameCanvas.characDown[COMPUTER] <= 8);

		sit();
		strike(GameCanvas.STAND1, GameCanvas.KEY_POUND);
		assertTrue(GameCanvas.characDown[COMPUTER] <= 4);
	}

	@Test
	public void combosNeedAndSpendMp() {
		round(true);
		// One short of a third of the MP: 5 then 6 gives a plain elbow, and MP is not spent.
		GameCanvas.playerMP = GameCanvas.MAX_MP / 3 - 1;
		key(GameCanvas.KEY_NUM5);
		key(GameCanvas.KEY_NUM6);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.ELBOW);
		assertTrue(GameCanvas.playerMP >= GameCanvas.MAX_MP / 3 - 1);
		playerDone();

		// Exactly a third is enough: the combo starts at event 3 and spends all of it.
		GameCanvas.playerMP = GameCanvas.MAX_MP / 3;
		key(GameCanvas.KEY_NUM5);
		key(GameCanvas.KEY_NUM6);
		assertEquals(3, GameCanvas.curEvent[PLAYER]);
		assertEquals(0, GameCanvas.playerMP);
		playerDone();

		// One short of full MP: 5 then 9 gives just a side kick.
		GameCanvas.playerMP = GameCanvas.MAX_MP - 1;
		key(GameCanvas.KEY_NUM5);
		key(GameCanvas.KEY_NUM9);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.SIDE_KICK);
		playerDone();

		// Full MP lets 5 then # start its combo at event 0, and the whole bar is spent.
		GameCanvas.playerMP = GameCanvas.MAX_MP;
		key(GameCanvas.KEY_NUM5);
		key(GameCanvas.KEY_POUND);
		assertEquals(0, GameCanvas.curEvent[PLAYER]);
		assertEquals(0, GameCanvas.playerMP);
	}

	@Test
	public void provokeDrainsComputerMpAndChargeRaisesOwnWithinBounds() {
		round(true);
		GameCanvas.computerMPCount = 1000; // no recovery meanwhile
		// Provoke (2) on 1 MP leaves 0, not below.
		GameCanvas.computerMP = 1;
		key(GameCanvas.KEY_NUM2);
		playerDone();
		assertEquals(0, GameCanvas.computerMP);

		// Charge (4) from 3 short of full stops at MAX_MP.
		GameCanvas.playerMP = GameCanvas.MAX_MP - 3;
		key(GameCanvas.KEY_NUM4);
		playerDone();
		assertEquals(GameCanvas.MAX_MP, GameCanvas.playerMP);
	}

	@Test
	public void walkingStopsAtTheComputerAndTheArenaEdge() {
		round(true);
		// The computer at 70; the player starts 29 behind it.
		GameCanvas.characPosX[PLAYER] = 41;
		GameCanvas.characPosX[COMPUTER] = 70;
		// Held without release, so the walk goes on until the wait ends.
		display.keyPressed(GameCanvas.KEY_NUM8);
		waitFor(() -> GameCanvas.characPosX[PLAYER] >= 70);
		// The forward walk stops at the computer's own x, 70.
		assertEquals(70, GameCanvas.characPosX[PLAYER]);
		display.keyReleased(GameCanvas.KEY_NUM8);
		display.keyPressed(GameCanvas.KEY_NUM7);
		waitFor(() -> GameCanvas.characPosX[PLAYER] <= 26);
		// Walking back stops at 26, the arena edge.
		assertEquals(26, GameCanvas.characPosX[PLAYER]);
		display.keyReleased(GameCanvas.KEY_NUM7);
	}

	@Test
	public void timeOutDrawGoesToComputer() {
		round(true);
		// Both sides are at full HP when time runs out, so the round is a draw and counts as a
		// loss.
		GameCanvas.time = 1;
		waitFor(() -> GameCanvas.playState == GameCanvas.NEXT_ROUND);
		assertEquals(0, GameCanvas.win);
		assertEquals(1, GameCanvas.lose);
	}

	@Test
	public void stringParserKeepsEveryWordInOrderOnNarrowerLines() {
		// Only the canvas is needed, not a round.
		start();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String[][][] dialogues = { GameCanvas.FIRST_MESSAGE, GameCanvas.WIN_MESSAGE, GameCanvas.LOSE_MESSAGE };
		Vector lines = new Vector();
		// The full text width at SCREEN_WIDTH - 7 and a narrower 80.
		int[] widths = { GameCanvas.SCREEN_WIDTH - 7, 80 };
		for (int w = 0; w < widths.length; w++) {
			for (int d = 0; d < dialogues.length; d++) {
				for (int i = 0; i < dialogues[d].length; i++) {
					for (int j = 0; j < dialogues[d][i].length; j++) {
						String text = dialogues[d][i][j];
						// Joined must equal text, so each call has to leave only this text's lines
						// in the vector.
						canvas.stringParser(lines, font, text, widths[w]);
						StringBuffer joined = new StringBuffer();
						for (int k = 0; k < lines.size(); k++) {
							// Each line is strictly narrower than the width.
							assertTrue(font.stringWidth((String) lines.elementAt(k)) < widths[w]);
							joined.append(lines.elementAt(k));
						}
						// Joined back together, the lines give the text with no character lost or
						// added.
						assertEquals(text, joined.toString());
					}
				}
			}
		}
	}
}
