package com.example.zdblelib.callback;

import com.example.zdblelib.exception.BleException;

/**
 * @desc Result of BleManager.notify and the notified values, delivered on the main thread.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
