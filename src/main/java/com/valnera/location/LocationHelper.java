/*
 * Static helpers that check whether a package is installed and open a location in one of several
 * map apps. Each opener builds that app's own URI scheme and sends it in an ACTION_VIEW intent. If
 * no installed app handles the scheme, startActivity throws ActivityNotFoundException, so callers
 * are expected to check installation first.
 */
package com.valnera.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LocationHelper {

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see; that exception is
     * caught, printed and turned into false.
     */
    public static boolean isAppInstalled(Context context,String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void openGaodeMap(Context context, String desc, double dlat, double dLon) {
        // desc and the coordinates are joined into the query as they are, with no URL encoding.
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("androidamap://viewMap?sourceApplication=appname" + "&poiname=" + desc
                        + "&lat=" + dlat + "&lon=" + dLon + "&dev=0"));
        context.startActivity(intent);
    }

    public static void openBaiduMap(Context context, String desc, double dlat, double dLon) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("baidumap://map/marker?location=" + dlat + "," + dLon + "&title="
                        + desc + "&content=" + "&traffic=on"));  //content= 地址描述  traffic=on 显示路况
        context.startActivity(intent);
    }

    public static void openTencentMap(Context context, String desc, double dlat, double dLon) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("qqmap://map/routeplan?type=walk&to="+desc+" &tocoord="+dlat+","+dLon+"&referer=myapp"));
        context.startActivity(intent);
    }

    public static void openGoogleMap(Context context, String desc, double dLat, double dLon) {
        // desc is not part of this URI; only the latitude and longitude are passed.
        String             uri    = "google.navigation:q=" + dLat + "," + dLon;
        Intent             intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        context.startActivity(intent);
    }
}
