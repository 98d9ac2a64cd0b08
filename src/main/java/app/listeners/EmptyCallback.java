/*
 * A ResultCallback that ignores every result, shared through one static instance for callers
 * needing a no-op.
 */
package app.listeners;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public final class EmptyCallback implements ResultCallback<Result> {

    public static final EmptyCallback instance = new EmptyCallback();

    @Override
    public final void onResult(Result status) {
    }
}
