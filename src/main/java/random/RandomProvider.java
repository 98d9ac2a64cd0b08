/*
 * Declares the nextInt contract and two shared instances: SECURE_RANDOM, backed by per-thread
 * SecureRandom objects, and DEFAULT, a serializable wrapper forwarding to it.
 */
package random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomProvider {
    /**
     * Serializable instance that delegates to {@link #SECURE_RANDOM}.
     */
    public static final SerializableRandom DEFAULT = new SerializableRandom(null);
    public static final RandomProvider SECURE_RANDOM = new DefaultRandom(); // a thread-local java.security.SecureRandom


    public static final class SerializableRandom extends RandomProvider implements Serializable {

        public SerializableRandom(DefaultConstructorMarker marker) {}

        @Override
        public int nextInt() {
            // SECURE_RANDOM is read at call time, so DEFAULT works despite being created first,
            // and a deserialized copy holds no random state of its own.
            RandomProvider p = RandomProvider.SECURE_RANDOM;
            return p.nextInt();
        }
    }

    /**
     * Returns a random integer.
     */
    public abstract int nextInt();
}
