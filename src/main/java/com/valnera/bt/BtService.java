/*
 * Bound service that drives BLE scanning, connecting, notifications and writes through the
 * BleManager singleton and forwards each result as a Message to a client Messenger. A client
 * binds, takes the service from BtBinder and calls setMessenger before events can be delivered.
 * connectByMac tracks the current device in mBleDev and isConnect; on success it starts
 * listenData, calls DeviceManager, and after 500 ms writes EQ40OrderSet.syn_data. Writes and
 * incoming notifications depend on mBleDev, so while no device is current they are skipped or
 * dropped.
 */
package com.valnera.bt;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.example.zdblelib.BleManager;
import com.example.zdblelib.callback.BleGattCallback;
import com.example.zdblelib.callback.BleNotifyCallback;
import com.example.zdblelib.callback.BleScanCallback;
import com.example.zdblelib.callback.BleWriteCallback;
import com.example.zdblelib.data.BleDevice;
import com.example.zdblelib.exception.BleException;
import com.example.zdblelib.scan.BleScanRuleConfig;
import com.valnera.carradioremote.fragment.FourTenEq.EQ40OrderSet;

import java.util.List;

//蓝牙服务
public class BtService extends Service {

    /**
     * Every send goes through this; while it is null each send throws inside its try and is only
     * printed.
     */
    private Messenger mMessenger;

    /**
     * Public and written from the connect callbacks; true only from onConnectSuccess until the
     * next start, failure or disconnect.
     */
    public boolean isConnect = false;//是否建立了连接
    /**
     * Also read by the notification and write paths to decide where data belongs.
     */
    BleDevice mBleDev;//当前连接的设备

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class BtBinder extends Binder {
        public BtService getService() {
            return BtService.this;
        }
    }

    private BtBinder mBinder = new BtBinder();

    public void setMessenger(Messenger messenger) {
        mMessenger = messenger;
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    //连接实时监测回调
    private BleNotifyCallback mBackDataCallBack = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
        }

        @Override
        public void onNotifyFailure(BleException exception) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Data arriving while no device is current is dropped.
            if (mBleDev != null && mBleDev.getMac() != null) {//收到主机主动发来数据
                sendNotificationData(mBleDev.getMac(), data);
            }
        }
    };


    /**
     * Subscribes with the FFF0 and FFF1 values from EQ40OrderSet, the same pair writeData uses;
     * each change reaches mBackDataCallBack.
     */
    public void listenData(BleDevice dev) {
        //连接成功后，进行数据监听
        BleManager.getInstance().notify(dev, EQ40OrderSet.FFF0.toString(),
                EQ40OrderSet.FFF1.toString(),
                mBackDataCallBack);
    }

    /**
     * arg1 carries the state code: connectByMac sends 7 at start, 3 on failure, 2 on success and 0
     * on disconnect, and writeData sends 7 after each write.
     */
    private void sendConnectedState(String mac, int state) {
        try {
            Message msg = Message.obtain();
            msg.what = BtCallback.MESSAGE_BLE_STATE;
            msg.obj = mac;
            msg.arg1 = state;
            mMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotificationData(String mac, byte[] value) {
        try {
            Message msg = Message.obtain();
            msg.what = BtCallback.MESSAGE_BLE_CHARACTERISTIC_CHANGED;
            msg.obj = mac;
            // The raw bytes go in the Bundle under EXTRA_BLE_VALUE while the mac travels in obj.
            Bundle bundle = new Bundle();
            bundle.putByteArray(BtCallback.EXTRA_BLE_VALUE, value);
            msg.setData(bundle);
            mMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for scan results, with the BleDevice itself as obj.
     */
    private void sendBleStates(int type, Object obj) {
        try {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = obj;
            mMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnectByMac(String mac) {
        // Disconnects only if a device is current and the given mac matches it.
        if (mBleDev != null && mac.equals(mBleDev.getMac())) {
            BleManager.getInstance().disconnect(mBleDev);//断开连接
        }
    }

    //连接指令
    public void connectByMac(String mac) {
        // Each callback reports the mac passed in here, not bleDevice's mac.
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {//开始连接
                isConnect = false;
                // Clearing the device at start means any write issued during a reconnect is
                // skipped.
                mBleDev = null;
                sendConnectedState(mac, 7);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {//连接失败
                mBleDev = null;
                isConnect = false;
                sendConnectedState(mac, 3);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {//连接成功
                mBleDev = bleDevice;
                isConnect = true;
                listenData(mBleDev);
                DeviceManager.setAllDevNoAuto();
                DeviceManager.saveDevConnect(bleDevice.getMac(), bleDevice.getName(), true);
                sendConnectedState(mac, 2);
                // new Handler() uses the looper of the thread running this callback; the sync
                // write waits 500 ms after notify was requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // writeData checks mBleDev again, so a disconnect within those 500 ms
                        // skips the write.
                        writeData(EQ40OrderSet.syn_data);
                    }
                }, 500);
            }

            @Override
            public void onDisConnected(boolean isActiveDisconnect, BleDevice device, BluetoothGatt gatt, int status) {//断开连接
                mBleDev = null;
                isConnect = false;
                sendConnectedState(mac, 0);
            }
        });
    }

    public void writeData(byte[] data) {
        if (mBleDev != null) {
            // Success and failure both report state 7 with the mac of the device written to, which
            // may no longer be current when the callback runs.
            final BleDevice dev = mBleDev;
            BleManager.getInstance().write(mBleDev, EQ40OrderSet.FFF0.toString(), EQ40OrderSet.FFF1.toString(), data, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    sendConnectedState(dev.getMac(), 7);
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    sendConnectedState(dev.getMac(), 7);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initBleLib();
    }

    private void initBleLib() {
        BleManager.getInstance().init(getApplication());

        // These settings apply to the shared BleManager instance, so they affect every later
        // connect, scan and write in this service.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(5000)
                .setOperateTimeout(3000);
    }

    public void startScan() {
        // The rule is rebuilt and applied on each call before the scan starts.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(6000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {
                // A device is reported only if it has a scan record whose uppercase hex text
                // contains EQ40OrderSet.TianYI40EQ.
                if (result != null && result.getScanRecord() != null
                        && Convert.bytesToHexString(result.getScanRecord()).toUpperCase().contains(EQ40OrderSet.TianYI40EQ)) {
                    DeviceItem item = new DeviceItem(result,
                            result.getName() == null ? "" : result.getName()
                            , 0, result.getScanRecord());
                    item.mRssi = result.getRssi();
                    sendBleStates(BtCallback.MESSAGE_BLE_FIND_DEVICES, result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }
        });
    }
}
