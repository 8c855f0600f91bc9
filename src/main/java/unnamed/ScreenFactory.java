/*
 * Builds and caches the game's menu screens and sends every menu selection through one dispatcher.
 * Each ItemListForm is created lazily with its own screen id and the shared instance as listener,
 * so a selection reaches handleCommand as the pair of that screen id and the chosen item id.
 * handleCommand pushes and pops screens on the MainCanvas stack, changes settings in GameState and
 * saves them, and starts local or Bluetooth games. The name entry form is the exception: it is
 * shown directly on the Display, and both commandAction methods store the name and then hand the
 * display back to the canvas.
 */
package unnamed;

import app.bluetooth.BluetoothPeer;
import app.bluetooth.GameEngine;
import app.bluetooth.ServerLookup;
import javax.bluetooth.BluetoothStateException;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/**
 * One shared instance listens to every ItemListForm built here and to the name field and form. The
 * menus themselves live in static fields and are built once on first use, so their items, labels
 * and highlight rows persist between visits.
 */
public final class ScreenFactory implements ItemCommandListener, CommandListener {
    
    /**
     * Each cached menu stays null until it is first shown and is then reused, so label text or
     * highlightIndex set on one visit is still there on the next.
     */
    private static ItemListForm settingsMenu,
            botLevelMenu,
            moveTimeMenu,
            gameMenu,
            startWordMenu,
            mainMenu,
            networkMenu,
            helpMenu;
    /**
     * Text screens built on the first request only; later requests push the same HelpScreen
     * objects again.
     */
    private static HelpScreen instructionsText,
            aboutText;
    /**
     * A single status screen shared by getMessageForm; its text is replaced on each request
     * instead of a new screen being made.
     */
    private static MessageScreen messageForm;
    /**
     * Built only by getFirstRunMenu. The sound toggle for screen 0x2c in handleCommand reads row 2
     * of it, so the menu must exist before that command arrives.
     */
    private static ItemListForm firstRunMenu;
    /**
     * Created when the class loads, so the menu builders below can register it as listener before
     * any menu is shown.
     */
    static ScreenFactory instance = new ScreenFactory();

