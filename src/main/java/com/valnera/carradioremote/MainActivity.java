/*
 * Runs the main screen of a BLE remote. Once the user has agreed, it asks for Bluetooth
 * permissions where the OS requires them, binds BleService, and then either reconnects to the
 * saved device address or opens the scan screen. Two receivers registered at runtime drive the
 * flow. One turns permission results into setup. The other turns Bluetooth, Wi-Fi, network, BLE
 * and location events into UI state, preference writes and location requests. The ll_state overlay
 * shows connecting or disconnected status, and MainFragment calls back through MainListener for
 * writes, connection checks and location.
 */
package com.valnera.carradioremote;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.toast.ToastUtils;
import com.valnera.app.carradioremote.SpUtil;
import com.valnera.bt.A2dpReceiver;
import com.valnera.bt.BleService;
import com.valnera.bt.Convert;
import com.valnera.carradioremote.dialog.BackgroundDialog;
import com.valnera.carradioremote.fragment.MainFragment;
import com.valnera.carradioremote.fragment.MainListener;
import com.valnera.crash.CrashActivity;
import com.valnera.permission.PermissionActivity;
import com.valnera.permission.PermissionHelper;
import com.valnera.permission.PermissionItem;
import com.valnera.permission.PermissionSp;
import com.valnera.update.UpdateActivity;

import java.util.ArrayList;
import java.util.List;

