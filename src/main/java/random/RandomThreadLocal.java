package random;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Thread-local storage that gives each thread its own {@link SecureRandom}.
 */
public final class RandomThreadLocal extends ThreadLocal<Random>{

    /**
     * Runs once per thread, on its first get when no value has been set.
     */
    @Override
    public Random initialValue() {
        return new SecureRandom();
    }
}
