/*
 * Holds the process-wide Bluetooth state behind one static instance. A scan runs through one
 * BluetoothLeScanner callback whose results are posted to the main thread, deduplicated by address
 * and reported to a single BleScanCallback. connect creates a BleBluetooth for an address and
 * keeps it in mBleBluetooths until that object reports back through removeBleBluetooth. notify,
 * write and disconnect look the object up by the device's address and pass the call on. Each
 * BleBluetooth reads the timing settings here when it needs them, so a change applies from the
 * next attempt or operation on. init must run before scan or connect, since both use the adapter
 * and handler it sets.
 */
package com.example.zdblelib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.zdblelib.bluetooth.BleBluetooth;
import com.example.zdblelib.callback.BleGattCallback;
import com.example.zdblelib.callback.BleNotifyCallback;
import com.example.zdblelib.callback.BleScanCallback;
import com.example.zdblelib.callback.BleWriteCallback;
import com.example.zdblelib.data.BleDevice;
import com.example.zdblelib.data.BleScanState;
import com.example.zdblelib.exception.OtherException;
import com.example.zdblelib.scan.BleScanRuleConfig;
import com.example.zdblelib.utils.BleLog;
import com.example.zdblelib.utils.BleLruHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc Entry point of the library: one instance per process. Scans with BluetoothLeScanner,
 * connects by address (with or without a scan rule set), and keeps one BleBluetooth per connected
 * device. Every callback is delivered on the main thread.
 */
public class BleManager {

    private static final int MAX_CONNECT_COUNT = 7;

    private static final BleManager sInstance = new BleManager();

    private Application mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    /**
     * Default rules until initScanRule is called: autoConnect false and a 10000 ms scan time-out.
     */
    private BleScanRuleConfig mScanRuleConfig = new BleScanRuleConfig.Builder().build();
    /**
     * Keyed by address; holds the BleBluetooth of each device being connected or connected, which
     * is how notify, write and disconnect find it.
     */
    private BleLruHashMap<String, BleBluetooth> mBleBluetooths = new BleLruHashMap<>(MAX_CONNECT_COUNT);
    /**
     * Retries after a failed attempt; 0 means a single attempt.
     */
    private int mReConnectCount = 0;
    private long mReConnectInterval = 5000;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;

    /**
     * STATE_SCANNING from scan until finishScan; any scan call in that time is refused.
     */
    private BleScanState mScanState = BleScanState.STATE_IDLE;
    private BleScanCallback mScanCallback;
    private BluetoothLeScanner mScanner;
    /**
     * Devices of the current scan, one per address, in the order found; cleared when a scan
     * starts.
     */
    private final List<BleDevice> mScanResults = new ArrayList<>();

    public static BleManager getInstance() {
        return sInstance;
    }

    /** Takes the Bluetooth adapter; calling it again with the same Application changes nothing. */
    public void init(Application application) {
        if (mContext == application) {
            return;
        }
        // A new Application is a new process: nothing of an earlier one is kept.
        mContext = application;
        // The posted scan results and the scan time-out run on the main looper.
        mHandler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        mBleBluetooths = new BleLruHashMap<>(MAX_CONNECT_COUNT);
        mScanState = BleScanState.STATE_IDLE;
        mScanCallback = null;
    }

