/*
 * Draws the word game and turns key presses into moves. Keys go to a panel drawn on top when one
 * is open; otherwise the mode decides whether they act on the board cursor, the alphabet grid or
 * the path being selected. Opponent callbacks start a MoveAnimator thread and set busy, which
 * blocks board input. Static accessors give other classes in the package the lit cells, status,
 * busy flag and current move. Opening the menu pauses the status and the countdown, and closePanel
 * resumes both and wakes threads waiting on the game object. Most key and game events end in a
 * repaint request.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The game screen: the board, the alphabet, whose turn it is, and the game's own menu, score,
 * message and question panels. It hands itself to the game and listens to it.
 */
final class Display2 extends Screen implements GameListener {

	// Animation states, read and set by MoveAnimator.
	private static final int STOPPED = 0, RUNNING = 1, PAUSED = 2;

	// What the keys act on: the board cursor, the alphabet, or the path of the word.
	private static final int BOARD = 0, ALPHABET = 1, PATH = 2;

	// Panels drawn over the board.
	private static final int NONE = 0, MENU = 1, CONFIRM = 2, SCORE = 3, MESSAGE = 4, QUESTION = 5;

	/**
	 * Letters per row of the alphabet grid: UP and DOWN move the letter by this many, and paint
	 * draws letter i at column i % 5, row i / 5, so letter 7 sits in row 1, column 2.
	 */
	private static final int COLUMNS = 5;

	private final WordGame game;

	// The rectangle of the panels.
	private final Bounds bounds = new Bounds(this);

	// The player's path: the cells of the word being selected.
	protected Vector selection = new Vector(9);

	/**
	 * Cells drawn with the highlighted cube image; setCurrentMove(null) swaps in a fresh all-false
	 * array rather than clearing this one.
	 */
	private boolean[][] lit = new boolean[WordGame.SIZE][WordGame.SIZE];
	private int status = STOPPED;
	private MoveAnimator currentMove;
	/**
	 * Set while the opponent moves or an animation runs; it refuses FIRE on the board and passing
	 * from the menu, and the top line shows the waiting text.
	 */
	private boolean busy;

	private int mode = BOARD;
	/**
	 * The board cursor starts at row 2, column 2; letter indexes Assets.alphabetChars for the
	 * highlighted alphabet cell.
	 */
	private int row = 2, col = 2, letter;
	/**
	 * item is the highlighted panel entry, confirming the menu entry (3 or 4) awaiting
	 * confirmation, and scroll the number of text lines a panel is scrolled up.
	 */
	private int panel = NONE, item, confirming, scroll;
	private String panelText;
	/**
	 * -1 means no tick since the last turn change; onTick sets it, and statusText shows it only
	 * from 0 to 30.
	 */
	private long secondsLeft = -1;

	Display2() {
		game = GameState.getCurrentGame();
		background = Assets.gameScreenImage;
		// Any opponent type other than 1 counts as a network game, which lets the top line report
		// a lost link.
		Bounds.networkGame = game.opponent.type != 1;
		bounds.left = Assets.borderWidth;
		bounds.top = Assets.lineHeight + Assets.borderWidth;
		bounds.width = Assets.screenWidth - (Assets.borderWidth << 1);
		// The panel fills the width inside the borders, from below the top line down to just above
		// the soft-key labels.
		bounds.height = Assets.screenHeight - bounds.top - Assets.secondFont.getHeight() - Assets.borderWidth;
		game.setDisplay(this);
		game.addListener(this);
		// A game whose start word is still to be entered begins once the word stands.
		if (game.currentWord != null) {
			game.resume();
		}
	}

	static WordGame getGame(Display2 display) {
		return display.game;
	}

	static boolean[][] litCells(Display2 display) {
		return display.lit;
	}

	static int getStatus(Display2 display) {
		return display.status;
	}

	static void setStatus(Display2 display, int status) {
		display.status = status;
	}

	static int runningStatus() {
		return RUNNING;
	}

	static int pausedStatus() {
		return PAUSED;
	}

	static int stoppedStatus() {
		return STOPPED;
	}

	// Ending the animation (null) puts out its cells.
	static void setCurrentMove(Display2 display, MoveAnimator move) {
		display.currentMove = move;
		if (move == null) {
			display.lit = new boolean[WordGame.SIZE][WordGame.SIZE];
		}
	}

