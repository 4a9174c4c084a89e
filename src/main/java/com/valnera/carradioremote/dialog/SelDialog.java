/*
 * Shows a full-screen dialog with sixteen sliders: sb_bal, sb_fad and fourteen eq sliders. It
 * sends their positions through mMainListener.writeData and takes updates back through notice.
 * While a slider is held, its own Runnable on mHandler resends the position every 200 ms, and on
 * release a one-shot Runnable sends the final position 300 ms later. Incoming notices are turned
 * into hex text and moved onto the matching slider, unless that slider is being dragged or was
 * just changed by the user. Each slider has a FromUser flag and a BarMove flag that the seek bar
 * callbacks set and notice reads, and all of this runs on mHandler's thread.
 */
package com.valnera.carradioremote.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.fragment.MainListener;
import com.valnera.carradioremote.fragment.NoteDialog;

/**
 * Every slider follows the same cycle. onStartTrackingTouch raises its BarMove flag and starts its
 * repeating sender. onProgressChanged records whether the latest change came from the user and
 * refreshes the label. onStopTrackingTouch stops the repeater and schedules one final send. notice
 * then decides whether a value from the other side may move the slider. All views are found in the
 * constructor, so notice and setFirstView work on real views even before onCreate runs.
 */
public class SelDialog extends BaseDialog {

