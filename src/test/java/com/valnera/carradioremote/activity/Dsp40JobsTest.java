package com.valnera.carradioremote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.bt.DeviceManager;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.ScanActivity;
import com.valnera.carunit.CarUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * J17-J23: the 40-band screens, started as ScanActivity starts them for a 40-band unit, linked to
 * the stand-in car unit through BtService and zdblelib; bytes are read at the unit, notifications
 * sent from it are read back on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Dsp40JobsTest {

    private static final int MENU_FM = 0, MENU_USB = 1, MENU_RGB = 3, MENU_VOICE = 5, MENU_MAP = 6, MENU_AUX = 7;

    private CarUnit mUnit;
    private Activity mActivity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mUnit = new CarUnit("AA:BB:CC:DD:EE:40", "Car40", CarUnit.KIND_40_BAND);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** NewDsp40Activity started with the intent ScanActivity builds for the unit. */
    static NewDsp40Activity start(CarUnit unit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDsp40Activity.class);
        intent.putExtra("mac", unit.getAddress());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(NewDsp40Activity.class, intent).setup().get();
    }

    /** Started, linked, the 01 03 sync written and taken off the unit's record. */
    private void startLinked() {
        mActivity = start(mUnit);
        idle(1500);
        assertEquals(Arrays.asList("0103"), mUnit.getWritesHex());
        mUnit.clearWrites();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle(10);
    }

    /** Taps an item of the page's list (the home menu, the colours). */
    private void clickItem(int position) {
        RecyclerView recyclerView = mActivity.findViewById(R.id.rl_content);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(10);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void notifyUnit(String... hex) {
        for (String h : hex) {
            mUnit.notifyHex(h);
        }
        idle(10);
    }

    /** Presses at (fromX, 5), moves to (toX, toY), holds 250 ms and lets go. */
    private static void drag(View view, float fromX, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        idle(250);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(400);
    }

    private String lastWrite() {
        List<String> writes = mUnit.getWritesHex();
        return writes.get(writes.size() - 1);
    }

    @Test
    public void j17_linksToTheUnitAndPassesItsNotifications() {
        mActivity = start(mUnit);
        idle(500);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_connect).getVisibility());
        idle(10);
        assertTrue(mUnit.isConnected());
        assertTrue(mUnit.isNotifying());
        assertEquals("Car40", DeviceManager.getAutoDev().name);
        idle(1000);
        assertEquals(Arrays.asList("0103"), mUnit.getWritesHex());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.ll_connect).getVisibility());

        notifyUnit("0804", "04030A1E");
        SeekBar volume = mActivity.findViewById(R.id.sb_voice);
        assertEquals(30, volume.getMax());
        assertEquals(10, volume.getProgress());
        assertEquals("10", text(R.id.tv_vocie_value));

        mUnit.dropLink();
        idle(10);
        assertEquals("已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j18_homePowerMenuVolumeAndBack() {
        startLinked();
        click(R.id.img_power);
        notifyUnit("0804", "04030A1E");
        drag(mActivity.findViewById(R.id.sb_voice), 0, 10000, 5);
        assertEquals("04031E", lastWrite());
        assertEquals("30", text(R.id.tv_vocie_value));

        clickItem(MENU_MAP);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ctl_dialog_map).getVisibility());
        click(R.id.img_lag_eru);
        assertEquals(mActivity.getString(R.string.noapp_tips), ShadowToast.getTextOfLatestToast());
        click(R.id.img_dialog_close);
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.ctl_dialog_map).getVisibility());

        clickItem(MENU_USB);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_connect).getVisibility());
        assertEquals("0802", lastWrite());
        assertEquals("0101", mUnit.getWritesHex().get(0));
        notifyUnit("0802");
        assertEquals("USB", text(R.id.tv_head_t));
        click(R.id.view_back);
        click(R.id.view_back);
        Intent scan = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(mUnit.getAddress(), scan.getStringExtra("mac"));
    }

    @Test
    public void j19_tunerPage() {
        startLinked();
        clickItem(MENU_FM);
        notifyUnit("0D0201222E26522A30232824D82710", "0D01265201");
        assertEquals("98.10", text(R.id.tv_fm_title));
        assertEquals("FM1", text(R.id.tv_fm_chanle));
        assertEquals("87.50", text(R.id.tv_chan_p1));
        click(R.id.tv_chan_p3);
        click(R.id.img_band);
        click(R.id.img_search);
        click(R.id.img_sound);
        click(R.id.img_set);
        click(R.id.view_eru);
        drag(mActivity.findViewById(R.id.channel_bar), 10000, 10000, 5);
        assertEquals(Arrays.asList("0804", "0203", "0701", "0702", "0D0501", "0D0701", "0D012A3001"),
                dropRepeats(mUnit.getWritesHex()));
    }

    /** The drag resends while held; consecutive equal frames count once. */
    private static List<String> dropRepeats(List<String> writes) {
        List<String> out = new java.util.ArrayList<>();
        for (String w : writes) {
            if (out.isEmpty() || !out.get(out.size() - 1).equals(w)) {
                out.add(w);
            }
        }
        return out;
    }

    @Test
    public void j20_playerPage() {
        startLinked();
        clickItem(MENU_USB);
        notifyUnit("0802");
        click(R.id.uiv_play_pause);
        click(R.id.uiv_next);
        click(R.id.uiv_last);
        click(R.id.img_model);
        assertEquals(Arrays.asList("0802", "0102", "030200", "030100", "040601"), mUnit.getWritesHex());
        notifyUnit("0405004100C8", "0C01000100480069", "0C0100000021");
        assertEquals("USB", text(R.id.tv_head_t));
        assertEquals("01:05", text(R.id.tv_music_position));
        assertEquals("03:20", text(R.id.tv_music_duration));
        assertEquals("Hi!", text(R.id.tv_music_title));
    }

    @Test
    public void j21_auxPage() {
        startLinked();
        clickItem(MENU_AUX);
        assertEquals(Arrays.asList("0806"), mUnit.getWritesHex());
        assertNotNull(mActivity.findViewById(R.id.img_aux));
        notifyUnit("0806");
        click(R.id.view_back);
        RecyclerView menu = mActivity.findViewById(R.id.rl_content);
        TextView aux = menu.findViewHolderForAdapterPosition(MENU_AUX).itemView.findViewById(R.id.tv_menu_name);
        assertEquals(Color.WHITE, aux.getCurrentTextColor());
    }

    @Test
    public void j22_lightColourPage() {
        startLinked();
        clickItem(MENU_RGB);
        clickItem(2);
        assertEquals(Arrays.asList("0E0103"), mUnit.getWritesHex());
        notifyUnit("0E0105");
        RecyclerView colours = mActivity.findViewById(R.id.rl_content);
        for (int i = 0; i < 8; i++) {
            TextView name = colours.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name);
            assertEquals(i == 4, name.getCurrentTextColor() == Color.WHITE);
        }
    }

    @Test
    public void j23_soundPages() {
        startLinked();
        clickItem(MENU_VOICE);
        click(R.id.img_delay);
        click(R.id.img_3d_open);
        notifyUnit("890901");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.view_delay_zone).getVisibility());
        click(R.id.view_back);
        click(R.id.img_bass);
        click(R.id.img_xiangwei_up);
        notifyUnit("89030001");
        assertEquals("180°", text(R.id.tv_xiangwei_value));
        click(R.id.view_back);
        assertEquals(Arrays.asList("5A44000105000103", "890901", "89030001"), mUnit.getWritesHex());

        click(R.id.img_eq);
        Intent eq = shadowOf(mActivity).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(EQActivity.class, eq).setup().get();
        idle(600);
        click(R.id.tv_eq_pop);
        click(R.id.tv_eq_save);
        assertEquals(Arrays.asList("0103", "890001", "8908"), mUnit.getWritesHex().subList(3, 6));
        notifyUnit("8901051E0F");
        RecyclerView bars = mActivity.findViewById(R.id.rl_content);
        View band5 = bars.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("3dB", ((TextView) band5.findViewById(R.id.tv_eq_value)).getText().toString());
        assertEquals("3.0", ((TextView) band5.findViewById(R.id.tv_q_value)).getText().toString());
        drag(band5.findViewById(R.id.sb_eq), 5, 5, 0);
        assertEquals("8901051E18", lastWrite());
    }
}
