/*
 * Routes several lounge-screen listener interfaces to static LoungeActivity methods, passing the
 * held activity as first argument. One instance serves whichever interface it is registered as;
 * kind picks the target only in call and onRefreshClick, while both scroll callbacks go to a fixed
 * method.
 */
package callbacks;

import com.dordavel.channel.plugin.android.activity.common.error.OnErrorRefreshClickListener;
import com.dordavel.channel.plugin.android.activity.lounge.LoungeActivity;
import com.dordavel.channel.plugin.android.enumerate.StartButtonState;
import com.dordavel.channel.plugin.android.view.coordinator.OnNestedScrollChangeListener;
import com.dordavel.channel.plugin.android.view.coordinator.OnScrollPositionChangedListener;

import java.util.List;

import functions.Function;

public final class LoungeCallbacks implements OnErrorRefreshClickListener,
        OnScrollPositionChangedListener, Function, OnNestedScrollChangeListener {
    public final int kind;
    public final LoungeActivity lounge;

    public LoungeCallbacks(LoungeActivity lounge, int kind) {
        this.kind = kind;
        this.lounge = lounge;
    }

    @Override
    public void call(Object obj) {
        // Kind 3 sends the value as a List to v; any other kind casts it to StartButtonState for
        // A, so pairing a kind with the wrong value type throws ClassCastException.
        switch (this.kind) {
            case 3:
                LoungeActivity.v(this.lounge, (List) obj);
                break;
            default:
                LoungeActivity.A(this.lounge, (StartButtonState) obj);
                break;
        }
    }

    @Override
    public void onRefreshClick() {
        // Kind 0 goes to H and every other kind to D.
        switch (this.kind) {
            case 0:
                LoungeActivity.H(this.lounge);
                break;
            default:
                LoungeActivity.D(this.lounge);
                break;
        }
    }

    @Override
    public void onScrollChange(int percentage, int pixels) {
        LoungeActivity.w(this.lounge, percentage, pixels);
    }

    @Override
    public void onScrollPositionChange(int percentage) {
        LoungeActivity.y(this.lounge, percentage);
    }
}
