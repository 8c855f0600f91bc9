package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

// A hosted game: the guest joins, both play, a word is asked about, both pass.
public class NetworkHostTest {

	@Test
	public void hostAndGuestPlayWordsAskAboutOneAndEndOnPasses() throws Exception {
		Peer guest = Network.hostedGame();
		WordGame game = GameState.getCurrentGame();
		DataInputStream whole = guest.receive(5);
		assertEquals(game.currentWord, whole.readUTF());
		// The whole-game packet starts with the word, a boolean, then 25 chars row by row.
		assertFalse(whole.readBoolean());
		for (int i = 0; i < 25; i++) {
			assertEquals(game.grid[i / 5][i % 5], whole.readChar());
		}

		// The guest asks about a word; the host agrees and knows it from then on.
		String word = "Щ" + game.currentWord.charAt(0);
		guest.send(6, new Object[] { word });
		Network.waitForPanel(5);
		Phone.fire();
		DataInputStream answer = guest.receive(7);
		assertTrue(answer.readBoolean());
		assertTrue(Status.isValid(new StringBuffer(word)));

		// The host plays that word: the guest gets it with its path and the new letter's index.
		Phone.putLetter(0, 1, 'Щ');
		Phone.playPath(new int[] { 0, 1, 0, 2 });
		DataInputStream played = guest.receive(3);
		assertEquals(word, played.readUTF());
		// Four path bytes as row, column pairs, then the new letter's index in the path, here 0.
		assertArrayEquals(new int[] { 0, 1, 0, 2, 0 }, new int[] { played.read(), played.read(), played.read(), played.read(), played.read() });
		assertEquals(2, game.score);

		// The guest's word appears cell by cell and counts for the guest.
		String reply = game.currentWord.charAt(4) + "Ы";
		// Word, then path (4, 2) and (4, 1) as bytes, then new letter index 1.
		guest.send(3, new Object[] { reply, Byte.valueOf((byte) 4), Byte.valueOf((byte) 2), Byte.valueOf((byte) 4), Byte.valueOf((byte) 1), Byte.valueOf((byte) 1) });
		BotGameTest.waitForTurn(game);
		assertEquals('Ы', game.grid[4][1]);
		// One point per letter of the two-letter reply.
		assertEquals(2, game.opponent.score);

		// Both pass in turn: the game is over, a draw, and the guest is told.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.down(1);
		Phone.fire();
		// A pass goes each way as tag 4. After both, tag 8 follows.
		guest.receive(4);
		guest.send(4, Network.NONE);
		guest.receive(8);
		assertTrue(game.finished);
		assertEquals(Strings.getText(27), Phone.invoke(Phone.screen(), "statusText"));

		// A second guest is turned away.
		Peer second = new Peer();
		second.url = guest.url;
		second.join();
		// Tag 2 turns away a second guest while the game is on.
		second.receive(2);
	}
}
