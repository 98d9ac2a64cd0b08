package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tellaren.shaksapp.ConnectedGamepadFragment;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.directions.DirectionsFragment;

import config.RemoteConfigReader;
import context.AppContext;
import runtime.Intrinsics;
import text.StringUtils;

/**
 * One click listener class serves many targets. The constructor sets kind, and kind decides how
 * target is cast and which handler gets the click.
 */
public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler2(ConnectedGamepadFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public ClickHandler2(DirectionsFragment directionsFragment) {
        this.kind = 1;
        this.target = directionsFragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        String link;
        // Kind is fixed at construction; the library kinds 2..23 are in library/.
        switch (kind) {
            case 0:
                int marker = ConnectedGamepadFragment.initMarker;
                Intrinsics.checkNotNullParameter((ConnectedGamepadFragment) target, "this$0");
                ((ConnectedGamepadFragment) target).requireActivity().onBackPressed();
                return;
            case 1:
                DirectionsFragment directionsFragment = (DirectionsFragment) target;
                int directionsMarker = DirectionsFragment.initMarker;
                Intrinsics.checkNotNullParameter(directionsFragment, "this$0");
                // The clicked view's id picks a remote config key. Any id not listed here yields
                // an empty link.
                switch (view.getId()) {
                    case R.id.menu_all_game_list:
                        // Each case reads remote config again at click time, so a newly fetched
                        // value applies without rebuilding the listener.
                        com.google.firebase.remoteconfig.a_2 remoteConfig1 = RemoteConfigReader.getRemoteConfig(AppContext.instance);
                        link = remoteConfig1.c("support_all_list");
                        break;
                    case R.id.menu_game_list:
                        com.google.firebase.remoteconfig.a_2 remoteConfig2 = RemoteConfigReader.getRemoteConfig(AppContext.instance);
                        link = remoteConfig2.c("menu_game_list");
                        break;
                    case R.id.menu_gamepad_manual:
                        com.google.firebase.remoteconfig.a_2 remoteConfig3 = RemoteConfigReader.getRemoteConfig(AppContext.instance);
                        link = remoteConfig3.c("manual_web");
                        break;
                    case R.id.menu_mapping_list:
                        com.google.firebase.remoteconfig.a_2 remoteConfig4 = RemoteConfigReader.getRemoteConfig(AppContext.instance);
                        link = remoteConfig4.c("support_mapping_list");
                        break;
                    case R.id.menu_video_guide:
                        com.google.firebase.remoteconfig.a_2 remoteConfig5 = RemoteConfigReader.getRemoteConfig(AppContext.instance);
                        link = remoteConfig5.c("youtube_web");
                        break;
                    default:
                        link =  new String();
                        break;
                }
                // A blank remote value falls back to the bundled string resource for the same menu
                // item. Example: a blank "youtube_web" opens link_youtube_page. Both switches must
                // list the same ids.
                if (StringUtils.isBlank(link)) {
                    switch (view.getId()) {
                        case R.id.menu_all_game_list:
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(directionsFragment.getString(R.string.link_support_game_list)));
                            break;
                        case R.id.menu_game_list:
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(directionsFragment.getString(R.string.link_support_android_list)));
                            break;
                        case R.id.menu_gamepad_manual:
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(directionsFragment.getString(R.string.link_manual_page)));
                            break;
                        case R.id.menu_mapping_list:
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(directionsFragment.getString(R.string.link_support_mapping_list)));
                            break;
                        case R.id.menu_video_guide:
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(directionsFragment.getString(R.string.link_youtube_page)));
                            break;
                        default:
                            // Only unlisted ids reach this, and the click starts nothing.
                            return;
                    }
                } else {
                    // Uri.parse does not check the text, so any non-blank remote value is opened
                    // as given.
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                }
                directionsFragment.startActivity(intent);
                return;
        }
    }
}
