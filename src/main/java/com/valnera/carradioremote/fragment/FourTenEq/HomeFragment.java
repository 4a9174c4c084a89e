/*
 * Drives the home screen of the device UI: an eight-entry menu grid, a power button, a volume bar
 * and a map-app picker. Taps send commands through mIMain.writeData, and some also swap in a child
 * fragment through NewDsp40Activity.goFragment. The child fragments are built once in initFragment
 * and then reused. Bluetooth notifications arrive at notice, which forwards them to several
 * children and then matches the hex prefix to update the power icon, highlight the active source
 * and sync the volume bar. mIsOpen is set only by those notices, and it gates menu taps and volume
 * dragging.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.valnera.bt.Convert;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.adapter.HomeMenuAdapter;
import com.valnera.carradioremote.adapter.item.HomeMenuItem;
import com.valnera.carradioremote.base.BaseFragment;
import com.valnera.location.LocationHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * EQ40 首页
 */
public class HomeFragment extends BaseFragment {

    RecyclerView        rl_content;         //首页相关菜单

    TextView    tv_vocie_value; //音量值
    SeekBar     sb_voice;       //音量调节
    ImageView   img_power;      //电源按钮
    ImageView   img_map_apple;  //苹果地图导航
    ImageView   img_map_google; //谷歌地图导航
    ImageView   img_map_gd;     //高德地图导航
    ImageView   img_map_bd;     //百度地图导航
    View        view_back;      //返回扫描界面
    ConstraintLayout    ctl_dialog_map;    //点击控件显示的地图软件选择器
    ImageView img_dialog_close; //关闭地图软件选择器

    /**
     * Cast from getActivity lazily on the first menu tap, so notice cannot hide the loading
     * indicator before a menu entry has been tapped.
     */
    private NewDsp40Activity mActivity;
    private VoiceHomeFragment   mVoiceHomeFragment; //调音界面
    private BleFragment         mBleFragment;       //蓝牙列表界面
    private RGBColorFragment    mRGBFragment;       //彩灯界面
    private FMFragment          mFMFragment;        //FM Fragment
    private UsbSDBtFragment     mUsbSDBtFragment;   //sd usb Fragment
    private AuxFragment         mAuxFragment;

    private HomeMenuAdapter mMenuAdapter;   // 首页菜单
    private ArrayList<HomeMenuItem> mMenuList;  //菜单itemView

    /**
     * Filled from volume notices; mMaxVolume reaches sb_voice only on the first such notice.
     */
    private int mCurVolume;
    private int mMaxVolume;

    private Boolean mIsOpen = false;    //是否开机

