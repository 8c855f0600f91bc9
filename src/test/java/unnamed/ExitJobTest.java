/*
 * Checks that choosing exit from the main menu ends the MIDlet after saving. The test reads record
 * 1 back from the game's record store.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitJobTest {

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception {
		Phone.home();
		GameState.setPlayerName("Петя");
		javax.microedition.midlet.MIDlet game = GameState.midlet;
		Phone.choose(5);
		Phone.waitFor("the MIDlet to end", new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != game;
			}
		});
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("baldaBT_FULL", false);
		java.io.DataInputStream saved = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
		// In that record the name comes as the second string, after one other string.
		saved.readUTF();
		assertEquals("Петя", saved.readUTF());
	}
}
