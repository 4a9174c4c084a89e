/*
 * Presents map-app choices in a dialog and opens the chosen app at the position set through
 * setLatLng, labelled with car_position. A tap resolves its view to a package, checks that the app
 * is installed, then calls the matching LocationHelper opener and dismisses.
 */
package com.valnera.carradioremote.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.hjq.toast.ToastUtils;
import com.valnera.carradioremote.R;
import com.valnera.location.LatLng;
import com.valnera.location.LocationHelper;

/**
 * Offers the map apps LocationHelper can open at the stored car position. A tap on a missing app
 * shows no_map_app and keeps the dialog open.
 */
public class MapDialog extends AlertDialog {
    private final View mRootView;
    /**
     * Must be set before a tap reaches an installed app, since the click handler reads its
     * latitude and longitude without a null check.
     */
    private LatLng mLatLng;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getContext();
            String packageName;
            // The first pass only picks the package to check; the second switch on the same id
            // picks the opener, so both switches must list the same views.
            switch (v.getId()) {
                case R.id.tv_baidu_map:
                    packageName = "com.baidu.BaiduMap";
                    break;
                case R.id.tv_gaud_map:
                    packageName = "com.autonavi.minimap";
                    break;
                case R.id.tv_google_map:
                    packageName = "com.google.android.apps.maps";
                    break;
                // The listener is set on only the four views, so the default case stands for the
                // fourth.
                default:
                    packageName = "com.tencent.map";
                    break;
            }
            // Checked before mLatLng is read, so with no app installed a missing position causes
            // no error.
            if (!LocationHelper.isAppInstalled(context, packageName)) {
                ToastUtils.show(R.string.no_map_app);
                return;
            }
            String desc = context.getString(R.string.car_position);
            switch (v.getId()) {
                case R.id.tv_baidu_map:
                    LocationHelper.openBaiduMap(context, desc, mLatLng.latitude, mLatLng.longitude);
                    break;
                case R.id.tv_gaud_map:
                    LocationHelper.openGaodeMap(context, desc, mLatLng.latitude, mLatLng.longitude);
                    break;
                case R.id.tv_google_map:
                    LocationHelper.openGoogleMap(context, desc, mLatLng.latitude, mLatLng.longitude);
                    break;
                default:
                    LocationHelper.openTencentMap(context, desc, mLatLng.latitude, mLatLng.longitude);
                    break;
            }
            dismiss();
        }
    };

    public MapDialog(Context context) {
        super(context);
        // Inflated with no parent so the view can be built before the dialog window exists; it is
        // attached in onCreate.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_map, null);
        mRootView.findViewById(R.id.tv_baidu_map).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.tv_gaud_map).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.tv_google_map).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.tv_tencent_map).setOnClickListener(mOnClickListener);
    }

    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Clears the window's default background so only the layout's own drawing shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
