package com.valnera.bt;

/**
 * ScanActivity creates and keeps one but lists its devices through DeviceScanAdapter, so this
 * holds nothing.
 */
public class DeviceItemRAdapter {
}
