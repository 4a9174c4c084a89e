/*
 * Shows a dialog-style screen that asks the user for runtime permissions and for system services:
 * location, all-files access, an overlay window, Wi-Fi and a network connection. The extras of the
 * launching intent decide which rows appear; initIntent reads them in onCreate and again in
 * onNewIntent. Result launchers, the rechecks in onResume and a network callback clear those needs
 * and report each outcome as a broadcast. When checkFinish finds nothing left, onResume broadcasts
 * a positive result and closes. Cancel broadcasts a negative result that carries the needs still
 * outstanding.
 */
package com.valnera.permission;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.toast.ToastUtils;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.update.AskUpdateActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import zddz.carradioremote.R;

/**
 * Back is consumed, so the screen closes only through Cancel, or through onResume once every need
 * is met.
 */
public class PermissionActivity extends CrashBaseActivity {
    /**
     * These are intent extra keys. Each NEED_ flag has a matching _PROMPT string that, when
     * non-empty, replaces the row's layout text. PERMISSION_LIST carries PermissionItem
     * parcelables. PERMISSION_ARRAY is the key under which Cancel returns the permission names
     * still pending.
     */
    public static final String NEED_LOCATION_SERVICE = "NEED_LOCATION_SERVICE";
    public static final String NEED_LOCATION_SERVICE_PROMPT = "NEED_LOCATION_SERVICE_PROMPT";
    public static final String NEED_ALL_FILE_ACCESS = "NEED_ALL_FILE_ACCESS";
    public static final String NEED_ALL_FILE_ACCESS_PROMPT = "NEED_ALL_FILE_ACCESS_PROMPT";
    public static final String NEED_SYSTEM_ALERT_WINDOW = "NEED_SYSTEM_ALERT_WINDOW";
    public static final String NEED_SYSTEM_ALERT_WINDOW_PROMPT = "NEED_SYSTEM_ALERT_WINDOW_PROMPT";
    /**
     * Read with a default of 0. Only the value 1 changes behaviour: it picks the default text,
     * turns on the background recheck in onResume and changes the route apply takes.
     */
    public static final String NEED_SYSTEM_ALERT_WINDOW_TYPE = "NEED_SYSTEM_ALERT_WINDOW_TYPE";
    public static final String NEED_WIFI = "NEED_WIFI";
    public static final String NEED_WIFI_PROMPT = "NEED_WIFI_PROMPT";
    public static final String NEED_NETWORK = "NEED_NETWORK";
    public static final String NEED_NETWORK_PROMPT = "NEED_NETWORK_PROMPT";
    public static final String PERMISSION_ARRAY = "PERMISSION_ARRAY";
    public static final String PERMISSION_LIST = "PERMISSION_LIST";


    private ListView lv_permission;
    private TextView tv_location,tv_all_file_access,tv_system_alert_window,tv_wifi,tv_network;
    private CheckBox cb_no_use_location;

    private TextView bt_cancel, bt_apply;
    private ActivityResultLauncher<Intent> mGpsEnableLauncher;
    private ActivityResultLauncher<Intent> mStorageEnableLauncher;
    private ActivityResultLauncher<Intent> mSystemAlertWindowLauncher;
    private ActivityResultLauncher<Intent> mWifiOpenLauncher;
    private ActivityResultLauncher<String[]> mPermissionAskLauncher;
    private PermissionAdapter mPermissionAdapter;
    private PermissionSp mPermissionSp;

