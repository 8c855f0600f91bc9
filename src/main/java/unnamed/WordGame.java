/*
 * Models a word game on a 5x5 character grid: the start word fills the center column, the player
 * places one letter, and then submits a word or passes. submitWord asks the opponent Task to judge
 * the word, scores it, ends the turn through setRunning(false) and hands control to
 * opponent.start(). setRunning owns the countdown and idle timers, and checkFinished ends the game
 * when both sides pass or the grid is full. advanceCursor and findNextWord share path, prefix and
 * cursor state to walk letter paths for candidate words, and save and load write and read the same
 * fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Game Model
 * 
 */
public final class WordGame
{

	/**
	 * timer runs countdownTask during the player's turn; idleTimer runs idleTask and is created at
	 * most once, only when maxHints is above zero.
	 */
	private CountdownTask countdownTask;
	private GameTimeoutTask idleTask;
	private Timer timer, idleTimer;
	private Vector listeners = new Vector();
	
	/**
	 * The opponent: the bot or the other phone.
	 */
	protected Task opponent;
	
	/**
	 * True while it is the player's turn
	 */
	protected boolean running = true;

	protected String currentWord;

	protected long seed;
	/**
	 * -1 keeps the idle timer from starting; the value is saved and restored with the game.
	 */
	protected int maxHints = -1;

	protected Vector foundWords = new Vector();
	/**
	 * 0xFFFF marks an empty cell; emptyRow is copied into every grid row to clear it, so its five
	 * entries must match SIZE.
	 */
	protected static char EMPTY = 0xFFFF;
	private char[] emptyRow = new char[] {EMPTY, EMPTY, EMPTY, EMPTY, EMPTY};
	/**
	* The size of the square game grid.
	 */
	protected static int SIZE = 5;
	protected char[][] grid = new char[SIZE][SIZE];
	protected int score = 0;
	/**
	 * selectedRow -1 means no letter has been placed this turn; selectedCol is only meaningful
	 * while selectedRow is not -1.
	 */
	protected int selectedRow = -1, selectedCol = -1;
	protected boolean passed = false;
	protected boolean finished = false;
	/**
	 * Seconds left, recorded by stop() so that the next setRunning(true) resumes from them; -1
	 * means the turn starts with full time.
	 */
	private int savedTimeLeft = -1;
	private int filledCount = SIZE;
	private boolean awaitingAnswer = false;

	public final void setDisplay(Display2 display) {
		opponent.screen = display;
	}
	public final void addListener(GameListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.addElement(listener);
	}
	static Vector listenersOf(WordGame game) {
		return game.listeners;
	}
	/**
	 * The grid is emptied before loadBoard writes the start word, so every cell outside the center
	 * column is EMPTY. The listener is added first so it receives onBoardLoaded.
	 */
	public WordGame(final Task opponent, GameListener listener) {
		this.seed = new SeededRandom(System.currentTimeMillis()).nextLong();
		if (listener != null) {
			addListener(listener);
		}
		for (int i = 0; i < grid.length; i++) {
			System.arraycopy(emptyRow, 0, grid[i], 0, emptyRow.length);
		}
		this.opponent = opponent;
		this.loadBoard(opponent.getStartWord());
		opponent.setOwner(this);

	}

	/**
	 * Tries the neighbours up, left, down, right in that order and writes into the first empty
	 * one. It returns null if all four are filled or off the grid; for example, (0,2) skips up and
	 * tries (0,1) next.
	 */
	public final Cell placeNear(int row, int col, char value) {
		if (row > 0 && grid[row - 1][col] == EMPTY) {
			grid[row - 1][col] = value;
			return Cell.at(row - 1, col);
		}
		if (col > 0 && grid[row][col - 1] == EMPTY) {
			grid[row][col - 1] = value;
			return Cell.at(row, col - 1);
		}
		if (row < SIZE - 1 && grid[row + 1][col] == EMPTY) {
			grid[row + 1][col] = value;
			return Cell.at(row + 1, col);
		}
		if (col < SIZE - 1 && grid[row][col + 1] == EMPTY) {
			grid[row][col + 1] = value;
			return Cell.at(row, col + 1);
		}
		return null;
	}

