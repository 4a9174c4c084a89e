/*
 * Gets the events of one connect call in order: onStartConnect, then onConnectFail,
 * onConnectSuccess or onDisConnected, and after a success onDisConnected once the link ends.
 */
package com.example.zdblelib.callback;

import android.bluetooth.BluetoothGatt;

import com.example.zdblelib.data.BleDevice;
import com.example.zdblelib.exception.BleException;

/**
 * @desc Connection events of BleManager.connect, delivered on the main thread.
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
