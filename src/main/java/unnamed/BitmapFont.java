package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font. Its .fnt resource names the device font to draw with, one "key=value" a line:
 * size (small, medium, large), style (plain, bold, italic, underlined) and color (RRGGBB in hex).
 * A monospaced font draws with the device's monospace face.
 */
public final class BitmapFont {

	private final String path;
	private final boolean monospaced;
	/**
	 * This stays the font until a reload succeeds.
	 */
	private Font font = Font.getDefaultFont();
	private int color;
	private boolean loaded;

	public BitmapFont(String path) {
		this(path, false);
	}

	public BitmapFont(String path, boolean monospaced) {
		this.path = path;
		this.monospaced = monospaced;
		// The resource is read at construction time; isLoaded() tells whether that worked.
		reload();
	}

	public final boolean isLoaded() {
		return loaded;
	}

	// Reads the resource again; on failure the device's default font is kept.
	public final void reload() {
		// A missing resource or a read error leaves the previous font and color in place.
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			loaded = false;
			return;
		}
		int size = Font.SIZE_SMALL, style = Font.STYLE_PLAIN;
		StringBuffer text = new StringBuffer();
		try {
			int c;
			// Each byte becomes one char, so only single-byte text reads as intended.
			while ((c = in.read()) != -1) {
				text.append((char) c);
			}
			in.close();
		} catch (IOException e) {
			loaded = false;
			return;
		}
		int start = 0;
		String all = text.toString();
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end == -1) {
				end = all.length();
			}
			// trim also drops the '\r' of CRLF line endings.
			String line = all.substring(start, end).trim();
			start = end + 1;
			int equals = line.indexOf('=');
			// Lines without '=' are skipped, and so are unknown keys further on.
			if (equals == -1) {
				continue;
			}
			String key = line.substring(0, equals).trim(), value = line.substring(equals + 1).trim();
			if (key.equals("size")) {
				// Any other value, including a missing size key, means small.
				size = value.equals("large") ? Font.SIZE_LARGE : value.equals("medium") ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
			} else if (key.equals("style")) {
				style = value.equals("bold") ? Font.STYLE_BOLD : value.equals("italic") ? Font.STYLE_ITALIC
						: value.equals("underlined") ? Font.STYLE_UNDERLINED : Font.STYLE_PLAIN;
			} else if (key.equals("color")) {
				// "color=FF8000" gives 0xFF8000. Text that is not hex throws NumberFormatException
				// out of reload, with the font unchanged. Without a color line the earlier color
				// is kept.
				color = Integer.parseInt(value, 16);
			}
		}
		font = Font.getFont(monospaced ? Font.FACE_MONOSPACE : Font.FACE_PROPORTIONAL, style, size);
		loaded = true;
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public final int charWidth(char c) {
		return font.charWidth(c);
	}

	// Draws text with its top-left corner at x, y.
	public final void drawString(Painter painter, int x, int y, String text) {
		Graphics g = painter.graphics;
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Draws text cut at width pixels from x.
	public final void drawClipped(Painter painter, int x, int y, int width, String text) {
		// The caller's clip is saved, narrowed to the text box and restored afterwards, so
		// clipping ends at the previous clip as well as at width.
		int clipX = painter.getClipX(), clipY = painter.getClipY(), clipWidth = painter.getClipWidth(), clipHeight = painter.getClipHeight();
		painter.graphics.clipRect(x, y, width, font.getHeight());
		drawString(painter, x, y, text);
		painter.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
