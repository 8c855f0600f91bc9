/*
 * The scripted peer plays host here. The phone searches, joins and gets the whole game in packet
 * 5. It refuses a word it is asked about, and sees a second question withdrawn. After the link is
 * lost, continuing lists the lost host first and connects to that host again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The phone as guest: finds the host, plays, loses the link, continues with that host only.
public class NetworkGuestTest {

	@Test
	public void guestFindsTheHostRefusesAWordAndContinuesWithTheSameHostOnly() throws Exception {
		Peer host = Peer.host();
		Phone.home();
		Phone.choose(1);
		Phone.choose(40);
		Phone.choose(49);
		Network.waitForFoundGames();
		Phone.fire();
		host.accept();
		host.send(1, new Object[] { Long.valueOf(1), "Хозяин" });
		assertEquals(GameState.getPlayerName(), host.receive(1).readUTF());
		// Packet 5 carries the start word, a flag, the 25 cells row by row with the word in the
		// centre column, and then four more values.
		Object[] whole = new Object[31];
		whole[0] = "ПЬЕСА";
		whole[1] = Boolean.FALSE;
		for (int i = 0; i < 25; i++) {
			whole[2 + i] = Character.valueOf(i % 5 == 2 ? "ПЬЕСА".charAt(i / 5) : WordGame.EMPTY);
		}
		whole[27] = Integer.valueOf(1);
		whole[28] = "СА";
		whole[29] = Integer.valueOf(0);
		whole[30] = Integer.valueOf(0);
		host.send(5, whole);
		Network.waitForScreen(Display2.class);
		WordGame game = GameState.getCurrentGame();
		assertEquals("ПЬЕСА", game.currentWord);
		assertEquals(2, game.opponent.score);
		assertFalse(game.isRunning());

		host.send(6, new Object[] { "ЩЩ" });
		Network.waitForPanel(5);
		// One step down and fire chooses the refusing answer, so the host gets false in packet 7.
		Phone.down(1);
		Phone.fire();
		assertFalse(host.receive(7).readBoolean());

		// Asked again, then withdrawn: the question gives way to the notice.
		host.send(6, new Object[] { "ЩЩ" });
		Network.waitForPanel(5);
		// Packet 16 withdraws the question, and panel 5 gives way to the notice panel 4.
		host.send(16, Network.NONE);
		Network.waitForPanel(4);
		assertEquals(Strings.getText(79), Phone.field(Phone.screen(), "panelText"));

		// The host goes away: the guest is told, and continuing looks for that host alone.
		host.connection.close();
		Phone.waitFor("the lost link", new Phone.Condition() {
			public boolean holds() {
				return GameState.client == null && Boolean.TRUE.equals(Phone.field(Phone.canvas(), "messageVisible"));
			}
		});
		Peer other = Peer.host();
		Phone.fire();
		Phone.choose(0);
		Network.waitForFoundGames();
		ItemListForm found = (ItemListForm) Phone.screen();
		// A second host is now on the radio and the list shows two games, but the first stored
		// server is still the host that was lost.
		assertEquals(2, found.items.size());
		assertEquals(host.address, ((app.bluetooth.SearchTask) GameState.servers.elementAt(0)).address);
		assertEquals(2, ((java.util.Vector) Phone.field(GameState.service, "servers")).size());
		Phone.fire();
		host.accept();
		host.send(1, new Object[] { Long.valueOf(1), "Хозяин" });
		host.receive(1);
	}
}
