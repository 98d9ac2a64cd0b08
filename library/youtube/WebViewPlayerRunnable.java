/*
 * Runnable that calls one of four static WebViewYouTubePlayer methods on the held player, chosen
 * by kind, so each player action can be handed over as a plain Runnable.
 */
package youtube;

import com.dordavel.channel.plugin.android.view.youtube.player.views.WebViewYouTubePlayer;

public final class WebViewPlayerRunnable implements Runnable {
    public final int kind;
    public final WebViewYouTubePlayer player;

    public WebViewPlayerRunnable(WebViewYouTubePlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    public final void run() {
        // Kinds 0, 1 and 2 pick g, f and a; any other kind picks h.
        switch (this.kind) {
            case 0:
                WebViewYouTubePlayer.g(this.player);
                break;
            case 1:
                WebViewYouTubePlayer.f(this.player);
                break;
            case 2:
                WebViewYouTubePlayer.a(this.player);
                break;
            default:
                WebViewYouTubePlayer.h(this.player);
                break;
        }
    }
}