    /**
     * Receives the id of the screen that raised the selection and the id of the chosen item. The
     * outer switch picks the screen and the inner switch picks the item; a pair that matches no
     * case changes nothing and only leads to the final repaint.
     */
    public final void handleCommand(int cmdType, int cmdIndex) {
        // "назад" закрывает текущий экран, кроме меню, обрабатывающих его сами
        if (cmdIndex == 43 && cmdType != 44 && cmdType != 53 && cmdType != 39) {
            MainCanvas.getInstance().popScreen();
            return;
        }
        switch (cmdType) {
            case 0x00: {
                // главное меню
                switch (cmdIndex) {
                    // Item 0x00 resumes only when a current game exists, has a current word and is
                    // not finished. In any other case the break is not reached and control falls
                    // into case 0x01, which shows the game menu.
                    case 0x00: {
                        WordGame s = null;
                        if ((s = GameState.getCurrentGame()) != null && s.currentWord != null && !s.finished) {
                            // The stored game is loaded again before the branch on its opponent
                            // type. Type 0x02 reconnects through startInquiry(true), type 0x03
                            // through startHosting, and any other type opens the game screen
                            // directly.
                            GameState.loadGame(GameState.midlet);
                            if (s.opponent.type == 0x02) {
                                startInquiry(true);
                            } else if (s.opponent.type == 0x03) {
                                startHosting();
                            } else {
                                showGameScreen();
                            }
                            // The break sits inside the if, so the fall-through into case 0x01
                            // happens only when there is nothing to resume.
                            break;
                        }
                    }
                    // нет игры для продолжения: показываем меню игры
                    case 0x01: {
                        MainCanvas canvas = MainCanvas.getInstance();
                        // Built once with screen id 0x01. Row 0x27 leads to the start word menu
                        // and row 0x28 to the network menu, as handled in case 0x1 below.
                        if (gameMenu == null) {
                            gameMenu = new ItemListForm(Strings.getText(0x01), 0x01);
                            gameMenu.background = Assets.list4Image;
                            gameMenu.addItem(new IndexedLabel(0x27, Strings.getText(0x27)));
                            gameMenu.addItem(new IndexedLabel(0x28, Strings.getText(0x28)));
                            gameMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
                            gameMenu.setListener(instance);
                        }
                        canvas.pushScreen(gameMenu);
                    }
                    break;
                    case 0x02: {
                        // настройки
                        MainCanvas canvas = MainCanvas.getInstance();
                        if (settingsMenu == null) {
                            settingsMenu = new ItemListForm(Strings.getText(0x02), 0x02);
                            settingsMenu.background = Assets.list4Image;
                            settingsMenu.addItem(new IndexedLabel(0x12, Strings.getText(0x12)));
                            settingsMenu.addItem(new IndexedLabel(0x13, Strings.getText(0x13)));
                            // The sound row starts with an empty label because its text depends on
                            // the current setting. It is filled in each time the menu is opened or
                            // the setting is toggled.
                            settingsMenu.addItem(new IndexedLabel(0x14, ""));
                            settingsMenu.addItem(new IndexedLabel(0x15, Strings.getText(0x15)));
                            settingsMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
                            settingsMenu.setListener(instance);
                        }
                        // Rebuilds the sound row label as its prompt text followed by the on or
                        // off text, because the setting may have changed since the menu was
                        // cached. The row is found by position 2, so the order of the addItem
                        // calls above must stay the same.
                        String opt = GameState.isSoundOn() ? Strings.getText(0x1e) : Strings.getText(0x1f);
                        IndexedLabel item = (IndexedLabel) settingsMenu.items.elementAt(0x02);
                        item.label = new StringBuffer().append(Strings.getText(0x14)).append(opt).toString();
                        canvas.pushScreen(settingsMenu);
                    }
                    break;
                    case 0x05: {
                        // выход
                        GameState.saveGame();
                        GameState.midlet.notifyDestroyed();
                    }
                    break;
                    case 0x49: {
                        // помощь
                        if (helpMenu == null) {
                            helpMenu = new ItemListForm(Strings.getText(0x49), 0x49);
                            helpMenu.background = Assets.list2Image;
                            helpMenu.addItem(new IndexedLabel(0x03, Strings.getText(0x03)));
                            helpMenu.addItem(new IndexedLabel(0x04, Strings.getText(0x04)));
                            // The web link row is added only when the application descriptor
                            // defines the wap-link property. Because the menu is cached, this
                            // check happens only once; case 0x4b reads the property again before
                            // using it.
                            if (GameState.midlet.getAppProperty("wap-link") != null) {
                                helpMenu.addItem(new IndexedLabel(0x4b, Strings.getText(0x4b)));
                            }
                            helpMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
                            helpMenu.setListener(instance);
                        }
                        MainCanvas.getInstance().pushScreen(helpMenu);
                    }
                    break;
                }
                break;
            }
            case 0x02: {
                switch (cmdIndex) {
                    case 0x15:
                        // время на ход
                        MainCanvas canvas = MainCanvas.getInstance();
                        // Built once with screen id 0x15. Rows 0x23 to 0x26 are handled by case
                        // 0x15 below, which stores 1, 2, 3 or 5 minutes and moves the highlight to
                        // match.
                        if (moveTimeMenu == null) {
                            moveTimeMenu = new ItemListForm(Strings.getText(0x15), 0x15);
                            moveTimeMenu.background = Assets.list3Image;
                            moveTimeMenu.addItem(new IndexedLabel(0x23, Strings.getText(0x23)));
                            moveTimeMenu.addItem(new IndexedLabel(0x24, Strings.getText(0x24)));
                            moveTimeMenu.addItem(new IndexedLabel(0x25, Strings.getText(0x25)));
                            moveTimeMenu.addItem(new IndexedLabel(0x26, Strings.getText(0x26)));
                            moveTimeMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
                            moveTimeMenu.setListener(instance);
                        }
                        // This maps the stored minutes per move 1, 2, 3 and 5 to menu rows 0 to 3.
                        // Any other value leaves -1, so no row is highlighted.
                        int idx = -1;
                        switch (GameState.getMoveMinutes()) {
                            case 1:
                                idx = 0;
                                break;
                            case 2:
                                idx = 1;
                                break;
                            case 3:
                                idx = 2;
                                break;
                            case 5:
                                idx = 3;
                                break;
                        }
                        moveTimeMenu.highlightIndex = idx;
                        canvas.pushScreen(moveTimeMenu);
                        break;
                    case 0x16:
                        MainCanvas.getInstance().popScreen();
                        break;
                    case 0x12:
                        // имя игрока
                        showNameInput();
                        break;
                    case 0x13:
                        // Assigns the canvas variable declared under case 0x15. That variable
                        // stays in scope for the whole switch block but is not initialized on this
                        // path. getBotLevelMenu refreshes the highlighted level before the menu is
                        // pushed.
                        canvas = MainCanvas.getInstance();
                        canvas.pushScreen(getBotLevelMenu());
                        break;
                    case 0x14:
                        // Toggles sound and rewrites row 2 of settingsMenu the same way as when
                        // the menu is opened. settingsMenu exists here because it is built before
                        // it is ever pushed. The setting is saved at once, and the repaint shows
                        // the new label.
                        GameState.setSoundOn(!GameState.isSoundOn());
                        String opt = GameState.isSoundOn() ? Strings.getText(0x1e) : Strings.getText(0x1f);
                        IndexedLabel item = (IndexedLabel) settingsMenu.items.elementAt(0x02);
                        item.label = new StringBuffer().append(Strings.getText(0x14)).append(opt).toString();
                        GameState.saveGame();
                        MainCanvas.repaintCurrent();
                        break;
                }
                break;
            }
            case 0x13: {
                switch (cmdIndex) {
                    case 0x20:
                        // Bot levels 0x20 to 0x22 are stored under their own item ids, and
                        // the highlight row must follow the order used in getBotLevelMenu.
                        GameState.setBotLevel(0x20);
                        botLevelMenu.highlightIndex = 0;
                        break;
                    case 0x16:
                        MainCanvas.getInstance().popScreen();
                        break;
                    case 0x22:
                        GameState.setBotLevel(0x22);
                        botLevelMenu.highlightIndex = 2;
                        break;
                    case 0x21:
                        GameState.setBotLevel(0x21);
                        botLevelMenu.highlightIndex = 1;
                        break;
                }

                // Every item of this screen that reaches this point is saved, including the pop on
                // 0x16. The back row 43 is handled and returned from at the top, so it never gets
                // here.
                GameState.saveGame();
                break;
            }
            case 0x15: {
                switch (cmdIndex) {
                    case 0x23:
                        GameState.setMoveMinutes((byte) 1);
                        moveTimeMenu.highlightIndex = 0;
                        break;
                    case 0x16:
                        MainCanvas.getInstance().popScreen();
                        break;
                    case 0x24:
                        GameState.setMoveMinutes((byte) 2);
                        moveTimeMenu.highlightIndex = 1;
                        break;
                    case 0x25:
                        GameState.setMoveMinutes((byte) 3);
                        moveTimeMenu.highlightIndex = 2;
                        break;
                    case 0x26:
                        GameState.setMoveMinutes((byte) 5);
                        moveTimeMenu.highlightIndex = 3;
                        break;
                }
                // The time per move is saved even when the command was back.
                GameState.saveGame();
                break;
            }
            case 0x1: {
                switch (cmdIndex) {
                    case 0x27:
                        // The start word menu is pushed first and the opponent is replaced in the
                        // same call. By the time a row of that menu is chosen, GameState.opponent
                        // is the new WordFinder.
                        MainCanvas.getInstance().pushScreen(getStartWordMenu());
                        // Starting a new game drops any previous messenger and opens a fresh
                        // WordFinder opponent before the start word menu picks the variant.
                        GameState.messenger = null;
                        GameState.opponent = new WordFinder();
                        break;
                    case 0x28:
                        MainCanvas canvas = MainCanvas.getInstance();
                        if (networkMenu == null) {
                            networkMenu = new ItemListForm(Strings.getText(0x2f), 0x2f);
                            networkMenu.background = Assets.list2Image;
                            networkMenu.addItem(new IndexedLabel(0x30, Strings.getText(0x30)));
                            networkMenu.addItem(new IndexedLabel(0x31, Strings.getText(0x31)));
                            networkMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
                            networkMenu.setListener(instance);
                        }
                        canvas.pushScreen(networkMenu);
                        break;
                }
                break;
            }
            case 0x27: {
                switch (cmdIndex) {
                    case 0x29:
                        // The game takes ownership of the current opponent and messenger.
                        // GameState.messenger is cleared afterwards so the messenger is not reused by
                        // a later game.
                        WordGame startedGame = new WordGame(GameState.opponent, GameState.messenger);
                        GameState.messenger = null;
                        GameState.setCurrentGame(startedGame);
                        showGameScreen();
                        GameState.saveGame();
                        break;
                    case 0x2a:
                        // This sets the variant flag on the opponent before the game is constructed
                        // from it. Unlike 0x29, this path does not save immediately.
                        GameState.opponent.enterStartWord = true;
                        startedGame = new WordGame(GameState.opponent, GameState.messenger);
                        GameState.messenger = null;
                        GameState.setCurrentGame(startedGame);
                        showGameScreen();
                        break;
                    case 43:
                        // go back
                        if (GameState.connector != null) {
                            GameState.connector.close();
                            GameState.connector = null;
                            MainCanvas.getInstance().keepFirstScreen();
                        }
                        MainCanvas.getInstance().popScreen();
                        break;
                }
                break;
            }
            case 0x2c: {
                // первый запуск
                switch (cmdIndex) {
                    // Screen 0x2c handles the same name, bot level and sound items as the settings
                    // screen, plus item 0x16 to leave. The back row is excluded at the top, and
                    // this menu has no back row.
                    case 0x12:
                        // имя игрока
                        showNameInput();
                        break;
                    case 0x13:
                        MainCanvas canvas = MainCanvas.getInstance();
                        canvas.pushScreen(getBotLevelMenu());
                        break;
                    case 0x16:
                        // Returning to the main menu pushes it and then drops everything below, so
                        // back cannot return into the first-run menu.
                        MainCanvas.getInstance().pushScreen(getMainMenu());
                        MainCanvas.getInstance().keepLastScreen();
                        GameState.clearFirstRun(false);
                        GameState.saveGame();
                        break;
                    case 0x14:
                        // Same toggle as on the settings screen, but it writes the label into
                        // firstRunMenu, whose sound row is also at position 2.
                        GameState.setSoundOn(!GameState.isSoundOn());
                        String opt = GameState.isSoundOn() ? Strings.getText(0x1e) : Strings.getText(0x1f);
                        // firstRunMenu is built by getFirstRunMenu, so this menu must be shown through
                        // that method before this command can arrive.
                        IndexedLabel item = (IndexedLabel) firstRunMenu.items.elementAt(0x02);
                        item.label = new StringBuffer().append(Strings.getText(0x14)).append(opt).toString();
                        GameState.saveGame();
                        MainCanvas.repaintCurrent();
                        break;
                }
                break;
            }
            case 0x2f: {
                switch (cmdIndex) {
                    case 0x30:
                        // Hosting clears and saves the current game first. As a result, item 0x00
                        // of the main menu has no game to resume and falls through to the game
                        // menu.
                        GameState.setCurrentGame(null);
                        GameState.saveGame();
                        startHosting();
                        break;
                    case 0x31:
                        // Joining searches with onlyCached false, whereas resuming a game with
                        // opponent type 0x02 passes true.
                        startInquiry(false);
                        break;
                }
                break;
            }
            case 0x35: {
                // Back from this screen does not just pop: it cuts the stack to its first screen
                // and pushes the main menu on top.
                if (cmdIndex == 43) {
                    MainCanvas.getInstance().keepFirstScreen();
                    MainCanvas.getInstance().pushScreen(getMainMenu());
                } else if (cmdIndex >= 1000) {
                    // пункты от 1000 — выбор найденного сервера
                    MainCanvas.getInstance().keepFirstScreen();
                    MainCanvas.getInstance().pushScreen(getMessageForm(Strings.getText(0x33)));
                    ServerMessageHandler msgHandler = new ServerMessageHandler();
                    try {
                        msgHandler.connectToServer(cmdIndex - 1000);
                    } catch (final IllegalStateException exc) {
                        // If connectToServer throws IllegalStateException, an error text screen is
                        // pushed over the waiting screen. No other exception is caught here.
                        MainCanvas.getInstance().pushScreen(createTextScreen(Strings.getText(0x3d)));
                    }
                }
                break;
            }
            case 0x49: {
                switch (cmdIndex) {
                    case 0x03:
                        // about
                        if (aboutText == null) {
                            aboutText = new HelpScreen();
                            final StringBuffer b = new StringBuffer("<cent>");
                            b.append("Balda BlueTooth");
                            b.append('\n');
                            b.append("<cent>");
                            b.append("версия 1.0");
                            b.append("\n\n");
                            b.append("(с) Разработчик:");
                            b.append('\n');
                            b.append("Example Games");
                            b.append('\n');
                            b.append("www.developer.example");
                            b.append('\n');
                            b.append("img/images/brand/gs.png");
                            b.append("\n\n");
                            b.append("(с) Издатель:");
                            b.append('\n');
                            b.append("Example Publishing");
                            b.append('\n');
                            b.append("www.publisher.example");
                            b.append('\n');
                            b.append("img/images/brand/nomoc.png");
                            aboutText.setText(b.toString());
                            aboutText.background = Assets.listImage;
                        }
                        MainCanvas.getInstance().pushScreen(aboutText);
                        break;
                    case 0x04:

                        if (instructionsText == null) {
                            instructionsText = new HelpScreen();
                            final String hText = "<cent>Помощь\n"
                                    + "Эта игрушка - ремейк известной самой популярной народной игры. Можно играть как с виртуальным, так и с живым соперником по сети.\n"
                                    + "Всё, что от вас требуется - это составлять слова наибольшей длины.\n"
                                    + "Вначале имеется слово из 5 букв.\n"
                                    + "Вы и другой игрок по очереди добавляете буквы и составляете словa, используя добавленную букву.\n"
                                    + "сначала выбирете место, куда поставить букву, затем\n"
                                    + "внизу в алфавите, выбирете нужную букву \n"
                                    + "затем, выбирая буквы на игровом поле составьте слово и подтвердите его, нажатием кнопки - \"ОК\".\n"
                                    + "Если ничего не приходит на ум, вы можете пропустить ход, выбрав пункт меню или это произойдет автоматически, по истечении отведенного на ход времени.\n"
                                    + "За каждое слово вам начисляются очки, чем слово длинней, тем больше очков.\n"
                                    + "Игра заканчивается, если все клетки игрового поля заполнены, или если больше невозможно составить ни одного слова.\n"
                                    + "Побеждает тот, кто набрал большее количество очков.\n\n"
                                    + "Управление:\n"
                                    + "перемещение по полю\\по алфавиту\n"
                                    + "4, джойстик влево - влево\n"
                                    + "6,джойстик вправо - вправо\n"
                                    + "8, джойстик вниз - вниз\n"
                                    + "2, джойстик вверх - вверх\n"
                                    + "5, центр - выбор\n"
                                    + "левая софт-кнопка - игровой счет\n"
                                    + "правая софт-кнопка - меню";
                            // Unlike the about text, the help text is wrapped to the help font and
                            // text width before it is set, and only once, because the screen is
                            // cached.
                            instructionsText.setText(Settings.wrapText(hText, Assets.helpFont, Assets.textWidth, false));
                            instructionsText.background = Assets.listImage;
                        }
                        MainCanvas.getInstance().pushScreen(instructionsText);
                        break;
                    case 0x4b:
                        // The property is read again here, and a missing value simply ends the
                        // case without any effect.
                        final String wap = GameState.midlet.getAppProperty("wap-link");
                        if (wap == null) {
                            break;
                        }
                        try {
                            // If platformRequest throws, each handler ends the case and the midlet
                            // keeps running. Only a request that returns normally is followed by
                            // notifyDestroyed.
                            GameState.midlet.platformRequest(wap);
                        } catch (final ConnectionNotFoundException exc) {
                            break;
                        } catch (final SecurityException exc) {
                            break;
                        } catch (final Exception exc) {
                            break;
                        }
                        GameState.midlet.notifyDestroyed();
                        break;
                }
                break;
            }
        }
        // Every command that is not returned from early ends with a repaint of whatever screen is
        // now current.
        MainCanvas.repaintCurrent();
    }

