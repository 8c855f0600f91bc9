package unnamed;

import java.util.TimerTask;

// TimerTask that drives the countdown timer of a WordGame.
// Decrements secondsLeft every second, fires onTick callbacks for the
// last 30 seconds, and passes the player's turn when the timer
// reaches zero. Supports pause/resume via the #paused flag.
final class CountdownTask extends TimerTask {

    // Owning WordGame whose listeners are notified and whose turn is passed on expiry.
    private final WordGame game;

    // True when the timer should stop decrementing but keep the task alive.
    boolean paused;

    // True when the run loop should exit permanently.
    boolean cancelled;

    // Seconds remaining on the countdown.
    int secondsLeft;

    // Creates the timer task bound to a game instance, initialized to the
    // non-paused, non-cancelled state.
    CountdownTask(WordGame game) {
        this.game = game;
        this.paused = false;
        this.cancelled = false;
    }

    // Timer tick handler: decrements the countdown, fires onTick callbacks
    // for the last 30 seconds, and passes the turn when the timer expires.
    // Loops until cancelled, the game stops running, or the timer hits zero.
    public final void run() {
        // Holding the game monitor for each tick keeps checks, callbacks and the decrement atomic
        // with other code that locks the game.
        while (!cancelled) {
            synchronized (game) {
                if (!game.running) {
                    return;
                }

                // Fire tick callbacks for all game listeners in the final 30 seconds.
                if (secondsLeft <= 30) {
                    // Listener count is read once, so a listener added during the loop is not
                    // called this tick.
                    int listenerCount = WordGame.listenersOf(game).size();
                    for (int i = 0; i < listenerCount; i++) {
                        GameListener listener = (GameListener) WordGame.listenersOf(game).elementAt(i);
                        listener.onTick(secondsLeft);
                    }
                }

                // Timer expired -- the player's turn is passed.
                if (secondsLeft == 0) {
                    // Zero is checked after the tick callbacks, so listeners see onTick(0) before
                    // the pass.
                    game.pass();
                    return;
                }

                // When paused the loop still ticks and fires callbacks, but the count does not
                // move.
                if (!paused) {
                    secondsLeft--;
                }

                try {
                    // Coarse 1-second granularity wait.
                    game.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked again because the game may have stopped while this thread was waiting.
                if (!game.running) {
                    return;
                }
            }
        }
    }

}
