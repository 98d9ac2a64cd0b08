package app.mapping2;

import gamepad.Gamepad;

/**
 * Waits one second, then reconnects the given gamepad. Calling it blocks the thread for that
 * second.
 */
public final class DelayedUploadTask extends li.g_2 implements ki.a_2 {
    public final Gamepad gamepad;

    public DelayedUploadTask(Gamepad gamepad) {
        super(0);
        this.gamepad = gamepad;
    }

    @Override
    public Object b() {
        try {
            Thread.sleep(1000L);
            this.gamepad.reconnect();
            // The battery request comes after reconnect so it goes over the new connection.
            this.gamepad.requestBattery();
            return zh.h_2.a;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (from Thread.sleep) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
