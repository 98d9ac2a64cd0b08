/*
 * Adapts LoungePresenter to four callback interfaces, passing the held presenter to its static
 * methods. The no-argument call always goes to d and accept always to j; only call(Object) looks
 * at kind, casting the value to the type its target takes. Callers must pair each kind with a
 * value of the matching type, or the cast throws ClassCastException.
 */
package callbacks;

import com.dordavel.channel.plugin.android.activity.lounge.LoungePresenter;
import com.dordavel.channel.plugin.android.activity.lounge.enumerate.PreviewState;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.AppMessengerUri;
import com.dordavel.channel.plugin.android.network.ApiCaller;

import java.util.List;

import functions.Function;
import functions.TripleConsumer;

public final class LoungePresenterCallback implements Function, TripleConsumer, ApiCaller.CompleteFunction, ApiCaller.SuccessFunction {
    public final int kind;
    public final LoungePresenter presenter;

    public LoungePresenterCallback(LoungePresenter presenter, int kind) {
        this.kind = kind;
        // The switch has only a default branch, so every kind stores the presenter the same way.
        switch (kind) {
            default:
                this.presenter = presenter;
                break;
        }
    }

    @Override
    public void call() {
        LoungePresenter.d(this.presenter);
    }

    @Override
    public void call(Object obj) {
        // Kinds 0, 1, 2, 4 and 5 map to c, l, m, e and b; kind 3 and any other value reach h with
        // the value cast to AppMessengerUri.
        switch (this.kind) {
            case 0:
                LoungePresenter.c(this.presenter, (PreviewState) obj);
                break;
            case 1:
                LoungePresenter.l(this.presenter, (ProfileEntity) obj);
                break;
            case 2:
                LoungePresenter.m(this.presenter, (String) obj);
                break;
            case 4:
                LoungePresenter.e(this.presenter, (SocketStatus) obj);
                break;
            case 5:
                LoungePresenter.b(this.presenter, (List) obj);
                break;
            default:
                LoungePresenter.h(this.presenter, (AppMessengerUri) obj);
                break;
        }
    }

    @Override
    public void accept(Object obj, Object obj2, Object obj3) {
        // The first argument is cast to List and the other two to Integer before reaching j.
        LoungePresenter.j(this.presenter, (List) obj, (Integer) obj2, (Integer) obj3);
    }
}