	/**
	 * True only for an empty cell in column 2, the center column when SIZE is 5.
	 */
	public final boolean isCenterFree(int row, int col) {
		if (grid[row][col] != EMPTY) {
			return false;
		}
		if (col == 2) {
			return true;
		}
		return false;
	}

	/**
	 * True when the cell is empty and at least one orthogonal neighbour holds a letter.
	 */
	public final boolean hasFilledNeighbor(int row, int col) {
		if (grid[row][col] != EMPTY) {
			return false;
		}
		if (col > 0 && grid[row][col - 1] != EMPTY) {
			return true;
		}
		if (row > 0 && grid[row - 1][col] != EMPTY) {
			return true;
		}
		if (row < SIZE - 1 && grid[row + 1][col] != EMPTY) {
			return true;
		}
		if (col < SIZE - 1 && grid[row][col + 1] != EMPTY) {
			return true;
		}
		return false;
	}

	public final boolean tryPlace(char value, int row, int col) {
		if (grid[row][col] == EMPTY) {
			grid[row][col] = value;
			filledCount++;
			return true;
		}
		return false;
	}

	/**
	 * Returns whether it is the player's turn.
	 * 
	 * @return true while the player's turn runs, otherwise false
	 */
	public final boolean isRunning() {
		return running;
	}

