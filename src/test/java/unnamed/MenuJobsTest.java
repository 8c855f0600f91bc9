/*
 * Drives the menus from first run onwards. The first test sets the name through a form, then the
 * bot level, sound and move minutes. It then reloads the settings from the record store to show
 * they were kept. The second test opens the about and help screens from the extra menu, scrolls
 * the help text and goes back each time with the left soft key.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

// Jobs of the menus: first run, settings kept across a restart, help and about.
public class MenuJobsTest {

	@Test
	public void firstRunSetsNameDifficultySoundThenShowsMainMenuAndSettingsSurviveRestart() {
		assertTrue(Phone.firstRun);
		ItemListForm menu = (ItemListForm) ScreenFactory.getFirstRunMenu();
		assertSame(menu, Phone.firstScreen);
		MainCanvas.keepFirstScreen();
		Phone.canvas().pushScreen(menu);

		Phone.choose(18);
		Phone.waitFor("the name form", new Phone.Condition() {
			public boolean holds() {
				return Display.getDisplay(GameState.midlet).getCurrent() instanceof Form;
			}
		});
		Form form = (Form) Display.getDisplay(GameState.midlet).getCurrent();
		((TextField) form.get(0)).setString("Вася");
		// The OK command goes straight to the listener, just as the form's soft key would send it.
		ScreenFactory.instance.commandAction(new Command("Ok", Command.OK, 0), form);
		assertEquals("Вася", GameState.getPlayerName());
		Phone.waitFor("the menu again", new Phone.Condition() {
			public boolean holds() {
				return Display.getDisplay(GameState.midlet).getCurrent() == Phone.canvas();
			}
		});

		Phone.choose(19);
		Phone.choose(34);
		assertEquals(34, GameState.getBotLevel());
		assertEquals(2, ((ItemListForm) Phone.screen()).highlightIndex);
		Phone.choose(43);

		boolean sound = GameState.isSoundOn();
		Phone.choose(20);
		assertEquals(!sound, GameState.isSoundOn());
		// The sound item's label pairs text 20 with the text for the new state: 31 if sound was on
		// before, 30 if it was off.
		assertEquals(Strings.getText(20) + Strings.getText(sound ? 31 : 30), ((IndexedLabel) menu.items.elementAt(2)).label);

		Phone.choose(22);
		assertSame(ScreenFactory.getMainMenu(), Phone.screen());
		Phone.choose(2);
		Phone.choose(21);
		Phone.choose(38);
		assertEquals(5, GameState.getMoveMinutes());

		// A restart reads the settings back from the record store.
		GameState.setPlayerName("x");
		GameState.setBotLevel(0);
		GameState.loadGame(GameState.midlet);
		assertFalse(GameState.isFirstRun());
		assertEquals("Вася", GameState.getPlayerName());
		assertEquals(34, GameState.getBotLevel());
		assertEquals(!sound, GameState.isSoundOn());
		assertEquals(5, GameState.getMoveMinutes());
	}

	@Test
	public void aboutAndScrollingHelpReturnWithLeftSoftKey() throws Exception {
		Phone.home();
		Phone.choose(73);
		Screen extra = Phone.screen();
		Phone.choose(3);
		assertTrue(Phone.screen() instanceof HelpScreen);
		Phone.key(Phone.LEFT_SOFT);
		assertSame(extra, Phone.screen());

		Phone.choose(4);
		HelpScreen help = (HelpScreen) Phone.screen();
		java.lang.reflect.Field offset = HelpScreen.class.getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.DOWN);
		// Each DOWN press scrolls by one line of the help font, so two presses make two line
		// heights and one UP goes back to one.
		assertEquals(2 * Assets.helpFont.getHeight(), offset.getInt(help));
		Phone.press(Canvas.UP);
		assertEquals(Assets.helpFont.getHeight(), offset.getInt(help));
		Phone.key(Phone.LEFT_SOFT);
		assertSame(extra, Phone.screen());
	}
}
