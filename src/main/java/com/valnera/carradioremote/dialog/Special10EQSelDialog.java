/*
 * Shows a full-screen dialog that edits a car radio's balance, fade, 14 equalizer bands, preset
 * tone mode and TBE setting. It does this by writing byte commands through mMainListener and
 * mirroring the device's replies. User actions only send commands. Dragging a bar resends its
 * value every 200 ms through a per-bar Runnable on the shared mHandler, then sends one final value
 * 300 ms after release. Preset and TBE taps write a single command. Moving the bars, checking a
 * preset and highlighting a TBE button happen only when notice decodes an incoming message.
 * Per-bar FromUser and BarMove flags keep echoes from moving a bar that is being dragged, and a
 * preset other than 0 or 7 locks every band at 7 and greys it out.
 */
package com.valnera.carradioremote.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.fragment.MainListener;
import com.valnera.carradioremote.fragment.NoteDialog;

public class Special10EQSelDialog extends BaseDialog {

    /**
     * TBE state codes. sendTBEData writes them into byte 2 of the TBE command, and setTbeShow
     * compares the decoded TBE notice with them. The codes 0 to 3 pair with the tv_tbe_off,
     * tv_tbe1, tv_tbe2 and tv_tbe3 buttons in that order.
     */
    private int TBE_OFF = 0;
    private int TBE_1 = 1;
    private int TBE_2 = 2;
    private int TBE_3 = 3;

    /**
     * Balance bar. Its raw progress is what goes into the command byte, while tv_bal_value shows
     * progress minus 7, so a progress of 7 reads as 0 and a progress of 10 reads as 3.
     */
    private final SeekBar sb_bal;
    private final TextView tv_bal_value;
    /**
     * Fade bar. It follows the same rules as balance: raw progress on the wire, progress minus 7
     * in tv_fad_value.
     */
    private final SeekBar sb_fad;
    private final TextView tv_fad_value;
    /**
     * Band bars sb_eq1 to sb_eq14 are numbered one higher than their wire index. Band n is sent
     * and received with index n minus 1 in byte 2 (0 to 13, hex "00" to "0D") and the raw progress
     * in byte 3. Each bar's TextView shows progress minus 7.
     */
    private final SeekBar sb_eq1;
    private final TextView tv_eq_value1;
    private final SeekBar sb_eq2;
    private final TextView tv_eq_value2;
    private final SeekBar sb_eq3;
    private final TextView tv_eq_value3;
    private final SeekBar sb_eq4;
    private final TextView tv_eq_value4;
    private final SeekBar sb_eq5;
    private final TextView tv_eq_value5;
    private final SeekBar sb_eq6;
    private final TextView tv_eq_value6;
    private final SeekBar sb_eq7;
    private final TextView tv_eq_value7;
    private final SeekBar sb_eq8;
    private final TextView tv_eq_value8;
    private final SeekBar sb_eq9;
    private final TextView tv_eq_value9;
    private final SeekBar sb_eq10;
    private final TextView tv_eq_value10;
    private final SeekBar sb_eq11;
    private final TextView tv_eq_value11;
    private final SeekBar sb_eq12;
    private final TextView tv_eq_value12;
    private final SeekBar sb_eq13;
    private final TextView tv_eq_value13;
    private final SeekBar sb_eq14;
    private final TextView tv_eq_value14;
    /**
     * Reset confirmation prompt, built once and reused. It is given mOnClickListener, and the
     * bt_confirm case in that listener sends the reset command and closes this prompt.
     */
    private NoteDialog mNoteDialog;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that runs the
     * constructor. It carries the startup sync request, the 200 ms repeat Runnables and the 300 ms
     * final sends, so all of them run on that one thread one after another.
     */
    private final Handler mHandler;

    /**
     * Inflates the layout and attaches the single seek listener to each of the 16 bars and the
     * single click listener to each button, then schedules the sync request. Every view field must
     * be set here before any notice arrives. notice, refreshEqStyle and setEqMaskShow use them
     * without null checks; only setTbeShow tests tv_tbe_off first.
     */
    public Special10EQSelDialog(Context context, MainListener mainListener) {
        super(context, mainListener);
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_special10_sel, null);