    /**
     * This shows the game screen on a stack reduced to its first screen.
     */
    public static void showGameScreen() {
        MainCanvas.getInstance().keepFirstScreen();
        // A new Display2 is pushed on every call rather than a cached one.
        MainCanvas.getInstance().pushScreen(new Display2());
    }

    /**
     * Initializes the Bluetooth stack, opens a GameEngine connector on the shared service UUID
     * with a fresh BluetoothMessenger, and shows the waiting screen with text 0x33. Either failure
     * pushes the error text 0x3d and returns false; the callers here ignore the result.
     */
    private static boolean startHosting() {
        try {
            BluetoothPeer.initialize();
        } catch (final BluetoothStateException e) {
            MainCanvas.getInstance().pushScreen(createTextScreen(Strings.getText(0x3d)));
            return false;
        }
        // The messenger is stored in GameState before the connector is built around it, and it
        // stays there even if opening fails.
        GameState.messenger = new BluetoothMessenger();
        GameEngine connector = null;
        try {
            connector = new GameEngine(256, 256, DeviceProfile.serviceUuid, GameState.messenger);
            connector.open();
        } catch (BluetoothStateException e) {
            MainCanvas.getInstance().pushScreen(createTextScreen(Strings.getText(0x3d)));
            return false;
        }
        // The connector is stored only after open succeeds; back on screen 0x27 closes it through
        // this field.
        GameState.connector = connector;
        MainCanvas.getInstance().keepFirstScreen();
        MainCanvas.getInstance().pushScreen(getMessageForm(Strings.getText(0x33)));
        return true;
    }

