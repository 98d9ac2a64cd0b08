/*
 * Sets remote-config defaults and gives GamepadAdminList the USB manager and Bluetooth adapter. It
 * then inflates the layout and ties the bottom navigation bar to the navigation host. Last, for a
 * signed-in user, it boots chat support with the uid and saved nickname and asks for the push
 * token. It also runs a Firestore transaction on the user's document and on this device model's
 * document. One userMap is handed to the boot callback, the token listener and the transaction.
 */
package com.tellaren.shaksapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher: hosts the app's screens (res/xml/mobile_navigation.xml) under a bottom
 * navigation bar whose items are the top-level destinations.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values read before any fetch fall back to these XML defaults.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // GamepadAdminList finds the pads through these; the home screen lists them on resume.
        gamepad2.GamepadAdminList.INSTANCE.setUsbManager((android.hardware.usb.UsbManager) getSystemService(USB_SERVICE));
        gamepad2.GamepadAdminList.INSTANCE.setBluetoothAdapter(((android.bluetooth.BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter());
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // This lookup needs setContentView to have run first, since inflating the layout creates
        // the host fragment.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        NavController navController = navHostFragment.getNavController();
        // Built from the menu, so every bottom-bar item counts as a top-level destination and
        // shows no Up arrow.
        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder(navView.getMenu()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Selecting a bar item navigates to its destination, and the selection follows navigation.
        NavigationUI.setupWithNavController(navView, navController);
        // Runs after the UI is ready.
        userLoginSuccess();
    }

    /**
     * Boots chat support as the signed-in user (the policy screen signs in before this screen),
     * passes it the push token and records the login (user and device documents).
     */
    private void userLoginSuccess() {
        com.google.firebase.auth.FirebaseUser user = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        // With no user, nothing is booted or recorded.
        if (user == null) {
            return;
        }
        String uid = user.getUid();
        java.util.HashMap<String, Object> userMap = new java.util.HashMap<>();
        // Null when no nickname has been saved.
        String nickname = getSharedPreferences("AppOptions", MODE_PRIVATE).getString("nickname", null);
        com.dordavel.channel.plugin.android.ChannelIO.boot(com.dordavel.channel.plugin.android.open.config.BootConfig.create(getString(R.string.channel_plugin_key)).setMemberId(uid)
                .setProfile(com.dordavel.channel.plugin.android.open.model.Profile.create().setName(nickname)), new app.listeners.CallbackAdapter(this, uid, userMap, user));
        // The token arrives asynchronously, and its listener gets the same userMap as the boot
        // callback and the transaction.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new app.listeners.UpdateTaskListener(userMap));
        // Sizes in pixels for the current orientation, passed to the transaction.
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        // One document per user under user_list/<uid>.
        com.google.firebase.firestore.DocumentReference userDoc = com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_list/" + uid);
        // The model document's key is Build.MODEL, so two devices of the same model under one user
        // share a document.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().runTransaction(new app.listeners.UserLoginTransaction(
                metrics.widthPixels, metrics.heightPixels, userDoc, userDoc.collection("models").document(android.os.Build.MODEL), userMap));
    }
}
