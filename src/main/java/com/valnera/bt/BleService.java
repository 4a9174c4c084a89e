/*
 * A bound service that scans, keeps GATT links to several units by address, enables notifications,
 * writes characteristics and follows GPS and network location, and reports all of it as broadcasts
 * limited to the app's own package. Each connectBle puts a BluetoothGatt in mGattMap and arms a
 * time-out for that address. Connection callbacks are posted to the main thread, checked against
 * the map so that closed gatts are ignored, and turned into BLE_STATE broadcasts with the address.
 * mConnected marks the addresses whose link is up, and the notify, write and discovery helpers act
 * only on those. A scan runs for SCAN_PERIOD unless it is stopped earlier, with
 * DEVICE_FIND_STARTED before it and DEVICE_FIND_FINISHED after it.
 */
package com.valnera.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

//蓝牙服务（十段机）：扫描、GATT连接、读写、定位，结果以应用内广播发出
public class BleService extends Service {
    private static final String ACTION_BLE_STATE_CHANGED = "com.valnera.bt.action.BLE_STATE_CHANGED";
    private static final String ACTION_BLE_CHARACTERISTIC_CHANGED = "com.valnera.bt.action.BLE_CHARACTERISTIC_CHANGED";
    private static final String ACTION_DEVICE_FIND = "com.valnera.bt.action.DEVICE_FIND";
    private static final String ACTION_DEVICE_FIND_STARTED = "com.valnera.bt.action.DEVICE_FIND_STARTED";
    private static final String ACTION_DEVICE_FIND_FINISHED = "com.valnera.bt.action.DEVICE_FIND_FINISHED";
    private static final String ACTION_LOCATION_CHANGED = "com.valnera.bt.action.LOCATION_CHANGED";
    /**
     * Sent each time a Bluetooth call finds the adapter missing or off, asking the app to have
     * Bluetooth turned on.
     */
    private static final String ACTION_ASK_OPEN_BLUETOOTH = "com.valnera.bt.action.ASK_OPEN_BLUETOOTH";
    /**
     * BLE_STATE and DEVICE_ADDRESS travel together in BLE_STATE_CHANGED; BLE_VALUE holds notified
     * bytes; SCAN_RESULT and LOCATION hold the platform objects.
     */
    private static final String EXTRA_BLE_STATE = "com.valnera.bt.extra.BLE_STATE";
    private static final String EXTRA_DEVICE_ADDRESS = "com.valnera.bt.extra.DEVICE_ADDRESS";
    private static final String EXTRA_BLE_VALUE = "com.valnera.bt.extra.BLE_VALUE";
    private static final String EXTRA_SCAN_RESULT = "com.valnera.bt.extra.SCAN_RESULT";
    private static final String EXTRA_LOCATION = "com.valnera.bt.extra.LOCATION";

    /**
     * BLE_STATE values: no link, link up, services discovered, the attempt ended without a link.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_SERVICES_DISCOVERED = 3;
    /**
     * 4 is sent both when the time-out expires before a link and when a disconnect arrives before
     * one.
     */
    private static final int STATE_CONNECT_FAILED = 4;

    /**
     * Standard Client Characteristic Configuration descriptor, written to switch notifications on
     * or off remotely.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds a scan runs before mStopScanRunnable ends it; CONNECT_TIMEOUT is the
     * milliseconds an attempt may take before its link is up.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final long CONNECT_TIMEOUT = 10000;

    /**
     * Lets a client bound in the same process call the service's public methods directly.
     */
    public class BleBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder mBinder = new BleBinder();
    //GATT 回调来自 binder 线程，统一转到主线程处理
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One gatt per address, whether connecting or connected; insertion order is kept, so
     * getGattList lists them in the order their attempts started.
     */
    private final Map<String, BluetoothGatt> mGattMap = new LinkedHashMap<>();
    /**
     * Addresses whose link is up. Each is also a key of mGattMap, because it is added only for the
     * mapped gatt and removed whenever that entry goes.
     */
    private final Set<String> mConnected = new HashSet<>();
    /**
     * The pending time-out of each attempt not yet linked, kept so it can be cancelled by address.
     */
    private final Map<String, Runnable> mConnectTimeouts = new LinkedHashMap<>();
    private BluetoothAdapter mBluetoothAdapter;
    private LocationManager mLocationManager;
    private boolean mScanning = false;