    /**
     * Raw slider progress is what gets sent and compared. The label shows progress minus 7, so
     * progress 7 reads as 0 and progress 3 reads as -4.
     */
    private final SeekBar sb_bal;
    private final TextView tv_bal_value;
    /**
     * True when the last onProgressChanged for sb_bal was driven by the user. notice uses it to
     * skip one incoming bal value after a drag, and then clears it.
     */
    private boolean mBalFromUser = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch for sb_bal. It keeps
     * mBalRunnable repeating and stops notice from moving the slider under the user's finger.
     */
    private boolean mBalBarMove = false;
    /**
     * Repeating sender for sb_bal. It is first posted 200 ms after the touch begins and re-posts
     * itself every 200 ms until mBalBarMove goes false.
     */
    private final Runnable mBalRunnable = new Runnable() {
        @Override
        public void run() {
            // A second stop condition besides removeCallbacks: if the flag is already false when
            // this runs, it neither sends nor re-posts, so the chain ends here.
            if(mBalBarMove) {
                // 发送数据
                byte[] write_bal = OrderSet.write_bal;
                // Writes into the OrderSet.write_bal array itself, so byte 2 holds whatever value
                // was written last by this runnable or the final send. The cast keeps the low 8
                // bits, so progress 10 becomes 0x0A.
                write_bal[2] = (byte) sb_bal.getProgress();
                // Progress is read when the tick runs, so each send carries the current position,
                // not the one at touch start.
                mMainListener.writeData(write_bal);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Same scheme as the bal group, for sb_fad, with byte 2 of OrderSet.write_fad carrying its
     * value.
     */
    private final SeekBar sb_fad;
    private final TextView tv_fad_value;
    private boolean mFadFromUser = false;
    private boolean mFadBarMove = false;
    /**
     * Repeats every 200 ms while mFadBarMove is true. onStopTrackingTouch removes it and sends
     * once more after 300 ms.
     */
    private final Runnable mFadRunnable = new Runnable() {
        @Override
        public void run() {
            if(mFadBarMove) {
                // 发送数据
                byte[] write_fad = OrderSet.write_fad;
                // Same in-place write as the bal sender: the cast keeps the low 8 bits of the
                // progress.
                write_fad[2] = (byte) sb_fad.getProgress();
                mMainListener.writeData(write_fad);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * The fourteen eq groups share OrderSet.write_eq_value. Byte 2 selects the slider, from 0x00
     * for sb_eq1 through 0x0D for sb_eq14, and byte 3 carries its progress. notice decodes the
     * same layout on the way in.
     */
    private final SeekBar sb_eq1;
    private final TextView tv_eq_value1;
    private boolean mEQ1FromUser = false;
    private boolean mEQ1BarMove = false;
    /**
     * Repeating sender for sb_eq1, posted by onStartTrackingTouch and stopped by
     * onStopTrackingTouch.
     */
    private final Runnable mEQ1Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ1BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Both bytes are rewritten on every tick because another eq sender may have left
                // its own index in the shared array.
                write_eq_value[2] = 0x00;
                // Example: sb_eq1 at progress 9 yields bytes 2 and 3 equal to 0x00 and 0x09, and
                // the label shows 2.
                write_eq_value[3] = (byte) sb_eq1.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq2 is addressed by index 0x01 in the shared eq command. Its flags behave as in the bal
     * group.
     */
    private final SeekBar sb_eq2;
    private final TextView tv_eq_value2;
    private boolean mEQ2FromUser = false;
    private boolean mEQ2BarMove = false;
    private final Runnable mEQ2Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ2BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Each sender runs to completion on mHandler's thread before another starts, so
                // index and value are set as a pair before writeData is called.
                write_eq_value[2] = 0x01;
                write_eq_value[3] = (byte) sb_eq2.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq3 uses index 0x02. Holding two eq sliders at once makes their runnables alternate on
     * the one array, each setting its own index first.
     */
    private final SeekBar sb_eq3;
    private final TextView tv_eq_value3;
    private boolean mEQ3FromUser = false;
    private boolean mEQ3BarMove = false;
    private final Runnable mEQ3Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ3BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x02 must stay in step with case "02" in notice, which moves sb_eq3.
                write_eq_value[2] = 0x02;
                write_eq_value[3] = (byte) sb_eq3.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq4 uses index 0x03. notice case "03" feeds values back into it.
     */
    private final SeekBar sb_eq4;
    private final TextView tv_eq_value4;
    private boolean mEQ4FromUser = false;
    private boolean mEQ4BarMove = false;
    /**
     * Because the first post waits 200 ms, a tap released sooner never runs this runnable, and
     * only the 300 ms final send goes out.
     */
    private final Runnable mEQ4Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ4BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                write_eq_value[2] = 0x03;
                write_eq_value[3] = (byte) sb_eq4.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq5 uses index 0x04.
     */
    private final SeekBar sb_eq5;
    private final TextView tv_eq_value5;
    private boolean mEQ5FromUser = false;
    private boolean mEQ5BarMove = false;
    private final Runnable mEQ5Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ5BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x04 pairs with notice case "04"; changing one without the other breaks
                // the round trip for this slider.
                write_eq_value[2] = 0x04;
                write_eq_value[3] = (byte) sb_eq5.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq6 uses index 0x05.
     */
    private final SeekBar sb_eq6;
    private final TextView tv_eq_value6;
    private boolean mEQ6FromUser = false;
    private boolean mEQ6BarMove = false;
    /**
     * Timing trace: a touch at 0 ms sends at 200 and 400 ms. A release at 450 ms cancels the 600
     * ms tick, and the final send follows near 750 ms.
     */
    private final Runnable mEQ6Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ6BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                write_eq_value[2] = 0x05;
                write_eq_value[3] = (byte) sb_eq6.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq7 uses index 0x06.
     */
    private final SeekBar sb_eq7;
    private final TextView tv_eq_value7;
    private boolean mEQ7FromUser = false;
    private boolean mEQ7BarMove = false;
    private final Runnable mEQ7Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ7BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x06 matches notice case "06".
                write_eq_value[2] = 0x06;
                write_eq_value[3] = (byte) sb_eq7.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq8 uses index 0x07.
     */
    private final SeekBar sb_eq8;
    private final TextView tv_eq_value8;
    private boolean mEQ8FromUser = false;
    private boolean mEQ8BarMove = false;
    private final Runnable mEQ8Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ8BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x07 matches notice case "07".
                write_eq_value[2] = 0x07;
                write_eq_value[3] = (byte) sb_eq8.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq9 uses index 0x08.
     */
    private final SeekBar sb_eq9;
    private final TextView tv_eq_value9;
    private boolean mEQ9FromUser = false;
    private boolean mEQ9BarMove = false;
    private final Runnable mEQ9Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ9BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x08 matches notice case "08".
                write_eq_value[2] = 0x08;
                write_eq_value[3] = (byte) sb_eq9.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq10 uses index 0x09, the last index written with a decimal digit.
     */
    private final SeekBar sb_eq10;
    private final TextView tv_eq_value10;
    private boolean mEQ10FromUser = false;
    private boolean mEQ10BarMove = false;
    private final Runnable mEQ10Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ10BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x09 matches notice case "09".
                write_eq_value[2] = 0x09;
                write_eq_value[3] = (byte) sb_eq10.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq11 uses index 0x0A, decimal 10. From here on, the index in the hex text contains a
     * letter.
     */
    private final SeekBar sb_eq11;
    private final TextView tv_eq_value11;
    private boolean mEQ11FromUser = false;
    private boolean mEQ11BarMove = false;
    private final Runnable mEQ11Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ11BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x0A is matched in notice by case "0A", which relies on the uppercase
                // conversion there.
                write_eq_value[2] = 0x0A;
                write_eq_value[3] = (byte) sb_eq11.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq12 uses index 0x0B, decimal 11.
     */
    private final SeekBar sb_eq12;
    private final TextView tv_eq_value12;
    private boolean mEQ12FromUser = false;
    private boolean mEQ12BarMove = false;
    private final Runnable mEQ12Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ12BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x0B matches notice case "0B".
                write_eq_value[2] = 0x0B;
                write_eq_value[3] = (byte) sb_eq12.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq13 uses index 0x0C, decimal 12.
     */
    private final SeekBar sb_eq13;
    private final TextView tv_eq_value13;
    private boolean mEQ13FromUser = false;
    private boolean mEQ13BarMove = false;
    private final Runnable mEQ13Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ13BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x0C matches notice case "0C".
                write_eq_value[2] = 0x0C;
                write_eq_value[3] = (byte) sb_eq13.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * sb_eq14 uses index 0x0D, decimal 13, the highest index any sender writes.
     */
    private final SeekBar sb_eq14;
    private final TextView tv_eq_value14;
    private boolean mEQ14FromUser = false;
    private boolean mEQ14BarMove = false;
    private final Runnable mEQ14Runnable = new Runnable() {
        @Override
        public void run() {
            if(mEQ14BarMove) {
                // 发送数据
                byte[] write_eq_value = OrderSet.write_eq_value;
                // Index 0x0D matches notice case "0D".
                write_eq_value[2] = 0x0D;
                write_eq_value[3] = (byte) sb_eq14.getProgress();
                mMainListener.writeData(write_eq_value);
                // 延时
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the dialog. All repeaters and final sends run there one at a time.
     */
    private final Handler mHandler;

    /**
     * Confirmation dialog for reset. It is given mOnClickListener, so its confirm click lands in
     * this class's onClick.
     */
    private NoteDialog mNoteDialog;

    /**
     * Builds the whole view tree and wires all listeners. The slider and label fields are final,
     * so each must be assigned here.
     */
    public SelDialog(Context context, MainListener mainListener) {
        super(context, mainListener);

        // Inflated with no parent. onCreate later hands this same view to setContentView, so the
        // fields found below are the ones on screen.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_sel, null);

        mRootView.findViewById(R.id.uiv_back).setOnClickListener(mOnClickListener);
        // Back and reset share one click listener with the confirm button of mNoteDialog.
        mRootView.findViewById(R.id.uiv_reset).setOnClickListener(mOnClickListener);

        sb_bal = mRootView.findViewById(R.id.sb_bal);
        // All sixteen sliders share one change listener that tells them apart by view id, so a new
        // slider needs a case in each of its three callbacks and in notice.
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

        // Created once with the dialog's Context and reused for every reset request.
        mNoteDialog = new NoteDialog(getContext(), mOnClickListener);

        // Created last, but no runnable is posted before a touch begins, so nothing reads it
        // earlier.
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the view inflated in the constructor rather than inflating again, keeping the
        // fields and listeners attached.
        setContentView(mRootView);
        final Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves all drawing to the layout itself.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup.LayoutParams layoutParams = window.getAttributes();
            // Both sizes are set to MATCH_PARENT and applied through setLayout, so the dialog
            // fills the window. The null check skips this when there is no window.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(layoutParams.width, layoutParams.height); //设置弹窗大小
        }
    }

    /**
     * Handles one incoming message. The bytes become uppercase hex text, the prefix chooses bal,
     * fad, eq or reset, and a payload byte is parsed back into a slider progress. A slider moves
     * only when neither of its flags is set. A set FromUser flag is instead cleared once the drag
     * has ended, which drops one incoming value after each user change. Text that matches no
     * prefix changes nothing.
     */
    @Override
    public void notice(byte[] values) {
        try {
            // Uppercasing makes the text match the uppercase case labels such as "0A". The offsets
            // below read characters 4-6 and 6-8, which are the third and fourth bytes when each
            // byte gives two hex digits.
            String value = Convert.bytesToHexString(values).toUpperCase();
            if (value.startsWith(OrderSet.notice_bal)) {
                // Example: a bal notice whose characters 4-6 are "0B" gives progress 11, which is
                // shown as 4.
                int progress = Integer.valueOf(value.substring(4, 6), 16);
                // Order of checks: if the user did not set this slider, apply the value unless a
                // drag is in progress or the slider already matches. If the user did, only clear
                // the flag, and only once the drag is over.
                if (!mBalFromUser) {
                    if (!mBalBarMove && sb_bal.getProgress() != progress) {
                        // This setProgress fires onProgressChanged with fromUser false, which
                        // refreshes the label and keeps mBalFromUser false.
                        sb_bal.setProgress(progress);
                    }
                } else {
                    // Trace: the user drags to 9 and releases, so mBalFromUser is true and
                    // mBalBarMove is false. The next bal notice only clears the flag, and a later
                    // one can move the slider again.
                    if (!mBalBarMove) {
                        mBalFromUser = false;
                    }
                }
            } else if (value.startsWith(OrderSet.notice_fad)) {
                // Same handling as bal, using the fad prefix and slider.
                int progress = Integer.valueOf(value.substring(4, 6), 16);
                if (!mFadFromUser) {
                    if (!mFadBarMove && sb_fad.getProgress() != progress) {
                        sb_fad.setProgress(progress);
                    }
                } else {
                    // While mFadBarMove is still true, notices neither move the slider nor clear
                    // the flag.
                    if (!mFadBarMove) {
                        mFadFromUser = false;
                    }
                }
            } else if (value.startsWith(OrderSet.notice_eq_value)) {
                // For eq notices, the fourth byte is the value and the third byte, read as text
                // below, selects the slider. For example, characters "0309" at offsets 4-8 would
                // move sb_eq4 to 9 and show 2.
                int progress = Integer.valueOf(value.substring(6, 8), 16);
                // Switches on the two hex digits. An index outside "00" to "0D" matches no case,
                // so the notice is ignored.
                switch (value.substring(4, 6)) {
                    // Index 00 maps to sb_eq1, and each later case shifts the same way, so index n
                    // goes to the slider numbered n+1.
                    case "00":
                        if (!mEQ1FromUser) {
                            // The equality check avoids a setProgress call when the device echoes
                            // the value already shown.
                            if (!mEQ1BarMove && sb_eq1.getProgress() != progress) {
                                sb_eq1.setProgress(progress);
                            }
                        } else {
                            if (!mEQ1BarMove) {
                                mEQ1FromUser = false;
                            }
                        }
                        break;
                    case "01":
                        if (!mEQ2FromUser) {
                            if (!mEQ2BarMove && sb_eq2.getProgress() != progress) {
                                sb_eq2.setProgress(progress);
                            }
                        } else {
                            if (!mEQ2BarMove) {
                                mEQ2FromUser = false;
                            }
                        }
                        break;
                    case "02":
                        if (!mEQ3FromUser) {
                            if (!mEQ3BarMove && sb_eq3.getProgress() != progress) {
                                sb_eq3.setProgress(progress);
                            }
                        } else {
                            if (!mEQ3BarMove) {
                                mEQ3FromUser = false;
                            }
                        }
                        break;
                    case "03":
                        if (!mEQ4FromUser) {
                            if (!mEQ4BarMove && sb_eq4.getProgress() != progress) {
                                sb_eq4.setProgress(progress);
                            }
                        } else {
                            if (!mEQ4BarMove) {
                                mEQ4FromUser = false;
                            }
                        }
                        break;
                    case "04":
                        if (!mEQ5FromUser) {
                            if (!mEQ5BarMove && sb_eq5.getProgress() != progress) {
                                sb_eq5.setProgress(progress);
                            }
                        } else {
                            if (!mEQ5BarMove) {
                                mEQ5FromUser = false;
                            }
                        }
                        break;
                    case "05":
                        if (!mEQ6FromUser) {
                            if (!mEQ6BarMove && sb_eq6.getProgress() != progress) {
                                sb_eq6.setProgress(progress);
                            }
                        } else {
                            if (!mEQ6BarMove) {
                                mEQ6FromUser = false;
                            }
                        }
                        break;
                    case "06":
                        if (!mEQ7FromUser) {
                            if (!mEQ7BarMove && sb_eq7.getProgress() != progress) {
                                sb_eq7.setProgress(progress);
                            }
                        } else {
                            if (!mEQ7BarMove) {
                                mEQ7FromUser = false;
                            }
                        }
                        break;
                    case "07":
                        if (!mEQ8FromUser) {
                            if (!mEQ8BarMove && sb_eq8.getProgress() != progress) {
                                sb_eq8.setProgress(progress);
                            }
                        } else {
                            if (!mEQ8BarMove) {
                                mEQ8FromUser = false;
                            }
                        }
                        break;
                    case "08":
                        if (!mEQ9FromUser) {
                            if (!mEQ9BarMove && sb_eq9.getProgress() != progress) {
                                sb_eq9.setProgress(progress);
                            }
                        } else {
                            if (!mEQ9BarMove) {
                                mEQ9FromUser = false;
                            }
                        }
                        break;
                    case "09":
                        if (!mEQ10FromUser) {
                            if (!mEQ10BarMove && sb_eq10.getProgress() != progress) {
                                sb_eq10.setProgress(progress);
                            }
                        } else {
                            if (!mEQ10BarMove) {
                                mEQ10FromUser = false;
                            }
                        }
                        break;
                    // Letter digits match here only because of the toUpperCase call in the
                    // conversion.
                    case "0A":
                        if (!mEQ11FromUser) {
                            if (!mEQ11BarMove && sb_eq11.getProgress() != progress) {
                                sb_eq11.setProgress(progress);
                            }
                        } else {
                            if (!mEQ11BarMove) {
                                mEQ11FromUser = false;
                            }
                        }
                        break;
                    case "0B":
                        if (!mEQ12FromUser) {
                            if (!mEQ12BarMove && sb_eq12.getProgress() != progress) {
                                sb_eq12.setProgress(progress);
                            }
                        } else {
                            if (!mEQ12BarMove) {
                                mEQ12FromUser = false;
                            }
                        }
                        break;
                    case "0C":
                        if (!mEQ13FromUser) {
                            if (!mEQ13BarMove && sb_eq13.getProgress() != progress) {
                                sb_eq13.setProgress(progress);
                            }
                        } else {
                            if (!mEQ13BarMove) {
                                mEQ13FromUser = false;
                            }
                        }
                        break;
                    case "0D":
                        // The last eq slider keeps the same two-flag gate as every other case.
                        if (!mEQ14FromUser) {
                            if (!mEQ14BarMove && sb_eq14.getProgress() != progress) {
                                sb_eq14.setProgress(progress);
                            }
                        } else {
                            if (!mEQ14BarMove) {
                                mEQ14FromUser = false;
                            }
                        }
                        break;
                }
            } else if (value.startsWith(OrderSet.notice_reset)) {
                // A reset notice puts every slider at progress 7, shown as 0, and ignores both
                // flag sets, so it overrides a drag in progress. Pressing reset only sends the
                // command, and the sliders change when a reset notice reaches this method.
                sb_bal.setProgress(7);
                sb_fad.setProgress(7);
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
        } catch(Exception ex) {
            // A parse failure, such as a message too short for its substring offsets or digits
            // that are not hex, is printed and the message is dropped.
            ex.printStackTrace();
        }
    }

    /**
     * One listener serves three buttons across two dialogs: this dialog's back and reset, and
     * mNoteDialog's confirm.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.uiv_back:
                    // Back closes this dialog without sending anything and without stopping
                    // runnables already posted.
                    dismiss();
                    break;
                case R.id.uiv_reset:
                    // Reset first asks for confirmation in mNoteDialog instead of sending at once.
                    mNoteDialog.show();
                    break;
                case R.id.bt_confirm:
                    // The bt_confirm id is not registered in this dialog's constructor, so these
                    // clicks come through the listener given to mNoteDialog. The fixed reset
                    // command is sent and only the confirmation closes.
                    mMainListener.writeData(OrderSet.write_reset);
                    mNoteDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Listener shared by all sixteen sliders. Each callback switches on the view id to find its
     * slider's flags, label and runnable.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch(seekBar.getId()) {
                case R.id.sb_bal:
                    // Stores fromUser on every change, so a setProgress from notice or
                    // setFirstView clears the flag and a drag sets it.
                    mBalFromUser = fromUser;
                    // The label shows progress minus 7, so progress 0 shows -7 and progress 12
                    // shows 5.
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
            switch(seekBar.getId()) {
                case R.id.sb_bal:
                    mBalBarMove = true;
                    // If the previous drag's final send is still pending, it runs as well, reading
                    // the slider's new position.
                    mHandler.postDelayed(mBalRunnable, 200);
                    break;
                case R.id.sb_fad:
                    mFadBarMove = true;
                    mHandler.postDelayed(mFadRunnable, 200);
                    break;
                case R.id.sb_eq1:
                    mEQ1BarMove = true;
                    mHandler.postDelayed(mEQ1Runnable, 200);
                    break;
                case R.id.sb_eq2:
                    mEQ2BarMove = true;
                    mHandler.postDelayed(mEQ2Runnable, 200);
                    break;
                case R.id.sb_eq3:
                    mEQ3BarMove = true;
                    mHandler.postDelayed(mEQ3Runnable, 200);
                    break;
                case R.id.sb_eq4:
                    mEQ4BarMove = true;
                    mHandler.postDelayed(mEQ4Runnable, 200);
                    break;
                case R.id.sb_eq5:
                    mEQ5BarMove = true;
                    mHandler.postDelayed(mEQ5Runnable, 200);
                    break;
                case R.id.sb_eq6:
                    mEQ6BarMove = true;
                    mHandler.postDelayed(mEQ6Runnable, 200);
                    break;
                case R.id.sb_eq7:
                    mEQ7BarMove = true;
                    mHandler.postDelayed(mEQ7Runnable, 200);
                    break;
                case R.id.sb_eq8:
                    mEQ8BarMove = true;
                    mHandler.postDelayed(mEQ8Runnable, 200);
                    break;
                case R.id.sb_eq9:
                    mEQ9BarMove = true;
                    mHandler.postDelayed(mEQ9Runnable, 200);
                    break;
                case R.id.sb_eq10:
                    mEQ10BarMove = true;
                    mHandler.postDelayed(mEQ10Runnable, 200);
                    break;
                case R.id.sb_eq11:
                    mEQ11BarMove = true;
                    mHandler.postDelayed(mEQ11Runnable, 200);
                    break;
                case R.id.sb_eq12:
                    mEQ12BarMove = true;
                    mHandler.postDelayed(mEQ12Runnable, 200);
                    break;
                case R.id.sb_eq13:
                    mEQ13BarMove = true;
                    mHandler.postDelayed(mEQ13Runnable, 200);
                    break;
                case R.id.sb_eq14:
                    mEQ14BarMove = true;
                    mHandler.postDelayed(mEQ14Runnable, 200);
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch(seekBar.getId()) {
                case R.id.sb_bal:
                    // Clearing the flag first also lets notice apply values again, once the
                    // FromUser flag has been reset.
                    mBalBarMove = false;
                    try {
                        // Removes only the pending repeat tick. Sends that already ran are not
                        // undone.
                        mHandler.removeCallbacks(mBalRunnable);
                        // This one-shot runnable is anonymous and never removed, and it reads the
                        // slider when it runs. If a new drag starts within 300 ms, it sends
                        // whatever position the slider has at that moment.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_bal = OrderSet.write_bal;
                                // Writes into the same OrderSet.write_bal array as mBalRunnable,
                                // with the same low-8-bit cast.
                                write_bal[2] = (byte) sb_bal.getProgress();
                                mMainListener.writeData(write_bal);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_fad:
                    mFadBarMove = false;
                    try {
                        // Same release sequence for sb_fad: stop the repeater, then send once
                        // after 300 ms.
                        mHandler.removeCallbacks(mFadRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_fad = OrderSet.write_fad;
                                write_fad[2] = (byte) sb_fad.getProgress();
                                mMainListener.writeData(write_fad);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq1:
                    mEQ1BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ1Runnable);
                        // Final send for sb_eq1 with index 0x00. The index is written again
                        // because the shared array may hold another slider's index.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x00;
                                write_eq_value[3] = (byte) sb_eq1.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq2:
                    mEQ2BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ2Runnable);
                        // Final send for sb_eq2, index 0x01.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x01;
                                write_eq_value[3] = (byte) sb_eq2.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq3:
                    mEQ3BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ3Runnable);
                        // Final send for sb_eq3, index 0x02.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x02;
                                write_eq_value[3] = (byte) sb_eq3.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq4:
                    mEQ4BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ4Runnable);
                        // Final send for sb_eq4, index 0x03.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x03;
                                write_eq_value[3] = (byte) sb_eq4.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq5:
                    mEQ5BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ5Runnable);
                        // Final send for sb_eq5, index 0x04.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x04;
                                write_eq_value[3] = (byte) sb_eq5.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq6:
                    mEQ6BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ6Runnable);
                        // Final send for sb_eq6, index 0x05.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x05;
                                write_eq_value[3] = (byte) sb_eq6.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq7:
                    mEQ7BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ7Runnable);
                        // Final send for sb_eq7, index 0x06.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x06;
                                write_eq_value[3] = (byte) sb_eq7.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq8:
                    mEQ8BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ8Runnable);
                        // Final send for sb_eq8, index 0x07.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x07;
                                write_eq_value[3] = (byte) sb_eq8.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq9:
                    mEQ9BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ9Runnable);
                        // Final send for sb_eq9, index 0x08.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x08;
                                write_eq_value[3] = (byte) sb_eq9.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq10:
                    mEQ10BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ10Runnable);
                        // Final send for sb_eq10, index 0x09.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x09;
                                write_eq_value[3] = (byte) sb_eq10.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq11:
                    mEQ11BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ11Runnable);
                        // Final send for sb_eq11, index 0x0A.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x0A;
                                write_eq_value[3] = (byte) sb_eq11.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq12:
                    mEQ12BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ12Runnable);
                        // Final send for sb_eq12, index 0x0B.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x0B;
                                write_eq_value[3] = (byte) sb_eq12.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq13:
                    mEQ13BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ13Runnable);
                        // Final send for sb_eq13, index 0x0C.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x0C;
                                write_eq_value[3] = (byte) sb_eq13.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.sb_eq14:
                    mEQ14BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ14Runnable);
                        // Final send for sb_eq14, index 0x0D. The same index is written by
                        // mEQ14Runnable and decoded in notice case "0D".
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 发送数据
                                byte[] write_eq_value = OrderSet.write_eq_value;
                                write_eq_value[2] = 0x0D;
                                write_eq_value[3] = (byte) sb_eq14.getProgress();
                                mMainListener.writeData(write_eq_value);
                            }
                        }, 300);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Seeds all sixteen sliders with raw progress values, not the offset labels, so pass 7 to show
     * 0. Each value that differs from the current one fires onProgressChanged with fromUser false,
     * which updates its label and clears its FromUser flag. No touch tracking starts, so nothing
     * is sent.
     */
    public void setFirstView(int bal, int fad, int eq1, int eq2, int eq3, int eq4, int eq5, int eq6, int eq7, int eq8, int eq9, int eq10, int eq11, int eq12, int eq13, int eq14) {
        sb_bal.setProgress(bal);
        sb_fad.setProgress(fad);
        sb_eq1.setProgress(eq1);
        sb_eq2.setProgress(eq2);
        sb_eq3.setProgress(eq3);
        sb_eq4.setProgress(eq4);
        sb_eq5.setProgress(eq5);
        sb_eq6.setProgress(eq6);
        sb_eq7.setProgress(eq7);
        sb_eq8.setProgress(eq8);
        sb_eq9.setProgress(eq9);
        sb_eq10.setProgress(eq10);
        sb_eq11.setProgress(eq11);
        sb_eq12.setProgress(eq12);
        sb_eq13.setProgress(eq13);
        sb_eq14.setProgress(eq14);
    }
}
