/*
 * Full-screen dialog around a SoloWebView that is created in code, with a back button and a second
 * container for the full-screen custom view that WebChromeClient hands over. mCustomView and
 * mCustomViewCallback are shared by the chrome client and the back button. Back first closes an
 * open custom view, then steps through web history, and only dismisses when there is nothing to go
 * back to. Dismissing calls destroyWebView on the web view.
 */
package com.valnera.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.valnera.widget.SoloWebView;
import com.valnera.widget.UIImageView;

import zddz.carradioremote.R;

public class WebViewDialog extends AlertDialog {
    private View               mRootView;
    private SoloWebView        mSoloWebView;
    private FrameLayout        fl_customViewContainer;
    private FrameLayout        fl_webViewContainer;
    /**
     * Given in onShowCustomView; it has to be told when the view is hidden so the page leaves full
     * screen.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View               mCustomView;

    /**
     * Does nothing unless both the view and its callback are set. It hides and detaches the view,
     * notifies the web view, and then clears mCustomView so the back button goes back to history
     * navigation.
     */
    private void hideCustomView() {
        if (mCustomView == null || mCustomViewCallback == null) {
            return;
        }
        fl_customViewContainer.setVisibility(View.GONE);
        mCustomView.setVisibility(View.GONE);
        fl_customViewContainer.removeView(mCustomView);
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
    }

    public WebViewDialog(Context context) {
        super(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.permission_webview_dialog,
                                                         null);
        UIImageView uiv_back = mRootView.findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomView != null) {
                    hideCustomView();
                    return;
                }
                if (mSoloWebView.canGoBack()) {
                    mSoloWebView.goBack();
                } else {
                    dismiss();
                }
            }
        });
        fl_webViewContainer = mRootView.findViewById(R.id.fl_webViewContainer);
        fl_customViewContainer = mRootView.findViewById(R.id.fl_customViewContainer);
        // The web view is built with the dialog's context and added to its container instead of
        // being inflated from the layout.
        mSoloWebView = new SoloWebView(getContext());
        mSoloWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                // A null view is ignored and the custom-view state stays unchanged.
                if (view == null) {
                    return;
                }
                // 如果已经显示了全屏的view，再次调用时直接通知隐藏新的view并返回
                if (mCustomView != null && callback != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                fl_customViewContainer.setVisibility(View.VISIBLE);
                fl_customViewContainer.addView(view);
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // The web view calls this when the page leaves full screen, and it shares the same
                // teardown as the back button.
                super.onHideCustomView();
                hideCustomView();
            }
        });
        fl_webViewContainer.addView(mSoloWebView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mSoloWebView != null) {
                    // Calls destroyWebView whenever the dialog is dismissed, whether by the back
                    // button or by other code.
                    mSoloWebView.destroyWebView();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            // WebView video and full-screen custom views need a hardware-accelerated window.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // The layout is set after setContentView so the dialog window fills the screen instead
            // of wrapping its content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                             WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Works at any time after construction, since the web view exists from the constructor onward.
     */
    public void setUrl(String url) {
        mSoloWebView.loadUrl(url);
    }
}