    /**
     * Clears the previous server list, then creates a ServerLookup on the shared service UUID that
     * reports to a MenuBuilder made with onlyCached. The lookup is started only if it is not
     * already searching, and it is kept in GameState.service while the waiting screen with text
     * 0x34 is shown.
     */
    private static boolean startInquiry(boolean onlyCached) {
        try {
            BluetoothPeer.initialize();
        } catch (final BluetoothStateException e) {
            MainCanvas.getInstance().pushScreen(createTextScreen(Strings.getText(0x3d)));
            return false;
        }
        GameState.servers.removeAllElements();
        MenuBuilder listener = new MenuBuilder(onlyCached);
        ServerLookup lookup = new ServerLookup(DeviceProfile.serviceUuid, listener);
        if (!lookup.isSearching()) {
            lookup.start();
        }
        GameState.service = lookup;
        MainCanvas.getInstance().keepFirstScreen();
        MainCanvas.getInstance().pushScreen(getMessageForm(Strings.getText(0x34)));
        return true;
    }

    public static Screen getMainMenu() {
        if (mainMenu == null) {
            // The main menu has only a screen id and no title. Its item ids 0x00, 0x01, 0x02, 0x49
            // and 0x05 are the ones matched under case 0x00 of handleCommand.
            mainMenu = new ItemListForm(0x00);
            mainMenu.background = Assets.mainMenuImage;
            mainMenu.addItem(new IndexedLabel(0x00, Strings.getText(0x00)));
            mainMenu.addItem(new IndexedLabel(0x01, Strings.getText(0x01)));
            mainMenu.addItem(new IndexedLabel(0x02, Strings.getText(0x02)));
            mainMenu.addItem(new IndexedLabel(0x49, Strings.getText(0x49)));
            mainMenu.addItem(new IndexedLabel(0x05, Strings.getText(0x05)));
            mainMenu.setListener(instance);
        }
        return mainMenu;
    }

