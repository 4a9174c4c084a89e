/*
 * Shows and edits balance, fader, fourteen equalizer bands, an eight-choice EQ style and a
 * four-level TBE setting. It sends OrderSet byte arrays through mMainListener.writeData and
 * applies byte arrays passed to notice(). While a bar is touched, a Handler resends its value
 * every 200 ms, and one more send follows 300 ms after release. notice() matches an uppercase hex
 * form of its input by prefix and updates bars, check boxes or TBE views. Per-bar FromUser and
 * BarMove flags are shared by the seek-bar listener, the repeaters and notice(); they keep notices
 * off a bar being dragged and skip the first notice after a drag.
 */
package com.valnera.carradioremote.dialog;

import android.content.Context;
import android.graphics.Color;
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
import com.valnera.widget.UIImageView;

/**
 * Each band has a SeekBar, a TextView showing its progress minus 7, and a FromUser flag, a BarMove
 * flag and a repeating Runnable declared further down. sb_eq1 to sb_eq14 map to band indices 0x00
 * to 0x0d, both in the commands sent and in the single-band notices received. So the index is
 * always one below the number in the field name.
 */
public class Special10EQSelDialog2 extends BaseDialog {
    /**
     * Balance and fader follow the same drag, repeat and notice rules as the bands. Their commands
     * carry only the value, in byte 2, with no band index.
     */
    private final SeekBar sb_bal;
    private final SeekBar sb_fad;
    private final SeekBar sb_eq1;
    private final SeekBar sb_eq2;
    private final SeekBar sb_eq3;
    private final SeekBar sb_eq4;
    private final SeekBar sb_eq5;
    private final SeekBar sb_eq6;
    private final SeekBar sb_eq7;
    private final SeekBar sb_eq8;
    private final SeekBar sb_eq9;
    private final SeekBar sb_eq10;
    private final SeekBar sb_eq11;
    private final SeekBar sb_eq12;
    private final SeekBar sb_eq13;
    private final SeekBar sb_eq14;
    /**
     * The value labels are rewritten only by onProgressChanged, so every path that moves a bar
     * also refreshes its label. That includes notices, setFirstView and the reset.
     */
    private final TextView tv_bal_value;
    private final TextView tv_fad_value;
    /**
     * Confirmation shown by the reset icon. It is built with mOnClickListener, whose bt_confirm
     * case sends the reset command and dismisses it.
     */
    private NoteDialog mNoteDialog;
    private final TextView tv_eq_value1;
    private final TextView tv_eq_value2;
    private final TextView tv_eq_value3;
    private final TextView tv_eq_value4;
    private final TextView tv_eq_value5;
    private final TextView tv_eq_value6;
    private final TextView tv_eq_value7;
    private final TextView tv_eq_value8;
    private final TextView tv_eq_value9;
    private final TextView tv_eq_value10;
    private final TextView tv_eq_value11;
    private final TextView tv_eq_value12;
    private final TextView tv_eq_value13;
    private final TextView tv_eq_value14;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that runs the
     * constructor. The startup synchronize, every repeater and every delayed final send go through
     * it, so they run one after another on that thread and never overlap with each other.
     */
    private final Handler mHandler;
    /**
     * In this class only refreshEqStyle sets their checked state, and only notice() calls it. A
     * click sends a style command, but the check mark moves only when a matching style notice is
     * handled.
     */
    private CheckedTextView ctv_ten_eq_normal;
    private CheckedTextView ctv_ten_eq_club;
    private CheckedTextView ctv_ten_eq_low;
    private CheckedTextView ctv_ten_eq_jazz;
    private CheckedTextView ctv_ten_eq_rock;
    private CheckedTextView ctv_ten_eq_voice;
    private CheckedTextView ctv_ten_eq_newera;
    private CheckedTextView ctv_ten_eq_custom;
    /**
     * Looked up in the constructor; setTbeShow tests this one for null before touching any of the
     * four TBE views.
     */
    TextView tv_tbe_off;
    /**
     * Levels sent by sendTBEData and compared by setTbeShow. A notice level outside 0 to 3 equals
     * none of them, so all four views get the unselected look.
     */
    private int TBE_OFF=0x00;
    private int TBE_1=0x01;
    private int TBE_2=0x02;
    private int TBE_3=0x03;

    TextView tv_tbe1;
    TextView tv_tbe2;
    TextView tv_tbe3;

    /**
     * Every view is looked up in dialog_special10_sel2 here, before onCreate. So notice() can
     * update bars and labels even before the dialog is shown. A missing id makes findViewById
     * return null, and the setOn...Listener call that follows then throws.
     */
    public Special10EQSelDialog2(Context context, MainListener mainListener) {
        super(context, mainListener);
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_special10_sel2, null);

        // Back icon; its click dismisses the dialog without sending anything.
        UIImageView uiv_back = mRootView.findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        // Reset icon; its click only opens mNoteDialog, and the reset command is sent from the
        // confirm case.
        UIImageView uiv_reset = mRootView.findViewById(R.id.uiv_reset);
        uiv_reset.setOnClickListener(mOnClickListener);

        // The same seek-bar listener serves all sixteen bars and tells them apart by view id, so a
        // new bar needs a case in each of its three methods.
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

        sb_eq3= mRootView.findViewById(R.id.sb_eq3);
        sb_eq3.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value3 = mRootView.findViewById(R.id.tv_eq_value3);

        sb_eq4= mRootView.findViewById(R.id.sb_eq4);
        sb_eq4.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value4 = mRootView.findViewById(R.id.tv_eq_value4);

        sb_eq5= mRootView.findViewById(R.id.sb_eq5);
        sb_eq5.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value5 = mRootView.findViewById(R.id.tv_eq_value5);

