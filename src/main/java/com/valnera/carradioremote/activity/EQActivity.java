/*
 * Shows a 40-band equalizer editor for the device reached through BtService and turns user edits
 * into writes of EQ40OrderSet command arrays. onCreate builds the views and band list, binds
 * BtService and posts a full sync request 500 ms later. Frames from the service reach mHandler and
 * then notice, which fills mEQList from multi-frame gain and Q dumps or from single-band updates
 * and refreshes the adapter. While a seek bar is dragged, mEQChangeRunable sends the current band,
 * Q and gain every 100 ms, and band updates from the device are ignored until the drag ends.
 */
package com.valnera.carradioremote.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.valnera.bt.BtCallback;
import com.valnera.bt.BtService;
import com.valnera.bt.Convert;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.adapter.EqItemAdapter;
import com.valnera.carradioremote.adapter.item.EqItem;
import com.valnera.carradioremote.base.IMain;
import com.valnera.carradioremote.fragment.FourTenEq.EQ40OrderSet;

import java.util.ArrayList;
import java.util.Locale;

public class EQActivity extends AppCompatActivity implements IMain {

    /**
     * Preset codes compared with byte 2 of a notice_8900 frame in setEqTypeShow; for example 6
     * highlights the user button.
     */
    private  int EQ_TYPE_USER = 6;
    private  int EQ_TYPE_NORMAL = 0;
    private  int EQ_TYPE_POP = 1;
    private  int EQ_TYPE_ROCK = 2;
    private  int EQ_TYPE_JAZZ = 3;
    private  int EQ_TYPE_CLASSIC = 4;
    private  int EQ_TYPE_COUNTRY = 5;

    private ImageView img_back;
    private RecyclerView rl_content;
    private BtService mBtService;
    private int mEqGain;
    private ArrayList<EqItem> mEQList;

