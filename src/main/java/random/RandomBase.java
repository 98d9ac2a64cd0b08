package random;

import java.util.Random;

/**
 * Wraps a {@link Random} instance to match the {@link RandomProvider} API.
 */
public abstract class RandomBase extends RandomProvider {

    /**
     * Returns the {@link Random} instance to delegate to.
     */
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        // Fetched on every call, so a per-thread getRandom hands each thread its own instance.
        Random rnd = getRandom();
        return rnd.nextInt();
    }
}
