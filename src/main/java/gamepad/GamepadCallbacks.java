package gamepad;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives connection, data, battery and log events from a {@link GamepadCore}.
 */
public interface GamepadCallbacks {

    void onBatteryChanged(GamepadCore gamepadCore, float batteryLevel);

    void onConnected(GamepadCore gamepadCore);

    void onDataReceived(GamepadCore gamepadCore, byte[] options);

    void onDisconnected(GamepadCore gamepadCore);

    /**
     * GamepadCore sends priority 3 from logDebug, 4 from logInfo and 5 from logError.
     */
    void onLog(int priority, String tag, String message);

    /** Argument checks for {@link #onDataReceived}. */
    final class CallbacksDefaults {
        /**
         * Throws if gamepadCore or options is null; callbacks itself is not checked.
         */
        public static void checkArguments(GamepadCallbacks callbacks, GamepadCore gamepadCore, byte[] options) {
            Intrinsics.checkNotNullParameter(gamepadCore, "gamepadCore");
            Intrinsics.checkNotNullParameter(options, "options");
        }
    }
}
