package app.listeners;

import com.tellaren.shaksapp.MainActivity;

import callbacks.CallbackResult;
import callbacks.ResultCallback;

/**
 * Shared no-op callback that always ignores the result status.
 */
public final class EmptyCallback implements ResultCallback {

    public static final EmptyCallback instance = new EmptyCallback();

    @Override
    public final void onResult(CallbackResult status) {
        int i = MainActivity.initMarker;
    }
}
