/*
 * Runs the main remote-control screen for a Bluetooth-connected head unit. Button taps and
 * volume-bar drags become byte commands from OrderSet, which are sent through the host's
 * MainListener. Incoming notice packets update the shown source, frequency, song name and volume,
 * and cache the tone values. When the select button is tapped, those cached values are used to
 * fill the matching EQ dialog. The host must implement MainListener so onAttach can capture it,
 * and it pushes state in through changeBtState, notice, setUpdateNotice and updateLocation. A
 * Handler on the UI thread paces repeated volume writes while the bar is dragged.
 */
package com.valnera.carradioremote.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valnera.bt.Convert;
import com.valnera.bt.DevRecord;
import com.valnera.carradioremote.OrderSet;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.ScanActivity;
import com.valnera.carradioremote.dialog.SelDialog;
import com.valnera.carradioremote.dialog.SelOldDialog;
import com.valnera.carradioremote.dialog.SettingDialog;
import com.valnera.carradioremote.dialog.Special10EQSelDialog;
import com.valnera.carradioremote.dialog.Special10EQSelDialog2;
import com.valnera.location.LatLng;
import com.valnera.permission.PermissionSp;
import com.valnera.widget.ArcSeekBar;
import com.valnera.widget.MarqueeTextView;
import com.valnera.widget.UIImageView;

import org.litepal.LitePal;

public class MainFragment extends Fragment {
    private View mRootView;
    private MarqueeTextView mtv_content;
    private AnimationDrawable mAnimationDrawable;
    private UIImageView uiv_power, uiv_bluetooth;
    private CheckedTextView ctv_location;

    /**
     * Picks the EQ dialog. It starts at EQ_DEFAULT and becomes EQ_DSP after a DSP notice until a
     * Bluetooth disconnect.
     */
    private int mEqType = OrderSet.EQ_DEFAULT;
    /**
     * Track index taken from the last song-name chunk. A chunk with a different index starts a new
     * name buffer, so chunks from two tracks are not joined.
     */
    private int mCurrentMusic = 0;
    /**
     * Hex text of the song name, gathered across several notice chunks and emptied after each stop
     * notice is shown.
     */
    private String name_unicode_hex = "";

    /**
     * Supplies the stored latitude and longitude that decide the location label and the position
     * passed to the map dialog.
     */
    private PermissionSp mPermissionSp;

    //音量
    private ArcSeekBar bar_volume;
    /**
     * Set by the bar's change callback. While it is true, incoming volume notices leave the bar
     * alone, so a device report does not overwrite a level the user has just chosen.
     */
    private boolean mVolumeFromUser = false;
    /**
     * True only between the start and the stop of a touch on the volume bar. mVolumeRunnable keeps
     * repeating only while it holds.
     */
    private boolean mVolumeBarMove = false;

