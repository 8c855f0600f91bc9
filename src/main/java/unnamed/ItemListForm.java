/*
 * Draws either a framed, titled list of IndexedLabel rows or, when there is no title, only a
 * selector arrow over the background, and moves that arrow with the UP and DOWN keys. FIRE passes
 * the list id and the chosen row's own index to the ScreenFactory listener, which may change
 * highlightIndex. That row is then drawn on a yellow bar in the selected-menu font. reset runs
 * when MainCanvas shows the screen and picks the starting row and the music or sound.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListForm extends Screen{
	protected Vector items;
	private String title;
	private final BitmapFont itemFont = Assets.secondFont;
	private BitmapFont titleFont = Assets.firstFont;
	private static Image arrowIcon = Assets.selectorImage;
	/**
	 * Row under the arrow; UP and DOWN keep it between 0 and items.size() - 1.
	 */
	private int selectedIndex = 0;
	ScreenFactory listener;
	private int marginLeft = Assets.listLeft;
	private int topY = Assets.listTop;
	private int rowGap = Assets.fontSpacing;
	private int listId;
	/**
	 * Row drawn highlighted, or -1 for none; the FIRE handler compares it before and after the
	 * listener call.
	 */
	protected int highlightIndex = -1;
	/**
	 * Pixel width of the title, measured on the first titled paint and kept; -1 means not yet
	 * measured.
	 */
	private int titleWidth = -1;
	/** whether to clip long item text */
	boolean clipItems = false;

	public ItemListForm(int id) {
		this.listId = id;
		this.items = new Vector(5);
	}

	public ItemListForm(String title, int id) {
		this(id);
		this.title = title;
	}

	public final void paint() {
		painter.setColor(0);
		painter.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		int width = background.getWidth();
		int fontHeight = this.itemFont.getHeight();

		if(this.title == null) {
			// only the selector arrow next to the current menu item
			int arrowY = Assets.menuItemHeight + fontHeight + this.selectedIndex * (this.rowGap + fontHeight) - arrowIcon.getHeight() - 3;
			// The arrow's top is selectedIndex * (rowGap + fontHeight) below menuItemHeight +
			// fontHeight, raised by its own height plus 3 px. With fontHeight 12, rowGap 4 and row
			// 2 that is menuItemHeight + 44 - arrowHeight - 3, and the arrow ends 2 px left of
			// selectorX.
			painter.drawImage(arrowIcon, Assets.selectorX - arrowIcon.getWidth() - 2, arrowY, Graphics.TOP | Graphics.LEFT);
			return;
		}

		int listWidth = Assets.listRight - this.marginLeft;
		if(this.titleWidth == -1) {
			this.titleWidth = this.titleFont.stringWidth(this.title);
		}

		// Minus binds tighter than >>, so this is (width - titleWidth) / 2: a 240 px background
		// and a 100 px title give x = 70.
		int titleX = width - this.titleWidth >> 1;
		int titleY = this.topY - this.titleFont.getHeight() - 10;
		this.titleFont.drawString(painter, titleX, titleY, this.title);
		int count = this.items.size();
		int y = this.topY;
		// Each row takes fontHeight + rowGap, so three rows of 12 px with 4 px gaps make a 48 px
		// frame.
		int height = count * (fontHeight + this.rowGap);

		// The tiled fill is inset by 1 px so it stays inside the frame drawn after the loop.
		painter.tileImage(this.marginLeft + 1, y + 1, listWidth - 1, height - 1, Assets.menuBackgroundImage);

		painter.setColor(Assets.selectedColor);
		painter.drawLine(Assets.separatorX, y, Assets.separatorX, y + height);
		int textX = this.marginLeft + 10;
		painter.setColor(0);

		for (int i = 0; i < count; ++i) {
			IndexedLabel item = (IndexedLabel)this.items.elementAt(i);
			int lineY = y + fontHeight;
			if (i == this.highlightIndex) {
				painter.setColor(0x00FFFF00); // yellow
				// The bar is filled before the label so the text lands on top of it.
				painter.fillRect(this.marginLeft, y, listWidth - 1, this.itemFont.getHeight());
			}

			if(i != this.highlightIndex) {
				if(this.clipItems) {
					// draw text clipped
					this.itemFont.drawClipped(painter, textX, y, listWidth - arrowIcon.getWidth() - 2, item.label);
				} else {
					this.itemFont.drawString(painter, textX, y, item.label);
				}
			} else {
				Assets.selectedMenuFont.drawString(painter, textX, y, item.label);
			}

			if(i == this.selectedIndex && arrowIcon != null) {
				int arrowY = y + (fontHeight - arrowIcon.getHeight() >> 1);
				// Anchor 20 is Graphics.TOP | Graphics.LEFT; the arrow sits 2 px inside the right
				// edge, centred on the font height.
				painter.drawImage(arrowIcon, this.marginLeft + listWidth - arrowIcon.getWidth() - 2, arrowY, 20);
			}

			if(this.title == null) {
				painter.setColor(0);
				painter.drawLine(this.marginLeft, lineY, textX + listWidth - arrowIcon.getWidth(), lineY);
			}
			y += this.rowGap + this.itemFont.getHeight();
		}

		painter.setColor(0);
		// The frame is drawn last so neither the tiles nor the highlight bar cover it.
		painter.drawRect(this.marginLeft, this.topY, listWidth, height);
	}

	/**
	 * Rows show in insertion order; FIRE reports the label's own index, not its position.
	 */
	public final void addItem(IndexedLabel item) {
		this.items.addElement(item);
	}

	protected final void handleAction(int keyCode) {
		MainCanvas canvas = MainCanvas.getInstance();
		// The configured left and right keys are dropped before game-action mapping, with no
		// repaint.
		if(keyCode == Settings.leftKey || keyCode == Settings.rightKey) {
			return;
		}
		int gameAction = canvas.getGameAction(keyCode);

		switch (gameAction) {
		case Canvas.DOWN:
			if(this.selectedIndex < this.items.size() - 1) {
		  		++this.selectedIndex;
			}
		  	break;

		case Canvas.FIRE:
			if(this.listener != null) {
				int previousHighlight = this.highlightIndex;
				// items must not be empty here, since elementAt(0) throws on an empty Vector.
				IndexedLabel item = (IndexedLabel)this.items.elementAt(this.selectedIndex);
				this.listener.handleCommand(this.listId, item.index);
				// Sound 5 plays only if the listener's handling changed highlightIndex.
				if(previousHighlight != this.highlightIndex) {
					Assets.playSound(5);
				}
			}
		  	break;

		case Canvas.UP:
			if(this.selectedIndex > 0) {
		  		--this.selectedIndex;
			}
		}

		MainCanvas.repaintCurrent();
	}

	protected final void handleKey(int keyCode) {
		// Key repeats take the same path, so holding UP or DOWN keeps moving the arrow.
		this.handleAction(keyCode);
	}

	public final void setListener(ScreenFactory listener) {
		this.listener = listener;
	}

	public final void reset() {
		// MainCanvas calls this on every push and pop. A highlighted row takes the arrow;
		// otherwise a titled list restarts at its top row, while the untitled menu keeps its last
		// position.
		if(this.highlightIndex != -1) {
			this.selectedIndex = this.highlightIndex;
		} else if(this.title != null) {
			this.selectedIndex = 0;
		}

		if(this.title == null) {
			Assets.playMusic();
		} else {
			Assets.playSound(3);
		}

	}

	public final void onHide() {
		// Music stops on leaving the main menu only while the sound is on.
		if(GameState.isSoundOn() && this.title == null) {
			Assets.stopMusic();
		}

	}
}
