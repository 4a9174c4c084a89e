/*
 * Wraps the private preferences file "update" in one shared instance, which is rebuilt only when a
 * different application context is passed. Reads fall back to defaults: not agreed, an empty
 * latest version and download address, and the update_url string resource. Writes use apply, so
 * the next read sees a value at once while the disk write finishes in the background.
 */
package com.valnera.update;

import android.content.Context;
import android.content.SharedPreferences;

import zddz.carradioremote.R;

/**
 * Settings of the agreement and the update check, in the preferences file "update".
 */
public class UpdateSp {
    private static final String AGREE = "AGREE";
    private static final String LATEST_VERSION = "LATEST_VERSION";
    private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    private static final String UPDATE_URL = "UPDATE_URL";
    private static UpdateSp sInstance;
    private final Context mContext;
    private final SharedPreferences mSp;

    private UpdateSp(Context context) {
        // Keeps the application context, so the instance never holds on to the activity that
        // created it.
        mContext = context.getApplicationContext();
        mSp = mContext.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateSp getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new UpdateSp(context);
        }
        return sInstance;
    }

    public boolean getAgree() {
        return mSp.getBoolean(AGREE, false);
    }

    public void setAgree(boolean agree) {
        mSp.edit().putBoolean(AGREE, agree).apply();
    }

    public String getLatestVersion() {
        return mSp.getString(LATEST_VERSION, "");
    }

    public void setLatestVersion(String version) {
        mSp.edit().putString(LATEST_VERSION, version).apply();
    }

    public String getDownloadUrl() {
        return mSp.getString(DOWNLOAD_URL, "");
    }

    public void setDownloadUrl(String url) {
        mSp.edit().putString(DOWNLOAD_URL, url).apply();
    }

    /**
     * Where checkUpdate reads the latest version: a plain-text file, the version name on line 1 and
     * the download address on line 2.
     */
    public String getUpdateUrl() {
        // The resource default is looked up on each call, so a URL stored through setUpdateUrl
        // takes precedence over it.
        return mSp.getString(UPDATE_URL, mContext.getString(R.string.update_url));
    }

    public void setUpdateUrl(String url) {
        mSp.edit().putString(UPDATE_URL, url).apply();
    }
}
