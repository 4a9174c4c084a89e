/*
 * Host-activity contract that fragments reach through BaseFragment.mIMain for BLE connection,
 * scanning, command writes and a loading indicator.
 */
package com.valnera.carradioremote.base;

public interface IMain {

    void connectBle(String address);
    void disconnectBle(String address);

    void startScanDevice();
    void stopScanDevice();

    boolean writeData(byte[] commond);

    void showLoading();
    void hideLoading();
}
