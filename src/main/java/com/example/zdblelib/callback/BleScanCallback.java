package com.example.zdblelib.callback;

import com.example.zdblelib.data.BleDevice;

import java.util.List;

/**
 * @desc Events of BleManager.scan, delivered on the main thread: onScanStarted, then onLeScan for
 * every advertisement and onScanning for each newly found device, then onScanFinished.
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
