/*
 * Checks the lower-level rules the 40-band screens depend on, reaching the unit by the same pick
 * path as Dsp40JobsTest. It covers connect timing and its single retry, counted through the GATT
 * objects Robolectric records for the unit's device. It also covers per-write byte copies, refusal
 * without a link, AM band parsing and tuning, and filling all forty EQ bands from split dumps.
 * Each test makes its own unit and phone, and time advances only through waitFor.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.carunit.CarUnit;
import com.valnera.widget.AMChannelScrollBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Rules the 40-band jobs rest on: zdblelib's connect time-out and retry as BtService sets them,
 * writes that keep their own bytes, refused writes without a link, the AM band (its notifications
 * and tuning step) and the EQ dumps.
 */
@RunWith(RobolectricTestRunner.class)
public class Dsp40RulesTest {

    private CarUnit mUnit;
    private Phone mPhone;
    private Activity mActivity;

    @Before
    public void setUp() {
        mUnit = new CarUnit("AA:BB:CC:DD:EE:41", "Car40", CarUnit.KIND_40_BAND);
    }

    private void pick() {
        mPhone = Dsp40JobsTest.picked(mUnit);
        mActivity = mPhone.top();
    }

    /** Picked and linked; the unit answers the sync that it is on, in FM. */
    private void linked() {
        pick();
        idle(1500);
        mUnit.notifyHex("0804");
        idle(10);
    }

    private void idle(long ms) {
        mPhone.waitFor(Duration.ofMillis(ms));
    }

    private int connectAttempts() {
        // Each connect attempt creates one BluetoothGatt on the shadow device, so their count is
        // the attempt count.
        return shadowOf(mUnit.getDevice()).getBluetoothGatts().size();
    }

    private void clickItem(int position) {
        RecyclerView recyclerView = mActivity.findViewById(R.id.rl_content);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(10);
    }

    private static String text(View parent, int id) {
        return MainScreen.text(parent.findViewById(id));
    }

    @Test
    public void connectIsTriedAgainOnceAfterFiveSecondsThenFails() {
        // Over the cumulative time there is one attempt through 10.3 s and a second by 10.7 s. The
        // failure toast comes 5 s later, and no third attempt follows in the next 20 s.
        mUnit.setAcceptConnections(false);
        pick();
        idle(5400);
        assertEquals(1, connectAttempts());
        idle(4900);
        assertEquals(1, connectAttempts());
        idle(400);
        assertEquals(2, connectAttempts());
        idle(5000);
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        idle(20000);
        assertEquals(2, connectAttempts());
        assertFalse(mUnit.isConnected());
    }

    @Test
    public void aUnitAnsweringTheRetryIsLinked() {
        mUnit.setAcceptConnections(false);
        pick();
        // Connections are accepted again at 5.6 s, before the retry, so the second attempt links
        // and the sync write follows.
        idle(5600);
        mUnit.setAcceptConnections(true);
        idle(5000);
        assertEquals(2, connectAttempts());
        assertTrue(mUnit.isConnected());
        idle(600);
        assertEquals(Arrays.asList("0103"), mUnit.getWritesHex());
    }

