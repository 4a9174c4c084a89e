/*
 * Hosts HomeFragment and BleFragment in one container and serves as their IMain link to BtService.
 * After binding, it registers mHandler as the service's messenger and, 500 ms later, shows the
 * loading overlay and connects to the MAC passed in the "mac" extra. mHandler sends
 * connection-state changes to both fragments and hides the overlay a second later, passes data
 * frames to HomeFragment.notice and adds found devices to BleFragment. Back presses pop the
 * fragment back stack and finish the activity at its last entry.
 */
package com.valnera.carradioremote.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.example.zdblelib.BleManager;
import com.example.zdblelib.data.BleDevice;
import com.hjq.toast.ToastUtils;
import com.valnera.bt.BtCallback;
import com.valnera.bt.BtService;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.ScanActivity;
import com.valnera.carradioremote.base.BaseViewModel;
import com.valnera.carradioremote.base.IMain;
import com.valnera.carradioremote.fragment.FourTenEq.BleFragment;
import com.valnera.carradioremote.fragment.FourTenEq.HomeFragment;
import com.valnera.widget.ProgressView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class NewDsp40Activity extends AppCompatActivity implements IMain {

    public static final int REQUEST_PERMISSION_CODE = 9527;

    private HomeFragment mHomeFragment;
    private BleFragment mBleFragment;
    private BtService mBtService;
    private BaseViewModel mBaseViewModel;

    private Handler mHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (BtCallback.MESSAGE_BLE_STATE == msg.what) {        //连接状态更新
                hideLoadingDelay();

                String address = (String) msg.obj;

                // HomeFragment gets every state change with an empty name; arg1 of 2 also stores
                // the address in the view model, while 0 and 3 show a toast and mark the device 0
                // in BleFragment.
                mHomeFragment.updateItem(address, "", msg.arg1);

                if(msg.arg1 == 2){       //连接上
                    mBaseViewModel.setBleAddress(address);
                    mBleFragment.updateBle(address, 2);

                }else if(msg.arg1 == 0){  //断开
                    ToastUtils.show("已断开");
                    mBleFragment.updateBle(address, 0);
                } else if (msg.arg1 == 3) {            //连接失败
                    ToastUtils.show("连接失败");
                    mBleFragment.updateBle(address, 0);
                }
            }else if(BtCallback.MESSAGE_BLE_CHARACTERISTIC_CHANGED == msg.what){   // 收到数据
                Bundle bundle = msg.getData();
                byte[] data = bundle.getByteArray(BtCallback.EXTRA_BLE_VALUE);

                notice((String) msg.obj, data);
            } else if (BtCallback.MESSAGE_BLE_FIND_DEVICES == msg.what){ //搜索到设备
                BleDevice bleDevice = (BleDevice) msg.obj;

                // Each found device is listed with state 0.
                mBleFragment.updateBle(bleDevice.getMac(), bleDevice.getName(), 0);
            }
        }
    };

    @AfterPermissionGranted(REQUEST_PERMISSION_CODE)
    private void initPermission(){
        String[] params = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        // Requests only when missing; if already granted nothing happens.
        if(!EasyPermissions.hasPermissions(this, params)){
            EasyPermissions.requestPermissions(this, "App需要定位权限", REQUEST_PERMISSION_CODE, params);
        }
    }

    private ServiceConnection mBtServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBtService = ((BtService.BtBinder) service).getService();
            mBtService.setMessenger(new Messenger(mHandler));

            // Connecting waits for the bind because it goes through mBtService.
            initAutoConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Toast.makeText(NewDsp40Activity.this, "bt service start fail", Toast.LENGTH_SHORT).show();
        }
    };

    private String mMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dsp40_main);

        // Activity-scoped view model holding the connected address.
        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);
        // Target of the automatic connection, also passed on to ScanActivity by goScanView.
        mMac = getIntent().getStringExtra("mac");

        initView();
        initPermission();
        initService();
    }

    LinearLayout ll_connect;
    ProgressView pv_prompt;

    private void initView() {
        ll_connect = findViewById(R.id.ll_connect);
        pv_prompt = findViewById(R.id.pv_prompt);

        if(mHomeFragment == null){
            mHomeFragment = new HomeFragment();
        }

        if(mBleFragment == null){
            mBleFragment = new BleFragment();
        }

        goFragment(mHomeFragment);
    }

    public void goFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every call, the first home fragment included, adds a back-stack entry; backFragment
        // relies on that count.
        ft.addToBackStack(null);
        ft.replace(R.id.fl_content, fragment);
        ft.commit();
    }

    public void backFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();

        // One entry means only the first fragment is showing, so the activity closes rather than
        // leaving an empty container. Example: home then BLE list gives 2 entries, and back
        // returns to home.
        if(count <= 1){
            finish();
        }else{
            getSupportFragmentManager().popBackStack();
        }
    }

    private void initService() {
        Intent bindIntent = new Intent(NewDsp40Activity.this, BtService.class);
        bindIntent.setPackage(getPackageName());
        bindService(bindIntent, mBtServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            if (mBtService != null) {
                // Takes the frames back after another screen such as EQActivity has set its own
                // messenger on the same service.
                mBtService.setMessenger(new Messenger(mHandler));
            }
        }catch (Exception e){}
    }

    private void notice(String address, byte[] value) {
        if (mHomeFragment != null) {
            mHomeFragment.notice(address, null, value);
        }
    }

    @Override
    public void onBackPressed() {
        backFragment();
    }

    @Override
    public boolean writeData(byte[] datas) {
        if(mBtService != null && mBtService.isConnect){
            mBtService.writeData(datas);
        }else{
            ToastUtils.show("请先连接设备");
            return false;
        }

        return true;
    }

    @Override
    public void disconnectBle(String address) {
        // connectBle and disconnectBle need the service to be bound; unlike the scan hooks they
        // are not wrapped in try.
        mBtService.disconnectByMac(address);
    }

    @Override
    public void connectBle(String address) {
        mBtService.connectByMac(address);
    }

    @Override
    public void startScanDevice() {
        // Exceptions, including a call before binding, are swallowed.
        try {
            mBtService.startScan();
        }catch(Exception e){

        }
    }

    @Override
    public void stopScanDevice() {
        try {
            // Cancels through the BleManager singleton rather than through BtService.
            BleManager.getInstance().cancelScan();     //取消搜索
        }catch(Exception e){

        }
    }

    @Override
    public void showLoading() {
        ll_connect.setVisibility(View.VISIBLE);
        pv_prompt.start();
    }

    @Override
    public void hideLoading() {
        ll_connect.setVisibility(View.INVISIBLE);
        pv_prompt.stop();
    }

    public void hideLoadingDelay() {
        // Runs after every state message, so the overlay stays one second after connect,
        // disconnect or failure.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
    }

    private void initAutoConnect() {
        // The overlay shown here is removed by hideLoadingDelay when a state message arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading();

                mBtService.connectByMac(mMac);
            }
        }, 500);
    }

    boolean isFirst = true;

    public void goScanView() {
        Intent intent = new Intent(NewDsp40Activity.this, ScanActivity.class);
        // Brings an existing ScanActivity to the front instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("mac", mMac);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initService.
        unbindService(mBtServiceConnection);
    }
}
