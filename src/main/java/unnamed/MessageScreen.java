/*
 * Shows one centred message line above the list area with a footer label. On the left soft key it
 * shuts down any open connector, client and search service held in GameState, then closes itself.
 */
package unnamed;

public final class MessageScreen extends Screen {
    private String text;
    private int cachedWidth = -1;
    private BitmapFont font = Assets.firstFont;
    private int yPos = Assets.listTop;
    private String label = Strings.getText(50);

    public MessageScreen(String text) {
        this.text = text;
    }

    public final void paint() {
        graphics.drawImage(background, 0, 0, 20);

        // A cachedWidth of -1 means the text is not yet measured, and setText() resets it so a new
        // message is centred by its own width.
        if (cachedWidth == -1) {
            cachedWidth = font.stringWidth(text);
        }

        int x = Assets.screenWidth - cachedWidth >> 1;
        // The line sits 10 pixels above the top of the list area.
        int y = yPos - font.getHeight() - 10;
        font.drawString(graphics, x, y, text);

        Assets.firstFont.drawString(graphics, 10, Assets.screenHeight - Assets.firstFont.getHeight(), label);
    }

    public final void setText(String text) {
        this.text = text;
        cachedWidth = -1;
    }

    protected final void handleAction(int keyCode) {
        if (keyCode == Settings.leftKey) {
            // Each link is set to null after closing, so later code finds no stale connection.
            if (GameState.connector != null) {
                GameState.connector.close();
                GameState.connector = null;
            }
            if (GameState.client != null) {
                GameState.client.disconnect();
                GameState.client = null;
            }
            if (GameState.service != null) {
                GameState.service.cancel();
                GameState.service = null;
            }
            MainCanvas.getInstance().popScreen();
        }
    }

    protected final void handleKey(int keyCode) {
        handleAction(keyCode);
    }
}
