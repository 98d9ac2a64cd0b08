/*
 * Click listener that ignores every press; the shared INSTANCE saves allocating one per view.
 */
package app.dispatch2;

import android.view.View;

/**
 * No-op click listener.
 */
public final class EmptyButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Intentionally empty.
    }

    public static final EmptyButtonClickListener INSTANCE = new EmptyButtonClickListener();
}
