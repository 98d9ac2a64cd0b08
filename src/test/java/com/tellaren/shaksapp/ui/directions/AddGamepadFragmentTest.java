/*
 * Robolectric tests of the add-gamepad screen: model panels and their video and manual links, the
 * guide button, and Bluetooth discovery with and without location permission. Each test opens the
 * screen through GuideDirectionsTest.open and changes Remote Config values with its remoteConfig
 * helper. The @After method restores the XML defaults, because remoteConfig replaces them. Dialog
 * helpers read the most recent dialog and click its buttons, then drain the main looper so
 * whatever the click posts has run.
 */
package com.tellaren.shaksapp.ui.directions;

import static com.tellaren.shaksapp.ui.directions.GuideDirectionsTest.remoteConfig;
import static com.tellaren.shaksapp.ui.directions.GuideDirectionsTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaren.shaksapp.AddGamepadFragment;
import com.tellaren.shaksapp.ConnectedGamepadFragment;
import com.tellaren.shaksapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The add-gamepad screen, opened as the graph's addGamepadFragment. */
@RunWith(RobolectricTestRunner.class)
public class AddGamepadFragmentTest {

    /**
     * A non-null empty Bundle makes open navigate by the nav controller instead of clicking a
     * bottom-navigation item.
     */
    private static AddGamepadFragment open() {
        return (AddGamepadFragment) GuideDirectionsTest.open(R.id.addGamepadFragment, new Bundle());
    }

    private static View view(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    /**
     * Reads a TextView from the most recent dialog of any kind. Tests pass appcompat's alertTitle
     * or the framework's message id.
     */
    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button of the latest framework AlertDialog.
     */
    private static void press(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Drains posted work so the permission request, next dialog or started activity is in
        // place for the assertions.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restoreRemoteConfig() {
        // Puts back the XML defaults that remoteConfig replaced, so values set here do not leak
        // into later tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /** A model button fills the how-to panel; its video opens the RC link or the link_* fallback. */
    @Test
    public void modelPanelsAndVideos() {
        AddGamepadFragment add = open();
        // The how-to panel stays hidden until a model button is pressed.
        assertEquals(View.GONE, add.connectHowTo.getVisibility());
        view(add, R.id.button_s1_plus).performClick();
        assertEquals(View.VISIBLE, add.connectHowTo.getVisibility());
        // The manual label is the model name, one space, then the show-manual text.
        assertEquals(add.getString(R.string._s1_plus) + " " + add.getString(R.string.menu_show_manual), add.manualText.getText().toString());
        add.videoButton.performClick();
        // No Remote Config value is set for S1+, so the link_ string resource is opened.
        assertEquals(add.getString(R.string.link_youtube_playlist_s1plus), started(add).getDataString());
        // S3i, S5i and S2i show their video only when Remote Config has a link.
        view(add, R.id.button_s3).performClick();
        // Without a Remote Config link the S3i panel hides its video button.
        assertEquals(View.GONE, add.videoButton.getVisibility());
        remoteConfig("youtube_s3i", "https://example.com/rc/s3i");
        // Pressed again after the value is set, because the panel reads Remote Config when the
        // model is chosen.
        view(add, R.id.button_s3).performClick();
        add.videoButton.performClick();
        assertEquals("https://example.com/rc/s3i", started(add).getDataString());
    }

    /** A manual opens its RC link; unset, it needs the storage permission, then shows check-internet. */
    @Test
    public void manualLinks() {
        AddGamepadFragment add = open();
        // Set before the model is chosen, so the S5i panel already has the manual link.
        remoteConfig("manual_s5i", "https://example.com/rc/s5i.pdf");
        view(add, R.id.button_s5).performClick();
        add.manualButton.performClick();
        assertEquals("https://example.com/rc/s5i.pdf", started(add).getDataString());
        // With no arguments the defaults become empty, so the manual key is unset.
        remoteConfig();
        add.manualButton.performClick();
        // With no link, the first press only asks for the storage permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(add.requireActivity()).getLastRequestedPermission().requestedPermissions);
        // Once the permission is granted, a press with no link shows the check-internet dialog.
        shadowOf(add.requireActivity().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.manualButton.performClick();
        assertEquals(add.getString(R.string.popup_check_internet), text(androidx.appcompat.R.id.alertTitle));
    }

    /** The guide buttons open the guide grid: videos for menu_video_guide. */
    @Test
    public void guideButtonOpensTheGrid() {
        AddGamepadFragment add = open();
        view(add, R.id.menu_video_guide).performClick();
        ShadowLooper.idleMainLooper();
        // The parent manager's primary navigation fragment is the destination now shown.
        Fragment guide = add.getParentFragmentManager().getPrimaryNavigationFragment();
        assertTrue(guide instanceof GuideGamepadFragment);
        // Six items is the video grid, the same count GuideDirectionsTest.videoGrid checks.
        assertEquals(6, ((RecyclerView) view(guide, R.id.gamepad_list)).getAdapter().getItemCount());
    }

    /** Without location the search asks (request 200); Cancel leads to Settings. */
    @Test
    public void discoveryWithoutLocation() {
        // Location permissions are never granted in this test, so the search first shows an
        // explanation dialog.
        AddGamepadFragment add = open();
        view(add, R.id.button_search).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button asks for both location permissions under request code 200.
        assertEquals(200, shadowOf(add.requireActivity()).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(add.requireActivity()).getLastRequestedPermission().requestedPermissions);
        view(add, R.id.button_search).performClick();
        // Cancel does not end the flow. It shows a second dialog, whose positive button opens the
        // system Settings action.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.SETTINGS", started(add).getAction());
    }

    /** With location the search discovers; a found gamepad is paired, then shown connected. */
    @Test
    public void discoveryWithLocation() {
        AddGamepadFragment add = open();
        shadowOf(add.requireActivity().getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Taken from the fragment so the test drives the same adapter the search uses.
        BluetoothAdapter adapter = add.bluetoothAdapter;
        view(add, R.id.button_search).performClick();
        // The adapter is still off here, so the search shows the Bluetooth-settings message
        // instead of discovering.
        assertEquals(add.getString(R.string.text_bluetooth_setting), text(android.R.id.message));
        adapter.enable();
        // After enable, the same button starts discovery.
        view(add, R.id.button_search).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice pad = adapter.getRemoteDevice("00:1B:29:00:00:01");
        shadowOf(pad).setName("SHAKS S3");
        // An ACTION_FOUND broadcast for the named device, like one the system would send.
        add.requireActivity().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        ShadowLooper.idleMainLooper();
        // Discovery is cancelled once the gamepad is found.
        assertEquals(false, adapter.isDiscovering());
        shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
        // The bond-state change to BONDED moves the screen to ConnectedGamepadFragment.
        add.requireActivity().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        ShadowLooper.idleMainLooper();
        Fragment connected = add.getParentFragmentManager().getPrimaryNavigationFragment();
        assertTrue(connected instanceof ConnectedGamepadFragment);
        // Back from the connected screen returns to the add-gamepad screen.
        view(connected, R.id.button_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.getParentFragmentManager().getPrimaryNavigationFragment() instanceof AddGamepadFragment);
    }
}
