/*
 * Holds the two soft key codes that screens compare key presses against, learning them from key
 * names, saving them as two ints in a record store, and loading them at start or guessing them
 * from which vendor classes exist. It also offers a stream skip helper and a word wrapper. leftKey
 * and rightKey are static and shared by every screen, and wrapText() reuses one static buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings {
    private static String storeName = "BaldaSystem";
    public static int leftKey;
    public static int rightKey;
    private static boolean leftSet;
    private static boolean rightSet;
    /**
     * Each wrapText() call clears this buffer first, and the returned string is a copy of it.
     */
    private static StringBuffer wrapBuffer = new StringBuffer(200);

    // Reads and discards totalBytes bytes from the stream
    protected static boolean drainStream(InputStream inputStream, long totalBytes) throws IOException {
        if (totalBytes == 0L) {
            return true;
        }

        // A count beyond Integer.MAX_VALUE is taken in int-sized pieces, since one read can ask
        // for at most an int.
        long remaining = totalBytes;
        long totalRead = 0L;

        do {
            int chunkSize = 1024;
            int totalRemaining = 0;
            if (remaining > Integer.MAX_VALUE) {
                totalRemaining = Integer.MAX_VALUE;
                remaining -= Integer.MAX_VALUE;
            } else {
                totalRemaining = (int)remaining;
                remaining = 0L;
            }

            // Example: 2500 bytes gives a 1024-byte buffer and reads of 1024, 1024 and 452.
            byte[] buffer = new byte[Math.min(totalRemaining, chunkSize)];
            int totalBytesRead = 0;

            do {
                totalBytesRead += inputStream.read(buffer, 0, Math.min(totalRemaining - totalBytesRead, chunkSize));
            } while (totalBytesRead < totalRemaining);

            // totalRead adds up the requested sizes, so it equals totalBytes once the loop ends.
            totalRead += totalRemaining;
        } while (remaining > 0L);

        return totalRead == totalBytes;
    }

    // Learns the soft key codes from the key names the device reports
    protected static void bindSoftKey(String keyName, int keyCode, int gameAction) {
        // These game actions never name a soft key, so they are not learned.
        if (gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT
                || gameAction == Canvas.DOWN || gameAction == Canvas.FIRE) {
            return;
        }

        // Digit, star and pound keys and the codes -8, -10 and -11 are not treated as soft keys,
        // so their names are not checked.
        if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND && keyCode != -8 && keyCode != -11 && keyCode != -10) {
            String lowerText = keyName.toLowerCase();
            if (lowerText != null && (lowerText.indexOf("soft") != -1 || lowerText.indexOf("selection") != -1)) {
                // A name such as "Left soft key" or "Soft 1" binds the left key, and one
                // containing "right" or '2' binds the right key.
                if (lowerText.indexOf("left") != -1 || lowerText.indexOf('1') != -1) {
                    leftKey = keyCode;
                    leftSet = true;
                    // Saving waits until both keys are known, so the stored record holds two
                    // learned codes.
                    if (rightSet) {
                        save();
                    }
                } else if (lowerText.indexOf("right") != -1 || lowerText.indexOf('2') != -1) {
                    rightKey = keyCode;
                    rightSet = true;
                    if (leftSet) {
                        save();
                    }
                }
            }
        }
    }

    public static boolean bothKeysBound() {
        return leftSet && rightSet;
    }

    private static void save() {
        RecordStore recordStore = null;

        try {
            // When records exist the store is deleted and recreated so it holds one record, and in
            // a new store that record gets ID 1, which load() reads.
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                recordStore = RecordStore.openRecordStore(storeName, true);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeInt(leftKey);
                dos.writeInt(rightKey);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            byte[] recordData = bos.toByteArray();
            // Record layout is leftKey then rightKey, each a 4-byte int.
            recordStore.addRecord(recordData, 0, recordData.length);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected static void load() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            // A missing store or record throws RecordStoreException, which leads to the guessing
            // branch below.
            byte[] recordData = recordStore.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
            DataInputStream dis = new DataInputStream(bis);
            try {
                leftKey = dis.readInt();
                rightKey = dis.readInt();
            } catch (IOException ex) {
                // A short record still counts as loaded: both flags are set, with these extreme
                // values as the codes.
                leftKey = Integer.MAX_VALUE;
                rightKey = Integer.MIN_VALUE;
            }
            leftSet = true;
            rightSet = true;
        } catch (RecordStoreException ex) {
            // Nothing saved yet: guess the soft key codes from vendor-specific classes
            leftSet = false;
            rightSet = false;
            try {
                // If this first class is present its codes are used and the other checks are
                // skipped; otherwise the next three are tried in turn, and each one found sets and
                // saves its codes, replacing any earlier match.
                Class.forName("com.siemens.mp.lcdui.Image");
                leftKey = -1;
                rightKey = -4;
                rightSet = true;
                leftSet = true;
                save();
            } catch (ClassNotFoundException cnfEx) {
                try {
                    Class.forName("com.motorola.phonebook.PhoneBookRecord");
                    leftKey = -21;
                    rightKey = -22;
                    rightSet = true;
                    leftSet = true;
                    save();
                } catch (ClassNotFoundException cnfEx2) {
                }

                try {
                    Class.forName("com.nokia.mid.ui.DeviceControl");
                    leftKey = -6;
                    rightKey = -7;
                    rightSet = true;
                    leftSet = true;
                    save();
                } catch (ClassNotFoundException cnfEx3) {
                }

                try {
                    Class.forName("com.samsung.util.LCDLight");
                    leftKey = -6;
                    rightKey = -7;
                    rightSet = true;
                    leftSet = true;
                    save();
                } catch (ClassNotFoundException cnfEx4) {
                }
            }
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Breaks text into lines of about maxWidth pixels, at newlines, spaces or after hyphens
    public static String wrapText(String text, BitmapFont font, int maxWidth, boolean leadingSpace) {
        wrapBuffer.setLength(0);
        // The average width of 'щ' and 'а' estimates one character's width, turning maxWidth in
        // pixels into a line length in characters.
        int avgCharWidth = (font.charWidth('щ') + font.charWidth('а')) >> 1;
        int charsPerLine = maxWidth / avgCharWidth;

        int currentPos = 0;
        int textLength = text.length();

        do {
            int endPos;
            if ((endPos = currentPos + charsPerLine) > textLength) {
                endPos = textLength;
            }

            // With charsPerLine 10, "hello world again" becomes "hello", "world" and "again": each
            // break space is dropped, and the last piece, shorter than 10, ends the loop.
            String line = text.substring(currentPos, endPos);

            // A piece shorter than a full line is the tail of the text, so it is added without
            // breaking.
            if (line.length() < charsPerLine) {
                wrapBuffer.append(line);
                break;
            }

            int breakPoint;
            boolean skipBreakChar = true;
            // A newline past the first character of the piece ends the line there and is replaced
            // by the appended '\n'.
            if ((breakPoint = line.lastIndexOf('\n')) > 0) {
                line = line.substring(0, breakPoint);
            } else {
                int spacePos = line.lastIndexOf(' ');
                int hyphenPos = line.lastIndexOf('-');
                if ((breakPoint = Math.max(spacePos, hyphenPos)) > 0) {
                    // A break at a space drops the space, while a break at a hyphen keeps the
                    // hyphen on this line and starts the next line right after it.
                    skipBreakChar = spacePos > hyphenPos;
                    breakPoint += skipBreakChar ? 0 : 1;
                }
                if (breakPoint > 0) {
                    line = line.substring(0, breakPoint);
                }
            }

            // lineStart equals currentPos here, since endPos is cut back only when the tail branch
            // above has already ended the loop.
            int lineStart = endPos - charsPerLine;
            int lineEnd = lineStart + line.length();
            wrapBuffer.append(line);

            if (lineEnd == textLength) {
                break;
            }

            wrapBuffer.append('\n');
            // Steps past the space or newline used as the break.
            currentPos = lineEnd + (skipBreakChar ? 1 : 0);

        } while (true);

        // leadingSpace adds one space before the first line only.
        if (leadingSpace) {
            wrapBuffer.insert(0, ' ');
        }

        return wrapBuffer.toString();
    }
}