    public Context getContext() {
        return mContext;
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    /** A failed connect is tried again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        // Negative values become 0, so setReConnectCount(-1, -10) gives no retries and no delay.
        mReConnectCount = Math.max(0, count);
        mReConnectInterval = Math.max(0, interval);
        return this;
    }

    public int getReConnectCount() {
        return mReConnectCount;
    }

    public long getReConnectInterval() {
        return mReConnectInterval;
    }

    /** Time for one connect attempt, up to the discovered services. */
    public BleManager setConnectOverTime(long time) {
        // Zero or negative times become 100 ms; for example, setConnectOverTime(0) gives 100.
        mConnectOverTime = time > 0 ? time : 100;
        return this;
    }

    public long getConnectOverTime() {
        return mConnectOverTime;
    }

    /** Time for one notify or write operation. */
    public BleManager setOperateTimeout(int time) {
        mOperateTimeout = time > 0 ? time : 100;
        return this;
    }

    public int getOperateTimeout() {
        return mOperateTimeout;
    }

    public void initScanRule(BleScanRuleConfig config) {
        // config must not be null: scan reads its time-out and later connect calls read its
        // autoConnect flag.
        mScanRuleConfig = config;
    }

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        // Refused when there is no adapter, no LE scanner (Bluetooth off) or a scan is already
        // running; the running scan keeps its callback.
        if (scanner == null || mScanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        // The state is set before startScan so that results posted from the first callbacks pass
        // the check in found.
        mScanState = BleScanState.STATE_SCANNING;
        mScanCallback = callback;
        mScanner = scanner;
        mScanResults.clear();
        // onScanStarted(true) comes before startScan, so a SecurityException gives
        // onScanStarted(true) and then onScanFinished with an empty list.
        callback.onScanStarted(true);
        try {
            scanner.startScan(mLeScanCallback);
        } catch (SecurityException e) {
            BleLog.e("scan: " + e);
            finishScan();
            return;
        }
        // Only a positive time-out is scheduled; with 0 or less the scan runs until cancelScan or
        // a scan failure.
        if (mScanRuleConfig.getScanTimeOut() > 0) {
            mHandler.postDelayed(mScanTimeout, mScanRuleConfig.getScanTimeOut());
        }
    }

    /**
     * Kept in a field so that removeCallbacks finds the same Runnable that was posted.
     */
    private final Runnable mScanTimeout = this::finishScan;

    public void cancelScan() {
        if (mScanState == BleScanState.STATE_SCANNING) {
            finishScan();
        }
    }

    /**
     * Reached only while scanning, so mScanner and mScanCallback are set. The state goes idle and
     * the field is cleared before onScanFinished, so that callback may start a new scan. The list
     * it gets is a copy made before it runs, so the new scan's clear does not empty it.
     */
    private void finishScan() {
        mHandler.removeCallbacks(mScanTimeout);
        try {
            mScanner.stopScan(mLeScanCallback);
        } catch (RuntimeException e) {
            BleLog.e("stop scan: " + e);
        }
        BleScanCallback callback = mScanCallback;
        mScanCallback = null;
        mScanState = BleScanState.STATE_IDLE;
        callback.onScanFinished(new ArrayList<>(mScanResults));
    }

    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results come on a binder thread; posting orders them with the scan state changes
            // made on the main thread.
            mHandler.post(() -> found(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleLog.e("scan failed: " + errorCode);
            // cancelScan checks the state again on the main thread, so a failure after the scan
            // has ended does nothing.
            mHandler.post(() -> cancelScan());
        }
    };

    private void found(ScanResult result) {
        // Results posted before stopScan took effect can arrive after finishScan; they are dropped
        // here.
        if (mScanState != BleScanState.STATE_SCANNING) {
            return;
        }
        BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        // onLeScan gets every advertisement, repeats included, and onScanning only the first from
        // each address. For example, A, B, A gives three onLeScan calls, onScanning for A and B,
        // and a result list of two.
        mScanCallback.onLeScan(bleDevice);
        for (BleDevice known : mScanResults) {
            if (known.getMac().equals(bleDevice.getMac())) {
                return;
            }
        }
        mScanResults.add(bleDevice);
        mScanCallback.onScanning(bleDevice);
    }

    /** Connects to the device with this address, using the scan rule's autoConnect flag. */
    public void connect(String mac, BleGattCallback callback) {
        // Even here onStartConnect comes first, so the callback sees the same start-then-result
        // order as for a real attempt, with a null device.
        if (mBluetoothAdapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callback.onStartConnect();
            callback.onConnectFail(null, new OtherException("cannot connect to address " + mac));
            return;
        }
        // A device already known under this address is taken out of the map before its disconnect,
        // and its callback gets onDisConnected(true, ...). If it was linked, its disconnect event
        // arrives later and calls removeBleBluetooth, and the identity check there leaves the new
        // entry in place.
        BleBluetooth old = mBleBluetooths.remove(mac);
        if (old != null) {
            old.disconnect();
        }
        // A device named by address only: rssi 0 and no scan record.
        BleBluetooth bleBluetooth = new BleBluetooth(new BleDevice(mBluetoothAdapter.getRemoteDevice(mac), 0, null));
        mBleBluetooths.put(mac, bleBluetooth);
        bleBluetooth.connect(mScanRuleConfig.isAutoConnect(), callback);
    }

    /** Called by a BleBluetooth whose link or connect attempt has ended. */
    public void removeBleBluetooth(BleBluetooth bleBluetooth) {
        String mac = bleBluetooth.getDevice().getMac();
        // Identity check: an object replaced by a newer connect to the same address must not
        // remove the newer one.
        if (mBleBluetooths.get(mac) == bleBluetooth) {
            mBleBluetooths.remove(mac);
        }
    }

    /** Enables notifications of the characteristic (writing its 0x2902 descriptor). */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        BleBluetooth bleBluetooth = bleDevice == null ? null : mBleBluetooths.get(bleDevice.getMac());
        // isConnected turns true only after service discovery, so calls made while connecting fail
        // here.
        if (bleBluetooth == null || !bleBluetooth.isConnected()) {
            callback.onNotifyFailure(new OtherException("device is not connected"));
            return;
        }
        bleBluetooth.notify(uuidService, uuidNotify, callback);
    }

    /** Writes a copy of data (taken now) once the operations queued before it are done. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        // Empty data is refused before the connection is looked at.
        if (data == null || data.length == 0) {
            callback.onWriteFailure(new OtherException("data is empty"));
            return;
        }
        BleBluetooth bleBluetooth = bleDevice == null ? null : mBleBluetooths.get(bleDevice.getMac());
        if (bleBluetooth == null || !bleBluetooth.isConnected()) {
            callback.onWriteFailure(new OtherException("device is not connected"));
            return;
        }
        // The clone keeps later changes to the caller's array out of the queued write.
        bleBluetooth.write(uuidService, uuidWrite, data.clone(), callback);
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = bleDevice == null ? null : mBleBluetooths.get(bleDevice.getMac());
        // An unknown device, or one whose attempt has already ended, is ignored.
        if (bleBluetooth != null) {
            bleBluetooth.disconnect();
        }
    }

    public boolean isConnected(String mac) {
        BleBluetooth bleBluetooth = mac == null ? null : mBleBluetooths.get(mac);
        return bleBluetooth != null && bleBluetooth.isConnected();
    }
}
