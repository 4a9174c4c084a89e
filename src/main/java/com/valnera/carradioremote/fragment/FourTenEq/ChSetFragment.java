/*
 * Shows and edits one channel's output settings at a time: phase (0° or 180°), delay, and a low
 * and a high crossover filter, each with an on/off switch, a frequency and a slope. Step buttons,
 * switch images and the two frequency fields build a command from an EQ40OrderSet byte array, with
 * the selected channel in byte 2, and hand it to mIMain.writeData without changing the values
 * shown here. Device reports arrive through notice, which stores them per channel in the four maps
 * and, for the selected channel, in the current-value fields, then redraws. The redraw methods
 * also set the flags that decide whether each step button may send. Selecting a channel or
 * starting the fragment copies that channel's stored report back into the current-value fields and
 * redraws.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.adapter.item.HighLVQ;
import com.valnera.carradioremote.adapter.item.LowLVQ;
import com.valnera.carradioremote.base.BaseFragment;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * 设置分频
 */

public class ChSetFragment extends BaseFragment {

    /**
     * Channel indices 0 to 4, one for each of the five tab views; they serve as map keys for
     * reports and are written as the channel byte of every command.
     */
    public static int CH1 = 0;
    public static int  CH2 = 1;
    public static int CH3 = 2;
    public static int CH4 = 3;
    public static int CH5 = 4;

    private Handler mHandler;

    /**
     * Index of the channel being edited; every send method writes it into byte 2 of its command,
     * and notice compares each report's channel byte against it.
     */
    private int mCuCh = 0;   //当前通道
    /**
     * Step direction passed to the send methods; any other value, such as the -1 from the Enter
     * key handler, makes the frequency senders read the typed number instead.
     */
    private int CLICK_ADD = 1, CLICK_LESS = 0;  //当前是加还是减

    private boolean CH5EditShow;

    private ImageView img_low_open, img_hig_open;//设置按钮
    Switch sw_high_open, sw_low_open;
    TextView tv_hight_xl_value, tv_hight_pl_value, tv_low_xl_value, tv_low_pl_value, tv_xiangwei_value, tv_delay_value;
    TextView tv_ch1, tv_ch2, tv_ch3, tv_ch4, tv_ch5;
    private View view_back;

    private ImageView img_high_pl_less, img_high_pl_up, img_high_xl_less, img_high_xl_up, img_low_pl_less, img_low_pl_up, img_low_xl_less,
            img_low_xl_up, img_delay_less, img_delay_up, img_xiangwei_less, img_xiangwei_up;

    private EditText edt_low_pl_value,edt_hight_pl_value;

    /**
     * Whether each crossover step button may send. They stay false until a redraw method has seen
     * a reported value, so these buttons do nothing before the first report, and they are false
     * again at a range edge (frequency 20 or 20000, slope 0 or 3).
     */
    private boolean h_PlLessClick = false, h_PlAddClick = false, h_XlLessClick = false, h_XlAddClick = false;
    private boolean l_PlLessClick = false, l_PlAddClick = false, l_XlLessClick = false, l_XlAddClick = false;

    /**
     * Delay and phase buttons start enabled, unlike the crossover ones, so they can send from the
     * initial value 0 before any report; setDelayShow and setXiangWeiShow then set them from the
     * reported value.
     */
    private boolean delayLessClick = true,delayAddClick = true;

    private boolean XiangWeiLessClick = true,XiangWeiAddClick = true;

    /**
     * Phase of the selected channel as last reported: 0 for 0° and 1 for 180°.
     */
    private int mXiangwei = 0;
    /**
     * Delay of the selected channel as last reported, in the units the device sends, kept within 0
     * to 200 by sendDelayTime and shown divided by 10 with an ms suffix.
     */
    private int mDelaytime;

