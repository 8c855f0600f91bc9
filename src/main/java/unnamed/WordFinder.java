package unnamed;

import java.util.Vector;

// Bot player task that searches the board for dictionary words
// and reports the first new one it finds to the game screen.
public final class WordFinder extends Task {

    // Random player names for playerInfo display.
    private String[] playerNames = {"\u0412\u0430\u043d\u044f", "\u041f\u0435\u0442\u044f", "\u0421\u0430\u0448\u0430", "\u0410\u0440\u043a\u0430\u0434\u0438\u0439", "\u041c\u0430\u043a\u0441"};

    // Hashes of candidate words that failed the dictionary check, to skip them later.
    Vector usedWordHashes;

    // Creates the word finder task with a random player name.
    public WordFinder() {
        super("");
        usedWordHashes = new Vector(1000);
        // Marks this task as the bot type.
        type = 1;

        // Pick a random display name for the bot.
        SeededRandom r = new SeededRandom(System.currentTimeMillis());
        // Seeded from the clock, so the display name changes from one start to the next.
        name = playerNames[r.nextIndex(playerNames.length)];
    }

    // Creates a task with the given name.
    protected WordFinder(String name) {
        super(name);
        usedWordHashes = new Vector(1000);
    }

    // Returns 1 if the word is in the dictionary, otherwise 2.
    public final int checkWord(StringBuffer word) {
        if (Status.isValid(word)) {
            return 1;
        }
        return 2;
    }

    // Returns null when the player enters the start word, otherwise the saved start word or a
    // random five-letter word.
    public final String getStartWord() {
        if (enterStartWord) {
            return null;
        }
        if (savedWord != null) {
            return savedWord;
        }
        return Status.randomWord(5);
    }

    // Searches the board for a new dictionary word and reports it to the
    // screen; reports failure when nothing is found in time.
    protected final void execute() {
        int level = GameState.getBotLevel();
        stopped = false;

        // Map the bot level to a word length range.
        int minLen, maxLen;
        // Example: level 34 searches words of 5 to 8 letters; any value other than 33 or 34
        // searches 1 to 4.
        switch (level) {
        case 33:
            minLen = 3; maxLen = 5; break;
        case 34:
            minLen = 5; maxLen = 8; break;
        default:
            minLen = 1; maxLen = 4; break;
        }

        long startTime = System.currentTimeMillis();

        while (!stopped) {
            passed = false;

            // Advance cursor and evaluate candidates.
            if (!owner.advanceCursor()) {
                // Exhausted at current length.
                if (minLen >= 3) {
                    // Lower the minimum length by 3 and retry.
                    owner.fresh = true;
                    maxLen = minLen;
                    minLen -= 3;
                    if (minLen < 2) {
                        minLen = 2;
                    }
                    continue;
                }
                // With minLen under 3 there is nothing lower to try, so the search gives up.
                break;
            }

            // A static field: the cap set here applies to every WordGame, not just this task's
            // owner.
            WordGame.MAX_WORD = maxLen + 1;

            if (stopped) return;

            StringBuffer word;
            while ((word = owner.findNextWord()) != null) {
                // stopped is checked often so a stop request ends the search quickly.
                if (stopped) return;

                int len = word.length();
                if (len < minLen) {
                    continue;
                }

                // Build numeric ID for retry tracking.
                String wordStr = word.toString();
                // Only the hash is kept, so two different words with the same hash count as
                // already rejected.
                Integer code = new Integer(wordStr.hashCode());

                if (usedWordHashes.contains(code)) {
                    continue;
                }

                if (Status.isValid(word, owner.getCurrentLength())) {
                    if (stopped) return;

                    // Skips words the owner already has, so only a new word is reported.
                    if (owner.isUsed(word)) {
                        continue;
                    }

                    // Valid word found in dictionary -- report it.
                    synchronized (owner) {
                        // stopped is reset here so the next execute begins from a clean state.
                        if (stopped) { stopped = false; return; }

                        words.addElement(word.toString());
                        if (screen == null)
                            throw new IllegalStateException("No listener found");

                        // Longer words add more to score.
                        score += word.length();
                        screen.wordFound();

                        // Return from execute so job ends.
                        return;
                    }
                }

                // Not a dictionary word -- remember it.
                if (usedWordHashes.size() < 1000) {
                    usedWordHashes.addElement(code);
                }
            }

            // Timeout check.
            long elapsed = System.currentTimeMillis() - startTime;
            // Example: two minutes per move give a 120000 ms limit.
            if (elapsed > GameState.getMoveMinutes() * 60 * 1000) {
                break;
            }

            // Step down by 2 per level after 10 seconds.
            if (elapsed > 10000 && minLen >= 3) {
                // The clock is reset, so each step down gets its own 10 s and the overall limit
                // restarts.
                startTime = System.currentTimeMillis();
                owner.fresh = true;
                maxLen = minLen;
                minLen -= 2;
                if (minLen < 2) {
                    minLen = 2;
                }
            }
        }

        if (stopped) {
            return;
        }

        // No more words found -- report empty to the game.
        passed = true;
        // Failure is only reported when a screen is present; with no screen the search ends silently.
        if (screen != null) {
            screen.onOpponentPassed();
        }
    }

    // Always returns true.
    protected final boolean requestRestart() {
        return true;
    }

    // No-op.
    protected final void answerWord(boolean accepted) {
    }

}