//主界面
public class MainActivity extends UpdateActivity implements MainListener {
    /**
     * Created in onCreate before onAgreed registers any receiver, so the receivers and the update
     * callback can reach it once they run.
     */
    private MainFragment mMainFragment;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Methods that can run
     * before binding check it. The callback receiver's branches use it directly, because that
     * receiver is registered only after the service connects.
     */
    private BleService mBleService;
    /**
     * Registered in onServiceConnected, never before, so onDestroy unregisters it only when
     * mBleService is set.
     */
    private BroadcastReceiver mBleCallbackReceiver;
    /**
     * Registered in onAgreed, so it stays null if agreement never happens; onDestroy checks it for
     * that reason.
     */
    private BroadcastReceiver mPermissionReceiver;
    /**
     * Assigned in initPermission, so it can still be null when location code runs; every use
     * checks it first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private SpUtil mSpUtil;
    private PermissionSp mPermissionSp;
    private Handler mHandler;
    private TextView tv_prompt;
    private Button bt_close;
    private ProgressBar pb_prompt;
    private LinearLayout ll_state;
    /**
     * Set by startLocation and cleared only when a LOCATION_CHANGED broadcast carries a non-null
     * location. While it is true, Bluetooth-on, Wi-Fi-on, network and location-service events
     * restart location requests.
     */
    private boolean mNeedLocation = false;
    private boolean isEQ40Dev = false;
    //BleService连接
    private final ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Getting the service here, and only then registering the callback receiver, is what
            // lets the receiver's branches call mBleService without checking it.
            mBleService = ((BleService.BleBinder) service).getService();
            initBleCallbackReceiver();
            String macAddress = mSpUtil.getBleAddress();
            // Reconnects only when an address is saved and auto-connect is on. For example, after
            // the user cancels a connect via bt_close, auto-connect is false and the scan screen
            // opens instead.
            if (!TextUtils.isEmpty(macAddress) && mSpUtil.getAutoConnect()) {
                // Spinner plus a Cancel label marks a connect in progress; bt_close, onBackPressed
                // and onKeyDown read the spinner's visibility to decide whether to abort it.
                tv_prompt.setText(R.string.device_connecting);
                pb_prompt.setVisibility(View.VISIBLE);
                bt_close.setText(R.string.cancel);
                ll_state.setVisibility(View.VISIBLE);
                mBleService.connectBle(macAddress);
            } else {
                showScanActivity();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // unregisterReceiver throws when the receiver was never registered, so the failure is
            // caught and printed rather than propagated.
            try {
                unregisterReceiver(mBleCallbackReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With the reference cleared, checkBle returns false, writeData opens the scan screen,
            // and onDestroy skips the service cleanup.
            mBleService = null;
        }
    };
    /**
     * Also serves as a one-time setup flag: it stays null until initPermission runs, which lets
     * the permission receiver call initPermission at most once.
     */
    private A2dpReceiver mA2dpReceiver = null;

    //初始化APP的广播
    private void initBleCallbackReceiver() {
        // One receiver handles every app and system event the screen reacts to, branching on the
        // intent action.
        mBleCallbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // The service broadcasts this when it needs Bluetooth enabled; the system enable
                // dialog is shown in response.
                if ("com.valnera.bt.action.ASK_OPEN_BLUETOOTH".equals(action)) {
                    askOpenBluetooth();
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    // When Bluetooth comes back on, any discovery is cancelled before reconnecting
                    // to the saved address, and GPS location restarts if a fix is still pending.
                    if (BluetoothAdapter.STATE_ON == state) {
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering())
                            mBluetoothAdapter.cancelDiscovery();
                        String macAddress = mSpUtil.getBleAddress();
                        if (mSpUtil.getAutoConnect() && !TextUtils.isEmpty(macAddress)) {
                            mBleService.connectBle(macAddress);
                        }
                        if (mNeedLocation)
                            mBleService.startGpsLocation(1200000L, 5000.0F);
                    } else if (BluetoothAdapter.STATE_OFF == state) {
                        // Bluetooth being turned off ends the activity and kills the app's
                        // process.
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } else if ("com.valnera.permission.action.LOCATION_SERVICE_OPEN".equals(action)) {
                    // Opening the location service restarts both network and GPS requests through
                    // startLocation, which rechecks every prerequisite.
                    if (mNeedLocation)
                        startLocation(1200000L, 5000.0F);
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // EXTRA_WIFI_STATE defaults to disabled, so a missing extra is treated as
                    // Wi-Fi off and starts nothing.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                        if (mNeedLocation)
                            mBleService.startGpsLocation(1200000L, 5000.0F);
                    }
                } else if ("com.valnera.permission.action.NETWORK_STATUS_CHANGED".equals(action)) {
                    // A network change restarts only network location, not GPS.
                    if (mNeedLocation)
                        mBleService.startNetworkLocation(1200000L, 5000.0F);
                } else if ("com.valnera.bt.action.BLE_STATE_CHANGED".equals(action)) {
                    // Defaults to 0 when the extra is missing, which this code handles the same as
                    // the state-0 branch.
                    int state = intent.getIntExtra("com.valnera.bt.extra.BLE_STATE", 0);
                    final String macAddress = intent.getStringExtra("com.valnera.bt.extra.DEVICE_ADDRESS");
                    // Events for any address other than the saved one are ignored. The address
                    // extra is compared without a null check, so the broadcast is expected to
                    // carry it.
                    if (macAddress.equals(mSpUtil.getBleAddress())) {
                        // State-2 branch: hides the overlay, marks the fragment connected,
                        // re-enables auto-connect, stores the address, starts service discovery on
                        // it, and asks for a location fix if allowed.
                        if (state == 2) {
                            ll_state.setVisibility(View.GONE);
                            mMainFragment.changeBtState(true);
                            mSpUtil.setAutoConnect(true);
                            // Zeroing the stored coordinates and calling updateLocation(false)
                            // clears the shown position until LOCATION_CHANGED stores a new one
                            // and calls updateLocation(true).
                            mPermissionSp.setLongitude(0);
                            mPermissionSp.setLatitude(0);
                            mSpUtil.setBleAddress(macAddress);
                            mBleService.discoverServices(macAddress);
                            mMainFragment.updateLocation(false);
                            if (mPermissionSp.getAllowLocation())
                                startLocation(1200000L, 5000.0F);
                            else
                                ToastUtils.show(R.string.location_limit);
                        } else if (state == 0) {
                            // The disconnected notice appears only when the window has focus, the
                            // overlay is hidden and auto-connect is on. A connect the user
                            // cancelled has auto-connect off, so it ends without the notice.
                            mMainFragment.changeBtState(false);
                            if (mHasFocus && ll_state.getVisibility() == View.GONE && mSpUtil.getAutoConnect()) {
                                tv_prompt.setText(R.string.device_disconnected);
                                pb_prompt.setVisibility(View.GONE);
                                bt_close.setText(R.string.confirm);
                                ll_state.setVisibility(View.VISIBLE);
                            }
                            if (mSpUtil.getAutoConnect()) {
                                if (mPermissionSp.getAllowLocation())
                                    startLocation(1200000L, 5000.0F);
                                else
                                    ToastUtils.show(R.string.location_limit);
                            }
                        } else if (state == 3) {
                            // Notifications on FFF1 under service FFF0 are enabled before anything
                            // is sent. The synchronize command is written on mHandler 2000 ms
                            // later, and only if enabling returned true.
                            boolean notice = mBleService.setCharacteristicNotification(macAddress, OrderSet.FFF0, OrderSet.FFF1, true);
                            if (notice) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBleService.writeCharacteristic(macAddress, OrderSet.FFF0, OrderSet.FFF1, OrderSet.write_synchronize);
                                    }
                                }, 2000);
                            }
                        } else if (state == 4) {
                            // Closes the overlay only while the spinner shows, so a disconnected
                            // notice with its Confirm button stays up.
                            if (pb_prompt.getVisibility() == View.VISIBLE) {
                                pb_prompt.setVisibility(View.GONE);
                                ll_state.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if ("com.valnera.bt.action.BLE_CHARACTERISTIC_CHANGED".equals(action)) {
                    // Every notification reaches the fragment first. The hex form is uppercased so
                    // it can be prefix-matched against OrderSet.notice_bt.
                    byte[] bytes = intent.getByteArrayExtra("com.valnera.bt.extra.BLE_VALUE");
                    mMainFragment.notice(bytes);
                    String notice = Convert.bytesToHexString(bytes).toUpperCase();
                    // When the device sends the notice_bt prefix but A2DP reports no connected
                    // address and the screen has focus, the system Bluetooth settings open so the
                    // user can connect audio.
                    if (notice.startsWith(OrderSet.notice_bt) && TextUtils.isEmpty(mA2dpReceiver.getConnectAddress()) && mHasFocus) {
                        Intent bluetoothSettingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        bluetoothSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(bluetoothSettingsIntent);
                        ToastUtils.show(R.string.please_connect_a2dp);
                    }
                } else if ("com.valnera.bt.action.LOCATION_CHANGED".equals(action)) {
                    // Once a fix has been stored, mNeedLocation is false, so later fixes from
                    // still-running requests are dropped here.
                    if (!mNeedLocation) return;
                    Location location;
                    // API 33 added the typed getParcelableExtra overload; older releases use the
                    // untyped one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        location = intent.getParcelableExtra("com.valnera.bt.extra.LOCATION", Location.class);
                    else
                        location = intent.getParcelableExtra("com.valnera.bt.extra.LOCATION");
                    if (location != null) {
                        // A network fix stops the GPS requests and any other provider's fix stops
                        // the network requests. The stored coordinates are then replaced and
                        // mNeedLocation is cleared.
                        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
                            mBleService.stopGpsLocation();
                        else
                            mBleService.stopNetworkLocation();
                        mPermissionSp.setLongitude(location.getLongitude());
                        mPermissionSp.setLatitude(location.getLatitude());
                        mMainFragment.updateLocation(true);
                        mNeedLocation = false;
                    }
                }
            }
        };
        // Custom and system actions share one filter, so both kinds arrive through the same
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnera.bt.action.ASK_OPEN_BLUETOOTH");
        filter.addAction("com.valnera.permission.action.LOCATION_SERVICE_OPEN");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("com.valnera.permission.action.NETWORK_STATUS_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.valnera.bt.action.BLE_STATE_CHANGED");
        filter.addAction("com.valnera.bt.action.BLE_CHARACTERISTIC_CHANGED");
        filter.addAction("com.valnera.bt.action.LOCATION_CHANGED");
        // The receiver is not exported, so the custom com.valnera actions only arrive from within the
        // app. System broadcasts such as Bluetooth and Wi-Fi state still reach it. Before API 33 the
        // flag is not enforced, so senders must hold the app's signature permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mBleCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mBleCallbackReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    //初始化蓝牙以及A2DP监听
    private void initPermission() {
        // getDefaultAdapter returns null on hardware without Bluetooth; this is why uses of
        // mBluetoothAdapter check it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only the connecting, connected, disconnected and connect-failed callbacks act, and each
        // shows a toast; the other callbacks are left empty.
        mA2dpReceiver = new A2dpReceiver(MainActivity.this);
        mA2dpReceiver.setA2dpListener(new A2dpReceiver.A2dpListener() {
            @Override
            public void onDeviceBonded(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_connecting);
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_connected);
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_disconnected);
            }
            @Override
            public void onDeviceConnectFail(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_connect_fail);
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {

            }

            @Override
            public void onDeviceNone(BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onA2dpPlayingStateChange(boolean isPlaying) {

            }

        });
        mA2dpReceiver.registerReceiver();
        // Bound to the calling thread's looper, which is the main thread when reached from
        // onCreate or a receiver. It runs the delayed synchronize write.
        mHandler = new Handler(Looper.myLooper());
        // Binding comes last, so when onServiceConnected runs, the adapter, A2DP receiver and
        // handler already exist. setPackage keeps the intent explicit to this app.
        Intent bleService = new Intent(this, BleService.class);
        bleService.setPackage(getPackageName());
        bindService(bleService, mBleServiceConnection, Context.BIND_AUTO_CREATE);
    }

    //权限回调广播
    private void initPermissionCallbackReceiver() {
        // Handles the broadcasts that PermissionActivity sends back, one per granted permission
        // and one for the overall result.
        mPermissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // On S and above, an INTERNET grant starts the update check; the Bluetooth grants
                // are handled by the recheck below.
                if ("com.valnera.permission.action.PERMISSION_OPEN".equals(action)) {
                    String permission = intent.getStringExtra("com.valnera.permission.extra.PERMISSION");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (Manifest.permission.INTERNET.equals(permission))
                            checkUpdate();
                        // On S and above, every granted permission rechecks all three Bluetooth
                        // permissions. Setup starts once, when the returned missing list is empty.
                        List<String> list = PermissionHelper.checkPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN});
                        // The mA2dpReceiver null check stops a later grant from running
                        // initPermission again, which would bind the service and register the A2DP
                        // receiver twice.
                        if (list.size() == 0 && mA2dpReceiver == null)
                            initPermission();
                    }
                    // A fine-location grant resumes a location request that was waiting on it.
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) && mNeedLocation) {
                        startLocation(1200000L, 5000.0F);
                    }
                } else if ("com.valnera.permission.action.PERMISSION_RESULT".equals(action)) {
                    // A missing result extra defaults to failure. On S and above, failure ends the
                    // process only if a Bluetooth permission is still missing; below S it is
                    // ignored.
                    boolean isSuccess = intent.getBooleanExtra("com.valnera.permission.extra.PERMISSION_RESULT", false);
                    if (!isSuccess) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            List<String> list = PermissionHelper.checkPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN});
                            if (list.size() > 0) {
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    } else {
                        // Success with no saved device sends the user to the scan screen; a saved
                        // device is handled by onServiceConnected.
                        if (TextUtils.isEmpty(mSpUtil.getBleAddress()))
                            showScanActivity();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnera.permission.action.PERMISSION_OPEN");
        filter.addAction("com.valnera.permission.action.PERMISSION_RESULT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mPermissionReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    @Override
    protected void onAgreed() {
        // Registered before PermissionActivity starts so none of its result broadcasts are missed.
        initPermissionCallbackReceiver();
        // Below S, no runtime Bluetooth request is made here, so the update check and setup run at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<PermissionItem> permissionItems = new ArrayList<>();
            // INTERNET and the three Bluetooth permissions are queued as separate items, and only
            // the ones not yet granted are added.
            if (!PermissionHelper.checkPermission(MainActivity.this, Manifest.permission.INTERNET)) {
                PermissionItem permissionItem = new PermissionItem(new String[]{Manifest.permission.INTERNET});
                permissionItem.setPermissionId(this);
                permissionItems.add(permissionItem);
            }
            List<String> list = PermissionHelper.checkPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE});
            if (list.size() > 0) {
                PermissionItem permissionItem = new PermissionItem(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE});
                permissionItem.setPermissionId(this);
                permissionItems.add(permissionItem);
            }
            if (permissionItems.size() > 0) {
                Intent intent = new Intent(this, PermissionActivity.class);
                // The cast picks the putExtra overload that takes a Serializable, since ArrayList
                // implements it.
                intent.putExtra("PERMISSION_LIST", (ArrayList<PermissionItem>) permissionItems);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, 0);
            } else {
                // When nothing needs requesting, setup runs directly; otherwise it runs later from
                // the PERMISSION_OPEN broadcasts.
                checkUpdate();
                initPermission();
            }
        } else {
            checkUpdate();
            initPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without BLE support or a BluetoothManager, the crash screen is shown with an explanatory
        // message and none of the fields, views or receivers are set up.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || bluetoothManager == null) {
            Intent intent = new Intent(this, CrashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("AUTO_SEND", false);
            intent.putExtra("CRASH", getString(R.string.app_needs_bluetooth_ble_support));
            startActivity(intent);
        } else {
            mSpUtil = SpUtil.getInstance(this);
            mPermissionSp = PermissionSp.getInstance(MainActivity.this);
            ll_state = findViewById(R.id.ll_state);
            // The overlay starts hidden; the connect, disconnect and state-4 paths show or hide
            // it.
            ll_state.setVisibility(View.GONE);
            tv_prompt = findViewById(R.id.tv_prompt);
            pb_prompt = findViewById(R.id.pb_prompt);
            bt_close = findViewById(R.id.bt_close);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible spinner means a connect is pending. Cancelling it turns
                    // auto-connect off, so focus changes and rebinding do not retry, and the link
                    // is dropped if the service is bound.
                    if (pb_prompt.getVisibility() == View.VISIBLE) {
                        mSpUtil.setAutoConnect(false);
                        if (mBleService != null) {
                            mBleService.disconnectBle(mSpUtil.getBleAddress());
                        }
                    }
                    ll_state.setVisibility(View.GONE);
                }
            });
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mMainFragment = new MainFragment();
            // The fragment is added in code and kept on the back stack; commitAllowingStateLoss
            // avoids an exception if state was already saved.
            ft.add(R.id.fl_content, mMainFragment, "MainFragment");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            // onAgreed runs here only when checkAgree returns true.
            if (checkAgree())
                onAgreed();
        }
    }

    //判断当前activity否在onFocus状态
    private boolean mHasFocus = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored so the receiver shows the disconnected overlay and opens Bluetooth settings only
        // while the screen is in the foreground.
        this.mHasFocus = hasFocus;
        if (hasFocus) {
            if (mBleService != null && mSpUtil.getAutoConnect()) {
                String macAddress = mSpUtil.getBleAddress();
                // checkAddress returning false is taken as not connected, so regaining focus
                // retries the saved device and shows the connecting overlay.
                if (!TextUtils.isEmpty(macAddress) && !mBleService.checkAddress(macAddress)) {
                    tv_prompt.setText(R.string.device_connecting);
                    pb_prompt.setVisibility(View.VISIBLE);
                    bt_close.setText(R.string.cancel);
                    ll_state.setVisibility(View.VISIBLE);
                    mBleService.connectBle(mSpUtil.getBleAddress());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // All cleanup shares one try block, so an exception skips the remaining steps but
        // super.onDestroy still runs.
        try {
            if (mPermissionReceiver != null)
                unregisterReceiver(mPermissionReceiver);
            // closeAllBle is called before unbinding, while the service reference is still valid.
            // The callback receiver, registered once the service was connected, goes first.
            if (mBleService != null) {
                unregisterReceiver(mBleCallbackReceiver);
                mBleService.closeAllBle();
                unbindService(mBleServiceConnection);
            }
            // mA2dpReceiver is non-null only if initPermission ran. Any A2DP link it reports is
            // disconnected after the receiver is unregistered.
            if (mA2dpReceiver != null) {
                unregisterReceiver(mA2dpReceiver);
                if (!TextUtils.isEmpty(mA2dpReceiver.getConnectAddress())) {
                    mA2dpReceiver.disconnect(mA2dpReceiver.getConnectAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onUpdateAvailable() {
        // onUpdateAvailable may be called off the main thread, so the fragment update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainFragment.setUpdateNotice();
            }
        });
    }

    @Override
    public boolean checkBle() {
        // Returns false when the service is unbound or no device is saved; otherwise it defers to
        // the service's check of the saved address.
        if (mBleService == null || TextUtils.isEmpty(mSpUtil.getBleAddress())) {
            return false;
        }
        return mBleService.checkAddress(mSpUtil.getBleAddress());
    }

    @Override
    public String getBleAddress() {
        // Reads the saved address from preferences each time, so it reflects the last address
        // stored by the state-2 branch.
        return mSpUtil.getBleAddress();
    }

    //显示扫描界面
    private void showScanActivity() {
        Intent scanIntent = new Intent(this, ScanActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the scan screen start from service and receiver callbacks as
        // well as from UI actions.
        scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(scanIntent);
    }

    //显示询问打开蓝牙界面
    private void askOpenBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // CLEAR_TOP is added so that repeated requests from the receiver and startLocation reuse
        // an existing enable screen.
        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(enableBtIntent);
    }

    @Override
    public int writeData(byte[] data) {
        // Writes to FFF1 under FFF0 only when the saved device is connected, and returns
        // writeCharacteristic's result code unchanged.
        if (mBleService != null && mBleService.checkAddress(mSpUtil.getBleAddress())) {
            return mBleService.writeCharacteristic(mSpUtil.getBleAddress(), OrderSet.FFF0, OrderSet.FFF1, data);
        } else {
            showScanActivity();
            ToastUtils.show(R.string.please_connect_ble);
            // GATT_FAILURE means no write was attempted because the device is not connected. The
            // scan screen is opened instead.
            return BluetoothGatt.GATT_FAILURE;
        }
    }

    @Override
    public void startLocation(long interval, float minDistance) {
        // Sets the flag first so receivers can retry after the user enables a missing service.
        // Network location needs the location service and a network. GPS needs the location
        // service, Wi-Fi and Bluetooth on; without Bluetooth, the enable dialog is shown. For
        // example, with location on, Wi-Fi off and network up, only network location starts and
        // PermissionActivity asks for Wi-Fi.
        mNeedLocation = true;
        boolean isOpenLocation = PermissionHelper.checkLocation(MainActivity.this);
        boolean isOpenWiFi = PermissionHelper.checkWifiStatus(MainActivity.this);
        boolean isNetwork = PermissionHelper.checkNetworkAvailable(MainActivity.this);
        if (isOpenLocation && isNetwork) {
            mBleService.startNetworkLocation(interval, minDistance);
        }
        if (isOpenLocation && isOpenWiFi) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBleService.startGpsLocation(interval, minDistance);
            } else {
                askOpenBluetooth();
            }
        }
        // PermissionActivity opens when any of the three is off, with one boolean per service and
        // a prompt string for each.
        if (!isNetwork || !isOpenLocation || !isOpenWiFi) {
            Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
            intent.putExtra("NEED_NETWORK", !isNetwork);
            intent.putExtra("NEED_NETWORK_PROMPT", getString(R.string.located_need_network));
            intent.putExtra("NEED_LOCATION_SERVICE", !isOpenLocation);
            intent.putExtra("NEED_LOCATION_SERVICE_PROMPT", getString(R.string.located_need_gps));
            intent.putExtra("NEED_WIFI", !isOpenWiFi);
            intent.putExtra("NEED_WIFI_PROMPT", getString(R.string.located_need_wifi));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay shows, back dismisses it, aborting a pending connect just as bt_close
        // does; only a hidden overlay leads to the exit dialog.
        if (ll_state.getVisibility() == View.VISIBLE) {
            if (pb_prompt.getVisibility() == View.VISIBLE) {
                mSpUtil.setAutoConnect(false);
                if (mBleService != null) {
                    mBleService.disconnectBle(mSpUtil.getBleAddress());
                }
            }
            ll_state.setVisibility(View.GONE);
        } else {
            // The dialog offers a full exit or moving the task to the background, which keeps the
            // bound service and receivers alive.
            BackgroundDialog mBackgroundDialog = new BackgroundDialog(MainActivity.this);
            mBackgroundDialog.setOnButtonListener(new BackgroundDialog.OnButtonListener() {
                @Override
                public void onExit() {
                    // 直接退出
                    finish();
                    // System.exit ends the process right after finish(), before onDestroy's
                    // cleanup can run.
                    System.exit(0);
                }

                @Override
                public void onConfirm() {
                    // 后台运行
                    moveTaskToBack(true);
                }
            });

            mBackgroundDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors onBackPressed for the first back-key press and consumes it; repeats from a held
        // key and all other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (ll_state.getVisibility() == View.VISIBLE) {
                if (pb_prompt.getVisibility() == View.VISIBLE) {
                    mSpUtil.setAutoConnect(false);
                    if (mBleService != null) {
                        mBleService.disconnectBle(mSpUtil.getBleAddress());
                    }
                }
                ll_state.setVisibility(View.GONE);
            } else {
                BackgroundDialog mBackgroundDialog = new BackgroundDialog(MainActivity.this);
                mBackgroundDialog.setOnButtonListener(new BackgroundDialog.OnButtonListener() {
                    @Override
                    public void onExit() {
                        // 直接退出
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onConfirm() {
                        // 后台运行
                        moveTaskToBack(true);
                    }
                });

                mBackgroundDialog.show();
            }
            return true;
        }
        return false;
    }
}
