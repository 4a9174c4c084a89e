/*
 * Popup settings menu showing the app version with an update badge, plus entries that open the
 * update screen or the privacy policy dialog. The constructor inflates the layout, wires one
 * shared click listener and decides the badge from UpdateSp's stored latest version; showDown then
 * places the popup below an anchor view. The version string "2.28" is written in three places, the
 * label and both update checks, so all must change together.
 */
package com.valnera.app.carradioremote.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnera.update.AskUpdateActivity;
import com.valnera.update.PrivacyPolicyDialog;
import com.valnera.update.UpdateHelper;
import com.valnera.update.UpdateSp;

import zddz.carradioremote.R;

public class SettingMenu extends PopupWindow {

    private View mRootView;

    private UpdateSp mUpdateSp;
    /**
     * One listener serves both clickable rows, and each branch dismisses the popup after starting
     * its screen; mUpdateSp is read here at click time, after the constructor has set it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.rv_version:
                    String lv = mUpdateSp.getLatestVersion();

                    intent = new Intent(getContentView().getContext(), AskUpdateActivity.class);
                    // The popup's context may not be an Activity, and starting an activity from
                    // such a context needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // SHOW_UPDATE is true only when compareVersion ranks the built-in 2.28 below
                    // the stored latest version, the same test that shows the badge.
                    if (UpdateHelper.compareVersion("2.28", lv)<0) {
                        intent.putExtra("SHOW_UPDATE", true);
                    } else {
                        intent.putExtra("SHOW_UPDATE", false);
                    }
                    getContentView().getContext().startActivity(intent);
                    dismiss();
                    break;
                case R.id.tv_privacy_policy:
                    new PrivacyPolicyDialog(getContentView().getContext()).show();
                    dismiss();
                    break;

            }
        }
    };

    public SettingMenu(Context context) {
        super(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);
        setContentView(mRootView);
        // A background drawable is set, so the focusable popup is dismissed by touches outside it,
        // while the transparent colour keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFocusable(true);

        TextView tv = mRootView.findViewById(R.id.tv_privacy_policy);
        tv.setOnClickListener(mOnClickListener);

        RelativeLayout rl = mRootView.findViewById(R.id.rv_version);
        rl.setOnClickListener(mOnClickListener);

        TextView tvVersion = mRootView.findViewById(R.id.tv_version);
        tvVersion.setText(context.getText(R.string.version) + "2.28");

        // Must run before the badge check below, which reads the latest version from it.
        mUpdateSp = UpdateSp.getInstance(context);

        ImageView iv = mRootView.findViewById(R.id.iv_update_notice);
        String lv = mUpdateSp.getLatestVersion();
        if (UpdateHelper.compareVersion("2.28", lv)<0) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    public void showDown(View v)
    {
        // Wrap-content sizes let the popup take the measured size of its layout.
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Measured here, so the sizes are known before the popup is first shown.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredH = mRootView.getMeasuredHeight();
        int measuredW = mRootView.getMeasuredWidth();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();

        // align the popup's right edge with the anchor's right edge, just below it
        this.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + w -
                        measuredW,
                location[1] + h);
    }
}
