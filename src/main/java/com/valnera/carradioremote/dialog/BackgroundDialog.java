/*
 * Shows a centered two-button dialog with a transparent window background and reports which button
 * was pressed to a caller-supplied listener. The constructor inflates the layout and wires both
 * buttons to one shared click handler, onCreate installs that view and centers the window, and
 * each click calls the listener before dismissing the dialog.
 */
package com.valnera.carradioremote.dialog;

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

public class BackgroundDialog extends AlertDialog {
    private Button bt_exit, bt_confirm;
    private View mRootView;
    /**
     * Routes by view id: exit and confirm each notify the listener first and then close the
     * dialog, so the callback runs while the dialog is still showing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_exit:
                    mListener.onExit();
                    dismiss();
                    break;
                case R.id.bt_confirm:
                    mListener.onConfirm();
                    dismiss();
                    break;
            }

        }
    };

    /**
     * No-op default so clicks work before setOnButtonListener is called; any replacement must be
     * non-null because the click handler calls it without a check.
     */
    private OnButtonListener mListener = new OnButtonListener() {
        @Override
        public void onExit() {

        }

        @Override
        public void onConfirm() {

        }
    };

    public BackgroundDialog(Context context) {
        super(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_background, null);
        bt_exit = mRootView.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(mOnClickListener);
        bt_confirm = mRootView.findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mRootView);

        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            // The transparent drawable replaces the default dialog frame so only the inflated
            // layout's own background shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    public void setOnButtonListener(OnButtonListener listener) {
        mListener = listener;
    }

    public interface OnButtonListener {
        void onExit();

        void onConfirm();
    }
}
