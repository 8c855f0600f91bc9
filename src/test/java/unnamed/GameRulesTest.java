/*
 * Checks the game rules on objects built directly, without the menus. game(word) gives a bot game
 * over a fixed start word that is not on screen yet. The tests cover dictionary and path fitting,
 * placing and taking back letters, scoring, the end of a game, the bot's own search and the save
 * and load round trip.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

// The rules the jobs rest on: dictionary, placing, paths, the bot's search, end of game, saving.
public class GameRulesTest {

	static {
		// Brings the phone to its main menu once, before any test here builds a game.
		Phone.home();
	}

	// A game against the bot on the given start word, not yet on screen.
	static WordGame game(String word) {
		WordFinder bot = new WordFinder();
		bot.savedWord = word;
		return new WordGame(bot, null);
	}

	static StringBuffer text(String s) {
		return new StringBuffer(s);
	}

	@Test
	public void dictionaryAcceptsListedAndAgreedWordsAndFitsTheBotsPaths() {
		assertTrue(Status.isValid(text("КОТ")));
		assertFalse(Status.isValid(text("КОТЫЩ")));
		GameState.addUserWord("КОТЫЩ");
		assertTrue(Status.isValid(text("КОТЫЩ")));

		String random = Status.randomWord(5);
		assertEquals(5, random.length());
		assertTrue(Status.isValid(text(random)));
		assertNull(Status.randomWord(12));

		// With the free cell in the middle, isValid picks any dictionary word К?Т and writes it
		// into the buffer, keeping both ends. The filled-in word then passes the plain check.
		StringBuffer free = text("К" + WordGame.EMPTY + "Т");
		assertTrue(Status.isValid(free, 2));
		assertEquals('К', free.charAt(0));
		assertEquals('Т', free.charAt(2));
		assertTrue(Status.isValid(free));

		// With no free cell, the path КО must become a three-letter word that starts with КО.
		StringBuffer longer = text("КО");
		assertTrue(Status.isValid(longer, 2));
		assertEquals(3, longer.length());
		assertTrue(longer.toString().startsWith("КО"));
		assertFalse(Status.isValid(text("ЪЪЪ"), 3));
		assertFalse(Status.isValid(text("ЪЪ" + WordGame.EMPTY), 2));
	}

	@Test
	public void lettersGoOnFreeCellsNextToLettersAndComeOffAgain() {
		WordGame game = game("ПЬЕСА");
		// Only (2,1) passes: (2,2) is part of the word itself, and (2,0) is two columns away from
		// it.
		assertFalse(game.hasFilledNeighbor(2, 2));
		assertFalse(game.hasFilledNeighbor(2, 0));
		assertTrue(game.hasFilledNeighbor(2, 1));
		assertFalse(game.isCenterFree(2, 1));
		// (3,2) already holds С. (3,1) is free and lies next to that letter.
		assertFalse(game.placeLetterAt('О', 3, 2));
		assertTrue(game.placeLetterAt('О', 3, 1));
		game.clearSelection();
		assertEquals(WordGame.EMPTY, game.grid[3][1]);
	}

	@Test
	public void usedAndUnknownWordsScoreNothing() {
		WordGame game = game("ПЬЕСА");
		game.placeLetterAt('Щ', 3, 1);
		// An unknown word returns 2 and takes its letter off again. The start word and a word the
		// opponent has already played both return 4, and neither adds to the score.
		assertEquals(2, game.submitWord(text("ЩС")));
		assertEquals(WordGame.EMPTY, game.grid[3][1]);
		game.placeLetterAt('Ы', 3, 1);
		assertEquals(4, game.submitWord(text("ПЬЕСА")));
		game.opponent.words.addElement("ОСА");
		game.placeLetterAt('О', 3, 1);
		assertEquals(4, game.submitWord(text("ОСА")));
		assertEquals(0, game.score);
	}

	@Test
	public void gameEndsWhenTheBoardIsFullOrBothPassInTurn() {
		WordGame full = game("ПЬЕСА");
		for (int i = 0; i < 25; i++) {
			// Fills every free cell except index 16, which is row 3, column 1, so one О there
			// completes the board.
			if (full.grid[i / 5][i % 5] == WordGame.EMPTY && i != 16) {
				full.grid[i / 5][i % 5] = 'Ы';
			}
		}
		full.placeLetterAt('О', 3, 1);
		assertFalse(full.finished);
		// The word that fills the last cell returns 1 and ends the game.
		assertEquals(1, full.submitWord(text("ОСА")));
		assertTrue(full.finished);

		WordGame passed = game("ПЬЕСА");
		passed.passed = true;
		// setRunning(true) checks the passes: one pass leaves the game open, and passes by both
		// sides end it.
		passed.setRunning(true);
		assertFalse(passed.finished);
		passed.opponent.passed = true;
		passed.setRunning(true);
		assertTrue(passed.finished);
		passed.setRunning(false);
	}

	@Test
	public void botPlaysADictionaryWordThroughItsNewLetter() {
		GameState.setBotLevel(32);
		WordGame game = game("ПЬЕСА");
		GameState.setCurrentGame(game);
		// The bot's move needs a board screen on the canvas to finish on. run() is called here on
		// the test thread, with the game stopped.
		Phone.canvas().pushScreen(new Display2());
		game.setRunning(false);
		game.opponent.run();
		String word = (String) game.opponent.words.lastElement();
		assertTrue(word, Status.isValid(text(word)));
		assertTrue(word, word.length() <= 5);
		Phone.waitFor("the bot's move to end", new Phone.Condition() {
			public boolean holds() {
				return GameState.getCurrentGame().isRunning();
			}
		});
		int letters = 0;
		for (int i = 0; i < 25; i++) {
			char letter = game.grid[i / 5][i % 5];
			// The centre column holds the start word, so any letter outside it is the bot's new
			// letter.
			if (letter != WordGame.EMPTY && i % 5 != 2) {
				letters++;
				assertTrue(word, word.indexOf(letter) >= 0);
			}
		}
		assertEquals(1, letters);
		assertEquals(word.length(), game.opponent.score);
		Phone.home();
	}

	@Test
	public void savedGameLoadsBackWhole() throws Exception {
		WordGame game = game("ПЬЕСА");
		game.grid[3][1] = 'О';
		game.score = 3;
		game.foundWords.addElement("ОСА");
		game.opponent.words.addElement("ДА");
		game.opponent.score = 2;
		game.running = false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		game.save(new DataOutputStream(bytes));
		WordGame loaded = WordGame.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("ПЬЕСА", loaded.currentWord);
		assertEquals('О', loaded.grid[3][1]);
		assertEquals(3, loaded.score);
		assertEquals(game.foundWords, loaded.foundWords);
		assertEquals(game.opponent.words, loaded.opponent.words);
		assertEquals(2, loaded.opponent.score);
		// After the round trip the opponent's type is 1 for this bot opponent.
		assertEquals(1, loaded.opponent.type);
		assertFalse(loaded.isRunning());
		// A stream of ten zero bytes does not load as a game, and gives null.
		assertNull(WordGame.load(new DataInputStream(new ByteArrayInputStream(new byte[10]))));
	}
}
