/*
 * Drives a car-radio tuner screen: it shows the band, the tuned frequency on an FM or an AM scroll
 * bar, six preset buttons, the mono/stereo icon and a region picker, and it turns taps and drags
 * into byte commands sent through mIMain.writeData. Incoming data reaches notice() as a hex
 * string, updates the mFmAmIndex, preset, channel, step and region fields, and then calls the
 * matching set...Show helpers to refresh the views. Dragging a bar starts a Handler loop that
 * resends the rounded channel every 200 ms until the finger lifts, then one final send follows 150
 * ms later. The mChannelFromUser and mChannelMove flags are shared by the bar listeners, the timed
 * runnables and setFmAmChannelShow, so that device echoes do not move the bar while the user is
 * dragging it.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.base.BaseFragment;
import com.valnera.util.TextUtil;
import com.valnera.widget.AMChannelScrollBar;
import com.valnera.widget.ChannelScrollBar;
import com.valnera.widget.InvertedTextView;

import java.util.UUID;

public class FMFragment extends BaseFragment {
    private InvertedTextView itv_channel_uni;
    private InvertedTextView itv_channel;
    private TextView tv_fm_uni;
    private TextView tv_fm_title;
    private ImageView img_search;
    private ImageView img_ams;
    private ImageView img_band;
    private ChannelScrollBar channel_bar;
    private AMChannelScrollBar channel_baram;
    private TextView tv_channel;
    ImageView img_set;
    ImageView img_sound;
    TextView tv_fm_chanle;
    ImageView img_eru_choose;
    ImageView img_asia_choose;
    ImageView img_usa_choose;
    TextView tv_chan_p1;
    TextView tv_chan_p2;
    TextView tv_chan_p3;
    TextView tv_chan_p4;
    TextView tv_chan_p5;
    TextView tv_chan_p6;
    private View view_back;

    View view_asia;
    View view_eru;
    View view_usa;
    ImageView img_dialog_close;
    ConstraintLayout ctl_dialog_map;
    /**
     * Never read in this class; the live frequency is kept in fmOrAmChannelValue.
     */
    private float mFmChannel;
    /**
     * Set from the isUser argument on each bar change. While true, setFmAmChannelShow updates only
     * the text and leaves the bar where the finger put it.
     */
    private boolean mChannelFromUser = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. mChannelRunnable keeps
     * rescheduling itself only while this is true.
     */
    private boolean mChannelMove = false;
    private Handler mHandler;
    /**
     * AM rounding step in the device's AM units. It stays 0 until a channel-range notice arrives,
     * and with 0 no AM rounding is done and the AM bar's onChanged updates no text.
     */
    int mAmStep = 0;
    /**
     * FM rounding step in hundredths of a MHz: with 10, a drag to 98.17 is sent and shown as
     * 98.10.
     */
    int mFmStep = 10;



    /**
     * Preset indexes passed to chooseChanShow; each one matches one of the tv_chan_p1..p6 buttons.
     */
    int CHAN_P1 = 0;
    int CHAN_P2 = 1;
    int CHAN_P3 = 2;
    int CHAN_P4 = 3;
    int CHAN_P5 = 4;
    int CHAN_P6 = 5;

    /**
     * Gives the tapped preset the select background and the other five the unselected one. The
     * highlight is set locally on tap, not from device data.
     */
    private void chooseChanShow(int type){
        Drawable dSel = getResources().getDrawable(R.mipmap.icon_bt_delay_select_bg);
        Drawable dDel = getResources().getDrawable(R.mipmap.icon_bt_delay_onselect_bg);
        tv_chan_p1.setBackground(type == CHAN_P1 ?dSel:dDel);
        tv_chan_p2.setBackground(type == CHAN_P2 ?dSel:dDel);
        tv_chan_p3.setBackground(type == CHAN_P3 ?dSel:dDel);
        tv_chan_p4.setBackground(type == CHAN_P4 ?dSel:dDel);
        tv_chan_p5.setBackground(type == CHAN_P5 ?dSel:dDel);
        tv_chan_p6.setBackground(type == CHAN_P6 ?dSel:dDel);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so recreating the fragment view reuses it along with its
        // listeners and the shown state, and the Handler is also created only once.
        if (mRootView == null) {
            mHandler = new Handler();
            mRootView = inflater.inflate(R.layout.fragment_fm, container, false);
            initView();
            initData();
        }
        // A kept view may still be attached to the container it was last added to. Android refuses
        // to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }
    /**
     * Pushes the current fields into the views. Notices that arrived before the views existed
     * changed only the fields, because every setter returns early on null views, so this call
     * shows them.
     */
    private void initData(){
        setFMAMTitleShow();
        setAMFMBarShow();
        setFmAmChannelShow();
        setP1P6Show();

    }

    private void initView() {
        img_dialog_close =mRootView.findViewById(R.id.img_dialog_close);
        ctl_dialog_map =mRootView.findViewById(R.id.ctl_dialog_map);
        view_asia =mRootView.findViewById(R.id.view_asia);
        view_eru =mRootView.findViewById(R.id.view_eru);
        view_usa =mRootView.findViewById(R.id.view_usa);
        img_dialog_close.setOnClickListener(mClickListen);
        ctl_dialog_map.setOnClickListener(mClickListen);
        view_asia.setOnClickListener(mClickListen);
        view_eru.setOnClickListener(mClickListen);
        view_usa.setOnClickListener(mClickListen);
        img_asia_choose=mRootView.findViewById(R.id.img_asia_choose);
        img_eru_choose=mRootView.findViewById(R.id.img_eru_choose);
        img_usa_choose=mRootView.findViewById(R.id.img_usa_choose);
        img_sound = mRootView.findViewById(R.id.img_sound);
        img_set = mRootView.findViewById(R.id.img_set);
        channel_baram = mRootView.findViewById(R.id.channel_baram);
        channel_baram.setOnChangeListener(mAmChangeBarListener);
        // tv_channel and tv_fm_title are bound to the same R.id.tv_fm_title view, so writing
        // through either one changes the same large frequency text.
        tv_channel = mRootView.findViewById(R.id.tv_fm_title);
        channel_bar = mRootView.findViewById(R.id.channel_bar);
        channel_bar.setOnChangeListener(new ChannelScrollBar.OnChangeListener() {
            @Override
            public void onChanged(ChannelScrollBar channelScrollBar, boolean isUser) {
                mChannelFromUser = isUser;
                int ch = (int) (channelScrollBar.getChannel() * 100);
                int temp = mFmStep > 0 ? ch % mFmStep : 0;
                if (temp != 0){
                    ch = ch-temp;
                }
                float channel = (float) ch / 100;
                tv_channel.setText(String.format("%.2f", channel));
                itv_channel.setText(String.format("%.2f", channel));
            }

            @Override
            public void onStartTrackingTouch(ChannelScrollBar channelScrollBar) {
                mChannelMove = true;
                mHandler.postDelayed(mChannelRunnable, 100);
            }

            @Override
            public void onStopTrackingTouch(final ChannelScrollBar bar) {
                mChannelMove = false;
                try{
                    mHandler.removeCallbacks(mChannelRunnable);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mChannelFromUser = false;
                            byte[] w = EQ40OrderSet.write_fm_band_channel;
                            int ch =(int) (bar.getChannel() * 100);
                            int temp = mFmStep > 0 ? ch % mFmStep : 0;
                            if (temp != 0){
                                ch = ch-temp;
                            }
                            byte[] chbs = com.valnera.bt.Convert.intToBytes4HighLow(ch );
                            w[2] = chbs[2];
                            w[3] = chbs[3];
                            w[4] = (byte) mFmAmIndex ;
                            mIMain.writeData(w);
                        }
                    },150);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        img_band = mRootView.findViewById(R.id.img_band);
        img_ams = mRootView.findViewById(R.id.img_ams);
        //长按AMS
        img_ams.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIMain.writeData(EQ40OrderSet.write_ams_long);
                return true;
            }
        });
        img_search = mRootView.findViewById(R.id.img_search);
        tv_fm_chanle = mRootView.findViewById(R.id.tv_fm_chanle);
        img_sound.setOnClickListener(mClickListen);
        img_set.setOnClickListener(mClickListen);
        img_band.setOnClickListener(mClickListen);


        img_ams.setOnClickListener(mClickListen);
        img_search.setOnClickListener(mClickListen);
        tv_fm_chanle.setOnClickListener(mClickListen);
        tv_chan_p1=mRootView.findViewById(R.id.tv_chan_p1);
        tv_chan_p2=mRootView.findViewById(R.id.tv_chan_p2);
        tv_chan_p3=mRootView.findViewById(R.id.tv_chan_p3);
        tv_chan_p4=mRootView.findViewById(R.id.tv_chan_p4);
        tv_chan_p5=mRootView.findViewById(R.id.tv_chan_p5);
        tv_chan_p6=mRootView.findViewById(R.id.tv_chan_p6);
        tv_chan_p1.setOnClickListener(mClickListen);
        tv_chan_p2.setOnClickListener(mClickListen);
        tv_chan_p3.setOnClickListener(mClickListen);
        tv_chan_p4.setOnClickListener(mClickListen);
        tv_chan_p5.setOnClickListener(mClickListen);
        tv_chan_p6.setOnClickListener(mClickListen);
        tv_fm_title = mRootView.findViewById(R.id.tv_fm_title);
        tv_fm_uni = mRootView.findViewById(R.id.tv_fm_uni);
        TextUtil.setNoVerticalPaddingText(tv_fm_title,"89.00");
        TextUtil.setNoVerticalPaddingText(tv_fm_uni,"MHz");
        itv_channel = mRootView.findViewById(R.id.itv_channel);
        itv_channel_uni = mRootView.findViewById(R.id.itv_channel_uni);
        // Resizes the unit label's custom height and turns its bold off; the main itv_channel
        // keeps its settings and starts at "89.00" like tv_fm_title.
        itv_channel_uni.setmHeight(itv_channel_uni.getmHeight()+50);
        itv_channel_uni.setmBold(false);
        itv_channel.setText("89.00");
        view_back=mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);

    }

    @Override
    public void notice(String deviceAddress, UUID uuid, byte[] bytes) {
        super.notice(deviceAddress, uuid, bytes);
        String data = Convert.bytesToHexString(bytes).toUpperCase();
        if (data.startsWith(EQ40OrderSet.notice_0d02)) {
            // Band index byte: 1 to 3 give "FM1" to "FM3", and 4 and up give AM with the index
            // minus 3, so 5 gives "AM2".
            mFmAmIndex = Integer.valueOf(data.substring(4,6),16);
            if (mFmAmIndex<4){
                mFmAmTitle = "FM"+mFmAmIndex;
            }else{
                mFmAmTitle = "AM"+(mFmAmIndex-3);
            }
            // Six 16-bit preset values follow from character 6 to 30, so this branch needs at
            // least 30 hex characters. FM presets are in hundredths (9810 is 98.10) and AM presets
            // are in plain units.
            mP1Value  = Integer.valueOf(data.substring(6,10),16);
            mP2Value  = Integer.valueOf(data.substring(10,14),16);
            mP3Value  = Integer.valueOf(data.substring(14,18),16);
            mP4Value  = Integer.valueOf(data.substring(18,22),16);
            mP5Value  = Integer.valueOf(data.substring(22,26),16);
            mP6Value  = Integer.valueOf(data.substring(26,30),16);
            setP1P6Show();

            setFMAMTitleShow();
            setAMFMBarShow();

        } else if (data.startsWith(EQ40OrderSet.notice_channel_range)) {
            // Layout: FM start and end (4 hex chars each), FM step (1 byte), AM start and end, AM
            // step. The FM start and end are parsed but not applied to channel_bar here; only the
            // steps and the AM range are used.
            int fmChannelStart = Integer.parseInt(data.substring(4, 8), 16);
            int fmChannelEnd = Integer.parseInt(data.substring(8, 12), 16);
            mFmStep = Integer.parseInt(data.substring(12, 14), 16);
            int amChannelStart = Integer.parseInt(data.substring(14, 18), 16);
            int amChannelEnd = Integer.parseInt(data.substring(18, 22), 16);
            mAmStep = Integer.parseInt(data.substring(22, 24), 16);
            //设置调幅的频率范围
            if(channel_baram!=null) {
                // The end is passed before the start, in that order, to setChannelRange.
                channel_baram.setChannelRange(
                        amChannelEnd,
                        amChannelStart
                );
            }
        }else if (data.startsWith("0D05")) {
            //单、双声道
            mMonoStType = Integer.parseInt(data.substring(4, 6), 16);
            // The mono/stereo byte only updates the icon; the click handler reads the same field
            // to choose which mode to request next.
            setMonoShow();
        }else if (data.startsWith("0D07")) {
             //地区
            mLagType = Integer.parseInt(data.substring(4, 6), 16);
            setLagShow();
        }
        // The channel notice carries a 16-bit channel at characters 4 to 8 and the band index at 8
        // to 10. The length check skips shorter frames rather than failing on substring.
        if(data.startsWith(EQ40OrderSet.notice_0d01)) {
            if(data.length() >= 10) {
                mFmAmIndex = Integer.valueOf(data.substring(8, 10), 16);
                fmOrAmChannelValue = Integer.valueOf(data.substring(4, 8), 16);
                setFmAmChannelShow();
            }
        }
    }
    private void setLagShow(){
        // Only the marker whose index matches mLagType is visible; any value other than 0, 1 or 2
        // hides all three.
        if(img_asia_choose==null)return;
        img_asia_choose.setVisibility(mLagType == 0 ?View.VISIBLE:View.INVISIBLE);
        img_eru_choose.setVisibility(mLagType == 1 ?View.VISIBLE:View.INVISIBLE);
        img_usa_choose.setVisibility(mLagType == 2?View.VISIBLE:View.INVISIBLE);
    }
    private void setMonoShow(){
        // Returns early until the view exists, so an early notice is shown only once the view has
        // been built.
        if(img_sound==null)return;
        // A value of 0 picks the icon_sound_no drawable and any other value picks icon_sound_yes.
        Drawable dno = getActivity().getResources().getDrawable(R.mipmap.icon_sound_no);
        Drawable dyes = getActivity().getResources().getDrawable(R.mipmap.icon_sound_yes);
        img_sound.setBackground(mMonoStType ==0?dno:dyes);
    }
    /**
     * The band decides the format: while mFmAmIndex < 4 the presets are shown as MHz with two
     * decimals (9810 becomes "98.10"), otherwise as the raw AM number.
     */
    private void setP1P6Show(){
        if(tv_chan_p1==null)return;
        tv_chan_p1.setText(mFmAmIndex<4?String.format("%.2f",(float)mP1Value/100):String.valueOf(mP1Value));
        tv_chan_p2.setText(mFmAmIndex<4?String.format("%.2f",(float)mP2Value/100):String.valueOf(mP2Value));
        tv_chan_p3.setText(mFmAmIndex<4?String.format("%.2f",(float)mP3Value/100):String.valueOf(mP3Value));
        tv_chan_p4.setText(mFmAmIndex<4?String.format("%.2f",(float)mP4Value/100):String.valueOf(mP4Value));
        tv_chan_p5.setText(mFmAmIndex<4?String.format("%.2f",(float)mP5Value/100):String.valueOf(mP5Value));
        tv_chan_p6.setText(mFmAmIndex<4?String.format("%.2f",(float)mP6Value/100):String.valueOf(mP6Value));
    }
    /**
     * Last channel reported by the device, in hundredths of a MHz for FM or plain AM units,
     * depending on mFmAmIndex.
     */
    private int fmOrAmChannelValue;
    /**
     * The text always follows the device value, but the bar is moved only when neither a user
     * change nor a drag is in progress. If the last change came from the user and the drag has
     * ended, the value is left alone and only the flag is cleared, so the next notice can position
     * the bar again.
     */
    private void setFmAmChannelShow() {
        if (channel_bar == null || channel_baram == null) return;
        if (mFmAmIndex < 4) {
            float channel = (float) fmOrAmChannelValue / 100;
            tv_channel.setText(String.format("%.2f", channel));
            itv_channel.setText(String.format("%.2f", channel));
            if (!mChannelFromUser) {
                if (!mChannelMove) {
                    channel_bar.setChannel(fmOrAmChannelValue / 100f);
                }
            } else {
                if (!mChannelMove) {
                    mChannelFromUser = false;
                }
            }
        }else {
            tv_channel.setText(String.valueOf(fmOrAmChannelValue));
            itv_channel.setText(String.valueOf(fmOrAmChannelValue));
            if (!mChannelFromUser) {
                if (!mChannelMove) {
                    channel_baram.setChannel(fmOrAmChannelValue);
                }
            } else {
                if (!mChannelMove) {
                    mChannelFromUser = false;
                }
            }
        }
    }

    /*AM 调整频率*/
    private AMChannelScrollBar.OnChangeListener mAmChangeBarListener = new AMChannelScrollBar.OnChangeListener() {
        @Override
        public void onChanged(AMChannelScrollBar amChannelScrollBar, boolean isUser) {
            mChannelFromUser = isUser;
            int channel = (int) amChannelScrollBar.getChannel();
            if(mAmStep > 0) {
                if ((float) channel % mAmStep == 0) {
                    itv_channel.setText(String.valueOf(channel));
                    tv_channel.setText(String.valueOf(channel));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(final AMChannelScrollBar amChannelScrollBar) {
            mChannelMove = true;
            mHandler.postDelayed(mChannelRunnable, 100);
        }

        @Override
        public void onStopTrackingTouch(final AMChannelScrollBar bar) {
            mChannelMove = false;
            try{
                mHandler.removeCallbacks(mChannelRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChannelFromUser = false;
                        byte[] w = EQ40OrderSet.write_fm_band_channel;
                        int ch =(int) bar.getChannel();
                        if(mAmStep>0){
                            int i = ch % mAmStep;
                            if(i!=0){
                                ch -=i ;
                            }
                        }
                        byte[] chbs = com.valnera.bt.Convert.intToBytes4HighLow(ch);
                        w[2] = chbs[2];
                        w[3] = chbs[3];
                        w[4] = (byte) mFmAmIndex ;
                        mIMain.writeData(w);
                    }
                },150);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    //fm或am 滑动时定时发送频率
    private final Runnable mChannelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mChannelMove) {
                byte[] w = EQ40OrderSet.write_fm_band_channel;
                int ch;
                w[4] = (byte) mFmAmIndex;
                if(mFmAmIndex>3){
                    ch =(int)channel_baram.getChannel();
                    if(mAmStep>0){
                        int i = ch % mAmStep;
                        if(i!=0){
                            ch -=i ;
                        }
                    }

                }else {
                    ch =(int) (channel_bar.getChannel()*100);
                    int i = mFmStep > 0 ? ch % mFmStep : 0;
                    if(i!=0){
                        ch -=i ;
                    }
                }
                byte[] chbs = com.valnera.bt.Convert.intToBytes4HighLow(ch);
                w[2] = chbs[2];
                w[3] = chbs[3];
                mIMain.writeData(w);
                // Rescheduling only inside the mChannelMove check makes the loop stop by itself
                // once the touch ends, even without removeCallbacks.
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Built in notice() from the band byte, and empty until the first band notice arrives.
     */
    private String mFmAmTitle = "";
    /*设置fm是AM频道*/
    private void setFMAMTitleShow() {
        if (tv_fm_chanle == null) return;
        tv_fm_chanle.setText(mFmAmTitle);
    }

    /**
     * The band index decides FM versus AM everywhere in this class: values below 4 count as FM and
     * 4 and up as AM. It is also written into byte 4 of every channel command.
     */
    private int mFmAmIndex = 0x01; //0x01 FM1   0x04 AM1
    private int mMonoStType=0;//单、双声道
    /**
     * Changed only by notices. A tap on a region sends a command and leaves the marker unchanged
     * until the device replies.
     */
    private int mLagType=0;//地区  0：亚洲  1：欧洲 2美国
    private int mP1Value=0;
    private int mP2Value=0;
    private int mP3Value=0;
    private int mP4Value=0;
    private int mP5Value=0;
    private int mP6Value=0;

    /**
     * 显示 fm的滚动条 或 am的滚动条
     */
    private void setAMFMBarShow() {
        if (channel_bar == null || channel_baram == null) return;
        if (mFmAmIndex < 4) {
            channel_bar.setVisibility(View.VISIBLE);
            channel_baram.setVisibility(View.INVISIBLE);
        } else {
            channel_bar.setVisibility(View.INVISIBLE);
            channel_baram.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.img_sound:
                    // Sends the opposite of the current state: stereo when mMonoStType is 0,
                    // otherwise mono. The icon changes only when the device reports back.
                    mIMain.writeData( mMonoStType==0?EQ40OrderSet.write_mode_st: EQ40OrderSet.write_mode_mono);
                    break;
                case R.id.img_set:
                    // Opens the region picker overlay, which closes through img_dialog_close or a
                    // tap on the overlay itself.
                    ctl_dialog_map.setVisibility(View.VISIBLE);
                    break;
                case R.id.img_band:
                    mIMain.writeData(EQ40OrderSet.write_band);
                    break;
                case R.id.img_ams:
                    mIMain.writeData(EQ40OrderSet.write_ams_short);
                    break;
                case R.id.img_search:
                    mIMain.writeData(EQ40OrderSet.write_fm_search);
                    break;
                case R.id.tv_chan_p1:
                    chooseChanShow(CHAN_P1);
                    mIMain.writeData(EQ40OrderSet.write_fm_channel1);
                    break;
                case R.id.tv_chan_p2:
                    chooseChanShow(CHAN_P2);
                    mIMain.writeData(EQ40OrderSet.write_fm_channel2);
                    break;
                case R.id.tv_chan_p3:
                    chooseChanShow(CHAN_P3);
                    mIMain.writeData(EQ40OrderSet.write_fm_channel3);
                    break;
                case R.id.tv_chan_p4:
                    chooseChanShow(CHAN_P4);
                    mIMain.writeData(EQ40OrderSet.write_fm_channel4);
                    break;
                case R.id.tv_chan_p5:
                    chooseChanShow(CHAN_P5);
                    mIMain.writeData(EQ40OrderSet.write_fm_channel5);
                    break;
                case R.id.tv_chan_p6:
                    chooseChanShow(CHAN_P6);
                    mIMain.writeData(EQ40OrderSet.write_fm_channel6);
                    break;
                case R.id.view_asia:
                    mIMain.writeData(EQ40OrderSet.write_lag_asia);
                    break;
                case R.id.view_eru:
                    mIMain.writeData(EQ40OrderSet.write_lag_eru);
                    break;
                case R.id.view_usa:
                    mIMain.writeData(EQ40OrderSet.write_lag_usa);
                    break;
                case R.id.view_back:
                    ((NewDsp40Activity)getActivity()).backFragment();
                    break;
                case R.id.img_dialog_close:
                case R.id.ctl_dialog_map:
                    ctl_dialog_map.setVisibility(View.GONE);
                    break;
            }
        }
    };


}
