/*
 * Shows a help text that setText() splits at newlines and measures, and that paint() draws line by
 * line from scrollOffset, with up and down arrows when the text is taller than the view. A line
 * starting with "<cent>" is drawn centred, a line starting with "img" names an image drawn in
 * place of text, and any other line is drawn at imageX. setText() must run before paint(), since
 * it sets text, viewHeight and the image table. handleAction() only moves scrollOffset within 0 to
 * contentHeight minus viewHeight, or closes the screen on the left soft key.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Scrollable text screen with centered lines and inline images
public final class HelpScreen extends Screen {
    private BitmapFont font = Assets.helpFont;
    private String text;
    private int imageX = 15;
    private int scrollOffset = 0;
    private int scrollBarX = 20, scrollBarY = 17, scrollBarSize = 13;
    private int viewHeight;
    private String footer = Strings.getText(43);
    private String title = null;
    private Hashtable images; // images by name, loaded from "img" lines
    private int contentHeight;
    private boolean active = true;

    public HelpScreen() {
        this.background = Assets.listImage;
    }

    public final void paint() {
        graphics.drawImage(background, 0, 0, 20);
        // Text starts 10 pixels down, and setText() adds the same 10 to contentHeight so the last
        // line can scroll fully into view.
        int y = 10 - scrollOffset;
        int screenWidth = Assets.screenWidth;
        int screenHeight = Assets.screenHeight;

        // The clip keeps text off the footer area and is set only when the text overflows the
        // view.
        if (contentHeight > viewHeight) {
            graphics.setClip(0, 0, screenWidth, viewHeight);
        }

        int textPos = 0;
        // Drawing stops once y passes viewHeight, so lines below the view are neither measured nor
        // drawn.
        while (y <= viewHeight) {
            if (textPos >= text.length()) {
                break;
            }

            int newlinePos = text.indexOf("\n", textPos);
            if (newlinePos == -1) {
                newlinePos = text.length();
            }

            String line = text.substring(textPos, newlinePos);
            if (line.startsWith("<cent>")) {
                String centerText = line.substring(6);
                int textWidth = font.stringWidth(centerText);
                int lineY = y + font.getHeight();
                // A line is drawn only if its bottom edge lies between 0 and viewHeight, so a line
                // partly scrolled off the top is skipped rather than cut.
                if (lineY <= viewHeight && lineY > 0) {
                    font.drawString(graphics, screenWidth - textWidth >> 1, y, centerText);
                }
                y += font.getHeight();
            } else if (line.startsWith("img")) {
                // For example "imglogo" looks up "logo", the key setText() stored that image
                // under.
                String imageName = line.substring(3);
                Image img = (Image) images.get(imageName);
                if (img != null) {
                    graphics.drawImage(img, imageX - 5, y, 20);
                    y += img.getHeight();
                }
            } else {
                int lineY = y + font.getHeight();
                if (lineY <= viewHeight && lineY > 0) {
                    font.drawString(graphics, imageX, y, line);
                }
                y += font.getHeight();
            }

            textPos = newlinePos + 1;
        }

        // Scroll arrows
        if (contentHeight > viewHeight) {
            int scrollX = Assets.screenWidth - scrollBarX;
            int scrollY = scrollBarY;
            if (scrollOffset == 0)
                graphics.setColor(12500670);
            else
                graphics.setColor(3947580);
            graphics.fillTriangle(scrollX, scrollY, scrollX + (scrollBarSize >> 1), scrollY - (scrollBarSize >> 1),
                    scrollX + scrollBarSize - 1, scrollY);

            // The lower arrow takes the same dimmed colour as the upper one once the view is at
            // the last scroll position.
            if (scrollOffset == contentHeight - viewHeight)
                graphics.setColor(12500670);
            else
                graphics.setColor(3947580);
            scrollY = viewHeight - scrollBarY;
            graphics.fillTriangle(scrollX, scrollY, scrollX + (scrollBarSize >> 1), scrollY + (scrollBarSize >> 1),
                    scrollX + scrollBarSize - 1, scrollY);

            // The full-screen clip is restored so the footer below viewHeight can be drawn.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        Assets.firstFont.drawString(graphics, 10, Assets.screenHeight - Assets.firstFont.getHeight(), footer);
    }

    public final void setText(String text) {
        contentHeight = 0;
        this.text = text;

        int textPos = 0;
        while (textPos < text.length()) {
            int newlinePos = text.indexOf("\n", textPos);
            if (newlinePos == -1) {
                newlinePos = text.length();
            }

            String line = text.substring(textPos, newlinePos);
            if (line.startsWith("img")) {
                String imageName = line.substring(3);
                Image img = Assets.getImage(imageName);
                if (img != null) {
                    if (images == null) {
                        images = new Hashtable(2);
                    }
                    images.put(imageName, img);

                    // Image lines add the image height and every other line, "<cent>" lines
                    // included, adds one font height, matching the steps paint() takes.
                    contentHeight += img.getHeight();
                }
            } else
                contentHeight += font.getHeight();

            textPos = newlinePos + 1;
        }
        contentHeight += 10;
        // One and a half footer font heights are left at the bottom for the footer label.
        viewHeight = Assets.screenHeight - (int) (Assets.firstFont.getHeight() * 1.5);
    }

    protected final void handleAction( int keyCode) {
        if (!active)
            return;
        if (keyCode == Settings.leftKey) {
            MainCanvas.getInstance().popScreen();
        } else if (keyCode != Settings.rightKey) {
            // Text that fits in the view needs no scrolling, so up and down do nothing.
            if (contentHeight <= viewHeight) {
                return;
            }

            // Each step moves one font line and is clamped to 0 and to contentHeight minus
            // viewHeight.
            if (MainCanvas.getInstance().getGameAction(keyCode) == Canvas.UP) {
                scrollOffset -= font.getHeight();
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                MainCanvas.repaintCurrent();
            } else if (MainCanvas.getInstance().getGameAction(keyCode) == Canvas.DOWN) {
                // With font height 12, contentHeight 200 and viewHeight 150, repeated presses move
                // the offset to 12, 24, 36, 48 and then 50, the last one clamped.
                scrollOffset += font.getHeight();
                if (scrollOffset > contentHeight - viewHeight) {
                    scrollOffset = contentHeight - viewHeight;
                }
                MainCanvas.repaintCurrent();
            }
        }
    }

    protected final void handleKey(int keyCode) {
        handleAction(keyCode);
    }

    /**
     * Puts the view back at the top of the text for its next display.
     */
    public final void reset() {
        active = true;
        scrollOffset = 0;
    }
}
