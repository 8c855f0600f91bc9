/*
 * A single full-screen Canvas keeps a stack of Screen objects and hands painting and key presses
 * to the current one. init must run once before getInstance or show. pushScreen and popScreen call
 * onHide on the outgoing screen and reset on the incoming one, then flag a full white clear for
 * the next paint. showMessage lays a centred text panel over the screen and blocks other keys
 * until FIRE, which trims the stack to its first screen and shows that screen. The lines in
 * consoleLines are drawn last, over everything, in the default font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
    /**
     * Set once by init; getInstance throws until then.
     */
    private static MainCanvas instance;
    private Display display;
    private Screen currentScreen;
    private boolean needsClear = false;
    private static Vector screenStack = new Vector();
    private boolean messageVisible = false;
    private static Vector consoleLines = new Vector();
    private String messageText;

    private MainCanvas(Display display) {
        this.display = display;
    }

    public static MainCanvas getInstance() {
        if(instance == null) {
            throw new IllegalStateException("Container has't inited");
        } else {
            return instance;
        }
    }

    public static void init(Display display) {
        if(instance == null) {
            (instance = new MainCanvas(display)).setFullScreenMode(true);
        } else {
            // A second init throws rather than replacing the canvas.
            throw new IllegalStateException("Container already init");
        }
    }

    public static void keepLastScreen() {
        // Both trims throw NoSuchElementException on an empty stack, from lastElement or
        // firstElement.
        Object last = screenStack.lastElement();
        screenStack.removeAllElements();
        screenStack.addElement(last);
    }

    public static void keepFirstScreen() {
        Object first = screenStack.firstElement();
        screenStack.removeAllElements();
        screenStack.addElement(first);
    }

    public final void popScreen() {
        if(this.currentScreen != null) {
            this.currentScreen.onHide();
        }

        // This needs at least two entries: with only one, the stack empties and lastElement
        // throws. The entry removed is always the last one, whichever screen is current.
        screenStack.removeElementAt(screenStack.size() - 1);
        this.currentScreen = (Screen)screenStack.lastElement();
        this.currentScreen.reset();
        this.needsClear = true;
        getInstance().repaint();
    }

    public final void pushScreen(Screen screen) {
        if(this.currentScreen != null) {
            this.currentScreen.onHide();
        }

        // A screen already on the stack is not added twice. It becomes current while the stack
        // order stays the same, as when the message panel re-shows the first screen.
        if(!screenStack.contains(screen)) {
            screenStack.addElement(screen);
        }

        screen.reset();
        this.currentScreen = screen;
        this.needsClear = true;
        getInstance().repaint();
    }

    protected final void paint(Graphics g) {
        // The clear runs once per screen change; other repaints draw over what is already there.
        if(this.needsClear) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.needsClear = false;
        }

        if(this.currentScreen != null) {
            this.currentScreen.setGraphics(g);
            // A failing screen paint is swallowed so the message panel and console still draw.
            try {
                this.currentScreen.paint();
            } catch (Exception e) {}

            if(this.messageVisible) {
                // message panel centered on screen, one line per '\n'
                Painter painter = this.currentScreen.painter;
                BitmapFont font = Assets.currentFont;
                // The panel is 10 px narrower than the screen and panelHeight tall; with a 240 px
                // screen, w = 230 and x = 5.
                int w = Assets.screenWidth - 10, h = Assets.panelHeight;
                int x = (Assets.screenWidth - w) >> 1, y = (Assets.screenHeight - h) >> 1;
                int fh = font.getHeight();

                painter.setColor(Assets.messageBackgroundColor);
                painter.fillRect(x, y, w, h);

                String text = this.messageText;
                int i = 0, dy = Assets.borderWidth;

                // Lines are split on '\n'. For "A\nB" the first pass draws A (i 0, lineEnd 1);
                // then i becomes 2, and the second pass draws B and stops at the end. Each line is
                // centred, and the next one starts fh - 3 px lower.
                while(true) {
                    int lineEnd = text.indexOf('\n', i);
                    if(lineEnd == -1)
                        lineEnd = text.length();

                    String line = text.substring(i, lineEnd);
                    font.drawString(painter, x + ((w - font.stringWidth(line)) >> 1), y + dy, line);
                    dy += fh - 3;
                    if(lineEnd == text.length())
                        break;

                    i = lineEnd + 1;
                }

                // tx is a y position two font heights above the panel's bottom. The label from
                // text 5 is centred there, with the selector image 10 px to its right.
                int tx = y + h - (fh << 1);
                String tw = Strings.getText(5);
                int labelWidth = font.stringWidth(tw);
                font.drawString(painter, x + ((w - labelWidth) >> 1), tx, tw);
                painter.drawImage(Assets.menuSelectorImage, x + (w >> 1) + (labelWidth >> 1) + 10, tx + (font.getHeight() - Assets.menuSelectorImage.getHeight() >> 1), 20);
            }
        }

        Font font = Font.getDefaultFont();
        int visibleLines = this.getHeight() / font.getHeight();
        int firstLine;
        if((firstLine = consoleLines.size() - visibleLines) < 0) {
            firstLine = 0;
        }

        g.setColor(0);
        g.setFont(font);

        for(int line = firstLine; line < consoleLines.size() && line <= firstLine + visibleLines; ++line) {
            g.drawString((String)consoleLines.elementAt(line), 10, (line - firstLine) * font.getHeight(), 20);
        }

    }

    // Coming back from another displayable (the name form) is a screen change too.
    protected final void showNotify() {
        this.needsClear = true;
    }

    public final void show() {
        if(this.display != null) {
            this.display.setCurrent(this);
        } else {
            throw new IllegalStateException("Container has't inited");
        }
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = 0;

        // Key codes with no game action throw IllegalArgumentException and are treated as action
        // 0.
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {}

        try {
            // Every press feeds the soft-key binding until Settings reports both keys bound; key
            // names that throw are skipped.
            if(!Settings.bothKeysBound()) {
                Settings.bindSoftKey(this.getKeyName(keyCode), keyCode, gameAction);
            }
        } catch (IllegalArgumentException e) {}

        if(this.currentScreen != null && !this.messageVisible) {
            this.currentScreen.handleAction(keyCode);
        } else if(this.messageVisible && gameAction == Canvas.FIRE) {
            keepFirstScreen();
            pushScreen((Screen)screenStack.elementAt(0));
            this.messageVisible = false;
        }

    }

    protected final void keyRepeated(int keyCode) {
        // Repeats are ignored while the message panel is up.
        if(this.currentScreen != null && !this.messageVisible) {
            this.currentScreen.handleKey(keyCode);
        }

    }

    protected final void keyReleased(int keyCode) {
    }

    public static void repaintCurrent() {
        getInstance().repaint();
    }

    public final Screen getCurrentScreen() {
        return this.currentScreen;
    }

    public final void showMessage(String message) {
        // currentScreen must already be set; each '\n' in the message starts a new centred line on
        // the panel.
        this.currentScreen.suspend();
        this.messageVisible = true;
        this.messageText = message;
        getInstance().repaint();
    }
}
