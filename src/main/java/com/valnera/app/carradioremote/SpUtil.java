/*
 * Process-wide store for the saved BLE address, BLE device name, A2DP address and auto-connect
 * flag, backed by the private preferences file "config". Each getter reads one key with a default,
 * and each setter writes that key and commits before returning.
 */
package com.valnera.app.carradioremote;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static SpUtil instance;

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    public static final String BLE_ADDRESS = "BLE_ADDRESS";

    public static final String BLE_DEVICE_NAME = "BLE_DEVICE_NAME";

    public static final String A2DP_ADDRESS = "A2DP_ADDRESS";

    public static final String AUTO_CONNECT = "AUTO_CONNECT";

    /**
     * The first caller's Context is the one kept for the whole process; later calls ignore their
     * argument, so passing an application context avoids holding an Activity.
     */
    public static synchronized SpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtil(context);
        }
        return instance;
    }

    /**
     * The constructor is public, so a second instance can be made outside getInstance; it reads
     * and writes the same "config" file.
     */
    public SpUtil(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getBleAddress() {
        // An empty string means no BLE address has been saved yet.
        return mSharedPreferences.getString(BLE_ADDRESS, "");
    }

    public void setBleAddress(String bleAddress) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(BLE_ADDRESS, bleAddress);
        // commit writes synchronously on the calling thread and returns only after the file is
        // updated, as do the other setters.
        editor.commit();
    }

    public String getA2dpAddress() {
        return mSharedPreferences.getString(A2DP_ADDRESS, "");
    }

    public void setA2dpAddress(String a2dpAddress) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(A2DP_ADDRESS, a2dpAddress);
        editor.commit();
    }

    public boolean getAutoConnect() {
        // Auto-connect counts as on until it has been explicitly stored as false.
        return mSharedPreferences.getBoolean(AUTO_CONNECT, true);
    }

    public void setAutoConnect(boolean autoConnect) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(AUTO_CONNECT, autoConnect);
        editor.commit();
    }

    public String getBleDeviceName() {
        return mSharedPreferences.getString(BLE_DEVICE_NAME, "");
    }

    public void setBleDeviceName(String bleDeviceName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(BLE_DEVICE_NAME, bleDeviceName);
        editor.commit();
    }

}
