package com.valnera.update;

import android.content.Intent;
import android.os.Process;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.valnera.carradioremote.BuildConfig;
import com.valnera.crash.CrashBaseActivity;

import pub.devrel.easypermissions.EasyPermissions;

import zddz.carradioremote.R;

/**
 * Base of the main and scan screens: first-run agreement, update check, and EasyPermissions
 * results.
 */
public class UpdateActivity extends CrashBaseActivity {
    protected final ActivityResultLauncher<Intent> mAgreeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        onAgreed();
                    } else {
                        // Without the agreement the app ends.
                        mCrashApplication.clearAllActivity();
                        Process.killProcess(Process.myPid());
                    }
                }
            });

    /**
     * True once the user has agreed; otherwise opens AgreeActivity, whose agreement then calls
     * onAgreed().
     */
    protected boolean checkAgree() {
        if (UpdateSp.getInstance(this).getAgree()) {
            return true;
        }
        Intent intent = new Intent(this, AgreeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAgreeLauncher.launch(intent);
        overridePendingTransition(R.anim.fade_in, 0);
        return false;
    }

    /**
     * Called once the user has agreed (by checkAgree's caller or after AgreeActivity).
     */
    protected void onAgreed() {
    }

    /**
     * Called, off the main thread, when the update address names a version newer than this one.
     */
    protected void onUpdateAvailable() {
    }

    /**
     * Reads the latest version and its download address on a new thread and stores them in
     * UpdateSp.
     */
    protected void checkUpdate() {
        final UpdateSp updateSp = UpdateSp.getInstance(this);
        final String address = updateSp.getUpdateUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] latest = UpdateHelper.readLatest(address);
                    updateSp.setLatestVersion(latest[0]);
                    updateSp.setDownloadUrl(latest[1]);
                    if (UpdateHelper.compareVersion(BuildConfig.VERSION_NAME, latest[0]) < 0) {
                        onUpdateAvailable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
