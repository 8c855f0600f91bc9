package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

abstract class Task implements Runnable {
    protected WordGame owner;
    protected String name;
    protected int type = 0;
    protected Display2 screen;
    protected boolean stopped = false;
    protected boolean passed = false;
    protected int score;
    protected boolean enterStartWord = false;
    String savedWord = null;
    protected Vector words;

    public abstract int checkWord(StringBuffer word);

    public abstract String getStartWord();

    protected abstract void execute();

    protected abstract boolean requestRestart();

    protected abstract void answerWord(boolean accepted);

    /**
     * Reads the format that write() produces. An unknown type byte gives a WordFinder, and only
     * type 2 carries a sender.
     */
    protected static Task read(DataInputStream dis) throws IOException {
        Task taskInstance = null;
        int type = dis.read();

        if (type == 2) {
            taskInstance = new MessageTask(dis.readUTF());
            ((MessageTask) taskInstance).hostAddress = dis.readUTF();
        } else if (type == 3) {
            taskInstance = new WordInputItem(dis.readUTF());
        } else {
            taskInstance = new WordFinder(dis.readUTF());
        }

        taskInstance.type = type;
        int score = dis.readInt();
        boolean passed = dis.readBoolean();
        // The arg count is one byte, so read() gives 0 to 255, or -1 at end of stream, which just
        // gives no words.
        int argCount = dis.read();
        Vector arguments = new Vector();
        for (int i = 0; i < argCount; i++) {
            arguments.addElement(dis.readUTF());
        }
        taskInstance.words = arguments;
        taskInstance.score = score;
        taskInstance.passed = passed;

        return taskInstance;
    }

    protected Task(String name) {
        this.name = name;
        this.words = new Vector(10);
    }

    public final void setOwner(WordGame owner) {
        this.owner = owner;
    }

    /**
     * Does nothing once the game is finished. Otherwise it shows the opponent's turn and runs execute()
     * on a new thread.
     */
    public void start() {
        if (owner.finished) {
            return;
        }
        owner.fresh = true;
        screen.onOpponentTurn();
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        execute();
    }

    public final String getName() {
        return name;
    }

    /**
     * The arg count is written as one byte, so more than 255 words would be cut to the low 8 bits
     * and read() would then misread the rest.
     */
    protected final void write(DataOutputStream dos) throws IOException {
        dos.write(type);
        dos.writeUTF(name);
        if (type == 2) {
            dos.writeUTF(((MessageTask) this).hostAddress);
        }
        dos.writeInt(score);
        dos.writeBoolean(passed);
        int count = words.size();
        dos.write(count);
        for (int i = 0; i < count; i++) {
            dos.writeUTF((String) words.elementAt(i));
        }
    }
}
