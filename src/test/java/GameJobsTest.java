/*
 * Checks each job the game does by playing it through the display: title, menu, help, story
 * dialogue, moves, computer actions, round and match ends, stage changes, pause and sound. Each
 * test starts with title() or round(), which bring back the title and clear a game left running by
 * an earlier test. All tests share one game started once per JVM. Tests reach ends quickly by
 * writing GameCanvas fields such as time, HP, win and lose. They then wait for the resulting
 * playState or state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of shared/JOBS.md, played as a player plays it. */
public class GameJobsTest extends Game {

	@Test
	public void startReachesTitleOn176x144() throws Exception {
		// Does nothing after the first start in the JVM.
		start();
		assertEquals(176, canvas.getWidth());
		assertEquals(144, canvas.getHeight());
		assertNotNull(GameCanvas.characImg);
		title();
		assertEquals(GameCanvas.INIT, GameCanvas.state);
		// paused and started again, as the host does when its window is minimised and restored
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// After the restart, key 1 still opens the menu.
		key(GameCanvas.KEY_NUM1);
		assertEquals(GameCanvas.MENU, GameCanvas.state);
	}

	@Test
	public void menuSwitchesStartAndHelp() {
		title();
		key(GameCanvas.KEY_NUM1);
		assertEquals(GameCanvas.MENU, GameCanvas.state);
		assertEquals(0, GameCanvas.menuIndex);
		// DOWN moves to the second item, and LEFT moves back like UP.
		key(GameCanvas.KEY_DOWN);
		assertEquals(1, GameCanvas.menuIndex);
		key(GameCanvas.KEY_LEFT);
		assertEquals(0, GameCanvas.menuIndex);
	}

	@Test
	public void helpTurnsPagesThenBackToMenu() {
		title();
		// COMR opens the menu; from item 0, UP selects help, and COMR enters it.
		key(GameCanvas.KEY_COMR);
		key(GameCanvas.KEY_UP);
		key(GameCanvas.KEY_COMR);
		assertEquals(GameCanvas.HELP, GameCanvas.state);
		assertEquals(7, GameCanvas.helpMaxItem);
		// Key 2 turns to page 1, and the next 2 returns to the menu.
		key(GameCanvas.KEY_NUM2);
		assertEquals(GameCanvas.HELP, GameCanvas.state);
		assertEquals(1, GameCanvas.helpIndex);
		key(GameCanvas.KEY_NUM2);
		assertEquals(GameCanvas.MENU, GameCanvas.state);
	}

	@Test
	public void storyLoadsStageShowsDialogueAndStartsRound() throws Exception {
		title();
		key(GameCanvas.KEY_COMR);
		// The second COMR picks START; the stage then loads until loadingEnd is set.
		key(GameCanvas.KEY_COMR);
		assertEquals(GameCanvas.PLAYING, GameCanvas.state);
		waitFor(() -> GameCanvas.loadingEnd);
		assertSame(GameCanvas.BOSS1_INFO, GameCanvas.ENEMY_INFO);
		key(GameCanvas.KEY_COMR);
		assertEquals(GameCanvas.VIEW_PROLOG1, GameCanvas.playState);
		// The lines on screen, joined, equal the first stage's first prolog text.
		assertEquals(GameCanvas.FIRST_MESSAGE[0][0], message());
		next();
		assertEquals(GameCanvas.VIEW_PROLOG2, GameCanvas.playState);
		assertEquals(GameCanvas.FIRST_MESSAGE[0][1], message());
		next();
		assertEquals(GameCanvas.PLAY_READY, GameCanvas.playState);
		// After PLAY_READY, the round moves on to PLAY_ACTION by itself.
		waitFor(() -> GameCanvas.playState == GameCanvas.PLAY_ACTION);
		assertTrue(commands().contains(GameCanvas.pauseCommand));
	}

