/*
 * Plays games against the bot through the phone's keys, as a user would. startGame walks the menus
 * to the game screen and returns the game it opened, and waitForTurn polls until that game runs
 * and the screen shows its stopped status. Each test starts from the main menu, so tests do not
 * depend on each other's state. The tests cover where a random start word goes, a typed start word
 * followed by a refused word, an accepted word and the bot's answer, the in-game menu with pause,
 * pass, leave and continue, and the move countdown.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Jobs of a game against the bot, played with the keys on the game screen.
public class BotGameTest {

	static WordGame startGame(int variant) {
		Phone.home();
		Phone.choose(1);
		Phone.choose(39);
		Phone.choose(variant);
		// The variant's menu choice must end on the board screen, or the returned game would not
		// be the one shown.
		assertTrue(Phone.screen() instanceof Display2);
		return GameState.getCurrentGame();
	}

	static void waitForTurn(final WordGame game) {
		Phone.waitFor("the player's turn", new Phone.Condition() {
			public boolean holds() {
				// Both must hold: the bot's move is only over once the game runs again and the
				// board has left its busy status.
				return game.isRunning() && Display2.getStatus((Display2) Phone.screen()) == Display2.stoppedStatus();
			}
		});
	}

	@Test
	public void randomWordStandsInTheCentreColumnWithThePlayerToMove() {
		WordGame game = startGame(41);
		assertEquals(5, game.currentWord.length());
		assertTrue(Status.isValid(new StringBuffer(game.currentWord)));
		// The start word is laid down the centre column, top to bottom, one letter a row.
		for (int row = 0; row < 5; row++) {
			assertEquals(game.currentWord.charAt(row), game.grid[row][2]);
		}
		assertTrue(game.isRunning());
	}

	@Test
	public void enteredWordThenPlayerWordsAndTheBotsAnswer() {
		WordGame game = startGame(42);
		// Under this variant no word is chosen, and the game gets its word only once all five
		// centre cells hold letters.
		assertNull(game.currentWord);
		String start = "ПЬЕСА";
		for (int row = 0; row < 5; row++) {
			Phone.putLetter(row, 2, start.charAt(row));
		}
		assertEquals(start, game.currentWord);

		// Not in the dictionary: refused and the letter taken off.
		Phone.putLetter(3, 1, 'Щ');
		// A path is given as row, column pairs, here (3,1) then (3,2), which spell Щ then С.
		Phone.playPath(new int[] { 3, 1, 3, 2 });
		assertEquals(Strings.getText(65), Phone.field(Phone.screen(), "panelText"));
		assertEquals(WordGame.EMPTY, game.grid[3][1]);
		// Closes the refusal panel so that the next keys reach the board.
		Phone.fire();

		// A path only grows by neighbours: (0, 2) is not next to the new letter and stays out.
		Phone.putLetter(3, 1, 'О');
		Phone.playPath(new int[] { 3, 1, 0, 2, 3, 2, 4, 2 });
		// The cells that are kept spell О, С, А, and the score of 3 is one point for each letter.
		assertEquals(3, game.score);
		assertTrue(game.foundWords.contains("ОСА"));

		waitForTurn(game);
		String answer = (String) game.opponent.words.lastElement();
		assertTrue(answer, Status.isValid(new StringBuffer(answer)));
		assertEquals(answer.length(), game.opponent.score);
		int letters = 0;
		for (int i = 0; i < 25; i++) {
			letters += game.grid[i / 5][i % 5] == WordGame.EMPTY ? 0 : 1;
		}
		// Seven letters are on the board: the five of the start word, the player's О and the one
		// letter the bot added.
		assertEquals(7, letters);
	}

	@Test
	public void gameMenuPausesPassesAndLeavesAndContinueRestoresTheGame() {
		WordGame game = startGame(41);
		Display2 board = (Display2) Phone.screen();
		Phone.key(Phone.LEFT_SOFT);
		String score = (String) Phone.invoke(board, "scoreText");
		// The score text starts with the player's line and has the opponent's line after it. Both
		// show 0 here.
		assertTrue(score, score.startsWith(GameState.getPlayerName() + ": 0") && score.indexOf(game.opponent.getName() + ": 0") > 0);
		Phone.fire();

		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(Display2.pausedStatus(), Display2.getStatus(board));
		// The pass item is one step below the first item of the paused menu.
		Phone.down(1);
		Phone.fire();
		assertTrue(game.passed);

		waitForTurn(game);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.down(4);
		Phone.fire();
		// The second press answers the panel that the leave item brings up, and that returns to
		// the main menu.
		Phone.fire();
		assertSame(ScreenFactory.getMainMenu(), Phone.screen());

		Phone.choose(0);
		WordGame resumed = GameState.getCurrentGame();
		// Continuing loads a new game object from the saved one, so only its contents are
		// compared.
		assertNotSame(game, resumed);
		assertEquals(game.currentWord, resumed.currentWord);
		assertEquals(game.foundWords, resumed.foundWords);
		assertEquals(game.opponent.words, resumed.opponent.words);
		assertEquals(game.opponent.score, resumed.opponent.score);
		assertTrue(resumed.isRunning());
		for (int i = 0; i < 25; i++) {
			assertEquals(game.grid[i / 5][i % 5], resumed.grid[i / 5][i % 5]);
		}
	}

	@Test
	public void countdownShowsTheLastSecondsAndPassesTheTurnAtZero() {
		final WordGame game = startGame(41);
		// The clock is cut to two seconds while the game is stopped, and then started again from
		// there.
		game.setRunning(false);
		Phone.setField(game, "savedTimeLeft", Integer.valueOf(2));
		game.setRunning(true);
		final Display2 board = (Display2) Phone.screen();
		Phone.waitFor("the seconds to show", new Phone.Condition() {
			public boolean holds() {
				return ((String) Phone.invoke(board, "statusText")).startsWith(Strings.getText(28));
			}
		});
		Phone.waitFor("the turn to pass", new Phone.Condition() {
			public boolean holds() {
				// At zero the turn passes by itself, and the game stops for the opponent's move.
				return game.passed && !game.isRunning();
			}
		});
	}
}
