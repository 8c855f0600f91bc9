package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Balda extends MIDlet implements Runnable {

	// MIDlet application entry point.
	// Time marker for the minimum splash duration.
	private static long startTime;

	// Screen pushed onto the canvas at start-up.
	private static MenuScreen menuScreen;


	// Called when the application is started or resumed.
	// Performs display initialization, splash screen setup, then loads all
	// game data on a background thread so the UI stays responsive.
	protected void startApp() {
		// Recorded before any initialization so the splash wait in run() counts all start-up work
		// toward the one-second minimum.
		startTime = System.currentTimeMillis();

		try {
			// init throws IllegalStateException on a second call, which is how a resume after
			// pauseApp is told apart from a first start.
			MainCanvas.init(Display.getDisplay(this));
		} catch (IllegalStateException e) {
			// Already initialized -- just refresh.
			MainCanvas.getInstance().show();
			MainCanvas.repaintCurrent();
			// Returning here skips reloading data and starting a second loader thread on resume.
			return;
		}

		menuScreen = new MenuScreen();
		MainCanvas.getInstance().pushScreen(menuScreen);
		MainCanvas.getInstance().show();
		MainCanvas.repaintCurrent();

		// Load heavy resources on a background thread.
		new Thread(this).start();
	}


	// MIDlet.pauseApp -- nothing to do.
	protected void pauseApp() {
	}


	// MIDlet.destroyApp -- releases the connector and the client if open.
	protected void destroyApp(boolean unconditional) {
		if (GameState.connector != null) {
			// Nulling after close lets a later destroyApp call skip an already released connector.
			GameState.connector.close();
			GameState.connector = null;
		}
		if (GameState.client != null) {
			GameState.client.disconnect();
			GameState.client = null;
		}
	}


	// Background thread that loads all persistent data (settings, status,
	// game state, words) before pushing the main menu onto the canvas.
	// Ensures at least 1 second of splash screen display time.
	public void run() {
		Settings.load();
		Status.init();
		GameState.loadGame(this);
		GameState.loadAppProperties(this);
		GameState.loadUserWords(this);
		Assets.loadFonts();

		// Example: if loading took 300 ms, the thread sleeps 700 ms more; past 1000 ms there is no
		// wait.
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed < 1000) {
			try {
				Thread.sleep(1000 - elapsed);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A first run opens the first-run menu instead of the main menu.
		if (GameState.isFirstRun()) {
			MainCanvas.getInstance().pushScreen(ScreenFactory.getFirstRunMenu());
		} else {
			MainCanvas.getInstance().pushScreen(ScreenFactory.getMainMenu());
		}

		// Drops all screens except the one just pushed, so the splash no longer sits under the
		// menu.
		MainCanvas.keepLastScreen();
		MainCanvas.getInstance().show();
	}

}