    /**
     * One listener is shared by Apply, Cancel, the location checkbox and the privacy-policy text,
     * and it dispatches on the view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_apply:
                    apply();
                    break;
                case R.id.bt_cancel:
                    // Cancel reports failure together with the current value of every need flag,
                    // so a receiver can tell which services were still outstanding.
                    Intent intent = new Intent("com.valnera.permission.action.PERMISSION_RESULT");
                    intent.putExtra("com.valnera.permission.extra.PERMISSION_RESULT", false);
                    intent.putExtra(NEED_SYSTEM_ALERT_WINDOW, mNeedSystemAlertWindow);
                    intent.putExtra(NEED_LOCATION_SERVICE, mNeedLocationService);
                    intent.putExtra(NEED_ALL_FILE_ACCESS, mNeedAllFileAccess);
                    intent.putExtra(NEED_WIFI, mNeedWifi);
                    intent.putExtra(NEED_NETWORK, mNeedNetwork);
                    // The array is added only while permission rows remain, so a receiver must
                    // cope with the extra being absent.
                    if(mPermissionAdapter.getCount()>0){
                        intent.putExtra(PERMISSION_ARRAY, mPermissionAdapter.getPermissions());
                    }
                    sendBroadcast(intent);
                    finish();
                    break;
                case R.id.cb_no_use_location:
                    // The checkbox is worded as an opt-out, so the stored preference is its
                    // negation; onCreate applies the same inversion when it restores the box.
                    PermissionSp.getInstance(PermissionActivity.this).setAllowLocation(!cb_no_use_location.isChecked());
                    break;
                case R.id.bt_privacy_policy:
                    WebViewDialog webViewDialog = new WebViewDialog(PermissionActivity.this);
                    webViewDialog.setUrl("https://privacy.example/#/privacypolicy/6");
                    webViewDialog.show();
                    break;
            }
        }
    };

    /**
     * Each need flag is set by initIntent and cleared when its matching check passes. checkFinish
     * requires all of them to be false.
     */
    private boolean mNeedLocationService = false;
    private String mLocationServicePrompt = "";
    private boolean mNeedAllFileAccess = false;
    private String mNeedAllFileAccessPrompt = "";
    private boolean mNeedSystemAlertWindow = false;
    private String mNeedSystemAlertWindowPrompt = "";
    //0:正常，1：后台弹出界面，只适用于某些手机
    private int mNeedSystemAlertWindowType = 0;

    private boolean mNeedWifi = false;
    private String mNeedWifiPrompt = "";

    /**
     * This field is package-private rather than private, so PermissionNetworkReceiver can clear it
     * directly.
     */
    boolean mNeedNetwork = false;
    private String mNeedNetworkPrompt = "";
    private BroadcastReceiver mNetworkReceiver = null;
    /**
     * Guards initNetworkReceiver against registering twice; onStop unregisters the callback and
     * resets this field.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    /**
     * Makes the first onResume skip its rechecks, because initIntent has only just drawn the rows.
     */
    private boolean mFirstStart = true;

