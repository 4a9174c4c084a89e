package com.valnera.update;

import android.content.Context;

import com.valnera.permission.WebViewDialog;

/**
 * The privacy policy page, the one the permission screen shows.
 */
public class PrivacyPolicyDialog extends WebViewDialog {

    public PrivacyPolicyDialog(Context context) {
        super(context);
        setUrl("https://privacy.example/#/privacypolicy/6");
    }
}
