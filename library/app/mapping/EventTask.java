/*
 * Runnable that stores a target object and one int, then dispatches on run by the kind its
 * constructor set. Kind 2 clears the entries for an id from a q8.j_2 store. Kind 3 sends a
 * progress value to a download view, kind 4 passes the int to WebViewYouTubePlayer.c, and kind 5
 * or any other value passes it to callbackHolder.b.c.
 */
package app.mapping;

import com.dordavel.channel.plugin.android.activity.download.DownloadPresenter;
import com.dordavel.channel.plugin.android.view.youtube.player.views.WebViewYouTubePlayer;

import java.util.Iterator;

import q8.t0_2;

/**
 * Runnable carrying a target object and an int argument; {@code kind} selects which callback runs.
 */
public final class EventTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    public EventTask(DownloadPresenter.b_2 progressTask, int progress) {
        kind = 3;
        target = progressTask;
        arg = progress;
    }

    public EventTask(WebViewYouTubePlayer player, int value) {
        kind = 4;
        target = player;
        arg = value;
    }

    public EventTask(kc.i_2.a_2 callbackHolder, int value) {
        kind = 5;
        target = callbackHolder;
        arg = value;
    }

    public EventTask(q8.j_2 store, int targetId) {
        kind = 2;
        target = store;
        arg = targetId;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                q8.j_2 store = (q8.j_2) this.target;
                int targetId = this.arg;
                t0_2 targetState = store.i.get(targetId);
                e.o_2.f(
                        targetState != null, "Tried to release nonexistent target: %s", targetId);

                // Each document tied to the id goes to store.a.d().h before targetState goes to
                // store.a.d().f. Only after that are the map entries removed.
                Iterator<r8.h_2> iterator = store.g.t(targetId).iterator();
                while (iterator.hasNext()) {
                    r8.h_2 document = iterator.next();
                    store.a.d().h(document);
                }

                store.a.d().f(targetState);

                // Two maps are cleared: store.i by the id and store.j by the state's own key,
                // targetState.a.
                store.i.remove(targetId);
                store.j.remove(targetState.a);
                return;
            case 3:
                DownloadPresenter.b_2 progressTask = (DownloadPresenter.b_2) this.target;
                int progress = this.arg;
                // The progress int reaches the view through the presenter's outer instance.
                progressTask.this$0.view.onProgressUpdate(progress);
                return;
            case 4:
                WebViewYouTubePlayer.c((WebViewYouTubePlayer) this.target, this.arg);
                return;
            case 5:
            default:
                kc.i_2.a_2 callbackHolder = (kc.i_2.a_2) this.target;
                int value = this.arg;
                callbackHolder.b.c(value);
        }
    }
}