	/**
	 * Starts or ends the player's turn and its countdown.
	 * 
	 * @param value
	 *            true to start the player's turn, false to end it
	 */
	public final void setRunning(boolean value) {
		// Checking for the end first means a finished game never restarts timers or notifies
		// onTurnChanged.
		awaitingAnswer = false;
		checkFinished();
		if (finished) {
			return;
		}
		if (idleTimer == null) {
			if (maxHints > 0) {
				idleTimer = new Timer();
				idleTask = new GameTimeoutTask(this);
				idleTimer.schedule(idleTask, 0);
			}
		}
		running = value;
		if (running) {
			// An existing timer means the turn is already running, so this returns before
			// listeners are notified.
			if (timer != null) {
				return;
			}
			timer = new Timer();
			countdownTask = new CountdownTask(this);
			if (savedTimeLeft <= -1) {
				// For example, a move time of 2 minutes gives 120 seconds.
				countdownTask.secondsLeft = 60 * GameState.getMoveMinutes();
			} else {
				countdownTask.secondsLeft = savedTimeLeft;
			}
			timer.schedule(countdownTask, 0);
			savedTimeLeft = -1;
		} else {
			savedTimeLeft = -1;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (countdownTask != null) {
				countdownTask.cancelled = true;
				countdownTask = null;
			}
		}
		GameListener listener;
		for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
			listener = (GameListener) listeners.elementAt(i);
			listener.onTurnChanged();
		}
	}
	/**
	 * A word counts as used if it is the center word, one the player found, or one in the
	 * opponent's word list.
	 */
	public final boolean isUsed(StringBuffer text) {
		String word = text.toString();
		return word.equals(currentWord) || foundWords.contains(word)
				|| opponent.words.contains(word);
	}
	/**
	 * Only acts during the player's turn; it removes any placed letter, and unless both sides have
	 * now passed, gives the turn to the opponent.
	 */
	public final void pass() {
		if (!running) {
			return;
		}
		clearSelection();
		passed = true;
		checkFinished();
		if (!finished) {
			setRunning(false);
			opponent.start();
		}
	}
	public final boolean isAwaitingAnswer() {
		return awaitingAnswer;
	}
	/**
	 * Returns 4 for a word already used, otherwise the code from opponent.checkWord: 1 accepted,
	 * 2 rejected (the selection is cleared), 3 waiting for the other phone's answer (the selection
	 * is kept). On 1 the score grows by the word's length, for example 5 points for a five-letter
	 * word.
	 */
	public final int submitWord(StringBuffer text) {
		awaitingAnswer = false;
		String word = text.toString();
		// A repeated word removes the placed letter and returns 4 without asking the opponent.
		if (isUsed(text)) {
			clearSelection();
			return 4;
		}
		GameListener listener;
		int resultCode = opponent.checkWord(text);
		if (resultCode == 1) {
			// submission successful
			Cell cell = new Cell(selectedRow, selectedCol);
			// selectedRow is reset before setRunning(false), so the placed letter stays on the
			// grid and checkFinished can test for a full grid.
			selectedRow = -1;
			setRunning(false);
			for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
				listener = (GameListener) listeners.elementAt(i);
				listener.onWordFound(word, cell);
			}
		} else if (resultCode == 2) {
			clearSelection();
			return 2;
		} else if (resultCode == 3) {
			// The letter and selection are kept; awaitingAnswer makes a later clearSelection
			// notify listeners that the word was withdrawn.
			awaitingAnswer = true;
			return 3;
		}
		// A submitted word clears passed, so ending by passing needs new passes from both sides.
		passed = false;
		score += word.length();
		foundWords.addElement(word);
		opponent.start();
		return 1;
	}

	public final synchronized void setCountdownPaused(boolean value) {
		if (!running) {
			return;
		}
		if (countdownTask != null) {
			countdownTask.paused = value;
		}
	}

	/**
	 * Records the selection so that clearSelection can undo the letter; it fails on an occupied
	 * cell and leaves filledCount unchanged.
	 */
	public final boolean placeLetterAt(char letter, int row, int col) {
		if (grid[row][col] == EMPTY) {
			this.selectedRow = row;
			this.selectedCol = col;
			grid[row][col] = letter;
			checkFinished();
			return true;
		}
		return false;
	}

	public final void clearSelection() {
		if (awaitingAnswer) {
			awaitingAnswer = false;
			GameListener listener;
			for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
				listener = (GameListener) listeners.elementAt(i);
				listener.onWordWithdrawn(this);
			}
		}
		if (selectedRow != -1) {
			grid[selectedRow][selectedCol] = EMPTY;
		}
		selectedRow = -1;
	}

	/**
	 * Reads the current word from the center column and notifies listeners.
	 */
	public final void refreshWordFromColumn() {
		// Reads exactly five rows, so empty cells add EMPTY characters to the word.
		StringBuffer buffer = new StringBuffer(5);
		buffer.append(grid[0][2]);
		buffer.append(grid[1][2]);
		buffer.append(grid[2][2]);
		buffer.append(grid[3][2]);
		buffer.append(grid[4][2]);
		currentWord = buffer.toString();
		GameListener listener;
		for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
			listener = (GameListener) listeners.elementAt(i);
			listener.onBoardLoaded(this);
		}
	}

	/**
	 * Truncates to SIZE and writes down column SIZE>>1 (2) from row 0. A null word leaves the grid
	 * and currentWord unchanged and notifies no one.
	 */
	private void loadBoard(String text) {
		if (text == null) {
			return;
		}
		if (text.length() > SIZE) {
			text = text.substring(0, SIZE);
		}
		int textLength = text.length();
		int cellIndex = SIZE >> 1;
		for (int i = 0; i < textLength; i++) {
			grid[i][cellIndex] = text.charAt(i);
		}
		currentWord = text;
		GameListener listener;
		for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
			listener = (GameListener) listeners.elementAt(i);
			listener.onBoardLoaded(this);
		}
	}

	/**
	 * Looks for a filled orthogonal neighbour, skipping any check whose cell lines up with the
	 * cursor's row or column. For example, with the cursor at (2,2) and the cell at (2,1), the
	 * left check is skipped because the row equals cursor.row.
	 */
	private boolean hasOpenNeighbor(int row, int col) {
		if ((col > 0 && row != cursor.row && col - 1 != cursor.col
				&& grid[row][col - 1] != EMPTY)
				|| (row > 0 && row - 1 != cursor.row && col != cursor.col && grid[row - 1][col] != EMPTY)
				|| (row < SIZE - 1 && row + 1 != cursor.row && col != cursor.col && grid[row + 1][col] != EMPTY)
				|| (col < SIZE - 1 && row != cursor.row && col + 1 != cursor.col && grid[row][col + 1] != EMPTY)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the path search and, after fresh is set, recounts the filled cells. It then picks a
	 * random filled cell not yet used as a start and returns false once every counted cell has
	 * been used.
	 */
	public final boolean advanceCursor() {
		path.removeAllElements();
		prefix.setLength(0);
		pathsByCell.clear();
		backtracking = false;
		prefixDead = false;
		if (fresh) {
			totalCells = 0;
			placedCount = 0;
			visited.removeAllElements();
			for (int i = 0; i < SIZE; i++) {
				for (int j = 0; j < SIZE; j++) {
					if (grid[i][j] != EMPTY) {
						totalCells++;
					}
				}
			}
			fresh = false;
		}
		final SeededRandom prng = new SeededRandom(
				System.currentTimeMillis() + path.size());
		if (placedCount < totalCells) {
			Cell cell;
			// Redraws until the chosen cell is filled and not in visited.
			do {
				cell = Cell.ALL[prng.nextIndex(Cell.ALL.length)];
			} while (grid[cell.row][cell.col] == EMPTY
					|| visited.contains(cell));
			cursor = cell;
			placedCount++;
			visited.addElement(cursor);
			return true;
		}
		return false;
	}
	/**
	 * Setting this to true makes the next advanceCursor recount cells and forget the used start
	 * cells.
	 */
	public boolean fresh = true;
	private Cell cursor = new Cell(2, 2);
	private int placedCount;
	private int totalCells;
	private Hashtable pathsByCell = new Hashtable();
	private StringBuffer prefix = new StringBuffer(10);
	private StringBuffer wordBuffer = new StringBuffer(10);
	private Vector visited = new Vector();
	private boolean prefixDead = false;
	/**
	 * Longest prefix that findNextWord will extend.
	 */
	protected static int MAX_WORD = 8;
	/**
	 * Length of the last returned word or, while the path holds an empty cell, the index of the
	 * last letter appended.
	 */
	public final int getCurrentLength() {
		if (!prefixDead) {
			return wordBuffer.length();
		}
		return lastIndex;
	}
	private boolean backtracking = false;
	protected Vector path = new Vector();
	private int lastIndex = -1;
	/**
	 * Reused to test candidate neighbours; row -1 means no candidate has been chosen yet.
	 */
	private Cell probe = new Cell(-1, -1);
	/**
	 * Depth-first walk from cursor: each forward step pushes the cursor onto path and its letter
	 * onto prefix. It then moves to the first neighbour not yet tried from this cell and not on
	 * the path, taking filled cells (left, up, down, right) before empty ones (left, up, right,
	 * down). An empty cell is only taken if the path has none yet and the cell has a qualifying
	 * filled neighbour. It returns the prefix, recurses, or backtracks, and returns null when the
	 * start cell is exhausted.
	 */
	public final StringBuffer findNextWord() {
		if (cursor == null) {
			return null;
		}
		if (backtracking) {
			path.removeElementAt(path.size() - 1);
		}
		probe.row = -1;
		probe.col = -1;
		int row = cursor.row;
		int col = cursor.col;

		if (!backtracking) {
			path.addElement(cursor);
			char letter;
			if ((letter = grid[row][col]) == EMPTY) {
				prefixDead = true;
			}
			prefix.append(grid[row][col]);
			lastIndex = prefix.length() - 1;
		}
		boolean created = false;
		Vector paths;
		// pathsByCell lists the neighbours already tried from each cell on the path; created marks
		// a first visit, so a prefix is reported at most once per entry into a cell.
		if ((paths = (Vector) pathsByCell.get(cursor)) == null) {
			created = true;
			paths = Cell.pathsFrom(row, col);
			pathsByCell.put(cursor, paths);
		}
		// True if the current cell touches an empty cell, which is a place a letter could be
		// added.
		boolean openNeighbor = (col > 0 && grid[row][col - 1] == EMPTY)
				|| (row > 0 && grid[row - 1][col] == EMPTY)
				|| (row < SIZE - 1 && grid[row + 1][col] == EMPTY)
				|| (col < SIZE - 1 && grid[row][col + 1] == EMPTY);
		if (prefix.length() < MAX_WORD) {
			if (col > 0 && grid[row][col - 1] != EMPTY) {
				probe.row = row;
				probe.col = col - 1;
				if (paths.contains(probe) || path.contains(probe)) {
					probe.row = -1;
					probe.col = -1;
				}
			}
			if (probe.row == -1) {
				if (row > 0 && grid[row - 1][col] != EMPTY) {
					probe.row = row - 1;
					probe.col = col;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
			if (probe.row == -1) {
				if (row < SIZE - 1 && grid[row + 1][col] != EMPTY) {
					probe.row = row + 1;
					probe.col = col;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
			if (probe.row == -1) {
				if (col < SIZE - 1 && grid[row][col + 1] != EMPTY) {
					probe.row = row;
					probe.col = col + 1;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
			if (probe.row == -1) {
				if ((col > 0 && !prefixDead && grid[row][col - 1] == EMPTY)
						&& hasOpenNeighbor(row, col - 1)) {
					probe.row = row;
					probe.col = col - 1;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
			if (probe.row == -1) {
				if ((row > 0 && !prefixDead && grid[row - 1][col] == EMPTY)
						&& hasOpenNeighbor(row - 1, col)) {
					probe.row = row - 1;
					probe.col = col;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
			if (probe.row == -1) {
				if ((col < SIZE - 1 && !this.prefixDead && grid[row][col + 1] == EMPTY)
						&& hasOpenNeighbor(row, col + 1)) {
					probe.row = row;
					probe.col = col + 1;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
			if (probe.row == -1) {
				if ((row < SIZE - 1 && !prefixDead && grid[row + 1][col] == EMPTY)
						&& hasOpenNeighbor(row + 1, col)) {
					probe.row = row + 1;
					probe.col = col;
					if (paths.contains(probe) || path.contains(probe)) {
						probe.row = -1;
						probe.col = -1;
					}
				}
			}
		}
		if (probe.row != -1) {
			cursor = Cell.at(probe.row, probe.col);
			backtracking = false;
			// The new cursor is recorded as tried from the cell being left, so backtracking will
			// not choose it again.
			paths.addElement(cursor);
			if ((openNeighbor || prefixDead) && created) {
				wordBuffer.setLength(0);
				wordBuffer.append(prefix);
				return wordBuffer;
			}
			return findNextWord();
		}
		// Leaving an empty cell lets empty candidates be chosen again.
		if (prefix.charAt(prefix.length() - 1) == EMPTY) {
			prefixDead = false;
		}
		// The full prefix is copied before its last letter is removed, and the cell's tried list
		// is dropped so that another route can enter it fresh.
		wordBuffer.setLength(0);
		wordBuffer.append(prefix);
		prefix.deleteCharAt(prefix.length() - 1);
		pathsByCell.remove(cursor);
		if (path.size() == 1) {
			return null;
		}
		// The cursor returns to the previous cell; the stale top of path is removed on the next
		// call because backtracking is set.
		cursor = (Cell)path.elementAt(path.size() - 2);
		// Only the first step back can report the dead-end prefix; further steps back recurse
		// without reporting.
		if (!backtracking) {
			backtracking = true;
			if (openNeighbor || prefixDead) {
				backtracking = true;
				return wordBuffer;
			}
			return findNextWord();
		}
		return findNextWord();
	}

	/**
	 * Removes an uncommitted letter first, then writes 25 cells, seed, word, score, flags, time
	 * left, maxHints, found words and opponent, in the order load reads them. An IOException is
	 * printed and may leave the stream partly written.
	 */
	public final void save(DataOutputStream out) {
		synchronized (this) {
			try {
				if (selectedRow != -1) {
					clearSelection();
				}
				for (int i = 0; i < WordGame.SIZE; i++) {
					for (int j = 0; j < WordGame.SIZE; j++) {
						out.writeChar(grid[i][j]);
					}
				}
				out.writeLong(seed);
				out.writeUTF(currentWord);
				out.writeInt(score);
				out.writeBoolean(passed);
				out.writeBoolean(running);
				out.writeInt(savedTimeLeft);
				out.writeInt(maxHints);
				savedTimeLeft = -1;
				int length = 0;
				out.writeInt(length = foundWords.size());
				for (int i = 0; i < length;) {
					out.writeUTF((String) foundWords.elementAt(i++));
				}
				opponent.write(out);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a saved game from the stream.
	 */
	public static WordGame load(DataInputStream in) {
		char[][] grid = new char[SIZE][SIZE];
		int score;
		String currentWord;
		boolean passed;
		boolean running;
		int savedTimeLeft;
		int maxHints;
		int length;
		Vector found;
		long seed;
		Task opponent;
		WordGame wg;
		try {
			for (int i = 0; i < SIZE; i++) {
				for (int j = 0; j < SIZE; j++) {
					grid[i][j] = in.readChar();
				}
			}
			seed = in.readLong();
			currentWord = in.readUTF();
			score = in.readInt();
			passed = in.readBoolean();
			running = in.readBoolean();
			savedTimeLeft = in.readInt();
			maxHints = in.readInt();
			length = in.readInt();
			found = new Vector(length);
			for (int i = 0; i < length; i++) {
				found.addElement(in.readUTF());
			}
			opponent = Task.read(in);
			opponent.savedWord = currentWord;
			wg = new WordGame(opponent, null);
			wg.seed = seed;
			wg.foundWords = found;
			wg.grid = grid;
			wg.currentWord = currentWord;
			wg.score = score;
			wg.passed = passed;
			wg.running = running;
			wg.savedTimeLeft = savedTimeLeft;
			wg.maxHints = maxHints;
			return wg;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Determines whether all cells have been filled.
	 */
	private void checkFinished() {
		// When both sides have passed, the game ends even if cells are still empty.
		if (passed && opponent.passed) {
			finished = true;
			GameListener listener;
			for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
				listener = (GameListener) listeners.elementAt(i);
				listener.onGameOver(this);
			}
			return;
		}
		// A letter that is not yet committed defers the full-grid check.
		if (selectedRow != -1) {
			return;
		}
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				if (grid[i][j] == EMPTY) {
					finished = false;
					return;
				}
			}
		}
		finished = true;
		GameListener listener;
		for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
			listener = (GameListener) listeners.elementAt(i);
			listener.onGameOver(this);
		}
	}

	/**
	 * Redraws the board for listeners, then restarts the player's countdown if it was their turn,
	 * or otherwise lets the opponent move.
	 */
	public final void resume() {
		GameListener listener;
		for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
			listener = (GameListener) listeners.elementAt(i);
			listener.onBoardLoaded(this);
		}
		if (running) {
			setRunning(true);
			return;
		}
		opponent.start();
	}

	public final void reset() {
		// Unless the opponent's type is 2, a finished game fetches a new start word.
		if (finished && opponent.type != 2) {
			opponent.savedWord = null;
			this.currentWord = opponent.getStartWord();
		}
		for (int i = 0; i < grid.length; i++) {
			System.arraycopy(emptyRow, 0, grid[i], 0, emptyRow.length);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancelled = true;
			countdownTask = null;
		}
		score = 0;
		opponent.score = 0;
		opponent.passed = false;
		passed = false;
		finished = false;
		opponent.words.removeAllElements();
		this.foundWords.removeAllElements();
		running = true;
		loadBoard(currentWord);
		GameState.saveGame();
		// The opponent's requestRestart decides whether the player moves first; the game is saved
		// both before and after.
		this.setRunning(opponent.requestRestart());
		GameState.saveGame();
	}

	/**
	 * For an unfinished game, it stops the opponent and the idle timer, keeps the countdown's
	 * remaining seconds for a later resume, and saves. Listeners are notified in every case, and
	 * exceptions are swallowed so that each listener is called.
	 */
	public final synchronized void stop() {
		if (!finished) {
			opponent.stopped = true;
			if (idleTask != null) {
				idleTask.finished = true;
				idleTimer.cancel();
				idleTimer = null;
			}
			if (countdownTask != null) {
				// The seconds are read before the task is discarded below.
				savedTimeLeft = countdownTask.secondsLeft;
			} else {
				savedTimeLeft = -1;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (countdownTask != null) {
				countdownTask.cancelled = true;
				countdownTask = null;
			}
			GameState.saveGame();
		}
		GameListener listener;
		for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
			listener = (GameListener) listeners.elementAt(i);
			try {
				listener.onGameStopped();
			} catch (final Exception e) {
			}
		}
	}

}
