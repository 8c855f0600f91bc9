package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class MessageTask extends Task {
    protected String label;
    protected String sender;
    protected boolean sent = false;
    protected boolean pending = false;

    protected MessageTask(String name) {
        super(name);
        type = 2;
    }

    /**
     * A second call after an earlier send returns 1 and plays a sound if the move was marked sent,
     * otherwise it returns 2. A dictionary word returns 1 without sending. Otherwise the word is
     * sent with command byte 6 and 3 is returned.
     */
    public final int send(StringBuffer reply) {
        if (pending) {
            pending = false;
            if (sent) {
                sent = false;
                Assets.playSound(7);
                return 1;
            }

            return 2;
        }

        ByteArrayOutputStream baos;
        DataOutputStream oos;
        boolean rejected = Status.isValid(reply);
        if (rejected) {
            sent = false;
            pending = false;
            return 1;
        }

        baos = new ByteArrayOutputStream();
        oos = new DataOutputStream(baos);
        try {
            oos.write(6);
            String word = reply.toString();
            // The word is kept so that cancelSend(true) can add it to the user's words.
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
     * Asks the peer with command 4, but only while the owner is submitting.
     */
    public final void start() {
        if (owner.submitting) {
            byte[] cmd = {4};
            GameState.client.send(cmd);
        }
    }

    public final String getLabel() {
        return label;
    }

    protected final void execute() {
    }

    protected final boolean requestStatus() {
        // A status request (9) is not sent again while the last message seen was already a 9.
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
    protected final void cancelSend(boolean cancel) {
        ByteArrayOutputStream baos;
        DataOutputStream oos;
        baos = new ByteArrayOutputStream();
        oos = new DataOutputStream(baos);
        if (cancel) {
            GameState.addUserWord(GameState.currentWord);
            GameState.currentWord = null;
        }

        try {
            oos.write(7);
            oos.writeBoolean(cancel);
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
