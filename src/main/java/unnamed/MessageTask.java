package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class MessageTask extends Task {
    protected String hostWord;
    protected String hostAddress;
    protected boolean agreed = false;
    protected boolean answered = false;

    protected MessageTask(String name) {
        super(name);
        type = 2;
    }

    /**
     * A second call after an earlier send returns 1 and plays a sound if the other phone agreed,
     * otherwise it returns 2. A dictionary word returns 1 without sending. Otherwise the word is
     * sent with command byte 6 and 3 is returned.
     */
    public final int checkWord(StringBuffer text) {
        if (answered) {
            answered = false;
            if (agreed) {
                agreed = false;
                Assets.playSound(7);
                return 1;
            }

            return 2;
        }

        ByteArrayOutputStream baos;
        DataOutputStream oos;
        boolean known = Status.isValid(text);
        if (known) {
            agreed = false;
            answered = false;
            return 1;
        }

        baos = new ByteArrayOutputStream();
        oos = new DataOutputStream(baos);
        try {
            oos.write(6);
            String word = text.toString();
            // The word is kept so that answerWord(true) can add it to the user's words.
            GameState.currentWord = word;
            oos.writeUTF(word);
            GameState.client.send(baos.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return 3;
    }

    /**
     * Tells the host with command 4 that the player passed, but only when the owner passed.
     */
    public final void start() {
        if (owner.passed) {
            byte[] cmd = {4};
            GameState.client.send(cmd);
        }
    }

    public final String getStartWord() {
        return hostWord;
    }

    protected final void execute() {
    }

    protected final boolean requestRestart() {
        // A restart request (9) is not sent again while the last message seen was already a 9.
        if (ServerMessageHandler.lastMessageType != 9) {
            byte[] cmd = {9};
            GameState.client.send(cmd);
        }
        return false;
    }

    /**
     * Sends command 7 with the flag. When it is true, the pending word is first saved as a user
     * word and cleared.
     */
    protected final void answerWord(boolean accepted) {
        ByteArrayOutputStream baos;
        DataOutputStream oos;
        baos = new ByteArrayOutputStream();
        oos = new DataOutputStream(baos);
        if (accepted) {
            GameState.addUserWord(GameState.currentWord);
            GameState.currentWord = null;
        }

        try {
            oos.write(7);
            oos.writeBoolean(accepted);
            GameState.client.send(baos.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
