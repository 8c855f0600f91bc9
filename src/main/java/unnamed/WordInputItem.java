/*
 * Checks words in a game against a remote side and sends the matching messages through
 * GameState.connector to targetId, each one starting with a type byte. checkWord first takes a
 * pending reply held in answered and agreed, then tries Status's dictionary. Failing both, it
 * stores the word in GameState.currentWord and sends it out. answerWord sends the local decision
 * on a word and, if accepted, adds the stored word to the user list.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The guest as the host sees it: its moves come over Bluetooth, and a word that the dictionary
 * lacks goes to it for confirmation.
 */
final class WordInputItem extends Task {

    /**
     * agreed and answered hold a reply to a word that checkWord sent out; checkWord reads and
     * clears them.
     */
    protected boolean agreed = false;
    protected boolean answered = false;
    protected byte targetId;

    protected WordInputItem(String label) {
        super(label);
        this.type = 3;
    }

    /**
     * Returns 1 when a pending reply agreed or the dictionary knows the word, 2 when a pending
     * reply disagreed, and 3 once the word has gone out for confirmation.
     */
    public final int checkWord(StringBuffer word) {
        if(this.answered) {
            // The pending reply is taken before the dictionary check, so the next call checks
            // normally; sound 7 plays only for an agreed reply.
            this.answered = false;
            if(this.agreed) {
                this.agreed = false;
                Assets.playSound(7);
                return 1;
            } else {
                return 2;
            }
        } else if(Status.isValid(word)) {
            this.agreed = false;
            this.answered = false;
            return 1;
        } else {
            // unknown word: ask the opponent to confirm it
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);

            try {
                // The message is type byte 6 followed by the word in writeUTF form.
                out.write(6);
                // The word is stored so it can be added to the user list if the opponent accepts
                // it in answerWord.
                GameState.currentWord = word.toString();
                out.writeUTF(GameState.currentWord);
                GameState.connector.send(this.targetId, stream.toByteArray());
            } catch (IOException e) {
                // On a write failure the error is printed and 3 is still returned.
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return 3;
        }
    }

    public final String getStartWord() {
        return this.enterStartWord ? null : Status.randomWord(5);
    }

    public final void onExit() {
        // The one-byte message 4 goes out only in a network game.
        if(Bounds.networkGame) {
            byte[] message = new byte[]{4};
            GameState.connector.send(this.targetId, message);
        }

    }

    protected final void execute() {
    }

    protected final boolean requestRestart() {
        // Type 9 is not sent again when BluetoothMessenger.lastMessageType is already 9; either
        // way the method returns true.
        if(BluetoothMessenger.lastMessageType != 9) {
            byte[] message = new byte[]{9};
            GameState.connector.send(this.targetId, message);
        }

        return true;
    }

    protected final void answerWord(boolean accepted) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        // Only an accepted word joins the user list and clears currentWord; a rejected word stays
        // stored.
        if(accepted) {
            GameState.addUserWord(GameState.currentWord);
            GameState.currentWord = null;
        }

        try {
            // The reply is type byte 7 followed by the decision written as one boolean byte.
            out.write(7);
            out.writeBoolean(accepted);
            GameState.connector.send(this.targetId, stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
