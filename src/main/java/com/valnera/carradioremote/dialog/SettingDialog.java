/*
 * Shows a small settings panel anchored at the top right, with entries for the privacy policy, the
 * version and update screen, and location permission. The constructor inflates the layout, wires
 * the three entries to one click handler and sets the version label. onStart refreshes the update
 * marker each time the panel appears by comparing the app version with the latest version stored
 * in UpdateSp. Each entry opens its own screen or dialog and then closes this panel.
 */
package com.valnera.carradioremote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnera.carradioremote.BuildConfig;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.fragment.MainListener;
import com.valnera.permission.AllowLocationDialog;
import com.valnera.ui.DisplayUtil;
import com.valnera.update.AskUpdateActivity;
import com.valnera.update.PrivacyPolicyDialog;
import com.valnera.update.UpdateHelper;
import com.valnera.update.UpdateSp;

public class SettingDialog extends AlertDialog {
    /**
     * Supplies the BLE check and the location start used after the location prompt is confirmed.
     */
    private MainListener mMainListener;
    private View mRootView;
    /**
     * Its visibility doubles as the update flag passed to the version screen.
     */
    private ImageView iv_update_notice;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_privacy_policy:
                    new PrivacyPolicyDialog(getContext()).show();
                    dismiss();
                    break;
                case R.id.rv_version: {
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context, and
                    // the extra tells the update screen whether the update marker was showing.
                    Intent intentUpdate = new Intent(getContext(), AskUpdateActivity.class);
                    intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentUpdate.putExtra("SHOW_UPDATE", iv_update_notice.getVisibility() == View.VISIBLE);
                    getContext().startActivity(intentUpdate);
                    dismiss();
                }
                break;
                case R.id.tv_location:
                    AllowLocationDialog dialog = new AllowLocationDialog(getContext());
                    dialog.setOnConfirmListener(new AllowLocationDialog.OnConfirmListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onConfirm(boolean isAllow) {
                            // Location starts only when the user allowed it and checkBle returns
                            // true; 20 * 60 * 1000L evaluates to 1,200,000 and is passed together
                            // with 5000.0F.
                            if (isAllow) {
                                if (mMainListener.checkBle()) {
                                    mMainListener.startLocation(20 * 60 * 1000L, 5000.0F);
                                }
                            }
                        }
                    });
                    // The prompt is shown before this panel dismisses, and its callback still uses
                    // mMainListener after the panel is gone.
                    dialog.show();
                    dismiss();
                    break;
            }
        }
    };
    private UpdateSp mUpdateSp;

    public SettingDialog(Context context, MainListener mainListener) {
        super(context);
        mMainListener = mainListener;
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);

        TextView tv_privacy_policy = mRootView.findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setOnClickListener(mOnClickListener);

        RelativeLayout rv_version = mRootView.findViewById(R.id.rv_version);
        rv_version.setOnClickListener(mOnClickListener);

        TextView tv_version = mRootView.findViewById(R.id.tv_version);
        // The label and the update marker below both use the app's version name.
        String text = context.getText(R.string.version) + BuildConfig.VERSION_NAME;
        tv_version.setText(text);

        iv_update_notice = mRootView.findViewById(R.id.iv_update_notice);
        iv_update_notice.setVisibility(View.GONE);

        TextView tv_location = mRootView.findViewById(R.id.tv_location);
        tv_location.setOnClickListener(mOnClickListener);

        mUpdateSp = UpdateSp.getInstance(context);
        // The marker shows when compareVersion ranks this version below the stored latest version.
        if (UpdateHelper.compareVersion(BuildConfig.VERSION_NAME, mUpdateSp.getLatestVersion()) < 0) {
            iv_update_notice.setVisibility(View.VISIBLE);
        } else {

            iv_update_notice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mRootView);

        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Wrap-content sizing with top-right gravity makes the panel drop down from the corner
            // instead of sitting centered.
            dialogWindow.setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
        // The cast expects the content container to hand the root FrameLayout params; the margins
        // place it 70 dp, converted to pixels, below the top and 10 px from the right.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        lp.setMargins(0, DisplayUtil.dpToPx(getContext(), 70), 10, 0);
    }

    @Override
    protected void onStart() {
        // Recomputed on every show, before super.onStart, because the stored latest version can
        // change while the same dialog object is reused.
        if (UpdateHelper.compareVersion(BuildConfig.VERSION_NAME, mUpdateSp.getLatestVersion()) < 0) {
            iv_update_notice.setVisibility(View.VISIBLE);
        } else {
            iv_update_notice.setVisibility(View.GONE);
        }
        super.onStart();
    }
}
