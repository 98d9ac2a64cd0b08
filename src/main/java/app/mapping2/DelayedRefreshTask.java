/*
 * Re-pairs the default gamepad as a Kotlin no-argument function. It removes the current default
 * gamepad's pairing, blocks the calling thread for three seconds, then looks the default gamepad
 * up again and connects it. Each lookup is null-checked on its own, so a missing gamepad only
 * skips that step.
 */
package app.mapping2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

public final class DelayedRefreshTask extends Lambda<Unit> implements Function0<Unit> {
    public static final DelayedRefreshTask INSTANCE = new DelayedRefreshTask();

    public DelayedRefreshTask() {
        // Arity 0 matches Function0.
        super(0);
    }

    @Override
    public Unit invoke() {
        try {
            GamepadAdminList adminList = GamepadAdminList.INSTANCE;
            Gamepad defaultGamepad = adminList.getDefaultGamepad();
            if (defaultGamepad != null) {
                defaultGamepad.removePair();
            }
            Thread.sleep(3000L);
            // The default gamepad is fetched again after the pause instead of reusing the first
            // reference.
            Gamepad defaultGamepad2 = adminList.getDefaultGamepad();
            if (defaultGamepad2 != null) {
                defaultGamepad2.connect();
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any throwable, including InterruptedException from the sleep, reaches the caller
            // unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (from Thread.sleep) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