        sb_eq6= mRootView.findViewById(R.id.sb_eq6);
        sb_eq6.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value6 = mRootView.findViewById(R.id.tv_eq_value6);

        sb_eq7= mRootView.findViewById(R.id.sb_eq7);
        sb_eq7.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value7= mRootView.findViewById(R.id.tv_eq_value7);

        sb_eq8= mRootView.findViewById(R.id.sb_eq8);
        sb_eq8.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value8= mRootView.findViewById(R.id.tv_eq_value8);

        sb_eq9= mRootView.findViewById(R.id.sb_eq9);
        sb_eq9.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value9= mRootView.findViewById(R.id.tv_eq_value9);

        sb_eq10= mRootView.findViewById(R.id.sb_eq10);
        sb_eq10.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value10= mRootView.findViewById(R.id.tv_eq_value10);

        sb_eq11= mRootView.findViewById(R.id.sb_eq11);
        sb_eq11.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value11= mRootView.findViewById(R.id.tv_eq_value11);

        sb_eq12= mRootView.findViewById(R.id.sb_eq12);
        sb_eq12.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value12= mRootView.findViewById(R.id.tv_eq_value12);

        sb_eq13= mRootView.findViewById(R.id.sb_eq13);
        sb_eq13.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value13= mRootView.findViewById(R.id.tv_eq_value13);

        sb_eq14= mRootView.findViewById(R.id.sb_eq14);
        sb_eq14.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        tv_eq_value14= mRootView.findViewById(R.id.tv_eq_value14);

        // Receives the same listener as this dialog's views. No view in this constructor is bound
        // to bt_confirm, so that case in onClick depends on mNoteDialog.
        mNoteDialog = new NoteDialog(getContext(), mOnClickListener);

        mHandler = new Handler();

        // The eight style views are wired to mOnClickListener, which sends a fixed OrderSet style
        // command per view id.
        ctv_ten_eq_normal= mRootView.findViewById(R.id.ctv_ten_eq_normal);
        ctv_ten_eq_normal.setOnClickListener(mOnClickListener);

        ctv_ten_eq_club= mRootView.findViewById(R.id.ctv_ten_eq_club);
        ctv_ten_eq_club.setOnClickListener(mOnClickListener);

        ctv_ten_eq_low= mRootView.findViewById(R.id.ctv_ten_eq_low);
        ctv_ten_eq_low.setOnClickListener(mOnClickListener);

        ctv_ten_eq_jazz= mRootView.findViewById(R.id.ctv_ten_eq_jazz);
        ctv_ten_eq_jazz.setOnClickListener(mOnClickListener);

        ctv_ten_eq_rock= mRootView.findViewById(R.id.ctv_ten_eq_rock);
        ctv_ten_eq_rock.setOnClickListener(mOnClickListener);

        ctv_ten_eq_voice= mRootView.findViewById(R.id.ctv_ten_eq_voice);
        ctv_ten_eq_voice.setOnClickListener(mOnClickListener);

        ctv_ten_eq_newera= mRootView.findViewById(R.id.ctv_ten_eq_newera);
        ctv_ten_eq_newera.setOnClickListener(mOnClickListener);

        ctv_ten_eq_custom= mRootView.findViewById(R.id.ctv_ten_eq_custom);
        ctv_ten_eq_custom.setOnClickListener(mOnClickListener);

        // Found without a null check, but setTbeShow returns early when tv_tbe_off is null. The
        // setOnClickListener calls below still need all four views to exist.
        tv_tbe_off = mRootView.findViewById(R.id.tv_tbe_off);
        tv_tbe1 = mRootView.findViewById(R.id.tv_tbe1);
        tv_tbe2 = mRootView.findViewById(R.id.tv_tbe2);
        tv_tbe3 = mRootView.findViewById(R.id.tv_tbe3);

        tv_tbe1.setOnClickListener(mOnClickListener);
        tv_tbe2.setOnClickListener(mOnClickListener);
        tv_tbe3.setOnClickListener(mOnClickListener);
        tv_tbe_off.setOnClickListener(mOnClickListener);

