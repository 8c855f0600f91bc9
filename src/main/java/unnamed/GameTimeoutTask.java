package unnamed;

import java.util.TimerTask;

// TimerTask that counts down the game's maxHints counter once per second;
// when it reaches zero the game is stopped and the help screen is shown.
final class GameTimeoutTask extends TimerTask {

    // Signals the timer loop to exit.
    boolean finished;

    // Owning WordGame whose maxHints counter is being decremented
    // and whose stop() is triggered on expiration.
    private final WordGame game;

    // Creates the timeout task bound to a game instance.
    GameTimeoutTask(WordGame game) {
        this.game = game;
        this.finished = false;
    }

    // Timer tick handler: decrements maxHints every second and stops
    // the game when the timeout expires, then navigates to the help screen.
    public final void run() {
        while (!finished) {
            synchronized (game) {
                // The count is reduced before waiting, so N means about N seconds until the game
                // stops.
                if (game.maxHints != 0) {
                    game.maxHints--;
                    try {
                        game.wait(1000); // 1-second tick interval.
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    game.stop();
                    // Clearing the current game before saving stops a finished game from being
                    // saved as the current one.
                    GameState.setCurrentGame((WordGame) null);
                    GameState.saveGame();
                    MainCanvas.getInstance();
                    // The stack is cut down to the first screen so the help text opens over it
                    // alone.
                    MainCanvas.keepFirstScreen();
                    MainCanvas.getInstance().pushScreen(ScreenFactory.getHelpText());
                    return;
                }
            }
        }
    }

}
