/*
 * WebView subclass set up with JavaScript, DOM storage, zoom, a wide viewport and no cache. Its
 * client keeps http and https links in the view and hands other schemes to the system as VIEW
 * intents. After each page finishes, it fixes the body height to the window's inner height.
 * toBlank and doUpdateVisitedHistory share mNeedClearHistory so the history is emptied once the
 * blank page is recorded, and destroyWebView tears the view down for good.
 */
package com.valnera.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SoloWebView extends WebView {

    /**
     * Set by toBlank and cleared by the first later history update, which also empties the back
     * stack.
     */
    private boolean mNeedClearHistory = false;

    public SoloWebView(Context context) {
        super(context);

        WebSettings webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // enable Web Storage: localStorage, sessionStorage
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        setHorizontalScrollBarEnabled(false);

        requestFocusFromTouch();

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null) {
                    return false;
                }
                // Web links load in this same view instead of opening another app.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);
                    return false;
                }

                // Otherwise allow the OS to handle things like tel, mailto, etc.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Dropping any explicit component and selector leaves the system to choose the
                    // handler from the data URI and the BROWSABLE category.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setData(Uri.parse(url));
                    // If no activity can handle the scheme, the exception is swallowed, and
                    // returning true still keeps the view from loading the URL.
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }

                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (mNeedClearHistory) {
                    view.clearHistory();
                    mNeedClearHistory = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs a script after each load that sets the body height to the current window
                // inner height in pixels.
                view.loadUrl("javascript:" + "(function(){document.getElementsByTagName('body')[0].style.height = window.innerHeight+'px';})()");
                super.onPageFinished(view, url);
            }
        });
    }

    public void destroyWebView() {
        ViewParent parent = this.getParent();

        // Removing the view from its parent first means the clearing and destroy() below run on a
        // detached view.
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }

        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearCache(true);
        clearFormData();
        clearHistory();
        clearView();
        removeAllViews();

        try {
            destroy();
        } catch (Throwable ex) {

        }
    }

    public void toBlank(){
        loadUrl("about:blank");
        // The clearHistory call below runs before about:blank is committed, so the flag repeats
        // the clear in doUpdateVisitedHistory once the blank page enters history.
        mNeedClearHistory = true;
        stopLoading();
        clearHistory();
        removeAllViews();
    }
}