    /**
     * Built on the looper of the main thread that constructs the activity, so frames posted
     * through the service's Messenger are handled where views may be changed.
     */
    private Handler mHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (BtCallback.MESSAGE_BLE_STATE == msg.what) {
                // connection state changes need no handling on this screen
            }else if(BtCallback.MESSAGE_BLE_CHARACTERISTIC_CHANGED == msg.what){   // 收到数据
                Bundle bundle = msg.getData();
                byte[] data = bundle.getByteArray(BtCallback.EXTRA_BLE_VALUE);
                notice((String) msg.obj, data);
            }
        }
    };

    private ServiceConnection mBtServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ToastUtils.show("正在加载数据...");

            // Registers mHandler as the service's receiver; NewDsp40Activity calls setMessenger
            // again in its onStart to take the frames back.
            mBtService = ((BtService.BtBinder) service).getService();
            mBtService.setMessenger(new Messenger(mHandler));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Preset and save buttons send their fixed command array unchanged; a tap on the overlay
     * parent only closes the Q editor, while confirm sends the typed Q first.
     */
    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_eq_user:
                    writeData(EQ40OrderSet.eq_type_user);
                    break;
                case R.id.tv_eq_stand:
                    writeData(EQ40OrderSet.eq_type_normal);
                    break;
                case R.id.tv_eq_pop:
                    writeData(EQ40OrderSet.eq_type_pop);
                    break;
                case R.id.tv_eq_class:
                    writeData(EQ40OrderSet.eq_type_classic);
                    break;
                case R.id.tv_eq_rock:
                    writeData(EQ40OrderSet.eq_type_rock);
                    break;
                case R.id.tv_eq_jazz:
                    writeData(EQ40OrderSet.eq_type_jazz);
                    break;
                case R.id.tv_eq_pinghua:
                    writeData(EQ40OrderSet.eq_type_country);
                    break;
                case R.id.tv_eq_vocal:
                    writeData(EQ40OrderSet.eq_type_vocal);
                    break;
                case R.id.tv_eq_club:
                    writeData(EQ40OrderSet.eq_type_club);
                    break;
                case R.id.ctl_q_parent:
                    hideQEditDialog();
                    break;
                case R.id.tv_q_confirm:
                    sendQValue();
                    hideQEditDialog();
                    break;
                case R.id.tv_eq_save:
                    writeData(EQ40OrderSet.eq_save);
                    break;
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };

    private Runnable mEQChangeRunable = new Runnable() {
        @Override
        public void run() {
            // eqBuf is the EQ40OrderSet.eq_set array itself, filled in place. Example: dragging
            // band 5 with Q 20 to gain 12 sends bytes 2 to 4 as 5, 20, 12.
            byte[] eqBuf = EQ40OrderSet.eq_set;
            eqBuf[2] = (byte) mEqIndex;
            eqBuf[3] = (byte) mEQList.get(mEqIndex).getqValue();
            eqBuf[4] = (byte) mEqGain;
            writeData(eqBuf);

            Log.d("HYT", "run - change: " + Convert.bytesToHexString(eqBuf));
            // Reposts itself, so writes repeat every 100 ms until onEQSbScrollStop removes the
            // callback.
            mHandler.postDelayed(mEQChangeRunable, 100);
        }
    };

    private int mEqIndex = 0;
    /**
     * True between scroll start and stop; notice skips single-band updates while it is set, so
     * device reports do not reset the bar being moved.
     */
    private boolean mEQBarMove = false;

    private EqItemAdapter.OnItemClickListener mEqListeClickListen = new EqItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onQClick(int position, int qValue) {
            showQEditDialog(position, qValue);
        }

        @Override
        public void onEQSbScrollStart(int currPosition, SeekBar seekBar) {

            mEQBarMove = true;

            // First send comes 150 ms after the touch begins; later ones come from the runnable's
            // own 100 ms repost.
            mHandler.postDelayed(mEQChangeRunable, 50 * 3);

        }

        @Override
        public void onEQSbScrollChange(final int currPosition, SeekBar seekBar, int eq, Boolean isFromUser) {
                // Only records band and gain; the timer does the sending, so a fast drag gives at
                // most one write per 100 ms instead of one per progress step.
                mEqIndex = currPosition;

                // Clamps to 0 to 24, e.g. 30 becomes 24 and -2 becomes 0.
                if (eq > 24) {
                    eq = 24;
                } else if (eq < 0) {
                    eq = 0;
                }

                mEqGain =  eq;
        }

        @Override
        public void onEQSbScrollStop(int currPostion, final SeekBar seekBar) {

            mEQBarMove = false;

            // Cancels the pending repeat; without it the self-posting runnable would keep writing
            // after the finger lifts.
            mHandler.removeCallbacks(mEQChangeRunable);

            try {
                // One last write 100 ms after release, taking the gain from the bar's own progress
                // rather than mEqGain.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] eqBuf = EQ40OrderSet.eq_set;
                        eqBuf[2] = (byte) mEqIndex;
                        eqBuf[3] = (byte) mEQList.get(mEqIndex).getqValue();
                        eqBuf[4] = (byte) seekBar.getProgress();

                        writeData(eqBuf);

                        Log.d("HYT", "run stop: " + Convert.bytesToHexString(eqBuf));
                    }
                }, 100);
            }catch(Exception e){

            }
        }
    };

    /**
     * Reads Q as a decimal from 0 to 5 and sends it in tenths for band mCuItemPosition, e.g. 2.5
     * becomes 25; text that fails to parse or is out of range sends nothing.
     */
    private void sendQValue() {
        try {
            Float newQ = Float.valueOf(edt_q.getText().toString());
            if (!(newQ >= 0 && newQ <= 5)) {
                return;
            }

            // The cast truncates, so 2.57 becomes 25.
            int newQi = (int) (newQ * 10);

            byte[] qBuf = EQ40OrderSet.eq_set;
            qBuf[2] = (byte) mCuItemPosition;
            qBuf[3] = (byte) newQi;

            EqItem eqItem = mEQList.get(mCuItemPosition);
            if (eqItem != null) {
                // Byte 4 repeats the band's stored gain so only Q changes on the device.
                qBuf[4] = (byte) eqItem.getEq();
            }

            writeData(qBuf);
        }catch (Exception e){

        }
    }

    ConstraintLayout ctl_q_parent;
    EditText edt_q;
    TextView tv_q_confirm;

    TextView tv_eq_user, tv_eq_stand, tv_eq_pop, tv_eq_class, tv_eq_rock
            , tv_eq_jazz, tv_eq_pinghua, tv_eq_vocal, tv_eq_club, tv_eq_save;
    private EqItemAdapter mAdapter;
    /**
     * Band whose Q is open in the overlay; set by showQEditDialog and read by sendQValue.
     */
    private int mCuItemPosition = 0;
    private Integer eqType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);

        initView();
        initData();
        initService();
    }

    /**
     * Requests a full resync 500 ms after onCreate. Until onServiceConnected sets mBtService,
     * writeData only shows the not-connected toast.
     */
    private void initData() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeData(EQ40OrderSet.syn_data);
            }
        }, 500);
    }

    private void initView() {
        tv_eq_user = findViewById(R.id.tv_eq_user);
        tv_eq_stand = findViewById(R.id.tv_eq_stand);
        tv_eq_pop = findViewById(R.id.tv_eq_pop);
        tv_eq_class = findViewById(R.id.tv_eq_class);
        tv_eq_rock = findViewById(R.id.tv_eq_rock);
        tv_eq_jazz = findViewById(R.id.tv_eq_jazz);
        tv_eq_pinghua = findViewById(R.id.tv_eq_pinghua);
        tv_eq_vocal = findViewById(R.id.tv_eq_vocal);
        tv_eq_club = findViewById(R.id.tv_eq_club);

        tv_eq_user.setOnClickListener(mClickListen);
        tv_eq_stand.setOnClickListener(mClickListen);
        tv_eq_pop.setOnClickListener(mClickListen);
        tv_eq_class.setOnClickListener(mClickListen);
        tv_eq_rock.setOnClickListener(mClickListen);
        tv_eq_jazz.setOnClickListener(mClickListen);
        tv_eq_pinghua.setOnClickListener(mClickListen);
        tv_eq_vocal.setOnClickListener(mClickListen);
        tv_eq_club.setOnClickListener(mClickListen);

        ctl_q_parent = findViewById(R.id.ctl_q_parent);
        ctl_q_parent.setOnClickListener(mClickListen);
        edt_q = findViewById(R.id.edt_q);
        tv_q_confirm = findViewById(R.id.tv_q_confirm);
        tv_q_confirm.setOnClickListener(mClickListen);

        tv_eq_save = findViewById(R.id.tv_eq_save);
        img_back = findViewById(R.id.img_back);
        tv_eq_save.setOnClickListener(mClickListen);
        img_back.setOnClickListener(mClickListen);

        rl_content = findViewById(R.id.rl_content);

        initRelView();
    }

    private void initRelView() {
        mEQList = new ArrayList<>();

        // Forty bands labelled 1 to 40 with Q 0; the sync dumps then fill gains and Qs by list
        // position.
        for (int i = 0; i < 40; i++) {
            EqItem item = new EqItem();
            item.setmName((i + 1) + "");
            item.setPlName(EqItem.getPlName(i));
            item.setqValue(0);
            mEQList.add(item);
        }

        mAdapter = new EqItemAdapter(EQActivity.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(EQActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rl_content.setLayoutManager(mLayoutManager);

        mAdapter.setList(mEQList);
        rl_content.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(mEqListeClickListen);
    }

    private void initService() {
        Intent bindIntent = new Intent(EQActivity.this, BtService.class);
        bindIntent.setPackage(getPackageName());
        bindService(bindIntent, mBtServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mBtServiceConnection != null){
            unbindService(mBtServiceConnection);
        }
    }

    /**
     * Dispatches a frame by prefix: notice_8900 carries the preset code and a chunk of gains,
     * notice_8902 a chunk of Qs, notice_8901 one band's index, Q and gain. The hex is upper-cased
     * so prefix checks match, and offsets count two characters per byte, so substring(4, 6) is
     * byte 2.
     */
    private void notice(String address, byte[] value) {
        Log.d("HYT-Activity2", "notice: " + Convert.bytesToHexString(value));

        String result = Convert.bytesToHexString(value).toUpperCase();

        if(result.startsWith(EQ40OrderSet.notice_8900)){
            //eq数据
            eqType = Integer.valueOf(result.substring(4, 6), 16);
            setEqTypeShow();
            Integer sequence = Integer.valueOf(result.substring(6, 8), 16);
            // Chunks append in arrival order until a frame with sequence 3; then the joined bytes
            // are applied to bands from 0 up and the buffer is emptied. Example: bytes p0 p1 06 03
            // then gains sets preset 6 and completes the dump.
            m8900DataALL += result.substring(8);

            if (sequence == 3) {
                handEqAllData();
                m8900DataALL = "";
            }
        }else if(result.startsWith(EQ40OrderSet.notice_8902)){
            //q的值
            Integer sequence = Integer.valueOf(result.substring(4, 6), 16);
            // Same scheme as the gain dump but with no preset byte, so the sequence is byte 2 and
            // the payload starts at byte 3.
            m8902DataALL += result.substring(6);

            if (sequence == 3) {
                handQAllData();
                m8902DataALL = "";
            }
        }else if(result.startsWith(EQ40OrderSet.notice_8901)){
            int index = Integer.valueOf(result.substring(4, 6), 16);
            int qValue = Integer.valueOf(result.substring(6, 8), 16);
            int eqValue = Integer.valueOf(result.substring(8, 10), 16);

            if(!mEQBarMove){
                setIndexEQShow(index, qValue, eqValue);
            }
        }
    }

    private void setIndexEQShow(int index, int qValue, int eqValue){
        if (mAdapter == null || rl_content == null || mEQList == null) {
            return;
        }

        EqItem eqItem = mEQList.get(index);
        eqItem.setqValue(qValue);
        eqItem.setEq(eqValue);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the button whose code matches eqType and resets the other six; the vocal and club
     * buttons are not compared and keep their background.
     */
    private void setEqTypeShow() {
        if (tv_eq_user == null) {
            return;
        }

        Drawable selectDrawable = getResources().getDrawable(R.mipmap.icon_bt_delay_select_bg);
        Drawable unSelectDrawable = getResources().getDrawable(R.mipmap.icon_bt_delay_onselect_bg);

        // eqType is unboxed here; notice assigns it just before each call, so it is not null.
        tv_eq_user.setBackground(eqType == this.EQ_TYPE_USER ? selectDrawable : unSelectDrawable);
        tv_eq_stand.setBackground(eqType == this.EQ_TYPE_NORMAL ? selectDrawable : unSelectDrawable);
        tv_eq_pop.setBackground(eqType == this.EQ_TYPE_POP ? selectDrawable : unSelectDrawable);
        tv_eq_class.setBackground(eqType == this.EQ_TYPE_CLASSIC ? selectDrawable : unSelectDrawable);
        tv_eq_rock.setBackground(eqType == this.EQ_TYPE_ROCK ? selectDrawable : unSelectDrawable);
        tv_eq_jazz.setBackground(eqType == this.EQ_TYPE_JAZZ ? selectDrawable : unSelectDrawable);
        tv_eq_pinghua.setBackground(eqType == this.EQ_TYPE_COUNTRY ? selectDrawable : unSelectDrawable);
    }

    private void handQAllData() {
        // Decoded byte i becomes the Q of band i, so the total chunk length decides how many bands
        // change.
        byte[] value = Convert.hexStringToBytes(m8902DataALL);

        for (int i = 0; i < value.length; i++) {
            mEQList.get(i).setqValue(value[i]);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void handEqAllData() {
        byte[] value = Convert.hexStringToBytes(m8900DataALL);

        for (int i = 0; i < value.length; i++) {
            mEQList.get(i).setEq(value[i]);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showQEditDialog(int position, int qValue) {
        mCuItemPosition = position;
        // Q is kept in tenths, e.g. 25 shows as 2.5; Locale.US keeps a dot so sendQValue's
        // Float.valueOf can parse it back.
        edt_q.setText(String.format(Locale.US, "%.1f", qValue / 10.0f));
        ctl_q_parent.setVisibility(View.VISIBLE);
    }

    private void hideQEditDialog() {
        ctl_q_parent.setVisibility(View.INVISIBLE);
    }

    /**
     * The connection, scan and loading hooks of IMain do nothing here; writeData is the only one
     * used.
     */
    @Override
    public void connectBle(String address) {

    }

    @Override
    public void disconnectBle(String address) {

    }

    @Override
    public boolean writeData(byte[] datas) {
        // Writes only when the service is bound and reports a connection; otherwise toasts and
        // returns false, which callers here ignore.
        if(mBtService != null && mBtService.isConnect){
            mBtService.writeData(datas);
        }else{
            ToastUtils.show("请先连接设备");
            return false;
        }

        return true;
    }

    @Override
    public void startScanDevice() {

    }

    @Override
    public void stopScanDevice() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Hex text gathered from multi-frame gain and Q dumps; each is emptied after its sequence-3
     * frame is handled.
     */
    String m8900DataALL = "";
    String m8902DataALL = "";
}
