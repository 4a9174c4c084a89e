/*
 * Modal dialog that asks whether location may be used. Its checkbox means "do not use location",
 * and the inverse of the box is stored through PermissionSp. The constructor inflates the layout,
 * sets the checkbox from the stored value and gives both views one shared click listener. onCreate
 * installs the view, makes the dialog non-cancelable and centres it. Confirming passes the inverse
 * of the checkbox to the listener and then dismisses.
 */
package com.valnera.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import zddz.carradioremote.R;

public class AllowLocationDialog extends AlertDialog {

    private View mRootView;
    private CheckBox cb_no_use_location;
    private PermissionSp mPermissionSp;
    /**
     * A no-op default lets the confirm click call onConfirm without a null check when no listener
     * was set.
     */
    private OnConfirmListener mListener = new OnConfirmListener() {
        @Override
        public void onConfirm(boolean allow) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_confirm:
                    // A checked box means location is refused, so a checked box reports false and
                    // an unchecked box reports true.
                    mListener.onConfirm(cb_no_use_location.isChecked() ? false : true);
                    dismiss();
                    break;
                case R.id.cb_no_use_location:
                    // The preference is written on every toggle, before confirm is pressed.
                    mPermissionSp.setAllowLocation(cb_no_use_location.isChecked() ? false : true);
                    break;
            }
        }
    };

    public AllowLocationDialog(Context context) {
        super(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.permission_allow_location_dialog, null);
        mPermissionSp = PermissionSp.getInstance(getContext());
        cb_no_use_location = mRootView.findViewById(R.id.cb_no_use_location);
        cb_no_use_location.setOnClickListener(mOnClickListener);
        TextView bt_confirm = mRootView.findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(mOnClickListener);
        // The box starts as the inverse of the stored flag: a stored true shows as unchecked.
        cb_no_use_location.setChecked(!mPermissionSp.getAllowLocation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside touch closes it, so the confirm button is how the user
        // leaves.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show through.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(boolean allow);
    }
}
