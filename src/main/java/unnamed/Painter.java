/*
 * Forwards drawing, clipping and colour calls to the Graphics passed to setGraphics, so
 * setGraphics must be called before any other method. The one method with its own logic,
 * tileImage, fills a rectangle with copies of an image while keeping the caller's clip unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
	protected Graphics graphics;

	public final void setGraphics(Graphics g) {
		graphics = g;
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * The image is anchored by its top-left corner; the flags argument is not passed on.
	 */
	public final void drawImage(Image img, int x, int y, int flags) {
		graphics.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public final int getClipHeight() {
		return graphics.getClipHeight();
	}

	public final int getClipWidth() {
		return graphics.getClipWidth();
	}

	public final int getClipX() {
		return graphics.getClipX();
	}

	public final int getClipY() {
		return graphics.getClipY();
	}

	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public final void setColor(int RGB) {
		graphics.setColor(RGB);
	}

	/**
	 * Saves the current clip, narrows it to the target rectangle with clipRect, draws the image
	 * repeatedly from the rectangle's corner, then restores the saved clip. Tiles that overrun the
	 * edge are cut off by the clip; for example, width 50 with a 16-pixel image draws at x offsets
	 * 0, 16, 32 and 48.
	 */
	public final void tileImage(int x, int y, int width, int height, Image source) {
		int x1 = graphics.getClipX();
		int y1 = graphics.getClipY();
		int width1 = graphics.getClipWidth();
		int height1 = graphics.getClipHeight();
		int w = source.getWidth();
		graphics.clipRect(x, y, width, height);
		for (int i = 0; i <= width; i += w) {
			for (int j = 0; j <= height; j += w) {
				graphics.drawImage(source, x + i, y + j, Graphics.LEFT | Graphics.TOP);
			}
		}
		graphics.setClip(x1, y1, width1, height1);
	}

}
