/*
 * Shows nearby Bluetooth LE devices in a pull-to-refresh list and lets the user connect or
 * disconnect one by tapping it. The first onCreateView builds the view and checks that Bluetooth
 * is on, that location and audio permissions are granted and that GPS is enabled. Only then does
 * it ask the host interface mIMain to start scanning. It also marks the stored device address as
 * connected if it already is. Connection work goes through mIMain, and the host pushes connection
 * status back through the two updateBle methods, which forward it to the adapter.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.zdblelib.BleManager;
import com.hjq.toast.ToastUtils;
import com.valnera.bt.DevRecord;
import com.valnera.bt.DeviceItem;
import com.valnera.bt.DeviceManager;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.adapter.DeviceScanAdapter;
import com.valnera.carradioremote.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BleFragment extends BaseFragment {

    /**
     * Passed to ActivityCompat.requestPermissions on the activity, so the permission result is
     * delivered to the activity's callback rather than to this fragment.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 0x2;
    /**
     * Used with the fragment's own startActivityForResult, so onActivityResult below receives it
     * on return from location settings.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 0x1;
    private RecyclerView rl_content;
    private DeviceScanAdapter mAdapter;
    /**
     * Handed to the adapter through setList; onItemClick indexes into it by adapter position.
     */
    private ArrayList<DeviceItem> mDevList;
    private SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Casts the host to NewDsp40Activity, so this fragment must be attached to that activity for
     * the back button to work.
     */
    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_back){
                ((NewDsp40Activity)getActivity()).backFragment();
            }
        }
    };
    private View view_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and all setup, including the first scan, are done only once; later calls reuse
        // the cached mRootView.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_ble, container, false);
            initView();
            checkBlePerAndScan();
            checkIsConnect();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned again.
        ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mRootView);
        }
        return mRootView;
    }

    private void checkIsConnect() {
        // If the address stored in the view model is still connected, its row gets status 2 and
        // the name of the last auto-connect record, or an empty name when there is none.
        if (BleManager.getInstance().isConnected(mBaseViewModel.getBleAddress())) {
            DevRecord lastDev = DeviceManager.getAutoDev();
            mAdapter.updateItem(mBaseViewModel.getBleAddress(),lastDev != null ? lastDev.name : "" , 2);
        }
    }

    private void initView() {
        rl_content = mRootView.findViewById(R.id.rl_content);
        initBleListView();
        view_back = mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);
        swipe_refresh_layout = mRootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old results and rescans, then hides the spinner after a fixed 4000 ms
                // whether or not the scan found anything.
                mAdapter.clear();
                checkBlePerAndScan();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe_refresh_layout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
    }

    private void initBleListView() {
        rl_content = mRootView.findViewById(R.id.rl_content);
        mAdapter = new DeviceScanAdapter(getActivity());
        rl_content.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDevList = new ArrayList<>();
        mAdapter.setList(mDevList);
        rl_content.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DeviceScanAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Ignores taps while the list is empty.
                if ((mDevList == null) || (mDevList.size() <= 0)) {
                    return;
                }
                DeviceItem devItem = mDevList.get(position);
                // A tap toggles the connection. An unconnected device stops the scan, shows
                // loading and connects; a connected one is disconnected.
                if (!BleManager.getInstance().isConnected(devItem.mAddress)) {
                    BleManager.getInstance().cancelScan();
                    mIMain.showLoading();
                    mIMain.connectBle(devItem.mAddress);
                } else {
                    mIMain.disconnectBle(devItem.mAddress);
                }
            }
        });
    }

    private void checkBlePerAndScan() {
        // With Bluetooth off, only a toast is shown; no permission is requested and no scan
        // starts.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ToastUtils.show(getString(R.string.please_open_blue));
            return;
        }

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO
        };

        List<String> deniedPermissions = new ArrayList<>();
        // Each granted permission is handled at once and each missing one is collected. For
        // example, with location granted and audio denied, the scan path runs for location and a
        // request is made for RECORD_AUDIO alone.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            String[] deniedPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            ActivityCompat.requestPermissions(getActivity(), deniedPermissionArray, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    private void onPermissionGranted(String permission) {
        // Only the location permission triggers anything; a granted RECORD_AUDIO falls through the
        // switch with no action.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!checkGPSIsOpen()) {
                    // With GPS off, a dialog that cannot be dismissed offers two choices: finish
                    // the host activity, or open location settings. On return from settings,
                    // onActivityResult restarts the scan if GPS is on.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    mIMain.startScanDevice();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings: the scan starts once GPS is on.
        if (requestCode == REQUEST_CODE_OPEN_GPS && checkGPSIsOpen()) {
            mIMain.startScanDevice();
        }
    }

    /**
     * 检查GPS是否打开
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        // Without a location service the check reports GPS as off.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void updateBle(String address, String name, int status) {
        // The adapter exists only after onCreateView, so status updates that arrive earlier are
        // dropped.
        if (mAdapter != null) {
            mAdapter.updateItem(address, name, status);
        }
    }

    public void updateBle(String address, int status) {
        if (mAdapter != null) {
            mAdapter.updateItem(address, status);
        }
    }

}
