/*
 * Drives one device's GATT link through idle, connecting and connected. connect starts connectGatt
 * under a time-out that covers both the link and service discovery, failed attempts are retried
 * with the manager's count and interval, and only a successful discovery makes the device
 * connected. Notify and write calls become Operations in a FIFO queue; one at a time is started
 * and held in mCurrent until the matching descriptor or characteristic write callback, or the
 * operate time-out, ends it. GATT callbacks are posted to the main-thread handler and ignored
 * unless they come from the current BluetoothGatt. When the link or attempt ends, queued
 * operations fail, the object leaves BleManager's map and the BleGattCallback is told.
 */
package com.example.zdblelib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.example.zdblelib.BleManager;
import com.example.zdblelib.callback.BleGattCallback;
import com.example.zdblelib.callback.BleNotifyCallback;
import com.example.zdblelib.callback.BleWriteCallback;
import com.example.zdblelib.data.BleDevice;
import com.example.zdblelib.data.BleWriteState;
import com.example.zdblelib.exception.BleException;
import com.example.zdblelib.exception.OtherException;
import com.example.zdblelib.exception.TimeoutException;
import com.example.zdblelib.utils.BleLog;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * @desc One remote device's GATT link: connects with the manager's time-out and retries, runs
 * notify and write operations one at a time (each with the operate time-out) and hands every
 * GATT event to the callbacks on the main thread.
 */
public class BleBluetooth {

    /**
     * Client Characteristic Configuration descriptor; writing the enable value to it turns
     * notifications on at the remote side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * STATE_CONNECTING lasts from the first connectGatt through all retries, until discovery
     * succeeds or the last attempt fails.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private final BleDevice mBleDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by characteristic UUID alone, so one UUID under two services shares an entry; a later
     * notify replaces the earlier callback.
     */
    private final Map<UUID, BleNotifyCallback> mNotifyCallbacks = new HashMap<>();
    /**
     * Operations waiting to start, in call order; mCurrent is the started one awaiting its GATT
     * answer, or null when there is none.
     */
    private final ArrayDeque<Operation> mOperations = new ArrayDeque<>();
    private Operation mCurrent;

    private BleGattCallback mGattCallback;
    private BluetoothGatt mGatt;
    private boolean mAutoConnect;
    private int mState = STATE_IDLE;
    /**
     * Retries used in the current connect call; connect resets it.
     */
    private int mRetries;
    /**
     * Set by disconnect and passed as the first argument of onDisConnected; connect resets it.
     */
    private boolean mActiveDisconnect;

    /** A notify (data == null) or write operation on one characteristic. */
    private static class Operation {
        UUID service;
        UUID characteristic;
        byte[] data;
        BleNotifyCallback notifyCallback;
        BleWriteCallback writeCallback;
    }

    public BleBluetooth(BleDevice bleDevice) {
        mBleDevice = bleDevice;
    }

    public BleDevice getDevice() {
        return mBleDevice;
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    /**
     * onStartConnect is called once per connect call, not once for each retry.
     */
    public void connect(boolean autoConnect, BleGattCallback callback) {
        mAutoConnect = autoConnect;
        mGattCallback = callback;
        mRetries = 0;
        mActiveDisconnect = false;
        callback.onStartConnect();
        connectGatt();
    }

    private void connectGatt() {
        mState = STATE_CONNECTING;
        BluetoothDevice device = mBleDevice.getDevice();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // TRANSPORT_LE on API 23 and up asks for an LE link to the device.
                mGatt = device.connectGatt(BleManager.getInstance().getContext(), mAutoConnect, mCallback,
                        BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = device.connectGatt(BleManager.getInstance().getContext(), mAutoConnect, mCallback);
            }
        } catch (SecurityException e) {
            mGatt = null;
        }
        // A null gatt or a SecurityException counts as a failed attempt, so it is retried in the
        // same way as a time-out.
        if (mGatt == null) {
            attemptFailed(new OtherException("GATT connect could not start"));
        } else {
            // Only a successful discovery or attemptFailed cancels this, so it bounds link set-up
            // and discovery together. For example, with 10000 ms and a link after 3 s, 7 s are
            // left for discovery.
            mHandler.postDelayed(mConnectTimeout, BleManager.getInstance().getConnectOverTime());
        }
    }

    /**
     * The Runnables are kept in fields so that removeCallbacks removes exactly what was posted.
     */
    private final Runnable mConnectTimeout = () -> attemptFailed(new TimeoutException());

    private final Runnable mRetry = () -> {
        // A retry is skipped if the attempt ended in the meantime.
        if (mState == STATE_CONNECTING) {
            connectGatt();
        }
    };

