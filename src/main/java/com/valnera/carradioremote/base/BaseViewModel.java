/*
 * Shares app-wide settings and UI state between the fragments of one activity through two stores.
 * Values meant to last across launches go to the private "config" SharedPreferences file via
 * apply(), which returns at once and writes in the background. UI state lives in SavedStateHandle
 * LiveData, which survives process recreation. The music setters do both: they save to preferences
 * and post the same value to the matching LiveData. mIsBack is a plain field, held only while this
 * view model lives.
 */
package com.valnera.carradioremote.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

public class BaseViewModel extends AndroidViewModel {

    private SharedPreferences mSharedPreferences;
    private SavedStateHandle mSavedStateHandle;

    boolean mIsBack=false;

    /**
     * The (Application, SavedStateHandle) constructor is the form a SavedStateViewModelFactory
     * builds, which is how the activity's default provider used by BaseFragment supplies the
     * handle.
     */
    public BaseViewModel(@NonNull Application application,SavedStateHandle savedStateHandle) {
        super(application);
        mSavedStateHandle = savedStateHandle;
        mSharedPreferences = application.getSharedPreferences("config",Context.MODE_PRIVATE);
    }

    public String getBleAddress() {
        return mSharedPreferences.getString("BLE_ADDRESS", "");
    }

    public void setBleAddress(String address) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("BLE_ADDRESS", address);
        edit.apply();
    }

    public Boolean getOpenVoice() {
        return mSharedPreferences.getBoolean("VOICE_SPEAK", false);
    }

    public void setOpenVoice(Boolean isOpenVoice) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("VOICE_SPEAK", isOpenVoice);
        edit.apply();
    }

    public MutableLiveData<Integer> getMusicPositionListData() {
        // Seeding 0 before getLiveData makes new observers see 0 instead of null. Later calls find
        // the key and skip the seed, so a posted value is never reset.
        if (!mSavedStateHandle.contains("MusicPosition")) {
            mSavedStateHandle.set("MusicPosition", 0);
        }
        return mSavedStateHandle.getLiveData("MusicPosition");
    }

    public void setMusicPosition(int progress) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt("MUSIC_POSITION", progress);
        edit.apply();
        // postValue may be called from any thread but reaches observers later, on the main thread.
        // If it is posted twice before then, only the last value is delivered.
        getMusicPositionListData().postValue(progress);
    }

    public void setMusicState(boolean state) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("MUSIC_STATE", state);
        edit.apply();
        getMusicStateListData().postValue(state);
    }

    public MutableLiveData<Boolean> getMusicStateListData() {
        if (!mSavedStateHandle.contains("MusicState")) {
            mSavedStateHandle.set("MusicState", false);
        }
        return mSavedStateHandle.getLiveData("MusicState");
    }

    public String getDevCode() {
        return mSharedPreferences.getString("DevCode", "");
    }

    public void setDevCode(String devCode) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("DevCode", devCode);
        edit.apply();
    }

    public String getManufactureData() {
        return mSharedPreferences.getString("MANUFACTURE_DATA", "");
    }

    public void setManufactureData(String data) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("MANUFACTURE_DATA", data);
        edit.apply();
    }

    public void setYao(Boolean yao) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("DEV_YAO", yao);
        edit.apply();
    }

    public boolean getYao() {
        return mSharedPreferences.getBoolean("DEV_YAO", false);
    }

    /**
     * Defaults to true, unlike the other flags here, so auto-connect is on until
     * setAutoConnect(false) is saved.
     */
    public boolean getAutoConnect() {
        return mSharedPreferences.getBoolean("AUTO_CONNECT", true);
    }

    public void setAutoConnect(boolean enable) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("AUTO_CONNECT", enable);
        edit.apply();
    }

    public MutableLiveData<Boolean> getScanningLiveData() {
        if (!mSavedStateHandle.contains("Scanning")) {
            mSavedStateHandle.set("Scanning", false);
        }
        return mSavedStateHandle.getLiveData("Scanning");
    }

    public MutableLiveData<Integer> getDeviceItemUpdateLiveData() {
        if (!mSavedStateHandle.contains("DeviceItemUpdate")) {
            mSavedStateHandle.set("DeviceItemUpdate", -1);
        }
        return mSavedStateHandle.getLiveData("DeviceItemUpdate");
    }

    public void setIsBack(boolean isBack){
        mIsBack = isBack;
    }

    public boolean getIsBack(){
        return mIsBack;
    }
}
