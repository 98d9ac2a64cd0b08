/*
 * Checks that the gamepad guide screen handles a denied storage permission. The guide is opened
 * through GuideDirectionsTest.open with an empty Bundle and then handed a denial result. It must
 * show an AlertDialog whose message is the storage-permission text, and that dialog's positive
 * button must make DirectionsFragment the primary navigation fragment.
 */
package com.tellaren.shaksapp.ui.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tellaren.shaksapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The guide's storage-permission denial explains it, and OK goes to Directions. */
@RunWith(RobolectricTestRunner.class)
public class StorageDenialTest {

    @Test
    public void storageDenialGoesToDirections() {
        Fragment guide = GuideDirectionsTest.open(R.id.guideGamepadFragment, new Bundle());
        // The result goes straight to the fragment with request code 1 and one denied entry, so no
        // system prompt is involved.
        guide.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(guide.getString(R.string.text_permission_storage_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains pending main-looper work so the navigation started by the click has finished
        // before the primary fragment is read.
        ShadowLooper.idleMainLooper();
        assertTrue(guide.getParentFragmentManager().getPrimaryNavigationFragment() instanceof DirectionsFragment);
    }
}
