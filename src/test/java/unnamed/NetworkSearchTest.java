/*
 * Searches with no host on the radio and expects the help screen with the no-servers text. It then
 * starts hosting and leaves the waiting screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// A search with no host around, and leaving the waiting screen.
public class NetworkSearchTest {

	@Test
	public void searchWithoutHostsFindsNoneAndCancelLeavesWaiting() throws Exception {
		Phone.home();
		Phone.choose(1);
		Phone.choose(40);
		Phone.choose(49);
		Network.waitForScreen(HelpScreen.class);
		assertTrue(((String) Phone.field(Phone.screen(), "text")).startsWith("Серверы не"));

		Phone.home();
		Phone.choose(1);
		Phone.choose(40);
		Phone.choose(48);
		assertNotNull(GameState.connector);
		// The left soft key on the waiting screen drops the connector and goes back to the list.
		Phone.key(Phone.LEFT_SOFT);
		assertNull(GameState.connector);
		assertTrue(Phone.screen() instanceof ItemListForm);
	}
}
