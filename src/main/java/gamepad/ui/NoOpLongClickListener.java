/*
 * Because the listener holds no state, the single shared instance can serve every view.
 */
package gamepad.ui;

import android.view.View;

// Consumes long clicks without acting on them
public final class NoOpLongClickListener implements View.OnLongClickListener {
    public static final NoOpLongClickListener instance = new NoOpLongClickListener();

    public NoOpLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returning true tells Android the long click was handled, so no further long-click
        // handling runs.
        return true;
    }
}
