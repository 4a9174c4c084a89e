/*
 * Tracks A2DP audio connections and pairing by listening for Bluetooth broadcasts and turning them
 * into A2dpListener callbacks, while keeping the addresses of the connected and the connecting
 * device. registerReceiver must be called before any broadcast arrives; it also asks the adapter
 * for a short-lived A2DP proxy to seed the connected address. connectA2dp chooses between
 * discovery, bonding and connecting, and pair2connectA2dp obtains a lasting proxy that the
 * reflective connect and disconnect calls go through. Connection outcomes come back later in
 * onReceive, which updates the shared address fields before or after telling the listener.
 */
package com.valnera.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class A2dpReceiver extends BroadcastReceiver {
    //蓝牙适配器对象
    private BluetoothAdapter mBluetoothAdapter;
    //a2dp对象
    private BluetoothA2dp mBluetoothA2dp = null;
    //当前连接的设备
    private String mConnectAddress = "";
    //当前连接中的设备
    private String mConnectingAddress = "";
    private Context mContext;
    /**
     * Starts as a listener whose methods do nothing, so events before setA2dpListener are dropped;
     * every event calls mListener without a null check, so setA2dpListener needs a non-null
     * listener.
     */
    private A2dpListener mListener = new A2dpListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {
        }

        @Override
        public void onDeviceBonded(BluetoothDevice device) {
        }

        @Override
        public void onDeviceNone(BluetoothDevice device) {
        }

        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
        }

        @Override
        public void onDeviceConnectFail(BluetoothDevice device) {
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
        }

        @Override
        public void onA2dpPlayingStateChange(boolean bPlaying) {
        }
    };

    //回调函数，返回设备监听状态
    public interface A2dpListener {
        void onDeviceFound(BluetoothDevice device);

        void onDeviceBonded(BluetoothDevice device);

        /**
         * Sent from onReceive when the bond state becomes BOND_NONE; BOND_BONDING is not reported.
         */
        void onDeviceNone(BluetoothDevice device);

        void onDeviceConnecting(BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        /**
         * Sent both when the reflective connect throws and when a connection goes from CONNECTING
         * straight to DISCONNECTED.
         */
        void onDeviceConnectFail(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);

        /**
         * Receives true for STATE_PLAYING and false for STATE_NOT_PLAYING; any other play state is
         * not reported.
         */
        void onA2dpPlayingStateChange(boolean bPlaying);
    }

    /**
     * Holds the four actions added in the constructor; registerReceiver registers this receiver
     * with it.
     */
    public IntentFilter mIntentFilter;

    //构造函数，初始化广播动作
    public A2dpReceiver(Context context) {
        mContext = context;
        mIntentFilter = new IntentFilter();
        // The adapter is fetched once and used by every later method in this class.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mIntentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mIntentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
    }

    //注册广播
    public void registerReceiver() {
        // Broadcast delivery starts here; nothing in this class unregisters the receiver.
        mContext.registerReceiver(this, mIntentFilter);

        try {
            // This proxy is only used to read the connected devices into mConnectAddress and is
            // then closed; it is never stored in mBluetoothA2dp.
            BluetoothProfile.ServiceListener a2dpServiceListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.A2DP) {
                        if (proxy != null) {
                            BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                            // Each pass overwrites mConnectAddress, so with devices A then B
                            // listed it ends holding B's address.
                            for (BluetoothDevice btDevice : a2dp.getConnectedDevices()) {
                                mConnectAddress = btDevice.getAddress();
                            }
                        }
                    }

                    //关闭A2DP配置文件的客户端与蓝牙服务的连接以进行清理
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // Clears the proxy kept by pair2connectA2dp, even though this listener's own
                    // proxy was never stored.
                    if (profile == BluetoothProfile.A2DP) {
                        mBluetoothA2dp = null;
                    }
                }
            };

            //获取A2Dp代理对象
            mBluetoothAdapter.getProfileProxy(mContext, a2dpServiceListener, BluetoothProfile.A2DP);
        } catch (Exception e) {
            // Any exception while building or requesting the proxy is only printed; the receiver
            // stays registered.
            e.printStackTrace();
        }
    }

    //设置监听器
    public void setA2dpListener(A2dpListener l) {
        this.mListener = l;
    }

    //获取已连接的地址
    public synchronized String getConnectAddress() {
        // Returns an empty string while no connected device is known, since the field starts and
        // is reset as "".
        return mConnectAddress;
    }

    //配对并连接A2DP
    public void pair2connectA2dp(Context context, final BluetoothDevice device) {
        // Keeps the proxy in mBluetoothA2dp so disconnect can use it later; if the device is
        // already connected, onDeviceConnected is sent at once and no connect is attempted.
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // A null proxy is ignored and no callback of any kind is sent.
                if (proxy != null) {
                    // A proxy kept from an earlier call is closed before it is replaced.
                    if (mBluetoothA2dp != null) {
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
                    }
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    List<BluetoothDevice> devs = mBluetoothA2dp.getConnectedDevices();
                    boolean exist = false;
                    for (int i = 0; i < devs.size(); ++i) {
                        BluetoothDevice systemConnectedDevice = devs.get(i);
                        // BluetoothDevice.equals compares addresses, so a different object for the
                        // same device still matches.
                        if (device.equals(systemConnectedDevice)) {
                            mConnectAddress = systemConnectedDevice.getAddress();
                            mListener.onDeviceConnected(device);
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        try {
                            // connect is reached by reflection on the proxy's runtime class. If it
                            // fails, the stack trace is printed and onDeviceConnectFail is sent.
                            // A successful attempt is reported later through
                            // ACTION_CONNECTION_STATE_CHANGED in onReceive.
                            Method connect = mBluetoothA2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                            connect.setAccessible(true);
                            connect.invoke(proxy, device);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mListener.onDeviceConnectFail(device);
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        };

        // The proxy arrives later in onServiceConnected, so this method returns before any connect
        // is tried.
        mBluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
    }

    //A2DP的连接流程
    public void connectA2dp(final Context context, String address, boolean doDiscovery) {
        //是否进行搜索
        if (doDiscovery) {
            //如果正在搜索则终止搜索
            if (mBluetoothAdapter.isDiscovering()) {
                // An active discovery is cancelled before the bonded list is checked; a new one
                // starts below only when the address is not bonded.
                mBluetoothAdapter.cancelDiscovery();
            }
            //如果配对过直接连接
            for (BluetoothDevice d : mBluetoothAdapter.getBondedDevices()) {
                // String.equals is case-sensitive, so address must use the same letter case as
                // getAddress returns.
                if (d.getAddress().equals(address)) {
                    pair2connectA2dp(context, d);
                    return;
                }
            }
            //否则进行搜索并设置超时取消
            mBluetoothAdapter.startDiscovery();
            // Discovery here never leads to a connection by itself; found devices reach
            // onDeviceFound through ACTION_FOUND, and this thread stops discovery if it is still
            // running.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 10 * 1000 ms is ten seconds; an interrupt ends the wait early, but the
                        // cancel check below still runs.
                        Thread.sleep(10 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                }
            }).start();
        } else {
            //获取远程设备，如果没有配对则进行配对
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // This branch starts bonding but does not connect; the finished bond is reported
            // through onDeviceBonded.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                BtMethod.createBond(device);
            } else {
                pair2connectA2dp(context, device);//否则调用连接函数
            }
        }
    }

    //检测连接地址
    public boolean checkConnectAddress(String address) {
        // The connecting address is checked first, so a device still connecting matches as well as
        // a connected one; a null address matches neither.
        if (!TextUtils.isEmpty(mConnectingAddress) && mConnectingAddress.equals(address)) {
            return true;
        }

        if (!TextUtils.isEmpty(mConnectAddress) && mConnectAddress.equals(address)) {
            return true;
        }

        return false;
    }

    //检测配对地址
    public boolean checkBondedAddress(String address) {
        // Asks the adapter for the bonded set on each call instead of using the stored fields.
        for (BluetoothDevice btDevice : mBluetoothAdapter.getBondedDevices()) {
            if (btDevice.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    //断开连接
    public void disconnect(String address) {
        // This does nothing until pair2connectA2dp's proxy callback has set mBluetoothA2dp. After
        // the disconnect is invoked, the proxy is closed and dropped.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device != null && mBluetoothA2dp != null) {
            try {
                Method disconnect = mBluetoothA2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                disconnect.setAccessible(true);
                disconnect.invoke(mBluetoothA2dp, device);
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
                mBluetoothA2dp = null;
            } catch (Exception e) {
                // If reflection or invoke throws, the proxy is kept and only the stack trace is
                // printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        BluetoothDevice device = null;

        // The typed getParcelableExtra is used on API 33 and later; the device is read the same
        // way for every action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        } else {
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        }
        switch (action) {
            case BluetoothDevice.ACTION_FOUND://搜索到设备
                mListener.onDeviceFound(device);
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED://配对状态
                // ERROR is the default, so a missing extra matches neither branch and no callback
                // is sent.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    mListener.onDeviceBonded(device);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    mListener.onDeviceNone(device);
                }
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED://配置文件连接状态
                int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
                int currState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                // Branch order matters: CONNECTED to DISCONNECTED is a plain disconnect,
                // CONNECTING to DISCONNECTED skips the second branch by its preState test and
                // reaches the third as a connect failure, and DISCONNECTING matches no branch.
                if (currState == BluetoothProfile.STATE_CONNECTED) {//已连接
                    mConnectAddress = device.getAddress();
                    mListener.onDeviceConnected(device);
                    // Cleared after the listener runs, so checkConnectAddress called from
                    // onDeviceConnected matches through either field.
                    mConnectingAddress = "";
                } else if (currState == BluetoothProfile.STATE_DISCONNECTED && preState != BluetoothProfile.STATE_CONNECTING) {
                    mConnectAddress = "";
                    mListener.onDeviceDisconnected(device);
                    mConnectingAddress = "";
                } else if (preState == BluetoothProfile.STATE_CONNECTING
                        && currState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectAddress = "";
                    mListener.onDeviceConnectFail(device);
                    mConnectingAddress = "";
                } else if (currState == BluetoothProfile.STATE_CONNECTING) {//连接中
                    mConnectingAddress = device.getAddress();
                    mListener.onDeviceConnecting(device);
                }
                break;
            case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED://播放状态改变
                // -1 is the default, so a missing extra matches neither case.
                int playState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (playState) {
                    case BluetoothA2dp.STATE_PLAYING:
                        mListener.onA2dpPlayingStateChange(true);
                        break;
                    case BluetoothA2dp.STATE_NOT_PLAYING:
                        mListener.onA2dpPlayingStateChange(false);
                        break;
                }
                break;
        }
    }
}