	static void setBusy(Display2 display, boolean busy) {
		display.busy = busy;
	}

	// The opponent's turn has begun; a host that passed tells its guest so.
	public final void onOpponentTurn() {
		busy = true;
		if (game.passed && game.opponent.type == 3) {
			((WordInputItem) game.opponent).onExit();
		}
		MainCanvas.repaintCurrent();
	}

	// The opponent passed: the turn is the player's.
	public final void onOpponentPassed() {
		busy = false;
		game.setRunning(true);
		MainCanvas.repaintCurrent();
	}

	// The bot found a word: its new letter stands on the free cell of its path, or, with none,
	// next to the path's last cell.
	public final void wordFound() {
		// The loop keeps the last path cell that is still EMPTY; for example, a four-cell path
		// whose cell 2 is empty gives index 2, and a path with no empty cell leaves -1.
		int index = -1;
		for (int i = 0; i < game.path.size(); i++) {
			Cell cell = (Cell) game.path.elementAt(i);
			if (game.grid[cell.row][cell.col] == WordGame.EMPTY) {
				index = i;
			}
		}
		playMove(index);
	}

	// The other phone played a word; Status.newLetterIndex tells which cell of its path is new.
	public final void onOpponentWord() {
		// An index at or past the path's length is ignored, so no animation starts and busy keeps
		// its value.
		if (Status.newLetterIndex < game.path.size()) {
			playMove(Status.newLetterIndex);
		}
	}

	private void playMove(int index) {
		// The word's letters line up with the path cells, so word.charAt(index) is the letter for
		// the empty cell; with no empty cell, the word's last letter goes next to the last cell
		// through placeNear, and that cell is animated too.
		String word = (String) game.opponent.words.lastElement();
		MoveAnimator animator = new MoveAnimator(this);
		for (int i = 0; i < game.path.size(); i++) {
			animator.moves.addElement(game.path.elementAt(i));
		}
		if (index == -1) {
			Cell last = (Cell) game.path.lastElement();
			animator.moves.addElement(game.placeNear(last.row, last.col, word.charAt(word.length() - 1)));
		} else {
			Cell cell = (Cell) game.path.elementAt(index);
			game.tryPlace(word.charAt(index), cell.row, cell.col);
		}
		// busy and currentMove are set before the thread starts, so FIRE on the board is refused
		// from the first frame of the animation.
		busy = true;
		currentMove = animator;
		new Thread(animator).start();
	}

	// The other phone asks whether its word counts.
	public final void onWordSubmitted() {
		// The answer comes back through panelKey as answerWord(item == 0).
		openPanel(QUESTION, Strings.getText(58) + GameState.currentWord + Strings.getText(59));
	}

	// The other phone answered about the player's word.
	public final void onWordChecked(boolean agreed) {
		// The player's path is dropped whatever the answer, and keys go back to the board.
		selection.removeAllElements();
		mode = BOARD;
		openPanel(MESSAGE, Strings.getText(agreed ? 66 : 67));
	}

	// The other phone withdrew the word it asked about.
	public final void onOpponentWithdrew() {
		openPanel(MESSAGE, Strings.getText(79));
	}

	private void openPanel(int kind, String text) {
		// item and scroll are reset, so every panel opens on its first entry and first line;
		// status is not touched here, so only the right soft key's menu pauses the game.
		panel = kind;
		panelText = text;
		item = 0;
		scroll = 0;
		MainCanvas.repaintCurrent();
	}

	private void closePanel() {
		panel = NONE;
		// Only a panel opened while paused resumes the game: status returns to RUNNING if an
		// animation is still held, otherwise STOPPED, the countdown restarts, and notifyAll wakes
		// threads waiting on the game's monitor. No repaint is requested here; handleAction
		// requests one.
		if (status == PAUSED) {
			status = currentMove != null ? RUNNING : STOPPED;
			game.setCountdownPaused(false);
			synchronized (game) {
				game.notifyAll();
			}
		}
	}

