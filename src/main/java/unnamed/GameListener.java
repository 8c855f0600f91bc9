package unnamed;

// Callback interface for events fired during a WordGame lifecycle.
public interface GameListener {

    // Fired every second while the game timer is in its last 30 seconds.
    void onTick(long timeLeft);


    // Fired when the game is over: the board is full or both players passed in turn.
    void onGameOver(WordGame game);


    // Fired when the board is loaded with its start word, and when a game is resumed.
    void onBoardLoaded(WordGame game);


    // Fired when a word is found and scored.
    // word is the characters read from the board; newCell is the cell of the new letter.
    void onWordFound(String word, Cell newCell);


    // Fired whenever the player's turn starts or ends.
    void onTurnChanged();


    // Fired when the game is stopped, for example when the player leaves or the link is lost.
    void onGameStopped();


    // Fired when the word waiting for the other phone's answer is withdrawn.
    void onWordWithdrawn(WordGame game);

}