    /**
     * Last report per channel, keyed by the report's channel byte; a newer report for the same
     * channel replaces the older entry.
     */
    LinkedHashMap<Integer, Integer> mXiangWeiDataList = new LinkedHashMap<>();
    LinkedHashMap<Integer, Integer> mDelayDataList = new LinkedHashMap<>();
    LinkedHashMap<Integer, LowLVQ> mLowLbqDataList = new LinkedHashMap<>();
    LinkedHashMap<Integer, HighLVQ> mHightLbqDataList = new LinkedHashMap<>();

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus; when
     * no view has focus, or the input service is unavailable, it does nothing.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (getActivity().getCurrentFocus()!=null){
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Routes every click in the page: step buttons call a sender with CLICK_LESS or CLICK_ADD, the
     * two switch images toggle a filter, channel tabs select a channel and reload its stored
     * values, and the back view returns through the host activity.
     */
    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id picks the action; an id not listed here falls through with no effect.
            switch (v.getId()){
                case R.id.img_low_open:
                    sendLowOpen();
                    break;
                case R.id.img_hig_open:
                    sendHigOpen();
                    break;
                case R.id.img_delay_less:
                    sendDelayTime(CLICK_LESS);
                    break;
                case R.id.img_delay_up:
                    sendDelayTime(CLICK_ADD);
                    break;
                case R.id.img_xiangwei_less:
                    sendXiangWei(CLICK_LESS);
                    break;

                case R.id.img_xiangwei_up:
                    sendXiangWei(CLICK_ADD);
                    break;

                case R.id.img_high_pl_less:
                    sendPLHigh(CLICK_LESS);
                    break;
                case R.id.img_high_pl_up:
                    sendPLHigh(CLICK_ADD);
                    break;
                case R.id.img_high_xl_less:
                    sendXLHigh(CLICK_LESS);
                    break;
                case R.id.img_high_xl_up:
                    sendXLHigh(CLICK_ADD);
                    break;
                case R.id.img_low_pl_less:
                    sendPLLow(CLICK_LESS);
                    break;
                case R.id.img_low_pl_up:
                    sendPLLow(CLICK_ADD);
                    break;
                case R.id.img_low_xl_less:
                    sendXLLow(CLICK_LESS);
                    break;
                case R.id.img_low_xl_up:
                    sendXLLow(CLICK_ADD);
                    break;
                // The tab is highlighted first because setChClickShow is what stores the new
                // channel in mCuCh, and setCuChValueShow then reads the maps with that key.
                case R.id.tv_ch1:
                    setChClickShow(CH1);
                    setCuChValueShow();
                    break;
                case R.id.tv_ch2:
                    setChClickShow(CH2);
                    setCuChValueShow();
                    break;
                case R.id.tv_ch3:
                    setChClickShow(CH3);
                    setCuChValueShow();
                    break;
                case R.id.tv_ch4:
                    setChClickShow(CH4);
                    setCuChValueShow();
                    break;
                case R.id.tv_ch5:
                    setChClickShow(CH5);
                    setCuChValueShow();
                    break;
                // Requires the hosting activity to be NewDsp40Activity, whose backFragment handles
                // the return.
                case R.id.view_back:
                    ((NewDsp40Activity)getActivity()).backFragment();
                    break;
            }
        }
    };

    /**
     * Commits a typed frequency when Enter is pressed in either frequency field, then takes focus
     * off the field and hides the keyboard. Returning true consumes the key so the field does not
     * handle it as well, while every other key falls through with false.
     */
    private View.OnKeyListener mKeyInputListen = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            //传入非加减的类型，发送输入框中的数
            if (view.getId() == R.id.edt_hight_pl_value && keyCode == KeyEvent.KEYCODE_ENTER){
                // -1 matches neither CLICK_LESS nor CLICK_ADD, so the sender takes its
                // typed-number branch.
                sendPLHigh(-1);
                edt_hight_pl_value.clearFocus();
                hideKeyboard();
                return true;
            }else if (view.getId() == R.id.edt_low_pl_value && keyCode == KeyEvent.KEYCODE_ENTER){
                sendPLLow(-1);
                edt_low_pl_value.clearFocus();
                hideKeyboard();
                return true;
            }

            return false;
        }
    };

    /**
     * Steps the high filter slope by one within 0 to 3 and sends it with the switch state and
     * frequency unchanged. The frequency is split big-endian into bytes 4 and 5, so 1000 = 0x03E8
     * gives 0x03 then 0xE8. Nothing is sent when the matching flag is false, and mHigXl itself
     * only changes when the device reports back through notice.
     */
    private void sendXLHigh(int type) {
        // order refers to the array held by EQ40OrderSet itself, so the bytes below are written
        // into that shared array before it is sent.
        byte[] order = EQ40OrderSet.eq_high_lbq;
        order[2] = (byte) mCuCh;
        // Byte 3 repeats the current switch state, so a slope change does not toggle the filter.
        order[3] =(byte)  (mHighOpen ? 1 : 0);
        order[4] = (byte) ((mHigPl & 0xFF00) >> 8);
        order[5] = (byte) (mHigPl & 0xff);
        if (type == CLICK_LESS && h_XlLessClick) {
            int mSub = mHigXl - 1;
            if (mSub < 0) {
                mSub = 0;
            }
            order[6] = (byte) (mSub);
            mIMain.writeData(order);
        } else if (type == CLICK_ADD && h_XlAddClick) {
            int mSubAdd = mHigXl + 1;
            if (mSubAdd > 3) {
                mSubAdd = 3;
            }
            order[6] = (byte) (mSubAdd);
            mIMain.writeData(order);
        }
    }

    /**
     * Switch state, frequency and slope of the high and low filters for the selected channel,
     * copied from the last report; the send methods compute the next value from these.
     */
    private boolean mHighOpen;
    private int mHigPl, mHigXl;
    private boolean mLowOpen;
    private int mLowPl, mLowXl;

    /**
     * 发送 指令 开关
     */
    private void sendLowOpen() {
        // Byte 3 sends the inverse of the reported switch state, so each tap requests the opposite
        // state, while frequency and slope go along unchanged; the switch image only changes when
        // the device's report comes back.
        byte[] order = EQ40OrderSet.eq_low_lbq;
        order[2] = (byte) mCuCh;
        order[3] =(byte) (mLowOpen ? 0 : 1);
        order[4] = (byte) ((mLowPl & 0xFF00) >> 8);
        order[5] = (byte) (mLowPl & 0xff);
        order[6] = (byte) mLowXl;
        mIMain.writeData(order);
    }

    /**
     * 发送 指令 开关
     */
    private void sendHigOpen() {
        // High-filter counterpart of sendLowOpen: it requests the opposite of mHighOpen and keeps
        // the current frequency and slope.
        byte[] order = EQ40OrderSet.eq_high_lbq;
        order[2] = (byte) mCuCh;
        order[3] =  (byte) (mHighOpen ? 0 : 1 );
        order[4] = (byte) ((mHigPl & 0xFF00) >> 8);
        order[5] = (byte) (mHigPl & 0xff);
        order[6] =  (byte)(mHigXl);
        mIMain.writeData(order);
    }

    /**
     * 发送 页面  的命令
     */
    private void sendXLLow(int type) {
        // Low-filter counterpart of sendXLHigh. The slope steps by one and is clamped to 0..3, so
        // 3 + 1 is sent as 3, and byte 3 resends the current switch state instead of toggling it.
        byte[] order = EQ40OrderSet.eq_low_lbq;
        order[2] = (byte) mCuCh;
        order[3] = (byte) (mLowOpen ? 1 : 0);
        order[4] = (byte) ((mLowPl & 0xFF00) >> 8);
        order[5] = (byte) (mLowPl & 0xff);

        if (type == CLICK_LESS && l_XlLessClick) {
            int mSub = mLowXl - 1;
            if (mSub < 0) {
                mSub = 0;
            }
            order[6] = (byte) (mSub);
            mIMain.writeData(order);
        } else if (type == CLICK_ADD && l_XlAddClick) {
            int mSubAdd = mLowXl + 1;
            if (mSubAdd > 3) {
                mSubAdd = 3;
            }
            order[6] = (byte) (mSubAdd);
            mIMain.writeData(order);
        }
    }

    /**
     * 发送 页面 命令
     */
    private void sendPLLow(int type) {
        // The frequency steps by 100 and is clamped to 20..20000. From 80, a decrease gives -20
        // and is raised to 20; from 19950, an increase gives 20050 and is cut to 20000. Slope and
        // switch state go along unchanged.
        byte[] order = EQ40OrderSet.eq_low_lbq;
        order[2] = (byte) mCuCh;
        order[3] = (byte) (mLowOpen ? 1 : 0);
        order[6] = (byte) mLowXl;

        if (type == CLICK_LESS && l_PlLessClick) {
            int mSub = mLowPl - 100;
            if (mSub < 20) {
                mSub = 20;
            }
            // High byte then low byte, so 20000 = 0x4E20 becomes 0x4E and 0x20.
            order[4] = (byte) ((mSub & 0xFF00) >> 8);
            order[5] = (byte) (mSub & 0xff);
            mIMain.writeData(order);
        } else if (type == CLICK_ADD && l_PlAddClick) {
            int mSubAdd = mLowPl + 100;
            if (mSubAdd > 20000) {
                mSubAdd = 20000;
            }

            order[4] = (byte) ((mSubAdd & 0xFF00) >> 8);
            order[5] = (byte) (mSubAdd & 0xff);
            mIMain.writeData(order);

        }else if (type != CLICK_LESS && type != CLICK_ADD) {
            //发送输入的数
            int mSubAdd;
            // The typed text is parsed as a decimal integer. Text that does not parse sends
            // nothing, and out-of-range numbers are clamped, so 5 becomes 20 and 30000 becomes
            // 20000. This branch does not check the l_Pl flags, so it sends even when the value
            // sits at an edge.
            try {
                mSubAdd = Integer.valueOf(edt_low_pl_value.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            if (mSubAdd < 20){
                mSubAdd = 20;
            }else if (mSubAdd > 20000){
                mSubAdd = 20000;
            }

            order[4] = (byte) ((mSubAdd & 0xFF00) >> 8);
            order[5] = (byte) (mSubAdd & 0xff);
            mIMain.writeData(order);
        }
    }

    /**
     * 发送 页面 命令
     */
    private void sendPLHigh(int type) {
        // High-filter twin of sendPLLow, with the same step of 100, the same 20..20000 clamp and
        // the same typed-value branch, which here reads edt_hight_pl_value.
        byte[] order = EQ40OrderSet.eq_high_lbq;
        order[2] = (byte) mCuCh;
        order[3] = (byte) (mHighOpen ? 1 : 0);
        order[6] = (byte) mHigXl;

        if (type == CLICK_LESS && h_PlLessClick) {
            int mSub = mHigPl - 100;
            if (mSub < 20) {
                mSub = 20;
            }
            order[4] = (byte) ((mSub & 0xFF00) >> 8);
            order[5] = (byte) (mSub & 0xff);
            mIMain.writeData(order);
        } else if (type == CLICK_ADD && h_PlAddClick) {
            int mSubAdd = mHigPl + 100;
            if (mSubAdd > 20000) {
                mSubAdd = 20000;
            }

            order[4] = (byte) ((mSubAdd & 0xFF00) >> 8);
            order[5] = (byte) (mSubAdd & 0xff);
            mIMain.writeData(order);
        }else if (type != CLICK_LESS && type != CLICK_ADD) {
            //发送输入的数
            int mSubAdd;
            try {
                mSubAdd = Integer.valueOf(edt_hight_pl_value.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            if (mSubAdd < 20){
                mSubAdd = 20;
            }else if (mSubAdd > 20000){
                mSubAdd = 20000;
            }

            order[4] = (byte) ((mSubAdd & 0xFF00) >> 8);
            order[5] = (byte) (mSubAdd & 0xff);
            mIMain.writeData(order);
        }
    }

    /**
     * 发送 指令 延时 0 - 200
     *
     * @param type
     */
    private void sendDelayTime(int type) {
        // Delay moves in steps of 10 and is clamped to 0..200, so from 195 an increase gives 205
        // and is sent as 200. The result fits in one byte, and the channel and value are written
        // only when a step is actually sent.
        byte[] order = EQ40OrderSet.eq_Delay;

        if (type == CLICK_LESS && delayLessClick) {
            int mSub = mDelaytime - 10;
            if (mSub < 0) {
                mSub = 0;
            }

            order[2] = (byte) mCuCh;
            order[3] =  (byte) (mSub);
            mIMain.writeData(order);
        } else if (type == CLICK_ADD && delayAddClick) {
            int mSubAdd = mDelaytime + 10;
            if (mSubAdd > 200) {
                mSubAdd = 200;
            }

            order[2] = (byte) mCuCh;
            order[3] =  (byte) (mSubAdd);
            mIMain.writeData(order);

        }

    }

    /**
     * 发送 相位
     * 0 -- 0°
     * 1 -- 180°
     */
    private void sendXiangWei(int type) {
        // Phase is 0 for 0° or 1 for 180°; maxPhase is the upper bound.
        byte[] order = EQ40OrderSet.eq_xiangwei;
        int maxPhase = 1;
        // Each step moves the phase by one and clamps it, so a decrease from 0 sends 0 and an
        // increase from 1 sends 1. Once a report has been shown, the flags set by setXiangWeiShow
        // already block those edge presses.
        if (type == CLICK_LESS && XiangWeiLessClick) {
            int mSub = mXiangwei - 1;
            if (mSub < 0) {
                mSub = 0;
            }
            order[2] = (byte) mCuCh;
            order[3] =  (byte) (mSub);
            mIMain.writeData(order);
        } else if (type == CLICK_ADD && XiangWeiAddClick) {
            int mSubAdd = mXiangwei + 1;
            if (mSubAdd > maxPhase) {
                mSubAdd = maxPhase;
            }

            order[2] = (byte) mCuCh;
            order[3] =  (byte) (mSubAdd);
            mIMain.writeData(order);
        }
    }

    /**
     * Returns before the views exist or when detached, leaving mCuCh unchanged. setCuCh stores
     * the channel itself for that case.
     */
    private void setChClickShow(int i) {
        if (getActivity() == null ||tv_ch1 == null){
            return;
        }
        // Only the tab matching the new channel gets the selected background; the other four get
        // the unselected one.
        Drawable select = getResources().getDrawable(R.mipmap.icon_bt_delay_select_bg);
        Drawable no_select = getResources().getDrawable(R.mipmap.icon_bt_delay_onselect_bg);
        mCuCh = i;
        tv_ch1.setBackground(mCuCh == CH1 ? select : no_select);
        tv_ch2.setBackground(mCuCh == CH2 ? select : no_select);
        tv_ch3.setBackground(mCuCh == CH3 ? select : no_select);
        tv_ch4.setBackground(mCuCh == CH4 ? select : no_select);
        tv_ch5.setBackground(mCuCh == CH5 ? select : no_select);
    }

    public ChSetFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        // The root view is inflated and wired only once per fragment instance; later calls reuse
        // it together with the values it already shows.
        if (null == mRootView){
            mHandler = new Handler();
            mRootView = inflater.inflate(R.layout.fragment_ch_set, container, false);
            initView();
        }

        // A reused root may still be attached to the container from an earlier call, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * 初始数据
     */
    private void initData() {
        // Each map is read with key 0, which is CH1's report, not the first entry inserted; the
        // high map is used only when it holds exactly four channels.
        if (mXiangWeiDataList != null && mXiangWeiDataList.size() > 0){
            mXiangwei = mXiangWeiDataList.get(0);
            setXiangWeiShow();
        }
        if (mDelayDataList != null && mDelayDataList.size() > 0){
            mDelaytime = mDelayDataList.get(0);
            setDelayShow();
        }
        if (mLowLbqDataList != null && mLowLbqDataList.size() > 0){
            mLowPl = mLowLbqDataList.get(0).getPl();
            mLowXl = mLowLbqDataList.get(0).getXl();
            setLowXl();
            setLowPLShow();
        }
        if (mHightLbqDataList != null && mHightLbqDataList.size() == 4){
            mHigPl = mHightLbqDataList.get(0).getPl();
            mHigXl = mHightLbqDataList.get(0).getXl();
            setHighPLShow();
            setHighXl();
        }
        setChClickShow(mCuCh);
    }

    private View ch5_no_edit_view;

    /**
     * Finds every control in mRootView and attaches the shared click and key listeners. This must
     * run before the redraw methods can draw anything, because they return early while their views
     * are null.
     */
    private void initView() {
        img_low_open = mRootView.findViewById(R.id.img_low_open);
        img_hig_open = mRootView.findViewById(R.id.img_hig_open);
        ch5_no_edit_view = mRootView.findViewById(R.id.ch5_no_edit_view);
        img_low_open.setOnClickListener(mClickListen);
        img_hig_open.setOnClickListener(mClickListen);
        tv_hight_xl_value = mRootView.findViewById(R.id.tv_hight_xl_value);
        tv_hight_pl_value = mRootView.findViewById(R.id.tv_hight_pl_value);
        tv_low_xl_value = mRootView.findViewById(R.id.tv_low_xl_value);
        tv_low_pl_value = mRootView.findViewById(R.id.tv_low_pl_value);
        tv_xiangwei_value = mRootView.findViewById(R.id.tv_xiangwei_value);
        tv_delay_value = mRootView.findViewById(R.id.tv_delay_value);
        edt_low_pl_value = mRootView.findViewById(R.id.edt_low_pl_value);
        edt_low_pl_value.setOnKeyListener(mKeyInputListen);
        edt_hight_pl_value = mRootView.findViewById(R.id.edt_hight_pl_value);
        edt_hight_pl_value.setOnKeyListener(mKeyInputListen);
        /**
         * CH 选项
         */
        tv_ch1 = mRootView.findViewById(R.id.tv_ch1);
        tv_ch2 = mRootView.findViewById(R.id.tv_ch2);
        tv_ch3 = mRootView.findViewById(R.id.tv_ch3);
        tv_ch4 = mRootView.findViewById(R.id.tv_ch4);
        tv_ch5 = mRootView.findViewById(R.id.tv_ch5);
        tv_ch1.setOnClickListener(mClickListen);
        tv_ch2.setOnClickListener(mClickListen);
        tv_ch3.setOnClickListener(mClickListen);
        tv_ch4.setOnClickListener(mClickListen);
        tv_ch5.setOnClickListener(mClickListen);

        view_back = mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);

        img_high_pl_less = mRootView.findViewById(R.id.img_high_pl_less);
        img_high_pl_up = mRootView.findViewById(R.id.img_high_pl_up);
        img_high_xl_less = mRootView.findViewById(R.id.img_high_xl_less);
        img_high_xl_up = mRootView.findViewById(R.id.img_high_xl_up);
        img_low_pl_less = mRootView.findViewById(R.id.img_low_pl_less);
        img_low_pl_up = mRootView.findViewById(R.id.img_low_pl_up);
        img_low_xl_less = mRootView.findViewById(R.id.img_low_xl_less);
        img_low_xl_up = mRootView.findViewById(R.id.img_low_xl_up);
        img_delay_less = mRootView.findViewById(R.id.img_delay_less);
        img_delay_up = mRootView.findViewById(R.id.img_delay_up);
        img_xiangwei_less = mRootView.findViewById(R.id.img_xiangwei_less);
        img_xiangwei_up = mRootView.findViewById(R.id.img_xiangwei_up);

        img_high_pl_less.setOnClickListener(mClickListen);
        img_high_pl_up.setOnClickListener(mClickListen);
        img_high_xl_less.setOnClickListener(mClickListen);
        img_high_xl_up.setOnClickListener(mClickListen);
        img_low_pl_less.setOnClickListener(mClickListen);
        img_low_pl_up.setOnClickListener(mClickListen);
        img_low_xl_less.setOnClickListener(mClickListen);
        img_low_xl_up.setOnClickListener(mClickListen);
        img_delay_less.setOnClickListener(mClickListen);
        img_delay_up.setOnClickListener(mClickListen);
        img_xiangwei_less.setOnClickListener(mClickListen);
        img_xiangwei_up.setOnClickListener(mClickListen);
    }

    @Override
    public void notice(String tag, UUID uuid, byte[] bytes) {
        // Reports are matched as upper-case hex text: characters 4–5 are byte 2 (the channel) and
        // characters 6–7 are byte 3. A phase report with bytes 2 and 3 equal to 02 and 01 stores 1
        // (180°) under channel 2, which is CH3.
        String order = Convert.bytesToHexString(bytes).toUpperCase();
        if (order.startsWith(EQ40OrderSet.notice_8903)){
            int mPosition = Integer.valueOf(order.substring(4,6),16);
            //0x00 表示 0 度  0x01 表示 180 度
            int mData = Integer.valueOf(order.substring(6,8),16);
            if (mPosition == mCuCh) {
                mXiangwei = mData;
            }
            // Every channel's value is kept in the map, but only the selected channel's value goes
            // into mXiangwei; the redraw runs either way and shows mXiangwei.
            mXiangWeiDataList.put(mPosition,mData);
            setXiangWeiShow();

        }else if (order.startsWith(EQ40OrderSet.notice_8904)){
            int mPosition = Integer.valueOf(order.substring(4,6),16);
            //按16进制解析
            int mData = Integer.valueOf(order.substring(6, 8), 16);
            if (mPosition == mCuCh) {
                mDelaytime = mData;
            }
            // As with phase, a report for another channel only updates the map, and the redraw
            // shows the unchanged mDelaytime.
            mDelayDataList.put(mPosition,mData);
            setDelayShow();

        }else if (order.startsWith(EQ40OrderSet.notice_8905)){
            // Crossover reports add a 16-bit big-endian frequency in characters 8–11 (bytes 4 and
            // 5) and the slope in characters 12–13. Byte 3 counts as on only when it equals 1, so
            // bytes 01 03E8 02 mean on, 1000 and slope 2, shown as 18DB/OCT.
            int mPosition = Integer.valueOf(order.substring(4,6),16);
            boolean mOpen  = Integer.valueOf(order.substring(6,8),16) == 1;
            int mPl
              = Integer.valueOf(order.substring(8,12),16);
            int mXl
              = Integer.valueOf(order.substring(12,14),16);
            LowLVQ low = new LowLVQ();
            low.setmCHSet(mPosition);
            low.setOpen(mOpen);
            low.setPl(mPl);
            low.setXl(mXl);
            // The latest report per channel replaces any earlier one for that channel. Only the
            // selected channel's report becomes the shown values that the step buttons build on.
            mLowLbqDataList.put(mPosition,low);
            if (mPosition == mCuCh) {
                mLowOpen = mOpen;
                mLowPl = mPl;
                mLowXl = mXl;
            }

            setLowPLShow();
            setLowXl();
            setLowOpenShow();
        }else if (order.startsWith(EQ40OrderSet.notice_8906)){
            int mPosition = Integer.valueOf(order.substring(4,6),16);
            boolean mOpen  = Integer.valueOf(order.substring(6,8),16) == 1;
            int mPl
              = Integer.valueOf(order.substring(8,12),16);
            int mXl
              = Integer.valueOf(order.substring(12,14),16);
            HighLVQ high = new HighLVQ();
            high.setmCHSet(mPosition);
            high.setOpen(mOpen);
            high.setPl(mPl);
            high.setXl(mXl);
            // setCuChValueShow reloads the high-filter values only once this map holds exactly
            // four channels, so until then switching channel leaves the high section showing the
            // previous values.
            mHightLbqDataList.put(mPosition,high);
            if (mPosition == mCuCh) {
                mHighOpen = mOpen;
                mHigPl = mPl;
                mHigXl = mXl;
            }

            setHighPLShow();
            setHighXl();
            setHighOpenShow();
        }
    }

    /**
     * Draws the low switch state and, while it is off, disables and dims to half opacity the
     * frequency buttons, the frequency field and the slope controls. Disabled views do not handle
     * touch clicks, so the low frequency and slope cannot be changed from the page while the
     * filter is off.
     */
    private void setLowOpenShow() {
        if (img_low_open == null || getActivity() == null){
            return;
        }
        Drawable bg_off = getResources().getDrawable(R.mipmap.icon_switch_off);
        Drawable bg_on = getResources().getDrawable(R.mipmap.icon_switch_on);
        img_low_open.setBackground(mLowOpen ? bg_on : bg_off);

        img_low_pl_less.setEnabled(mLowOpen);
        img_low_pl_less.setAlpha(mLowOpen?1:0.5f);
        img_low_pl_up.setEnabled(mLowOpen);
        img_low_pl_up.setAlpha(mLowOpen?1:0.5f);

        edt_low_pl_value.setEnabled(mLowOpen);
        edt_low_pl_value.setAlpha(mLowOpen?1:0.5f);

        tv_low_xl_value.setEnabled(mLowOpen);
        tv_low_xl_value.setAlpha(mLowOpen?1:0.5f);
        img_low_xl_less.setEnabled(mLowOpen);
        img_low_xl_less.setAlpha(mLowOpen?1:0.5f);
        img_low_xl_up.setEnabled(mLowOpen);
        img_low_xl_up.setAlpha(mLowOpen?1:0.5f);
    }

    /**
     * High-filter counterpart of setLowOpenShow, driven by mHighOpen.
     */
    private void setHighOpenShow() {
        if (img_hig_open == null || getActivity() == null){
            return;
        }
        Drawable bg_off = getResources().getDrawable(R.mipmap.icon_switch_off);
        Drawable bg_on = getResources().getDrawable(R.mipmap.icon_switch_on);
        img_hig_open.setBackground(mHighOpen ? bg_on : bg_off);

        img_high_pl_less.setEnabled(mHighOpen);
        img_high_pl_less.setAlpha(mHighOpen?1:0.5f);
        img_high_pl_up.setEnabled(mHighOpen);
        img_high_pl_up.setAlpha(mHighOpen?1:0.5f);

        edt_hight_pl_value.setEnabled(mHighOpen);
        edt_hight_pl_value.setAlpha(mHighOpen?1:0.5f);

        tv_hight_xl_value.setEnabled(mHighOpen);
        tv_hight_xl_value.setAlpha(mHighOpen?1:0.5f);
        img_high_xl_less.setEnabled(mHighOpen);
        img_high_xl_less.setAlpha(mHighOpen?1:0.5f);
        img_high_xl_up.setEnabled(mHighOpen);
        img_high_xl_up.setAlpha(mHighOpen?1:0.5f);
    }

    /**
     * Shows slope 0 to 3 as 6, 12, 18 or 24 DB/OCT and any other value as empty text. It then
     * allows a decrease only above 0 and an increase only below 3, and draws each button with its
     * enabled or disabled icon.
     */
    private void setHighXl() {
        if (tv_hight_xl_value == null || getActivity() == null){
            return;
        }
        tv_hight_xl_value.setText(mHigXl == 0 ? "6DB/OCT" :
          (mHigXl == 1 ? "12DB/OCT" : (mHigXl == 2 ? "18DB/OCT" : (mHigXl == 3 ? "24DB/OCT" : "" ))));
        h_XlLessClick = mHigXl != 0;
        h_XlAddClick = mHigXl != 3;
        Drawable no_less = getResources().getDrawable(R.mipmap.icon_less_no);
        Drawable has_less = getResources().getDrawable(R.mipmap.icon_less_yes);
        Drawable no_up = getResources().getDrawable(R.mipmap.icon_up_no);
        Drawable has_up = getResources().getDrawable(R.mipmap.icon_up_select);
        img_high_xl_less.setBackground(h_XlLessClick ? has_less : no_less);
        img_high_xl_up.setBackground(h_XlAddClick ? has_up : no_up);
    }

    /**
     * Puts the frequency into the edit field as decimal text, blocking a decrease at exactly 20
     * and an increase at exactly 20000; any value in between still steps by 100 up to the clamp.
     */
    private void setHighPLShow() {
        if (edt_hight_pl_value == null || getActivity() == null){
            return;
        }
        edt_hight_pl_value.setText(String.valueOf(mHigPl));
        h_PlLessClick = mHigPl != 20;
        h_PlAddClick = mHigPl != 20000;
        Drawable no_less = getActivity().getResources().getDrawable(R.mipmap.icon_less_no);
        Drawable has_less = getActivity().getResources().getDrawable(R.mipmap.icon_less_yes);
        Drawable no_up = getActivity().getResources().getDrawable(R.mipmap.icon_up_no);
        Drawable has_up = getActivity().getResources().getDrawable(R.mipmap.icon_up_select);
        img_high_pl_less.setBackground(h_PlLessClick ? has_less : no_less);
        img_high_pl_up.setBackground(h_PlAddClick ? has_up : no_up);
    }

    /**
     * Same text mapping and edge flags as setHighXl, applied to the low filter.
     */
    private void setLowXl() {
        if (tv_low_xl_value == null || getActivity() == null){
            return;
        }
        tv_low_xl_value.setText(mLowXl == 0 ? "6DB/OCT" :
          (mLowXl == 1 ? "12DB/OCT" : (mLowXl == 2 ? "18DB/OCT" : (mLowXl == 3 ? "24DB/OCT" : "" ))));
        l_XlLessClick = mLowXl != 0;
        l_XlAddClick = mLowXl != 3;
        Drawable no_less = getResources().getDrawable(R.mipmap.icon_less_no);
        Drawable has_less = getResources().getDrawable(R.mipmap.icon_less_yes);
        Drawable no_up = getResources().getDrawable(R.mipmap.icon_up_no);
        Drawable has_up = getResources().getDrawable(R.mipmap.icon_up_select);
        img_low_xl_less.setBackground(l_XlLessClick ? has_less : no_less);
        img_low_xl_up.setBackground(l_XlAddClick ? has_up : no_up);
    }

    /**
     * Same as setHighPLShow, applied to the low filter's field and buttons.
     */
    private void setLowPLShow() {
        if (edt_low_pl_value == null || null == getActivity()){
            return;
        }
        edt_low_pl_value.setText(String.valueOf(mLowPl));
        l_PlLessClick = mLowPl != 20;
        l_PlAddClick = mLowPl != 20000;
        Drawable no_less = getActivity().getResources().getDrawable(R.mipmap.icon_less_no);
        Drawable has_less = getActivity().getResources().getDrawable(R.mipmap.icon_less_yes);
        Drawable no_up = getActivity().getResources().getDrawable(R.mipmap.icon_up_no);
        Drawable has_up = getActivity().getResources().getDrawable(R.mipmap.icon_up_select);
        img_low_pl_less.setBackground(l_PlLessClick ? has_less : no_less);
        img_low_pl_up.setBackground(l_PlAddClick ? has_up : no_up);
    }

    /**
     * Any phase other than 1 is shown as 0°; a decrease is allowed only when the value is not 0,
     * and an increase only when it is not 1.
     */
    private void setXiangWeiShow() {
        if (tv_xiangwei_value == null || getActivity() == null){
            return;
        }
        tv_xiangwei_value.setText((mXiangwei == 1 ? "180" : "0") + "°");
        XiangWeiLessClick = mXiangwei != 0;
        XiangWeiAddClick = mXiangwei != 1;
        Drawable no_less = getActivity().getResources().getDrawable(R.mipmap.icon_less_no);
        Drawable has_less = getActivity().getResources().getDrawable(R.mipmap.icon_less_yes);
        Drawable no_up = getActivity().getResources().getDrawable(R.mipmap.icon_up_no);
        Drawable has_up = getActivity().getResources().getDrawable(R.mipmap.icon_up_select);
        img_xiangwei_less.setBackground(XiangWeiLessClick ? has_less : no_less);
        img_xiangwei_up.setBackground(XiangWeiAddClick ? has_up : no_up);
    }

    private void setDelayShow() {
        if (tv_delay_value == null || getActivity() == null){
            return;
        }

        // Integer division, so a delay of 150 shows as 15ms and 155 also shows as 15ms.
        tv_delay_value.setText(mDelaytime / 10 + "ms");
        delayLessClick = mDelaytime != 0;
        delayAddClick = mDelaytime != 200;

        Drawable no_less = getResources().getDrawable(R.mipmap.icon_less_no);
        Drawable has_less = getResources().getDrawable(R.mipmap.icon_less_yes);
        Drawable no_up = getResources().getDrawable(R.mipmap.icon_up_no);
        Drawable has_up = getResources().getDrawable(R.mipmap.icon_up_select);
        img_delay_less.setBackground(delayLessClick ? has_less : no_less);
        img_delay_up.setBackground(delayAddClick ? has_up : no_up);
    }

    /**
     * 设置当前通道
     */
    public void setCuCh(int mCuCh){
        // Only the tab highlight is refreshed here; the shown values switch to the new channel
        // when setCuChValueShow next runs, as it does in onStart.
        this.mCuCh = mCuCh;
        if (tv_ch1 != null){
            setChClickShow(this.mCuCh);
        }
    }

    /**
     * 刚启动，显示之前的值
     */
    @Override
    public void onStart() {
        // Redisplays the stored reports for mCuCh each time the fragment starts, including when
        // the reused root view is shown again.
        super.onStart();
        //设置显示的当前的值
        setCuChValueShow();
    }

    /**
     * 设置当前通道的数据
     */
    private void setCuChValueShow() {
        // A channel missing from the phase or delay map shows 0, and one missing from the low
        // crossover map shows a new LowLVQ's values.
        if (mXiangWeiDataList != null && mXiangWeiDataList.size() > 0){
            Integer m = mXiangWeiDataList.get(mCuCh);
            mXiangwei = m != null ? m : 0;
            setXiangWeiShow();
        }
        if (mDelayDataList != null && mDelayDataList.size() > 0){
            Integer d = mDelayDataList.get(mCuCh);
            mDelaytime = d != null ? d : 0;
            setDelayShow();
        }
        if (mLowLbqDataList != null && mLowLbqDataList.size() > 0){
            LowLVQ low = mLowLbqDataList.containsKey(mCuCh) ? mLowLbqDataList.get(mCuCh) : new LowLVQ();
            mLowPl = low.getPl();
            mLowXl = low.getXl();
            mLowOpen = low.getOpen();
            setLowXl();
            setLowPLShow();
            setLowOpenShow();
        }
        // The high section is reloaded only when all four channel entries are present. CH1 to CH4
        // read their own entry, which must be present because its getters are called directly. CH5
        // instead gets the no-edit overlay and an off switch image, and keeps the previous high
        // values.
        if (mHightLbqDataList != null && mHightLbqDataList.size() > 0 && mHightLbqDataList.size() == 4){
            if (mCuCh <= 3) {
                setCH5EditShow(false);
                mHigPl = mHightLbqDataList.get(mCuCh).getPl();
                mHigXl = mHightLbqDataList.get(mCuCh).getXl();
                mHighOpen = mHightLbqDataList.get(mCuCh).getOpen();
                setHighPLShow();
                setHighXl();
                setHighOpenShow();
            }else {//CH5 不可编辑
                setCH5EditShow(true);
            }
        }
        // The tab highlight is redrawn last, after every section has been loaded for the selected
        // channel.
        setChClickShow(mCuCh);
    }

    /**
     * Shows ch5_no_edit_view for CH5 and hides it for the other channels; when it is shown, the
     * high switch is also drawn as off, while mHighOpen keeps its value.
     */
    public void setCH5EditShow(boolean show){
        if (ch5_no_edit_view == null){
            return;
        }
        ch5_no_edit_view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            img_hig_open.setBackground(getResources().getDrawable(R.mipmap.icon_switch_off));
        }
    }
}
