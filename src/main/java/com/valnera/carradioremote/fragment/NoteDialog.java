/*
 * Shows a centred, non-cancelable confirmation dialog from the dialog_note layout. Its cancel
 * button closes it and its confirm button runs the caller's listener.
 */
package com.valnera.carradioremote.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valnera.carradioremote.R;

public class NoteDialog extends AlertDialog {

    private Button bt_cancel,bt_confirm;
    private View mRootView;

    /**
     * The layout is inflated here so both buttons are wired before show. The confirm listener is a
     * plain view listener, so the dialog stays open unless that listener dismisses it.
     */
    public NoteDialog(Context context, View.OnClickListener l) {
        super(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_note, null);
        bt_cancel = mRootView.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoteDialog.this.dismiss();
            }
        });
        bt_confirm = mRootView.findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(l);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither outside touches nor the back key close it; only the cancel button or code can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER; // 居中显示
            window.setAttributes(params);
        }
    }

}
