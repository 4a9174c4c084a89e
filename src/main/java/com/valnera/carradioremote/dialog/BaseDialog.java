/*
 * Base for full-screen dialogs that react to BLE characteristic-change broadcasts while shown.
 * Subclasses must inflate mRootView in their constructor, since onCreate installs it as the
 * content, and override notice to handle each received byte payload. onStart registers a receiver
 * for the broadcast action, and the dismiss listener set in the constructor unregisters it, so
 * payloads arrive between show and dismiss.
 */
package com.valnera.carradioremote.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.valnera.carradioremote.fragment.MainListener;

public abstract class BaseDialog extends AlertDialog {
    protected View mRootView;
    protected MainListener mMainListener;
    /**
     * A new instance is made on every onStart, and the dismiss listener unregisters whichever
     * instance is current; before the first show it is null and dismiss skips the unregister.
     */
    private BroadcastReceiver mBleCallbackReceiver;

    public BaseDialog(Context context, MainListener listener) {
        super(context);
        mMainListener = listener;

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBleCallbackReceiver != null) {
                    getContext().unregisterReceiver(mBleCallbackReceiver);
                }
            }
        });
    }

    private void initReceiver() {
        mBleCallbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the raw value extra, which is null if the broadcast lacks it, to the
                // subclass hook.
                notice(intent.getByteArrayExtra("com.valnera.bt.extra.BLE_VALUE"));
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valnera.bt.action.BLE_CHARACTERISTIC_CHANGED");
        // From Android R on, the not-exported flag limits delivery to broadcasts sent from within
        // the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getContext().registerReceiver(mBleCallbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mBleCallbackReceiver, intentFilter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show registers the receiver that the dismiss listener unregisters.
        initReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mRootView);

        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Default ignores payloads; subclasses decode them.
     */
    protected void notice(byte[] bytes) {

    }

}
