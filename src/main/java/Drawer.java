/*
 * Wraps MIDP Graphics drawing so that most calls shift y by the shared static REF_Y offset, and
 * callers pick colors either as negative palette codes or as raw RGB ints. Each colored draw saves
 * the current Graphics color, applies the requested one through setColor, draws, then restores the
 * saved color. Text is drawn 12 pixels lower than the given y. The methods ending in 2 use raw
 * screen coordinates without REF_Y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Drawer {

	/**
	 * Palette codes are negative, so they can't collide with rgbPixel results, which are never
	 * negative for components 0–255.
	 */
	public static final int TRANSPARENT = -1;
	public static final int WHITE = -2;
	public static final int LIGHT_GRAY = -3;
	public static final int DARK_GRAY = -4;
	public static final int BLACK = -5;

	// Negative values are palette constants; anything else is a raw RGB color
	private static void setColor(Graphics g, int color) {
		switch (color) {
		case BLACK:
			g.setColor(0, 0, 0);
			break;
		case DARK_GRAY:
			g.setColor(84, 84, 84);
			break;
		case LIGHT_GRAY:
			g.setColor(171, 171, 171);
			break;
		case WHITE:
			g.setColor(255, 255, 255);
			break;
		// TRANSPARENT paints the same white as WHITE rather than skipping the draw.
		case TRANSPARENT:
			g.setColor(255, 255, 255);
			break;
		default:
			g.setColor(color);
			break;
		}
	}

	// Vertical offset added to the y coordinate of most drawing calls
	public static int REF_Y;

	public static void setRefY(int y) {
		REF_Y = y;
	}

	/**
	 * Packs components as 0xRRGGBB, e.g. (255,128,0) gives 0xFF8000; a component above 255 spills
	 * into its neighbour's bits.
	 */
	public static int rgbPixel(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	public static void clearScreen(Graphics g) {
		int color = g.getColor();
		setColor(g, WHITE);
		// Fills only the current clip rectangle, and REF_Y is not applied here.
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		g.setColor(color);
	}

	public static void drawImage(Graphics g, int x, int y, Image image) {
		g.drawImage(image, x, y + REF_Y, 0);
	}

	public static void drawClipImage(Graphics g, Image image, int startX, int startY, int clipW, int clipH, int quadX, int quadY) {
		g.setClip(startX, startY + REF_Y, clipW, clipH);
		// Shifting the image by (quadX,quadY) puts sheet pixel (quadX,quadY) at (startX,startY),
		// so the clip shows a clipW by clipH tile, e.g. quadX=16, clipW=16 shows sheet columns
		// 16–31.
		g.drawImage(image, startX - quadX, startY - quadY + REF_Y, 0);
		// The clip resets to full width and 144 rows, not to the caller's earlier clip.
		g.setClip(0, 0, GameCanvas.WIDTH, 144);
	}

	public static void drawString(Graphics g, int x, int y, String message) {
		g.drawString(message, x, y + REF_Y + 12, 0);
	}

	public static void drawString(Graphics g, String message, int x, int y) {
		g.drawString(message, x, y + REF_Y + 12, 0);
	}

	public static void drawString(Graphics g, String message, int x, int y, int textColor, int font) {
		int color = g.getColor();
		setColor(g, textColor);
		g.drawString(message, x, y + REF_Y + 12, 0);
		g.setColor(color);
	}

	public static void drawRect(Graphics g, int x, int y, int width, int height, int fillColor) {
		int color = g.getColor();
		setColor(g, fillColor);
		// drawRect outlines width+1 by height+1 pixels, so subtracting 1 makes the outline cover
		// the same area as drawFillRect.
		g.drawRect(x, y + REF_Y, width - 1, height - 1);
		g.setColor(color);
	}

	public static void drawFillRect(Graphics g, int x, int y, int width, int height, int fillColor) {
		int color = g.getColor();
		setColor(g, fillColor);
		g.fillRect(x, y + REF_Y, width, height);
		g.setColor(color);
	}

	public static void drawLine(Graphics g, int x, int y, int x2, int y2, int color) {
		int colorTmp = g.getColor();
		setColor(g, color);
		g.drawLine(x, y + REF_Y, x2, y2 + REF_Y);
		g.setColor(colorTmp);
	}

	public static void drawImage2(Graphics g, int x, int y, Image image) {
		g.drawImage(image, x, y, 0);
	}

	public static void drawClipImage2(Graphics g, Image image, int startX, int startY, int clipW, int clipH, int quadX, int quadY) {
		g.setClip(startX, startY, clipW, clipH);
		g.drawImage(image, startX - quadX, startY - quadY, 0);
		// The clip resets to a fixed 128 by 144 area.
		g.setClip(0, 0, 128, 144);
	}
}
