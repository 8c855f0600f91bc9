/*
 * Keeps the game's settings, current game, Bluetooth objects and user word list in static fields,
 * and stores the settings and the word list in two RMS record stores, each holding one record.
 * loadGame reads the settings record and loadUserWords reads the word list. Each compares a stored
 * version string with the MIDlet-Version property and rewrites its record when it is missing,
 * unreadable or from another version. setCurrentGame and addUserWord write their record back at
 * once. saveUserWords writes the version field that loadGame or resetGame sets, so loadGame is
 * expected to run first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.bluetooth.BluetoothClient;
import app.bluetooth.GameEngine;
import app.bluetooth.ServerLookup;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameState {
	/**
	 * The static block below adds a suffix to both names, so the stores used are "baldaBT_FULL"
	 * and "baldaBTUserWordList_FULL".
	 */
	private static String gameStoreName = "baldaBT_";
	private static String wordStoreName = "baldaBTUserWordList_";
	
	private static int botLevel;
	private static boolean soundOn;
	private static byte moveMinutes;
	private static String playerName;
	public static Strings strings = new Strings();
	/**
	 * Stays true until loadGame reads a stored record of the current version.
	 */
	private static boolean firstRun = true;
	
	private static WordGame currentGame;
	/**
	 * Version string written at the head of each record; loadGame or resetGame sets it from the
	 * MIDlet-Version property.
	 */
	private static String version;
	
	protected static MIDlet midlet;
	
	protected static GameEngine connector;
	
	protected static BluetoothClient client;
	protected static BluetoothMessenger messenger;
	public static ServerLookup service;
	protected static Task opponent;
	/**
	 * Servers found by a search; ServerMessageHandler.connectToServer picks one by its row index.
	 */
	protected static Vector servers = new Vector();
	/**
	 * Word last sent to the other player, read back when the turn result arrives.
	 */
	public static String currentWord;
	
	private static Vector userWords = new Vector();
	
	protected static String shortNumber;
	protected static String activationCode;
	protected static String paymentText;
	
	static {
		gameStoreName += "FULL";
		wordStoreName += "FULL";
	}
	
	public static String getPlayerName() {
		return playerName;
	}

	public static void setPlayerName(String playerName) {
		GameState.playerName = playerName;
	}

	public static byte getMoveMinutes() {
		return moveMinutes;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean soundOn) {
		GameState.soundOn = soundOn;
	}

	public static WordGame getCurrentGame() {
		return currentGame;
	}

	public static void setBotLevel(int botLevel) {
		GameState.botLevel = botLevel;
	}

	public static void setMoveMinutes(byte moveMinutes) {
		GameState.moveMinutes = moveMinutes;
	}

	public static int getBotLevel() {
		return botLevel;
	}

	/**
	 * Saving right away keeps the stored game in step with the one in play; saveGame decides
	 * whether anything is written.
	 */
	public static void setCurrentGame(WordGame currentGame) {
		GameState.currentGame = currentGame;
		GameState.saveGame();
	}

	/**
	 * A word already in the list is not added twice, but the list is written to storage on every
	 * call.
	 */
	public static void addUserWord(String word)
	{
		if (userWords.indexOf(word) == -1)
			userWords.addElement(word);
		GameState.saveUserWords();
	}
	
	public static boolean hasUserWord(String word)
	{
		return word != null && userWords.indexOf(word) != -1;
	}
	
	/**
	 * When the descriptor has no payment-text, the text numbered 77 in Strings is used; the other
	 * two values stay null if they are absent.
	 */
	public static void loadAppProperties(MIDlet midlet) {
		paymentText = midlet.getAppProperty("payment-text");
		shortNumber = midlet.getAppProperty("short-number");
		activationCode = midlet.getAppProperty("code");
		if (paymentText == null)
			paymentText = Strings.getText(77);
	}
	
	/**
	 * The record holds the version string, the word count as an int, then each word as a UTF
	 * string. Words are appended to any already in memory.
	 */
	public static void loadUserWords(MIDlet midlet) {
		GameState.midlet = midlet;
		final String version = midlet.getAppProperty("MIDlet-Version");
		RecordStore recordStore = null;
		DataInputStream input = null;

		// the stored list is rewritten when it is missing, unreadable or from another version
		try {
			try {
				recordStore = RecordStore.openRecordStore(wordStoreName, false);

				byte[] data = recordStore.getRecord(1);
				input = new DataInputStream(new ByteArrayInputStream(data));
				String savedVersion = input.readUTF();
				if (!savedVersion.equals(version)) {
					GameState.saveUserWords();
				} else {
					int length = input.readInt();
					for (int i = 0; i < length; i++) {
						String nextWord = input.readUTF();
						userWords.addElement(nextWord);
					}
				}
			} finally {
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (RecordStoreException ex1) {
						ex1.printStackTrace();
					}
				}

				if (input != null) {
					try {
						input.close();
					} catch (IOException ex1) {
						ex1.printStackTrace();
					}
				}
			}
		} catch (RecordStoreException ex) {
			// A missing store or failed read leads to writing the in-memory list as the record.
			GameState.saveUserWords();
		} catch (Exception ex) {
			GameState.saveUserWords();
		}
	}

	/**
	 * Writes the layout that loadUserWords reads. Store and write errors are swallowed, so a
	 * failed save leaves the old record in place.
	 */
	private static void saveUserWords()
	{

		RecordStore recordStore = null;
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
		try {
			recordStore = RecordStore.openRecordStore(wordStoreName, true);
			int size = userWords.size();
			output.writeUTF(version);
			output.writeInt(size);
			for (int i = 0; i < size; i++)
			{
				output.writeUTF((String) userWords.elementAt(i));
			}
			byte[] data = byteArrayOutputStream.toByteArray();
			output.close();
			byteArrayOutputStream.close();
			// A new store gives its first record ID 1, so later saves overwrite record 1 instead
			// of adding records.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
		}
		catch (RecordStoreException ex)
		{			
		} catch (IOException ex) {
		} 
		finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ex1) {
					ex1.printStackTrace();
				}
			}
		}
	}

	/**
	 * If a game exists but has no current word, nothing is saved. With no game, the settings are
	 * still written, followed by a false game flag.
	 */
	public static void saveGame() {
		if (currentGame != null)
			if (currentGame.currentWord == null)
				return;
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
		try {
			recordStore = RecordStore.openRecordStore(gameStoreName, true);
			// These writes must stay in the order that loadGame reads them: version, player name,
			// bot level, sound flag, minutes per move, game flag, then the game's own data.
			output.writeUTF(version);
			output.writeUTF(playerName);
			output.writeInt(botLevel);
			output.writeBoolean(soundOn);
			output.writeByte(moveMinutes);
			boolean isCurrent = (currentGame != null);
			output.writeBoolean(isCurrent);
			if (isCurrent)
				currentGame.save(output);
			byte[] data = byteArrayOutputStream.toByteArray();
			output.close();
			byteArrayOutputStream.close();
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
		} 
		catch (RecordStoreException ex)
		{
			
		}
		catch (IOException ex) {
		} 
		finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ex1) {
					ex1.printStackTrace();
				}
			}
		}
	}

	/**
	 * These defaults apply when no usable record exists: sound on, bot level 33, 3 minutes per
	 * move and a default player name.
	 */
	private static void resetGame(String version) {
		soundOn = true;
		botLevel = 33;
		moveMinutes = 3;
		playerName = "Игрок";
		GameState.version = version;
	}
	
	public static void loadGame(MIDlet midlet) {
		GameState.midlet = midlet;
		final String version = midlet.getAppProperty("MIDlet-Version");
		RecordStore recordStore = null;
		DataInputStream input = null;
		Display display = Display.getDisplay(midlet);

		try {
			recordStore = RecordStore.openRecordStore(gameStoreName, false);

			byte[] data = recordStore.getRecord(1);
			input = new DataInputStream(new ByteArrayInputStream(data));
			String savedVersion = input.readUTF();
			// On a version mismatch the whole store is deleted before the defaults are saved. Any
			// other failure, such as a missing store or truncated data, resets and saves without
			// deleting.
			if (!savedVersion.equals(version)) {
				RecordStore.deleteRecordStore(gameStoreName);
				GameState.resetGame(version);
				GameState.saveGame();
			} else {
				GameState.version = version;
				playerName = input.readUTF();
				botLevel = input.readInt();
				soundOn = input.readBoolean();
				moveMinutes = input.readByte();
				boolean isCurrent = input.readBoolean();
				if (isCurrent) {
					currentGame = WordGame.load(input);
				}
				// Only a complete read of a current-version record clears the first-run flag.
				firstRun = false;
			}
		} catch (RecordStoreException ex) {
			GameState.resetGame(version);
			GameState.saveGame();
		} catch (Exception ex) {
			GameState.resetGame(version);
			GameState.saveGame();
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static boolean isFirstRun() {
		return firstRun;
	}

	public static void clearFirstRun(boolean firstRun) {
		GameState.firstRun = false;
	}
}
