/*
 * Waits one second on the calling thread, then reconnects the held gamepad and requests its
 * battery level, all as a Kotlin no-argument function.
 */
package app.mapping2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import gamepad2.Gamepad;

public final class DelayedUploadTask extends Lambda<Unit> implements Function0<Unit> {
    public final Gamepad gamepad;

    public DelayedUploadTask(Gamepad gamepad) {
        super(0);
        this.gamepad = gamepad;
    }

    @Override
    public Unit invoke() {
        try {
            Thread.sleep(1000L);
            // The reconnect is issued before the battery request.
            this.gamepad.reconnect();
            this.gamepad.requestBattery();
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // InterruptedException and any other throwable pass through sneakyThrow unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (from Thread.sleep) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
