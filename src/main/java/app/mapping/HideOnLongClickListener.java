/*
 * Hides the long-pressed view while keeping its layout space, and returns true to consume the
 * long-click.
 */
package app.mapping;

import android.view.View;

import com.tellaren.shaksapp.services.KeyMappingActivity;

public final class HideOnLongClickListener implements View.OnLongClickListener {
    public HideOnLongClickListener() {}

    /**
     * Stateless, so one shared instance serves every view.
     */
    public static final HideOnLongClickListener instance = new HideOnLongClickListener();

    @Override
    public final boolean onLongClick(View v) {
        v.setVisibility(View.INVISIBLE);
        return true;
    }
}
