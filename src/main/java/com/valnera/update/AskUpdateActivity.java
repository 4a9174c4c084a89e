/*
 * Reads the SHOW_UPDATE extra, which is false when absent, and uses it to pick the title and to
 * show or remove the update button. The version text pairs this build's version name with the
 * latest version held in UpdateSp, which is empty until a check has stored one.
 */
package com.valnera.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.ToastUtils;
import com.valnera.carradioremote.BuildConfig;

import zddz.carradioremote.R;

/**
 * Shows the current and the latest version; with the extra SHOW_UPDATE it offers the update, which
 * opens the download address.
 */
public class AskUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_ask_dialog);
        // Full width, with the height fitted to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final UpdateSp updateSp = UpdateSp.getInstance(this);
        boolean showUpdate = getIntent().getBooleanExtra("SHOW_UPDATE", false);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(showUpdate ? R.string.software_upgrade : R.string.is_latest);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(getString(R.string.current_version) + ": " + BuildConfig.VERSION_NAME + "\n"
                + getString(R.string.latest_version) + ": " + updateSp.getLatestVersion());
        View bt_update = findViewById(R.id.bt_update);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        bt_update.setVisibility(showUpdate ? View.VISIBLE : View.GONE);
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = updateSp.getDownloadUrl();
                // An empty address, which is the stored default before any successful check, shows
                // a failure toast and keeps this screen open.
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show(R.string.update_fail);
                    return;
                }
                // ACTION_VIEW hands the address to whichever installed app handles it, and then
                // this screen closes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every close, whether cancel, update or Back, fades out.
        overridePendingTransition(R.anim.fade_out, 0);
    }
}
