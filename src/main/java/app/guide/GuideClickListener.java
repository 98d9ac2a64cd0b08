/*
 * One click listener class serves many guide buttons. The int variant, fixed at construction,
 * decides which of fifteen actions onClick runs on the given fragment. Variants 0 and 6 to 10 call
 * openRemoteLink with a key and a link string resource. Variants 1 to 5, 11 to 13 and any other
 * value call openUrlFromConfig with a key only. Both fields are final, so a given instance always
 * does the same thing on every click.
 */
package app.guide;

import android.view.View;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.directions.GuideGamepadFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * <code>GuideClickListener</code> listens for clicks on the guide buttons;
 * the variant selects which manual or video link is opened.
 */
public final class GuideClickListener implements View.OnClickListener {

    /**
     * Not checked when stored; a null fragment only fails when a click happens.
     */
    public final GuideGamepadFragment fragment;
    public final int variant;

    /**
     * Creates an object with a given GuideGamepadFragment.
     * @param    fragment       fragment that opens the links
     * @param    variant        selects which link is opened on click
     */
    public GuideClickListener(GuideGamepadFragment fragment, int variant) {
        this.variant = variant;
        // The switch has only a default branch, so the fragment is stored for every variant value.
        switch (variant) {
            default:
                this.fragment = fragment;
        }
    }
    /**
     * Opens the manual or video link that belongs to this variant.
     * @param    view     the clicked view
     */
    @Override
    public final void onClick(View view){
        // For example, variant 7 calls openRemoteLink("youtube_s2i",
        // R.string.link_youtube_playlist_s2i), while 14 or -1 falls to default and opens
        // "manual_s2_2019", so an out-of-range variant does not fail.
        switch (this.variant) {
            case 0:
                GuideGamepadFragment guideGamepadFragment = this.fragment;
                // Throws if the fragment is null, before any link is opened; "this$0" only labels
                // the error message.
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                // Remote-link branches pass a key together with a link string resource id, whereas
                // config branches pass a key only.
                guideGamepadFragment.openRemoteLink("youtube_s1_plus", R.string.link_youtube_playlist_s1plus);
                // Each case returns, so only one link is opened per click.
                return;
            case 1:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s2i");
                return;
            case 2:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s3i");
                return;
            case 3:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s5i");
                return;
            case 4:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_app");
                return;
            case 5:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_mapping_services");
                return;
            case 6:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openRemoteLink("youtube_s2_2019", R.string.link_youtube_playlist_s2);
                return;
            case 7:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openRemoteLink("youtube_s2i", R.string.link_youtube_playlist_s2i);
                return;
            case 8:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openRemoteLink("youtube_s3i", R.string.link_youtube_playlist_s3i);
                return;
            case 9:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openRemoteLink("youtube_s5i", R.string.link_youtube_playlist_s5i);
                return;
            case 10:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openRemoteLink("youtube_mapping", R.string.link_youtube_s2i_mapping);
                return;
            case 11:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s0");
                return;
            case 12:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s1_2019");
                return;
            case 13:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s1_plus");
                return;
            // Covers every variant outside 0 to 13.
            default:
                guideGamepadFragment = this.fragment;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");

                guideGamepadFragment.openUrlFromConfig("manual_s2_2019");
        }
    }
}
