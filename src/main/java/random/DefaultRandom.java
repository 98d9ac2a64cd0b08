/*
 * Supplies the calling thread's own Random from a thread-local store, which RandomBase's nextInt
 * delegates to.
 */
package random;

import java.util.Random;

public final class DefaultRandom extends RandomBase {
    public final RandomThreadLocal randomStorage = new RandomThreadLocal();
    @Override
    public Random getRandom() {
        Object obj = randomStorage.get();
        return (Random) obj;
    }
}
