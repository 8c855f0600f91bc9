package unnamed;

import java.util.Random;

// java.util.Random whose seed is set at creation time.
// Provides nextIndex(n) for uniform random integers in [0, n).
final class SeededRandom extends Random {

    // Creates a random number generator with the given seed.
    // Identical seeds yield identical sequences of random values.
    public SeededRandom(long seed) {
        super(seed);
    }

    // Returns a uniformly distributed non-negative int less than bound.
    // Throws IllegalArgumentException if bound <= 0.
    public final int nextIndex(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // True only for powers of two, because bound & -bound isolates the lowest set bit.
        if ((bound & -bound) == bound) {
            // Power of 2: use bit masking.
            return (int) ((((long) bound) * next(31)) >> 31);
        }
        int value;
        do {
            value = next(31);
        } while ((value - (value % bound)) + (bound - 1) < 0);
        return value % bound;
    }

}
