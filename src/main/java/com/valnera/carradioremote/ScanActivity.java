/*
 * Lists nearby Bluetooth LE devices and hands a chosen one to a control screen. onCreate builds
 * the list, asks for permissions and binds BleService. Once the service is bound, the connection
 * callback wires the item click listener and a broadcast receiver, seeds the list with the
 * service's existing GATT links, and starts a scan. The receiver turns scan broadcasts into rows,
 * caches an advertising slice containing 5A44 in a DevRecord, and auto-connects the saved address.
 * On a connection it opens MainActivity, or NewDsp40Activity when the cached slice starts with
 * EQ40OrderSet.TianYI40EQ; onStop drops the binding and receiver, and onRestart binds again,
 * repeating the wiring.
 */
package com.valnera.carradioremote;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hjq.toast.ToastUtils;
import com.valnera.app.carradioremote.SpUtil;
import com.valnera.bt.BleService;
import com.valnera.bt.Convert;
import com.valnera.bt.DevRecord;
import com.valnera.bt.DeviceItem;
import com.valnera.bt.DeviceItemRAdapter;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.adapter.DeviceScanAdapter;
import com.valnera.carradioremote.fragment.FourTenEq.EQ40OrderSet;
import com.valnera.permission.PermissionActivity;
import com.valnera.update.AgreeActivity;
import com.valnera.update.AskUpdateActivity;
import com.valnera.update.UpdateActivity;
import com.valnera.update.UpdateSp;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The superclass supplies mCrashApplication and mAgreeLauncher, which onStart and checkAgree use.
 */
public class ScanActivity extends UpdateActivity {
    public static final int REQUEST_PERMISSION_CODE = 9527;

    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    /**
     * Built in initViews before the service is bound, so the bind callback, the receiver and the
     * delayed task in initConectDev can all reach it.
     */
    private DeviceScanAdapter mNewScanAdapter;
    private DeviceItemRAdapter mDeviceItemRAdapter;
    /**
     * Null until onServiceConnected, and null again after onStop or onServiceDisconnected. The
     * receiver and click listener are created only after it is set, and onStop and onResume check
     * it for null.
     */
    private BleService mBleService;
    private SpUtil mSpUtil;
    private BroadcastReceiver mFindReceiver;
    private Button bt_scan;
    private ImageView img_back;
    private Handler mHandler;

    /**
     * The address from the launching or the newest intent, read by goEq40Activity() and
     * initConectDev.
     */
    private String mMac;

