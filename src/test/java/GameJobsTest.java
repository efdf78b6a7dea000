import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test for each job of shared/JOBS.md, played as a player plays it. */
public class GameJobsTest extends Game {

	static final int PLAYER = GameCanvas.PLAYER;
	static final int COMPUTER = GameCanvas.COMPUTER;

	@Test
	public void startReachesTitleOn176x144() {
		start();
		assertEquals(176, canvas.getWidth());
		assertEquals(144, canvas.getHeight());
		assertNotNull(GameCanvas.characImg);
		title();
		assertEquals(GameCanvas.INIT, GameCanvas.state);
	}

	@Test
	public void computerCarriesOutQueuedAction() {
		round(false);
		GameCanvas.nextComputerAction[PLAYER] = GameCanvas.SIDE_KICK;
		GameCanvas.nextComputerAction[COMPUTER] = GameCanvas.WALK1;
		waitFor(() -> GameCanvas.curAction[COMPUTER] == GameCanvas.SIDE_KICK
				&& GameCanvas.nextComputerAction[PLAYER] == GameCanvas.WALK1
				&& GameCanvas.nextComputerAction[COMPUTER] == -1);
	}

	@Test
	public void endingThenNewGameStartsAtStageOne() {
		title();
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
		assertTrue(GameCanvas.generalThread.isAlive());
	}
}
