/*
 * Builds move packets by hand, feeds them to the host-side and guest-side listeners, and checks
 * that the current game is left as it was. Phone.home runs first, so the test starts from the main
 * menu with the MIDlet already running.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The two listeners drop messages that are cut short or point off the board.
public class ProtocolTest {

	/**
	 * Keeps the first length bytes of a packet; a length above packet.length throws rather than
	 * padding.
	 */
	static byte[] cut(byte[] packet, int length) {
		byte[] part = new byte[length];
		System.arraycopy(packet, 0, part, 0, length);
		return part;
	}

	static void assertNoMove(WordGame game) {
		assertTrue(game.opponent.words.isEmpty());
		assertTrue(game.path.isEmpty());
		assertEquals(0, game.opponent.score);
	}

	@Test
	public void badMovesLeaveTheGameAsItWas() throws Exception {
		Phone.home();
		WordGame game = GameRulesTest.game("ПЬЕСА");
		GameState.setCurrentGame(game);
		BluetoothMessenger host = new BluetoothMessenger();
		ServerMessageHandler guest = new ServerMessageHandler();
		Byte zero = Byte.valueOf((byte) 0), two = Byte.valueOf((byte) 2);
		byte[] move = Peer.packet(3, new Object[] { "ПА", zero, two, Byte.valueOf((byte) 1), two, zero });
		byte[] offBoard = Peer.packet(3, new Object[] { "ПА", Byte.valueOf((byte) 9), two, zero, two, zero });
		// Matches move except for its last byte, 7.
		byte[] badIndex = Peer.packet(3, new Object[] { "ПА", zero, two, Byte.valueOf((byte) 1), two, Byte.valueOf((byte) 7) });

		// The whole packet with a declared length of zero, so only the length argument, not the
		// array size, marks it as empty.
		host.onDataReceived((byte) 0, move, 0);
		host.onDataReceived((byte) 0, cut(move, move.length - 2), move.length - 2);
		host.onDataReceived((byte) 0, offBoard, offBoard.length);
		host.onDataReceived((byte) 0, badIndex, badIndex.length);
		assertNoMove(game);

		guest.handleMessage(move, 0);
		guest.handleMessage(cut(move, 4), 4);
		guest.handleMessage(offBoard, offBoard.length);
		assertNoMove(game);

		// A whole game cut short does not replace the current one.
		GameState.opponent = new MessageTask("Хозяин");
		byte[] whole = Peer.packet(5, new Object[] { "КОШКА", Boolean.TRUE, Character.valueOf('К') });
		guest.handleMessage(whole, whole.length);
		// assertSame checks that the very same game object is still current, not merely an equal
		// one.
		assertSame(game, GameState.getCurrentGame());
	}
}
