/*
 * Links a two-device word game over Bluetooth. It reacts to connection events, turns local game
 * events into short binary messages, and applies messages from the peer to the shared GameState.
 * Each message starts with a one-byte tag followed by DataOutputStream fields, and is sent through
 * GameState.connector to one peer id. The running flag and the stored peerId tie the session to
 * the first peer that connects. Incoming messages mostly update GameState.getCurrentGame() and its
 * opponent, then notify the current screen or repaint.
 */
package unnamed;

import app.bluetooth.BluetoothListener;
import app.bluetooth.BluetoothPeer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

public final class BluetoothMessenger implements BluetoothListener, GameListener, SessionListener {

    /**
     * False until the first peer connects; onConnected uses it to tell the first connection from
     * later ones, and a disconnect or error from the stored peer clears it again.
     */
    private boolean running = false;
    /**
     * Set to the tag of every incoming message before the switch runs, so it also records tags
     * that no case handles.
     */
    static int lastMessageType;
    /**
     * Only disconnects and errors from this peer tear the session down; events for other ids are
     * ignored.
     */
    private int peerId;

    /**
     * The first connection stores the peer, hides this device and sends a tag 1 handshake. Any
     * connection while running gets a bare tag 2 reply, and the stored peerId is left unchanged.
     */
    public final void onConnected(byte peerId) {
        if (!running) {
            this.peerId = peerId;
            try {
                // 0: not discoverable
                BluetoothPeer.getLocalDevice().setDiscoverable(0);
            } catch (BluetoothStateException e) {
                e.printStackTrace();
            }
            running = true;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // -1 stands for no running game; otherwise the current game's seed is sent.
            long seed = -1L;
            if (GameState.getCurrentGame() != null) {
                seed = GameState.getCurrentGame().seed;
            }

            // Handshake: seed of the running game (or -1) and the player name
            try {
                // For a player named "Ann" the handshake is 1 tag byte + 8 seed bytes + 2 length
                // bytes + 3 name bytes = 14 bytes.
                out.write(1);
                out.writeLong(seed);
                out.writeUTF(GameState.getPlayerName());
                GameState.connector.send(peerId, buffer.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Later connections get a one-byte message with tag 2 and nothing else.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            try {
                out.write(2);
                GameState.connector.send(peerId, buffer.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void onDisconnected(byte peerId) {
        // Closing and nulling the connector, then clearing running, makes the next onConnected
        // take the first-connection path again.
        if (peerId == this.peerId) {
            // Drop the connection
            if (GameState.connector != null) {
                GameState.connector.close();
                GameState.connector = null;
            }
            running = false;
        }
    }

    /**
     * Parses one message: reads the tag byte, then only the fields that tag's case expects. Cases
     * that need a game skip the message when none is running.
     */
    public final void onDataReceived(byte peerId, byte[] data, int length) {
        // Empty messages are dropped before any stream is created.
        if (length < 1) {
            return;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream din = new DataInputStream(in);
        try {
            // The tag is read as a signed byte; value 1 means a handshake, 3 a found word, 4 the
            // guest passed, 6 a submitted word, 7 its confirmation, 8 game over, 9 reset and 16 the
            // word asked about was withdrawn.
            byte tag = (byte) din.read();
            lastMessageType = tag;
            switch (tag) {
                case 1: {
                    // Handshake
                    if (GameState.getCurrentGame() == null) {
                        // The guest's handshake carries its name alone; only the host's own
                        // handshake puts a seed before the name.
                        String guestName = din.readUTF();
                        // With no game yet, the peer becomes a new WordInputItem opponent
                        // addressed by its id, and the start-word menu opens.
                        WordInputItem guest = new WordInputItem(guestName);
                        guest.targetId = peerId;
                        GameState.opponent = guest;
                        MainCanvas.getInstance().pushScreen(ScreenFactory.getStartWordMenu());
                    } else {
                        // With a game already running, this messenger subscribes to its events so
                        // later word, game-over and withdraw events are sent to the peer.
                        WordGame game = GameState.getCurrentGame();
                        game.addListener(this);
                        WordInputItem guest = (WordInputItem) game.opponent;
                        guest.targetId = peerId;
                        ScreenFactory.showGameScreen();
                    }
                    break;
                }
                case 4: {
                    if (GameState.getCurrentGame() == null) {
                        break;
                    }
                    // The opponent is marked as having passed; a later tag 3 word clears the flag
                    // again.
                    GameState.getCurrentGame().opponent.passed = true;
                    GameState.getCurrentGame().opponent.screen.onOpponentPassed();
                    break;
                }
                case 8:
                    if (GameState.getCurrentGame() == null) {
                        break;
                    }
                    // Tag 8 is what onGameOver sends, so the peer's game ends here too.
                    GameState.getCurrentGame().finished = true;
                    MainCanvas.repaintCurrent();
                    break;
                case 9:
                    if (GameState.getCurrentGame() == null) {
                        break;
                    }
                    GameState.getCurrentGame().reset();
                    MainCanvas.repaintCurrent();
                    break;
                case 3: {
                    // Word found by the peer: path cells, then index of the selected cell
                    WordGame game = GameState.getCurrentGame();
                    if (game == null) {
                        break;
                    }

                    String word = din.readUTF();

                    // Every cell is read and checked before anything changes, so a bad message
                    // leaves the game untouched.
                    Vector cells = new Vector(word.length());
                    for (int i = 0; i < word.length(); i++) {
                        int row = din.readUnsignedByte();
                        int col = din.readUnsignedByte();
                        // A row or column outside the grid ends the whole method with return, not
                        // break; the finally block still closes the streams.
                        if (row >= game.grid.length || col >= game.grid[row].length) {
                            return;
                        }
                        cells.addElement(new Cell(row, col));
                    }
                    int index = din.readUnsignedByte();
                    // Index 0 is always accepted, even with no cells. For the word "CAT" with 3
                    // cells, 0 to 2 pass and 3 drops the message.
                    if (index > 0 && index >= cells.size()) {
                        return;
                    }

                    // The current path is replaced, not extended, by the peer's cells.
                    game.path.removeAllElements();
                    for (int i = 0; i < cells.size(); i++) {
                        game.path.addElement(cells.elementAt(i));
                    }
                    // The received index is stored in the shared Status.newLetterIndex.
                    Status.newLetterIndex = index;

                    Task task = game.opponent;
                    task.words.addElement(word);
                    task.passed = false;
                    // The opponent's score grows by the word length, so a five-letter word adds 5.
                    task.score += word.length();
                    task.screen.onOpponentWord();
                    break;
                }
                case 6: {
                    // Stored in GameState.currentWord, which the tag 7 branch later reads; no
                    // running game is needed for this case.
                    GameState.currentWord = din.readUTF();

                    Screen current = MainCanvas.getInstance().getCurrentScreen();

                    if (current instanceof Display2) {
                        ((Display2) current).onWordSubmitted();
                    }
                    break;
                }
                case 7: {
                    // The flag is read before the state check, so the byte is consumed even when
                    // the reply is dropped.
                    boolean confirmed = din.readBoolean();
                    // The confirmation is applied only when no game is running or the game waits
                    // for this answer; any other reply is dropped.
                    if (GameState.getCurrentGame() == null || GameState.getCurrentGame().isAwaitingAnswer()) {
                        if (confirmed) {
                            // Only a confirmed word is added to the user's words.
                            GameState.addUserWord(GameState.currentWord);
                        }

                        WordGame game = GameState.getCurrentGame();
                        if (game != null) {
                            WordInputItem task = (WordInputItem) game.opponent;
                            task.answered = true;
                            task.agreed = confirmed;
                            // The opponent's answered and agreed flags are set before submitWord
                            // runs, with the word from GameState.currentWord.
                            game.submitWord(new StringBuffer(GameState.currentWord));
                        }

                        Screen current = MainCanvas.getInstance().getCurrentScreen();

                        if (current instanceof Display2) {
                            ((Display2) current).onWordChecked(confirmed);
                        }
                    }
                    break;
                }
                case 16: {
                    // Only a Display2 screen is told about the withdrawal; other screens ignore
                    // tag 16.
                    Screen current = MainCanvas.getInstance().getCurrentScreen();

                    if (current instanceof Display2) {
                        ((Display2) current).onOpponentWithdrew();
                    }
                }
            }
        } catch (IOException e) {
            // A truncated message is ignored
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                din.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only error codes 2 and 3 for the stored peer: stops any running game, shows text 55,
     * then closes the connection. Every other error is ignored.
     */
    public final void handleError(byte peerId, int errorCode, Exception exception) {
        if ((errorCode == 2 || errorCode == 3) && (peerId == this.peerId)) {

            WordGame game = GameState.getCurrentGame();
            if (game != null) {
                game.stop();
            }
            // The message is shown before the connector is closed and nulled.
            MainCanvas.getInstance().showMessage(
                    Strings.getWrappedText(55));
            // Drop the connection
            if (GameState.connector != null) {
                GameState.connector.close();
                GameState.connector = null;
            }
            running = false;
        }
    }

    public final void onTick(long time) {
    }

    /**
     * Sends the one-byte tag 8 message to the opponent's targetId. GameState.connector must be
     * set, and the opponent must be a WordInputItem, or the cast fails.
     */
    public final void onGameOver(WordGame game) {
        byte[] data = {8};
        GameState.connector.send(((WordInputItem) game.opponent).targetId, data);
    }

    /**
     * Sends the full game state with tag 5 to the opponent. Nothing is sent when the game has no
     * current word.
     */
    public final void onBoardLoaded(WordGame game) {

        String currentWord = game.currentWord;
        if (currentWord == null) {
            return;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.write(5);
            out.writeUTF(currentWord);
            // Written as true when the game is not running.
            out.writeBoolean(!game.running);

            // Save board
            for (int i = 0; i < WordGame.SIZE; i++) {
                // The board goes row by row; writeChar uses 2 bytes per cell, so the grid takes 2
                // × SIZE × SIZE bytes.
                for (int j = 0; j < WordGame.SIZE; j++) {
                    out.writeChar(game.grid[i][j]);
                }
            }

            // Each word list is a 4-byte count followed by that many UTF strings: found words
            // first, then the opponent's words.
            int count = game.foundWords.size();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeUTF((String) game.foundWords.elementAt(i));
            }

            count = game.opponent.words.size();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeUTF((String) game.opponent.words.elementAt(i));
            }

            // The message goes to the targetId that the tag 1 handshake set on the opponent.
            GameState.connector.send(((WordInputItem) game.opponent).targetId, buffer.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a tag 3 message with the word, the selected path of the current Display2 screen as
     * row/column byte pairs, and the position of the given cell within that path.
     */
    public final void onWordFound(String word, Cell cell) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        // Stays 0 when the cell is not in the path; if it occurs more than once, the last match
        // wins.
        int index = 0;
        Screen screen = MainCanvas.getInstance().getCurrentScreen();
        // Nothing is sent when the current screen is not a Display2.
        if (screen instanceof Display2) {
            Vector followPath = ((Display2) screen).selection;
            try {
                out.write(3);
                out.writeUTF(word);

                // Write the path cells and find the index of the given cell
                int size = followPath.size();
                for (int i = 0; i < size; i++) {
                    Cell c = (Cell) followPath.elementAt(i);
                    // write(int) keeps only the low 8 bits, which matches readUnsignedByte on the
                    // receiving side, so values 0 to 255 arrive intact.
                    out.write(c.row);
                    out.write(c.col);
                    if (c.equals(cell)) {
                        index = i;
                    }
                }

                // The receiver rejects an index at or beyond the path length unless it is 0.
                out.write(index);
                GameState.connector.send(((WordInputItem) GameState.getCurrentGame().opponent).targetId, buffer.toByteArray());
            } catch (IOException e) {
                // ignored
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void onTurnChanged() {
    }

    /**
     * Closes and clears the connector only.
     */
    public final void onGameStopped() {
        // Drop the connection
        if (GameState.connector != null) {
            GameState.connector.close();
            GameState.connector = null;
        }
    }

    /**
     * Sends the one-byte tag 16 message; the receiver passes it to its Display2 screen as
     * onOpponentWithdrew.
     */
    public final void onWordWithdrawn(WordGame game) {
        byte[] data = {16};
        GameState.connector.send(((WordInputItem) game.opponent).targetId, data);
    }
}
