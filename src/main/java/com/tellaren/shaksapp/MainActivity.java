package com.tellaren.shaksapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: hosts the app's screens under a bottom navigation bar.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gamepad2.GamepadAdminList.INSTANCE.setUsbManager((android.hardware.usb.UsbManager) getSystemService(USB_SERVICE));
        gamepad2.GamepadAdminList.INSTANCE.setBluetoothAdapter(((android.bluetooth.BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter());
    }
}