    /**
     * Creates a new callback and registers it, unless one is still registered. It runs from
     * initIntent and again on each later resume while the network is still needed; onStop
     * unregisters it and clears the field, so a resume after a stop registers a new one.
     */
    private void initNetworkReceiver(){
        if(mNetworkCallback != null){
            return;
        }
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Called on a connectivity thread; the flag and the adapter belong to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // PermissionHelper decides which state is reported. Only a positive check
                        // clears the need, and both outcomes are broadcast inside this package.
                        Intent intent = new Intent("com.valnera.permission.action.NETWORK_STATUS_CHANGED");
                        intent.setPackage(getPackageName());
                        if (PermissionHelper.checkNetworkAvailable(PermissionActivity.this)) {
                            mNeedNetwork = false;
                            intent.putExtra("com.valnera.permission.extra.NETWORK_STATE", true);
                            sendBroadcast(intent);
                            checkFinish();
                        }else {
                            intent.putExtra("com.valnera.permission.extra.NETWORK_STATE", false);
                            sendBroadcast(intent);
                        }
                    }
                });
            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 26 the callback follows the default network; below that it is registered with a
        // request built from the builder's default capabilities.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        }else{
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), mNetworkCallback);
        }
    }

    /**
     * Merges an intent into the current state. Each section runs only while its need is false, so
     * a later intent can add a need but never withdraw one or replace its prompt. When a need is
     * absent from the intent, its row is simply hidden again. A later intent with Wi-Fi set and
     * location unset, for example, shows the Wi-Fi row and leaves a pending location row as it
     * was.
     */
    private void initIntent(Intent intent){
        if(intent != null){
            if(!mNeedLocationService){
                mNeedLocationService = intent.getBooleanExtra(NEED_LOCATION_SERVICE, false);
                if(mNeedLocationService){
                    mLocationServicePrompt = intent.getStringExtra(NEED_LOCATION_SERVICE_PROMPT);
                    // A null or empty prompt keeps the text the layout already holds.
                    if(!TextUtils.isEmpty(mLocationServicePrompt)){
                        tv_location.setText(mLocationServicePrompt);
                    }
                    tv_location.setVisibility(View.VISIBLE);
                }else {
                    tv_location.setVisibility(View.GONE);
                }
            }

            if(!mNeedAllFileAccess){
                mNeedAllFileAccess = intent.getBooleanExtra(NEED_ALL_FILE_ACCESS, false);
                if(mNeedAllFileAccess){
                    mNeedAllFileAccessPrompt = intent.getStringExtra(NEED_ALL_FILE_ACCESS_PROMPT);
                    if(!TextUtils.isEmpty(mNeedAllFileAccessPrompt)){
                        tv_all_file_access.setText(mNeedAllFileAccessPrompt);
                    }
                    tv_all_file_access.setVisibility(View.VISIBLE);
                }else {
                    tv_all_file_access.setVisibility(View.GONE);
                }
            }

            if(!mNeedSystemAlertWindow){
                mNeedSystemAlertWindow = intent.getBooleanExtra(NEED_SYSTEM_ALERT_WINDOW, false);
                // The type is read even when no overlay is needed. With no prompt given, 1 selects
                // the background-window text and any other value the floating-window text.
                mNeedSystemAlertWindowType = intent.getIntExtra(NEED_SYSTEM_ALERT_WINDOW_TYPE,0);
                if(mNeedSystemAlertWindow){
                    mNeedSystemAlertWindowPrompt = intent.getStringExtra(NEED_SYSTEM_ALERT_WINDOW_PROMPT);
                    if(!TextUtils.isEmpty(mNeedSystemAlertWindowPrompt)){
                        tv_system_alert_window.setText(mNeedSystemAlertWindowPrompt);
                    }else{
                        if(mNeedSystemAlertWindowType == 1){
                            tv_system_alert_window.setText(R.string.requires_display_window_in_background);
                        }else{
                            tv_system_alert_window.setText(R.string.requires_display_float_window);
                        }
                    }
                    tv_system_alert_window.setVisibility(View.VISIBLE);
                }else {
                    tv_system_alert_window.setVisibility(View.GONE);
                }
            }

            if(!mNeedWifi){
                mNeedWifi = intent.getBooleanExtra(NEED_WIFI, false);
                if(mNeedWifi){
                    mNeedWifiPrompt = intent.getStringExtra(NEED_WIFI_PROMPT);
                    if(!TextUtils.isEmpty(mNeedWifiPrompt)){
                        tv_wifi.setText(mNeedWifiPrompt);
                    }
                    tv_wifi.setVisibility(View.VISIBLE);
                }else {
                    tv_wifi.setVisibility(View.GONE);
                }
            }

            if(!mNeedNetwork){
                mNeedNetwork = intent.getBooleanExtra(NEED_NETWORK, false);
                if(mNeedNetwork){
                    // The network callback is registered as soon as the need is known, before the
                    // user presses Apply.
                    initNetworkReceiver();
                    mNeedNetworkPrompt = intent.getStringExtra(NEED_NETWORK_PROMPT);
                    if(!TextUtils.isEmpty(mNeedNetworkPrompt)){
                        tv_network.setText(mNeedNetworkPrompt);
                    }
                    tv_network.setVisibility(View.VISIBLE);
                }else {
                    tv_network.setVisibility(View.GONE);
                }
            }

            ArrayList<PermissionItem> list;
            // API 33 added the overload that takes a class; older releases use the untyped call. A
            // missing extra gives null.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                list = intent.getParcelableArrayListExtra(PERMISSION_LIST, PermissionItem.class);
            }else{
                list = intent.getParcelableArrayListExtra(PERMISSION_LIST);
            }
            mPermissionAdapter.addPermissions(list);
            if(mPermissionAdapter.getCount() == 0){
                lv_permission.setVisibility(View.GONE);
            }else {
                lv_permission.setVisibility(View.VISIBLE);
            }
            // The opt-out checkbox is shown only while the adapter holds the item labelled with
            // the Bluetooth-scan-and-location string.
            if(mPermissionAdapter.containPermissions(R.string.scan_bluetooth_device_and_location)){
                cb_no_use_location.setVisibility(View.VISIBLE);
            }else{
                cb_no_use_location.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog);

        //对话框大小,匹配父窗口
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        lv_permission =this.findViewById(R.id.lv_permission);
        mPermissionAdapter = new PermissionAdapter();
        lv_permission.setAdapter(mPermissionAdapter);

        cb_no_use_location = this.findViewById(R.id.cb_no_use_location);
        cb_no_use_location.setOnClickListener(mOnClickListener);

        mPermissionSp = PermissionSp.getInstance(this);
        // Restores the checkbox from the stored preference, inverted, because checked means "don't
        // use location".
        cb_no_use_location.setChecked(!mPermissionSp.getAllowLocation());

        tv_all_file_access = this.findViewById(R.id.tv_all_file_access);
        tv_location =this.findViewById(R.id.tv_location);
        tv_system_alert_window = this.findViewById(R.id.tv_system_alert_window);
        tv_wifi = this.findViewById(R.id.tv_wifi);
        tv_network = this.findViewById(R.id.tv_network);

        bt_cancel =this.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(mOnClickListener);
        bt_apply =this.findViewById(R.id.bt_apply);
        bt_apply.setOnClickListener(mOnClickListener);

        // Each settings launcher rechecks the live state instead of reading the result code. On
        // success it hides the row, clears the need and broadcasts true; otherwise it broadcasts
        // false. The callback runs before onResume, so the checkFinish in onResume already sees
        // the updated flag.
        mGpsEnableLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            //这里接收返回的结果，不管是什么结果都会回调这个方法，所以要特别注意处理
            Intent intent = new Intent("com.valnera.permission.action.LOCATION_SERVICE_OPEN");
            intent.setPackage(getPackageName());
            if(PermissionHelper.checkLocation(this)){
                tv_location.setVisibility(View.GONE);
                mNeedLocationService = false;
                intent.putExtra("com.valnera.permission.extra.LOCATION_SERVICE_STATE", true);
            }else{
                intent.putExtra("com.valnera.permission.extra.LOCATION_SERVICE_STATE", false);
            }
            sendBroadcast(intent);
        });

        mStorageEnableLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Environment.isExternalStorageManager needs API 30, so on older releases this
            // callback neither checks anything nor broadcasts.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //这里接收返回的结果，不管是什么结果都会回调这个方法，所以要特别注意处理
                Intent intent = new Intent("com.valnera.permission.action.ALL_FILE_ACCESS_OPEN");
                intent.setPackage(getPackageName());
                if(Environment.isExternalStorageManager()){
                    tv_all_file_access.setVisibility(View.GONE);
                    mNeedAllFileAccess = false;
                    intent.putExtra("com.valnera.permission.extra.ALL_FILE_ACCESS_STATE", true);
                }else{
                    intent.putExtra("com.valnera.permission.extra.ALL_FILE_ACCESS_STATE", false);
                }
                sendBroadcast(intent);
            }
        });

        mSystemAlertWindowLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            //这里接收返回的结果，不管是什么结果都会回调这个方法，所以要特别注意处理
            Intent intent = new Intent("com.valnera.permission.action.SYSTEM_ALERT_WINDOW_OPEN");
            intent.setPackage(getPackageName());
            intent.putExtra("com.valnera.permission.extra.SYSTEM_ALERT_WINDOW_TYPE", mNeedSystemAlertWindowType);
            intent.setAction("com.valnera.permission.action.SYSTEM_ALERT_WINDOW_OPEN");
            // Both overlay types are judged by Settings.canDrawOverlays here; the type value is
            // only passed along in the broadcast.
            if(!Settings.canDrawOverlays(this)){
                intent.putExtra("com.valnera.permission.extra.SYSTEM_ALERT_WINDOW_STATE", false);
            }else{
                tv_system_alert_window.setVisibility(View.GONE);
                mNeedSystemAlertWindow = false;
                intent.putExtra("com.valnera.permission.extra.SYSTEM_ALERT_WINDOW_STATE", true);
            }
            sendBroadcast(intent);
        });

        mWifiOpenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            //这里接收返回的结果，不管是什么结果都会回调这个方法，所以要特别注意处理
            Intent intent = new Intent("com.valnera.permission.action.WIFI_OPEN");
            intent.setPackage(getPackageName());
            //wifi走的gps检测
            if(PermissionHelper.checkGPS(this)){
                tv_wifi.setVisibility(View.GONE);
                mNeedWifi = false;
                intent.putExtra("com.valnera.permission.extra.WIFI_STATE", true);
            }else{
                intent.putExtra("com.valnera.permission.extra.WIFI_STATE", false);
            }
            sendBroadcast(intent);
        });

        mPermissionAskLauncher = this.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                rs -> {
            // Walks the grant map in order. Each granted entry is broadcast. The first denial
            // shows a toast, opens the manufacturer's permission screen and breaks the loop, so
            // entries after it are not reported here. Rows leave the list only through the recheck
            // in onResume.
            for (final Map.Entry<String, Boolean> entry : rs.entrySet()) {
                //提请用户点击“设置”
                if (!entry.getValue()) {
                    // The manufacturer name is lower-cased so it can match the case labels in
                    // goIntentSetting.
                    String brand = Build.MANUFACTURER.toLowerCase();
                    ToastUtils.show(R.string.allow_permissions);
                    goIntentSetting(brand);
                    break;
                } else {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.valnera.permission.action.PERMISSION_OPEN");
                            intent.putExtra("com.valnera.permission.extra.PERMISSION", entry.getKey());
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                    });
                }
            }
        });

        initIntent(getIntent());
        TextView privacyPolicy = findViewById(R.id.bt_privacy_policy);
        privacyPolicy.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!mFirstStart){
            if(mPermissionAdapter.getCount()>0){
                // The list is walked with an explicit iterator so rows can be removed during the
                // walk, which a for-each loop would reject with ConcurrentModificationException. A
                // row is dropped as soon as any one of its permission strings is granted. Only
                // that first granted string is broadcast, and the break moves on to the next row.
                Iterator<PermissionItem> iterator = mPermissionAdapter.getList().iterator();
                while (iterator.hasNext()){
                    for (String permission : iterator.next().getPermissions()) {
                        if (PermissionHelper.checkPermission(this, permission)) {
                            iterator.remove();
                            Intent intent = new Intent("com.valnera.permission.action.PERMISSION_OPEN");
                            intent.putExtra("com.valnera.permission.extra.PERMISSION", permission);
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                            break;
                        }
                    }
                }
                mPermissionAdapter.notifyDataSetChanged();

                // Once no row is left, the opt-out checkbox is hidden too, because it belongs to a
                // permission row.
                if(mPermissionAdapter.getCount() == 0){
                    lv_permission.setVisibility(View.GONE);
                    cb_no_use_location.setVisibility(View.GONE);
                }
            } else{
                lv_permission.setVisibility(View.GONE);
            }

            // For type 1, only the two listed manufacturer names are polled through
            // checkDisplayWindowInBackground. On any other device the flag is cleared only by the
            // overlay launcher's callback.
            if(mNeedSystemAlertWindow && mNeedSystemAlertWindowType == 1){
                String brand = Build.MANUFACTURER.toLowerCase();
                if ("xiaomi".equals(brand) || "vivo".equals(brand)) {
                    if (PermissionHelper.checkDisplayWindowInBackground(this)) {
                        mNeedSystemAlertWindow = false;
                        tv_system_alert_window.setVisibility(View.GONE);

                        Intent intent = new Intent("com.valnera.permission.action.SYSTEM_ALERT_WINDOW_OPEN");
                        intent.putExtra("com.valnera.permission.extra.SYSTEM_ALERT_WINDOW_TYPE", mNeedSystemAlertWindowType);
                        intent.setPackage(getPackageName());
                        intent.putExtra("com.valnera.permission.extra.SYSTEM_ALERT_WINDOW_STATE", true);
                        sendBroadcast(intent);
                    }
                }
                if(!TextUtils.isEmpty(mNeedSystemAlertWindowPrompt)){
                    tv_system_alert_window.setText(mNeedSystemAlertWindowPrompt);
                }
                tv_system_alert_window.setVisibility(mNeedSystemAlertWindow ? View.VISIBLE : View.GONE);
            }else if(!mNeedSystemAlertWindow){
                tv_system_alert_window.setVisibility(View.GONE);
            }

            // The remaining rows are redrawn from their flags, and any custom prompt is restored.
            if (mNeedAllFileAccess) {
                if(!TextUtils.isEmpty(mNeedAllFileAccessPrompt)){
                    tv_all_file_access.setText(mNeedAllFileAccessPrompt);
                }
                tv_all_file_access.setVisibility(View.VISIBLE);
            }else {
                tv_all_file_access.setVisibility(View.GONE);
            }

            if (mNeedWifi) {
                if(!TextUtils.isEmpty(mNeedWifiPrompt)){
                    tv_wifi.setText(mNeedWifiPrompt);
                }
                tv_wifi.setVisibility(View.VISIBLE);
            }else {
                tv_wifi.setVisibility(View.GONE);
            }

            if (mNeedLocationService) {
                if(!TextUtils.isEmpty(mLocationServicePrompt)){
                    tv_location.setText(mLocationServicePrompt);
                }
                tv_location.setVisibility(View.VISIBLE);
            }else {
                tv_location.setVisibility(View.GONE);
            }

            if (mNeedNetwork) {
                // The callback is registered again if onStop removed it.
                initNetworkReceiver();
                if(!TextUtils.isEmpty(mNeedNetworkPrompt)){
                    tv_network.setText(mNeedNetworkPrompt);
                }
                tv_network.setVisibility(View.VISIBLE);
            }else {
                tv_network.setVisibility(View.GONE);
            }
        }
        // The flag is cleared after the rechecks, so the first resume does nothing but evaluate
        // checkFinish.
        mFirstStart = false;
        // checkFinish also requires an empty permission list. So a screen opened with no needs and
        // no permissions closes with a positive result on its first resume.
        if(checkFinish()){
            Intent intent = new Intent("com.valnera.permission.action.PERMISSION_RESULT");
            intent.putExtra("com.valnera.permission.extra.PERMISSION_RESULT", true);
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mCrashApplication.isExist(AskUpdateActivity.class)){
            Intent intent = new Intent(this, AskUpdateActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    @Override
    public void onStop() {
        // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
        // registered. The catch keeps onStop from failing.
        try {
            if (mNetworkCallback != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mNetworkCallback = null;

        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initIntent(getIntent());
    }

    /**
     * True only when every need flag is false and the permission list is empty. It changes no
     * state.
     */
    final boolean checkFinish(){
        return !mNeedLocationService && !mNeedAllFileAccess && !mNeedSystemAlertWindow && !mNeedWifi && !mNeedNetwork && mPermissionAdapter.getCount() == 0;
    }

    //关键代码，点击back执行的代码
    @Override
    public void onBackPressed() {
    }

    /**
     * Only the first Back event is consumed, so repeats are not. Every other key returns false
     * without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //权限界面不响应返回键
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_out, 0);
    }

    /**
     * The fallback screen is the platform's app-details page for this package, opened in a new
     * task.
     */
    private void systemConfig(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Opens the manufacturer's own permission screen for this app, chosen by the lower-cased
     * manufacturer name; unknown names get the platform app-details page. An exception from any
     * case, such as the vendor component being absent, is caught and sends the user to
     * systemConfig instead.
     */
    private void goIntentSetting(String brand) {
        Exception error = null;
        try {
            switch (brand) {
                case "huawei":
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("packageName", getPackageName());
                    ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    intent.setComponent(comp);
                    startActivity(intent);
                    break;
                case "letv":
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("packageName", getPackageName());
                    comp = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
                    intent.setComponent(comp);
                    startActivity(intent);
                    break;
                case "lg":
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("packageName", getPackageName());
                    comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
                    intent.setComponent(comp);
                    startActivity(intent);
                    break;
                case "meizu":
                    intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("packageName", getPackageName());
                    startActivity(intent);
                    break;
                case "oppo":
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("packageName", getPackageName());
                    comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
                    intent.setComponent(comp);
                    startActivity(intent);
                    break;
                // This case tries two editor class names in turn before falling back to
                // systemConfig. The outer fallback runs here only if that inner systemConfig call
                // also throws.
                case "xiaomi":
                    try {
                        intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getPackageName());
                            startActivity(intent);
                        } catch (Exception e1) {
                            systemConfig();
                        }
                    }
                    break;
                case "sony":
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("packageName", getPackageName());
                    comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
                    intent.setComponent(comp);
                    startActivity(intent);
                    break;
                case "vivo":
                    intent = new Intent();
                    // The listed models use the tab activity with tabId "1"; every other model
                    // uses the detail activity together with its action.
                    if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) || Build.MODEL.contains("vivo Y53L")) {
                        intent.setClassName("com.vivo.permissionmanager",
                                "com.vivo.permissionmanager.activity.PurviewTabActivity");
                        intent.putExtra("packagename", getPackageName());
                        intent.putExtra("tabId", "1");
                    } else {
                        intent.setClassName("com.vivo.permissionmanager",
                                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                        intent.setAction("secure.intent.action.softPermissionDetail");
                        intent.putExtra("packagename", getPackageName());
                    }
                    startActivity(intent);
                    break;
                default:
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            error = e;
        }
        if (error != null){
            systemConfig();
        }
    }

    /**
     * Handles one outstanding item per press, in a fixed order: runtime permissions, overlay,
     * location service, all-files access, Wi-Fi, then network. Anything after the first pending
     * item waits for a later press, once its predecessors are cleared.
     */
    private void apply() {
        if(mPermissionAdapter.getCount()>0){
            String[] permissions = mPermissionAdapter.getPermissions();
            mPermissionAskLauncher.launch(permissions);
        }else{
            if(mNeedSystemAlertWindow){
                String brand = Build.MANUFACTURER.toLowerCase();
                // For type 1 on the two listed manufacturers, the manufacturer's permission screen
                // is opened directly with no launcher. The row is then cleared only by the recheck
                // in onResume.
                if (("xiaomi".equals(brand)  || "vivo".equals(brand)) && mNeedSystemAlertWindowType == 1) {
                    goIntentSetting(brand);
                    ToastUtils.show(R.string.allow_permissions);
                }else{
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    mSystemAlertWindowLauncher.launch(intent);
                }
            }else if (mNeedLocationService) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mGpsEnableLauncher.launch(intent);
            }else if(mNeedAllFileAccess){
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                mStorageEnableLauncher.launch(intent);
            }else if(mNeedWifi){
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mWifiOpenLauncher.launch(intent);
            }else if (mNeedNetwork) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        }
    }
}
