package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

// Steps the network tests share; each test runs in a JVM and on an emulated radio of its own.
final class Network {

	/**
	 * No values: a packet made of its tag alone.
	 */
	static final Object[] NONE = new Object[0];

	static void waitForScreen(final Class kind) {
		Phone.waitFor(kind.getName(), new Phone.Condition() {
			public boolean holds() {
				return kind.isInstance(Phone.screen());
			}
		});
	}

	static void waitForFoundGames() {
		Phone.waitFor("the found games", new Phone.Condition() {
			public boolean holds() {
				return Phone.screen() instanceof ItemListForm && ((Integer) Phone.field(Phone.screen(), "listId")).intValue() == 53;
			}
		});
	}

	static void waitForPanel(final int panel) {
		Phone.waitFor("panel " + panel, new Phone.Condition() {
			public boolean holds() {
				return Phone.screen() instanceof Display2 && ((Integer) Phone.field(Phone.screen(), "panel")).intValue() == panel;
			}
		});
	}

	// The phone hosts, the peer joins and the phone starts a random-word game.
	static Peer hostedGame() throws Exception {
		Phone.home();
		Phone.choose(1);
		Phone.choose(40);
		Phone.choose(48);
		assertTrue(Phone.screen() instanceof MessageScreen);
		Peer guest = Peer.guest();
		DataInputStream hello = guest.receive(1);
		// A long comes before the host's name; only the name is checked.
		hello.readLong();
		assertEquals(GameState.getPlayerName(), hello.readUTF());
		guest.send(1, new Object[] { "Гость" });
		waitForScreen(ItemListForm.class);
		assertSame(ScreenFactory.getStartWordMenu(), Phone.screen());
		Phone.choose(41);
		return guest;
	}
}
