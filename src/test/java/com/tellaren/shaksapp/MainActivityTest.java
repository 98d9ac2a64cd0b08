package com.tellaren.shaksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.ui.home.HomeFragment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherOnTheHomeScreen() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.tellaren.shaksapp");
        assertNotNull(launch);
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(cls.asSubclass(AppCompatActivity.class), launch).setup().get();
        assertNotNull(activity.findViewById(R.id.nav_view));
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment first = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(first instanceof HomeFragment);
        assertEquals(R.id.navigation_home, host.getNavController().getCurrentDestination().getId());
        assertEquals(activity.getString(R.string.title_home), activity.getSupportActionBar().getTitle().toString());
    }
}