        // Ask the device for its current state shortly after the dialog is built
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing removes this callback, so the request is still sent if the dialog is
                // dismissed within the 100 ms.
                mMainListener.writeData(OrderSet.write_synchronize);
            }
        },100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView uses the view inflated in the constructor, so the views already hold any
        // values that notice() applied before showing.
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background and MATCH_PARENT in both directions let the inflated
            // layout fill the window with its own look. When getWindow() returns null, the default
            // window look stays.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    /**
     * startsWith is case-sensitive and the hex form is uppercased, so an OrderSet prefix with
     * lowercase letters never matches. Two chains run in turn. The first handles the all-bands and
     * TBE notices. The second handles balance, fader and single-band notices, which return, and
     * style notices, which fall through to the reset test. A notice too short for a substring, or
     * with non-hex characters, throws into the catch. Bars already updated keep their new values
     * and the rest stay unchanged.
     */
    @Override
    public void notice(byte[] data) {
        try {
            // The substring offsets below are character positions in this string, and each value
            // is read as two hex characters. Integer.valueOf with radix 16 therefore yields 0 to
            // 255.
            String notice = Convert.bytesToHexString(data).toUpperCase();
            Log.d("HYT-10EQSEPECIAL1","notice: "+notice);

            // Band 1 reads characters 4-5 and band 14 reads 30-31, so the notice needs at least 32
            // characters or the later bands throw. Example: "07" at 4-5 and "0A" at 6-7 put bar 1
            // at 7, shown as 0, and bar 2 at 10, shown as 3.
            if (notice.startsWith(OrderSet.notice_eq_all)) {
                // One hex byte per band, following the two-byte header
                int progress_eq1 = Integer.valueOf(notice.substring(4, 6), 16);

                // A bar moves only when it is not being dragged and its last change did not come
                // from touch. If the last change was the user's and the drag has ended, this
                // notice leaves the bar alone and clears the flag, so the next notice applies.
                // Example: the user releases bar 1 at 9; a notice reporting 7 leaves it at 9 and
                // clears the flag; a later notice of 7 moves it.
                if (!mEQ1FromUser) {
                    if (!mEQ1BarMove) {
                        // setProgress fires onProgressChanged with fromUser false, which rewrites
                        // the label and keeps mEQ1FromUser false. The equality test skips the call
                        // when the bar already shows the value. SeekBar clamps a value above its
                        // max.
                        if (sb_eq1.getProgress() != progress_eq1) sb_eq1.setProgress(progress_eq1);
                    }
                } else {
                    // While BarMove is true, neither branch changes anything, so notices received
                    // during a drag are dropped for this band. The flag is cleared only once the
                    // finger is up.
                    if (!mEQ1BarMove) mEQ1FromUser = false;
                }

                // Each band checks its own flags, so a notice skipped for band 1 still updates
                // band 2 and the rest.
                int progress_eq2 = Integer.valueOf(notice.substring(6, 8), 16);

                if (!mEQ2FromUser) {
                    if (!mEQ2BarMove) {
                        if (sb_eq2.getProgress() != progress_eq2) sb_eq2.setProgress(progress_eq2);
                    }
                } else {
                    if (!mEQ2BarMove) mEQ2FromUser = false;
                }

                int progress_eq3 = Integer.valueOf(notice.substring(8, 10), 16);
                if (!mEQ3FromUser) {
                    if (!mEQ3BarMove) {
                        if (sb_eq3.getProgress() != progress_eq3) sb_eq3.setProgress(progress_eq3);
                    }
                } else {
                    if (!mEQ3BarMove) mEQ3FromUser = false;
                }

                // Bands 4 to 13 follow the band 1 rule, each reading the next two characters.
                int progress_eq4 = Integer.valueOf(notice.substring(10, 12), 16);
                if (!mEQ4FromUser) {
                    if (!mEQ4BarMove) {
                        if (sb_eq4.getProgress() != progress_eq4) sb_eq4.setProgress(progress_eq4);
                    }
                } else {
                    if (!mEQ4BarMove) mEQ4FromUser = false;
                }

                int progress_eq5 = Integer.valueOf(notice.substring(12, 14), 16);
                if (!mEQ5FromUser) {
                    if (!mEQ5BarMove) {
                        if (sb_eq5.getProgress() != progress_eq5) sb_eq5.setProgress(progress_eq5);
                    }
                } else {
                    if (!mEQ5BarMove) mEQ5FromUser = false;
                }

                int progress_eq6 = Integer.valueOf(notice.substring(14, 16), 16);
                if (!mEQ6FromUser) {
                    if (!mEQ6BarMove) {
                        if (sb_eq6.getProgress() != progress_eq6) sb_eq6.setProgress(progress_eq6);
                    }
                } else {
                    if (!mEQ6BarMove) mEQ6FromUser = false;
                }

                int progress_eq7 = Integer.valueOf(notice.substring(16, 18), 16);
                if (!mEQ7FromUser) {
                    if (!mEQ7BarMove) {
                        if (sb_eq7.getProgress() != progress_eq7) sb_eq7.setProgress(progress_eq7);
                    }
                } else {
                    if (!mEQ7BarMove) mEQ7FromUser = false;
                }

                int progress_eq8 = Integer.valueOf(notice.substring(18, 20), 16);
                if (!mEQ8FromUser) {
                    if (!mEQ8BarMove) {
                        if (sb_eq8.getProgress() != progress_eq8) sb_eq8.setProgress(progress_eq8);
                    }
                } else {
                    if (!mEQ8BarMove) mEQ8FromUser = false;
                }

                int progress_eq9 = Integer.valueOf(notice.substring(20, 22), 16);
                if (!mEQ9FromUser) {
                    if (!mEQ9BarMove) {
                        if (sb_eq9.getProgress() != progress_eq9) sb_eq9.setProgress(progress_eq9);
                    }
                } else {
                    if (!mEQ9BarMove) mEQ9FromUser = false;
                }

                int progress_eq10 = Integer.valueOf(notice.substring(22, 24), 16);
                if (!mEQ10FromUser) {
                    if (!mEQ10BarMove) {
                        if (sb_eq10.getProgress() != progress_eq10) sb_eq10.setProgress(progress_eq10);
                    }
                } else {
                    if (!mEQ10BarMove) mEQ10FromUser = false;
                }

                int progress_eq11 = Integer.valueOf(notice.substring(24, 26), 16);
                if (!mEQ11FromUser) {
                    if (!mEQ11BarMove) {
                        if (sb_eq11.getProgress() != progress_eq11) sb_eq11.setProgress(progress_eq11);
                    }
                } else {
                    if (!mEQ11BarMove) mEQ11FromUser = false;
                }

                int progress_eq12 = Integer.valueOf(notice.substring(26, 28), 16);
                if (!mEQ12FromUser) {
                    if (!mEQ12BarMove) {
                        if (sb_eq12.getProgress() != progress_eq12) sb_eq12.setProgress(progress_eq12);
                    }
                } else {
                    if (!mEQ12BarMove) mEQ12FromUser = false;
                }

                int progress_eq13 = Integer.valueOf(notice.substring(28, 30), 16);
                if (!mEQ13FromUser) {
                    if (!mEQ13BarMove) {
                        if (sb_eq13.getProgress() != progress_eq13) sb_eq13.setProgress(progress_eq13);
                    }
                } else {
                    if (!mEQ13BarMove) mEQ13FromUser = false;
                }

                // Band 14 reads the last two characters used. Characters after position 31 are
                // ignored.
                int progress_eq14 = Integer.valueOf(notice.substring(30, 32), 16);
                if (!mEQ14FromUser) {
                    if (!mEQ14BarMove) {
                        if (sb_eq14.getProgress() != progress_eq14) sb_eq14.setProgress(progress_eq14);
                    }
                } else {
                    if (!mEQ14BarMove) mEQ14FromUser = false;
                }

            }else if (notice.startsWith(OrderSet.notice_ten_eq_tbe)) {
                // The level is the byte at characters 4-5; for example "02" highlights tv_tbe2.
                // This test runs only when the notice does not start with the all-bands prefix.
                setTbeShow(Integer.valueOf(notice.substring(4, 6), 16));
            }
            // This chain runs whatever the first chain matched, so an all-bands or TBE notice is
            // also tested against the prefixes below.
            if (notice.startsWith(OrderSet.notice_bal)) {
                // Balance uses the same FromUser and BarMove rule as the bands.
                int progress = Integer.valueOf(notice.substring(4, 6), 16);
                if (!mBalFromUser) {
                    if (!mBalBarMove) {
                        if (sb_bal.getProgress() != progress) sb_bal.setProgress(progress);
                    }
                } else {
                    if (!mBalBarMove) mBalFromUser = false;
                }
                // Returning skips the style and reset tests further down.
                return;
            } else if (notice.startsWith(OrderSet.notice_fad)) {
                // Fader uses the value at characters 4-5, like balance.
                int progress = Integer.valueOf(notice.substring(4, 6), 16);
                if (!mFadFromUser) {
                    if (!mFadBarMove) {
                        if (sb_fad.getProgress() != progress) sb_fad.setProgress(progress);
                    }
                } else {
                    if (!mFadBarMove) mFadFromUser = false;
                }
                return;
            } else if (notice.startsWith(OrderSet.notice_eq_value)) {
                // The byte at 4-5 picks the band (0x00 for sb_eq1 up to 0x0d for sb_eq14) and the
                // byte at 6-7 is its value. Example: "0309" sets sb_eq4 to 9, shown as 2. An id
                // above 0x0d matches no case and changes nothing.
                int id = Integer.valueOf(notice.substring(4, 6), 16);
                int progress = Integer.valueOf(notice.substring(6, 8), 16);

                switch (id) {
                    // Each case applies the same FromUser and BarMove rule as the all-bands
                    // notice, but to one bar only.
                    case 0x00:
                        if (!mEQ1FromUser) {
                            if (!mEQ1BarMove) {
                                if (sb_eq1.getProgress() != progress) sb_eq1.setProgress(progress);
                            }
                        } else {
                            if (!mEQ1BarMove) mEQ1FromUser = false;
                        }
                        break;
                    case 0x01:
                        if (!mEQ2FromUser) {
                            if (!mEQ2BarMove) {
                                if (sb_eq2.getProgress() != progress) sb_eq2.setProgress(progress);
                            }
                        } else {
                            if (!mEQ2BarMove) mEQ2FromUser = false;
                        }
                        break;
                    case 0x02:
                        if (!mEQ3FromUser) {
                            if (!mEQ3BarMove) {
                                if (sb_eq3.getProgress() != progress) sb_eq3.setProgress(progress);
                            }
                        } else {
                            if (!mEQ3BarMove) mEQ3FromUser = false;
                        }
                        break;
                    case 0x03:
                        if (!mEQ4FromUser) {
                            if (!mEQ4BarMove) {
                                if (sb_eq4.getProgress() != progress) sb_eq4.setProgress(progress);
                            }
                        } else {
                            if (!mEQ4BarMove) mEQ4FromUser = false;
                        }
                        break;
                    case 0x04:
                        if (!mEQ5FromUser) {
                            if (!mEQ5BarMove) {
                                if (sb_eq5.getProgress() != progress) sb_eq5.setProgress(progress);
                            }
                        } else {
                            if (!mEQ5BarMove) mEQ5FromUser = false;
                        }
                        break;
                    case 0x05:
                        if (!mEQ6FromUser) {
                            if (!mEQ6BarMove) {
                                if (sb_eq6.getProgress() != progress) sb_eq6.setProgress(progress);
                            }
                        } else {
                            if (!mEQ6BarMove) mEQ6FromUser = false;
                        }
                        break;
                    case 0x06:
                        if (!mEQ7FromUser) {
                            if (!mEQ7BarMove) {
                                if (sb_eq7.getProgress() != progress) sb_eq7.setProgress(progress);
                            }
                        } else {
                            if (!mEQ7BarMove) mEQ7FromUser = false;
                        }
                        break;
                    case 0x07:
                        if (!mEQ8FromUser) {
                            if (!mEQ8BarMove) {
                                if (sb_eq8.getProgress() != progress) sb_eq8.setProgress(progress);
                            }
                        } else {
                            if (!mEQ8BarMove) mEQ8FromUser = false;
                        }
                        break;
                    case 0x08:
                        if (!mEQ9FromUser) {
                            if (!mEQ9BarMove) {
                                if (sb_eq9.getProgress() != progress) sb_eq9.setProgress(progress);
                            }
                        } else {
                            if (!mEQ9BarMove) mEQ9FromUser = false;
                        }
                        break;
                    case 0x09:
                        if (!mEQ10FromUser) {
                            if (!mEQ10BarMove) {
                                if (sb_eq10.getProgress() != progress) sb_eq10.setProgress(progress);
                            }
                        } else {
                            if (!mEQ10BarMove) mEQ10FromUser = false;
                        }
                        break;
                    // The parsed id is an int, so the lowercase hex in these case labels is
                    // unaffected by the string having been uppercased.
                    case 0x0a:
                        if (!mEQ11FromUser) {
                            if (!mEQ11BarMove) {
                                if (sb_eq11.getProgress() != progress) sb_eq11.setProgress(progress);
                            }
                        } else {
                            if (!mEQ11BarMove) mEQ11FromUser = false;
                        }
                        break;
                    case 0x0b:
                        if (!mEQ12FromUser) {
                            if (!mEQ12BarMove) {
                                if (sb_eq12.getProgress() != progress) sb_eq12.setProgress(progress);
                            }
                        } else {
                            if (!mEQ12BarMove) mEQ12FromUser = false;
                        }
                        break;
                    case 0x0c:
                        if (!mEQ13FromUser) {
                            if (!mEQ13BarMove) {
                                if (sb_eq13.getProgress() != progress) sb_eq13.setProgress(progress);
                            }
                        } else {
                            if (!mEQ13BarMove) mEQ13FromUser = false;
                        }
                        break;
                    // 0x0d is the highest id handled; larger ids leave the switch with no change.
                    case 0x0d:
                        if (!mEQ14FromUser) {
                            if (!mEQ14BarMove) {
                                if (sb_eq14.getProgress() != progress) sb_eq14.setProgress(progress);
                            }
                        } else {
                            if (!mEQ14BarMove) mEQ14FromUser = false;
                        }
                        break;
                }
                // Returning keeps a single-band notice from also being tested for style and reset
                // prefixes.
                return;

            } else if (notice.startsWith(OrderSet.notice_eq_style_special_normal)) {
                // Style numbers stored in mCuEqChoose: normal 0, low 1, voice 2, club 3, jazz 4,
                // new 5, rock 6, user 7. setEqMaskShow tests against 0 and 7 from this mapping.
                // These branches do not return, so the reset test below still runs.
                refreshEqStyle(0);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_low)) {
                refreshEqStyle(1);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_voice)) {
                refreshEqStyle(2);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_club)) {
                refreshEqStyle(3);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_jazz)) {
                refreshEqStyle(4);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_new)) {
                refreshEqStyle(5);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_rock)) {
                refreshEqStyle(6);
            } else if (notice.startsWith(OrderSet.notice_eq_style_special_user)) {
                refreshEqStyle(7);
            }

            // Forces normal style and puts every band at 7, shown as 0, without checking FromUser
            // or BarMove. So a bar being dragged also jumps to 7, and its repeater sends 7 on its
            // next tick unless the finger moves it first. Balance and fader are not changed here.
            if (notice.startsWith(OrderSet.notice_reset)) {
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
            // Logs only; the catch covers every step above, including failing substrings and
            // parses.
            e.printStackTrace();
        }
    }

    /**
     * Stores id in mCuEqChoose and checks the one matching box, unchecking the other seven. An id
     * outside 0 to 7 is still stored but leaves all the boxes as they were.
     */
    private void refreshEqStyle(int id) {
        mCuEqChoose = id;
        switch (id) {
            // The case numbers follow the mapping used in notice(), not the field order: 1 is low,
            // 2 voice, 3 club, 4 jazz, 5 new era, 6 rock.
            case 0:
                ctv_ten_eq_normal.setChecked(true);
                ctv_ten_eq_club.setChecked(false);
                ctv_ten_eq_rock.setChecked(false);
                ctv_ten_eq_low.setChecked(false);
                ctv_ten_eq_jazz.setChecked(false);
                ctv_ten_eq_voice.setChecked(false);
                ctv_ten_eq_newera.setChecked(false);
                ctv_ten_eq_custom.setChecked(false);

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
                break;
        }
    }

    /**
     * Puts balance, fader and bands 1 to 7 at the given raw progress values; bands 8 to 14 keep
     * their positions. Each setProgress that changes a bar runs onProgressChanged with fromUser
     * false. Labels update and nothing is sent.
     */
    public void setFirstView(int bal, int fad, int spare2, int eq1, int eq2, int spare5, int eq3, int spare7,
                             int eq4, int spare9, int spare10, int eq5, int spare12, int eq6, int spare14, int eq7) {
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
     * FromUser is set by onProgressChanged to whether the last change came from touch, and cleared
     * by the first balance notice after a drag. BarMove is true from onStartTrackingTouch to
     * onStopTrackingTouch; it keeps the repeater running and keeps notices from moving the bar.
     */
    private boolean mBalFromUser = false;
    private boolean mBalBarMove = false;
    // Repeats the current value every 200 ms while the bar is dragged
    private final Runnable mBalRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBalBarMove) {
                // write_bal is written in place, not copied, so the OrderSet array keeps the last
                // balance value after the send.
                byte[] order = OrderSet.write_bal;
                // The byte cast keeps the low 8 bits; progress 0 to 127 goes out unchanged.
                order[2] = (byte) (sb_bal.getProgress());
                mMainListener.writeData(order);
                // Re-posts itself, so the loop stops at the first run after BarMove turns false.
                // onStopTrackingTouch also removes any pending run.
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Fader state and repeater, the same scheme as balance with the value in byte 2 of write_fad.
     */
    private boolean mFadFromUser = false;
    private boolean mFadBarMove = false;
    private final Runnable mFadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFadBarMove) {
                byte[] order = OrderSet.write_fad;
                order[2] = (byte) (sb_fad.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * With masked true the bands get the dimmed thumb and line colour and are disabled. When false
     * they get the normal thumb and colour and accept touch again. It is a Boolean and is unboxed
     * in every use, so null throws.
     */
    private void setEqMaskShow(Boolean masked) {

        // Each bar gets its own thumb Drawable. A SeekBar sets its thumb's bounds to its own
        // position, and a Drawable has only one set of bounds.
        Drawable shape_thumb_eq_no_1 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_2 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_3 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_4 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_5 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_6 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_7 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_8 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_9 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_10 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_11 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_12 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_13 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);
        Drawable shape_thumb_eq_no_14 = getContext().getResources().getDrawable(R.drawable.shape_thumb_no);

        // The normal thumbs, loaded the same way; per bar, only one of each pair is handed to
        // setThumb.
        Drawable shape_thumb_eq_1 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_2 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_3 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_4 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_5 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_6 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_7 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_8 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_9 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_10 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_11 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_12 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_13 = getContext().getResources().getDrawable(R.drawable.shape_thumb);
        Drawable shape_thumb_eq_14 = getContext().getResources().getDrawable(R.drawable.shape_thumb);

        sb_eq1.setThumb(masked ? shape_thumb_eq_no_1 : shape_thumb_eq_1);
        sb_eq2.setThumb(masked ? shape_thumb_eq_no_2 : shape_thumb_eq_2);
        sb_eq3.setThumb(masked ? shape_thumb_eq_no_3 : shape_thumb_eq_3);
        sb_eq4.setThumb(masked ? shape_thumb_eq_no_4 : shape_thumb_eq_4);
        sb_eq5.setThumb(masked ? shape_thumb_eq_no_5 : shape_thumb_eq_5);
        sb_eq6.setThumb(masked ? shape_thumb_eq_no_6 : shape_thumb_eq_6);
        sb_eq7.setThumb(masked ? shape_thumb_eq_no_7 : shape_thumb_eq_7);
        sb_eq8.setThumb(masked ? shape_thumb_eq_no_8 : shape_thumb_eq_8);
        sb_eq9.setThumb(masked ? shape_thumb_eq_no_9 : shape_thumb_eq_9);
        sb_eq10.setThumb(masked ? shape_thumb_eq_no_10 : shape_thumb_eq_10);
        sb_eq11.setThumb(masked ? shape_thumb_eq_no_11 : shape_thumb_eq_11);
        sb_eq12.setThumb(masked ? shape_thumb_eq_no_12 : shape_thumb_eq_12);
        sb_eq13.setThumb(masked ? shape_thumb_eq_no_13 : shape_thumb_eq_13);
        sb_eq14.setThumb(masked ? shape_thumb_eq_no_14 : shape_thumb_eq_14);

        // colorLineOff is colorLineOn with an alpha of 0x4D in #AARRGGBB form, about 30% opaque. A
        // masked band shows a faded line of the same hue.
        int colorLineOn = Color.parseColor("#3A5EAE");
        int colorLineOff = Color.parseColor("#4D3A5EAE");

        // The cast needs each band's progress drawable to be a LayerDrawable, and getDrawable(1)
        // takes its second layer. A progress drawable of another type, or with fewer than two
        // layers, throws here. Mode SRC draws the filter colour in place of the layer's own
        // colours.
        LayerDrawable ldSC1 = (LayerDrawable)sb_eq1.getProgressDrawable();
        Drawable progress1 = ldSC1.getDrawable(1);
        progress1.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC2 = (LayerDrawable)sb_eq2.getProgressDrawable();
        Drawable progress2 = ldSC2.getDrawable(1);
        progress2.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC3 = (LayerDrawable)sb_eq3.getProgressDrawable();
        Drawable progress3 = ldSC3.getDrawable(1);
        progress3.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC4 = (LayerDrawable)sb_eq4.getProgressDrawable();
        Drawable progress4 = ldSC4.getDrawable(1);
        progress4.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC5 = (LayerDrawable)sb_eq5.getProgressDrawable();
        Drawable progress5 = ldSC5.getDrawable(1);
        progress5.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC6 = (LayerDrawable)sb_eq6.getProgressDrawable();
        Drawable progress6 = ldSC6.getDrawable(1);
        progress6.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC7 = (LayerDrawable)sb_eq7.getProgressDrawable();
        Drawable progress7 = ldSC7.getDrawable(1);
        progress7.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC8 = (LayerDrawable)sb_eq8.getProgressDrawable();
        Drawable progress8 = ldSC8.getDrawable(1);
        progress8.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC9 = (LayerDrawable)sb_eq9.getProgressDrawable();
        Drawable progress9 = ldSC9.getDrawable(1);
        progress9.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC10 = (LayerDrawable)sb_eq10.getProgressDrawable();
        Drawable progress10 = ldSC10.getDrawable(1);
        progress10.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC11 = (LayerDrawable)sb_eq11.getProgressDrawable();
        Drawable progress11 = ldSC11.getDrawable(1);
        progress11.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC12 = (LayerDrawable)sb_eq12.getProgressDrawable();
        Drawable progress12 = ldSC12.getDrawable(1);
        progress12.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC13 = (LayerDrawable)sb_eq13.getProgressDrawable();
        Drawable progress13 = ldSC13.getDrawable(1);
        progress13.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        LayerDrawable ldSC14 = (LayerDrawable)sb_eq14.getProgressDrawable();
        Drawable progress14 = ldSC14.getDrawable(1);
        progress14.setColorFilter(masked ? colorLineOff:colorLineOn, android.graphics.PorterDuff.Mode.SRC);

        // A disabled SeekBar ignores touch, so no drag, repeater or send can start for a masked
        // band.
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

        // Unless the style is normal (0) or custom (7), every band is put back to 7, the centre.
        // This happens whether masked is true or false.
        if (mCuEqChoose != 0 && mCuEqChoose != 7) {
            // These calls fire onProgressChanged with fromUser false. They rewrite the labels and
            // clear the FromUser flags, but send nothing.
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
        // invalidate requests a redraw, so the new thumbs and line tint show at once.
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
     * Highlights the one view matching tbeLevel, 0 to 3, with the "yes" background and white text.
     * Any other value leaves all four unhighlighted. Returns without change if tv_tbe_off was not
     * found in the layout.
     */
    private void setTbeShow(int tbeLevel) {
        if (tv_tbe_off == null) return;
        // White text marks the selected view; the others use the same blue as the band lines.
        int colorTrue = Color.parseColor("#ffffff");
        int colorFalse = Color.parseColor("#3A5EAE");


        // Two drawables are loaded per call and reused across the four views.
        Drawable shape_tbe_false = getContext().getResources().getDrawable(R.drawable.eq10_special1_tbe_no);
        Drawable shape_tbe_true = getContext().getResources().getDrawable(R.drawable.eq10_special1_tbe_yes);


        // Example: tbeLevel 1 gives tv_tbe1 the yes background and white text, and the other three
        // the no background and blue text.
        tv_tbe_off.setBackground(  tbeLevel == TBE_OFF? shape_tbe_true:shape_tbe_false);
        tv_tbe1.setBackground(  tbeLevel == TBE_1? shape_tbe_true:shape_tbe_false);
        tv_tbe2.setBackground(  tbeLevel == TBE_2? shape_tbe_true:shape_tbe_false);
        tv_tbe3.setBackground(  tbeLevel == TBE_3? shape_tbe_true:shape_tbe_false);



        tv_tbe_off.setTextColor( tbeLevel == TBE_OFF? colorTrue:colorFalse);
        tv_tbe1.setTextColor( tbeLevel == TBE_1? colorTrue:colorFalse);
        tv_tbe2.setTextColor( tbeLevel == TBE_2? colorTrue:colorFalse);
        tv_tbe3.setTextColor( tbeLevel == TBE_3? colorTrue:colorFalse);



    }

    /**
     * Puts the level into byte 2 of the OrderSet.write_eq_tbe array itself and sends it. The
     * highlight is not changed here, only by setTbeShow when a TBE notice is handled.
     */
    private void sendTBEData(int tbeValue){
        byte[] order = OrderSet.write_eq_tbe;
        order[2] = (byte) tbeValue;
        mMainListener.writeData(order);
    }

    /**
     * The band 1 repeater sends index 0x00 in byte 2 and the current progress in byte 3 of
     * write_eq_value every 200 ms while mEQ1BarMove is true. All fourteen bands write into that
     * same OrderSet array, so its bytes 2 and 3 hold whichever band sent last.
     */
    private boolean mEQ1FromUser = false;
    private boolean mEQ1BarMove = false;
    private final Runnable mEQ1Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ1BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x00;
                order[3] = (byte) (sb_eq1.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Band 2 uses index 0x01; the flags and repeater work as for band 1.
     */
    private boolean mEQ2FromUser = false;
    private boolean mEQ2BarMove = false;
    private final Runnable mEQ2Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ2BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x01;
                order[3] = (byte) (sb_eq2.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ3FromUser = false;
    private boolean mEQ3BarMove = false;
    private final Runnable mEQ3Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ3BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x02;
                order[3] = (byte) (sb_eq3.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ4FromUser = false;
    private boolean mEQ4BarMove = false;
    private final Runnable mEQ4Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ4BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x03;
                order[3] = (byte) (sb_eq4.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ5FromUser = false;
    private boolean mEQ5BarMove = false;
    private final Runnable mEQ5Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ5BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x04;
                order[3] = (byte) (sb_eq5.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Band 6 uses index 0x05.
     */
    private boolean mEQ6FromUser = false;
    private boolean mEQ6BarMove = false;
    private final Runnable mEQ6Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ6BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x05;
                order[3] = (byte) (sb_eq6.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ7FromUser = false;
    private boolean mEQ7BarMove = false;
    private final Runnable mEQ7Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ7BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x06;
                order[3] = (byte) (sb_eq7.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ8FromUser = false;
    private boolean mEQ8BarMove = false;
    private final Runnable mEQ8Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ8BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x07;
                order[3] = (byte) (sb_eq8.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ9FromUser = false;
    private boolean mEQ9BarMove = false;
    private final Runnable mEQ9Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ9BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x08;
                order[3] = (byte) (sb_eq9.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ10FromUser = false;
    private boolean mEQ10BarMove = false;
    private final Runnable mEQ10Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ10BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x09;
                order[3] = (byte) (sb_eq10.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Band 11 uses index 0x0a.
     */
    private boolean mEQ11FromUser = false;
    private boolean mEQ11BarMove = false;
    private final Runnable mEQ11Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ11BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x0a;
                order[3] = (byte) (sb_eq11.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ12FromUser = false;
    private boolean mEQ12BarMove = false;
    private final Runnable mEQ12Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ12BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x0b;
                order[3] = (byte) (sb_eq12.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private boolean mEQ13FromUser = false;
    private boolean mEQ13BarMove = false;
    private final Runnable mEQ13Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ13BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x0c;
                order[3] = (byte) (sb_eq13.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Band 14 uses index 0x0d, the highest index notice() accepts.
     */
    private boolean mEQ14FromUser = false;
    private boolean mEQ14BarMove = false;
    private final Runnable mEQ14Runnable = new Runnable() {
        @Override
        public void run() {
            if (mEQ14BarMove) {
                byte[] order = OrderSet.write_eq_value;
                order[2] = 0x0d;
                order[3] = (byte) (sb_eq14.getProgress());
                mMainListener.writeData(order);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Clears all fourteen band FromUser flags, so the next band notice moves every bar not being
     * dragged. Without this, the notice would be skipped for a band the user set last. Balance and
     * fader flags are left as they are. Each style click calls this before sending.
     */
    private void clearSbUser(){
        mEQ1FromUser =false;
        mEQ2FromUser =false;
        mEQ3FromUser =false;
        mEQ4FromUser =false;
        mEQ5FromUser =false;
        mEQ6FromUser =false;
        mEQ7FromUser =false;
        mEQ8FromUser =false;
        mEQ9FromUser =false;
        mEQ10FromUser =false;
        mEQ11FromUser =false;
        mEQ12FromUser =false;
        mEQ13FromUser =false;
        mEQ14FromUser =false;
    }

    /**
     * Style clicks clear the band flags and send a fixed OrderSet style command. TBE clicks send a
     * level, back dismisses, and reset opens the confirmation. bt_confirm sends the reset command
     * and closes it. An id with no case does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ctv_ten_eq_normal:
                    // The check mark does not change here; it follows the style notice handled by
                    // refreshEqStyle.
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_normal);
                    break;
                case R.id.ctv_ten_eq_club:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_club);
                    break;
                case R.id.ctv_ten_eq_low:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_low);
                    break;
                case R.id.ctv_ten_eq_jazz:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_jazz);
                    break;
                case R.id.ctv_ten_eq_rock:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_rock);
                    break;
                case R.id.ctv_ten_eq_voice:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_voice);
                    break;
                case R.id.ctv_ten_eq_newera:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_newera);
                    break;
                case R.id.ctv_ten_eq_custom:
                    clearSbUser();
                    mMainListener.writeData(OrderSet.write_eq_style_special10_user);
                    break;

                // The TBE views only send; their highlight waits for setTbeShow.
                case R.id.tv_tbe_off:
                    sendTBEData(TBE_OFF);
                    break;
                case R.id.tv_tbe1:
                    sendTBEData(TBE_1);
                    break;
                case R.id.tv_tbe2:
                    sendTBEData(TBE_2);
                    break;
                case R.id.tv_tbe3:
                    sendTBEData(TBE_3);
                    break;
                case R.id.uiv_back:
                    dismiss();
                    break;
                // Nothing is reset yet; the bars move to 7 only when notice() sees the reset
                // prefix.
                case R.id.uiv_reset:
                    mNoteDialog.show();
                    break;

                // The confirm view belongs to mNoteDialog; this case sends the reset command
                // before hiding it.
                case R.id.bt_confirm:
                    mMainListener.writeData(OrderSet.write_reset);
                    mNoteDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Keeps each bar's touch state for the repeaters and notice(). A progress change sets FromUser
     * and rewrites the label. Touch start schedules the 200 ms repeater. Touch end cancels it and
     * schedules one final send after 300 ms.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_bal:
                    mBalFromUser = fromUser;
                    // The label is progress minus 7: progress 0 shows -7, 7 shows 0, 10 shows 3.
                    // It reads the bar, not the progress argument, which holds the same value.
                    tv_bal_value.setText(String.valueOf((sb_bal.getProgress()) - 7));
                    break;
                case R.id.sb_fad:
                    mFadFromUser = fromUser;
                    tv_fad_value.setText(String.valueOf(sb_fad.getProgress() - 7));
                    break;
                case R.id.sb_eq1:

                    // fromUser is false for setProgress calls made by notice(), setFirstView, the
                    // reset and setEqMaskShow. Those changes leave the flag false, and only touch
                    // sets it true.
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
            // BarMove true stops notice() from moving this bar. The first repeat goes out 200 ms
            // later, so a tap released within 200 ms sends only the final value.
            switch (seekBar.getId()) {
                case R.id.sb_bal:
                    mBalBarMove = true;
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
            // Example for a 650 ms drag: repeats go out at 200, 400 and 600 ms. The release at 650
            // ms removes the repeat due at 800 ms, and the final value goes out at 950 ms. The
            // final send reads the bar when it runs, so a change during the 300 ms, such as a
            // reset notice, is what gets sent.
            switch (seekBar.getId()) {
                case R.id.sb_bal:
                    mBalBarMove = false;
                    try {
                        mHandler.removeCallbacks(mBalRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the repeater, this one-shot does not check BarMove. It
                                // sends even if a new drag on the same bar has begun.
                                byte[] order = OrderSet.write_bal;
                                order[2] = (byte) (sb_bal.getProgress());
                                mMainListener.writeData(order);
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
                                byte[] order = OrderSet.write_fad;
                                order[2] = (byte) (sb_fad.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.sb_eq1:
                    mEQ1BarMove = false;
                    try {
                        // removeCallbacks cancels only the pending repeater. A final send posted
                        // by an earlier release of this bar still runs.
                        mHandler.removeCallbacks(mEQ1Runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x00;
                                order[3] = (byte) (sb_eq1.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x01;
                                order[3] = (byte) (sb_eq2.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x02;
                                order[3] = (byte) (sb_eq3.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x03;
                                order[3] = (byte) (sb_eq4.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x04;
                                order[3] = (byte) (sb_eq5.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x05;
                                order[3] = (byte) (sb_eq6.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x06;
                                order[3] = (byte) (sb_eq7.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x07;
                                order[3] = (byte) (sb_eq8.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x08;
                                order[3] = (byte) (sb_eq9.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x09;
                                order[3] = (byte) (sb_eq10.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x0a;
                                order[3] = (byte) (sb_eq11.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x0b;
                                order[3] = (byte) (sb_eq12.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x0c;
                                order[3] = (byte) (sb_eq13.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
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
                                byte[] order = OrderSet.write_eq_value;
                                order[2] = 0x0d;
                                order[3] = (byte) (sb_eq14.getProgress());
                                mMainListener.writeData(order);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

   /**
    * Current style number, 0 (normal) until a style notice arrives. It is written by
    * refreshEqStyle and read by setEqMaskShow, where 0 and 7 keep the band positions.
    */
   int mCuEqChoose =0;
}