        // Back and reset are handled in mOnClickListener: back closes the dialog without writing
        // anything, and reset only opens mNoteDialog.
        mRootView.findViewById(R.id.uiv_back).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.uiv_reset).setOnClickListener(mOnClickListener);
        // Each bar is bound to its listener before its label is looked up. A label is written only
        // from onProgressChanged, so labels show no value until a bar's progress first changes.
        sb_bal = mRootView.findViewById(R.id.sb_bal);
        sb_bal.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_bal_value = mRootView.findViewById(R.id.tv_bal_value);
        sb_fad = mRootView.findViewById(R.id.sb_fad);
        sb_fad.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_fad_value = mRootView.findViewById(R.id.tv_fad_value);
        sb_eq1 = mRootView.findViewById(R.id.sb_eq1);
        sb_eq1.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value1 = mRootView.findViewById(R.id.tv_eq_value1);
        sb_eq2 = mRootView.findViewById(R.id.sb_eq2);
        sb_eq2.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value2 = mRootView.findViewById(R.id.tv_eq_value2);
        sb_eq3 = mRootView.findViewById(R.id.sb_eq3);
        sb_eq3.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value3 = mRootView.findViewById(R.id.tv_eq_value3);
        sb_eq4 = mRootView.findViewById(R.id.sb_eq4);
        sb_eq4.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value4 = mRootView.findViewById(R.id.tv_eq_value4);
        sb_eq5 = mRootView.findViewById(R.id.sb_eq5);
        sb_eq5.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value5 = mRootView.findViewById(R.id.tv_eq_value5);
        sb_eq6 = mRootView.findViewById(R.id.sb_eq6);
        sb_eq6.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value6 = mRootView.findViewById(R.id.tv_eq_value6);
        sb_eq7 = mRootView.findViewById(R.id.sb_eq7);
        sb_eq7.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value7 = mRootView.findViewById(R.id.tv_eq_value7);
        sb_eq8 = mRootView.findViewById(R.id.sb_eq8);
        sb_eq8.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value8 = mRootView.findViewById(R.id.tv_eq_value8);
        sb_eq9 = mRootView.findViewById(R.id.sb_eq9);
        sb_eq9.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value9 = mRootView.findViewById(R.id.tv_eq_value9);
        sb_eq10 = mRootView.findViewById(R.id.sb_eq10);
        sb_eq10.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value10 = mRootView.findViewById(R.id.tv_eq_value10);
        sb_eq11 = mRootView.findViewById(R.id.sb_eq11);
        sb_eq11.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value11 = mRootView.findViewById(R.id.tv_eq_value11);
        sb_eq12 = mRootView.findViewById(R.id.sb_eq12);
        sb_eq12.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value12 = mRootView.findViewById(R.id.tv_eq_value12);
        sb_eq13 = mRootView.findViewById(R.id.sb_eq13);
        sb_eq13.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value13 = mRootView.findViewById(R.id.tv_eq_value13);
        sb_eq14 = mRootView.findViewById(R.id.sb_eq14);
        sb_eq14.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value14 = mRootView.findViewById(R.id.tv_eq_value14);

        // getContext() here returns the dialog's context set by the super constructor, so the
        // prompt shares it.
        mNoteDialog = new NoteDialog(getContext(), mOnClickListener);
        mHandler = new Handler();

        // The eight preset views only send a mode command when tapped. Their checked state is
        // changed only by refreshEqStyle, which runs once the device reports a mode through
        // notice.
        ctv_ten_eq_normal = mRootView.findViewById(R.id.ctv_ten_eq_normal);
        ctv_ten_eq_normal.setOnClickListener(mOnClickListener);
        ctv_ten_eq_club = mRootView.findViewById(R.id.ctv_ten_eq_club);
        ctv_ten_eq_club.setOnClickListener(mOnClickListener);
        ctv_ten_eq_low = mRootView.findViewById(R.id.ctv_ten_eq_low);
        ctv_ten_eq_low.setOnClickListener(mOnClickListener);
        ctv_ten_eq_jazz = mRootView.findViewById(R.id.ctv_ten_eq_jazz);
        ctv_ten_eq_jazz.setOnClickListener(mOnClickListener);
        ctv_ten_eq_rock = mRootView.findViewById(R.id.ctv_ten_eq_rock);
        ctv_ten_eq_rock.setOnClickListener(mOnClickListener);
        ctv_ten_eq_voice = mRootView.findViewById(R.id.ctv_ten_eq_voice);
        ctv_ten_eq_voice.setOnClickListener(mOnClickListener);
        ctv_ten_eq_newera = mRootView.findViewById(R.id.ctv_ten_eq_newera);
        ctv_ten_eq_newera.setOnClickListener(mOnClickListener);
        ctv_ten_eq_custom = mRootView.findViewById(R.id.ctv_ten_eq_custom);
        ctv_ten_eq_custom.setOnClickListener(mOnClickListener);

        // TBE buttons are stored in package-visible fields declared near the end of the class.
        // setTbeShow later swaps their background and text colour to mark the active state.
        tv_tbe_off = mRootView.findViewById(R.id.tv_tbe_off);
        tv_tbe1 = mRootView.findViewById(R.id.tv_tbe1);
        tv_tbe2 = mRootView.findViewById(R.id.tv_tbe2);
        tv_tbe3 = mRootView.findViewById(R.id.tv_tbe3);

        // All four TBE buttons share the click listener, which maps each id to one of the TBE
        // codes and sends it.
        tv_tbe1.setOnClickListener(mOnClickListener);
        tv_tbe2.setOnClickListener(mOnClickListener);
        tv_tbe3.setOnClickListener(mOnClickListener);
        tv_tbe_off.setOnClickListener(mOnClickListener);

        //发送指令给设备同步所有指令
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after construction on mHandler's thread. This sync write is the only
                // command the dialog sends without a user action. Whatever the device returns is
                // handled by notice like any other message.
                mMainListener.writeData(OrderSet.write_synchronize);
            }
        }, 100L);
    }

    /**
     * The content view is the root view inflated in the constructor, so the views bound there are
     * the ones shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            // A transparent background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // MATCH_PARENT makes the dialog fill the window in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Decodes one device message as upper-case hex and updates the UI from it. Two hex characters
     * make one byte, so substring(4, 6) is byte 2 and substring(6, 8) is byte 3. The method runs
     * three independent checks in sequence: EQ-all or TBE, then balance/fade/single band/preset,
     * then reset. Balance, fade and single-band messages return early and skip the reset check.
     */
    @Override
    public void notice(byte[] orders) {
        try {
            // Upper-casing makes the switch cases "0A" to "0D" and the prefix comparisons match
            // whatever letter case the hex converter produces.
            String order = Convert.bytesToHexString(orders).toUpperCase();
            Log.d("HYT-10EQSEPECIAL1", "notice: " + order);
            // In the EQ-all message, bytes 2 to 15 (hex characters 4 to 31) are bands 1 to 14 in
            // order. Example: if byte 2 is 0x0A, eq1Value is 10 and tv_eq_value1 then shows 3.
            if (order.startsWith(OrderSet.notice_eq_all)) { //当前均衡值
                int eq1Value = Integer.valueOf(order.substring(4, 6), 16);
                // Per band, the value is skipped while the user's last change is still pending or
                // while a locked preset (neither 0 nor 7) holds the band at 7. The flag is cleared
                // only when the bar is not being dragged, so exactly one message after release is
                // swallowed. Comparing with getProgress avoids a redundant setProgress. Bands 2 to
                // 14 below repeat this rule with their own flags and offsets.
                if (mEQ1FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ1BarMove) mEQ1FromUser = false;
                } else if (!mEQ1BarMove && sb_eq1.getProgress() != eq1Value) {
                    sb_eq1.setProgress(eq1Value);
                }
                int eq2Value = Integer.valueOf(order.substring(6, 8), 16);
                if (mEQ2FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ2BarMove) mEQ2FromUser = false;
                } else if (!mEQ2BarMove && sb_eq2.getProgress() != eq2Value) {
                    sb_eq2.setProgress(eq2Value);
                }
                int eq3Value = Integer.valueOf(order.substring(8, 10), 16);
                if (mEQ3FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ3BarMove) mEQ3FromUser = false;
                } else if (!mEQ3BarMove && sb_eq3.getProgress() != eq3Value) {
                    sb_eq3.setProgress(eq3Value);
                }
                int eq4Value = Integer.valueOf(order.substring(10, 12), 16);
                if (mEQ4FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ4BarMove) mEQ4FromUser = false;
                } else if (!mEQ4BarMove && sb_eq4.getProgress() != eq4Value) {
                    sb_eq4.setProgress(eq4Value);
                }
                int eq5Value = Integer.valueOf(order.substring(12, 14), 16);
                if (mEQ5FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ5BarMove) mEQ5FromUser = false;
                } else if (!mEQ5BarMove && sb_eq5.getProgress() != eq5Value) {
                    sb_eq5.setProgress(eq5Value);
                }
                int eq6Value = Integer.valueOf(order.substring(14, 16), 16);
                if (mEQ6FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ6BarMove) mEQ6FromUser = false;
                } else if (!mEQ6BarMove && sb_eq6.getProgress() != eq6Value) {
                    sb_eq6.setProgress(eq6Value);
                }
                int eq7Value = Integer.valueOf(order.substring(16, 18), 16);
                if (mEQ7FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ7BarMove) mEQ7FromUser = false;
                } else if (!mEQ7BarMove && sb_eq7.getProgress() != eq7Value) {
                    sb_eq7.setProgress(eq7Value);
                }
                int eq8Value = Integer.valueOf(order.substring(18, 20), 16);
                if (mEQ8FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ8BarMove) mEQ8FromUser = false;
                } else if (!mEQ8BarMove && sb_eq8.getProgress() != eq8Value) {
                    sb_eq8.setProgress(eq8Value);
                }
                int eq9Value = Integer.valueOf(order.substring(20, 22), 16);
                if (mEQ9FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ9BarMove) mEQ9FromUser = false;
                } else if (!mEQ9BarMove && sb_eq9.getProgress() != eq9Value) {
                    sb_eq9.setProgress(eq9Value);
                }
                int eq10Value = Integer.valueOf(order.substring(22, 24), 16);
                if (mEQ10FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ10BarMove) mEQ10FromUser = false;
                } else if (!mEQ10BarMove && sb_eq10.getProgress() != eq10Value) {
                    sb_eq10.setProgress(eq10Value);
                }
                int eq11Value = Integer.valueOf(order.substring(24, 26), 16);
                if (mEQ11FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ11BarMove) mEQ11FromUser = false;
                } else if (!mEQ11BarMove && sb_eq11.getProgress() != eq11Value) {
                    sb_eq11.setProgress(eq11Value);
                }
                int eq12Value = Integer.valueOf(order.substring(26, 28), 16);
                if (mEQ12FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ12BarMove) mEQ12FromUser = false;
                } else if (!mEQ12BarMove && sb_eq12.getProgress() != eq12Value) {
                    sb_eq12.setProgress(eq12Value);
                }
                int eq13Value = Integer.valueOf(order.substring(28, 30), 16);
                if (mEQ13FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ13BarMove) mEQ13FromUser = false;
                } else if (!mEQ13BarMove && sb_eq13.getProgress() != eq13Value) {
                    sb_eq13.setProgress(eq13Value);
                }
                // Band 14 reads hex characters 30 to 32, so the message must be at least 16 bytes.
                // A shorter one throws inside substring, and the catch at the end keeps the bands
                // already updated.
                int eq14Value = Integer.valueOf(order.substring(30, 32), 16);
                if (mEQ14FromUser || (mCuEqChoose != 0 && mCuEqChoose != 7)) {      //如果已经手动设置了，过滤掉
                    if (!mEQ14BarMove) mEQ14FromUser = false;
                } else if (!mEQ14BarMove && sb_eq14.getProgress() != eq14Value) {
                    sb_eq14.setProgress(eq14Value);
                }
            } else if (order.startsWith(OrderSet.notice_ten_eq_tbe)) {      //TBE 指令回复点击状态
                int tbeIndex = Integer.valueOf(order.substring(4, 6), 16);
                setTbeShow(tbeIndex);
            }

            // This chain runs for every message, including ones already handled as EQ-all or TBE
            // above. The balance, fade and single-band branches return, so a matching message
            // never reaches the reset check.
            if (order.startsWith(OrderSet.notice_bal)) {//平衡调整
                int value = Integer.valueOf(order.substring(4, 6), 16);
                // The same swallow-one-echo guard as the bands, but with no preset lock: balance
                // and fade stay live in every mode.
                if (mBalFromUser) {
                    if (!mBalBarMove) mBalFromUser = false;
                } else if (!mBalBarMove && sb_bal.getProgress() != value) {
                    sb_bal.setProgress(value);
                }
                return;
            } else if (order.startsWith(OrderSet.notice_fad)) {//前后衰减调整
                int value = Integer.valueOf(order.substring(4, 6), 16);
                if (mFadFromUser) {
                    if (!mFadBarMove) mFadFromUser = false;
                } else if (!mFadBarMove && sb_fad.getProgress() != value) {
                    sb_fad.setProgress(value);
                }
                return;
            } else if (order.startsWith(OrderSet.notice_eq_value)) {//均衡调整
                int value = Integer.valueOf(order.substring(6, 8), 16);
                switch (order.substring(4, 6)) {
                    case "00":
                        if (mEQ1FromUser) {
                            if (!mEQ1BarMove) mEQ1FromUser = false;
                        } else if (!mEQ1BarMove && sb_eq1.getProgress() != value) {
                            sb_eq1.setProgress(value);
                        }
                        break;
                    case "01":
                        if (mEQ2FromUser) {
                            if (!mEQ2BarMove) mEQ2FromUser = false;
                        } else if (!mEQ2BarMove && sb_eq2.getProgress() != value) {
                            sb_eq2.setProgress(value);
                        }
                        break;
                    case "02":
                        if (mEQ3FromUser) {
                            if (!mEQ3BarMove) mEQ3FromUser = false;
                        } else if (!mEQ3BarMove && sb_eq3.getProgress() != value) {
                            sb_eq3.setProgress(value);
                        }
                        break;
                    case "03":
                        if (mEQ4FromUser) {
                            if (!mEQ4BarMove) mEQ4FromUser = false;
                        } else if (!mEQ4BarMove && sb_eq4.getProgress() != value) {
                            sb_eq4.setProgress(value);
                        }
                        break;
                    case "04":
                        if (mEQ5FromUser) {
                            if (!mEQ5BarMove) mEQ5FromUser = false;
                        } else if (!mEQ5BarMove && sb_eq5.getProgress() != value) {
                            sb_eq5.setProgress(value);
                        }
                        break;
                    case "05":
                        if (mEQ6FromUser) {
                            if (!mEQ6BarMove) mEQ6FromUser = false;
                        } else if (!mEQ6BarMove && sb_eq6.getProgress() != value) {
                            sb_eq6.setProgress(value);
                        }
                        break;
                    case "06":
                        if (mEQ7FromUser) {
                            if (!mEQ7BarMove) mEQ7FromUser = false;
                        } else if (!mEQ7BarMove && sb_eq7.getProgress() != value) {
                            sb_eq7.setProgress(value);
                        }
                        break;
                    case "07":
                        if (mEQ8FromUser) {
                            if (!mEQ8BarMove) mEQ8FromUser = false;
                        } else if (!mEQ8BarMove && sb_eq8.getProgress() != value) {
                            sb_eq8.setProgress(value);
                        }
                        break;
                    case "08":
                        if (mEQ9FromUser) {
                            if (!mEQ9BarMove) mEQ9FromUser = false;
                        } else if (!mEQ9BarMove && sb_eq9.getProgress() != value) {
                            sb_eq9.setProgress(value);
                        }
                        break;
                    case "09":
                        if (mEQ10FromUser) {
                            if (!mEQ10BarMove) mEQ10FromUser = false;
                        } else if (!mEQ10BarMove && sb_eq10.getProgress() != value) {
                            sb_eq10.setProgress(value);
                        }
                        break;
                    case "0A":
                        if (mEQ11FromUser) {
                            if (!mEQ11BarMove) mEQ11FromUser = false;
                        } else if (!mEQ11BarMove && sb_eq11.getProgress() != value) {
                            sb_eq11.setProgress(value);
                        }
                        break;
                    case "0B":
                        if (mEQ12FromUser) {
                            if (!mEQ12BarMove) mEQ12FromUser = false;
                        } else if (!mEQ12BarMove && sb_eq12.getProgress() != value) {
                            sb_eq12.setProgress(value);
                        }
                        break;
                    case "0C":
                        if (mEQ13FromUser) {
                            if (!mEQ13BarMove) mEQ13FromUser = false;
                        } else if (!mEQ13BarMove && sb_eq13.getProgress() != value) {
                            sb_eq13.setProgress(value);
                        }
                        break;
                    case "0D":
                        if (mEQ14FromUser) {
                            if (!mEQ14BarMove) mEQ14FromUser = false;
                        } else if (!mEQ14BarMove && sb_eq14.getProgress() != value) {
                            sb_eq14.setProgress(value);
                        }
                        break;
                }
                return;
                //均衡模式
            } else if (order.startsWith(OrderSet.notice_eq_style_special_normal)) {
                refreshEqStyle(0);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_low)) {
                refreshEqStyle(1);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_voice)) {
                refreshEqStyle(2);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_club)) {
                refreshEqStyle(3);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_jazz)) {
                refreshEqStyle(4);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_new)) {
                refreshEqStyle(5);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_rock)) {
                refreshEqStyle(6);
            } else if (order.startsWith(OrderSet.notice_eq_style_special_user)) {
                refreshEqStyle(7);
            }

            //重置
            if (order.startsWith(OrderSet.notice_reset)) {
                // Reset first selects mode 0, which unmasks and enables the bands, then puts every
                // band at 7 so each label reads 0. Balance and fade are left as they are. These
                // code-driven changes reach onProgressChanged with fromUser false, clearing each
                // changed band's FromUser flag.
                refreshEqStyle(0);
                sb_eq1.setProgress(7);
                sb_eq2.setProgress(7);
                sb_eq3.setProgress(7);
                sb_eq4.setProgress(7);
                sb_eq5.setProgress(7);
                sb_eq6.setProgress(7);
                sb_eq7.setProgress(7);
                sb_eq8.setProgress(7);
                sb_eq9.setProgress(7);
                sb_eq10.setProgress(7);
                sb_eq11.setProgress(7);
                sb_eq12.setProgress(7);
                sb_eq13.setProgress(7);
                sb_eq14.setProgress(7);
            }
        } catch (Exception e) {
            // Any failure while decoding a message is printed and the rest of that message is
            // dropped. Examples are a message too short for the offsets read
            // (StringIndexOutOfBoundsException) or non-hex characters (NumberFormatException). UI
            // changes made before the failure stay in place.
            e.printStackTrace();
        }
    }

    /**
     * 切换均衡风格
     *
     * @param indexs 均衡模式 0 NORMAL | 1 LOW | 2 VOICE | 3 CLUB | 4 JAZZ | 5 NEWERA | 6 ROCK | 7 USER
     */
    private void refreshEqStyle(int indexs) {
        // Stored before setEqMaskShow runs, because that method reads mCuEqChoose to decide
        // whether to force the bands to 7. notice reads it too, to filter EQ-all values.
        mCuEqChoose = indexs;
        // Every mode masks first, and cases 0 and 7 then unmask. Example: index 3 masks, forces
        // all bands to 7, disables them and checks only CLUB. An index outside 0 to 7 is still
        // stored, masked and forced to 7, but no checked state changes.
        setEqMaskShow(true);
        switch (indexs) {
            case 0:
                // Each case sets all eight views explicitly, so exactly one preset view ends up
                // checked whatever was checked before.
                ctv_ten_eq_normal.setChecked(true);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                // Called after the mask call at the top. Since mCuEqChoose is 0, no band is forced
                // to 7, and the bars become enabled with their normal look.
                setEqMaskShow(false);
                break;
            case 1:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(true);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                break;
            case 2:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(true);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                break;
            case 3:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(true);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                break;
            case 4:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(true);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                break;
            case 5:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(true);
                ctv_ten_eq_custom.setChecked(false);
                break;
            case 6:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(true);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                break;
            case 7:
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(true);
                // User mode stays editable like NORMAL. Band values arriving in EQ-all messages
                // are applied again while this mode or mode 0 is stored.
                setEqMaskShow(false);
                break;
        }
    }

    /**
     * Sets the initial bar positions without sending anything. setProgress from code triggers
     * onProgressChanged with fromUser false, which relabels a bar whose value changed and clears
     * its FromUser flag. Commands are written only from touch tracking and clicks. Only balance,
     * fade and bands 1 to 7 are set here, and neither the preset mask nor mCuEqChoose is changed.
     */
    public void setFirstView(int bal, int fad, int skipped2, int eq1, int eq2, int skipped5,
                             int eq3, int skipped7, int eq4, int skipped9, int skipped10,
                             int eq5, int skipped12, int eq6, int skipped14, int eq7) {
        //只在进入界面时设置显示值，不发送指令给设备
        sb_bal.setProgress(bal);
        sb_fad.setProgress(fad);

        sb_eq1.setProgress(eq1);
        sb_eq2.setProgress(eq2);
        sb_eq3.setProgress(eq3);
        sb_eq4.setProgress(eq4);
        sb_eq5.setProgress(eq5);
        sb_eq6.setProgress(eq6);
        sb_eq7.setProgress(eq7);
    }

    /**
     * While the balance bar is held, this resends its current progress and re-posts itself every
     * 200 ms. It stops re-posting once mBalBarMove is false, and onStopTrackingTouch also removes
     * any pending run. The value is stored into the OrderSet array itself before each write, so
     * that array keeps the last value sent. Example: progress 12 puts 0x0C in byte 2.
     */
    private final Runnable mBalRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBalBarMove) {
                byte[] orders = OrderSet.write_bal;
                orders[2] = (byte) sb_bal.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    /**
     * Set in onProgressChanged: true after a touch-driven change, false after a code-driven one.
     * While true and the bar is idle, notice drops one incoming balance value and then clears this
     * flag.
     */
    private boolean mBalFromUser = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While true, notice leaves
     * the balance bar alone and mBalRunnable keeps resending.
     */
    private boolean mBalBarMove = false;

    /**
     * Fade counterpart of mBalRunnable: it resends byte 2 of the fade command every 200 ms while
     * the fade bar is held.
     */
    private final Runnable mFadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFadBarMove) {
                byte[] orders = OrderSet.write_fad;
                orders[2] = (byte) sb_fad.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mFadFromUser = false;
    private boolean mFadBarMove = false;

    /**
     * Band 1 repeat sender: byte 2 is the fixed band index 0 and byte 3 the current progress. The
     * 14 band Runnables differ only in that index (0 to 13) and the bar they read, and each index
     * must match the case of the same band in notice.
     */
    private final Runnable mEQ1Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ1BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 0;
                orders[3] = (byte) sb_eq1.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    /**
     * mEQ1FromUser and mEQ1BarMove follow the same rules as the balance flags. notice also
     * consults them in the EQ-all branch.
     */
    private boolean mEQ1FromUser = false;
    private boolean mEQ1BarMove = false;

    private final Runnable mEQ2Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ2BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 1;
                orders[3] = (byte) sb_eq2.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ2FromUser = false;
    private boolean mEQ2BarMove = false;

    private final Runnable mEQ3Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ3BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 2;
                orders[3] = (byte) sb_eq3.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ3FromUser = false;
    private boolean mEQ3BarMove = false;

    private final Runnable mEQ4Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ4BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 3;
                orders[3] = (byte) sb_eq4.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ4FromUser = false;
    private boolean mEQ4BarMove = false;

    private final Runnable mEQ5Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ5BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 4;
                orders[3] = (byte) sb_eq5.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ5FromUser = false;
    private boolean mEQ5BarMove = false;

    private final Runnable mEQ6Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ6BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 5;
                orders[3] = (byte) sb_eq6.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ6FromUser = false;
    private boolean mEQ6BarMove = false;

    private final Runnable mEQ7Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ7BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 6;
                orders[3] = (byte) sb_eq7.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ7FromUser = false;
    private boolean mEQ7BarMove = false;

    private final Runnable mEQ8Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ8BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 7;
                orders[3] = (byte) sb_eq8.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ8FromUser = false;
    private boolean mEQ8BarMove = false;

    private final Runnable mEQ9Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ9BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 8;
                orders[3] = (byte) sb_eq9.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ9FromUser = false;
    private boolean mEQ9BarMove = false;

    private final Runnable mEQ10Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ10BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 9;
                orders[3] = (byte) sb_eq10.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ10FromUser = false;
    private boolean mEQ10BarMove = false;

    private final Runnable mEQ11Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ11BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 10;
                orders[3] = (byte) sb_eq11.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ11FromUser = false;
    private boolean mEQ11BarMove = false;

    private final Runnable mEQ12Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ12BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 11;
                orders[3] = (byte) sb_eq12.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ12FromUser = false;
    private boolean mEQ12BarMove = false;

    private final Runnable mEQ13Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ13BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 12;
                orders[3] = (byte) sb_eq13.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ13FromUser = false;
    private boolean mEQ13BarMove = false;

    /**
     * Last band: index 13 is 0x0D, the same band that case "0D" in notice updates.
     */
    private final Runnable mEQ14Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ14BarMove) {
                byte[] orders = OrderSet.write_eq_value;
                orders[2] = 13;
                orders[3] = (byte) sb_eq14.getProgress();
                mMainListener.writeData(orders);
                mHandler.postDelayed(this, 200L);
            }
        }
    };
    private boolean mEQ14FromUser = false;
    private boolean mEQ14BarMove = false;

    /**
     * Routes every button tap, including taps from mNoteDialog, to a single command write or a
     * dialog action. Nothing here changes the UI directly; the visible state follows later
     * notices.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uiv_back:
                    // Dismissing does not remove callbacks already posted on mHandler, so a final
                    // send scheduled by a recent release can still run afterwards.
                    dismiss();
                    break;
                // Preset taps send the special10 mode command only. The checked view and the band
                // mask change when the matching preset notice reaches refreshEqStyle.
                case R.id.ctv_ten_eq_normal: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_normal);
                    break;
                case R.id.ctv_ten_eq_low: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_low);
                    break;
                case R.id.ctv_ten_eq_voice: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_voice);
                    break;
                case R.id.ctv_ten_eq_club: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_club);
                    break;
                case R.id.ctv_ten_eq_jazz: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_jazz);
                    break;
                case R.id.ctv_ten_eq_newera: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_newera);
                    break;
                case R.id.ctv_ten_eq_rock: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_rock);
                    break;
                case R.id.ctv_ten_eq_custom: // 均衡模式
                    mMainListener.writeData(OrderSet.write_eq_style_special10_user);
                    break;
                // Reset takes two steps: this shows the prompt, and the bt_confirm case sends the
                // command.
                case R.id.uiv_reset:
                    mNoteDialog.show();
                    break;
                case R.id.bt_confirm:
                    // The bands return to 7 only when the device's reset notice arrives, not at
                    // this write.
                    mMainListener.writeData(OrderSet.write_reset);
                    mNoteDialog.dismiss();
                    break;
                // TBE taps send the code only. The highlighted button changes when the TBE notice
                // calls setTbeShow.
                case R.id.tv_tbe_off://TBE OFF
                    sendTBEData(TBE_OFF);
                    break;
                case R.id.tv_tbe1://TBE 1
                    sendTBEData(TBE_1);
                    break;
                case R.id.tv_tbe2://TBE 2
                    sendTBEData(TBE_2);
                    break;
                case R.id.tv_tbe3://TBE 3
                    sendTBEData(TBE_3);
                    break;

            }
        }
    };

    /**
     * Shared by all 16 bars and dispatched on the bar id. Progress changes only relabel and record
     * their origin; sending is driven by touch start and stop.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label is progress minus 7. Example: progress 3 shows "-4", progress 14 shows
            // "7". A code-driven setProgress also comes through here, with fromUser false,
            // clearing the bar's flag.
            switch (seekBar.getId()) {
                case R.id.sb_bal:
                    mBalFromUser = fromUser;
                    tv_bal_value.setText(String.valueOf(sb_bal.getProgress() - 7));
                    break;
                case R.id.sb_fad:
                    mFadFromUser = fromUser;
                    tv_fad_value.setText(String.valueOf(sb_fad.getProgress() - 7));
                    break;
                case R.id.sb_eq1:
                    mEQ1FromUser = fromUser;
                    tv_eq_value1.setText(String.valueOf(sb_eq1.getProgress() - 7));
                    break;
                case R.id.sb_eq2:
                    mEQ2FromUser = fromUser;
                    tv_eq_value2.setText(String.valueOf(sb_eq2.getProgress() - 7));
                    break;
                case R.id.sb_eq3:
                    mEQ3FromUser = fromUser;
                    tv_eq_value3.setText(String.valueOf(sb_eq3.getProgress() - 7));
                    break;
                case R.id.sb_eq4:
                    mEQ4FromUser = fromUser;
                    tv_eq_value4.setText(String.valueOf(sb_eq4.getProgress() - 7));
                    break;
                case R.id.sb_eq5:
                    mEQ5FromUser = fromUser;
                    tv_eq_value5.setText(String.valueOf(sb_eq5.getProgress() - 7));
                    break;
                case R.id.sb_eq6:
                    mEQ6FromUser = fromUser;
                    tv_eq_value6.setText(String.valueOf(sb_eq6.getProgress() - 7));
                    break;
                case R.id.sb_eq7:
                    mEQ7FromUser = fromUser;
                    tv_eq_value7.setText(String.valueOf(sb_eq7.getProgress() - 7));
                    break;
                case R.id.sb_eq8:
                    mEQ8FromUser = fromUser;
                    tv_eq_value8.setText(String.valueOf(sb_eq8.getProgress() - 7));
                    break;
                case R.id.sb_eq9:
                    mEQ9FromUser = fromUser;
                    tv_eq_value9.setText(String.valueOf(sb_eq9.getProgress() - 7));
                    break;
                case R.id.sb_eq10:
                    mEQ10FromUser = fromUser;
                    tv_eq_value10.setText(String.valueOf(sb_eq10.getProgress() - 7));
                    break;
                case R.id.sb_eq11:
                    mEQ11FromUser = fromUser;
                    tv_eq_value11.setText(String.valueOf(sb_eq11.getProgress() - 7));
                    break;
                case R.id.sb_eq12:
                    mEQ12FromUser = fromUser;
                    tv_eq_value12.setText(String.valueOf(sb_eq12.getProgress() - 7));
                    break;
                case R.id.sb_eq13:
                    mEQ13FromUser = fromUser;
                    tv_eq_value13.setText(String.valueOf(sb_eq13.getProgress() - 7));
                    break;
                case R.id.sb_eq14:
                    mEQ14FromUser = fromUser;
                    tv_eq_value14.setText(String.valueOf(sb_eq14.getProgress() - 7));
                    break;

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_bal:
                    mBalBarMove = true;
                    mHandler.postDelayed(mBalRunnable, 200L);
                    break;
                case R.id.sb_fad:
                    mFadBarMove = true;
                    mHandler.postDelayed(mFadRunnable, 200L);
                    break;
                case R.id.sb_eq1:
                    mEQ1BarMove = true;
                    mHandler.postDelayed(mEQ1Runnable, 200L);
                    break;
                case R.id.sb_eq2:
                    mEQ2BarMove = true;
                    mHandler.postDelayed(mEQ2Runnable, 200L);
                    break;
                case R.id.sb_eq3:
                    mEQ3BarMove = true;
                    mHandler.postDelayed(mEQ3Runnable, 200L);
                    break;
                case R.id.sb_eq4:
                    mEQ4BarMove = true;
                    mHandler.postDelayed(mEQ4Runnable, 200L);
                    break;
                case R.id.sb_eq5:
                    mEQ5BarMove = true;
                    mHandler.postDelayed(mEQ5Runnable, 200L);
                    break;
                case R.id.sb_eq6:
                    mEQ6BarMove = true;
                    mHandler.postDelayed(mEQ6Runnable, 200L);
                    break;
                case R.id.sb_eq7:
                    mEQ7BarMove = true;
                    mHandler.postDelayed(mEQ7Runnable, 200L);
                    break;
                case R.id.sb_eq8:
                    mEQ8BarMove = true;
                    mHandler.postDelayed(mEQ8Runnable, 200L);
                    break;
                case R.id.sb_eq9:
                    mEQ9BarMove = true;
                    mHandler.postDelayed(mEQ9Runnable, 200L);
                    break;
                case R.id.sb_eq10:
                    mEQ10BarMove = true;
                    mHandler.postDelayed(mEQ10Runnable, 200L);
                    break;
                case R.id.sb_eq11:
                    mEQ11BarMove = true;
                    mHandler.postDelayed(mEQ11Runnable, 200L);
                    break;
                case R.id.sb_eq12:
                    mEQ12BarMove = true;
                    mHandler.postDelayed(mEQ12Runnable, 200L);
                    break;
                case R.id.sb_eq13:
                    mEQ13BarMove = true;
                    mHandler.postDelayed(mEQ13Runnable, 200L);
                    break;
                case R.id.sb_eq14:
                    mEQ14BarMove = true;
                    mHandler.postDelayed(mEQ14Runnable, 200L);
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_bal:
                    mBalBarMove = false;
                    try {
                        mHandler.removeCallbacks(mBalRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_bal;
                                orders[2] = (byte) sb_bal.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_fad:
                    mFadBarMove = false;
                    try {
                        mHandler.removeCallbacks(mFadRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_fad;
                                orders[2] = (byte) sb_fad.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq1:
                    mEQ1BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ1Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 0;
                                orders[3] = (byte) sb_eq1.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq2:
                    mEQ2BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ2Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 1;
                                orders[3] = (byte) sb_eq2.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq3:
                    mEQ3BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ3Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 2;
                                orders[3] = (byte) sb_eq3.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq4:
                    mEQ4BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ4Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 3;
                                orders[3] = (byte) sb_eq4.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq5:
                    mEQ5BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ5Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 4;
                                orders[3] = (byte) sb_eq5.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq6:
                    mEQ6BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ6Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 5;
                                orders[3] = (byte) sb_eq6.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq7:
                    mEQ7BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ7Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 6;
                                orders[3] = (byte) sb_eq7.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq8:
                    mEQ8BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ8Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 7;
                                orders[3] = (byte) sb_eq8.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq9:
                    mEQ9BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ9Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 8;
                                orders[3] = (byte) sb_eq9.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq10:
                    mEQ10BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ10Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 9;
                                orders[3] = (byte) sb_eq10.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq11:
                    mEQ11BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ11Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 10;
                                orders[3] = (byte) sb_eq11.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq12:
                    mEQ12BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ12Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 11;
                                orders[3] = (byte) sb_eq12.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq13:
                    mEQ13BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ13Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 12;
                                orders[3] = (byte) sb_eq13.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_eq14:
                    mEQ14BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ14Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] orders = OrderSet.write_eq_value;
                                orders[2] = 13;
                                orders[3] = (byte) sb_eq14.getProgress();
                                mMainListener.writeData(orders);
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Preset views in the order refreshEqStyle sets them. A checked view marks the mode last
     * reported by the device, not the last one tapped.
     */
    private CheckedTextView ctv_ten_eq_normal, ctv_ten_eq_club, ctv_ten_eq_low,
            ctv_ten_eq_jazz, ctv_ten_eq_rock, ctv_ten_eq_voice, ctv_ten_eq_newera,
            ctv_ten_eq_custom;
    /**
     * Written only by refreshEqStyle. Values 0 and 7 leave the bands editable and let EQ-all
     * values through. Any other value locks the bands at 7 and makes notice skip EQ-all band
     * values.
     */
    int mCuEqChoose = 0; // 当前选择的均衡模式

    /**
     * Assigned in the constructor. setTbeShow checks only tv_tbe_off for null before using all
     * four.
     */
    TextView tv_tbe_off;
    TextView tv_tbe1;
    TextView tv_tbe2;
    TextView tv_tbe3;

    /**
     * Greys out and disables the 14 band bars when masked is true. It restores the normal look and
     * enables them when false. Whenever the stored mode is neither 0 nor 7, every band is also
     * forced to 7, whatever masked is.
     */
    private void setEqMaskShow(Boolean masked) {
        // 每个 SeekBar 使用各自的 Drawable 实例
        Drawable maskThumb1 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        // The 28 thumbs are loaded on every call, 14 for each look, and only the set chosen by
        // masked is attached.
        Drawable maskThumb2 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb3 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb4 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb5 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb6 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb7 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb8 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb9 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb10 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb11 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb12 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb13 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable maskThumb14 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable normalThumb1 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb2 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb3 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb4 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb5 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb6 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb7 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb8 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb9 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb10 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb11 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb12 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb13 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable normalThumb14 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        // masked is a Boolean and is unboxed here, so a null argument would throw
        // NullPointerException. Both callers pass literals.
        if (masked) {
            sb_eq1.setThumb(maskThumb1);
            sb_eq2.setThumb(maskThumb2);
            sb_eq3.setThumb(maskThumb3);
            sb_eq4.setThumb(maskThumb4);
            sb_eq5.setThumb(maskThumb5);
            sb_eq6.setThumb(maskThumb6);
            sb_eq7.setThumb(maskThumb7);
            sb_eq8.setThumb(maskThumb8);
            sb_eq9.setThumb(maskThumb9);
            sb_eq10.setThumb(maskThumb10);
            sb_eq11.setThumb(maskThumb11);
            sb_eq12.setThumb(maskThumb12);
            sb_eq13.setThumb(maskThumb13);
            sb_eq14.setThumb(maskThumb14);
        } else {
            sb_eq1.setThumb(normalThumb1);
            sb_eq2.setThumb(normalThumb2);
            sb_eq3.setThumb(normalThumb3);
            sb_eq4.setThumb(normalThumb4);
            sb_eq5.setThumb(normalThumb5);
            sb_eq6.setThumb(normalThumb6);
            sb_eq7.setThumb(normalThumb7);
            sb_eq8.setThumb(normalThumb8);
            sb_eq9.setThumb(normalThumb9);
            sb_eq10.setThumb(normalThumb10);
            sb_eq11.setThumb(normalThumb11);
            sb_eq12.setThumb(normalThumb12);
            sb_eq13.setThumb(normalThumb13);
            sb_eq14.setThumb(normalThumb14);
        }

        // colorLineOff is colorLineOn with alpha 0x4D in #AARRGGBB form, about 30 percent opacity.
        // Below, layer 1 of each bar's progress drawable is recoloured with PorterDuff SRC, which
        // replaces its colour. Each progress drawable must therefore be a LayerDrawable with at
        // least two layers, or the cast or getDrawable(1) throws.
        int colorLineOn = Color.parseColor("#3A5EAE");
        int colorLineOff = Color.parseColor("#4D3A5EAE");

        ((LayerDrawable) sb_eq1.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq2.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq3.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq4.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq5.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq6.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq7.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq8.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq9.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq10.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq11.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq12.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq13.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);
        ((LayerDrawable) sb_eq14.getProgressDrawable()).getDrawable(1).setColorFilter(masked ? colorLineOff : colorLineOn,
                PorterDuff.Mode.SRC);

        // A disabled SeekBar ignores touch, so no tracking callbacks run and no band commands are
        // sent while masked.
        sb_eq1.setEnabled(!masked);
        sb_eq2.setEnabled(!masked);
        sb_eq3.setEnabled(!masked);
        sb_eq4.setEnabled(!masked);
        sb_eq5.setEnabled(!masked);
        sb_eq6.setEnabled(!masked);
        sb_eq7.setEnabled(!masked);
        sb_eq8.setEnabled(!masked);
        sb_eq9.setEnabled(!masked);
        sb_eq10.setEnabled(!masked);
        sb_eq11.setEnabled(!masked);
        sb_eq12.setEnabled(!masked);
        sb_eq13.setEnabled(!masked);
        sb_eq14.setEnabled(!masked);
        // 不可用
        if (mCuEqChoose != 0 && mCuEqChoose != 7) {
            // This test reads mCuEqChoose, not masked. Each code-driven change reaches
            // onProgressChanged with fromUser false, which relabels the band as 0 and clears its
            // FromUser flag.
            sb_eq1.setProgress(7);
            sb_eq2.setProgress(7);
            sb_eq4.setProgress(7);
            sb_eq3.setProgress(7);
            sb_eq5.setProgress(7);
            sb_eq6.setProgress(7);
            sb_eq7.setProgress(7);
            sb_eq8.setProgress(7);
            sb_eq9.setProgress(7);
            sb_eq10.setProgress(7);
            sb_eq11.setProgress(7);
            sb_eq12.setProgress(7);
            sb_eq13.setProgress(7);
            sb_eq14.setProgress(7);
        }

        // Redraws each bar so the new thumb and tint show at once.
        sb_eq1.invalidate();
        sb_eq2.invalidate();
        sb_eq3.invalidate();
        sb_eq4.invalidate();
        sb_eq5.invalidate();
        sb_eq6.invalidate();
        sb_eq7.invalidate();
        sb_eq8.invalidate();
        sb_eq9.invalidate();
        sb_eq10.invalidate();
        sb_eq11.invalidate();
        sb_eq12.invalidate();
        sb_eq13.invalidate();
        sb_eq14.invalidate();
    }

    /**
     * @param resp TBE 状态：0 OFF，1~3 对应 TBE1~TBE3
     */
    private void setTbeShow(int resp) {
        // Returns before any drawable is loaded if the TBE views are not bound.
        if (tv_tbe_off == null) return;
        // The selected button gets white text on the tbeYes background; the others get
        // colorUnselected text on tbeNo. A resp outside 0 to 3 matches none of the TBE codes, so
        // all four show as unselected.
        int colorSelected = Color.parseColor("#ffffff");
        int colorUnselected = Color.parseColor("#3A5EAE");

        // tbeNo is one Drawable object set as the background of every unselected button in this
        // call.
        Drawable tbeNo = getContext().getResources().getDrawable(R.drawable.eq10_special1_tbe_no);
        Drawable tbeYes = getContext().getResources().getDrawable(R.drawable.eq10_special1_tbe_yes);
        tv_tbe_off.setBackground(resp == TBE_OFF ? tbeYes : tbeNo);
        tv_tbe1.setBackground(resp == TBE_1 ? tbeYes : tbeNo);
        tv_tbe2.setBackground(resp == TBE_2 ? tbeYes : tbeNo);
        tv_tbe3.setBackground(resp == TBE_3 ? tbeYes : tbeNo);

        tv_tbe_off.setTextColor(resp == TBE_OFF ? colorSelected : colorUnselected);
        tv_tbe1.setTextColor(resp == TBE_1 ? colorSelected : colorUnselected);
        tv_tbe2.setTextColor(resp == TBE_2 ? colorSelected : colorUnselected);
        tv_tbe3.setTextColor(resp == TBE_3 ? colorSelected : colorUnselected);
    }

    private void sendTBEData(int tbeState) {
        // Stores the state in byte 2 of the OrderSet array itself, then writes it. Example: TBE_2
        // puts 2 in byte 2. The buttons are not redrawn until the TBE notice returns.
        byte[] bytes = OrderSet.write_eq_tbe;
        bytes[2] = (byte) tbeState;
        mMainListener.writeData(bytes);
    }
}
