package com.valnera.crash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import zddz.carradioremote.R;

/**
 * Shows why the app stopped (extra "CRASH") and whether the report goes out at the next start
 * (extra "AUTO_SEND"). Leaving it ends the app.
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(getIntent().getStringExtra("CRASH"));
        TextView tv_prompt = findViewById(R.id.tv_prompt);
        tv_prompt.setVisibility(getIntent().getBooleanExtra("AUTO_SEND", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        ((CrashApplication) getApplication()).clearAllActivity();
        Process.killProcess(Process.myPid());
    }
}
