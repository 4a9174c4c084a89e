package com.valnera.bt;

import android.bluetooth.BluetoothDevice;

import com.example.zdblelib.data.BleDevice;

/**
 * A unit in a scan list: address, name, link state (0 unconnected, 1 connecting, 2 connected),
 * signal strength and the hex of its scan record.
 */
public class DeviceItem {

    public String mAddress;
    public String mName;
    public int mState;
    public int mRssi;
    public String mManufactureData;
    private boolean mSelect;

    public DeviceItem() {
    }

    /** An empty name is taken from the device. */
    public DeviceItem(BluetoothDevice device, String name, int state) {
        mAddress = device.getAddress();
        mName = name;
        if (mName == null || mName.isEmpty()) {
            try {
                mName = device.getName();
            } catch (SecurityException e) {
                mName = null;
            }
        }
        mState = state;
        mSelect = state == 2;
    }

    public DeviceItem(BleDevice device, String name, int state, byte[] scanRecord) {
        mAddress = device.getMac();
        mName = name;
        mState = state;
        mSelect = state == 2;
        mManufactureData = scanRecord == null ? null : Convert.bytesToHexString(scanRecord).toUpperCase();
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }
}
