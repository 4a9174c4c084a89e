/*
 * Shows a full-screen dialog of nine seek bars (balance, fader and seven EQ bands) plus eight EQ
 * preset buttons, and keeps them in step with a remote audio unit through mMainListener. Outgoing
 * traffic works like this: a drag starts a 200 ms repeating Runnable that resends the bar's
 * progress, and releasing the bar stops that loop and sends one final value 300 ms later. Incoming
 * traffic arrives as byte arrays in notice, which turns them into an upper-case hex string and
 * matches prefixes from OrderSet to move bars or select a preset. The per-bar FromUser and BarMove
 * flags let notice skip device echoes that would fight a drag or a fresh user change. Only presets
 * 0 and 7 leave the EQ bars enabled; every other preset greys them out and pins them at progress 7
 * through setEqMaskShow.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.fragment.MainListener;
import com.valnera.carradioremote.fragment.NoteDialog;
import com.valnera.widget.UIImageView;

/**
 * Every write reuses the static command arrays in OrderSet and patches their value bytes in place
 * before sending. All Runnables run on mHandler, so two writes never interleave while an array is
 * being patched.
 */
public class Special10EQSelDialogBackUp extends BaseDialog {

    /**
     * Progress is sent raw as the command byte, and the label shows progress minus 7, so progress
     * 7 reads 0.
     */
    private final SeekBar sb_bal;//音量平衡
    private final TextView tv_bal_value;//音量平衡数值显示
    /**
     * Set by onProgressChanged to the latest fromUser value. When it is true, notice drops the
     * next balance report and clears the flag, so the echo of the user's own change does not move
     * the bar back.
     */
    private boolean mBalFromUser = false;//音量平衡是否用户单独调整过
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. It keeps mBalRunnable
     * rescheduling itself and stops notice from moving the bar under the finger.
     */
    private boolean mBalBarMove = false;
    /**
     * Resends the current balance every 200 ms while the bar is held. It reschedules itself only
     * while mBalBarMove is true, so clearing the flag ends the loop even if a run is already
     * queued.
     */
    private final Runnable mBalRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBalBarMove) {
                // Byte 2 of the balance command carries the value. A progress above 127 would wrap
                // to a negative byte under the cast.
                OrderSet.write_bal[2] = (byte) sb_bal.getProgress();
                mMainListener.writeData(OrderSet.write_bal);
                // The repeat is posted only after the write, so a drag that lasts 1 s sends about
                // five updates.
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private final SeekBar sb_fad;//音量衰减
    private final TextView tv_fad_value;//音量衰减数值显示
    /**
     * Works like mBalFromUser, but only for fader reports.
     */
    private boolean mFadFromUser = false;//音量衰减是否用户单独调整过
    private boolean mFadBarMove = false;
    /**
     * Fader version of mBalRunnable. It patches byte 2 of write_fad with the fader's progress.
     */
    private final Runnable mFadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFadBarMove) {
                OrderSet.write_fad[2] = (byte) sb_fad.getProgress();
                mMainListener.writeData(OrderSet.write_fad);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private final SeekBar sb_eq1;//EQ1
    private final TextView tv_eq_value1;
    /**
     * Works like mBalFromUser, but only for band 1. Both notice paths that carry band 1 (the
     * all-bands report and the single-band report with index 00) check it.
     */
    private boolean mEQ1FromUser = false;
    private boolean mEQ1BarMove = false;
    /**
     * All seven EQ Runnables share OrderSet.write_eq_value and differ only in the band index
     * written to byte 2, from 0x00 for EQ1 up to 0x06 for EQ7. Byte 3 carries the progress.
     */
    private final Runnable mEQ1Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ1BarMove) {
                // The band index must be rewritten on every run, because another band's Runnable
                // or stop handler may have left a different index in the shared array.
                OrderSet.write_eq_value[2] = 0x00;
                OrderSet.write_eq_value[3] = (byte) sb_eq1.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 2 set: its value bar, its label and its flags. Its Runnable writes band index 0x01.
     */
    private final SeekBar sb_eq2;//EQ2
    private final TextView tv_eq_value2;
    private boolean mEQ2FromUser = false;
    private boolean mEQ2BarMove = false;
    private final Runnable mEQ2Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ2BarMove) {
                OrderSet.write_eq_value[2] = 0x01;
                OrderSet.write_eq_value[3] = (byte) sb_eq2.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 3. Its Runnable writes band index 0x02.
     */
    private final SeekBar sb_eq3;//EQ3
    private final TextView tv_eq_value3;
    private boolean mEQ3FromUser = false;
    private boolean mEQ3BarMove = false;
    private final Runnable mEQ3Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ3BarMove) {
                OrderSet.write_eq_value[2] = 0x02;
                OrderSet.write_eq_value[3] = (byte) sb_eq3.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 4. Its Runnable writes band index 0x03.
     */
    private final SeekBar sb_eq4;//EQ4
    private final TextView tv_eq_value4;
    private boolean mEQ4FromUser = false;
    private boolean mEQ4BarMove = false;
    private final Runnable mEQ4Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ4BarMove) {
                OrderSet.write_eq_value[2] = 0x03;
                OrderSet.write_eq_value[3] = (byte) sb_eq4.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 5. Its Runnable writes band index 0x04.
     */
    private final SeekBar sb_eq5;//EQ5
    private final TextView tv_eq_value5;
    private boolean mEQ5FromUser = false;
    private boolean mEQ5BarMove = false;
    private final Runnable mEQ5Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ5BarMove) {
                OrderSet.write_eq_value[2] = 0x04;
                OrderSet.write_eq_value[3] = (byte) sb_eq5.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 6. Its Runnable writes band index 0x05.
     */
    private final SeekBar sb_eq6;//EQ6
    private final TextView tv_eq_value6;
    private boolean mEQ6FromUser = false;
    private boolean mEQ6BarMove = false;
    private final Runnable mEQ6Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ6BarMove) {
                OrderSet.write_eq_value[2] = 0x05;
                OrderSet.write_eq_value[3] = (byte) sb_eq6.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 7. Its Runnable writes band index 0x06, the last value in the range the notice switch
     * accepts.
     */
    private final SeekBar sb_eq7;//EQ7
    private final TextView tv_eq_value7;
    private boolean mEQ7FromUser = false;
    private boolean mEQ7BarMove = false;
    private final Runnable mEQ7Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ7BarMove) {
                OrderSet.write_eq_value[2] = 0x06;
                OrderSet.write_eq_value[3] = (byte) sb_eq7.getProgress();
                mMainListener.writeData(OrderSet.write_eq_value);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * A confirmation dialog for the reset button. It is built with mOnClickListener, so its
     * confirm button is handled by the bt_confirm case below.
     */
    private NoteDialog mNoteDialog;
    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that builds the dialog. Every delayed send and repeat loop runs there.
     */
    private final Handler mHandler;
    /**
     * One listener serves the dialog's own buttons, the eight preset views and the NoteDialog's
     * confirm button. Views are told apart by resource id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uiv_back: {
                    dismiss();
                }
                break;
                // Reset is not sent right away. It only opens the confirmation, and the command
                // goes out on bt_confirm.
                case R.id.uiv_reset: {
                    mNoteDialog.show();
                }
                break;
                // The reset command is sent here. The bars return to 7 only when a notice_reset
                // report comes back through notice.
                case R.id.bt_confirm: {
                    mMainListener.writeData(OrderSet.write_reset);
                    mNoteDialog.dismiss();
                }
                break;
                // Preset clicks only send a command. The checked state and the bar masking change
                // later, when the matching style notice arrives and calls refreshEqStyle.
                case R.id.ctv_ten_eq_normal: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_normal);
                }
                break;
                case R.id.ctv_ten_eq_club: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_club);
                }
                break;
                case R.id.ctv_ten_eq_low: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_low);
                }
                break;
                case R.id.ctv_ten_eq_jazz: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_jazz);
                }
                break;
                case R.id.ctv_ten_eq_rock: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_rock);
                }
                break;
                case R.id.ctv_ten_eq_newera: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_newera);
                }
                break;
                case R.id.ctv_ten_eq_voice: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_voice);
                }
                break;
                case R.id.ctv_ten_eq_custom: {
                    mMainListener.writeData(OrderSet.write_eq_style_special10_user);
                }
                break;
                default:
                    break;
            }
        }

    };
    /**
     * Shared by all nine bars. It updates labels and flags on every progress change and starts or
     * stops the per-bar send loops at the edges of a drag.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires for setProgress calls made by notice, setFirstView and setEqMaskShow,
            // with fromUser false. Those calls refresh the label and clear the FromUser flag.
            switch (seekBar.getId()) {
                case R.id.sb_bal: {
                    mBalFromUser = fromUser;
                    // The label shows progress minus 7. For example, progress 0 shows -7, progress
                    // 7 shows 0 and progress 12 shows 5.
                    tv_bal_value.setText(String.valueOf(sb_bal.getProgress() - 7));
                }
                break;
                case R.id.sb_fad: {
                    mFadFromUser = fromUser;
                    tv_fad_value.setText(String.valueOf(sb_fad.getProgress() - 7));
                }
                break;
                case R.id.sb_eq1: {
                    mEQ1FromUser = fromUser;
                    tv_eq_value1.setText(String.valueOf(sb_eq1.getProgress() - 7));
                }
                break;
                case R.id.sb_eq2: {
                    mEQ2FromUser = fromUser;
                    tv_eq_value2.setText(String.valueOf(sb_eq2.getProgress() - 7));
                }
                break;
                case R.id.sb_eq3: {
                    mEQ3FromUser = fromUser;
                    tv_eq_value3.setText(String.valueOf(sb_eq3.getProgress() - 7));
                }
                break;
                case R.id.sb_eq4: {
                    mEQ4FromUser = fromUser;
                    tv_eq_value4.setText(String.valueOf(sb_eq4.getProgress() - 7));
                }
                break;
                case R.id.sb_eq5: {
                    mEQ5FromUser = fromUser;
                    tv_eq_value5.setText(String.valueOf(sb_eq5.getProgress() - 7));
                }
                break;
                case R.id.sb_eq6: {
                    mEQ6FromUser = fromUser;
                    tv_eq_value6.setText(String.valueOf(sb_eq6.getProgress() - 7));
                }
                break;
                case R.id.sb_eq7: {
                    mEQ7FromUser = fromUser;
                    tv_eq_value7.setText(String.valueOf(sb_eq7.getProgress() - 7));
                }
                break;

                default:
                    break;
            }
        }

        // Starts the repeat loop for the touched bar. The first send comes 200 ms after
        // touch-down, not right away.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_bal: {
                    // The flag must be set before posting, because the Runnable checks it when it
                    // runs and sends nothing if it is false.
                    mBalBarMove = true;
                    mHandler.postDelayed(mBalRunnable, 200);
                }
                break;
                case R.id.sb_fad: {
                    mFadBarMove = true;
                    mHandler.postDelayed(mFadRunnable, 200);
                }
                break;
                case R.id.sb_eq1: {
                    mEQ1BarMove = true;
                    mHandler.postDelayed(mEQ1Runnable, 200);
                }
                break;
                case R.id.sb_eq2: {
                    mEQ2BarMove = true;
                    mHandler.postDelayed(mEQ2Runnable, 200);
                }
                break;
                case R.id.sb_eq3: {
                    mEQ3BarMove = true;
                    mHandler.postDelayed(mEQ3Runnable, 200);
                }
                break;
                case R.id.sb_eq4: {
                    mEQ4BarMove = true;
                    mHandler.postDelayed(mEQ4Runnable, 200);
                }
                break;
                case R.id.sb_eq5: {
                    mEQ5BarMove = true;
                    mHandler.postDelayed(mEQ5Runnable, 200);
                }
                break;
                case R.id.sb_eq6: {
                    mEQ6BarMove = true;
                    mHandler.postDelayed(mEQ6Runnable, 200);
                }
                break;
                case R.id.sb_eq7: {
                    mEQ7BarMove = true;
                    mHandler.postDelayed(mEQ7Runnable, 200);
                }
                break;
                default:
                    break;
            }

        }

        // Stops the drag loop and schedules one final send of the bar's resting value. Without
        // that send, a release between two 200 ms ticks could leave the unit one step behind.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_bal: {
                    // Clearing the flag first also stops a run that is already executing from
                    // rescheduling itself.
                    mBalBarMove = false;
                    try {
                        // Removes the pending repeat so it cannot fire after the final send and
                        // push a second, redundant update.
                        mHandler.removeCallbacks(mBalRunnable);
                        // This one-shot send runs 300 ms after release and reads the progress at
                        // that moment, so a later programmatic setProgress within that window is
                        // what gets sent.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_bal[2] = (byte) sb_bal.getProgress();
                                mMainListener.writeData(OrderSet.write_bal);
                            }
                        }, 300);
                    } catch (Exception e) {
                        // Any exception from scheduling is only printed. The drag flag is already
                        // false by then, so the loop stays stopped.
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_fad: {
                    mFadBarMove = false;
                    try {
                        mHandler.removeCallbacks(mFadRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_fad[2] = (byte) sb_fad.getProgress();
                                mMainListener.writeData(OrderSet.write_fad);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // EQ bands follow the same stop sequence as balance. Each one-shot rewrites both
                // the band index and the value in the shared array.
                case R.id.sb_eq1: {
                    mEQ1BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ1Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x00;
                                OrderSet.write_eq_value[3] = (byte) sb_eq1.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_eq2: {
                    mEQ2BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ2Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x01;
                                OrderSet.write_eq_value[3] = (byte) sb_eq2.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_eq3: {
                    mEQ3BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ3Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x02;
                                OrderSet.write_eq_value[3] = (byte) sb_eq3.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_eq4: {
                    mEQ4BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ4Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x03;
                                OrderSet.write_eq_value[3] = (byte) sb_eq4.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_eq5: {
                    mEQ5BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ5Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x04;
                                OrderSet.write_eq_value[3] = (byte) sb_eq5.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_eq6: {
                    mEQ6BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ6Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x05;
                                OrderSet.write_eq_value[3] = (byte) sb_eq6.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.sb_eq7: {
                    mEQ7BarMove = false;
                    try {
                        mHandler.removeCallbacks(mEQ7Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OrderSet.write_eq_value[2] = 0x06;
                                OrderSet.write_eq_value[3] = (byte) sb_eq7.getProgress();
                                mMainListener.writeData(OrderSet.write_eq_value);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }

        }
    };
    private CheckedTextView ctv_ten_eq_normal;
    private CheckedTextView ctv_ten_eq_club;
    private CheckedTextView ctv_ten_eq_low;
    private CheckedTextView ctv_ten_eq_jazz;
    private CheckedTextView ctv_ten_eq_rock;
    private CheckedTextView ctv_ten_eq_voice;
    private CheckedTextView ctv_ten_eq_newera;
    private CheckedTextView ctv_ten_eq_custom;
    private LinearLayout ll_eq60;
    private LinearLayout ll_eq160;
    private LinearLayout ll_eq400;
    private LinearLayout ll_eq1k;
    private LinearLayout ll_eq5k;
    private LinearLayout ll_eq10k;
    private LinearLayout ll_eq15k;
    /**
     * The current preset, matching the indexes in refreshEqStyle. The default 0 means all-band
     * reports are applied until a style notice says otherwise.
     */
    int mCuEqChoose = 0;//当前EQ预设0-7

    /**
     * Builds the views and wires the listeners at construction time, before onCreate. Fields are
     * therefore usable as soon as the object exists, and notice can run before show.
     */
    public Special10EQSelDialogBackUp(Context context, MainListener mainListener) {
        super(context, mainListener);
        // The root view is inflated without a parent and attached later in onCreate through
        // setContentView.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_special10_sel, null);
        //返回按钮
        UIImageView uiv_back = mRootView.findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        //复位按钮
        UIImageView uiv_reset = mRootView.findViewById(R.id.uiv_reset);
        uiv_reset.setOnClickListener(mOnClickListener);
        //音量平衡
        sb_bal = mRootView.findViewById(R.id.sb_bal);
        sb_bal.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_bal_value = mRootView.findViewById(R.id.tv_bal_value);
        //音量衰减
        sb_fad = mRootView.findViewById(R.id.sb_fad);
        sb_fad.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_fad_value = mRootView.findViewById(R.id.tv_fad_value);
        //EQ1
        sb_eq1 = mRootView.findViewById(R.id.sb_eq1);
        sb_eq1.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value1 = mRootView.findViewById(R.id.tv_eq_value1);
        //EQ2
        sb_eq2 = mRootView.findViewById(R.id.sb_eq2);
        sb_eq2.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value2 = mRootView.findViewById(R.id.tv_eq_value2);
        //EQ3
        sb_eq3 = mRootView.findViewById(R.id.sb_eq3);
        sb_eq3.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value3 = mRootView.findViewById(R.id.tv_eq_value3);
        //EQ4
        sb_eq4 = mRootView.findViewById(R.id.sb_eq4);
        sb_eq4.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value4 = mRootView.findViewById(R.id.tv_eq_value4);
        //EQ5
        sb_eq5 = mRootView.findViewById(R.id.sb_eq5);
        sb_eq5.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value5 = mRootView.findViewById(R.id.tv_eq_value5);
        //EQ6
        sb_eq6 = mRootView.findViewById(R.id.sb_eq6);
        sb_eq6.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value6 = mRootView.findViewById(R.id.tv_eq_value6);
        //EQ7
        sb_eq7 = mRootView.findViewById(R.id.sb_eq7);
        sb_eq7.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value7 = mRootView.findViewById(R.id.tv_eq_value7);
        //提示框
        mNoteDialog = new NoteDialog(getContext(), mOnClickListener);
        // Created after the seek bar listeners are attached. That is fine because the Runnables
        // only use mHandler once a drag starts.
        mHandler = new Handler();
        // The eight preset views are only wired for clicks here. Their checked state is driven
        // solely by refreshEqStyle.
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
        // These band containers are looked up and stored, but no method here reads them.
        ll_eq60 = mRootView.findViewById(R.id.ll_eq60);
        ll_eq160 = mRootView.findViewById(R.id.ll_eq160);
        ll_eq400 = mRootView.findViewById(R.id.ll_eq400);
        ll_eq1k = mRootView.findViewById(R.id.ll_eq1k);
        ll_eq5k = mRootView.findViewById(R.id.ll_eq5k);
        ll_eq10k = mRootView.findViewById(R.id.ll_eq10k);
        ll_eq15k = mRootView.findViewById(R.id.ll_eq15k);
        // Sends the synchronize command 100 ms after construction, so state the unit reports back
        // reaches the bars and presets through notice.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainListener.writeData(OrderSet.write_synchronize);
            }
        }, 100);
    }

    /**
     * Attaches the view built in the constructor and makes the window transparent and full-screen.
     * This lets the layout draw its own backdrop edge to edge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window window = getWindow();
        // getWindow can be null for a dialog that has no window, so the styling is skipped in that
        // case instead of failing.
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Routes one incoming command by prefix. The all-bands report falls through to the later
     * checks; balance, fader and single-band reports return early; the style checks form one
     * else-if chain; and the reset check runs only when none of the returning branches matched.
     */
    @Override
    public void notice(byte[] order) {
        try {
            // Prefixes in OrderSet are compared against this upper-cased hex form. Each byte is
            // two characters, so chars 4-5 hold byte 2 and chars 6-7 hold byte 3.
            String s = Convert.bytesToHexString(order).toUpperCase();
            // In the all-bands report, bytes 2 through 8 hold bands 1 through 7 in order, two hex
            // characters each.
            if (s.startsWith(OrderSet.notice_eq_all)) {
                // For example, if chars 4-5 are 0A, vol is 10 and band 1's label would read 3.
                // Malformed hex or a report that is too short throws, and the outer catch ends the
                // handling.
                int vol = Integer.valueOf(s.substring(4, 6), 16);
                // If the user just changed band 1, this report is treated as the echo. It is not
                // applied, and the flag is cleared once the finger is off the bar.
                if (!mEQ1FromUser) {
                    // The all-bands report only moves bars while preset 0 or 7 is active. Under
                    // any other preset the bars stay pinned at 7 by setEqMaskShow.
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        // Skipping equal values avoids a redundant onProgressChanged. Skipping
                        // while dragging keeps the bar from jumping under the finger.
                        if (!mEQ1BarMove && sb_eq1.getProgress() != vol) {
                            sb_eq1.setProgress(vol);
                        }
                    }
                } else {
                    // While a drag is in progress the flag stays set, so echoes keep being ignored
                    // until the drag ends.
                    if (!mEQ1BarMove)
                        mEQ1FromUser = false;
                }
                // Each band reads the next byte: band 2 from chars 6-7, up to band 7 from chars
                // 16-17. The check pattern is the same as for band 1.
                vol = Integer.valueOf(s.substring(6, 8), 16);
                if (!mEQ2FromUser) {
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        if (!mEQ2BarMove && sb_eq2.getProgress() != vol) {
                            sb_eq2.setProgress(vol);
                        }
                    }
                } else {
                    if (!mEQ2BarMove)
                        mEQ2FromUser = false;
                }
                vol = Integer.valueOf(s.substring(8, 10), 16);
                if (!mEQ3FromUser) {
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        if (!mEQ3BarMove && sb_eq3.getProgress() != vol) {
                            sb_eq3.setProgress(vol);
                        }
                    }
                } else {
                    if (!mEQ3BarMove)
                        mEQ3FromUser = false;
                }
                vol = Integer.valueOf(s.substring(10, 12), 16);
                if (!mEQ4FromUser) {
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        if (!mEQ4BarMove && sb_eq4.getProgress() != vol) {
                            sb_eq4.setProgress(vol);
                        }
                    }
                } else {
                    if (!mEQ4BarMove)
                        mEQ4FromUser = false;
                }
                vol = Integer.valueOf(s.substring(12, 14), 16);
                if (!mEQ5FromUser) {
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        if (!mEQ5BarMove && sb_eq5.getProgress() != vol) {
                            sb_eq5.setProgress(vol);
                        }
                    }
                } else {
                    if (!mEQ5BarMove)
                        mEQ5FromUser = false;
                }
                vol = Integer.valueOf(s.substring(14, 16), 16);
                if (!mEQ6FromUser) {
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        if (!mEQ6BarMove && sb_eq6.getProgress() != vol) {
                            sb_eq6.setProgress(vol);
                        }
                    }
                } else {
                    if (!mEQ6BarMove)
                        mEQ6FromUser = false;
                }
                // Band 7 is the last byte read. A report with fewer than nine bytes makes
                // substring throw here or earlier, so any bands after the missing one are not
                // updated.
                vol = Integer.valueOf(s.substring(16, 18), 16);
                if (!mEQ7FromUser) {
                    if (0 == mCuEqChoose || 7 == mCuEqChoose) {
                        if (!mEQ7BarMove && sb_eq7.getProgress() != vol) {
                            sb_eq7.setProgress(vol);
                        }
                    }
                } else {
                    if (!mEQ7BarMove)
                        mEQ7FromUser = false;
                }
            }
            // Balance reports carry the value in byte 2. The early return means a balance report
            // is never also treated as a style or reset notice.
            if (s.startsWith(OrderSet.notice_bal)) {
                int vol = Integer.valueOf(s.substring(4, 6), 16);
                if (!mBalFromUser) {
                    if (!mBalBarMove && sb_bal.getProgress() != vol) {
                        sb_bal.setProgress(vol);
                    }
                } else {
                    // This mirrors the EQ echo handling: one report is dropped after a user
                    // change, and later reports apply.
                    if (!mBalBarMove)
                        mBalFromUser = false;
                }
                // Returning here skips the style and reset checks below.
                return;
            } else if (s.startsWith(OrderSet.notice_fad)) {
                int vol = Integer.valueOf(s.substring(4, 6), 16);
                if (!mFadFromUser) {
                    if (!mFadBarMove && sb_fad.getProgress() != vol) {
                        sb_fad.setProgress(vol);
                    }
                } else {
                    if (!mFadBarMove)
                        mFadFromUser = false;
                }
                return;
            } else if (s.startsWith(OrderSet.notice_eq_value)) {
                // Byte 3 carries the value and byte 2 (chars 4-5) the band index. For example,
                // index 03 with value 09 sets band 4 to progress 9, shown as 2.
                int vol = Integer.valueOf(s.substring(6, 8), 16);
                String num = s.substring(4, 6);
                // Matches the band index as two upper-case hex characters. This only works because
                // the string was upper-cased, though these particular indexes have no letters.
                switch (num) {
                    case "00":
                        if (!mEQ1FromUser) {
                            if (!mEQ1BarMove && sb_eq1.getProgress() != vol) {
                                sb_eq1.setProgress(vol);
                            }
                        } else {
                            if (!mEQ1BarMove)
                                mEQ1FromUser = false;
                        }
                        break;
                    case "01":
                        if (!mEQ2FromUser) {
                            if (!mEQ2BarMove && sb_eq2.getProgress() != vol) {
                                sb_eq2.setProgress(vol);
                            }
                        } else {
                            if (!mEQ2BarMove)
                                mEQ2FromUser = false;
                        }
                        break;
                    case "02":
                        if (!mEQ3FromUser) {
                            if (!mEQ3BarMove && sb_eq3.getProgress() != vol) {
                                sb_eq3.setProgress(vol);
                            }
                        } else {
                            if (!mEQ3BarMove)
                                mEQ3FromUser = false;
                        }
                        break;
                    case "03":
                        if (!mEQ4FromUser) {
                            if (!mEQ4BarMove && sb_eq4.getProgress() != vol) {
                                sb_eq4.setProgress(vol);
                            }
                        } else {
                            if (!mEQ4BarMove)
                                mEQ4FromUser = false;
                        }
                        break;
                    case "04":
                        if (!mEQ5FromUser) {
                            if (!mEQ5BarMove && sb_eq5.getProgress() != vol) {
                                sb_eq5.setProgress(vol);
                            }
                        } else {
                            if (!mEQ5BarMove)
                                mEQ5FromUser = false;
                        }
                        break;
                    case "05":
                        if (!mEQ6FromUser) {
                            if (!mEQ6BarMove && sb_eq6.getProgress() != vol) {
                                sb_eq6.setProgress(vol);
                            }
                        } else {
                            if (!mEQ6BarMove)
                                mEQ6FromUser = false;
                        }
                        break;
                    case "06":
                        if (!mEQ7FromUser) {
                            if (!mEQ7BarMove && sb_eq7.getProgress() != vol) {
                                sb_eq7.setProgress(vol);
                            }
                        } else {
                            if (!mEQ7BarMove)
                                mEQ7FromUser = false;
                        }
                        break;
                    // Indexes outside 00 to 06 are ignored without an error.
                    default:
                        break;
                }
                return;
            } else if (s.startsWith(OrderSet.notice_eq_style_special_normal)) {
                refreshEqStyle(0);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_low)) {
                refreshEqStyle(1);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_voice)) {
                refreshEqStyle(2);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_club)) {
                refreshEqStyle(3);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_jazz)) {
                refreshEqStyle(4);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_new)) {
                refreshEqStyle(5);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_rock)) {
                refreshEqStyle(6);
            } else if (s.startsWith(OrderSet.notice_eq_style_special_user)) {
                refreshEqStyle(7);
            }
            // This check is separate from the chain above, but it is only reached when no balance,
            // fader or single-band branch returned. It runs even after an all-bands or style
            // match.
            if (s.startsWith(OrderSet.notice_reset)) {
                refreshEqStyle(0);
                // Preset 0 is selected first so the bars are enabled, and then each is set to 7,
                // which reads 0. Each call fires onProgressChanged with fromUser false, clearing
                // the band's FromUser flag.
                sb_eq1.setProgress(7);
                sb_eq2.setProgress(7);
                sb_eq3.setProgress(7);
                sb_eq4.setProgress(7);
                sb_eq5.setProgress(7);
                sb_eq6.setProgress(7);
                sb_eq7.setProgress(7);
            }
        } catch (Exception e) {
            // Any exception from a short or malformed report is printed and the rest of that
            // report is dropped. Bars already updated keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * 刷新当前EQ预设的选中状态，只有标准(0)和自定义(7)可调节
     */
    private void refreshEqStyle(int mode) {
        // Stored before setEqMaskShow runs, because that method reads mCuEqChoose to decide
        // whether to pin the bars at 7.
        mCuEqChoose = mode;
        // Masks the bars first for every mode. Modes 0 and 7 unmask again at the end of their
        // case. A mode outside 0 to 7 therefore leaves the bars masked and the checked states
        // unchanged.
        setEqMaskShow(true);
        // Each case checks exactly one of the eight preset views and clears the other seven, so
        // only one preset ever appears selected.
        switch (mode) {
            case 0: {
                ctv_ten_eq_normal.setChecked(true);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
                // Re-enables the bars for the normal preset. mCuEqChoose is 0, so the earlier
                // masked pass did not reset their progress.
                setEqMaskShow(false);
            }
            break;
            // Presets 1 to 6 stay masked. The earlier setEqMaskShow(true) call has already
            // disabled the bars and set them to 7.
            case 1: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(true);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
            }
            break;
            case 2: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(true);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
            }
            break;
            case 3: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(true);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
            }
            break;
            case 4: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(true);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
            }
            break;
            case 5: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(true);
                ctv_ten_eq_custom.setChecked(false);
            }
            break;
            case 6: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(true);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);
            }
            break;
            // The user preset is the other editable one, so like case 0 it unmasks at the end.
            case 7: {
                ctv_ten_eq_normal.setChecked(false);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(true);
                setEqMaskShow(false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sets the balance, fader and seven band bars directly from the given values. Each change
     * fires onProgressChanged with fromUser false, so the labels update and nothing is sent to the
     * unit.
     */
    public void setFirstView(int bal, int fad, int skipped2, int eq1, int eq2, int skipped5,
                             int eq3, int skipped7, int eq4, int skipped9, int skipped10,
                             int eq5, int skipped12, int eq6, int skipped14, int eq7) {
        // Values are raw progress, not label values, so passing 7 shows 0.
        this.sb_bal.setProgress(bal);
        this.sb_fad.setProgress(fad);
        this.sb_eq1.setProgress(eq1);
        this.sb_eq2.setProgress(eq2);
        this.sb_eq3.setProgress(eq3);
        this.sb_eq4.setProgress(eq4);
        this.sb_eq5.setProgress(eq5);
        this.sb_eq6.setProgress(eq6);
        this.sb_eq7.setProgress(eq7);

    }

    /**
     * When flag is true, the seven EQ bars are shown as locked: their thumbs are swapped, their
     * progress layer is tinted with a translucent colour, and the bars are disabled. When false,
     * they are restored. It also pins the bars at 7 whenever the current preset is neither 0 nor
     * 7.
     */
    private void setEqMaskShow(Boolean flag) {
        // Each bar gets its own freshly loaded thumb Drawable. Android Drawables hold state such
        // as bounds, so one instance shared by several views would interfere between them.
        Drawable drawable_no1 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable drawable_no2 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable2 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable drawable_no3 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable3 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable drawable_no4 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable4 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable drawable_no5 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable5 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable drawable_no6 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable6 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable drawable_no7 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable drawable7 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        // The no-thumb drawable marks a locked bar, and the normal thumb marks an editable one.
        sb_eq1.setThumb(flag ? drawable_no1 : drawable1);
        sb_eq2.setThumb(flag ? drawable_no2 : drawable2);
        sb_eq3.setThumb(flag ? drawable_no3 : drawable3);
        sb_eq4.setThumb(flag ? drawable_no4 : drawable4);
        sb_eq5.setThumb(flag ? drawable_no5 : drawable5);
        sb_eq6.setThumb(flag ? drawable_no6 : drawable6);
        sb_eq7.setThumb(flag ? drawable_no7 : drawable7);

        // The mask colour has the same RGB as the normal colour, with an added alpha byte that
        // makes the locked progress fill partly transparent.
        int mask = Color.parseColor("#4D3A5EAE");
        int color = Color.parseColor("#3A5EAE");

        // This assumes the layout gives each bar a LayerDrawable progress drawable with at least
        // two layers. Otherwise the cast or getDrawable(1) throws.
        LayerDrawable progressDrawable1 = (LayerDrawable) sb_eq1.getProgressDrawable();
        // With SRC mode, the layer's pixels are replaced by the filter colour, so the second layer
        // draws in flat mask or normal colour.
        progressDrawable1.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        LayerDrawable progressDrawable2 = (LayerDrawable) sb_eq2.getProgressDrawable();
        progressDrawable2.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        LayerDrawable progressDrawable3 = (LayerDrawable) sb_eq3.getProgressDrawable();
        progressDrawable3.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        LayerDrawable progressDrawable4 = (LayerDrawable) sb_eq4.getProgressDrawable();
        progressDrawable4.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        LayerDrawable progressDrawable5 = (LayerDrawable) sb_eq5.getProgressDrawable();
        progressDrawable5.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        LayerDrawable progressDrawable6 = (LayerDrawable) sb_eq6.getProgressDrawable();
        progressDrawable6.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        LayerDrawable progressDrawable7 = (LayerDrawable) sb_eq7.getProgressDrawable();
        progressDrawable7.getDrawable(1).setColorFilter(flag ? mask : color, PorterDuff.Mode.SRC);
        // Disabling the bars blocks touch input. This stops drags, and with them the send loops,
        // on bars that a non-editable preset controls.
        sb_eq1.setEnabled(!flag);
        sb_eq2.setEnabled(!flag);
        sb_eq3.setEnabled(!flag);
        sb_eq4.setEnabled(!flag);
        sb_eq5.setEnabled(!flag);
        sb_eq6.setEnabled(!flag);
        sb_eq7.setEnabled(!flag);
        // Here a locked preset puts every band at 7. Each setProgress fires onProgressChanged, so
        // the labels show 0 and the FromUser flags clear.
        if (0 != mCuEqChoose && 7 != mCuEqChoose) {
            sb_eq1.setProgress(7);
            sb_eq2.setProgress(7);
            sb_eq4.setProgress(7);
            sb_eq3.setProgress(7);
            sb_eq5.setProgress(7);
            sb_eq6.setProgress(7);
            sb_eq7.setProgress(7);
        }
        // Forces a redraw so the new thumb and tint appear at once, even on bars whose progress
        // did not change.
        sb_eq1.invalidate();
        sb_eq2.invalidate();
        sb_eq3.invalidate();
        sb_eq4.invalidate();
        sb_eq5.invalidate();
        sb_eq6.invalidate();
        sb_eq7.invalidate();
    }
}