	protected final void handleAction(int keyCode) {
		int action = 0;
		try {
			action = MainCanvas.getInstance().getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		boolean left = keyCode == Settings.leftKey, right = keyCode == Settings.rightKey;
		// An open panel takes every key first, then the right soft key opens the menu, and only
		// then does the left soft key act by mode.
		if (panel != NONE) {
			panelKey(action, left, right);
		} else if (right) {
			status = PAUSED;
			game.setCountdownPaused(true);
			Assets.playSound(2);
			openPanel(MENU, null);
		} else if (left && mode == PATH) {
			submitPath();
		} else if (left && mode == ALPHABET) {
			mode = BOARD;
		} else if (left) {
			openPanel(SCORE, null);
		} else if (mode == ALPHABET) {
			alphabetKey(action);
		} else {
			boardKey(action);
		}
		MainCanvas.repaintCurrent();
	}

	protected final void handleKey(int keyCode) {
		handleAction(keyCode);
	}

	private void boardKey(int action) {
		int size = WordGame.SIZE;
		// Cursor moves wrap around the board: UP from row 0 gives (0 + SIZE - 1) % SIZE, the
		// bottom row.
		if (action == Canvas.UP) {
			row = (row + size - 1) % size;
		} else if (action == Canvas.DOWN) {
			row = (row + 1) % size;
		} else if (action == Canvas.LEFT) {
			col = (col + size - 1) % size;
		} else if (action == Canvas.RIGHT) {
			col = (col + 1) % size;
		} else if (action == Canvas.FIRE && !game.finished && !busy) {
			// Before the start word stands, FIRE opens the alphabet only on a cell isCenterFree
			// accepts.
			if (game.currentWord == null) {
				if (game.isCenterFree(row, col)) {
					mode = ALPHABET;
				}
			} else if (!game.isRunning()) {
				return;
			} else if (mode == BOARD) {
				// A letter may be placed only while none is placed this turn (selectedRow is -1)
				// and the cell has a filled neighbour.
				if (game.selectedRow == -1 && game.hasFilledNeighbor(row, col)) {
					mode = ALPHABET;
				}
			} else if (game.grid[row][col] != WordGame.EMPTY) {
				// Cells come from Cell.at, so the == test against the last cell works on the
				// shared instances. FIRE on the last cell removes it; a new cell is added only if
				// it is not yet in the path and is at Manhattan distance 1 from the last cell, so
				// after 2,2 the cell 1,2 is accepted but 1,1 is not.
				Cell cell = Cell.at(row, col);
				Cell last = selection.isEmpty() ? null : (Cell) selection.lastElement();
				if (cell == last) {
					selection.removeElementAt(selection.size() - 1);
				} else if (!selection.contains(cell)
						&& (last == null || Math.abs(last.row - row) + Math.abs(last.col - col) == 1)) {
					selection.addElement(cell);
				}
			}
		}
	}

	private void alphabetKey(int action) {
		int count = Assets.alphabetChars.length();
		// Alphabet moves stop at the grid's edges instead of wrapping; DOWN is refused when letter
		// + 5 is not below the number of letters.
		if (action == Canvas.UP && letter >= COLUMNS) {
			letter -= COLUMNS;
		} else if (action == Canvas.DOWN && letter + COLUMNS < count) {
			letter += COLUMNS;
		} else if (action == Canvas.LEFT && letter > 0) {
			letter--;
		} else if (action == Canvas.RIGHT && letter < count - 1) {
			letter++;
		} else if (action == Canvas.FIRE) {
			char value = Assets.alphabetChars.charAt(letter);
			mode = BOARD;
			// While the start word is being entered, each letter goes straight onto the board. The
			// method returns while any row still has a free cell in column SIZE >> 1; only when
			// that column is full is the word read from it, and the game started and saved.
			if (game.currentWord == null) {
				game.tryPlace(value, row, col);
				for (int i = 0; i < WordGame.SIZE; i++) {
					if (game.isCenterFree(i, WordGame.SIZE >> 1)) {
						return;
					}
				}
				game.refreshWordFromColumn();
				game.setRunning(true);
				GameState.saveGame();
			} else if (game.placeLetterAt(value, row, col)) {
				selection.removeAllElements();
				mode = PATH;
			}
		}
	}

	// Submits the selected path, which must hold the new letter.
	private void submitPath() {
		// Nothing happens without a placed letter, while an answer from the other phone is
		// awaited, or when the path leaves out the new letter's cell.
		if (game.selectedRow == -1 || game.isAwaitingAnswer() || !selection.contains(Cell.at(game.selectedRow, game.selectedCol))) {
			return;
		}
		int result = game.submitWord(selectedWord());
		// Result 3 keeps the path and the mode, so the player can correct it; every other result
		// clears the path, and 2 and 4 also show a message.
		if (result == 3) {
			openPanel(MESSAGE, Strings.getText(57));
			return;
		}
		selection.removeAllElements();
		mode = BOARD;
		if (result == 2) {
			openPanel(MESSAGE, Strings.getText(65));
		} else if (result == 4) {
			openPanel(MESSAGE, Strings.getText(64));
		}
	}

	// The letters of the selected path.
	private StringBuffer selectedWord() {
		StringBuffer word = new StringBuffer(selection.size());
		for (int i = 0; i < selection.size(); i++) {
			Cell cell = (Cell) selection.elementAt(i);
			word.append(game.grid[cell.row][cell.col]);
		}
		return word;
	}

	private void panelKey(int action, boolean left, boolean right) {
		// Menus have 5 entries, and confirm and question panels 2; the other panels have none and
		// scroll instead, with DOWN raising scroll each press and UP lowering it no further than
		// 0.
		int items = panel == MENU ? 5 : panel == CONFIRM || panel == QUESTION ? 2 : 0;
		if (action == Canvas.UP) {
			if (items > 0) {
				item = (item + items - 1) % items;
			} else if (scroll > 0) {
				scroll--;
			}
		} else if (action == Canvas.DOWN) {
			if (items > 0) {
				item = (item + 1) % items;
			} else {
				scroll++;
			}
		} else if (items == 0 && (action == Canvas.FIRE || left || right)) {
			closePanel();
		} else if (right && panel == MENU) {
			closePanel();
		} else if (action == Canvas.FIRE && panel == QUESTION) {
			// The question panel closes without closePanel, so status stays as it was; entry 0
			// answers yes.
			panel = NONE;
			game.opponent.answerWord(item == 0);
		} else if (action == Canvas.FIRE && panel == CONFIRM) {
			// Entry 1 returns to the menu with the confirmed entry highlighted again; otherwise
			// confirming 3 resets the game and 4 leaves it.
			if (item == 1) {
				openPanel(MENU, null);
				item = confirming;
			} else if (confirming == 3) {
				closePanel();
				game.reset();
			} else {
				leave();
			}
		} else if (action == Canvas.FIRE && panel == MENU) {
			// Entries 3 and 4 first ask for confirmation; the entry is kept in confirming so the
			// confirm panel knows which to carry out.
			if (item >= 3) {
				confirming = item;
				openPanel(CONFIRM, Strings.getText(14));
				return;
			}
			closePanel();
			// Entries 1 and 2 drop the path: 1 passes only on the player's own turn while not
			// busy, and 2 also asks the game to clear its selection.
			if (item > 0) {
				selection.removeAllElements();
				mode = BOARD;
			}
			if (item == 1 && game.isRunning() && !busy) {
				game.pass();
			} else if (item == 2) {
				game.clearSelection();
			}
		}
	}

	// Stops the game, which saves it, and returns to the main menu.
	private void leave() {
		panel = NONE;
		if (currentMove != null) {
			// The move is flagged to stop and threads waiting on the game are woken before
			// game.stop runs; then the main menu is pushed.
			currentMove.running = false;
		}
		status = STOPPED;
		synchronized (game) {
			game.notifyAll();
		}
		game.stop();
		MainCanvas.keepFirstScreen();
		MainCanvas.getInstance().pushScreen(ScreenFactory.getMainMenu());
	}

	public final void paint() {
		BitmapFont small = Assets.secondFont, letters = Assets.alphabetFont;
		int width = Assets.screenWidth, height = Assets.screenHeight;
		int step = Assets.cellPaddingX, size = step - 1;
		// The board is centred: left = (width - SIZE * step) >> 1, so width 240, SIZE 5 and step
		// 40 give 20.
		int left = (width - WordGame.SIZE * step) >> 1, top = Assets.letterOffsetY;
		painter.drawImage(background, 0, 0, 20);

		String line = statusText();
		small.drawString(painter, (width - small.stringWidth(line)) >> 1, 1, line);

		for (int r = 0; r < WordGame.SIZE; r++) {
			for (int c = 0; c < WordGame.SIZE; c++) {
				int x = left + c * step, y = top + r * Assets.cellPaddingY;
				char value = game.grid[r][c];
				if (value == WordGame.EMPTY) {
					painter.setColor(Assets.selectedColor);
					painter.drawRect(x, y, size - 1, size - 1);
				} else {
					// A filled cell is marked when the animation lit it or when it is in the path
					// being selected.
					boolean marked = lit[r][c] || (mode == PATH && selection.contains(Cell.at(r, c)));
					painter.drawImage(marked ? Assets.cube3Image : Assets.cubeImage, x, y, 20);
					String text = String.valueOf(value);
					letters.drawString(painter, x + ((size - letters.stringWidth(text)) >> 1), y + ((size - letters.getHeight()) >> 1), text);
					if (r == game.selectedRow && c == game.selectedCol) {
						painter.drawImage(Assets.skrepImage, x, y, 20);
					}
				}
				// The cursor is hidden in ALPHABET mode, where the alphabet grid is drawn over the
				// board.
				if (r == row && c == col && mode != ALPHABET) {
					painter.setColor(Assets.highlightColor);
					painter.drawRect(x - 1, y - 1, size + 1, size + 1);
					painter.drawRect(x, y, size - 1, size - 1);
				}
			}
		}

		line = GameState.getPlayerName() + " " + game.score + " : " + game.opponent.score + " " + game.opponent.getName();
		small.drawString(painter, (width - small.stringWidth(line)) >> 1, Assets.scoreY, line);
		if (mode == PATH) {
			line = selectedWord().toString();
			letters.drawString(painter, (width - letters.stringWidth(line)) >> 1, Assets.scoreY + small.getHeight(), line);
		}

		if (mode == ALPHABET) {
			int panelLeft = (width - COLUMNS * Assets.cellWidth) >> 1;
			painter.drawImage(Assets.alphabetImage, panelLeft, top, 20);
			for (int i = 0; i < Assets.alphabetChars.length(); i++) {
				int x = panelLeft + (i % COLUMNS) * Assets.cellWidth, y = top + (i / COLUMNS) * Assets.cellHeight;
				if (i == letter) {
					painter.setColor(Assets.highlightColor);
					painter.fillRect(x, y, Assets.cellWidth, Assets.cellHeight);
				}
				String text = Assets.alphabetChars.substring(i, i + 1);
				letters.drawString(painter, x + ((Assets.cellWidth - letters.stringWidth(text)) >> 1), y + ((Assets.cellHeight - letters.getHeight()) >> 1), text);
			}
		}

		int bottom = height - small.getHeight();
		// The soft-key labels follow the panel and the mode, so they name what handleAction will
		// do with each key.
		String leftLabel = Strings.getText(panel != NONE ? 70 : mode == PATH ? 17 : mode == ALPHABET ? 62 : 6);
		String rightLabel = Strings.getText(panel == MENU ? 9 : 7);
		small.drawString(painter, 2, bottom, leftLabel);
		small.drawString(painter, width - 2 - small.stringWidth(rightLabel), bottom, rightLabel);

		if (panel != NONE) {
			paintPanel();
		}
	}

	// The top line: the result, the lost link, the pause, the start word to enter, or whose turn it
	// is with the seconds left in the last half minute.
	private String statusText() {
		if (game.finished) {
			return Strings.getText(game.score > game.opponent.score ? 25 : game.score < game.opponent.score ? 26 : 27);
		}
		if (Bounds.networkGame && GameState.connector == null && GameState.client == null) {
			return Strings.getText(54);
		}
		if (status == PAUSED && panel != NONE) {
			return Strings.getText(72);
		}
		if (game.currentWord == null) {
			return Strings.getText(46);
		}
		if (!game.isRunning() || busy) {
			return Strings.getText(24);
		}
		if (secondsLeft >= 0 && secondsLeft <= 30) {
			return Strings.getText(28) + secondsLeft + " " + Strings.getText(29);
		}
		return Strings.getText(23);
	}

	private void paintPanel() {
		BitmapFont titleFont = Assets.firstFont, font = Assets.secondFont;
		int x = bounds.left, y = bounds.top, width = bounds.width, height = bounds.height;
		painter.setColor(Assets.messageBackgroundColor);
		painter.fillRect(x, y, width, height);
		painter.setColor(Assets.selectedColor);
		painter.drawRect(x, y, width - 1, height - 1);

		int title = panel == MENU ? 71 : panel == CONFIRM ? 14 : panel == SCORE ? 6 : panel == QUESTION ? 56 : 63;
		String text = Strings.getText(title);
		titleFont.drawString(painter, x + ((width - titleFont.stringWidth(text)) >> 1), y + 2, text);
		y += titleFont.getHeight() + 4;

		if (panel == MENU || panel == CONFIRM) {
			int first = panel == MENU ? 9 : 15;
			for (int i = 0; i < (panel == MENU ? 5 : 2); i++) {
				paintItem(x, y + i * (font.getHeight() + Assets.fontSpacing), width, Strings.getText(first + i), i == item);
			}
			return;
		}

		if (panel == SCORE) {
			text = scoreText();
		} else {
			text = panelText;
		}
		text = Settings.wrapText(text, font, width - 8, false);
		int clipX = painter.getClipX(), clipY = painter.getClipY(), clipWidth = painter.getClipWidth(), clipHeight = painter.getClipHeight();
		// For a question the text stops two entry heights above the panel's bottom, leaving room
		// for the two answers drawn from bodyBottom.
		int bodyBottom = panel == QUESTION ? bounds.top + height - 2 * (font.getHeight() + Assets.fontSpacing) : bounds.top + height - 2;
		painter.setClip(x, y, width, bodyBottom - y);
		// Scrolling shifts the text up by whole lines; the clip hides what falls outside the body,
		// and the earlier clip is restored afterwards.
		int lineY = y - scroll * font.getHeight();
		// When start equals the length, one empty last line is drawn, and the loop ends once start
		// passes the length.
		for (int start = 0; start <= text.length();) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			font.drawString(painter, x + 4, lineY, text.substring(start, end));
			lineY += font.getHeight();
			start = end + 1;
		}
		painter.setClip(clipX, clipY, clipWidth, clipHeight);

		if (panel == QUESTION) {
			for (int i = 0; i < 2; i++) {
				paintItem(x, bodyBottom + i * (font.getHeight() + Assets.fontSpacing), width, Strings.getText(15 + i), i == item);
			}
		}
	}

