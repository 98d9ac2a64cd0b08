/*
 * Walks the first launch from start to finish. With nobody signed in, the package's launch intent
 * is resolved and its target class is built; that class must be PolicyActivity, showing both
 * agreement boxes and the SHAKS title. Agree-all followed by guest sign-in must start
 * MainActivity. That intent is then built into a real activity, whose navigation host must show
 * HomeFragment on navigation_home under the home title.
 */
package com.tellaren.shaksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.tellaren.shaksapp.ui.home.HomeFragment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherOnThePolicyScreenThenHome() throws Exception {
        // Signing out first makes the launch start with no current user.
        FirebaseAuth.getInstance().signOut();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.tellaren.shaksapp");
        assertNotNull(launch);
        // The launcher class is looked up by name, not hard-coded, so the test follows whichever
        // activity is the launcher; asSubclass throws ClassCastException if it is not an
        // AppCompatActivity.
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        AppCompatActivity policy = (AppCompatActivity) Robolectric.buildActivity(cls.asSubclass(AppCompatActivity.class), launch).setup().get();
        // The program starts at the policy screen: agreements and sign-in.
        assertEquals(PolicyActivity.class, policy.getClass());
        assertNotNull(policy.findViewById(R.id.check_agreement));
        assertNotNull(policy.findViewById(R.id.check_policy));
        assertEquals("SHAKS", policy.getSupportActionBar().getTitle().toString());

        // Agreeing and signing in as a guest leads on to MainActivity, on the home screen.
        policy.findViewById(R.id.text_agree_all).performClick();
        // Agree-all has to come first; without the required agreements the guest button does not
        // sign in.
        policy.findViewById(R.id.button_anonymous).performClick();
        // Idling lets the anonymous sign-in callback start the next activity before the queue is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(policy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is built into MainActivity, so anything PolicyActivity put on it is
        // seen as on a real start.
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(activity.findViewById(R.id.nav_view));
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // The child manager's primary navigation fragment is the one shown for the current
        // destination, which must be HomeFragment at start.
        Fragment first = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(first instanceof HomeFragment);
        assertEquals(R.id.navigation_home, host.getNavController().getCurrentDestination().getId());
        assertEquals(activity.getString(R.string.title_home), activity.getSupportActionBar().getTitle().toString());
    }
}