    /** One connect attempt ended without a link: retry as set, else report the failure. */
    private void attemptFailed(BleException exception) {
        BleLog.w("connect attempt to " + mBleDevice.getMac() + " failed: " + exception);
        // Clearing the time-out first keeps it from failing the next attempt. Closing the gatt
        // nulls mGatt, so late events of this attempt fail the gatt check.
        mHandler.removeCallbacks(mConnectTimeout);
        closeGatt();
        // For example, a reconnect count of 2 gives up to three attempts, with mRetries going 0,
        // 1, 2 before onConnectFail. The state stays CONNECTING between retries, so notify and
        // write are still refused.
        if (mRetries < BleManager.getInstance().getReConnectCount()) {
            mRetries++;
            mHandler.postDelayed(mRetry, BleManager.getInstance().getReConnectInterval());
        } else {
            mState = STATE_IDLE;
            // Removed from the manager before the callback, so a connect made from onConnectFail
            // is not undone.
            BleManager.getInstance().removeBleBluetooth(this);
            mGattCallback.onConnectFail(mBleDevice, exception);
        }
    }

    /** Ends the link, or the connect attempt in progress; the callback gets onDisConnected(true, ...). */
    public void disconnect() {
        mActiveDisconnect = true;
        // When linked, only a disconnect is requested, and linkEnded runs when the disconnected
        // state arrives. While connecting, it ends at once with status 0, so the caller gets
        // onDisConnected(true, ...) instead of onConnectFail. When idle, only the flag changes.
        if (mState == STATE_CONNECTED && mGatt != null) {
            mGatt.disconnect();
        } else if (mState == STATE_CONNECTING) {
            mHandler.removeCallbacks(mConnectTimeout);
            mHandler.removeCallbacks(mRetry);
            linkEnded(mGatt, 0);
        }
    }

    private void linkEnded(BluetoothGatt gatt, int status) {
        // The state goes idle first, so operations started from the failure callbacks below are
        // refused by start.
        mState = STATE_IDLE;
        closeGatt();
        failOperations();
        mNotifyCallbacks.clear();
        BleManager.getInstance().removeBleBluetooth(this);
        mGattCallback.onDisConnected(mActiveDisconnect, mBleDevice, gatt, status);
    }

