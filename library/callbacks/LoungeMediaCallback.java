/*
 * Binds a presenter and a key to a network call: call() on completion passes the key to
 * LoungePresenter.a, and call(Object) on success passes the key plus the result cast to
 * LoungeMediaRepo to LoungePresenter.f.
 */
package callbacks;

import com.dordavel.channel.plugin.android.activity.lounge.LoungePresenter;
import com.dordavel.channel.plugin.android.model.repo.LoungeMediaRepo;
import com.dordavel.channel.plugin.android.network.ApiCaller;

public final class LoungeMediaCallback implements ApiCaller.CompleteFunction, ApiCaller.SuccessFunction {
    public final LoungePresenter presenter;
    /**
     * Handed back unchanged to both presenter methods.
     */
    public final String key;

    public LoungeMediaCallback(LoungePresenter presenter, String key, int kind) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void call() {
        LoungePresenter.a(this.presenter, this.key);
    }

    @Override
    public void call(Object obj) {
        LoungePresenter.f(this.presenter, this.key, (LoungeMediaRepo) obj);
    }
}