    /**
     * Created in onCreateView after the bar listener is registered. It is used only once a touch
     * starts, and by then it is set.
     */
    private Handler mHandler;
    /**
     * While the bar is held, sends the current progress every 200 ms and then reposts itself.
     * Clearing mVolumeBarMove ends the loop at its next run. For a drag of 650 ms, writes go out
     * near 200, 400 and 600 ms after the touch.
     */
    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVolumeBarMove) {
                byte[] bytes = OrderSet.write_volume;
                // The progress is written into byte 2 of the OrderSet.write_volume array itself
                // before it is sent. The cast keeps only the low 8 bits of the progress.
                bytes[2] = (byte) bar_volume.getProgress();
                mMainListener.writeData(bytes);

                mHandler.postDelayed(this, 200);
            }
        }
    };

    //eq
    private int mBass = 0, mTreble = 0, mBal = 0, mFad = 0, mEQ1 = 0, mEQ2 = 0, mEQ3 = 0, mEQ4 = 0,
            mEQ5 = 0, mEQ6 = 0, mEQ7 = 0, mEQ8 = 0, mEQ9 = 0, mEQ10 = 0, mEQ11 = 0, mEQ12 = 0, mEQ13 = 0, mEQ14 = 0;

    /**
     * Hidden until setUpdateNotice shows it. Nothing in this class hides it again.
     */
    private ImageView iv_update_notice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once. Later calls reuse it, so the listeners and the
        // location label survive when the fragment's view is recreated.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main, null);

            mtv_content = mRootView.findViewById(R.id.mtv_content);
            ImageView iv_frequency = mRootView.findViewById(R.id.iv_frequency);
            // The frequency image's drawable must be an AnimationDrawable, or this cast throws.
            // changeBtState starts and stops it.
            mAnimationDrawable = (AnimationDrawable) iv_frequency.getDrawable();

            uiv_power = mRootView.findViewById(R.id.uiv_power);
            uiv_power.setOnClickListener(mOnClickListener);
            UIImageView uiv_setting = mRootView.findViewById(R.id.uiv_setting);
            uiv_setting.setOnClickListener(mOnClickListener);
            UIImageView uiv_last_music = mRootView.findViewById(R.id.uiv_last_music);
            uiv_last_music.setOnClickListener(mOnClickListener);
            UIImageView uiv_next_music = mRootView.findViewById(R.id.uiv_next_music);
            uiv_next_music.setOnClickListener(mOnClickListener);
            UIImageView uiv_one = mRootView.findViewById(R.id.uiv_one);
            uiv_one.setOnClickListener(mOnClickListener);
            UIImageView uiv_two = mRootView.findViewById(R.id.uiv_two);
            uiv_two.setOnClickListener(mOnClickListener);
            UIImageView uiv_three = mRootView.findViewById(R.id.uiv_three);
            uiv_three.setOnClickListener(mOnClickListener);
            UIImageView uiv_four = mRootView.findViewById(R.id.uiv_four);
            uiv_four.setOnClickListener(mOnClickListener);
            UIImageView uiv_five = mRootView.findViewById(R.id.uiv_five);
            uiv_five.setOnClickListener(mOnClickListener);
            UIImageView uiv_six = mRootView.findViewById(R.id.uiv_six);
            uiv_six.setOnClickListener(mOnClickListener);
            UIImageView uiv_next_ten = mRootView.findViewById(R.id.uiv_next_ten);
            uiv_next_ten.setOnClickListener(mOnClickListener);
            UIImageView uiv_last_ten = mRootView.findViewById(R.id.uiv_last_ten);
            uiv_last_ten.setOnClickListener(mOnClickListener);
            UIImageView uiv_clk = mRootView.findViewById(R.id.uiv_clk);
            uiv_clk.setOnClickListener(mOnClickListener);
            UIImageView uiv_band = mRootView.findViewById(R.id.uiv_band);
            uiv_band.setOnClickListener(mOnClickListener);
            UIImageView uiv_mode = mRootView.findViewById(R.id.uiv_mode);
            uiv_mode.setOnClickListener(mOnClickListener);
            UIImageView uiv_mute = mRootView.findViewById(R.id.uiv_mute);
            uiv_mute.setOnClickListener(mOnClickListener);
            UIImageView uiv_volume_add = mRootView.findViewById(R.id.uiv_volume_add);
            uiv_volume_add.setOnClickListener(mOnClickListener);
            UIImageView uiv_volume_sub = mRootView.findViewById(R.id.uiv_volume_sub);
            uiv_volume_sub.setOnClickListener(mOnClickListener);
            UIImageView uiv_sel = mRootView.findViewById(R.id.uiv_sel);
            uiv_sel.setOnClickListener(mOnClickListener);

            ctv_location = mRootView.findViewById(R.id.ctv_location);
            ctv_location.setOnClickListener(mOnClickListener);
            TextView tv_open_navigation = mRootView.findViewById(R.id.tv_open_navigation);
            tv_open_navigation.setOnClickListener(mOnClickListener);

            uiv_bluetooth = mRootView.findViewById(R.id.uiv_bluetooth);
            uiv_bluetooth.setOnClickListener(mOnClickListener);

            bar_volume = mRootView.findViewById(R.id.bar_volume);
            bar_volume.setOnChangeListener(new ArcSeekBar.OnChangeListener() {
                @Override
                public void onChanged(ArcSeekBar seekbar, boolean fromUser) {
                    // Records whether the latest change came from a touch. notice reads it so it
                    // does not move the bar under the user's hand.
                    mVolumeFromUser = fromUser;
                }

                @Override
                public void onStartTrackingTouch(ArcSeekBar seekbar) {
                    mVolumeBarMove = true;
                    // The first write goes out 200 ms after the touch begins, and from then on
                    // mVolumeRunnable repeats itself.
                    mHandler.postDelayed(mVolumeRunnable, 200);
                }

                @Override
                public void onStopTrackingTouch(ArcSeekBar seekbar) {
                    mVolumeBarMove = false;
                    try {
                        // Removes any pending repeat, then sends the final position once after 300
                        // ms. This way a drag shorter than 200 ms still sends its level.
                        mHandler.removeCallbacks(mVolumeRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] bytes = OrderSet.write_volume;
                                bytes[2] = (byte) bar_volume.getProgress();
                                mMainListener.writeData(bytes);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Bound to the looper of the thread running onCreateView, which is the main thread.
            // The posted writes therefore read bar_volume on the UI thread.
            mHandler = new Handler(Looper.myLooper());

            iv_update_notice = mRootView.findViewById(R.id.iv_update_notice);

            mPermissionSp = PermissionSp.getInstance(getContext());
            // Both coordinates must be non-zero to count as located. A stored value of exactly 0
            // on either axis is shown as unlocated.
            if (mPermissionSp.getLatitude() != 0 && mPermissionSp.getLongitude() != 0) {
                ctv_location.setChecked(true);
                ctv_location.setText(R.string.located);
            } else {
                ctv_location.setChecked(false);
                ctv_location.setText(R.string.un_located);
            }
        }
        // A reused view may still be attached to its previous container. Detaching it first avoids
        // the exception Android throws when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * Maps each view id to one action. Most ids send a fixed OrderSet command; the select,
     * Bluetooth, location and setting buttons open a screen or a dialog instead.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uiv_power:
                    mMainListener.writeData(OrderSet.write_power);
                    break;
                case R.id.uiv_sel:
                    String address = mMainListener.getBleAddress();
                    // getBleAddress must not return null, because isEmpty is called on it directly.
                    if (!address.isEmpty()) {
                        // Looks up the saved record for the connected address. Its muFuData
                        // decides whether one of the two special ten-band dialogs replaces the
                        // normal choice.
                        DevRecord record = LitePal.where("address = ?", address).findFirst(DevRecord.class);
                        if (record != null) {
                            if (record.muFuData.equals(OrderSet.SPECIAL_EQ10_DEV)) {
                                Special10EQSelDialog dialog = new Special10EQSelDialog(getContext(), mMainListener);
                                dialog.setFirstView(mBal,
                                        mFad, mEQ1, mEQ2, mEQ3, mEQ4, mEQ5, mEQ6, mEQ7,
                                        mEQ8, mEQ9, mEQ10, mEQ11, mEQ12, mEQ13, mEQ14);
                                dialog.show();
                                // Returns early, so the special dialog is shown even where
                                // checkBle or mEqType would have picked something else.
                                return;
                            } else if (record.muFuData.equals(OrderSet.SPECIAL_EQ10_DEV2)) {
                                Special10EQSelDialog2 dialog = new Special10EQSelDialog2(getContext(), mMainListener);
                                dialog.setFirstView(mBal,
                                        mFad, mEQ1, mEQ2, mEQ3, mEQ4, mEQ5, mEQ6, mEQ7,
                                        mEQ8, mEQ9, mEQ10, mEQ11, mEQ12, mEQ13, mEQ14);
                                dialog.show();
                                return;
                            }
                        }
                    }
                    // With no connection, opens the scan screen instead of any dialog.
                    if (!mMainListener.checkBle()) {
                        Intent intent = new Intent(getContext(), ScanActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (mEqType == OrderSet.EQ_DEFAULT) {
                        SelOldDialog dialog = new SelOldDialog(getContext(), mMainListener);
                        dialog.setFirstView(mBass, mTreble, mBal, mFad);
                        dialog.show();
                    } else {
                        SelDialog dialog = new SelDialog(getContext(), mMainListener);
                        dialog.setFirstView(mBal, mFad, mEQ1, mEQ2, mEQ3, mEQ4, mEQ5, mEQ6, mEQ7, mEQ8, mEQ9,
                                mEQ10, mEQ11, mEQ12, mEQ13, mEQ14);
                        dialog.show();
                    }
                    break;
                case R.id.uiv_one:
                    mMainListener.writeData(OrderSet.write_station1);
                    break;
                case R.id.uiv_two:
                    mMainListener.writeData(OrderSet.write_station2);
                    break;
                case R.id.uiv_three:
                    mMainListener.writeData(OrderSet.write_station3);
                    break;
                case R.id.uiv_four:
                    mMainListener.writeData(OrderSet.write_station4);
                    break;
                case R.id.uiv_five:
                    mMainListener.writeData(OrderSet.write_station5);
                    break;
                case R.id.uiv_six:
                    mMainListener.writeData(OrderSet.write_station6);
                    break;
                case R.id.uiv_last_music:
                    mMainListener.writeData(OrderSet.write_last_music);
                    break;
                case R.id.uiv_next_music:
                    mMainListener.writeData(OrderSet.write_next_music);
                    break;
                case R.id.uiv_last_ten:
                    mMainListener.writeData(OrderSet.write_last_ten);
                    break;
                case R.id.uiv_next_ten:
                    mMainListener.writeData(OrderSet.write_next_ten);
                    break;
                case R.id.uiv_band:
                    mMainListener.writeData(OrderSet.write_band);
                    break;
                case R.id.uiv_mode:
                    mMainListener.writeData(OrderSet.write_mode);
                    break;
                case R.id.uiv_mute:
                    mMainListener.writeData(OrderSet.write_mute);
                    break;
                case R.id.uiv_clk:
                    mMainListener.writeData(OrderSet.write_clk);
                    break;
                case R.id.uiv_volume_add:
                    mMainListener.writeData(OrderSet.write_volume_add);
                    break;
                case R.id.uiv_volume_sub:
                    mMainListener.writeData(OrderSet.write_volume_sub);
                    break;
                case R.id.uiv_bluetooth:
                    Intent intent = new Intent(getContext(), ScanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    break;
                case R.id.ctv_location:
                case R.id.tv_open_navigation:
                    // Both the location checkbox and the navigation text open the map only when
                    // the checkbox shows located. The map uses the coordinates stored in
                    // mPermissionSp.
                    if (ctv_location.isChecked()) {
                        MapDialog dialog = new MapDialog(getContext());
                        dialog.setLatLng(new LatLng(mPermissionSp.getLatitude(), mPermissionSp.getLongitude()));
                        dialog.show();
                    }
                    break;
                case R.id.uiv_setting:
                    SettingDialog dialog = new SettingDialog(getContext(), mMainListener);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * true starts the frequency animation if it is idle and sets the Bluetooth icon to level 1.
     * Connecting does not touch the power icon or the text; a later notice sets them. false clears
     * the text, sets the power icon to level 0, and stops and rewinds the animation to frame 0.
     */
    public void changeBtState(boolean state) {
        if (state) {
            if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
            uiv_bluetooth.getDrawable().setLevel(1);
        } else {
            mtv_content.setText("");

            uiv_power.getDrawable().setLevel(0);

            if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
                mAnimationDrawable.selectDrawable(0);
            }
            // A disconnect resets the EQ type. The next connection is EQ_DEFAULT until a DSP
            // notice arrives.
            mEqType = OrderSet.EQ_DEFAULT;

            uiv_bluetooth.getDrawable().setLevel(0);
        }
    }

    /**
     * Does nothing if onCreateView has not yet found the icon.
     */
    public void setUpdateNotice() {
        if (iv_update_notice != null) {
            iv_update_notice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored until the view exists. It applies the same checked state and label pairs that
     * onCreateView uses.
     */
    public void updateLocation(boolean is_location) {
        if (mRootView != null) {
            if (is_location) {
                ctv_location.setChecked(true);
                ctv_location.setText(R.string.located);
            } else {
                ctv_location.setChecked(false);
                ctv_location.setText(R.string.un_located);
            }
        }
    }

    /**
     * Set only by onAttach, and only when the host implements MainListener. Every click command
     * and volume write goes through it.
     */
    protected MainListener mMainListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainListener) {
            mMainListener = (MainListener) context;
        }
    }

    /**
     * Only calls the superclass. The listener is captured in the Context overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Converts the packet to uppercase hex and tests prefixes in order, acting on the first match.
     * Fields are read by character position, two characters per byte, from character 4 (byte 2)
     * on. Uppercasing lets band labels such as 0A match.
     */
    public void notice(byte[] data) {
        try {
            String hex = Convert.bytesToHexString(data).toUpperCase();
            if (hex.startsWith(OrderSet.notice_eq_dsp)) {
                // Only switches the select button to the DSP dialog. changeBtState puts it back on
                // disconnect.
                mEqType = OrderSet.EQ_DSP;
            } else if (hex.startsWith(OrderSet.notice_off)) {
                //关机
                mtv_content.setText("");
                uiv_power.getDrawable().setLevel(0);
            } else if (hex.startsWith(OrderSet.notice_usb)) {
                //USB
                mtv_content.setText(R.string.usb);
                uiv_power.getDrawable().setLevel(1);
            } else if (hex.startsWith(OrderSet.notice_sdcard)) {
                //SDCARD
                mtv_content.setText(R.string.sd);
                uiv_power.getDrawable().setLevel(1);
            } else if (hex.startsWith(OrderSet.notice_fm)) {
                //FM
                mtv_content.setText(R.string.fm);
                uiv_power.getDrawable().setLevel(1);
            } else if (hex.startsWith(OrderSet.notice_bt)) {
                //BT
                mtv_content.setText(R.string.bt);
                uiv_power.getDrawable().setLevel(1);
            } else if (hex.startsWith(OrderSet.notice_aux)) {
                //AUX
                mtv_content.setText(R.string.aux);
                uiv_power.getDrawable().setLevel(1);
            } else if (hex.startsWith(OrderSet.notice_frequency)) {
                //FM频率
                int frequency = Integer.valueOf(hex.substring(4, 8), 16);
                if (frequency > 8000) {
                    mtv_content.setText(String.valueOf(frequency / 100) + "." + String.format("%02d", frequency % 100) + "Mhz");
                } else {
                    mtv_content.setText(frequency + "KHz");
                }
            } else if (hex.startsWith(OrderSet.notice_current_music_name_unicode_stop)) {
                //蓝牙歌曲信息
                name_unicode_hex += hex.substring(8, hex.length());
                String unicode_hex = Convert.notice2unicode(name_unicode_hex);

                mtv_content.setText(Convert.unicodeToString(unicode_hex));

                //结束本轮获取，清空name_unicode_hex
                name_unicode_hex = "";
            } else if (hex.startsWith(OrderSet.notice_current_music_name_unicode) && !hex.substring(4, 8).equals("0000")) {
                int currentMusic = Integer.valueOf(hex.substring(4, 8), 16);
                // A new index means a new track, so the buffer restarts with this chunk. The same
                // index appends to the buffer.
                if (mCurrentMusic != currentMusic) {
                    mCurrentMusic = currentMusic;
                    name_unicode_hex = hex.substring(8, hex.length());
                } else {
                    name_unicode_hex += hex.substring(8, hex.length());
                }
            } else if (hex.startsWith(OrderSet.notice_volume)) {
                //音量
                int volume = Integer.valueOf(hex.substring(4, 6), 16);
                int max_volume = Integer.valueOf(hex.substring(6, 8), 16);
                bar_volume.setMax(max_volume);
                // With no user change pending, the bar follows the device unless it is being
                // dragged or already shows that level. After a user change, the first notice that
                // arrives once the drag has ended only clears the flag, and the bar follows from
                // the notice after that. For example, if the bar was dropped at 20 and a notice
                // reports 18, the bar stays at 20 for that notice.
                if (!mVolumeFromUser) {
                    if (!mVolumeBarMove && bar_volume.getProgress() != volume) {
                        bar_volume.setProgress(volume);
                    }
                } else {
                    if (!mVolumeBarMove) {
                        mVolumeFromUser = false;
                    }
                }
            } else if (hex.startsWith(OrderSet.notice_bass)) {
                // These single-byte tone values are only cached for the dialogs; nothing on this
                // screen displays them.
                mBass = Integer.valueOf(hex.substring(4, 6), 16);
            } else if (hex.startsWith(OrderSet.notice_treble)) {
                mTreble = Integer.valueOf(hex.substring(4, 6), 16);
            } else if (hex.startsWith(OrderSet.notice_bal)) {
                mBal = Integer.valueOf(hex.substring(4, 6), 16);
            } else if (hex.startsWith(OrderSet.notice_fad)) {
                mFad = Integer.valueOf(hex.substring(4, 6), 16);
            } else if (hex.startsWith(OrderSet.notice_eq_value)) {
                // Byte 2 is the band index and byte 3 its value. Index 0A sets mEQ11, and any
                // index outside 00 to 0D is ignored.
                int value = Integer.valueOf(hex.substring(6, 8), 16);
                switch (hex.substring(4, 6)) {
                    case "00":
                        mEQ1 = value;
                        break;
                    case "01":
                        mEQ2 = value;
                        break;
                    case "02":
                        mEQ3 = value;
                        break;
                    case "03":
                        mEQ4 = value;
                        break;
                    case "04":
                        mEQ5 = value;
                        break;
                    case "05":
                        mEQ6 = value;
                        break;
                    case "06":
                        mEQ7 = value;
                        break;
                    case "07":
                        mEQ8 = value;
                        break;
                    case "08":
                        mEQ9 = value;
                        break;
                    case "09":
                        mEQ10 = value;
                        break;
                    case "0A":
                        mEQ11 = value;
                        break;
                    case "0B":
                        mEQ12 = value;
                        break;
                    case "0C":
                        mEQ13 = value;
                        break;
                    case "0D":
                        mEQ14 = value;
                        break;
                }
            }else if (hex.startsWith(OrderSet.notice_reset)){
                // A reset notice sets balance, fade and all 14 bands to 7. Bass and treble keep
                // their last values.
                mBal = 7;
                mFad = 7;
                mEQ1 = 7;
                mEQ2 = 7;
                mEQ3 = 7;
                mEQ4 = 7;
                mEQ5 = 7;
                mEQ6 = 7;
                mEQ7 = 7;
                mEQ8 = 7;
                mEQ9 = 7;
                mEQ10 = 7;
                mEQ11 = 7;
                mEQ12 = 7;
                mEQ13 = 7;
                mEQ14 = 7;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
