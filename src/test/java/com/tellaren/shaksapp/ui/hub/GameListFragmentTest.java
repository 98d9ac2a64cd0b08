/*
 * Exercises the add-game scan of GameListFragment, reached from the hub through
 * action_navigation_hub_to_gameListFragment, against six packages installed in Robolectric's
 * package manager. setUp signs in anonymously, grants QUERY_ALL_PACKAGES, sets the whitelist and
 * blacklist as Remote Config defaults and one mapped package in MappingDatabase, then navigates.
 * The scan runs on its own thread and posts its steps to the main looper, so tests pump the looper
 * in awaitStatus or their own loops before reading the adapter's apps. listed() leaves out the
 * app's own packages.
 */
package com.tellaren.shaksapp.ui.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import app.mapping.MappingDatabase;
import app.mapping2.AppListAdapter;
import app.mapping2.AppListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The add-game scan: GameListFragment reached by the hub's action. */
@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {
    private MainActivity activity;
    private NavHostFragment host;

    /**
     * Registers a package with the given category and flags through the shadow package manager, so
     * the scan finds it.
     */
    private static void install(String pkg, int category, int flags) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.category = category;
        info.flags = flags;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    @Before
    public void setUp() {
        // A guest: a signed-in user's game list opens rows through the mapping sheet (not in the build yet).
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
        // Each package exercises one rule: "white" and "black" appear in the names the lists below
        // match, com.mapped.game has a mapping record, and com.music.player is an audio app that
        // only "show all" lists.
        install("com.plain.app", ApplicationInfo.CATEGORY_UNDEFINED, 0);
        install("com.some.game", ApplicationInfo.CATEGORY_GAME, 0);
        install("com.white.listed", ApplicationInfo.CATEGORY_AUDIO, 0);
        install("com.black.game", ApplicationInfo.CATEGORY_GAME, 0);
        install("com.mapped.game", ApplicationInfo.CATEGORY_GAME, 0);
        install("com.music.player", ApplicationInfo.CATEGORY_AUDIO, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after the activity is built but before navigating, so the scan reads these lists;
        // gamepad_brands gets a one-entry table of its own.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("gamepad_brands", "{\"0000\":{}}",
                "app_whitelist", "[\"white\"]", "app_blacklist", "[\"black\"]"));
        // The third field holds the package, so com.mapped.game counts as already mapped and is
        // left out of the scan.
        MappingDatabase.mappingRecords = new ArrayList<>(List.<String[]>of(new String[]{"i1", "Mapped", "com.mapped.game", "", "a5"}));
        host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        host.getNavController().navigate(R.id.action_navigation_hub_to_gameListFragment);
        ShadowLooper.idleMainLooper();
    }

    private GameListFragment fragment() {
        return (GameListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Runs the main looper until the status shows text (the scan thread posts its steps). */
    private void awaitStatus(String text) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep plus a looper drain, about 5 s, before the final
        // assertEquals reports the differing text.
        for (int i = 0; i < 500 && !text.equals(fragment().messageStatus.getText().toString()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, fragment().messageStatus.getText().toString());
    }

    private List<String> listed() {
        List<String> pkgs = new ArrayList<>();
        for (ApplicationInfo info : ((AppListAdapter) fragment().recyclerApps.getAdapter()).apps) {
            // Packages starting with com.tellaren are filtered, so the expected lists depend only
            // on the packages installed in setUp.
            if (!info.packageName.startsWith("com.tellaren")) pkgs.add(info.packageName);
        }
        return pkgs;
    }

    /** Whitelist first, then games, then uncategorised apps; blacklisted and mapped apps are left out; a second scan works again. */
    @Test
    public void scansWithWhiteAndBlackLists() throws Exception {
        GameListFragment f = fragment();
        f.buttonScan.performClick();
        awaitStatus(activity.getString(R.string.text_select_add_application));
        // Whitelisted com.white.listed comes first though it is audio, then the game, then the
        // uncategorised app; com.black.game and com.mapped.game are excluded, and com.music.player
        // waits for "show all".
        assertEquals(List.of("com.white.listed", "com.some.game", "com.plain.app"), listed());
        assertEquals(View.VISIBLE, f.buttonShowAllApps.getVisibility());
        assertEquals(View.GONE, f.progressLoading.getVisibility());

        // The second scan starts again from empty lists.
        f.buttonScan.performClick();
        awaitStatus(activity.getString(R.string.text_select_add_application));
        assertEquals(List.of("com.white.listed", "com.some.game", "com.plain.app"), listed());
    }

    /** "show all" lists the excluded apps after the ranked ones; a picked app opens its online mappings; cancel goes back. */
    @Test
    public void showsAllAppsAndPicksOne() throws Exception {
        GameListFragment f = fragment();
        f.buttonScan.performClick();
        awaitStatus(activity.getString(R.string.text_select_add_application));
        f.buttonShowAllApps.performClick();
        // "show all" also appends from the scan thread, so the loop waits, about 5 s at most, for
        // a fourth listed package.
        for (int i = 0; i < 500 && listed().size() < 4; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("com.white.listed", "com.some.game", "com.plain.app", "com.music.player"), listed());
        assertEquals(View.GONE, f.buttonShowAllApps.getVisibility());

        RecyclerView list = f.recyclerApps;
        // Measuring and laying out by hand gives the RecyclerView a 1000 by 2000 area so rows get
        // views; otherwise findViewByPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        int position = 0;
        while (!((AppListAdapter) list.getAdapter()).apps.get(position).packageName.equals("com.some.game")) position++;
        View row = list.getLayoutManager().findViewByPosition(position);
        // Rows carry their package name as tag.
        assertEquals("com.some.game", row.getTag());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // For the anonymous user set in setUp, picking an app opens the online mapping list for
        // that package.
        assertEquals(R.id.mappingListFragment, host.getNavController().getCurrentDestination().getId());
        MappingListFragment mappings = (MappingListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("com.some.game", mappings.getPackageName());

        // Going back from the mappings returns to the scan screen, whose cancel leads to home
        // rather than to the hub.
        host.getNavController().popBackStack();
        ShadowLooper.idleMainLooper();
        fragment().buttonCancel.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_home, host.getNavController().getCurrentDestination().getId());
    }
    /** Without QUERY_ALL_PACKAGES the scan asks for it (request 7025) and does not start. */
    @Test
    public void asksForThePackageListPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
        fragment().buttonScan.performClick();
        // The request code the fragment passes with its permission request is 7025.
        assertEquals(7025, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The scan button stays visible, showing the scan never started.
        assertEquals(View.VISIBLE, fragment().buttonScan.getVisibility());
    }
}
