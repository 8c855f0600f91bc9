package unnamed;

// Callback interface for events fired during a WordGame lifecycle.
public interface GameListener {

    // Fired every second while the game timer is in its last 30 seconds.
    void onTick(long timeLeft);


    // Fired when the game engine starts.
    void onGameStarted(WordGame game);


    // Fired when the game engine stops.
    void onGameFinished(WordGame game);


    // Fired when a word is found and scored.
    // word is the characters read from the board; lastCell is the last cell on the path.
    void onWordFound(String word, Cell lastCell);


    // Fired when a word is rejected by the dictionary.
    void onWordRejected();


    // Fired when the countdown timer reaches 0.
    void onTimeUp();


    // Fired when the board or cursor state changes.
    void onBoardChanged(WordGame game);

}