    private void closeGatt() {
        // mGatt is cleared before disconnect and close, so callbacks from this gatt that are
        // posted later no longer match mGatt.
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                BleLog.e("close: " + e);
            }
        }
    }

    public void notify(String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Operation operation = new Operation();
        // UUID.fromString throws IllegalArgumentException for a malformed string, before anything
        // is queued.
        operation.service = UUID.fromString(serviceUuid);
        operation.characteristic = UUID.fromString(characteristicUuid);
        operation.notifyCallback = callback;
        enqueue(operation);
    }

    /** data must be the caller's own copy: it is sent later, when the operations before it are done. */
    public void write(String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        Operation operation = new Operation();
        operation.service = UUID.fromString(serviceUuid);
        operation.characteristic = UUID.fromString(characteristicUuid);
        operation.data = data;
        operation.writeCallback = callback;
        enqueue(operation);
    }

    private void enqueue(Operation operation) {
        mOperations.add(operation);
        nextOperation();
    }

    private void nextOperation() {
        // Starts queued operations until one is in flight. One that cannot start is failed at once
        // and the next is tried, so with the queue [A, B] while not connected, both fail, A first.
        while (mCurrent == null && !mOperations.isEmpty()) {
            Operation operation = mOperations.poll();
            BleException exception = start(operation);
            if (exception == null) {
                mCurrent = operation;
                // The operate time-out is read for each operation, so a change applies to the next
                // one.
                mHandler.postDelayed(mOperateTimeout, BleManager.getInstance().getOperateTimeout());
            } else {
                fail(operation, exception);
            }
        }
    }

    /** Starts the operation; returns why it could not start, or null. */
    private BleException start(Operation operation) {
        if (mState != STATE_CONNECTED || mGatt == null) {
            return new OtherException("device is not connected");
        }
        // Service and characteristic are looked up among the discovered services; a missing one
        // fails the operation without a GATT request.
        BluetoothGattService service = mGatt.getService(operation.service);
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(operation.characteristic);
        if (characteristic == null) {
            return new OtherException("characteristic " + operation.characteristic + " not found");
        }
        try {
            if (operation.data == null) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                // Notification must be enabled locally and the 0x2902 descriptor must exist before
                // the remote side is asked.
                if (descriptor == null || !mGatt.setCharacteristicNotification(characteristic, true)) {
                    return new OtherException("notification of " + operation.characteristic + " cannot be set");
                }
                // Registered before the descriptor write so that notifications arriving right
                // after it reach the callback; fail removes it again.
                mNotifyCallbacks.put(operation.characteristic, operation.notifyCallback);
                boolean started;
                // API 33 passes the value as an argument; older versions send the value stored on
                // the descriptor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    started = mGatt.writeDescriptor(descriptor,
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = mGatt.writeDescriptor(descriptor);
                }
                return started ? null : new OtherException("descriptor write did not start");
            }
            int properties = characteristic.getProperties();
            int writeType;
            // PROPERTY_WRITE wins over no-response, so a characteristic with both is written with
            // a response; one with neither is refused.
            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            } else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            } else {
                return new OtherException("characteristic " + operation.characteristic + " is not writable");
            }
            boolean started;
            // As for the descriptor, API 33 passes bytes and write type, while older versions
            // store them on the characteristic object first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = mGatt.writeCharacteristic(characteristic, operation.data, writeType)
                        == BluetoothGatt.GATT_SUCCESS;
            } else {
                characteristic.setWriteType(writeType);
                characteristic.setValue(operation.data);
                started = mGatt.writeCharacteristic(characteristic);
            }
            return started ? null : new OtherException("characteristic write did not start");
        } catch (SecurityException e) {
            return new OtherException(e.toString());
        }
    }

    /**
     * Fails the current operation if its answer has not come, then starts the next; mCurrent is
     * cleared first so nextOperation can run.
     */
    private final Runnable mOperateTimeout = () -> {
        Operation operation = mCurrent;
        mCurrent = null;
        if (operation != null) {
            fail(operation, new TimeoutException());
        }
        nextOperation();
    };

    /** The GATT answered the current operation on this characteristic. */
    private void operationDone(UUID characteristic, boolean notify, int status) {
        // An answer counts only for the current operation with the same characteristic and kind:
        // descriptor writes answer notifies, characteristic writes answer writes. Anything else,
        // such as an answer after the time-out, is dropped.
        Operation operation = mCurrent;
        if (operation == null || !operation.characteristic.equals(characteristic)
                || notify != (operation.data == null)) {
            return;
        }
        mHandler.removeCallbacks(mOperateTimeout);
        mCurrent = null;
        // A failure status is reported in the same way as a start failure, which also drops a
        // notify registration.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(operation, new OtherException("GATT status " + status));
        } else if (notify) {
            operation.notifyCallback.onNotifySuccess();
        } else {
            // Each write is one packet, so current and total are both DATA_WRITE_SINGLE and
            // justWrite is the whole queued array.
            operation.writeCallback.onWriteSuccess(BleWriteState.DATA_WRITE_SINGLE, BleWriteState.DATA_WRITE_SINGLE, operation.data);
        }
        nextOperation();
    }

    private void fail(Operation operation, BleException exception) {
        BleLog.w("operation on " + operation.characteristic + " failed: " + exception);
        if (operation.data == null) {
            // The registration is removed only if it is still this operation's callback, so a
            // later notify on the same characteristic keeps its own.
            if (mNotifyCallbacks.get(operation.characteristic) == operation.notifyCallback) {
                mNotifyCallbacks.remove(operation.characteristic);
            }
            operation.notifyCallback.onNotifyFailure(exception);
        } else {
            operation.writeCallback.onWriteFailure(exception);
        }
    }

    private void failOperations() {
        mHandler.removeCallbacks(mOperateTimeout);
        if (mCurrent != null) {
            // The in-flight operation goes to the front, so failures are reported in the order the
            // calls were made.
            mOperations.addFirst(mCurrent);
            mCurrent = null;
        }
        while (!mOperations.isEmpty()) {
            fail(mOperations.poll(), new OtherException("device disconnected"));
        }
    }

    private void characteristicChanged(UUID characteristic, byte[] value) {
        BleNotifyCallback callback = mNotifyCallbacks.get(characteristic);
        // A characteristic with no registered callback, or a null value, is ignored.
        if (callback != null && value != null) {
            callback.onCharacteristicChanged(value);
        }
    }

    /** GATT events come on a binder thread; each is handled on the main thread. */
    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> {
                // Events from a gatt closed by attemptFailed, linkEnded or a newer attempt are
                // ignored.
                if (gatt != mGatt) {
                    return;
                }
                if (newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    // Discovery starts only while connecting; the device counts as connected only
                    // after onServicesDiscovered.
                    if (mState == STATE_CONNECTING && !gatt.discoverServices()) {
                        attemptFailed(new OtherException("service discovery did not start"));
                    }
                } else if (newState != BluetoothGatt.STATE_CONNECTED) {
                    // While connecting, a drop is one failed attempt and may be retried; once
                    // connected, it ends the link.
                    if (mState == STATE_CONNECTING) {
                        attemptFailed(new OtherException("GATT status " + status));
                    } else if (mState == STATE_CONNECTED) {
                        linkEnded(gatt, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                // Only the first successful discovery of the current attempt counts; later
                // discoveries while connected are ignored.
                if (gatt != mGatt || mState != STATE_CONNECTING) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mHandler.removeCallbacks(mConnectTimeout);
                    mState = STATE_CONNECTED;
                    mGattCallback.onConnectSuccess(mBleDevice, gatt, status);
                } else {
                    attemptFailed(new OtherException("service discovery failed, GATT status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The UUID is read on the binder thread, and only the UUID is posted.
            UUID characteristic = descriptor.getCharacteristic().getUuid();
            mHandler.post(() -> operationDone(characteristic, true, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            mHandler.post(() -> operationDone(uuid, false, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            UUID uuid = characteristic.getUuid();
            // The value is copied on the binder thread before posting, so the posted bytes are
            // this event's own array.
            byte[] copy = value == null ? null : value.clone();
            mHandler.post(() -> characteristicChanged(uuid, copy));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Before API 33 the value comes only in the characteristic.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };
}