    public static Screen getStartWordMenu() {
        // Rows 0x29 and 0x2a start a game from GameState.opponent, and row 43 is handled by case
        // 0x27, which may also close a connector.
        if (startWordMenu == null) {
            startWordMenu = new ItemListForm(Strings.getText(0x27), 0x27);
            startWordMenu.background = Assets.list4Image;
            startWordMenu.addItem(new IndexedLabel(0x29, Strings.getText(0x29)));
            startWordMenu.addItem(new IndexedLabel(0x2a, Strings.getText(0x2a)));
            startWordMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
            startWordMenu.setListener(instance);
        }
        return startWordMenu;
    }

    /**
     * The sound label is refreshed on every call, because the cached menu may show a stale
     * value.
     */
    public static Screen getFirstRunMenu() {
        // Unlike settingsMenu, this menu ends with item 0x16 to leave first run instead of a back
        // row, and it has no move time row. The sound row is still at position 2.
        if (firstRunMenu == null) {
            firstRunMenu = new ItemListForm(Strings.getText(0x2c), 0x2c);
            firstRunMenu.background = Assets.list4Image;
            firstRunMenu.addItem(new IndexedLabel(0x12, Strings.getText(0x12)));
            firstRunMenu.addItem(new IndexedLabel(0x13, Strings.getText(0x13)));
            firstRunMenu.addItem(new IndexedLabel(0x14, ""));
            firstRunMenu.addItem(new IndexedLabel(0x16, Strings.getText(0x16)));
            firstRunMenu.setListener(instance);
        }
        String opt = GameState.isSoundOn() ? Strings.getText(0x1e) : Strings.getText(0x1f);
        final IndexedLabel item = (IndexedLabel) firstRunMenu.items.elementAt(0x02);
        item.label = new StringBuffer().append(Strings.getText(0x14)).append(opt).toString();
        return firstRunMenu;
    }

