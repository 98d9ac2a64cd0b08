package com.tellaren.shaksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncher() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.tellaren.shaksapp");
        assertNotNull(launch);
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(cls.asSubclass(AppCompatActivity.class), launch).setup().get();
        // The program starts at the policy screen: agreements and sign-in.
        assertEquals(PolicyActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.check_agreement));
        assertNotNull(activity.findViewById(R.id.check_policy));
        assertEquals("Guest login", ((android.widget.Button) activity.findViewById(R.id.button_anonymous)).getText().toString());
        assertEquals("SHAKS", activity.getSupportActionBar().getTitle().toString());
    }
}
