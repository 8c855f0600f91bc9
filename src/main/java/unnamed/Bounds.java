package unnamed;

/**
 * Only the fields are set up, and the argument is not used.
 */
final class Bounds {    public int left;
    public int top = 0;
    public int width;
    public int height;
    Bounds(Display2 unused) {
    }
}