    /**
     * This highlights the row for the stored bot level, or none if the value is unknown.
     */
    private static Screen getBotLevelMenu() {
        // The row order 0x20, 0x21, 0x22 fixes highlight rows 0 to 2, which case 0x13 of
        // handleCommand also relies on.
        if (botLevelMenu == null) {
            botLevelMenu = new ItemListForm(Strings.getText(0x13), 0x13);
            botLevelMenu.background = Assets.list4Image;
            botLevelMenu.addItem(new IndexedLabel(0x20, Strings.getText(0x20)));
            botLevelMenu.addItem(new IndexedLabel(0x21, Strings.getText(0x21)));
            botLevelMenu.addItem(new IndexedLabel(0x22, Strings.getText(0x22)));
            botLevelMenu.addItem(new IndexedLabel(43, Strings.getText(43)));
            botLevelMenu.setListener(instance);
        }
        int idx = -1;
        switch (GameState.getBotLevel()) {
            case 0x20:
                idx = 0;
                break;
            case 0x21:
                idx = 1;
                break;
            case 0x22:
                idx = 2;
                break;
        }
        botLevelMenu.highlightIndex = idx;
        return botLevelMenu;
    }

    public static HelpScreen getHelpText() {
        return null;
    }

    /**
     * Each call creates a new HelpScreen with the message and the list background. Unlike the
     * message form, nothing here is cached.
     */
    private static HelpScreen createTextScreen(String msg) {
        HelpScreen textScreen = new HelpScreen();
        textScreen.setText(msg);
        textScreen.background = Assets.listImage;
        return textScreen;
    }

