/*
 * Serves as three callback types depending on the interface it is called through. invoke delivers
 * the stored target as the payload to the EventListener passed in, while call hands the stored
 * target and the incoming YouTubePlayer to LegacyYouTubePlayerView.g. The constructors set kind 0
 * for a YouTubePlayerListener target and 3 for a Dispatcher target.
 */
package youtube;

import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;
import com.dordavel.channel.plugin.android.view.youtube.player.listener.YouTubePlayerListener;
import com.dordavel.channel.plugin.android.view.youtube.player.views.LegacyYouTubePlayerView;

import dispatch.Dispatcher;

import events.EventListener;
import events.EventSource;

import functions.Function;

import util.Listeners;

public final class YouTubePlayerCallback implements Function, Listeners.Event, Dispatcher.Callback {
    public final int kind;
    public final Object target;

    @Override
    public void invoke(Object obj) {
        // The listener arrives as the argument and the payload is the stored target: kind 1 casts
        // it to Exception, every other kind to EventSource.Event.
        switch (this.kind) {
            case 1:
                Exception e = (Exception) this.target;
                EventListener listener = (EventListener) obj;
                listener.onEvent(e);
                break;
            default:
                EventSource.Event event = (EventSource.Event) this.target;
                EventListener eventListener = (EventListener) obj;
                eventListener.onEvent(event);
                break;
        }
    }

    public YouTubePlayerCallback(YouTubePlayerListener target) {
        this.kind = 0;
        this.target = target;
    }

    public YouTubePlayerCallback(Dispatcher target) {
        this.kind = 3;
        this.target = target;
    }

    @Override
    public void call(Object youtubePlayer) {
        // Casts the target to YouTubePlayerListener whatever the kind, matching what the first
        // constructor stores.
        LegacyYouTubePlayerView.g((YouTubePlayerListener) this.target, (YouTubePlayer) youtubePlayer);
    }
}
