/*
 * Collects servers found by a Bluetooth search into GameState.servers and then shows them as a
 * list form, or a help screen when none were found. With filtering on and a current game whose
 * opponent is of type 2, only the server whose address equals that opponent's hostAddress is kept.
 * Both methods do nothing once GameState.service is null.
 */
package unnamed;

import app.bluetooth.SearchTask;

public final class MenuBuilder {

    private boolean filterEnabled;

    public MenuBuilder(boolean filter) {
        this.filterEnabled = filter;
    }

    /**
     * Adds the found server to the server list. When filtering and the current game was joined as a
     * guest (opponent type 2) with a known host, only that host is added.
     */
    public final void addIfMatch(SearchTask server) {
        // Results arriving after the search service was cleared are dropped.
        if (GameState.service == null) {
            return;
        }

        String requiredAddress = null;
        if (filterEnabled && GameState.getCurrentGame() != null && GameState.getCurrentGame().opponent.type == 2) {
            requiredAddress = ((MessageTask) GameState.getCurrentGame().opponent).hostAddress;
        }

        if (!filterEnabled || requiredAddress == null || server.address.equals(requiredAddress)) {
            GameState.servers.addElement(server);
        }
    }

    public final void showMenu() {
        if (GameState.service == null) {
            return;
        }

        int serverCount = GameState.servers.size();

        ItemListForm menuForm = null;
        if (serverCount != 0) {
            menuForm = new ItemListForm(Strings.getText(53), 53);
            menuForm.clipItems = true;
            menuForm.background = Assets.list1Image;
            for (int i = 0; i < serverCount; i++) {
                SearchTask task = (SearchTask) GameState.servers.elementAt(i);
                // Server item IDs start at 1000, which keeps them apart from the exit item's ID 43
                // and gives list index i as ID minus 1000.
                IndexedLabel menuItem = new IndexedLabel(i + 1000, task.name);
                menuForm.addItem(menuItem);
            }
            IndexedLabel exitItem = new IndexedLabel(43, Strings.getText(43));
            menuForm.addItem(exitItem);
            menuForm.listener = ScreenFactory.instance;
        }

        // With no servers found, a help screen shows text 69, wrapped to the screen text width.
        if (menuForm == null) {
            HelpScreen helpScreen = new HelpScreen();
            String wrappedText = Settings.wrapText(Strings.getText(69), Assets.helpFont, Assets.textWidth, false);
            helpScreen.setText(wrappedText);
            MainCanvas.keepFirstScreen();
            MainCanvas.getInstance().pushScreen(helpScreen);
        } else {
            MainCanvas.keepFirstScreen();
            MainCanvas.getInstance().pushScreen(menuForm);
        }
    }
}