    /**
     * Created inside onCreateView and used only to schedule the delayed and repeating volume
     * sends.
     */
    private Handler                 mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires everything once; later calls return the same view, so child
        // fragments, listeners and selection state survive navigation.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
            mHandler = new Handler();
            initView();
            initFragment();
        }
        // A reused view can still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) parent.removeView(mRootView);
        return mRootView;
    }

    /**
     * These instances are passed to goFragment on every visit, so each child screen keeps its own
     * state instead of being rebuilt.
     */
    private void initFragment(){
        mVoiceHomeFragment = new VoiceHomeFragment();
        mBleFragment    = new BleFragment();
        mRGBFragment    = new RGBColorFragment();
        mFMFragment     = new FMFragment();
        mUsbSDBtFragment = new UsbSDBtFragment();
        mAuxFragment     = new AuxFragment();
    }

    private void initView(){
        /******************** 首页UI ********************/
        view_back       = mRootView.findViewById(R.id.view_back);
        ctl_dialog_map  = mRootView.findViewById(R.id.ctl_dialog_map);
        img_dialog_close= mRootView.findViewById(R.id.img_dialog_close);
        img_map_apple   = mRootView.findViewById(R.id.img_map_apple);
        // Field names and ids differ here: mClickListen switches on img_lag_eru, img_lag_usa and
        // img_lag_asia, not on these fields.
        img_map_google  = mRootView.findViewById(R.id.img_lag_eru);
        img_map_gd      = mRootView.findViewById(R.id.img_lag_usa);
        img_map_bd      = mRootView.findViewById(R.id.img_lag_asia);

        view_back.setOnClickListener(mClickListen);
        img_dialog_close.setOnClickListener(mClickListen);
        img_map_apple.setOnClickListener(mClickListen);
        img_map_google.setOnClickListener(mClickListen);
        img_map_gd.setOnClickListener(mClickListen);
        img_map_bd.setOnClickListener(mClickListen);

        tv_vocie_value  = mRootView.findViewById(R.id.tv_vocie_value);
        sb_voice        = mRootView.findViewById(R.id.sb_voice);
        img_power        = mRootView.findViewById(R.id.img_power);
        img_power.setOnClickListener(mClickListen);
        sb_voice.setOnSeekBarChangeListener(mVoiceSeekBarChange);


        rl_content      = mRootView.findViewById(R.id.rl_content);
        initHomeMenuShow();
    }
    /**
     * 初始化rl
     */
    private void initHomeMenuShow(){
        mMenuList = new ArrayList<>();
        // The list order matters because setMenuChoose indexes it with the MENU_ constants.
        for (int i = 0; i < 8; i++) {
            HomeMenuItem item = new HomeMenuItem();
            item.setmName(getString(HomeMenuItem.getMenuName(i)));
            item.setImg(HomeMenuItem.getMenuImg(i));
            mMenuList.add(item);
        }
        mMenuAdapter = new HomeMenuAdapter(getContext());
        // Three columns put the eight items in rows of 3, 3 and 2.
        rl_content.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rl_content.setAdapter(mMenuAdapter);
        mMenuAdapter.setList(mMenuList);
        mMenuAdapter.setOnItemClickListener(new HomeMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter was given this same list through setList, so its position indexes
                // mMenuList directly.
                goMenu(mMenuList.get(position));
            }
        });
    }

    /**
     * 首页菜单
     */
    private void goMenu(HomeMenuItem item) {
        // Power state is learned only from device notices, so every tap is refused with a toast
        // until one reports the device on.
        if(!mIsOpen) {
            ToastUtils.show(getString(R.string.device_no_open));
            return;
        }
        if(mActivity == null)
            mActivity = (NewDsp40Activity) getActivity();
        // Read by notice: only while this is set does a USB or SD reply open the player screen.
        mMenuClicked = true;
        // Dispatch keys on the item's icon resource id, not on its grid position.
        switch (item.getImg()){
            case R.mipmap.icon_home_voice:
                mActivity.goFragment(mVoiceHomeFragment);
                break;
            case R.mipmap.icon_home_map:
                // Only shows the picker overlay; no command is sent.
                ctl_dialog_map.setVisibility(View.VISIBLE);
                break;
            case R.mipmap.icon_home_rgb:
                mActivity.goFragment(mRGBFragment);
                break;
            case R.mipmap.icon_home_usb:
                // USB and SD wait for the device: they show loading, and notice navigates when the
                // matching mode reply arrives.
                mActivity.showLoading();
                mIMain.writeData(EQ40OrderSet.write_mode_usb);
                break;
            case R.mipmap.icon_home_sd:
                mActivity.showLoading();
                mIMain.writeData(EQ40OrderSet.write_mode_sd);
                break;
            case R.mipmap.icon_home_fm:
                // FM, BT and AUX navigate at once without waiting for the reply.
                mIMain.writeData(EQ40OrderSet.write_mode_fm);
                mActivity.goFragment(mFMFragment);
                break;
            case R.mipmap.icon_home_bt:
                mIMain.writeData(EQ40OrderSet.write_mode_bt);
                mActivity.goFragment(mUsbSDBtFragment);
                break;
            case R.mipmap.icon_home_aux:
                mIMain.writeData(EQ40OrderSet.write_mode_aux);
                mActivity.goFragment(mAuxFragment);
                break;
        }
    }

    /**
     * 向蓝牙列表界面加新设备
     * @param mac
     * @param name
     * @param rssi
     */
    public void updateItem(String mac , String name , int rssi){
        // Forwards a scan result to the Bluetooth list fragment.
        mBleFragment.updateBle(mac,name,rssi);
    }

    @Override
    public void notice(String mac, UUID uuid, byte[] value) {
        super.notice(mac, uuid, value);
        if(mActivity != null){
            // Any notification hides the loading indicator, not only the mode reply that showMode
            // was waiting for.
            mActivity.hideLoading();
        }
        // Four children get every notification before this fragment parses it; mAuxFragment and
        // mBleFragment are not forwarded to.
        if(mVoiceHomeFragment != null) mVoiceHomeFragment.notice(mac, uuid, value);
        if(mRGBFragment != null) mRGBFragment.notice(mac, uuid, value);
        if(mFMFragment != null) mFMFragment.notice(mac, uuid, value);
        if(mUsbSDBtFragment != null) mUsbSDBtFragment.notice(mac, uuid, value);

        // Each branch below is a prefix test on this hex text, tried in order, so the first
        // matching prefix decides.
        String data = Convert.bytesToHexString(value).toUpperCase();
        if(data.startsWith(EQ40OrderSet.notice_power_off)){
            mIsOpen = false;
            setPowerShow();
        }else if(data.startsWith(OrderSet.notice_usb)){
            mIsOpen = true; setPowerShow();
            setMenuChoose(MENU_USB);
            // mMenuClicked is cleared by every mode notice, so only the first reply after a tap can
            // navigate.
            if(mMenuClicked) mActivity.goFragment(mUsbSDBtFragment);
            mMenuClicked = false;
        }else if(data.startsWith(OrderSet.notice_sdcard)){
            mIsOpen = true; setPowerShow();
            setMenuChoose(MENU_SD);
            if(mMenuClicked) mActivity.goFragment(mUsbSDBtFragment);
            mMenuClicked = false;
        }else if(data.startsWith(OrderSet.notice_fm)){
            // FM, BT and AUX already navigated in goMenu, so their replies only mark the source
            // and clear the flag.
            mIsOpen = true; setPowerShow();
            setMenuChoose(MENU_FM);
            mMenuClicked = false;
        }else if(data.startsWith(OrderSet.notice_bt)){
            mIsOpen = true; setPowerShow();
            setMenuChoose(MENU_BT);
            mMenuClicked = false;
        }else if(data.startsWith(OrderSet.notice_aux)){
            mIsOpen = true; setPowerShow();
            setMenuChoose(MENU_AUX);
            mMenuClicked = false;
        }else if(data.startsWith(EQ40OrderSet.notice_volume)){
            // Hex characters 4–7 are bytes 2 and 3; for example, bytes 0x0F and 0x28 give current
            // 15 and maximum 40.
            mCurVolume = Integer.valueOf(data.substring(4,6), 16);
            mMaxVolume = Integer.valueOf(data.substring(6,8), 16);
            if(isFirst) {
                setVolumeMax();
            }
            // While the user is dragging, device echoes must not move the thumb; the flag clears
            // on the first volume notice after the finger is lifted.
            if(mVoiceFromUser) {
                if(!mVoiceBarMove) mVoiceFromUser = false;
                return;
            }
            if(mVoiceBarMove) return;
            setVolumeShow();
        }
    }

    private void setVolumeShow(){
        // A notice can arrive before the view exists.
        if(sb_voice == null) return;
        sb_voice.setProgress(mCurVolume);
    }
    /**
     * Set to false after the first volume notice applies the device maximum to the bar.
     */
    boolean isFirst = true;
    private void setVolumeMax(){
        if(sb_voice == null) return;
        sb_voice.setMax(mMaxVolume);
        isFirst = false;
    }

    private void setPowerShow(){
        // Notices can arrive while the fragment is detached, when getActivity is null.
        if(img_power == null || getActivity() ==null) return;
        Drawable offDrawable = getActivity().getResources().getDrawable(R.mipmap.icon_power_off);
        Drawable onDrawable = getActivity().getResources().getDrawable(R.mipmap.icon_power_on);
        img_power.setBackground(mIsOpen? onDrawable : offDrawable);
    }

    private void sendPower(){
        // The icon does not change here; only a later power-off or mode notice updates mIsOpen and
        // the icon.
        mIMain.writeData(EQ40OrderSet.write_power);
    }

    /**
     * Positions in mMenuList, not command values.
     */
    private int MENU_FM     = 0;
    private int MENU_USB    = 1;
    private int MENU_SD     = 2;
    private int MENU_BT     = 4;
    private int MENU_AUX    = 7;
    private void setMenuChoose(int index){
        if(mMenuAdapter != null){
            // The previous highlight is cleared before the reported source item is marked.
            mMenuAdapter.clearAllSelect();
            HomeMenuItem item = mMenuList.get(index);
            item.setModelChoose(true);
            mMenuAdapter.updateItem(item);
        }
    }
    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_back:
                    ((NewDsp40Activity)getActivity()).goScanView();
                    break;
                case R.id.img_power:
                    sendPower();
                    break;
                // Hides the map picker without removing it from the layout.
                case R.id.img_dialog_close: ctl_dialog_map.setVisibility(View.INVISIBLE); break;
                case R.id.img_lag_asia:
                    // Each map button launches only when its app is installed, checked by package
                    // name.
                    if(LocationHelper.isAppInstalled(getContext(), "com.baidu.BaiduMap"))
                        LocationHelper.openBaiduMap(getContext(),getString(R.string.car_position),0.0,0.0);
                    break;
                case R.id.img_lag_eru:
                    // Unlike the other two map buttons, this one shows a toast when the app is
                    // missing.
                    if(LocationHelper.isAppInstalled(getContext(), "com.google.android.apps.maps"))
                        LocationHelper.openGoogleMap(getContext(),getString(R.string.car_position),0.0,0.0);
                    else
                        ToastUtils.show(getString(R.string.noapp_tips));
                    break;
                case R.id.img_lag_usa:
                    if(LocationHelper.isAppInstalled(getContext(), "com.autonavi.minimap"))
                        LocationHelper.openGaodeMap(getContext(),getString(R.string.car_position),0.0,0.0);
                    break;
            }
        }
    };

    /********************** 调音 **************************/
    private boolean mVoiceFromUser = false;
    private boolean mVoiceBarMove = false;


    /**
     * Repeats the volume send while dragging: the first run is 200 ms after touch-down, then every
     * 100 ms, and it stops rescheduling once mVoiceBarMove is false.
     */
    private Runnable mVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            if(mVoiceBarMove){
                mVoiceFromUser = false;
                // This writes into the array held by EQ40OrderSet itself, overwriting byte 2 with
                // the progress before each send; for example, progress 25 becomes 0x19.
                byte[] voice = EQ40OrderSet.write_volume;
                voice[2] = (byte) (sb_voice.getProgress());
                mIMain.writeData(voice);
                mHandler.postDelayed(this, 100);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mVoiceSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(!mIsOpen) return;
            // true only for finger drags; the setProgress calls made from notice arrive with
            // false.
            mVoiceFromUser = fromUser;
            // The number label updates only while the device is reported on.
            tv_vocie_value.setText(progress +"");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(!mIsOpen) {
                ToastUtils.show(getString(R.string.device_no_open));
                return;
            }
            // The repeating send starts here.
            mVoiceBarMove = true;
            mHandler.postDelayed(mVoiceRunnable, 200);
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(!mIsOpen) return;
            // Clearing this stops the repeating runnable and lets notice clear mVoiceFromUser.
            mVoiceBarMove = false;
            try {
                // A pending tick is dropped, and the final position is sent 300 ms later, so the
                // last value reaches the device even if the finger lifts between ticks.
                mHandler.removeCallbacks(mVoiceRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVoiceFromUser = false;
                        byte[] voice = EQ40OrderSet.write_volume;
                        voice[2] = (byte) (seekBar.getProgress());
                        mIMain.writeData(voice);
                    }
                }, 300);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /********************** end **************************/


    private boolean mMenuClicked = false;
}
