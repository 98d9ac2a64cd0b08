/*
 * Records each new selection array from the option list on the activity's checkedItems field.
 */
package app.mapping;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import gamepad2.OptionListAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class CheckedItemsListener implements OptionListAdapter.OnSelectionChangedListener {
    public final KeyMappingActivity activity;

    public CheckedItemsListener(KeyMappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(final boolean[] items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // The array is stored, not copied, so the activity shares it with the caller.
        this.activity.checkedItems = items;
    }
}
