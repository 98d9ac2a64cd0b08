/*
 * Global-layout listener that forwards each layout pass to either LoungeActivity.z or
 * GradientHeaderCoordinatorLayout.b. Each constructor fixes kind to match the type of the target
 * it stores, so the cast in onGlobalLayout agrees with what was stored.
 */
package callbacks;

import android.view.ViewTreeObserver;

import com.dordavel.channel.plugin.android.activity.lounge.LoungeActivity;
import com.dordavel.channel.plugin.android.view.coordinator.GradientHeaderCoordinatorLayout;

public final class LoungeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    /**
     * Typed as Object so one field can hold either target; kind records which type it holds.
     */
    public final Object target;

    public LoungeLayoutListener(LoungeActivity target) {
        this.kind = 0;
        this.target = target;
    }

    public LoungeLayoutListener(GradientHeaderCoordinatorLayout target) {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                LoungeActivity.z((LoungeActivity) this.target);
                break;
            default:
                GradientHeaderCoordinatorLayout.b((GradientHeaderCoordinatorLayout) this.target);
                break;
        }
    }
}
