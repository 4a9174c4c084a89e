package com.valnera.crash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that ask the application which activities are alive.
 */
public class CrashBaseActivity extends AppCompatActivity {
    protected CrashApplication mCrashApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCrashApplication = (CrashApplication) getApplication();
    }
}