    private RecyclerView rv_device;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_back) {

                goBack();

            } else if (id == R.id.bt_close) {
                finish();
            }
        }
    };

    /**
     * Back is refused with a toast until a row has been tapped to connect. hasBackView is set only
     * by the click listener, and it is cleared when a link state other than 2 or 3 arrives or when
     * a connected row is tapped.
     */
    private void goBack() {
        if (!hasBackView) {
            ToastUtils.show(getString(R.string.please_connect_ble));
            return;
        }
        // isEq40View keeps the kind of the last tapped device, so back either returns to the
        // 40-band screen with mMac or brings up MainActivity without a mac extra.
        if (isEq40View) {
            /**
             * 四十段
             */
            goEq40Activity();
        } else {
            /**
             * 十段
             */
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private SwipeRefreshLayout swipe_refresh_layout;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The click listener and the receiver both call mBleService, so they are wired only
            // once the service is bound. The adapter they use already exists from initViews in
            // onCreate.
            mBleService = ((BleService.BleBinder) service).getService();
            initItemClickListener();
            initFindReceiver();
            // Links the service already holds become connected rows (state 2) before scanning
            // starts, so such a device is listed even if it no longer advertises. Only addresses
            // that pass checkAddress are added.
            List<BluetoothGatt> gattList = mBleService.getGattList();
            for (BluetoothGatt gatt : gattList) {
                String address = gatt.getDevice().getAddress();
                if (mBleService.checkAddress(address)) {
                    DeviceItem deviceItem = new DeviceItem(gatt.getDevice(), "", 2);
                    mNewScanAdapter.updateItem(deviceItem);
                }
            }

            // A scan starts on every bind, including each rebind from onRestart.
            mBleService.startScanDevice(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The receiver may already have been removed by onStop. Unregistering it twice throws
            // IllegalArgumentException, which the catch absorbs.
            try {
                unregisterReceiver(mFindReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mBleService = null;
        }
    };

    // 设备状态：0 未连接，1 连接中，2 已连接
    private void updateDevice(BluetoothDevice device) {
        // A scanned device starts as state 0 and is raised to 2 when the service's checkAddress
        // accepts its address. A row is added only if it has a name, or if its address is the
        // saved one, in which case the saved name fills in.
        DeviceItem deviceItem = new DeviceItem(device, "", 0);
        if (mBleService.checkAddress(device.getAddress())) {
            deviceItem.mState = 2;
        }
        if (!TextUtils.isEmpty(deviceItem.mName)) {
            mNewScanAdapter.updateItem(deviceItem);
        } else {
            if (deviceItem.mAddress.equals(mSpUtil.getBleAddress())) {
                deviceItem.mName = mSpUtil.getBleDeviceName();
                mNewScanAdapter.updateItem(deviceItem);
            }
        }
    }


    /**
     * 四十段连接的MAC地址
     *
     * @param mac
     */
    private void goEq40Activity(String mac) {
        // With REORDER_TO_FRONT, an existing NewDsp40Activity is moved to the top and receives
        // this intent through onNewIntent; no new instance is made.
        Intent intent = new Intent(this, NewDsp40Activity.class);
        intent.putExtra("mac", mac);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 前往设备连接
     */
    private void goEq40Activity() {
        Intent intent = new Intent(this, NewDsp40Activity.class);
        if (mMac != null && !mMac.isEmpty()) {
            intent.putExtra("mac", mMac);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only mMac changes. initConectDev is not run again, so onCreate's delayed connected mark
        // is not repeated for the new address.
        this.mMac = intent.getStringExtra("mac");
    }

    /**
     * 前往内容界面
     */
    private void goContentView(String address) {
        // The device kind comes from the cached advertising slice. No record, no slice, or a slice
        // not starting with EQ40OrderSet.TianYI40EQ each lead to MainActivity. Otherwise the
        // address is disconnected and every link is closed through the service before
        // NewDsp40Activity opens with that address.
        DevRecord record = LitePal.where("address = ?", address).findFirst(DevRecord.class);
        if (record == null || record.muFuData == null || !record.muFuData.startsWith(EQ40OrderSet.TianYI40EQ)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("mac", address);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            mBleService.disconnectBle(address);
            mBleService.closeAllBle();
            goEq40Activity(address);
        }
    }

    private boolean isEq40View = false;
    private boolean hasBackView = false;

    private void initFindReceiver() {
        // A new receiver is created on each bind, replacing the field's previous value; onStop
        // unregistered the previous one.
        mFindReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.valnera.bt.action.DEVICE_FIND".equals(action)) {
                    BluetoothDevice device;
                    // The typed getParcelableExtra exists from API 33 on, and older releases use
                    // the untyped form; the scan result below uses the same version branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                    } else {
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    }
                    // A DEVICE_FIND broadcast may carry a device, a scan result, or both, and each
                    // is handled separately.
                    if (null != device) {
                        updateDevice(device);
                    }
                    ScanResult result;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        result = intent.getParcelableExtra("com.valnera.bt.extra.SCAN_RESULT", ScanResult.class);
                    } else {
                        result = intent.getParcelableExtra("com.valnera.bt.extra.SCAN_RESULT");
                    }
                    if (null != result) {


                        // A record with no advertised name is never cached, but it still reaches
                        // the row logic below.
                        String deviceName = result.getScanRecord().getDeviceName();
                        if (null != deviceName && !deviceName.isEmpty()) {
                            byte[] bytes = result.getScanRecord().getBytes();
                            if (null != bytes && bytes.length > 0) {
                                // Takes characters 10 to 21 of the uppercase hex text, twelve
                                // characters in all. The record is saved if 5A44 appears anywhere
                                // in that slice.
                                String hexString = Convert.bytesToHexString(bytes).substring(10, 22).toUpperCase();
                                String address = result.getDevice().getAddress();


                                if (hexString.contains("5A44")) {
                                    // Updates or inserts by address: an existing DevRecord is
                                    // reused and its name and slice are overwritten, so the latest
                                    // advertisement wins.
                                    DevRecord record = LitePal.where("address = ?", address).findFirst(DevRecord.class);
                                    if (record == null) {
                                        record = new DevRecord();
                                    }
                                    record.name = deviceName;
                                    record.address = address;
                                    record.muFuData = hexString;
                                    record.save();
                                }

                            }
                        }

                        // The row takes the advertised name, which is null when the scan record
                        // carries none.
                        DeviceItem item = new DeviceItem(result.getDevice(),
                                deviceName, 0);
                        String address = result.getDevice().getAddress();

                        // Auto-connect fires when the saved address ends with the scanned one.
                        // Scanning stops, and the row shows connecting (1) only if connectBle
                        // reports success; otherwise it stays at 0. A row on this path is listed
                        // even without a name.
                        if (mSpUtil.getAutoConnect() &&
                                mSpUtil.getBleAddress().endsWith(address)) {
                            mBleService.stopScanDevice();
                            if (mBleService.connectBle(address)) {
                                item.mState = 1;
                            }
                            mNewScanAdapter.updateItem(item);
                        } else {
                            if (!TextUtils.isEmpty(item.mName)) {
                                mNewScanAdapter.updateItem(item);
                            }
                        }
                    }
                } else if ("com.valnera.bt.action.BLE_STATE_CHANGED".equals(action)) {
                    String address = intent.getStringExtra("com.valnera.bt.extra.DEVICE_ADDRESS");
                    int state = intent.getIntExtra("com.valnera.bt.extra.BLE_STATE",
                            BluetoothGatt.STATE_DISCONNECTED);
                    // When the state extra is missing it defaults to STATE_DISCONNECTED, which
                    // lands in the default branch.
                    switch (state) {
                        // 2、3 都按已连接处理
                        case 2:
                        case 3:
                            mNewScanAdapter.updateItem(address, 2);
                            // Every connected report opens the content screen, including links
                            // started by the auto-connect branch above, not only rows tapped here.
                            goContentView(address);
                            break;
                        default:
                            ToastUtils.show(getString(R.string.please_connect_ble));
                            // Any state other than 2 or 3 withdraws the back route until another
                            // row is tapped.
                            hasBackView = false;
                            mNewScanAdapter.updateItem(address, 0);
                            break;
                    }
                } else if ("com.valnera.bt.action.DEVICE_FIND_STARTED".equals(action)) {
                    // The label follows the service's scan started and finished broadcasts.
                    bt_scan.setText(R.string.stop_scan);
                } else if ("com.valnera.bt.action.DEVICE_FIND_FINISHED".equals(action)) {
                    bt_scan.setText(R.string.scan_device);
                } else if ("com.valnera.permission.action.LOCATION_SERVICE_OPEN".equals(action)) {
                    // Turning on the location service, switching Bluetooth on, or granting fine
                    // location each restart the scan with no filter.
                    mBleService.startScanDevice(null);
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.STATE_OFF);
                    if (BluetoothAdapter.STATE_ON == state) {
                        mBleService.startScanDevice(null);
                    }
                } else if ("com.valnera.permission.action.PERMISSION_OPEN".equals(action)) {
                    String permission = intent.getStringExtra("com.valnera.permission.extra.PERMISSION");
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        mBleService.startScanDevice(null);
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valnera.permission.action.LOCATION_SERVICE_OPEN");
        intentFilter.addAction("com.valnera.permission.action.PERMISSION_OPEN");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.valnera.bt.action.DEVICE_FIND_STARTED");
        intentFilter.addAction("com.valnera.bt.action.DEVICE_FIND_FINISHED");
        intentFilter.addAction("com.valnera.bt.action.DEVICE_FIND");
        intentFilter.addAction("com.valnera.bt.action.BLE_STATE_CHANGED");
        // Not exported: only this app's broadcasts and system ones such as ACTION_STATE_CHANGED
        // arrive. Before API 33 the flag is not enforced, so the app's signature permission is
        // required of senders instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mFindReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mFindReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

    }



    private void initItemClickListener() {
        // Tapping a connected row (state 2) disconnects it and turns auto-connect off, so the
        // receiver's scan branch will not reconnect it. Tapping any other row counts as a connect
        // request and enables back.
        mNewScanAdapter.setOnItemClickListener((v, position) -> {
            DeviceItem item = mNewScanAdapter.getItem(position);
            if (item.mState == 2) {
                ToastUtils.show(getString(R.string.device_connecting));
                mSpUtil.setAutoConnect(false);
                mBleService.disconnectBle(item.mAddress);
                hasBackView = false;
            } else {
                ToastUtils.show(getString(R.string.device_connecting));
                hasBackView = true;
                DevRecord record = LitePal.where("address = ?", item.mAddress).findFirst(DevRecord.class);
                if (record == null || record.muFuData == null || !record.muFuData.startsWith(EQ40OrderSet.TianYI40EQ)) {
                    /**
                     * 十段
                     */
                    isEq40View = false;
                    // The 10-band path disconnects the previously saved device first. This
                    // device's address and name then become the saved ones with auto-connect on,
                    // and connectBle starts a link whose BLE_STATE_CHANGED report goes through
                    // goContentView.
                    mBleService.stopScanDevice();
                    mBleService.disconnectBle(mSpUtil.getBleAddress());
                    item.mState = 1;
                    mNewScanAdapter.updateItem(item);
                    mSpUtil.setAutoConnect(true);
                    mSpUtil.setBleAddress(item.mAddress);
                    mSpUtil.setBleDeviceName(item.mName);
                    mBleService.connectBle(item.mAddress);
                } else {
                    /**
                     * 四十段
                     */
                    isEq40View = true;

                    // The 40-band path makes no link here. The row is marked connected (2) at
                    // once, NewDsp40Activity receives the address, and auto-connect is turned off
                    // so scans do not connect the saved address.
                    mSpUtil.setAutoConnect(false);
                    item.mState = 2;
                    mNewScanAdapter.updateItem(item);
                    goEq40Activity(item.mAddress);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // A main-thread handler for the delayed row mark in initConectDev.
        mHandler = new Handler();
        // Full width, but only as tall as the content needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        initPermission();

        // Must be read before initConectDev runs, because that method tests it.
        mMac = getIntent().getStringExtra("mac");

        initViews();

        Intent intent = new Intent(this, BleService.class);
        intent.setPackage(getPackageName());
        // Binding is asynchronous, so everything that needs the service waits for
        // onServiceConnected.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        // This must run after initViews, because the delayed task uses mNewScanAdapter.
        initConectDev();
    }

    @Override
    public boolean checkAgree() {
        // When no agreement is stored, this launches AgreeActivity with a fade-in and returns
        // false; once the user has agreed it returns true.
        UpdateSp updateSp = UpdateSp.getInstance(this);
        boolean agree = updateSp.getAgree();
        if (!agree) {
            Intent intent = new Intent(this, AgreeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mAgreeLauncher.launch(intent);
            overridePendingTransition(R.anim.fade_in, 0);
            return false;
        }
        return true;

    }

    @AfterPermissionGranted(REQUEST_PERMISSION_CODE)
    private void initPermission() {
        // Only the Bluetooth scan and connect permissions are requested here; fine location is
        // requested later, in checkBlePerAndScan.
        String[] perms = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "App需要定位权限", REQUEST_PERMISSION_CODE, perms);
        }
    }

    private void initConectDev() {
        // The row for the incoming mac is marked connected (2) one second later; without a mac,
        // nothing is scheduled.
        if (mMac != null && !mMac.isEmpty()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNewScanAdapter.updateItem(mMac, 2);
                }
            }, 1000);
        }
    }

    private void initViews() {
        mSpUtil = SpUtil.getInstance(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(mOnClickListener);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**
                 * 去搜索
                 */
                mNewScanAdapter.clear();
                checkBlePerAndScan();
                // The spinner stops after 4000 ms whatever the scan does. Because the list was
                // cleared first, rows return only as new broadcasts arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swipe_refresh_layout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
        rv_device = findViewById(R.id.rv_device);
        rv_device.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mDeviceItemRAdapter = new DeviceItemRAdapter();
        mNewScanAdapter = new DeviceScanAdapter(this);

        rv_device.setAdapter(mNewScanAdapter);

        bt_scan = findViewById(R.id.bt_scan);

        findViewById(R.id.bt_close).setOnClickListener(mOnClickListener);

    }

    private void checkBlePerAndScan() {
        // Stops with a toast when Bluetooth is off. Each granted permission goes to
        // onPermissionGranted, which acts only for fine location, and the rest are requested
        // together. So with location already granted and GPS on, a refresh starts the scan at
        // once.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ToastUtils.show(getString(R.string.please_open_blue));
            return;
        }

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT};

        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]),
                    REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When mCrashApplication reports an AskUpdateActivity, that screen is brought back in
        // front with a fade; otherwise the same is done for a PermissionActivity.
        if (mCrashApplication.isExist(AskUpdateActivity.class)) {
            Intent intent = new Intent(this, AskUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);
        } else if (mCrashApplication.isExist(PermissionActivity.class)) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unbound the service; binding again rewires the list and restarts the scan.
        Intent intent = new Intent(this, BleService.class);
        intent.setPackage(getPackageName());
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unbinding when not bound throws, hence the catch. The receiver goes with the binding, as
        // onRestart registers it again.
        try {
            // Scanning stops before the service is unbound. The receiver is removed at the same
            // time, so no broadcast reaches handlers that call mBleService while it is null.
            if (null != mBleService) {
                mBleService.stopScanDevice();
                unbindService(mServiceConnection);
                unregisterReceiver(mFindReceiver);
                mBleService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies to every finish, including those from the close button, the GPS dialog
        // and onResume.
        overridePendingTransition(R.anim.fade_out, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is skipped until the service is bound. If Bluetooth is missing or off the screen
        // finishes, yet the label sync below still runs in that call. The label is synced because
        // the receiver that updates it is unregistered while the screen is stopped.
        if (null != mBleService) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (null == adapter || !adapter.isEnabled()) {
                finish();
            }

            if (mBleService.isScanning()) {
                bt_scan.setText(R.string.stop_scan);
            }
        }
    }

    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off. Only GPS_PROVIDER is checked, so a device with
        // only network location enabled also counts as off and gets the settings dialog.
        if (null == locationManager) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void onPermissionGranted(String permission) {
        // Only ACCESS_FINE_LOCATION has a case; other permissions pass through with no effect.
        // With GPS off, a non-cancelable dialog either closes this screen or opens the location
        // settings under REQUEST_CODE_OPEN_GPS; with GPS on, an unfiltered scan starts.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    mBleService.startScanDevice(null);
                }
                break;
        }
    }
}
