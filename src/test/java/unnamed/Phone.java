package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import javax.bluetooth.BluetoothStateException;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The phone under test: the real MIDlet started once per JVM in MicroEmulator's Headless host
 * (memory record stores, so the first start is a first run), its Bluetooth on BlueCove's
 * in-process emulator. Keys go to its MainCanvas as the device would send them.
 */
final class Phone {

	/**
	 * Key codes the device sends for its left and right soft keys; bound to the game's soft-key
	 * actions once the MIDlet is up.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	// What the MIDlet showed first, and whether it was a first run.
	static final Screen firstScreen;
	static final boolean firstRun;

	static {
		// The emulator server has to run before any BlueCove call below, including the stack id
		// lookup.
		EmulatorTestsHelper.startInProcessServer();
		// The phone's own device serves every thread that has none of its own, as the MIDlet's do.
		try {
			EmulatorTestsHelper.useThreadLocalEmulator();
			BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		} catch (BluetoothStateException e) {
			throw new AssertionError(e);
		}
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/balda.jad", "unnamed.Balda" });
		// Until the MIDlet has made its canvas, getInstance throws IllegalStateException, which
		// counts here as not ready yet.
		waitFor("the first menu", new Condition() {
			public boolean holds() {
				try {
					return !(canvas().getCurrentScreen() instanceof MenuScreen) && canvas().getCurrentScreen() != null;
				} catch (IllegalStateException notYet) {
					return false;
				}
			}
		});
		firstScreen = screen();
		// Read now, before any home call clears the first-run flag.
		firstRun = GameState.isFirstRun();
		// Teach the game the soft keys as a first press of each would.
		Settings.bindSoftKey("SOFT1", LEFT_SOFT, 0);
		Settings.bindSoftKey("SOFT2", RIGHT_SOFT, 0);
	}

	interface Condition {
		boolean holds();
	}

	static MainCanvas canvas() {
		return MainCanvas.getInstance();
	}

	static Screen screen() {
		return canvas().getCurrentScreen();
	}

	static void press(int gameAction) {
		key(canvas().getKeyCode(gameAction));
	}

	static void key(int keyCode) {
		canvas().keyPressed(keyCode);
	}

	static void fire() {
		press(Canvas.FIRE);
	}

	static void down(int times) {
		for (int i = 0; i < times; i++) {
			press(Canvas.DOWN);
		}
	}

	// Moves an item list's cursor to the item with the given id and selects it.
	static void choose(int itemId) {
		ItemListForm list = (ItemListForm) screen();
		// One UP per item, so the search starts from the first item.
		for (int i = 0; i < list.items.size(); i++) {
			press(Canvas.UP);
		}
		// With no item of that id, DOWN is pressed once per item before the fire.
		for (int i = 0; i < list.items.size() && ((IndexedLabel) list.items.elementAt(i)).index != itemId; i++) {
			press(Canvas.DOWN);
		}
		fire();
	}

	/**
	 * Only fields declared on the owner's own runtime class are found, not inherited ones; any
	 * failure fails the test.
	 */
	static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object invoke(Object owner, String method) {
		try {
			java.lang.reflect.Method m = owner.getClass().getDeclaredMethod(method);
			m.setAccessible(true);
			return m.invoke(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// Moves the game screen's cursor to a cell.
	static void moveTo(int row, int col) {
		Display2 board = (Display2) screen();
		// Only DOWN and RIGHT are pressed, so a cell above or left of the cursor is reached only
		// if the cursor wraps; otherwise this never returns.
		while (((Integer) field(board, "row")).intValue() != row) {
			press(Canvas.DOWN);
		}
		while (((Integer) field(board, "col")).intValue() != col) {
			press(Canvas.RIGHT);
		}
	}

	// Puts a letter on a free cell: the cell, then the letter from the alphabet.
	static void putLetter(int row, int col, char letter) {
		moveTo(row, col);
		fire();
		// One LEFT per letter, so the alphabet count starts from the first letter.
		for (int i = 0; i < Assets.alphabetChars.length(); i++) {
			press(Canvas.LEFT);
		}
		// A letter missing from the alphabet gives -1, so the first letter is put.
		for (int i = Assets.alphabetChars.indexOf(letter); i > 0; i--) {
			press(Canvas.RIGHT);
		}
		fire();
	}

	// Selects the path given as row, column pairs, then finishes the word.
	static void playPath(int[] cells) {
		// Cells come in pairs; an odd length throws on the last column.
		for (int i = 0; i < cells.length; i += 2) {
			moveTo(cells[i], cells[i + 1]);
			fire();
		}
		key(LEFT_SOFT);
	}

	// Back to the main menu with no game screen, connection or search left over.
	static void home() {
		// A shown message takes the next FIRE, so it is dismissed first.
		if (Boolean.TRUE.equals(field(canvas(), "messageVisible"))) {
			fire();
		}
		// The MIDlet's own release of the connector and the client.
		((Balda) GameState.midlet).destroyApp(false);
		if (screen() instanceof Display2) {
			GameState.getCurrentGame().stop();
		}
		MainCanvas.keepFirstScreen();
		canvas().pushScreen(ScreenFactory.getMainMenu());
		MainCanvas.keepLastScreen();
		GameState.clearFirstRun(false);
	}

	static void waitFor(String what, Condition condition) {
		// Polls every 50 ms for up to 30 s; a condition that already holds returns at once.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
