/*
 * Message codes and the Bundle key that BtService uses for Bluetooth events sent through a
 * Messenger; BtService sends MESSAGE_BLE_STATE, MESSAGE_BLE_CHARACTERISTIC_CHANGED and
 * MESSAGE_BLE_FIND_DEVICES.
 */
package com.valnera.bt;

//回调消息类型
public class BtCallback {

    public static final int MESSAGE_BLE_STATE = 1;

    public static final int MESSAGE_BLE_MTU = 2;

    public static final int MESSAGE_BLE_DISCOVERY_SERVICE = 3;

    public static final int MESSAGE_BLE_CHARACTERISTIC_CHANGED = 4;

    public static final int MESSAGE_BLE_CHARACTERISTIC_WRITE = 5;

    public static final int MESSAGE_BLE_CHARACTERISTIC_READ = 6;

    public static final int MESSAGE_BLE_DESCRIPTOR_WRITE = 7;

    public static final int MESSAGE_BLE_FIND_DEVICES = 8;

    //蓝牙回调的数据
    public static final String EXTRA_BLE_VALUE = "com.valnera.bt.extra.BLE_VALUE";
}