    /**
     * The first call creates the shared screen and sets its background. Later calls only replace
     * the text on that same object, so every waiting message shows on one MessageScreen.
     */
    private static MessageScreen getMessageForm(String msg) {
        if (messageForm == null) {
            messageForm = new MessageScreen(msg);
            messageForm.background = Assets.list1Image;
        } else {
            messageForm.setText(msg);
        }
        return messageForm;
    }

    /**
     * Shows a native Form with one TextField of at most 8 characters, prefilled with the stored
     * name, in place of the canvas on the Display. The canvas returns only after a command reaches
     * one of the commandAction methods.
     */
    private static void showNameInput() {
        final Display d = Display.getDisplay(GameState.midlet);
        TextField name = new TextField("", GameState.getPlayerName(), 8, TextField.ANY);
        Form nameForm = new Form(Strings.getText(45));
        // One Command object is shared by the field and the form, and both listener methods end in
        // the same handling.
        Command c = new Command("Ok", Command.OK, 0);
        nameForm.append(name);
        name.addCommand(c);
        name.setItemCommandListener(instance);
        // Hosts that show only a screen's own commands (MicroEmulator) get the command there too.
        nameForm.addCommand(c);
        nameForm.setCommandListener(instance);
        // setCurrent shows the form; setCurrentItem focuses the field (on hosts where it does
        // nothing, the form still shows).
        d.setCurrent(nameForm);
        d.setCurrentItem(name);
    }

    /**
     * Maps a form command to the form's first item, which is the name field, so the name is stored
     * the same way as with an item command. This relies on the form from showNameInput, the only
     * screen that registers this listener.
     */
    public final void commandAction(Command command, Displayable form) {
        commandAction(command, ((Form) form).get(0));
    }

    /**
     * Stores the field text as the player name and saves it. For any item that is not a TextField,
     * only the return to the canvas happens.
     */
    public final void commandAction(Command command, Item item) {
        if (item instanceof TextField) {
            final TextField field = (TextField) item;
            GameState.setPlayerName(field.getString());
            GameState.saveGame();
        }

        // The main canvas is made current again, which ends the name entry either way.
        Display d = Display.getDisplay(GameState.midlet);
        d.setCurrent(MainCanvas.getInstance());
    }

}
