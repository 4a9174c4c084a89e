package com.valnera.bt;

import android.bluetooth.BluetoothDevice;

/**
 * Classic Bluetooth calls used by A2dpReceiver.
 */
public class BtMethod {

    /** Starts pairing with the device; false when it could not start. */
    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }
}
