package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The dictionary: the sorted word list /dict/words.txt (one upper-case noun a line) and the words
 * an opponent agreed to. Also keeps the index of the new letter in the opponent's last move.
 */
final class Status {

    // Index of the newly placed letter within the path of the opponent's last word.
    protected static int newLetterIndex;

    /**
     * Empty, not null, until init runs, so a missing list makes lookups fail quietly. find needs
     * it sorted in String.compareTo order.
     */
    private static String[] words = new String[0];

    // Loads the word list; without it every check fails and no random word is found.
    static void init() {
        InputStream in = Status.class.getResourceAsStream("/dict/words.txt");
        if (in == null) {
            return;
        }
        Vector list = new Vector(10000);
        StringBuffer word = new StringBuffer(10);
        char[] buffer = new char[1024];
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int count;
            while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
                for (int i = 0; i < count; i++) {
                    char c = buffer[i];
                    // Lines end at '\n' and '\r' is dropped, so CRLF files load too. Blank lines
                    // add nothing.
                    if (c == '\n') {
                        if (word.length() > 0) {
                            list.addElement(word.toString());
                        }
                        word.setLength(0);
                    } else if (c != '\r') {
                        word.append(c);
                    }
                }
            }
            // The last line may have no newline.
            if (word.length() > 0) {
                list.addElement(word.toString());
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a read error, the words read so far are still kept.
        String[] loaded = new String[list.size()];
        list.copyInto(loaded);
        words = loaded;
    }

    // True for a dictionary word and for a word an opponent agreed to.
    static boolean isValid(StringBuffer word) {
        String text = word.toString();
        return find(text) >= 0 || GameState.hasUserWord(text);
    }

    /**
     * For the bot: word is a path read off the board. Holding one free cell (WordGame.EMPTY), it
     * fits a dictionary word of its own length with any letter there; holding none, it fits a
     * dictionary word one letter longer that starts with it. On a fit the word is replaced by the
     * dictionary word. length, the letters on the path, follows from the word itself.
     */
    static boolean isValid(StringBuffer word, int length) {
        String text = word.toString();
        int free = text.indexOf(WordGame.EMPTY);
        // Example: "К"+EMPTY+"Т" gives free 1, prefix "К", size 3. "КО" gives free -1, prefix
        // "КО", size 3.
        int size = free == -1 ? text.length() + 1 : text.length();
        String prefix = free == -1 ? text : text.substring(0, free);
        int i = find(prefix);
        // For a prefix that is not itself a word, start at its insertion point. Sorted order keeps
        // every word with that prefix in one run from there.
        for (i = i < 0 ? -i - 1 : i; i < words.length && words[i].startsWith(prefix); i++) {
            String candidate = words[i];
            // Only the letters after the free cell are compared; the dictionary word may have any
            // letter at the free cell.
            if (candidate.length() == size && (free == -1 || candidate.substring(free + 1).equals(text.substring(free + 1)))) {
                word.setLength(0);
                word.append(candidate);
                return true;
            }
        }
        return false;
    }

    // A random dictionary word of the given length, or null if there is none.
    static String randomWord(int length) {
        int count = 0;
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() == length) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        // Two passes: count the words of that length, then take the pick-th one. pick must stay
        // below count, or the loop falls through to null.
        int pick = new SeededRandom(System.currentTimeMillis()).nextIndex(count);
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() == length && pick-- == 0) {
                return words[i];
            }
        }
        return null;
    }

    // Binary search: the index of the word, or -(insertion point) - 1.
    private static int find(String word) {
        int low = 0, high = words.length - 1;
        while (low <= high) {
            // >>> 1 keeps the midpoint right even when low + high overflows int.
            int middle = (low + high) >>> 1;
            int order = words[middle].compareTo(word);
            if (order < 0) {
                low = middle + 1;
            } else if (order > 0) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        // Example: with {"A", "C"} and "B", low ends at 1, giving -2. Callers get 1 back as -r -
        // 1.
        return -low - 1;
    }
}