	@Test
	public void numberKeysGiveTheirMoves() {
		round(true);
		// Standing, 3 throws S_PUNCH; after 0 sits, 3 throws L_PUNCH, 5 stands up and * guards.
		key(GameCanvas.KEY_NUM3);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.S_PUNCH);
		playerDone();
		key(GameCanvas.KEY_NUM0);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.SIT);
		key(GameCanvas.KEY_NUM3);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.L_PUNCH);
		playerDone();
		key(GameCanvas.KEY_NUM5);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.STAND1);
		key(GameCanvas.KEY_STAR);
		waitFor(() -> GameCanvas.curAction[PLAYER] == GameCanvas.DEFENSE);
	}

	@Test
	public void computerActsInRound() {
		// Unfrozen, and with a seeded Random, the computer's choices repeat from run to run.
		round(false);
		GameCanvas.ran = new Random(7);
		waitFor(() -> !resting(GameCanvas.curAction[COMPUTER]));
	}

	@Test
	public void computerCarriesOutQueuedAction() {
		round(false);
		// The head of the queue becomes the current action, and the second moves up with -1 behind
		// it.
		GameCanvas.nextComputerAction[0] = GameCanvas.SIDE_KICK;
		GameCanvas.nextComputerAction[1] = GameCanvas.WALK1;
		waitFor(() -> GameCanvas.curAction[COMPUTER] == GameCanvas.SIDE_KICK
				&& GameCanvas.nextComputerAction[0] == GameCanvas.WALK1
				&& GameCanvas.nextComputerAction[1] == -1);
	}

	@Test
	public void roundsEndByTimeOrKnockOutAndTwoWinsTakeMatch() {
		round(true);
		// At time-out the player has more HP, so the round is won: win 1 and round 1.
		GameCanvas.computerHP = GameCanvas.MAX_HP - 10;
		GameCanvas.time = 1;
		waitFor(() -> GameCanvas.playState == GameCanvas.NEXT_ROUND);
		assertEquals(1, GameCanvas.win);
		assertEquals(0, GameCanvas.lose);
		assertEquals(1, GameCanvas.curRound);

		key(GameCanvas.KEY_COMR);
		assertEquals(GameCanvas.PLAY_READY, GameCanvas.playState);
		// The new round unfreezes the computer, so it is frozen again.
		freeze();
		waitFor(() -> GameCanvas.playState == GameCanvas.PLAY_ACTION);
		GameCanvas.characPosX[COMPUTER] = GameCanvas.characPosX[PLAYER] + 10;
		// One HP and 10 away, so the side kick knocks it out; that second win takes the match.
		GameCanvas.computerHP = 1;
		key(GameCanvas.KEY_NUM9);
		waitFor(() -> GameCanvas.playState == GameCanvas.VIEW_WIN1);
		assertEquals(GameCanvas.WIN_MESSAGE[0][0], message());
	}

	@Test
	public void matchWonShowsWinDialogueThenNextStage() {
		round(true);
		// One win already, so winning this round on time with computer HP 5 ends the match.
		GameCanvas.win = 1;
		GameCanvas.computerHP = 5;
		GameCanvas.time = 1;
		waitFor(() -> GameCanvas.playState == GameCanvas.VIEW_WIN1);
		assertEquals(GameCanvas.WIN_MESSAGE[0][0], message());
		next();
		assertEquals(GameCanvas.VIEW_WIN2, GameCanvas.playState);
		assertEquals(GameCanvas.WIN_MESSAGE[0][1], message());
		next();
		// After both win pages, stage index 1 loads the second boss and its first prolog.
		assertEquals(1, GameCanvas.curStage);
		waitFor(() -> GameCanvas.loadingEnd);
		assertSame(GameCanvas.BOSS2_INFO, GameCanvas.ENEMY_INFO);
		key(GameCanvas.KEY_COMR);
		assertEquals(GameCanvas.FIRST_MESSAGE[1][0], message());
	}

	@Test
	public void matchLostEndsGameAndNextGameStartsAtStageOne() {
		title();
		// Set at the title, so this round's stage index is 1, and its lose text is
		// LOSE_MESSAGE[1].
		GameCanvas.curStage = 1;
		round(true);
		// A second loss on time, with player HP 5, ends the game and sets the stage back to 0.
		GameCanvas.lose = 1;
		GameCanvas.playerHP = 5;
		GameCanvas.time = 1;
		waitFor(() -> GameCanvas.playState == GameCanvas.VIEW_LOSE1);
		assertEquals(GameCanvas.LOSE_MESSAGE[1][0], message());
		next();
		waitFor(() -> GameCanvas.state == GameCanvas.INIT);
		assertEquals(0, GameCanvas.curStage);
		key(GameCanvas.KEY_COMR);
		key(GameCanvas.KEY_COMR);
		waitFor(() -> GameCanvas.loadingEnd);
		assertSame(GameCanvas.BOSS1_INFO, GameCanvas.ENEMY_INFO);
	}

	@Test
	public void endingThenNewGameStartsAtStageOne() {
		title();
		// A match won from stage index 3 ends at VIEW_WIN2, and COMR there goes to the title.
		GameCanvas.curStage = 3;
		round(true);
		GameCanvas.win = 1;
		GameCanvas.computerHP = 5;
		GameCanvas.time = 1;
		waitFor(() -> GameCanvas.playState == GameCanvas.VIEW_WIN2 && GameCanvas.keyEnable);
		key(GameCanvas.KEY_COMR);
		assertEquals(GameCanvas.INIT, GameCanvas.state);

		round(true);
		assertEquals(0, GameCanvas.curStage);
		assertSame(GameCanvas.BOSS1_INFO, GameCanvas.ENEMY_INFO);
		GameCanvas.time = 1;
		waitFor(() -> GameCanvas.playState == GameCanvas.NEXT_ROUND);
		assertEquals(1, GameCanvas.win + GameCanvas.lose);
		// A round then still ends, and generalThread is still running after the ending.
		assertTrue(GameCanvas.generalThread.isAlive());
	}

	@Test
	public void pauseFreezesRoundAndResumeGoesOn() throws Exception {
		round(true);
		command(GameCanvas.pauseCommand);
		// Pause and resume swap places in the command list.
		assertTrue(commands().contains(GameCanvas.resumeCommand));
		assertFalse(commands().contains(GameCanvas.pauseCommand));
		sleep(300); // the step in progress ends
		GameCanvas.time = 1;
		sleep(1500);
		// While paused, the clock stays at 1 and the round does no work; after resume it runs out.
		assertEquals(1, GameCanvas.time);
		assertEquals(GameCanvas.NO_WORK, GameCanvas.playState);
		command(GameCanvas.resumeCommand);
		assertTrue(commands().contains(GameCanvas.pauseCommand));
		waitFor(() -> GameCanvas.playState == GameCanvas.NEXT_ROUND);
	}

	@Test
	public void soundCommandSwitchesOffAndOn() throws Exception {
		title();
		// Choosing soundOnCommand sets sound to false and offers soundOffCommand in its place, and
		// the other command does the reverse.
		command(GameCanvas.soundOnCommand);
		assertFalse(GameCanvas.sound);
		assertTrue(commands().contains(GameCanvas.soundOffCommand));
		assertFalse(commands().contains(GameCanvas.soundOnCommand));
		command(GameCanvas.soundOffCommand);
		assertTrue(GameCanvas.sound);
		assertTrue(commands().contains(GameCanvas.soundOnCommand));
	}
}
