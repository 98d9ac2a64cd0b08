/*
 * Forwards a view click, along with the clicked view, to one of four static LoungeActivity methods
 * chosen by kind, letting one class serve several buttons.
 */
package callbacks;

import android.view.View;

import com.dordavel.channel.plugin.android.activity.lounge.LoungeActivity;

public final class LoungeClickListener implements View.OnClickListener {
    public final int kind;
    public final LoungeActivity lounge;

    public LoungeClickListener(LoungeActivity lounge, int kind) {
        this.kind = kind;
        this.lounge = lounge;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0, 1 and 2 pick B, C and E; any other value, negatives included, falls through to
        // G.
        switch (this.kind) {
            case 0:
                LoungeActivity.B(this.lounge, v);
                break;
            case 1:
                LoungeActivity.C(this.lounge, v);
                break;
            case 2:
                LoungeActivity.E(this.lounge, v);
                break;
            default:
                LoungeActivity.G(this.lounge, v);
                break;
        }
    }
}
