package com.example.zdblelib.callback;

import com.example.zdblelib.exception.BleException;

/**
 * @desc Result of BleManager.write, delivered on the main thread.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
