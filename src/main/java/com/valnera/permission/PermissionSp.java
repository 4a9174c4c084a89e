package com.valnera.permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Location settings in the app's "config" preferences: whether location may be used, and the last fix
 * (0 while not located).
 */
public class PermissionSp {
    private static PermissionSp instance;

    public static final String ALLOW_LOCATION = "ALLOW_LOCATION";

    public static final String LATITUDE = "LATITUDE";

    public static final String LONGITUDE = "LONGITUDE";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /** One per application; callers may pass an Activity or a Dialog's context. */
    public static synchronized PermissionSp getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.mContext != application) {
            instance = new PermissionSp(application);
        }
        return instance;
    }

    private PermissionSp(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Allowed until the user opts out. */
    public boolean getAllowLocation() {
        return mSharedPreferences.getBoolean(ALLOW_LOCATION, true);
    }

    public void setAllowLocation(boolean allowLocation) {
        mSharedPreferences.edit().putBoolean(ALLOW_LOCATION, allowLocation).commit();
    }

    public double getLatitude() {
        return Double.longBitsToDouble(mSharedPreferences.getLong(LATITUDE, Double.doubleToLongBits(0)));
    }

    public void setLatitude(double latitude) {
        mSharedPreferences.edit().putLong(LATITUDE, Double.doubleToLongBits(latitude)).commit();
    }

    public double getLongitude() {
        return Double.longBitsToDouble(mSharedPreferences.getLong(LONGITUDE, Double.doubleToLongBits(0)));
    }

    public void setLongitude(double longitude) {
        mSharedPreferences.edit().putLong(LONGITUDE, Double.doubleToLongBits(longitude)).commit();
    }
}
