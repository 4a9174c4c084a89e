/*
 * Drives the 40-band control screens from the user's side against a simulated unit. Each test
 * picks the unit in the scan list and waits for the link and the 0103 sync. It then taps, drags
 * and feeds notification frames, and checks both the hex frames the unit recorded and what the
 * screen shows. Time moves only through Phone.waitFor, so every helper that acts ends with a short
 * idle to let queued callbacks run. The unit, phone and current screen are per-test fields set by
 * setUp and startLinked or picked, and writes are cleared at fixed points so each expected list
 * starts from a known record.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.bt.DeviceManager;
import com.valnera.carradioremote.activity.EQActivity;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carunit.CarUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J17-J23: the 40-band screens. The user picks the stand-in 40-band unit in the scan list the app
 * opens at its start; NewDsp40Activity links it through BtService and zdblelib; bytes are read at
 * the unit, notifications sent from it are read back on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Dsp40JobsTest {

    /**
     * Adapter positions of the home page's menu items, as passed to clickItem.
     */
    private static final int MENU_FM = 0, MENU_USB = 1, MENU_SD = 2, MENU_RGB = 3, MENU_BT = 4, MENU_VOICE = 5,
            MENU_MAP = 6, MENU_AUX = 7;

    private CarUnit mUnit;
    private Phone mPhone;
    private Activity mActivity;

    @Before
    public void setUp() {
        // A fresh unit for each test, so no writes or link state carry over between tests.
        mUnit = new CarUnit("AA:BB:CC:DD:EE:40", "Car40", CarUnit.KIND_40_BAND);
    }

    /** An agreed phone on which the user picks the advertising unit in the scan list. */
    static Phone picked(CarUnit unit) {
        // Package-visible so Dsp40RulesTest can reuse it. Agreement and permissions are already
        // set, and the unit advertises before launch so the scan list can include it.
        Phone phone = MainScreen.agreed();
        unit.advertise();
        phone.launch();
        MainScreen.pick(phone, unit.getName());
        // Picking a 40-band unit must open NewDsp40Activity directly.
        assertEquals(NewDsp40Activity.class, phone.top().getClass());
        return phone;
    }

    /** Picked, linked, the 01 03 sync written and taken off the unit's record; the unit answers: on, in FM. */
    private void startLinked() {
        mPhone = picked(mUnit);
        mActivity = mPhone.top();
        // 1.5 s covers connecting, enabling notifications and the single sync write checked next.
        idle(1500);
        assertEquals(Arrays.asList("0103"), mUnit.getWritesHex());
        mUnit.clearWrites();
        // Without this answer the home menu treats the unit as off, as j18 shows after the 0800
        // reply.
        notifyUnit("0804");
    }

    private void idle(long ms) {
        mPhone.waitFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        click(mActivity.findViewById(id));
    }

    private void click(View view) {
        view.performClick();
        // 10 ms lets the write and any toast caused by the click be processed.
        idle(10);
    }

    /** Taps an item of the page's list (the home menu, the colours). */
    private void clickItem(int position) {
        RecyclerView recyclerView = mActivity.findViewById(R.id.rl_content);
        // RecyclerView only returns a holder for laid-out items, so a position off screen would
        // give null here.
        click(recyclerView.findViewHolderForAdapterPosition(position).itemView);
    }

    private String text(int id) {
        return MainScreen.text(mActivity.findViewById(id));
    }

    private void notifyUnit(String... hex) {
        for (String h : hex) {
            // Each frame goes out as its own notification and is parsed in order before the one
            // shared idle.
            mUnit.notifyHex(h);
        }
        idle(10);
    }

    /** Presses at (fromX, 5), moves to (toX, toY), holds 250 ms and lets go. */
    private void drag(View view, float fromX, float toX, float toY) {
        // Coordinates are in the view's own space, so an x of 10000 lies past any width and pins
        // the bar at its right end.
        MainScreen.touch(view, MotionEvent.ACTION_DOWN, fromX, 5);
        MainScreen.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        // The 250 ms hold lets screens that resend during a held drag do so, and the 400 ms after
        // release lets the write sent on release go out.
        idle(250);
        MainScreen.touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle(400);
    }

    private String lastWrite() {
        List<String> writes = mUnit.getWritesHex();
        // Throws when nothing was written, which fails the test.
        return writes.get(writes.size() - 1);
    }

    @Test
    public void j17_linksToTheUnitAndPassesItsNotifications() {
        mPhone = picked(mUnit);
        mActivity = mPhone.top();
        // At 500 ms the link is still being made, so the connecting overlay is up.
        idle(500);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_connect).getVisibility());
        idle(10);
        assertTrue(mUnit.isConnected());
        assertTrue(mUnit.isNotifying());
        // The linked unit is recorded as the auto-connect device under its advertised name.
        assertEquals("Car40", DeviceManager.getAutoDev().name);
        idle(1000);
        // Exactly one write after linking: the sync frame.
        assertEquals(Arrays.asList("0103"), mUnit.getWritesHex());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.ll_connect).getVisibility());

        // In 04030A1E the last two bytes give progress 0x0A = 10 and maximum 0x1E = 30, as the
        // asserts check.
        notifyUnit("0804", "04030A1E");
        SeekBar volume = mActivity.findViewById(R.id.sb_voice);
        assertEquals(30, volume.getMax());
        assertEquals(10, volume.getProgress());
        assertEquals("10", text(R.id.tv_vocie_value));

        mUnit.dropLink();
        idle(10);
        // Losing the link is reported with a toast.
        assertEquals("已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j18_homePowerMenuVolumeAndBack() {
        startLinked();
        // The power tap writes 0101, and the 0800 reply leaves the unit off. The FM item is
        // therefore refused with a toast and sends nothing.
        click(R.id.img_power);
        notifyUnit("0800");
        clickItem(MENU_FM);
        assertEquals(mActivity.getString(R.string.device_no_open), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0101"), mUnit.getWritesHex());
        notifyUnit("0804", "04030A1E");
        // Dragging far past the end clamps at the maximum of 30, sent as 04031E.
        drag(mActivity.findViewById(R.id.sb_voice), 0, 10000, 5);
        assertEquals("04031E", lastWrite());
        assertEquals("30", text(R.id.tv_vocie_value));

        clickItem(MENU_MAP);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ctl_dialog_map).getVisibility());
        // With no matching app installed on the test phone, the map button gives the noapp toast.
        click(R.id.img_lag_eru);
        assertEquals(mActivity.getString(R.string.noapp_tips), ShadowToast.getTextOfLatestToast());
        click(R.id.img_dialog_close);
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.ctl_dialog_map).getVisibility());

        // USB and SD wait under the overlay for the unit's mode; BT opens the player page at once
        mUnit.clearWrites();
        // The overlay stays until the unit reports the mode, and the page title follows that
        // notification.
        clickItem(MENU_USB);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_connect).getVisibility());
        notifyUnit("0802");
        assertEquals("USB", text(R.id.tv_head_t));
        click(R.id.view_back);
        clickItem(MENU_SD);
        notifyUnit("0803");
        assertEquals("SD", text(R.id.tv_head_t));
        click(R.id.view_back);
        clickItem(MENU_BT);
        notifyUnit("0805");
        assertEquals("BT", text(R.id.tv_head_t));
        click(R.id.view_back);
        // Only the three mode writes appear: back presses and closing pages send nothing.
        assertEquals(Arrays.asList("0802", "0803", "0805"), mUnit.getWritesHex());

        // back leaves for the scan list, whose back arrow returns to the linked unit
        click(R.id.view_back);
        // Back on the home page opened the scan list. Its back arrow must return to the same
        // activity instance, not a new one.
        assertEquals(ScanActivity.class, mPhone.top().getClass());
        click(mPhone.top().findViewById(R.id.img_back));
        assertEquals(mActivity, mPhone.top());
    }

    @Test
    public void j19_tunerPage() {
        startLinked();
        clickItem(MENU_FM);
        // the range notice gives an FM step of 0: the drag sends the channel unsnapped
        notifyUnit("0D0201222E26522A30232824D82710", "0D36F495249818ABC7A79C0C", "0D01265201");
        assertEquals("98.10", text(R.id.tv_fm_title));
        assertEquals("FM1", text(R.id.tv_fm_chanle));
        assertEquals("87.50", text(R.id.tv_chan_p1));
        click(R.id.tv_chan_p3);
        click(R.id.img_band);
        click(R.id.img_search);
        click(R.id.img_sound);
        click(R.id.img_set);
        click(R.id.view_eru);
        // The drag starts and ends past the right edge, so the channel is the range top 0x2A30,
        // carried in 0D012A3001.
        drag(mActivity.findViewById(R.id.channel_bar), 10000, 10000, 5);
        // dropRepeats folds the drag's resent frames into one.
        assertEquals(Arrays.asList("0804", "0203", "0701", "0702", "0D0501", "0D0701", "0D012A3001"),
                dropRepeats(mUnit.getWritesHex()));
    }

    /** The drag resends while held; consecutive equal frames count once. */
    private static List<String> dropRepeats(List<String> writes) {
        // Keeps a frame only if it differs from the one kept just before, so A A B A gives A B A;
        // repeats that are not adjacent stay.
        List<String> out = new ArrayList<>();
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
        // Entering USB writes 0802, then one frame follows for each button.
        assertEquals(Arrays.asList("0802", "0102", "030200", "030100", "040601"), mUnit.getWritesHex());
        // The 0405 frame gives 0x0041 = 65 s and 0x00C8 = 200 s, shown as 01:05 and 03:20. The two
        // 0C0100 frames together give the title Hi! from the character codes 48, 69 and 21.
        notifyUnit("0405004100C8", "0C01000100480069", "0C0100000021");
        assertEquals("USB", text(R.id.tv_head_t));
        assertEquals("01:05", text(R.id.tv_music_position));
        assertEquals("03:20", text(R.id.tv_music_duration));
        assertEquals("Hi!", text(R.id.tv_music_title));
        // The 0C0102 and 0C0103 frames fill their own fields and leave the title as it was.
        notifyUnit("0C0102000048", "0C0103000069");
        assertEquals("H", text(R.id.tv_person_value));
        assertEquals("i", text(R.id.tv_zhuanji_value));
        assertEquals("Hi!", text(R.id.tv_music_title));
    }

    @Test
    public void j20_playerClockRunsOnReturnAndStopsWithTheScreen() {
        startLinked();
        clickItem(MENU_USB);
        // The extra 010201 frame arrives before the page is left. After re-entry, the position
        // text must change within 2 s with no further frames.
        notifyUnit("0802", "010201");
        click(R.id.view_back);
        clickItem(MENU_USB);
        notifyUnit("0802");
        String shown = text(R.id.tv_music_position);
        idle(2000);
        assertNotEquals(shown, text(R.id.tv_music_position));

        // Back on the home page ends the screen: its service link and the clock go with it
        click(R.id.view_back);
        // Back from the home page finishes the activity.
        mPhone.back();
        assertTrue(mActivity.isDestroyed());
        // No remaining service connection may be an inner class of NewDsp40Activity, so the screen
        // must have unbound when it was destroyed.
        for (ServiceConnection c : shadowOf(mPhone.app).getBoundServiceConnections()) {
            assertNotEquals(NewDsp40Activity.class, c.getClass().getEnclosingClass());
        }
        SharedPreferences config = mPhone.app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The stored position must stay the same over 3 s, which shows the clock stopped with the
        // screen.
        int position = config.getInt("MUSIC_POSITION", 0);
        idle(3000);
        assertEquals(position, config.getInt("MUSIC_POSITION", 0));
    }

    @Test
    public void j21_auxPage() {
        startLinked();
        clickItem(MENU_AUX);
        // The AUX tap writes 0806 at once and opens its page.
        assertEquals(Arrays.asList("0806"), mUnit.getWritesHex());
        assertNotNull(mActivity.findViewById(R.id.img_aux));
        notifyUnit("0806");
        click(R.id.view_back);
        RecyclerView menu = mActivity.findViewById(R.id.rl_content);
        TextView aux = menu.findViewHolderForAdapterPosition(MENU_AUX).itemView.findViewById(R.id.tv_menu_name);
        // Once the unit confirms AUX, its menu entry is the one drawn in white.
        assertEquals(Color.WHITE, aux.getCurrentTextColor());
    }

    @Test
    public void j22_lightColourPage() {
        startLinked();
        clickItem(MENU_RGB);
        // Colour positions map to their index plus 1, so position 2 sends 0E0103.
        clickItem(2);
        assertEquals(Arrays.asList("0E0103"), mUnit.getWritesHex());
        notifyUnit("0E0105");
        RecyclerView colours = mActivity.findViewById(R.id.rl_content);
        for (int i = 0; i < 8; i++) {
            TextView name = colours.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name);
            // The 0E0105 reply marks position 4 alone, whatever was tapped.
            assertEquals(i == 4, name.getCurrentTextColor() == Color.WHITE);
        }
    }

    @Test
    public void j23_delayAndChannelPages() {
        startLinked();
        clickItem(MENU_VOICE);
        click(R.id.img_delay);
        click(R.id.img_3d_open);
        notifyUnit("890901");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.view_delay_zone).getVisibility());
        // Progress 10 and 3 on the two bars are sent as 0A030A and 0A0403; the pad drag to its
        // right edge sends 0A0B0E0E.
        MainScreen.drag(mPhone, mActivity.findViewById(R.id.sb_fw_lr), 10);
        MainScreen.drag(mPhone, mActivity.findViewById(R.id.sb_fw_ud), 3);
        View pad = mActivity.findViewById(R.id.car_eq_fangwei);
        MainScreen.touch(pad, MotionEvent.ACTION_DOWN, 1, 1);
        MainScreen.touch(pad, MotionEvent.ACTION_MOVE, pad.getWidth(), 1);
        MainScreen.touch(pad, MotionEvent.ACTION_UP, pad.getWidth(), 1);
        // The unit's report, not the drag, sets the L4 and F0 labels.
        notifyUnit("0A0B0307");
        assertEquals("L4", text(R.id.tv_left_right_value));
        assertEquals("F0", text(R.id.tv_up_down_value));
        assertEquals(Arrays.asList("5A44000105000103", "890901", "0A030A", "0A0403", "0A0B0E0E"),
                mUnit.getWritesHex());
        click(R.id.view_back);

        // channel 2: crossovers, delay and phase
        mUnit.clearWrites();
        click(R.id.img_bass);
        click(R.id.tv_ch2);
        click(R.id.img_low_open);
        // The report gives 0x0FA0 = 4000 for channel byte 01; the up arrow then sends 0x1004 =
        // 4100, one step of 100.
        notifyUnit("890501010FA002");
        assertEquals("4000", text(R.id.edt_low_pl_value));
        click(R.id.img_low_pl_up);
        click(R.id.img_hig_open);
        click(R.id.img_delay_up);
        // Delay up with no delay report sends 0x0A, and the phase text comes only from the unit's
        // 89030101 reply.
        click(R.id.img_xiangwei_up);
        notifyUnit("89030101");
        assertEquals("180°", text(R.id.tv_xiangwei_value));
        assertEquals(Arrays.asList("89050101000000", "89050101100402", "89060101000000", "8904010A", "89030101"),
                mUnit.getWritesHex());
    }

    @Test
    public void j23_channelPageShowsAndStepsTheSelectedChannelOnly() {
        startLinked();
        clickItem(MENU_VOICE);
        click(R.id.img_bass);
        click(R.id.tv_ch2);
        // channel 1's report after channel 2's leaves channel 2 on screen and in the next step
        notifyUnit("890501010FA002", "890500010BB801", "89040114");
        assertEquals("4000", text(R.id.edt_low_pl_value));
        click(R.id.img_low_pl_up);
        // channel 3 has no delay or low crossover report yet
        click(R.id.tv_ch3);
        assertEquals("0ms", text(R.id.tv_delay_value));
        click(R.id.img_delay_up);
        // a report after the page was left
        click(R.id.view_back);
        // A report that arrives after the page is left must not cause a write, so only two frames
        // are expected.
        notifyUnit("89040214");
        assertEquals(Arrays.asList("89050101100402", "8904020A"), mUnit.getWritesHex());
    }

    @Test
    public void j23_delayPageOpensAfterADelayNoticeForOneChannel() {
        startLinked();
        // A delay frame for ch3 that arrives before the voice page opens must not stop the delay
        // page from showing its controls.
        notifyUnit("89040305");
        clickItem(MENU_VOICE);
        click(R.id.img_delay);
        assertNotNull(mActivity.findViewById(R.id.img_3d_open));
    }

    @Test
    public void j23_eqScreen() {
        startLinked();
        clickItem(MENU_VOICE);
        click(R.id.img_eq);
        mActivity = mPhone.top();
        // The EQ tap starts a separate activity, so later lookups must go through it.
        assertEquals(EQActivity.class, mActivity.getClass());
        idle(600);
        click(R.id.tv_eq_pop);
        click(R.id.tv_eq_save);
        // Opening EQ writes the 0103 sync again; the two taps add 890001 and 8908.
        assertEquals(Arrays.asList("0103", "890001", "8908"), mUnit.getWritesHex());
        // The frame reads as band, Q, then gain. Band 5 has Q 0x1E = 30, shown as 3.0, and gain
        // 0x0F = 15, shown as 3dB, which is the byte less 12.
        notifyUnit("8901051E0F");
        RecyclerView bars = mActivity.findViewById(R.id.rl_content);
        View band5 = bars.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("3dB", MainScreen.text(band5.findViewById(R.id.tv_eq_value)));
        assertEquals("3.0", MainScreen.text(band5.findViewById(R.id.tv_q_value)));
        // This drag sends gain 0x18 = 24, shown as +12 dB, and keeps Q 0x1E.
        drag(band5.findViewById(R.id.sb_eq), 5, 5, 0);
        assertEquals("8901051E18", lastWrite());

        // Q 3.0 -> 2.5 in the edit box, the band's gain as the unit reported it
        notifyUnit("8901051E18");
        click(band5.findViewById(R.id.tv_q_value));
        ((EditText) mActivity.findViewById(R.id.edt_q)).setText("2.5");
        click(R.id.tv_q_confirm);
        // Q 2.5 goes out as 0x19 = 25, with the gain 0x18 taken from the unit's last report.
        assertEquals("8901051918", lastWrite());
    }
}
