/*
 * A Runnable that delays a call on a WebViewYouTubePlayer with a string and a float. kind chooses
 * which of two static player methods runs.
 */
package youtube;

import com.dordavel.channel.plugin.android.view.youtube.player.views.WebViewYouTubePlayer;

public final class WebViewPlayerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;
    public final float value;

    @Override
    public final void run() {
        // Any kind other than 0 or 1 makes run do nothing.
        switch (this.kind) {
            case 0:
                WebViewYouTubePlayer.e((WebViewYouTubePlayer) this.target, (String) this.arg, this.value);
                break;
            case 1:
                WebViewYouTubePlayer.d((WebViewYouTubePlayer) this.target, (String) this.arg, this.value);
                break;
        }
    }

    /**
     * kind is the last parameter, yet it alone decides which method run calls.
     */
    public WebViewPlayerTask(WebViewYouTubePlayer target, String arg, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.value = value;
    }

}
