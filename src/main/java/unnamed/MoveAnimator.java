package unnamed;

import java.util.TimerTask;
import java.util.Vector;

// TimerTask that animates a recorded opponent move over the board.
// Lights cells one by one with a delay, simulating the opponent's
// actual gameplay. The last cell stays lit for 2s, then the
// original board state is restored.
final class MoveAnimator extends TimerTask {

    // The Display2 whose litCells and status are being animated.
    private final Display2 board;

    // Sequence of cells that were lit during the original move.
    Vector moves;

    // True while the animation is active; set to false to stop.
    boolean running;

    // Current position in the moves vector.
    private int moveIndex;

    // Creates an animator for the given board display.
    MoveAnimator(Display2 board) {
        this.board = board;
        this.moves = new Vector();
        this.running = true;
        this.moveIndex = 0;
    }

    // Timer callback. Walks through recorded moves, lights each cell,
    // waits, then restores the original board after all cells are lit.
    public final void run() {
        // Set the board to "running" state during animation.
        Display2.setStatus(this.board, Display2.runningStatus());

        while (this.running) {
            // Locking the game makes the animation step exclusive with other code that locks the
            // game, and lets wait release it.
            synchronized (Display2.getGame(this.board)) {
                // Get the next move cell.
                Cell move = (Cell) this.moves.elementAt(this.moveIndex);

                // A null entry ends the animation without restoring the board.
                if (move == null) {
                    return;
                }

                // Light the cell on the board.
                Display2.litCells(this.board)[move.row][move.col] = true;
                MainCanvas.repaintCurrent();

                // Last move gets a longer display time (2s), others get 1s.
                long interval = (this.moveIndex + 1 == this.moves.size()) ? 2000 : 1000;

                try {
                    Display2.getGame(this.board).wait(interval);
                } catch (InterruptedException e) {
                    return;
                }

                // Respect the pause state.
                if (Display2.getStatus(this.board) == Display2.pausedStatus()) {
                    try {
                        // An untimed wait: the animation stays blocked until something calls
                        // notify on the game.
                        Display2.getGame(this.board).wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Checked after waking, because running may have been cleared while the thread
                // waited.
                if (!this.running) {
                    return;
                }

                this.moveIndex++;

                // All moves played -- restore the original board state.
                if (this.moveIndex != this.moves.size()) {
                    continue;
                }

                // The lock is already held here, so this nested synchronized only re-enters it.
                synchronized (Display2.getGame(this.board)) {
                    if (Display2.getStatus(this.board) == Display2.pausedStatus()) {
                        try {
                            Display2.getGame(this.board).wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Display2.setCurrentMove(this.board, null);
                    Display2.setBusy(this.board, false);
                    Display2.setStatus(this.board, Display2.stoppedStatus());
                    this.running = false;
                    // Resumes the game only after the board has been reset.
                    Display2.getGame(this.board).setRunning(true);
                    MainCanvas.repaintCurrent();
                }

                // Saved outside the lock, after all state has been restored.
                GameState.saveGame();
                return;
            }
        }
    }

}
