/*
 * Host callbacks: Bluetooth check, raw byte writes returning an int, device address, and location
 * updates.
 */
package com.valnera.carradioremote.fragment;

public interface MainListener {

    boolean checkBle();

    int writeData(byte[] data);

    String getBleAddress();

    void startLocation(long minTime, float minDistance);

}