    @Test
    public void writesKeepTheirOwnBytesAndAreRefusedWithoutLink() {
        linked();
        clickItem(3);
        mUnit.clearWrites();
        // Taps faster than the unit acknowledges: each reuses the shared command array.
        RecyclerView colours = mActivity.findViewById(R.id.rl_content);
        View[] items = new View[3];
        for (int i = 0; i < 3; i++) {
            items[i] = colours.findViewHolderForAdapterPosition(i).itemView;
        }
        for (View item : items) {
            // Three clicks with no idle between them queue all three writes before any is sent,
            // and each must keep its own value: 01, 02, 03.
            item.performClick();
        }
        idle(10);
        assertEquals(Arrays.asList("0E0101", "0E0102", "0E0103"), mUnit.getWritesHex());

        mUnit.dropLink();
        idle(10);
        mUnit.clearWrites();
        // Without a link the tap shows a toast and writes nothing.
        clickItem(4);
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), mUnit.getWritesHex());
    }

    @Test
    public void amBandNotificationsAndTuning() {
        linked();
        clickItem(0);
        // band 5 (AM2), presets raw kHz; AM range 531..1602 step 9; AM frequency 999
        mUnit.notifyHex("0D0205021302D003E70423048F0642");
        // The scale labels split 531..1602 into five parts of 214.2 kHz, cut to whole numbers:
        // 745.2 gives 745 and 1173.6 gives 1173.
        mUnit.notifyHex("0D04222E2A300A0213064209");
        mUnit.notifyHex("0D0103E705");
        idle(10);
        assertEquals("AM2", MainScreen.text(mActivity.findViewById(R.id.tv_fm_chanle)));
        assertEquals("531", MainScreen.text(mActivity.findViewById(R.id.tv_chan_p1)));
        assertEquals("999", MainScreen.text(mActivity.findViewById(R.id.tv_fm_title)));
        AMChannelScrollBar am = mActivity.findViewById(R.id.channel_baram);
        assertEquals(View.VISIBLE, am.getVisibility());
        assertEquals(999f, am.getChannel(), 0f);
        assertArrayEquals(new String[]{"531", "745", "959", "1173", "1387", "1602"},
                ReflectionHelpers.getField(am, "mScaleText"));

        // a tap mid-scale picks 1072 kHz, sent snapped down to the 9 kHz step, in band 5
        mUnit.clearWrites();
        MainScreen.touch(am, MotionEvent.ACTION_DOWN, am.getWidth() / 2f, 5);
        MainScreen.touch(am, MotionEvent.ACTION_UP, am.getWidth() / 2f, 5);
        idle(400);
        // 0x042F = 1071, which is 531 plus 60 steps of 9; the last byte 05 keeps band 5.
        assertEquals(Collections.singletonList("0D01042F05"), mUnit.getWritesHex());
    }

    @Test
    public void eqDumpsFillAllFortyBands() {
        linked();
        clickItem(5);
        mActivity.findViewById(R.id.img_eq).performClick();
        idle(600);
        mActivity = mPhone.top();
        StringBuilder gains = new StringBuilder();
        StringBuilder qs = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Gains cycle through 0..24 and Qs run 10..49, two hex digits per band.
            gains.append(String.format("%02X", i % 25));
            qs.append(String.format("%02X", 10 + i));
        }
        // Gains arrive in three frames of 13, 13 and 14 bands (26, 26 and 28 hex digits), and Qs
        // in two frames of 20 bands each.
        mUnit.notifyHex("89000101" + gains.substring(0, 26));
        mUnit.notifyHex("89000102" + gains.substring(26, 52));
        mUnit.notifyHex("89000103" + gains.substring(52));
        mUnit.notifyHex("890201" + qs.substring(0, 40));
        mUnit.notifyHex("890203" + qs.substring(40));
        idle(10);
        RecyclerView bars = mActivity.findViewById(R.id.rl_content);
        View band0 = bars.findViewHolderForAdapterPosition(0).itemView;
        // Gain byte 0 shows -12dB and Q 10 shows 1.0. Band 39 has gain 39 mod 25 = 14, shown as
        // 2dB, and Q 49, shown as 4.9.
        assertEquals("-12dB", text(band0, R.id.tv_eq_value));
        assertEquals("1.0", text(band0, R.id.tv_q_value));
        // Band 39 is off screen until scrolled, and its holder would be null before that.
        bars.scrollToPosition(39);
        idle(10);
        View band39 = bars.findViewHolderForAdapterPosition(39).itemView;
        assertEquals("2dB", text(band39, R.id.tv_eq_value));
        assertEquals("4.9", text(band39, R.id.tv_q_value));
    }
}
