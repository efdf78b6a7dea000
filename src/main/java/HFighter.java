/*
 * Entry point for the MIDlet. The constructor takes the Display and builds the canvas. startApp
 * loads every sprite sheet into GameCanvas static fields before it shows the canvas. If one load
 * throws, the images after it stay unloaded, and the canvas is still shown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class HFighter extends MIDlet {

	private GameCanvas gameCanvas;
	private Display display;

	public HFighter() {
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas();
	}

	public void startApp() {
		try {
			GameCanvas.characImg = Image.createImage("/charac.png");
			GameCanvas.title = Image.createImage("/title.png");
			GameCanvas.menuItemImg = Image.createImage("/menuitem.png");
			GameCanvas.messageImg = Image.createImage("/message.png");
			GameCanvas.numberImg = Image.createImage("/number.png");
			GameCanvas.nameImg = Image.createImage("/name.png");
			GameCanvas.roundnumImg = Image.createImage("/roundnum.png");
			GameCanvas.statuswinImg = Image.createImage("/statuswin.png");
			GameCanvas.effectImg = Image.createImage("/effect.png");
			GameCanvas.preLogoImg = Image.createImage("/pre_logo.png");
			// Requests garbage collection once all images are loaded.
			System.gc();
		} catch (Exception e) {
		}
		display.setCurrent(gameCanvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
