/*
 * Static checks of permission grants and device state: runtime permissions, location providers,
 * all-files access, Wi-Fi, network connectivity, and whether the app may show windows or start
 * activities from the background. Each method queries a system service, setting or provider when
 * called and keeps no state. The background-window check branches on the manufacturer: two vendors
 * are asked through their own app op or content provider, and all other devices fall back to the
 * standard overlay permission.
 */
package com.valnera.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Returns the denied permissions in input order; an empty result means all were granted, and
     * an empty input gives an empty list.
     */
    public static List<String> checkPermissions(Context context,String[] permissions){
        List<String> denyList = new ArrayList<>();
        for (String permission : permissions) {
            if(ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED){
                denyList.add(permission);
            }
        }
        return denyList;
    }

    public static boolean checkPermission(Context context, String permission){
        // Any result other than PERMISSION_DENIED counts as granted.
        return ActivityCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_DENIED;
    }

    public static boolean checkLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider being enabled is enough here; checkGPS requires the GPS provider itself.
        return gps || network;
    }

    public static boolean checkGPS(Context context){
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * true means all-files access still has to be requested. Below API level R this permission
     * does not exist, so the result is false.
     */
    public static boolean checkNeedAllFileAccess(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result = !Environment.isExternalStorageManager();
        }
        return result;
    }

    public static boolean checkWifiStatus(Context context){
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    public static boolean checkNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
        {
            return false;
        }
        else
        {
            // Each network's state and type are printed to standard output. The method returns
            // true at the first CONNECTED entry; a null or empty array gives false.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0)
            {
                for (int i = 0; i < networkInfo.length; i++)
                {
                    System.out.println(i + "状态" + networkInfo[i].getState());
                    System.out.println(i + "类型" + networkInfo[i].getTypeName());
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean checkDisplayWindowInBackground(Context context){
        // Lower-casing makes the manufacturer match case-insensitive.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        if(manufacturer.equals("xiaomi")) {
            // Vendor-specific app op queried through the hidden checkOp method; 0 means allowed
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);


                // Any exception, such as a missing method or a security error, falls through to
                // the false below.
                int result = (int) method.invoke(appOps, 10021, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                return result == 0;
            } catch (Exception e) { }
            return false;
        }else if(manufacturer.equals("vivo")){
            String pkgName = context.getPackageName();
            Uri uri        = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[] { pkgName };
            Cursor cursor = null;
            int currentState = 0;
            try {
                // Only a stored currentstate of 1 counts as refused. A null cursor leaves
                // currentState at 0 and gives true; an empty cursor or a failed query also give
                // true; a stored 0 gives true.
                cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if(cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow("currentstate");
                        currentState = cursor.getInt(index);
                        cursor.close();
                    }else{
                        cursor.close();
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
            return currentState != 1;
        } else {
            // On all other devices the standard overlay permission decides.
            if (!Settings.canDrawOverlays(context)) {
                return false;
            }
        }
        return true;
    }
}
