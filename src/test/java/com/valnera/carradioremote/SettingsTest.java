/*
 * Runs the settings, car location, audio-link, update and permission flows from the main screen
 * under Phone. It asserts on dialogs through MainScreen.dialog(), on which location providers have
 * live listeners, and on broadcasts the app sent. It also checks intents for other apps, which
 * Phone only records in otherScreens and never opens. The helpers read state that Robolectric
 * keeps: listeners per provider, the URL a WebView last loaded, and every broadcast sent. Most
 * tests start a returning user linked to a 10-band unit; the last test builds the permission
 * prompt itself and replays the system dialog by hand.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.valnera.carradioremote.dialog.SettingDialog;
import com.valnera.carradioremote.fragment.MapDialog;
import com.valnera.carunit.CarUnit;
import com.valnera.permission.AllowLocationDialog;
import com.valnera.permission.PermissionActivity;
import com.valnera.permission.PermissionItem;
import com.valnera.permission.PermissionSp;
import com.valnera.permission.WebViewDialog;
import com.valnera.update.AskUpdateActivity;
import com.valnera.update.PrivacyPolicyDialog;
import com.valnera.update.UpdateServer;
import com.valnera.update.UpdateSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J10 settings, J11 car location and map, J12 A2DP watch, J14 update check and J15 the permission
 * and system-settings prompt, from the main screen linked to the stand-in unit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The privacy dialog opened from settings and the web dialog opened from the permission prompt
     * must both load this address.
     */
    private static final String PRIVACY = "https://privacy.example/#/privacypolicy/6";

    private static ShadowLocationManager location(Phone phone) {
        return shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Providers are listed in fixed GPS-then-network order, so tests can compare the result with
     * exact lists; an empty list means nothing is locating.
     */
    private static List<String> locating(Phone phone) {
        List<String> providers = new ArrayList<>();
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!location(phone).getLocationUpdateListeners(provider).isEmpty()) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Reads the container's first child as the WebView; the shadow keeps only the last URL loaded,
     * not a history.
     */
    private static String loadedUrl(Dialog dialog) {
        ViewGroup container = dialog.findViewById(R.id.fl_webViewContainer);
        return shadowOf((android.webkit.WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Every matching broadcast overwrites the previous one, so the newest wins; with no match it
     * returns null, and callers reading extras from it then fail.
     */
    private static Intent lastBroadcast(Phone phone, String action) {
        Intent last = null;
        for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * Opens settings, taps the row, checks that the settings dialog closed itself, and returns
     * whatever MainScreen.dialog() reports next; callers whose row opens a screen ignore that
     * return.
     */
    private static Dialog settings(MainScreen s, int row) {
        s.click(R.id.uiv_setting);
        Dialog settings = MainScreen.dialog();
        assertTrue(settings instanceof SettingDialog);
        s.click(settings.findViewById(row));
        assertFalse(settings.isShowing());
        return MainScreen.dialog();
    }

    @Test
    public void settingsOpenVersionPrivacyPolicyAndLocationChoice() {
        Phone phone = MainScreen.returningUser();
        // Stored location refusal before start means the main screen toasts the limit and
        // registers no location listener.
        PermissionSp.getInstance(phone.app).setAllowLocation(false);
        MainScreen s = MainScreen.start(phone, new CarUnit(MainScreen.ADDRESS, MainScreen.NAME, CarUnit.KIND_10_BAND));
        assertEquals(s.main.getString(R.string.location_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), locating(phone));

        s.click(R.id.uiv_setting);
        assertEquals(s.main.getString(R.string.version) + "2.28", MainScreen.text(MainScreen.dialog().findViewById(R.id.tv_version)));
        // no newer version known (the default update address does not resolve here): no badge
        assertEquals(View.GONE, MainScreen.dialog().findViewById(R.id.iv_update_notice).getVisibility());
        // Dismissed so that settings() opens a fresh settings dialog.
        MainScreen.dialog().dismiss();
        Dialog privacy = settings(s, R.id.tv_privacy_policy);
        assertTrue(privacy instanceof PrivacyPolicyDialog);
        assertEquals(PRIVACY, loadedUrl(privacy));
        privacy.dismiss();

        // With no newer version known, the version row opens the update screen with its update
        // button hidden, and cancel returns to the main screen.
        settings(s, R.id.rv_version);
        Activity ask = phone.top();
        assertEquals(AskUpdateActivity.class, ask.getClass());
        assertEquals(View.GONE, ask.findViewById(R.id.bt_update).getVisibility());
        s.click(ask.findViewById(R.id.tv_cancel));
        assertEquals(s.main, phone.top());

        Dialog allow = settings(s, R.id.tv_location);
        assertTrue(allow instanceof AllowLocationDialog);
        CheckBox noLocation = allow.findViewById(R.id.cb_no_use_location);
        // The box starts checked because the stored choice is false; unchecking it stores true at
        // once, before confirm.
        assertTrue(noLocation.isChecked());
        s.click(noLocation);
        assertTrue(PermissionSp.getInstance(phone.app).getAllowLocation());
        s.click(allow.findViewById(R.id.bt_confirm));
        // Confirm starts listening on both providers.
        assertEquals(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER), locating(phone));
    }

    @Test
    public void aFixIsStoredShownAndOpensTheMapAppThere() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        CheckedTextView located = s.main.findViewById(R.id.ctv_location);
        assertEquals(s.main.getString(R.string.un_located), located.getText().toString());
        // not located yet: no map to open
        s.click(R.id.tv_open_navigation);
        // Without a stored fix, navigation opens no map dialog.
        assertFalse(MainScreen.dialog() instanceof MapDialog);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The fix reaches the registered listener; settle lets the screen's follow-up work run.
        location(s.phone).simulateLocation(fix);
        s.phone.settle();
        // A delta of 0 requires the stored value to match exactly.
        assertEquals(31.25, PermissionSp.getInstance(s.phone.app).getLatitude(), 0);
        assertEquals(121.5, PermissionSp.getInstance(s.phone.app).getLongitude(), 0);
        assertTrue(located.isChecked());
        assertEquals(s.main.getString(R.string.located), located.getText().toString());
        // After a fix only the GPS listener remains.
        assertEquals(Collections.singletonList(LocationManager.GPS_PROVIDER), locating(s.phone));

        // each map app gets the stored place, latitude first; a missing app is only named
        s.click(located);
        Dialog map = MainScreen.dialog();
        s.click(map.findViewById(R.id.tv_google_map));
        // With no map app installed, the tap only toasts and leaves the dialog open.
        assertEquals(s.main.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isShowing());
        // Views, package names and expected link fragments pair up by index; each pass installs
        // one more app and reopens the dialog, because a successful pick closes it.
        int[] views = {R.id.tv_google_map, R.id.tv_baidu_map, R.id.tv_gaud_map, R.id.tv_tencent_map};
        String[] apps = {"com.google.android.apps.maps", "com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};
        String[] places = {"q=31.25,121.5", "location=31.25,121.5", "lat=31.25&lon=121.5", "tocoord=31.25,121.5"};
        for (int i = 0; i < views.length; i++) {
            PackageInfo app = new PackageInfo();
            app.packageName = apps[i];
            shadowOf(s.phone.app.getPackageManager()).installPackage(app);
            s.click(R.id.tv_open_navigation);
            map = MainScreen.dialog();
            s.click(map.findViewById(views[i]));
            assertFalse(map.isShowing());
            // The link's component is not the app's, so Phone records it in otherScreens instead
            // of opening it.
            Intent link = s.phone.otherScreens.get(s.phone.otherScreens.size() - 1);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString(), link.getDataString().contains(places[i]));
        }
    }

    private static void a2dp(Phone phone, int from, int to) {
        // Sends one A2DP state change, from one state to another, for a fixed remote device, then
        // settles so the app's receiver runs.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        phone.app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, from).putExtra(BluetoothProfile.EXTRA_STATE, to)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        phone.settle();
    }

    @Test
    public void a2dpStatesAreToldAndBtModeWithoutAudioLinkOpensBluetoothSettings() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        a2dp(s.phone, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTING);
        assertEquals(s.main.getString(R.string.device_a2dp_connecting), ShadowToast.getTextOfLatestToast());
        // Going from connecting to disconnected is told as a failure, while the same drop from
        // connected (below) is told as a disconnect.
        a2dp(s.phone, BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(s.main.getString(R.string.device_a2dp_connect_fail), ShadowToast.getTextOfLatestToast());

        // Switching to BT mode without an audio link toasts and opens the system Bluetooth
        // settings, once.
        s.notify("0805");
        assertEquals(s.main.getString(R.string.bt), s.text(R.id.mtv_content));
        assertEquals(s.main.getString(R.string.please_connect_a2dp), ShadowToast.getTextOfLatestToast());
        assertEquals(1, s.phone.otherScreens.size());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, s.phone.otherScreens.get(0).getAction());

        a2dp(s.phone, BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED);
        assertEquals(s.main.getString(R.string.device_a2dp_connected), ShadowToast.getTextOfLatestToast());
        s.notify("0805");
        // Once A2DP is connected, the same mode change opens nothing more, so the count stays at
        // one.
        assertEquals(1, s.phone.otherScreens.size());
        a2dp(s.phone, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(s.main.getString(R.string.device_a2dp_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionShowsTheBadgeAndIsOffered() throws Exception {
        try (UpdateServer server = new UpdateServer(0, "2.30", "http://127.0.0.1/app-2.30.apk")) {
            Phone phone = MainScreen.returningUser();
            // The update address is stored before start, so the launch-time check asks the local
            // server.
            UpdateSp.getInstance(phone.app).setUpdateUrl(server.getUrl());
            MainScreen s = MainScreen.start(phone, new CarUnit(MainScreen.ADDRESS, MainScreen.NAME, CarUnit.KIND_10_BAND));
            // The check runs on a thread of its own; the badge is its last step.
            View badge = s.main.findViewById(R.id.iv_update_notice);
            // Polls for about 5 s (200 × 25 ms), running the main looper between sleeps so that
            // the badge update posted by the check's thread can run; the loop exits as soon as the
            // badge shows.
            for (int i = 0; i < 200 && badge.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(25);
                phone.settle();
            }
            assertEquals(View.VISIBLE, badge.getVisibility());
            s.click(R.id.uiv_setting);
            assertEquals(View.VISIBLE, MainScreen.dialog().findViewById(R.id.iv_update_notice).getVisibility());
            s.click(MainScreen.dialog().findViewById(R.id.rv_version));
            Activity ask = s.phone.top();
            assertEquals(AskUpdateActivity.class, ask.getClass());
            String versions = MainScreen.text(ask.findViewById(R.id.tv_content));
            // The offer names both the installed and the newer version.
            assertTrue(versions, versions.contains("2.28") && versions.contains("2.30"));
            s.click(ask.findViewById(R.id.bt_update));
            Intent download = s.phone.otherScreens.get(s.phone.otherScreens.size() - 1);
            // Update hands the download address to another app as a recorded intent.
            assertEquals("http://127.0.0.1/app-2.30.apk", download.getDataString());
        }
    }

    @Test
    public void locationWithServiceNetworkAndWifiOffAsksForThemInRows() {
        Phone phone = MainScreen.returningUser();
        // With location, Wi-Fi and the default network all off, start leads to PermissionActivity
        // with one row per missing service.
        location(phone).setLocationEnabled(false);
        ((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        MainScreen s = MainScreen.start(phone, new CarUnit(MainScreen.ADDRESS, MainScreen.NAME, CarUnit.KIND_10_BAND));
        Activity prompt = phone.top();
        assertEquals(PermissionActivity.class, prompt.getClass());
        List<String> rows = Phone.texts(prompt.getWindow().getDecorView());
        for (int id : new int[]{R.string.located_need_gps, R.string.located_need_wifi, R.string.located_need_network}) {
            assertTrue(rows.toString(), rows.toString().contains(prompt.getString(id)));
        }
        // This prompt hides the opt-out box for location.
        assertEquals(View.GONE, prompt.findViewById(R.id.cb_no_use_location).getVisibility());

        s.click(prompt.findViewById(R.id.bt_privacy_policy));
        assertTrue(MainScreen.dialog() instanceof WebViewDialog);
        assertEquals(PRIVACY, loadedUrl(MainScreen.dialog()));
        MainScreen.dialog().dismiss();

        // Apply opens the location settings; back with location on, its row goes and that is broadcast
        s.click(prompt.findViewById(R.id.bt_apply));
        Intent locationSettings = phone.otherScreens.get(phone.otherScreens.size() - 1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, locationSettings.getAction());
        location(phone).setLocationEnabled(true);
        // Phone only records the settings screen, so its return is replayed by hand; the result is
        // CANCELED, and the row still goes, so the prompt goes by the service state rather than by
        // the result code.
        shadowOf(prompt).receiveResult(locationSettings, Activity.RESULT_CANCELED, null);
        phone.settle();
        assertEquals(View.GONE, prompt.findViewById(R.id.tv_location).getVisibility());
        assertTrue(lastBroadcast(phone, "com.valnera.permission.action.LOCATION_SERVICE_OPEN")
                .getBooleanExtra("com.valnera.permission.extra.LOCATION_SERVICE_STATE", false));
        // The prompt stays while Wi-Fi and network are still missing, and the next Apply moves on
        // to Wi-Fi settings.
        assertEquals(prompt, phone.top());
        s.click(prompt.findViewById(R.id.bt_apply));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, phone.otherScreens.get(phone.otherScreens.size() - 1).getAction());

        s.click(prompt.findViewById(R.id.bt_cancel));
        Intent result = lastBroadcast(phone, "com.valnera.permission.action.PERMISSION_RESULT");
        // Cancel broadcasts a negative result that still flags Wi-Fi as needed, and finishes the
        // prompt so that the main screen is on top again.
        assertFalse(result.getBooleanExtra("com.valnera.permission.extra.PERMISSION_RESULT", true));
        assertTrue(result.getBooleanExtra(PermissionActivity.NEED_WIFI, false));
        assertEquals(s.main, phone.top());
    }

    @Test
    public void afterThePermissionDialogOnlyTheDeniedRowTheOverlayRowAndOneNetworkWatchRemain() {
        // No screen of the app asks for these together, so the prompt is started as a caller would.
        Phone phone = new Phone(true);
        // Location carries two permissions and voice one; each item needs its id set from the app
        // before it goes into the intent.
        PermissionItem location = new PermissionItem(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        PermissionItem voice = new PermissionItem(new String[]{Manifest.permission.RECORD_AUDIO});
        location.setPermissionId(phone.app);
        voice.setPermissionId(phone.app);
        Intent intent = new Intent(phone.app, PermissionActivity.class)
                .putExtra(PermissionActivity.PERMISSION_LIST, new ArrayList<>(Arrays.asList(location, voice)))
                .putExtra(PermissionActivity.NEED_SYSTEM_ALERT_WINDOW, true)
                .putExtra(PermissionActivity.NEED_NETWORK, true);
        // Built outside Phone's task, so phone.settle() later only runs the main looper for this
        // screen.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        PermissionActivity prompt = controller.get();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Asking for the network makes the prompt register exactly one network callback.
        assertEquals(1, network.getNetworkCallbacks().size());

        // The permission dialog covers the prompt; the user allows location but not the microphone
        prompt.findViewById(R.id.bt_apply).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        controller.pause();
        shadowOf(phone.app).grantPermissions(location.getPermissions());
        // Only location was granted, so checkSelfPermission returns denied for the microphone and
        // the results mirror a partial Allow.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = prompt.checkSelfPermission(request.requestedPermissions[i]);
        }
        // The answer arrives between pause and resume, the same order Phone.allowPermissions uses.
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();

        phone.settle();
        // Only the denied voice row is left in the list, read from its tv_function view.
        assertEquals(Collections.singletonList("tv_function: " + prompt.getString(R.string.home_menu_voice)),
                Phone.texts(prompt.findViewById(R.id.lv_permission)));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.tv_system_alert_window).getVisibility());
        // Still one callback: resuming did not register a second one.
        assertEquals(1, network.getNetworkCallbacks().size());
    }
}
