package unnamed;

/**
 * Only the fields are set up, and the argument is not used.
 */
final class Bounds {    public int left;
    // True while the game on screen is played over Bluetooth.
    static boolean networkGame;
    public int top = 0;
    public int width;
    public int height;
    Bounds(Display2 unused) {
    }
}