    private final Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanDevice();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every result is sent, repeats from the same device included; receivers get both the
            // device and the full ScanResult.
            Intent intent = new Intent(ACTION_DEVICE_FIND);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, result.getDevice());
            intent.putExtra(EXTRA_SCAN_RESULT, result);
            send(intent);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan ends without stopScan: the flag and timer are reset and FINISHED is
            // sent so that receivers see the end.
            mScanning = false;
            mHandler.removeCallbacks(mStopScanRunnable);
            send(new Intent(ACTION_DEVICE_FIND_FINISHED));
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = gatt.getDevice().getAddress();
                    // Events from a gatt already closed and removed (by the time-out,
                    // disconnectBle, closeAllBle or an earlier drop) are ignored, so each attempt
                    // reports its end once.
                    if (mGattMap.get(address) != gatt) {
                        return;
                    }
                    // Only the link comes up here; services are found when discoverServices is
                    // called, which then sends state 3.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        cancelConnectTimeout(address);
                        mConnected.add(address);
                        sendState(address, STATE_CONNECTED);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        cancelConnectTimeout(address);
                        mGattMap.remove(address);
                        closeGatt(gatt);
                        // The state tells a dropped link from a failed attempt: a unit that was
                        // linked gives 0, one that never linked gives 4. Other newState values
                        // change nothing.
                        sendState(address, mConnected.remove(address) ? STATE_DISCONNECTED : STATE_CONNECT_FAILED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = gatt.getDevice().getAddress();
                    // A failed discovery sends nothing.
                    if (status == BluetoothGatt.GATT_SUCCESS && mGattMap.get(address) == gatt) {
                        sendState(address, STATE_SERVICES_DISCOVERED);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //API 33 以下只有这个回调
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (value == null) {
                return;
            }
            // The bytes are cloned on the binder thread; the intent carries only the value, with
            // no address or characteristic.
            final Intent intent = new Intent(ACTION_BLE_CHARACTERISTIC_CHANGED);
            intent.putExtra(EXTRA_BLE_VALUE, value.clone());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(intent);
                }
            });
        }
    };

    /**
     * A separate listener for each provider, because removeUpdates removes by listener: stopping
     * GPS leaves network updates running.
     */
    private final LocationListener mGpsListener = new BleLocationListener();
    private final LocationListener mNetworkListener = new BleLocationListener();

    private class BleLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Intent intent = new Intent(ACTION_LOCATION_CHANGED);
            intent.putExtra(EXTRA_LOCATION, location);
            send(intent);
        }

        //API 29 及以下这几个方法没有默认实现
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            // Without a BluetoothManager the adapter stays null, and isBluetoothOn then reports
            // Bluetooth as off.
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // May be null; the location methods then do nothing.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // stopScanDevice sends FINISHED if a scan was running, but closeAllBle sends no state
        // broadcasts, so receivers hear of no disconnects at shutdown.
        stopScanDevice();
        stopGpsLocation();
        stopNetworkLocation();
        closeAllBle();
        super.onDestroy();
    }

    //应用内广播
    private void send(Intent intent) {
        // setPackage restricts delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendState(String address, int state) {
        Intent intent = new Intent(ACTION_BLE_STATE_CHANGED);
        intent.putExtra(EXTRA_BLE_STATE, state);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        send(intent);
    }

    private boolean isBluetoothOn() {
        // Besides returning false, this asks the app to turn Bluetooth on each time the adapter is
        // missing or off.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            send(new Intent(ACTION_ASK_OPEN_BLUETOOTH));
            return false;
        }
        return true;
    }

    private void cancelConnectTimeout(String address) {
        // Removing it from the map first means the map never holds a cancelled time-out.
        Runnable timeout = mConnectTimeouts.remove(address);
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
        }
    }

    private static void closeGatt(BluetoothGatt gatt) {
        try {
            // disconnect comes before close; a SecurityException from either is only logged.
            gatt.disconnect();
            gatt.close();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a connection attempt; state 2 follows when the link is up, 4 when the attempt ends
     * without one. True when an attempt started or is running, or the unit is connected.
     */
    public boolean connectBle(final String mac) {
        // Returns false and starts nothing when Bluetooth is off, the address is null or
        // malformed, or connectGatt throws or returns null.
        if (!isBluetoothOn() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        // An address already mapped gets no second gatt and no new time-out, so its attempt keeps
        // its original deadline.
        if (mGattMap.containsKey(mac)) {
            //已连接或正在连接
            return true;
        }
        BluetoothGatt gatt;
        try {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // autoConnect false makes this a direct attempt, ended by the time-out below if
                // the link does not come up.
                gatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(this, false, mGattCallback);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        if (gatt == null) {
            return false;
        }
        // Mapped before the time-out is armed, so the identity check in the GATT callback accepts
        // this gatt's events.
        mGattMap.put(mac, gatt);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                mConnectTimeouts.remove(mac);
                BluetoothGatt pending = mGattMap.get(mac);
                // Acts only if the link is still not up. The entry is removed before closing, so
                // any later event of this gatt fails the identity check and state 4 is sent once;
                // for example, no link after 10000 ms gives one BLE_STATE 4.
                if (pending != null && !mConnected.contains(mac)) {
                    mGattMap.remove(mac);
                    closeGatt(pending);
                    sendState(mac, STATE_CONNECT_FAILED);
                }
            }
        };
        mConnectTimeouts.put(mac, timeout);
        mHandler.postDelayed(timeout, CONNECT_TIMEOUT);
        return true;
    }

    /**
     * Drops the link or the attempt to that unit; state 0 follows when a link was up.
     */
    public void disconnectBle(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // The time-out is cancelled even when nothing is mapped.
        cancelConnectTimeout(mac);
        BluetoothGatt gatt = mGattMap.remove(mac);
        if (gatt == null) {
            return;
        }
        // Removed before closing, so a disconnect event of this gatt is ignored and the broadcast
        // here is the only one; an attempt still in progress ends with no broadcast.
        closeGatt(gatt);
        if (mConnected.remove(mac)) {
            sendState(mac, STATE_DISCONNECTED);
        }
    }

    public void closeAllBle() {
        // No broadcasts are sent for the links closed here.
        for (Runnable timeout : mConnectTimeouts.values()) {
            mHandler.removeCallbacks(timeout);
        }
        mConnectTimeouts.clear();
        for (BluetoothGatt gatt : mGattMap.values()) {
            closeGatt(gatt);
        }
        mGattMap.clear();
        mConnected.clear();
    }

    //已连接的设备都在 mGattMap 中
    public boolean checkAddress(String mac) {
        // True only once the link is up; an attempt in progress gives false.
        return mConnected.contains(mac);
    }

    public List<BluetoothGatt> getGattList() {
        // A copy, listing attempts in progress as well as links.
        return new ArrayList<>(mGattMap.values());
    }

    public void discoverServices(String mac) {
        if (checkAddress(mac)) {
            try {
                // checkAddress guarantees the map entry; the result arrives as state 3.
                mGattMap.get(mac).discoverServices();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(String mac, UUID service, UUID characteristic) {
        if (!checkAddress(mac)) {
            return null;
        }
        // Services are known only after discovery, so before state 3 this finds nothing.
        BluetoothGattService gattService = mGattMap.get(mac).getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Turns notifications of the characteristic on or off, locally and in its 0x2902 descriptor.
     */
    public boolean setCharacteristicNotification(String mac, UUID service, UUID characteristic, boolean enable) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(mac, service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        BluetoothGatt gatt = mGattMap.get(mac);
        try {
            // The local setting comes first; if the descriptor is missing or its write does not
            // start, false is returned with the local setting already changed.
            if (!gatt.setCharacteristicNotification(gattCharacteristic, enable)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                return false;
            }
            byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Both paths report whether the descriptor write started, not its outcome.
                return gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
            }
            descriptor.setValue(value);
            return gatt.writeDescriptor(descriptor);
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes a copy of the bytes; GATT_SUCCESS when the write went out, else a failure status.
     */
    public int writeCharacteristic(String mac, UUID service, UUID characteristic, byte[] bytes) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(mac, service, characteristic);
        if (gattCharacteristic == null || bytes == null) {
            return BluetoothGatt.GATT_FAILURE;
        }
        // The copy is taken before the write, so later changes to the caller's array do not reach
        // the request.
        byte[] value = bytes.clone();
        // PROPERTY_WRITE (0x08) selects a write with a response, and anything else a write without
        // one. For example, properties 0x0C give WRITE_TYPE_DEFAULT and 0x04 give
        // WRITE_TYPE_NO_RESPONSE.
        int writeType = (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        BluetoothGatt gatt = mGattMap.get(mac);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and up, the platform's status code is returned unchanged.
                return gatt.writeCharacteristic(gattCharacteristic, value, writeType);
            }
            gattCharacteristic.setWriteType(writeType);
            gattCharacteristic.setValue(value);
            // Older versions only report whether the write started, mapped here to GATT_SUCCESS or
            // GATT_FAILURE.
            return gatt.writeCharacteristic(gattCharacteristic) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
        } catch (SecurityException e) {
            e.printStackTrace();
            return BluetoothGatt.GATT_FAILURE;
        }
    }

    /**
     * Scans for SCAN_PERIOD; every result is sent as DEVICE_FIND. A scan already running starts
     * over.
     */
    public void startScanDevice(List<ScanFilter> filters) {
        if (!isBluetoothOn()) {
            return;
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // A running scan is stopped first, so receivers get FINISHED for it before STARTED for the
        // new one.
        stopScanDevice();
        // Low-latency mode gives the fastest results at the highest power use.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanning = true;
        // STARTED is sent before startScan, so a SecurityException gives STARTED followed by
        // FINISHED.
        send(new Intent(ACTION_DEVICE_FIND_STARTED));
        try {
            scanner.startScan(filters, settings, mScanCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
            mScanning = false;
            send(new Intent(ACTION_DEVICE_FIND_FINISHED));
            return;
        }
        // Each new scan posts a fresh timer, since stopScanDevice above removed any earlier one.
        mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
    }

    public void stopScanDevice() {
        // The timer is removed even when no scan is running; FINISHED is sent only when one was.
        mHandler.removeCallbacks(mStopScanRunnable);
        if (!mScanning) {
            return;
        }
        mScanning = false;
        // A failure to stop is only logged, and FINISHED is still sent.
        try {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        } catch (SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
        send(new Intent(ACTION_DEVICE_FIND_FINISHED));
    }

    public boolean isScanning() {
        return mScanning;
    }

    private void startLocation(String provider, LocationListener listener, long interval, float minDistance) {
        if (mLocationManager == null) {
            return;
        }
        try {
            // Updates come on the main looper; a SecurityException or IllegalArgumentException is
            // only logged, and no updates start.
            mLocationManager.requestLocationUpdates(provider, interval, minDistance, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void stopLocation(LocationListener listener) {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
    }

    /**
     * interval is in milliseconds and minDistance in meters, as requestLocationUpdates takes them.
     */
    public void startGpsLocation(long interval, float minDistance) {
        startLocation(LocationManager.GPS_PROVIDER, mGpsListener, interval, minDistance);
    }

    public void startNetworkLocation(long interval, float minDistance) {
        startLocation(LocationManager.NETWORK_PROVIDER, mNetworkListener, interval, minDistance);
    }

    public void stopGpsLocation() {
        stopLocation(mGpsListener);
    }

    public void stopNetworkLocation() {
        stopLocation(mNetworkListener);
    }
}
