/*
 * Lets the user set four audio levels (bass, treble, balance, fade) with seek bars and keeps the
 * bars in step with the device over BLE. Dragging a bar starts a 200 ms repeating send of its
 * current level through the main listener, and releasing it stops the repeat and sends the final
 * level once 300 ms later. Incoming notices, delivered by the base class while the dialog is
 * shown, move a bar to the device's level only when the user is not driving that bar, and an
 * EQ/DSP notice closes the dialog. Per-bar FromUser and BarMove flags decide which source wins.
 */
package com.valnera.carradioremote.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.fragment.MainListener;
import com.valnera.widget.UIImageView;

public class SelOldDialog extends BaseDialog {
    private final SeekBar sb_bass;
    private final SeekBar sb_tre;
    private final TextView tv_fad_value;
    private final TextView tv_bal_value;
    private final TextView tv_tre_value;
    private final SeekBar sb_bal;
    private final SeekBar sb_fad;
    private final TextView tv_bass_value;
    /**
     * Bound to the looper of the thread that builds the dialog, so every repeat and final send
     * runs on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the fromUser value of the last bass progress change; true means the latest change came
     * from a touch, so device echoes must not move the bar.
     */
    private boolean mBasFromUser = false;
    /**
     * True only between the start and stop of a bass drag; it keeps the repeat alive and blocks
     * device updates to the bar.
     */
    private boolean mBasBarMove = false;
    // Resends the current value every 200 ms while the bar is being dragged
    private final Runnable mBasRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the flag is cleared the runnable stops rescheduling itself, so a run still
            // queued after release sends nothing.
            if (mBasBarMove) {
                // Assigning the array reference does not copy it, so the level is written into
                // byte 2 of the OrderSet array itself and stays there until the next send.
                byte[] temp = OrderSet.write_bass;
                temp[2] = (byte) sb_bass.getProgress();
                mMainListener.writeData(temp);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private boolean mTreFromUser = false;
    private boolean mTreBarMove = false;
    /**
     * Same repeat loop as bass, for the treble bar and treble command.
     */
    private final Runnable mTreRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTreBarMove) {
                byte[] temp = OrderSet.write_treble;
                temp[2] = (byte) sb_tre.getProgress();
                mMainListener.writeData(temp);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private boolean mBalFromUser = false;
    private boolean mBalBarMove = false;
    /**
     * Same repeat loop as bass, for the balance bar and balance command.
     */
    private final Runnable mBalRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBalBarMove) {
                byte[] temp = OrderSet.write_bal;
                temp[2] = (byte) sb_bal.getProgress();
                mMainListener.writeData(temp);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private boolean mFadFromUser = false;
    private boolean mFadBarMove = false;
    /**
     * Same repeat loop as bass, for the fade bar and fade command.
     */
    private final Runnable mFadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFadBarMove) {
                byte[] temp = OrderSet.write_fad;
                temp[2] = (byte) sb_fad.getProgress();
                mMainListener.writeData(temp);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private UIImageView uiv_back;
    /**
     * One listener serves all four bars, switched on view id.
     */
    private SeekBar.OnSeekBarChangeListener mOnChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_bass:
                    // Programmatic setProgress from notice or setFirstView also lands here with
                    // fromUser false, which clears the flag.
                    mBasFromUser = fromUser;
                    // The label shows the level offset by 7: progress 7 reads 0, progress 0 reads
                    // -7, and progress 10 reads 3.
                    tv_bass_value.setText(String.valueOf(sb_bass.getProgress() - 7));
                    break;
                case R.id.sb_tre:
                    mTreFromUser = fromUser;
                    tv_tre_value.setText(String.valueOf(sb_tre.getProgress() - 7));
                    break;
                case R.id.sb_bal:
                    mBalFromUser = fromUser;
                    tv_bal_value.setText(String.valueOf(sb_bal.getProgress() - 7));
                    break;
                case R.id.sb_fad:
                    mFadFromUser = fromUser;
                    tv_fad_value.setText(String.valueOf(sb_fad.getProgress() - 7));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_bass:
                    mBasBarMove = true;
                    // The first send waits 200 ms; after that the runnable repeats itself for as
                    // long as the drag lasts.
                    mHandler.postDelayed(mBasRunnable, 200);
                    break;
                case R.id.sb_tre:
                    mTreBarMove = true;
                    mHandler.postDelayed(mTreRunnable, 200);
                    break;
                case R.id.sb_bal:
                    mBalBarMove = true;
                    mHandler.postDelayed(mBalRunnable, 200);
                    break;
                case R.id.sb_fad:
                    mFadBarMove = true;
                    mHandler.postDelayed(mFadRunnable, 200);
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_bass:
                    // Clearing the flag first makes any queued repeat exit, and removeCallbacks
                    // drops the pending one.
                    mBasBarMove = false;
                    try {
                        mHandler.removeCallbacks(mBasRunnable);
                        // Sends the released level once after 300 ms, so the device gets the final
                        // position even when a drag lasts under 200 ms and no repeat has run.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] temp = OrderSet.write_bass;
                                temp[2] = (byte) sb_bass.getProgress();
                                mMainListener.writeData(temp);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_tre:
                    mTreBarMove = false;
                    try {
                        mHandler.removeCallbacks(mTreRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] temp = OrderSet.write_treble;
                                temp[2] = (byte) sb_tre.getProgress();
                                mMainListener.writeData(temp);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sb_bal:
                    mBalBarMove = false;
                    try {
                        mHandler.removeCallbacks(mBalRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] temp = OrderSet.write_bal;
                                temp[2] = (byte) sb_bal.getProgress();
                                mMainListener.writeData(temp);
                            }
                        }, 300);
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
                                byte[] temp = OrderSet.write_fad;
                                temp[2] = (byte) sb_fad.getProgress();
                                mMainListener.writeData(temp);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public SelOldDialog(Context context, MainListener listener) {
        super(context, listener);

        // Must be set here, before the dialog is shown, because the base onCreate installs
        // mRootView as the content.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_sel_old, null);

        sb_bass = mRootView.findViewById(R.id.sb_bass);
        sb_bass.setOnSeekBarChangeListener(mOnChangeListener);

        sb_tre = mRootView.findViewById(R.id.sb_tre);
        sb_tre.setOnSeekBarChangeListener(mOnChangeListener);

        sb_bal = mRootView.findViewById(R.id.sb_bal);
        sb_bal.setOnSeekBarChangeListener(mOnChangeListener);

        sb_fad = mRootView.findViewById(R.id.sb_fad);
        sb_fad.setOnSeekBarChangeListener(mOnChangeListener);

        tv_fad_value = mRootView.findViewById(R.id.tv_fad_value);
        tv_bal_value = mRootView.findViewById(R.id.tv_bal_value);
        tv_tre_value = mRootView.findViewById(R.id.tv_tre_value);
        tv_bass_value = mRootView.findViewById(R.id.tv_bass_value);

        uiv_back = mRootView.findViewById(R.id.uiv_back);
        // Gives the user a way to close the dialog, since touches outside it are ignored.
        uiv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already set the content and a full-size window layout; this method
        // then turns off outside-touch cancel and centers the window.
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        setContentView(mRootView);

        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void notice(byte[] bytes) {
        // A payload too short for substring(4, 6), or one without valid hex there, throws; the
        // catch prints it and leaves every bar as it was.
        try {
            // Matching is done on the upper-case hex form, where each byte takes two characters,
            // so the prefixes from OrderSet are compared as hex text.
            String value = Convert.bytesToHexString(bytes).toUpperCase();
            // Checked first, so a payload starting with the EQ/DSP prefix closes the dialog
            // instead of being read as a level.
            if (value.startsWith(OrderSet.notice_eq_dsp)) {
                dismiss();
            } else if (value.startsWith(OrderSet.notice_bass)) {
                // The third byte of the notice holds the level
                final int progress = Integer.valueOf(value.substring(4, 6), 16);
                // While the user owns the bar, device echoes are ignored; after the drag ends the
                // next echo only clears the flag, and the notice after that can move the bar.
                if (mBasFromUser) {
                    if (!mBasBarMove) {
                        mBasFromUser = false;
                    }
                } else {
                    if (!mBasBarMove) {
                        // Skips equal values to avoid a redundant progress callback; for a payload
                        // whose third byte is 0A, progress is 10, the bar moves to 10 if it
                        // differs, and its label reads 3.
                        if (sb_bass.getProgress() != progress) {
                            sb_bass.setProgress(progress);
                        }
                    }
                }
            } else if (value.startsWith(OrderSet.notice_treble)) {
                // Treble, balance and fade follow the same ownership rules as bass, each with its
                // own flags and bar.
                final int progress = Integer.valueOf(value.substring(4, 6), 16);
                if (mTreFromUser) {
                    if (!mTreBarMove) {
                        mTreFromUser = false;
                    }
                } else {
                    if (!mTreBarMove) {
                        if (sb_tre.getProgress() != progress) {
                            sb_tre.setProgress(progress);
                        }
                    }
                }
            } else if (value.startsWith(OrderSet.notice_bal)) {
                final int progress = Integer.valueOf(value.substring(4, 6), 16);
                if (mBalFromUser) {
                    if (!mBalBarMove) {
                        mBalFromUser = false;
                    }
                } else {
                    if (!mBalBarMove) {
                        if (sb_bal.getProgress() != progress) {
                            sb_bal.setProgress(progress);
                        }
                    }
                }
            } else if (value.startsWith(OrderSet.notice_fad)) {
                final int progress = Integer.valueOf(value.substring(4, 6), 16);
                if (mFadFromUser) {
                    if (!mFadBarMove) {
                        mFadFromUser = false;
                    }
                } else {
                    if (!mFadBarMove) {
                        if (sb_fad.getProgress() != progress) {
                            sb_fad.setProgress(progress);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the starting levels without sending anything: setProgress reports fromUser false, so
     * the labels update and no drag repeat starts.
     */
    public void setFirstView(int bas, int tre, int bal, int fad) {
        sb_bass.setProgress(bas);
        sb_tre.setProgress(tre);
        sb_bal.setProgress(bal);
        sb_fad.setProgress(fad);
    }
}
