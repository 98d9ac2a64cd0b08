/*
 * Robolectric tests of the guide grid and the directions list, opened as navigation destinations
 * of MainActivity, plus helpers that AddGamepadFragmentTest reuses. open chooses between a
 * bottom-navigation click and a nav-controller call. remoteConfig replaces the Remote Config
 * defaults with the given pairs, so each test sets only the keys it needs, and the @After method
 * restores the XML defaults. Card tests force a RecyclerView layout so view holders exist, then
 * check names, icons and the link each card opens: the Remote Config value if set, else a fallback
 * string, else a check-internet dialog.
 */
package com.tellaren.shaksapp.ui.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** Guide and Directions screens, opened as destinations of the graph. */
@RunWith(RobolectricTestRunner.class)
public class GuideDirectionsTest {

    /** Opens a destination of res/xml/mobile_navigation.xml in MainActivity (which resets Remote Config). */
    static Fragment open(int destination, Bundle args) {
        // A new activity for each call, so each test starts from MainActivity's first screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // Null selects the bottom-navigation path. Any Bundle, even an empty one, navigates with
        // it as arguments.
        if (args == null) {
            // A top-level destination: its bottom-navigation item.
            activity.findViewById(destination).performClick();
        } else {
            host.getNavController().navigate(destination, args);
        }
        // Runs the pending navigation so the destination's fragment is committed before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Takes key, value pairs. For example ("a", "x", "b", "y") gives {a=x, b=y}. No arguments
     * gives an empty map, which unsets every key. An odd count throws at keyValues[i + 1].
     */
    static void remoteConfig(String... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) values.put(keyValues[i], keyValues[i + 1]);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /**
     * Pops the next started intent, or returns null if none was started. A second call does not
     * return the same intent.
     */
    static Intent started(Fragment fragment) {
        return shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    @After
    public void restoreRemoteConfig() {
        // Restores the XML defaults, since remoteConfig replaced them with a partial map.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    private static RecyclerView.ViewHolder card(Fragment guide, int position) {
        RecyclerView list = guide.requireView().findViewById(R.id.gamepad_list);
        // A measure and a layout are needed before the RecyclerView creates holders. A 1000 × 4000
        // box is tall enough for the highest position these tests read, 7.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Returns null for a position that was not laid out.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void assertCard(Fragment guide, int position, int name, int icon) {
        RecyclerView.ViewHolder holder = card(guide, position);
        assertEquals(guide.getString(name), ((TextView) holder.itemView.findViewById(R.id.gamepad_name)).getText().toString());
        // Compares the resource the icon drawable was created from, not the pixels.
        assertEquals(icon, shadowOf(((ImageView) holder.itemView.findViewById(R.id.gamepad_icon)).getDrawable()).getCreatedFromResId());
    }

    /** Without "view.id" the grid lists the nine manuals; S1+ shares the S1 icon. */
    @Test
    public void manualGrid() {
        Fragment guide = open(R.id.guideGamepadFragment, new Bundle());
        RecyclerView list = guide.requireView().findViewById(R.id.gamepad_list);
        // An empty Bundle has no "view.id", which selects the manual list.
        assertEquals(9, list.getAdapter().getItemCount());
        assertCard(guide, 0, R.string._s0, R.drawable.ic_shaks_s0);
        // Position 2 is S1+, and its icon is the S1 drawable.
        assertCard(guide, 2, R.string._s1_plus, R.drawable.ic_shaks_s1);
        assertCard(guide, 4, R.string._s2_ios, R.drawable.ic_shaks_s2);
        // Position 7 is the app's own manual, with the logo icon.
        assertCard(guide, 7, R.string.app_name, R.drawable.ic_shaks_gamepad_logo);
    }

    /** "view.id" = menu_video_guide lists the six videos. */
    @Test
    public void videoGrid() {
        Bundle args = new Bundle();
        // The menu item's id passed as "view.id" selects the video list instead of the manuals.
        args.putInt("view.id", R.id.menu_video_guide);
        Fragment guide = open(R.id.guideGamepadFragment, args);
        assertEquals(6, ((RecyclerView) guide.requireView().findViewById(R.id.gamepad_list)).getAdapter().getItemCount());
        assertCard(guide, 3, R.string._s3, R.drawable.ic_shaks_s3);
        assertCard(guide, 5, R.string.title_hub, R.drawable.ic_shaks_gamepad_logo);
    }

    /** A video card opens its Remote Config link, or its link_* string when unset. */
    @Test
    public void videoCardOpensItsLink() {
        Bundle args = new Bundle();
        args.putInt("view.id", R.id.menu_video_guide);
        Fragment guide = open(R.id.guideGamepadFragment, args);
        // Position 0 is the S1+ video. With no Remote Config value, its link_ string opens.
        card(guide, 0).itemView.performClick();
        assertEquals(guide.getString(R.string.link_youtube_playlist_s1plus), started(guide).getDataString());
        // Set after the grid is built, so the card reads Remote Config when clicked.
        remoteConfig("youtube_s5i", "https://example.com/rc/s5i");
        card(guide, 4).itemView.performClick();
        assertEquals("https://example.com/rc/s5i", started(guide).getDataString());
    }

    /** A manual link with ".pdf" is opened typed as application/pdf; others carry no type. */
    @Test
    public void pdfManualIsTypedAsPdf() {
        Fragment guide = open(R.id.guideGamepadFragment, new Bundle());
        // One ".pdf" link and one link without ".pdf" in a single call, since each call replaces
        // all the defaults.
        remoteConfig("manual_s0", "https://example.com/s0.pdf", "manual_app", "https://example.com/app");
        card(guide, 0).itemView.performClick();
        Intent pdf = started(guide);
        assertEquals("https://example.com/s0.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
        // Position 7 uses manual_app, a link without ".pdf", so the intent has no MIME type.
        card(guide, 7).itemView.performClick();
        assertNull(started(guide).getType());
    }

    /** A blank manual link shows the check-internet dialog, whose OK opens site_shaks. */
    @Test
    public void blankLinkShowsCheckInternet() {
        Fragment guide = open(R.id.guideGamepadFragment, new Bundle());
        // A link of only whitespace counts as blank.
        remoteConfig("manual_s3i", " ");
        card(guide, 5).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(guide.getString(R.string.popup_check_internet), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The blank link starts nothing and only shows the dialog.
        assertNull(started(guide));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's OK opens the site_shaks string.
        assertEquals(guide.getString(R.string.site_shaks), started(guide).getDataString());
        // The add-gamepad screen's path: an unset key reads "", which is no link either.
        GuideGamepadFragment.LinkUtils.openLink(guide.requireActivity(), "");
        // A new dialog appears for the empty link, and nothing is started.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(started(guide));
    }

    /** Each directions row opens its Remote Config link, or its link_* string when blank. */
    @Test
    public void directionsRows() {
        // Parallel arrays: row i reads Remote Config key i and falls back to string i.
        int[] rows = {R.id.menu_all_game_list, R.id.menu_game_list, R.id.menu_gamepad_manual, R.id.menu_mapping_list, R.id.menu_video_guide};
        String[] keys = {"support_all_list", "menu_game_list", "manual_web", "support_mapping_list", "youtube_web"};
        int[] fallbacks = {R.string.link_support_game_list, R.string.link_support_android_list, R.string.link_manual_page, R.string.link_support_mapping_list, R.string.link_youtube_page};
        // Null arguments open the directions screen from its bottom-navigation item.
        Fragment directions = open(R.id.navigation_directions, null);
        for (int i = 0; i < rows.length; i++) {
            // Clears every key so the row must use its fallback string.
            remoteConfig();
            directions.requireView().findViewById(rows[i]).performClick();
            assertEquals(directions.getString(fallbacks[i]), started(directions).getDataString());
            // With the key set, the same row opens the Remote Config value instead.
            remoteConfig(keys[i], "https://example.com/rc/" + keys[i]);
            directions.requireView().findViewById(rows[i]).performClick();
            assertEquals("https://example.com/rc/" + keys[i], started(directions).getDataString());
        }
    }
}
