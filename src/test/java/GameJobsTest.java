import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
}
