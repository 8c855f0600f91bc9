/*
 * Hosts a game and lets the guest drop the link. It then continues from the main menu and checks
 * that the rejoining guest receives the same start word again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// A hosted game left by the guest is continued when the guest comes back.
public class NetworkContinueTest {

	@Test
	public void savedHostedGameWaitsAgainAndSendsTheSameBoard() throws Exception {
		Peer guest = Network.hostedGame();
		String word = GameState.getCurrentGame().currentWord;
		guest.receive(5);
		guest.connection.close();
		Phone.waitFor("the lost link", new Phone.Condition() {
			public boolean holds() {
				return GameState.connector == null;
			}
		});
		Phone.home();
		Phone.choose(0);
		assertTrue(Phone.screen() instanceof MessageScreen);
		// Clearing the url makes join search for the phone's service again instead of reusing the
		// old one.
		guest.url = null;
		guest.join();
		guest.receive(1);
		guest.send(1, new Object[] { "Гость" });
		assertEquals(word, guest.receive(5).readUTF());
	}
}
