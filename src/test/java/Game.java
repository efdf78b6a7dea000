import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs HFighter in MicroEmulator's headless host, once per test JVM, and plays it through the display. */
class Game {

	static final int PLAYER = GameCanvas.PLAYER;
	static final int COMPUTER = GameCanvas.COMPUTER;

	static DisplayAccess display;
	static GameCanvas canvas;

	static void start() {
		// The emulator is started once per JVM, and later calls reuse it.
		if (display != null)
			return;
		Headless.main(new String[] { "--usesystemclassloader", "--device", "device/device.xml", "HFighter" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The current displayable is read only once the game is at the title, so it is the canvas.
		waitFor(() -> GameCanvas.state == GameCanvas.INIT);
		canvas = (GameCanvas) display.getCurrent();
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 2 ms and fails after 30 s, so a state that never comes fails the test and
		// does not hang it.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(2);
		}
	}

	static void sleep(int millis) {
		try {
			// An interruption only cuts the wait short.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** Presses and releases a key, and returns once the game has handled it. */
	static void key(int keyCode) {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		AtomicBoolean handled = new AtomicBoolean();
		// callSerially runs after the press and release queued before it. Once it has run, the
		// game has seen both.
		display.getDisplay().callSerially(() -> handled.set(true));
		waitFor(handled::get);
	}

	/** Pages through the message on screen, then presses once more. */
	static void next() {
		for (int i = 0; GameCanvas.isMoreScript; i++) {
			// At most nine pages, so a message that never ends fails the test.
			assertTrue(i < 9);
			key(GameCanvas.KEY_COMR);
		}
		key(GameCanvas.KEY_COMR);
	}

	static String message() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < GameCanvas.vector.size(); i++) {
			text.append(GameCanvas.vector.elementAt(i));
		}
		return text.toString();
	}

	static void command(Command c) {
		display.commandAction(c, canvas);
	}

	static Vector commands() throws Exception {
		// getCommands is private in the emulator's Displayable, so it is reached by reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (Vector) getCommands.invoke(canvas);
	}

	/** To the title; a game left on the way ends as a lost one does, with no round counted. */
	static void title() {
		start();
		if (GameCanvas.state != GameCanvas.INIT) {
			// Setting the second lose screen makes the game run its own way back to the title.
			GameCanvas.playState = GameCanvas.VIEW_LOSE2;
			waitFor(() -> GameCanvas.state == GameCanvas.INIT && GameCanvas.playState == GameCanvas.NO_WORK);
			GameCanvas.win = GameCanvas.lose = GameCanvas.curRound = 0;
		}
	}

	/** From the title, START and every page of the story, to the fight; a frozen computer does nothing. */
	static void round(boolean frozen) {
		title();
		// The first press opens the menu, and the second starts the game from index 0.
		key(GameCanvas.KEY_COMR);
		key(GameCanvas.KEY_COMR);
		waitFor(() -> GameCanvas.loadingEnd);
		for (int i = 0; GameCanvas.playState != GameCanvas.PLAY_READY; i++) {
			assertTrue(i < 9);
			key(GameCanvas.KEY_COMR);
		}
		if (frozen) {
			// Frozen before the action begins, so the computer never takes a step.
			freeze();
		}
		waitFor(() -> GameCanvas.playState == GameCanvas.PLAY_ACTION);
	}

	/** Keeps the computer as it stands: a fighter that is down takes no action. */
	static void freeze() {
		// 1000 steps down outlasts any test.
		GameCanvas.characDown[COMPUTER] = 1000;
	}

	static boolean resting(int action) {
		return action == GameCanvas.STAND1 || action == GameCanvas.STAND2 || action == GameCanvas.SIT;
	}

	/** Waits until the player's move and combo are over. */
	static void playerDone() {
		waitFor(() -> GameCanvas.nextPlayerAction == -1
				&& GameCanvas.curEvent[PLAYER] == GameCanvas.CON_ACTION_PLAYER.length
				&& resting(GameCanvas.curAction[PLAYER]));
	}
}
