/*
 * Shows the music player screen for USB, SD or Bluetooth playback on a device reached through BLE
 * notifications and writes. notice turns each notification into an uppercase hex string and
 * matches its prefix against EQ40OrderSet constants. It stores the parsed value in a field and
 * calls the matching set…Show method, which does nothing while its view is absent. Button clicks
 * send fixed command arrays through mIMain.writeData. The track position lives in mBaseViewModel:
 * device notices and a one-second Handler ticker write it, and an observer set in initData copies
 * it to the text and seek bar.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.base.BaseFragment;

import java.util.UUID;

public class UsbSDBtFragment extends BaseFragment {
    /**
     * 循环
     */
    public final static int MUSIC_PLAY_MODE_LOOP = 0;
    /**
     * 顺序
     */
    public final static int MUSIC_PLAY_MODE_BROWSE = 1;
    /**
     * 单曲
     */
    public final static int MUSIC_PLAY_MODE_SINGLE = 2;
    /**
     * 随机
     */
    public  final static int MUSIC_PLAY_MODE_RANDOM = 3;
    /**
     * 上一首
     */
    private ImageView uiv_last;
    /**
     * 下一首
     */
    private ImageView uiv_next;
    /**
     * 播放或者暂停
     */
    private ImageView uiv_play_pause;
    /**
     * tv_person_value shows mSinger and tv_zhuanji_value shows mZhuanJi; both stay visible in BT
     * mode, unlike the time and title views.
     */
    TextView tv_person_value,tv_zhuanji_value,tv_music_title,tv_music_position,tv_music_duration;
    private SeekBar bar_time;
    private ImageView img_model;
    private View view_back;
    private TextView tv_head_t;//USB/SD/BT
    /**
     * These hold the last position and length from the device, so setMusicTimeShow can redraw them
     * when the view is recreated.
     */
    private int mCuTime;//当前时间 秒数
    private int mAllTime;//总共时间 秒数
    /**
     * Both start empty, so the singer and album setters leave the layout text untouched until a
     * notice fills them.
     */
    private String  mZhuanJi = "",  mSinger = "";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment, and the ticker runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by play and pause notices; it gates both the ticker and the play/pause icon.
     */
    private boolean mMusicPlay = false;

    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         // Each control sends one fixed command and changes no local state; the screen updates
         // only when the device answers with a notice.
         switch (v.getId()){
             case R.id.img_model://播放模式，
                 sendMusicMode();
                 break;
             case R.id.uiv_last://上一首
                 mIMain.writeData(EQ40OrderSet.write_last_click);
                 break;
             case R.id.uiv_play_pause://播放或者暂停
                 mIMain.writeData(EQ40OrderSet.write_play_pause);
                 break;
             case R.id.uiv_next://下一首
                 mIMain.writeData(EQ40OrderSet.write_next_click);
                 break;
             case R.id.view_back:
                 ((NewDsp40Activity)(getActivity())).backFragment();
                 break;
         }

        }
    };

    /**
     * Follows the device: changed only by the play-mode notice, never by sending a mode command.
     */
    private int mPlayMode = MUSIC_PLAY_MODE_LOOP;//播放模式
    /**
     * 发送音乐切换命令
     */
    private void sendMusicMode() {
        // temp is the same array object as the constant, not a copy, so the mode byte written at
        // index 2 stays in it after the send.
        byte[] temp = EQ40OrderSet.write_play_music_mode;
        // Requests the mode after the current one, wrapping 0→1→2→3→0; e.g. mode 2 sends 3 and
        // mode 3 sends 0.
        if (mPlayMode == MUSIC_PLAY_MODE_RANDOM) {
            temp[2] = MUSIC_PLAY_MODE_LOOP;
        } else {
            temp[2] = (byte) (mPlayMode + 1);
        }
        mIMain.writeData(temp);
    }




    /**
     * 音乐名称
     */
    private String mMusicName = "";
    /**
     * Null means no ticker is scheduled; startMusicRun relies on that to avoid posting a second
     * one.
     */
    private Runnable mMusicRun = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations, so the views are found and listeners set
        // only once. initData runs for every view, whose lifecycle the observers follow.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_usb_sd_bt, container, false);
            initView();
        }
        initData();
        //避免加载fragment重叠错误的代码
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initData() {
        // Replays the stored fields into the views so a recreated view shows the last known state
        // before new notices arrive.
        setHeadTitleShow();
        setPlayModeShow();
        setMusicTimeShow();
        setMusicNameShow();
        setSingerShow();
        setZhuanJiShow();
        //监听音乐播放的时间
        mBaseViewModel.getMusicPositionListData().observe(getViewLifecycleOwner(), position->{
            if (tv_music_position != null && bar_time != null) {
                tv_music_position.setText(Convert.second2MMSS(position));
            }
            bar_time.setProgress(position);
        });
        //监听音乐播放状态
        mBaseViewModel.getMusicStateListData().observe(getViewLifecycleOwner(), playing -> {
        });
        // The ticker stopped in onDestroy runs again while the music plays.
        if (mMusicPlay && (mHeadTitle.equals("USB") || mHeadTitle.equals("SD"))) {
            startMusicRun();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the runnable, which refers to the fragment, stops reposting
        // once the fragment is destroyed.
        stopMusicRun();
    }
    /**
     * 停止走时间
     */
    private void stopMusicRun() {
        if (mMusicRun != null) {
            mHandler.removeCallbacks(mMusicRun);
            mMusicRun = null;
        }
    }
    /**
     * 开始走时间
     */
    private void startMusicRun() {
        if (mMusicRun == null) {
            mMusicRun = new Runnable() {
                @Override
                public void run() {
                    // Each tick adds one second to the view-model position and reschedules itself
                    // only while playing; with mMusicPlay false it stops without clearing
                    // mMusicRun.
                    if (mMusicPlay) {
                        if (mBaseViewModel != null) {
                            int time = mBaseViewModel.getMusicPositionListData().getValue();
                            mBaseViewModel.setMusicPosition(time+1);
                        }
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };
            // The first tick runs at once, so position 90 becomes 91 immediately and 92 a second
            // later.
            mHandler.post(mMusicRun);
        }
    }
    private void initView() {
        tv_person_value = mRootView.findViewById(R.id.tv_person_value);
        tv_zhuanji_value = mRootView.findViewById(R.id.tv_zhuanji_value);
        tv_music_title = mRootView.findViewById(R.id.tv_music_title);
        tv_music_position = mRootView.findViewById(R.id.tv_music_position);
        tv_music_duration = mRootView.findViewById(R.id.tv_music_duration);
        bar_time = mRootView.findViewById(R.id.bar_time);
        // Consumes every touch so the user cannot drag the bar; only code moves it.
        bar_time.setOnTouchListener((view, motionEvent) -> true);
        img_model = mRootView.findViewById(R.id.img_model);
        img_model.setOnClickListener(mClickListen);
        tv_head_t = mRootView.findViewById(R.id.tv_head_t);
        view_back = mRootView.findViewById(R.id.view_back);
        view_back. setOnClickListener(mClickListen);
        uiv_last = mRootView.findViewById(R.id.uiv_last);
        uiv_last.setOnClickListener(mClickListen);
        uiv_play_pause = mRootView.findViewById(R.id.uiv_play_pause);
        uiv_play_pause.setOnClickListener(mClickListen);
        uiv_next = mRootView.findViewById(R.id.uiv_next);
        uiv_next.setOnClickListener(mClickListen);
    }
    private String mHeadTitle = "";
    private String name_unicode_hex = "";
    @Override
    public void notice(String macAddress, UUID type, byte[] value) {
        // Each notification goes to the first prefix in this chain that it starts with, so the
        // order of the tests decides which branch handles a value.
        String gatt_str = Convert.bytesToHexString(value).toUpperCase();
        Log.d("HYT-USB","notice: "+gatt_str);
        if (gatt_str.startsWith(EQ40OrderSet.notice_mode_usb)){//USB模式
            mHeadTitle = "USB";
            setHeadTitleShow();
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_mode_sd)){//sd模式
            mHeadTitle = "SD";
            setHeadTitleShow();
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_mode_bt)){//蓝牙模式
            mHeadTitle = "BT";
            setHeadTitleShow();
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_play_mode)){//播放模式，循环顺序和单曲
            // Characters 4–6 are the third byte; a value outside 0–3 is stored but leaves the icon
            // as it was.
            mPlayMode = Integer.valueOf(gatt_str.substring(4, 6), 16);
            setPlayModeShow();
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_music_current_position)){//当前音乐时间
            // Characters 4–8 and 8–12 are 16-bit big-endian seconds: if they read 005A012C,
            // mCuTime becomes 90 and mAllTime 300.
            mCuTime = Integer.valueOf(gatt_str.substring(4,8),16);
            if (mBaseViewModel != null) {
                // Writing the device's figure replaces whatever count the ticker had reached.
                mBaseViewModel.setMusicPosition(mCuTime);
            }
            mAllTime = Integer.valueOf(gatt_str.substring(8,12),16);
            setMusicTimeShow();
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_current_music_name_unicode_stop)){//蓝牙模式/音乐名称
            // substring(8) drops the first four bytes; this final chunk joins any buffered chunks
            // before the whole buffer is decoded and cleared.
            name_unicode_hex += gatt_str.substring(8);
            mMusicName = Convert.notice2unicode(name_unicode_hex);
            mMusicName = Convert.unicodeToString(mMusicName);
            setMusicNameShow();
            name_unicode_hex = "";
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_current_music_title_unicode_stop)){//不清楚是啥
            // Discards the buffered chunks without showing them.
            name_unicode_hex = "";
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_current_music_singer_unicode_stop)){//歌手
            // The buffer is shared, so whichever end notice arrives takes every chunk buffered
            // since the last clear.
            name_unicode_hex += gatt_str.substring(8);
            mSinger = Convert.unicodeToString(Convert.notice2unicode(name_unicode_hex));
            setSingerShow();
            name_unicode_hex = "";
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_current_music_zhuanji_unicode_stop)){//专辑名称
            name_unicode_hex += gatt_str.substring(8);
            mZhuanJi = Convert.unicodeToString(Convert.notice2unicode(name_unicode_hex));
            setZhuanJiShow();
            name_unicode_hex = "";
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_current_music_name_unicode)){//蓝牙模式/音乐名称
            // Middle chunks only accumulate; nothing is shown until an end notice closes the
            // sequence.
            name_unicode_hex += gatt_str.substring(8);
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_pause)){//音乐停止
            mMusicPlay = false;
            setMusicPlayShow();
            // Clearing mMusicRun lets the next play notice schedule a fresh ticker.
            stopMusicRun();
        }else if (gatt_str.startsWith(EQ40OrderSet.notice_play)){//音乐播放
            mMusicPlay = true;
            setMusicPlayShow();
            // BT is left out because setHeadTitleShow hides the time views in that mode.
            if (mHeadTitle.equals("USB") || mHeadTitle.equals("SD")) {
                startMusicRun();
            }
        }
    }
    /**
     * 设置音乐的播放暂停样式
     */
    private void setMusicPlayShow() {
        if(uiv_play_pause==null){
            return;
        }
        Drawable play = getResources().getDrawable(R.mipmap.icon_music_play);
        Drawable pause = getResources().getDrawable(R.mipmap.icon_music_pause);
        //将播放，暂停背景设置
        uiv_play_pause.setBackground(mMusicPlay?pause:play);
    }
    /**
     * 设置专辑名称
     */
    private void setZhuanJiShow() {
    if (tv_zhuanji_value!=null) {
        // An empty value keeps whatever the view already shows; the singer and title setters
        // follow the same rule.
        if (!mZhuanJi.isEmpty()) {
            tv_zhuanji_value.setText(mZhuanJi);
        }
    }
    }

    /**
     * 设置歌手名称
     */
    private void setSingerShow() {
        if (tv_person_value!=null) {
            if (!mSinger.isEmpty()) {
                tv_person_value.setText(mSinger);
            }
        }
    }
    /**
     * 设置播放的音乐名称
     */
    private void setMusicNameShow() {
        if (tv_music_title!=null) {
            if (!mMusicName.isEmpty()) {
                tv_music_title.setText(mMusicName);
            }
        }
    }
    /**
     * 设置音乐时间长度
     */
    private void setMusicTimeShow() {
        if (tv_music_duration != null && tv_music_position != null) {
            tv_music_position.setText(Convert.second2MMSS(mCuTime));
            tv_music_duration.setText(Convert.second2MMSS(mAllTime));
            // The maximum is the track length in seconds, so position seconds map straight onto
            // progress.
            bar_time.setMax(mAllTime);
            bar_time.setProgress(mCuTime);
        }
    }

    /**
     * 更具播放模式来更新UI界面
     */
    private void setPlayModeShow() {
        if(img_model==null){
            return;
        }
        Drawable browse =  getResources().getDrawable(R.mipmap.icon_music_mode_browser);
        Drawable single =  getResources().getDrawable(R.mipmap.icon_music_mode_single);
        Drawable loop =  getResources().getDrawable(R.mipmap.icon_music_mode_loop);
        Drawable random =  getResources().getDrawable(R.mipmap.icon_music_mode_room);
        // Only the four known modes change the icon; any other value keeps the previous
        // background.
        if (mPlayMode == MUSIC_PLAY_MODE_LOOP) {
            img_model.setBackground(loop);
        }else if (mPlayMode == MUSIC_PLAY_MODE_BROWSE) {
            img_model.setBackground(browse);
        }else if (mPlayMode == MUSIC_PLAY_MODE_SINGLE) {
            img_model.setBackground(single);
        }else if (mPlayMode == MUSIC_PLAY_MODE_RANDOM) {
            img_model.setBackground(random);
        }
    }
    /**
     * With an empty mHeadTitle (before any mode notice), the non-BT branch runs and every control
     * is shown.
     */
    private void setHeadTitleShow() {
        if(tv_head_t==null){
            return;
        }
        tv_head_t.setText(mHeadTitle);
        // BT hides the seek bar, both times, the title and the mode button; the singer and album
        // views are not touched here.
        if (mHeadTitle.equals("BT")){
            bar_time.setVisibility(View.INVISIBLE);
            tv_music_position.setVisibility(View.INVISIBLE);
            tv_music_duration.setVisibility(View.INVISIBLE);
            tv_music_title.setVisibility(View.INVISIBLE);
            img_model.setVisibility(View.INVISIBLE);
        }else {
            bar_time.setVisibility(View.VISIBLE);
            tv_music_position.setVisibility(View.VISIBLE);
            tv_music_duration.setVisibility(View.VISIBLE);
            tv_music_title.setVisibility(View.VISIBLE);
            img_model.setVisibility(View.VISIBLE);
        }
    }
}