	private void paintItem(int x, int y, int width, String text, boolean selected) {
		BitmapFont font = selected ? Assets.selectedMenuFont : Assets.secondFont;
		if (selected) {
			painter.setColor(Assets.highlightColor);
			painter.fillRect(x + 2, y, width - 4, font.getHeight());
		}
		font.drawString(painter, x + ((width - font.stringWidth(text)) >> 1), y, text);
	}

	// Both players' names, scores and words.
	private String scoreText() {
		StringBuffer text = new StringBuffer();
		appendScore(text, GameState.getPlayerName(), game.score, game.foundWords);
		text.append('\n');
		appendScore(text, game.opponent.getName(), game.opponent.score, game.opponent.words);
		return text.toString();
	}

	private static void appendScore(StringBuffer text, String name, int score, Vector words) {
		text.append(name).append(": ").append(score).append(' ').append(Strings.getText(8));
		for (int i = 0; i < words.size(); i++) {
			// The first word starts a new line under the name and later ones follow after commas;
			// with no words only the line end is added.
			text.append(i == 0 ? "\n" : ", ").append(words.elementAt(i));
		}
		text.append('\n');
	}

	public final void onTick(long timeLeft) {
		secondsLeft = timeLeft;
		MainCanvas.repaintCurrent();
	}

	// Called by WordGame when the game is over.
	public final void onGameOver(WordGame game) {
		// A tie plays the same sound as a win.
		Assets.playSound(game.score >= game.opponent.score ? 0 : 6);
		MainCanvas.repaintCurrent();
	}

	// Called by WordGame when the board is loaded.
	public final void onBoardLoaded(WordGame game) {
		MainCanvas.repaintCurrent();
	}

	public final void onWordFound(String word, Cell lastCell) {
		MainCanvas.repaintCurrent();
	}

	// Called by WordGame whenever the turn starts or ends; a new turn starts with a clean path.
	public final void onTurnChanged() {
		mode = BOARD;
		// A running turn frees the keys and clears the old path; in every case the countdown
		// display goes back to -1 until the next tick.
		if (game.isRunning()) {
			busy = false;
			selection.removeAllElements();
		}
		secondsLeft = -1;
		MainCanvas.repaintCurrent();
	}

	public final void onGameStopped() {
		MainCanvas.repaintCurrent();
	}

	// Called by WordGame when the word waiting for the other phone was withdrawn.
	public final void onWordWithdrawn(WordGame game) {
		MainCanvas.repaintCurrent();
	}
}
