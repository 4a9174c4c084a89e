/*
 * Shows and edits the DSP sound-stage settings: per-channel delay readouts, a 3D switch, and
 * left/right and front/rear balance set by two seek bars and by a draggable pad. User input leaves
 * as byte commands through mIMain.writeData. Device notifications arrive in notice, which parses
 * the hex payload, stores it in mBal, mFad, is3DOpen or mDelayInitDataList, and re-renders through
 * the set...Show methods. Because notice can run before the view exists, the render methods return
 * early on unbound views, and initData replays the stored values once the layout is inflated. Seek
 * bar drags stream commands from a Handler and hold back device echoes until the drag ends.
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
import androidx.fragment.app.Fragment;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.base.BaseFragment;
import com.valnera.widget.CarEqFangWeiView;

import java.util.LinkedHashMap;
import java.util.UUID;

public class VoiceDelayFragment extends BaseFragment {
    /**
     * Tab indexes compared in setTopMenuShow.
     */
    int CLICK_DELAY = 0;
    int CLICK_FANGWEI = 1;
    private View view_back;

    private ConstraintLayout ctl_fangwei_parent;
    private CarEqFangWeiView car_eq_fangwei;
    private ImageView img_ch1, img_ch2, img_ch3, img_ch4, img_ch5;
    private ChSetFragment mChSetFragment;
    //3D开关
    private ImageView img_3d_open;
    /**
     * Set only from notice_8909 payloads, where a third byte of 1 means on.
     */
    private boolean is3DOpen = false;//初始为关闭状态

    TextView tv_fw_reset;

    /**
     * The FromUser flags record whether the last progress change came from a touch; the BarMove
     * flags are true between the start and stop of a drag; together they keep device values from
     * moving a bar the user is handling.
     */
    private boolean mLeftRFromUser = false;
    private boolean mLeftRBarMove = false;
    private boolean mUpDFromUser = false;
    private boolean mUpDBarMove = false;


    TextView tv_delay, tv_fangwei;
    TextView tv_left1_lb_v, tv_right1_lb_v, tv_left2_lb_v, tv_right2_lb_v, tv_down_lb_v;
    private View view_delay_zone;

    /**
     * Both values are raw with 7 as centre: balance 4 shows as L3 and 10 as R3, fader 4 shows as
     * R3 and 10 as F3.
     */
    private int mBal;//左右声道值
    private int mFad;//上下声道值

    //左右位置
    SeekBar sb_fw_lr;
    //上下位置
    SeekBar sb_fw_ud;

    TextView tv_left_right_value, tv_up_down_value;

    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_back://返回键
                    ((NewDsp40Activity) getActivity()).backFragment();
                    break;
                // Each channel icon sets the channel on the one shared mChSetFragment before
                // navigating, so a single instance serves all five channels.
                case R.id.img_ch1:
                    mChSetFragment.setCuCh(ChSetFragment.CH1);
                    goView(mChSetFragment);
                    break;
                case R.id.img_ch2:
                    mChSetFragment.setCuCh(ChSetFragment.CH2);
                    goView(mChSetFragment);
                    break;
                case R.id.img_ch3:
                    mChSetFragment.setCuCh(ChSetFragment.CH3);
                    goView(mChSetFragment);
                    break;
                case R.id.img_ch4:
                    mChSetFragment.setCuCh(ChSetFragment.CH4);
                    goView(mChSetFragment);
                    break;
                case R.id.img_ch5:
                    mChSetFragment.setCuCh(ChSetFragment.CH5);
                    goView(mChSetFragment);
                    break;
                // The command asks for the opposite of the current state, but is3DOpen is not
                // flipped here, so the re-render keeps the old icon until the device confirms
                // through notice_8909.
                case R.id.img_3d_open://3D开关
                    send3DCmd();
                    set3DOpenShow();
                    break;
            }
        }
    };

    private void send3DCmd() {
        // Writes into the shared command array itself, so byte 2 keeps the last value sent; it
        // sends 0 when is3DOpen is true and 1 otherwise.
        byte[] bytes = EQ40OrderSet.eq_3d_open;
        bytes[2] = (byte) (is3DOpen ? 0 : 1);
        mIMain.writeData(bytes);
    }

    /**
     * Besides the switch icon, 3D on dims the direction controls to 30% opacity and shows
     * view_delay_zone; 3D off makes the zone GONE and the controls opaque. Returns before the view
     * is bound or once detached from an activity.
     */
    private void set3DOpenShow() {
        if (img_3d_open == null || getActivity() == null) {
            return;
        }
        Drawable open = getResources().getDrawable(R.mipmap.icon_switch_on);
        Drawable close = getResources().getDrawable(R.mipmap.icon_switch_off);

        img_3d_open.setBackground((is3DOpen ? open : close));
        ctl_fangwei_parent.setAlpha(is3DOpen ? 0.3f : 1f);
        view_delay_zone.setVisibility(is3DOpen ? View.VISIBLE : View.GONE);
    }

    //左右声道盘
    private CarEqFangWeiView.MoveListen mFangWeiMoveListen = new CarEqFangWeiView.MoveListen() {
        @Override
        public void cuLrAndUdValue(int ud, int lr) {
            // The pad reports offsets around centre, and adding 7 converts them to the device's
            // raw scale: ud -3 and lr 2 become bytes 4 and 9, the inverse of the mFad - 7 and mBal
            // - 7 used when rendering.
            byte[] cmd = EQ40OrderSet.write_shengqiang_cont;

            cmd[2] = (byte) (ud + 7);
            cmd[3] = (byte) (lr + 7);

            mIMain.writeData(cmd);
        }
    };

    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Root view, Handler and listeners are created only on first inflation; later calls reuse
        // the cached view, so its bound state survives navigating away and back.
        if (mRootView == null) {
            mHandler = new Handler();
            mRootView = inflater.inflate(R.layout.fragment_eq_delay, container, false);
            initView();
            initData();
        }
        //缓存的mRootView需要判断是否已被加载过parent，
        // 如果有parent需要从parent删除，要不然会发生错误
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Re-applies delay values received before the views existed, for each channel index received.
     */
    private void initData() {
        if (mDelayInitDataList != null && mDelayInitDataList.size() > 0) {
            for (int i : mDelayInitDataList.keySet()) {
                setDelayShow(i, mDelayInitDataList.get(i));
            }
        }
        // Created here only if notice has not already done so; the channel icons need it.
        if (mChSetFragment == null) {
            mChSetFragment = new ChSetFragment();
        }
        // Renders the stored 3D, balance and fader values, which notice may have filled before
        // inflation.
        set3DOpenShow();
        setLeftRightShow();
        setUpDownShow();
    }

    private void initView() {
        ctl_fangwei_parent = mRootView.findViewById(R.id.ctl_fangwei_parent);
        view_delay_zone = mRootView.findViewById(R.id.view_delay_zone);
        img_ch1 = mRootView.findViewById(R.id.img_ch1);
        img_ch2 = mRootView.findViewById(R.id.img_ch2);
        img_ch3 = mRootView.findViewById(R.id.img_ch3);
        img_ch4 = mRootView.findViewById(R.id.img_ch4);
        img_ch5 = mRootView.findViewById(R.id.img_ch5);

        img_ch1.setOnClickListener(mClickListen);
        img_ch2.setOnClickListener(mClickListen);
        img_ch3.setOnClickListener(mClickListen);
        img_ch4.setOnClickListener(mClickListen);
        img_ch5.setOnClickListener(mClickListen);

        img_3d_open = mRootView.findViewById(R.id.img_3d_open);

        sb_fw_lr = mRootView.findViewById(R.id.sb_fw_lr);
        sb_fw_ud = mRootView.findViewById(R.id.sb_fw_ud);
        sb_fw_lr.setOnSeekBarChangeListener(mLeftFangWeiChangeListen);
        sb_fw_ud.setOnSeekBarChangeListener(mUpDFangWeiChangeListen);

        tv_left_right_value = mRootView.findViewById(R.id.tv_left_right_value);
        tv_up_down_value = mRootView.findViewById(R.id.tv_up_down_value);
        car_eq_fangwei = mRootView.findViewById(R.id.car_eq_fangwei);
        car_eq_fangwei.setMoveListen(mFangWeiMoveListen);
        // The pad starts centred, and stored values replace this when setLeftRightShow and
        // setUpDownShow run.
        car_eq_fangwei.setLeftRightAndUpDown(0, 0);

        view_back = mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);
        img_3d_open.setOnClickListener(mClickListen);
    }

    /**
     * The selected background goes to the delay tab when cuIndex is CLICK_DELAY and to the
     * direction tab when it is CLICK_FANGWEI.
     */
    private void setTopMenuShow(int cuIndex) {
        Drawable selected = getResources().getDrawable(R.mipmap.icon_bt_delay_select_bg);
        Drawable unSelected = getResources().getDrawable(R.mipmap.icon_bt_delay_onselect_bg);

        tv_delay.setBackground((cuIndex == CLICK_DELAY ? selected : unSelected));
        tv_fangwei.setBackground((cuIndex != CLICK_FANGWEI ? unSelected : selected));
    }

    /**
     * Reschedules itself every 100 ms while a balance drag is active, so the device follows the
     * bar live; it stops rescheduling once mLeftRBarMove is cleared.
     */
    private Runnable mLeftRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLeftRBarMove) {
                byte[] cmd = OrderSet.write_bal;
                cmd[2] = (byte) sb_fw_lr.getProgress();
                mIMain.writeData(cmd);
                mHandler.postDelayed(this, 100);
            }
        }
    };
    //左右声道调节
    private SeekBar.OnSeekBarChangeListener mLeftFangWeiChangeListen = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Read by setLeftRightShow so that a device echo does not overwrite a position the user
            // just set.
            mLeftRFromUser = fromUser;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The first streamed write comes 200 ms after touch-down.
            mLeftRBarMove = true;
            mHandler.postDelayed(mLeftRunnable, 200);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the flag and removing the pending runnable ends the stream; the final
            // position is then sent once, 200 ms later, read from the bar at that moment.
            mLeftRBarMove = false;
            try {
                mHandler.removeCallbacks(mLeftRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] cmd_fad = EQ40OrderSet.write_bal;
                        cmd_fad[2] = (byte) seekBar.getProgress();
                        mIMain.writeData(cmd_fad);
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same streaming as mLeftRunnable, for the fader bar with write_fad.
     */
    private Runnable mUpDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mUpDBarMove) {
                byte[] cmd = OrderSet.write_fad;
                cmd[2] = (byte) sb_fw_ud.getProgress();
                mIMain.writeData(cmd);
                mHandler.postDelayed(this, 100);
            }
        }
    };
    //上下声道调节
    private SeekBar.OnSeekBarChangeListener mUpDFangWeiChangeListen = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mUpDFromUser = fromUser;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mUpDBarMove = true;
            mHandler.postDelayed(mUpDownRunnable, 200);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Same timing as the balance bar: the stream stops and one final write follows 200 ms
            // after release.
            mUpDBarMove = false;
            try {
                mHandler.removeCallbacks(mUpDownRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] cmd_fad = EQ40OrderSet.write_fad;
                        cmd_fad[2] = (byte) seekBar.getProgress();
                        mIMain.writeData(cmd_fad);
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void notice(String name, UUID characteristicUuid, byte[] value) {
        // The payload becomes an uppercase hex string so it can be matched against the notice
        // prefixes; substring(4, 6) is the third byte and substring(6, 8) the fourth.
        String data = Convert.bytesToHexString(value);
        data = data.toUpperCase();
        // Every notification goes to the channel fragment first, creating it if needed, so that
        // fragment stays current even while not shown.
        if (mChSetFragment == null) {
            mChSetFragment = new ChSetFragment();
        }
        mChSetFragment.notice(name, characteristicUuid, value);

        if (data.startsWith(EQ40OrderSet.notice_8904)) {
            // In a delay report the third byte is the channel index and the fourth the delay: 03
            // and 12 give index 3 and value 18, shown as 180.
            int index = Integer.valueOf(data.substring(4, 6), 16);
            int value1 = Integer.valueOf(data.substring(6, 8), 16);

            // Cached so initData can replay it after inflation; a repeated index replaces the
            // earlier value and keeps its original position.
            mDelayInitDataList.put(index, value1);

            setDelayShow(index, value1);
        } else if (data.startsWith(EQ40OrderSet.notice_8903)) {
            int postModule = Integer.valueOf(data.substring(4, 6), 16);
            int retroModule = Integer.valueOf(data.substring(6, 8), 16);
        } else if (data.startsWith(EQ40OrderSet.notice_8909)) {
            int value1 = Integer.valueOf(data.substring(4, 6), 16);
            is3DOpen = (value1 == 1);
            set3DOpenShow();
        } else if (data.startsWith(EQ40OrderSet.notice_bal)) {
            mBal = Integer.valueOf(data.substring(4, 6), 16);
            setLeftRightShow();
        } else if (data.startsWith(EQ40OrderSet.notice_fad)) {
            mFad = Integer.valueOf(data.substring(4, 6), 16);
            setUpDownShow();
        } else if (data.startsWith(EQ40OrderSet.notice_0A0B)) {

            // A combined report carries balance in the third byte and fader in the fourth, and
            // both are re-rendered.
            mBal = Integer.valueOf(data.substring(4, 6), 16);
            mFad = Integer.valueOf(data.substring(6, 8), 16);
            setLeftRightShow();
            setUpDownShow();
        }
    }


    private void setUpDownShow() {
        if (sb_fw_ud == null) {
            return;
        }
        // Device values move the bar only when no drag is active and the last change was not a
        // touch; the first update after a released touch is skipped but clears mUpDFromUser, so
        // later updates apply again.
        if (!mUpDFromUser) {
            if (!mUpDBarMove) {
                sb_fw_ud.setProgress(mFad);
            }
        } else {
            if (!mUpDBarMove) {
                mUpDFromUser = false;
            }
        }
        // The pad follows mFad unless its isUserClick is set; the label below is updated
        // regardless.
        if (!car_eq_fangwei.isUserClick) {
            car_eq_fangwei.setUpDown(mFad - 7);
        }
        // mFad 4 gives "R3", 7 gives "F0", 10 gives "F3".
        String upStr = (mFad < 7 ? "R" + (7 - mFad) : "F" + (mFad - 7));
        tv_up_down_value.setText(upStr);
    }

    private void setLeftRightShow() {
        if (sb_fw_lr == null) {
            return;
        }
        // Same echo handling as setUpDownShow, using the balance flags.
        if (!mLeftRFromUser) {
            if (!mLeftRBarMove) {
                sb_fw_lr.setProgress(mBal);
            }
        } else {
            if (!mLeftRBarMove) {
                mLeftRFromUser = false;
            }
        }
        if (!car_eq_fangwei.isUserClick) {
            car_eq_fangwei.setLeftRight(mBal - 7);
        }
        // mBal 5 gives "L2", 7 gives "R0", 9 gives "R2".
        String leftRightStr = (mBal < 7 ? "L" + (7 - mBal) : "R" + (mBal - 7));
        tv_left_right_value.setText(leftRightStr);
    }

    /**
     * Shows the raw delay times 10, so 12 shows as "120"; indexes outside 0 to 4 are ignored, and
     * the method returns when the readouts are not bound.
     */
    private void setDelayShow(int index, int delay) {
        if (tv_left1_lb_v == null) {
            return;
        }
        int delayRealValue = (delay * 10);
        if (index == 0) {
            tv_left1_lb_v.setText(String.valueOf(delayRealValue));
        } else if (index == 1) {
            tv_right1_lb_v.setText(String.valueOf(delayRealValue));
        } else if (index == 2) {
            tv_left2_lb_v.setText(String.valueOf(delayRealValue));
        } else if (index == 3) {
            tv_right2_lb_v.setText(String.valueOf(delayRealValue));
        } else if (index == 4) {
            tv_down_lb_v.setText(String.valueOf(delayRealValue));
        }
    }

    private void goView(Fragment fragment) {
        ((NewDsp40Activity) getActivity()).goFragment(fragment);
    }

    /**
     * Maps channel index to raw delay; filled by notice and replayed by initData in insertion
     * order.
     */
    LinkedHashMap<Integer, Integer> mDelayInitDataList = new LinkedHashMap<Integer, Integer>();

}
