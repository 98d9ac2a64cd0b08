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
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // GamepadAdminList finds the pads through these; the home screen lists them on resume.
        gamepad2.GamepadAdminList.INSTANCE.setUsbManager((android.hardware.usb.UsbManager) getSystemService(USB_SERVICE));
        gamepad2.GamepadAdminList.INSTANCE.setBluetoothAdapter(((android.bluetooth.BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter());
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        NavController navController = navHostFragment.getNavController();
        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder(navView.getMenu()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }
}
