/*
 * Mirrors the activity's network callback. On any broadcast it receives, it rechecks network
 * availability for the given PermissionActivity and clears that activity's network need when the
 * check passes. Either way it broadcasts the state to this package.
 */
package com.valnera.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PermissionNetworkReceiver extends BroadcastReceiver {
    final private PermissionActivity permissionActivity;
    PermissionNetworkReceiver(PermissionActivity thiz){
        permissionActivity = thiz;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent outIntent = new Intent("com.valnera.permission.action.NETWORK_STATUS_CHANGED");
        outIntent.setPackage(permissionActivity.getPackageName());
        if (PermissionHelper.checkNetworkAvailable(permissionActivity)) {
            permissionActivity.mNeedNetwork = false;
            outIntent.putExtra("com.valnera.permission.extra.NETWORK_STATE", true);
            permissionActivity.sendBroadcast(outIntent);
            permissionActivity.checkFinish();
        }else{
            outIntent.putExtra("com.valnera.permission.extra.NETWORK_STATE", false);
            permissionActivity.sendBroadcast(outIntent);
        }
    }
}
