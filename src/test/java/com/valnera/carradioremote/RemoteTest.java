/*
 * Drives the main screen through MainScreen and Phone and checks what reaches the linked CarUnit.
 * Each tap or drag is read back from writes() as the hex commands the unit received, in order.
 * Each notification fed in with notify is checked against the text, drawable levels or ring
 * progress it leaves on screen. Volume tests compute touch points from the ring's size, then let
 * time pass with waitFor so that delayed sends run before writes() is read.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valnera.carunit.CarUnit;
import com.valnera.widget.ArcSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * J4 keypad, J5 volume ring and J6 the unit's state on the main screen, linked to the stand-in
 * unit; then how notifications become what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    @Test
    public void eachKeyWritesItsCommand() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        // Keys and the expected commands in the assertion below pair up by position, so a key
        // added here needs its command at the same index.
        int[] keys = {R.id.uiv_power, R.id.uiv_one, R.id.uiv_two, R.id.uiv_three, R.id.uiv_four, R.id.uiv_five,
                R.id.uiv_six, R.id.uiv_last_music, R.id.uiv_next_music, R.id.uiv_last_ten, R.id.uiv_next_ten,
                R.id.uiv_volume_sub, R.id.uiv_volume_add, R.id.uiv_clk, R.id.uiv_band, R.id.uiv_mode, R.id.uiv_mute};
        for (int key : keys) {
            s.click(key);
        }
        // Comparing the whole list checks the order of the writes and also checks that no key
        // wrote twice or wrote nothing.
        assertEquals(Arrays.asList("0101", "0201", "0202", "0203", "0204", "0205", "0206", "0301", "0302", "0303",
                "0304", "0401", "0402", "0601", "0701", "0801", "0901"), s.writes());
    }

    @Test
    public void aKeyWithoutLinkOpensTheScanListAndAsksToConnect() {
        // A unit that refuses connections leaves the app unlinked, so the tap has nothing to write
        // to.
        MainScreen s = MainScreen.start(MainScreen.returningUser(), unreachable());
        s.click(R.id.uiv_mute);
        // Phone.settle follows the screen the tap started, so the scan list is now on top.
        assertEquals(ScanActivity.class, s.phone.top().getClass());
        assertEquals(s.main.getString(R.string.please_connect_ble), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), s.writes());
    }

    private static CarUnit unreachable() {
        CarUnit unit = new CarUnit(MainScreen.ADDRESS, MainScreen.NAME, CarUnit.KIND_10_BAND);
        unit.setAcceptConnections(false);
        return unit;
    }

    @Test
    public void draggingTheVolumeRingWritesItsLevelWhileDraggingAndAfterRelease() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        ArcSeekBar ring = s.main.findViewById(R.id.bar_volume);
        float cx = ring.getWidth() / 2f;
        float cy = ring.getHeight() / 2f;
        float inner = 30 * ring.getResources().getDisplayMetrics().density;
        // Puts the touch a quarter of the way out from the ring's 30 dp inner edge; e.g. a 200 px
        // ring at density 1 gives r = 30 + (100 - 30) / 4 = 47.5.
        float r = inner + (Math.min(ring.getWidth(), ring.getHeight()) / 2f - inner) / 4;
        // down left of the centre (angle 90), to the top (180: 64 * 144 / 288 = 32), held 200 ms,
        // to the right (270: 52), lifted
        MainScreen.touch(ring, MotionEvent.ACTION_DOWN, cx - r, cy);
        MainScreen.touch(ring, MotionEvent.ACTION_MOVE, cx + 1, cy - r);
        // Holding lets the level be written while the finger is still down, which gives the first
        // write, 0x20 = 32.
        s.phone.waitFor(Duration.ofMillis(200));
        MainScreen.touch(ring, MotionEvent.ACTION_MOVE, cx + r, cy);
        s.phone.waitFor(Duration.ofMillis(200));
        MainScreen.touch(ring, MotionEvent.ACTION_UP, cx + r, cy);
        s.phone.waitFor(Duration.ofMillis(300));
        // 0x34 = 52 is written once during the second hold and once more after the lift.
        assertEquals(Arrays.asList("040320", "040334", "040334"), s.writes());
    }

    /** Touches the volume ring mid-band, degrees clockwise from straight down. */
    private static void touchRing(ArcSeekBar ring, int action, double degrees) {
        // Uses the same radius as the drag test; angle 0 is (cx, cy + r), and 90 gives cx - r, so
        // angles grow clockwise on screen.
        float inner = 30 * ring.getResources().getDisplayMetrics().density;
        float r = inner + (Math.min(ring.getWidth(), ring.getHeight()) / 2f - inner) / 4;
        double a = Math.toRadians(degrees);
        MainScreen.touch(ring, action, ring.getWidth() / 2f - r * (float) Math.sin(a),
                ring.getHeight() / 2f + r * (float) Math.cos(a));
    }

    @Test
    public void aTapOnTheVolumeRingIsSentThoughTheUnitsOldVolumeArrivesFirst() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        ArcSeekBar ring = s.main.findViewById(R.id.bar_volume);
        // 180 degrees is the top of the ring, which the drag test maps to level 32.
        touchRing(ring, MotionEvent.ACTION_DOWN, 180);
        touchRing(ring, MotionEvent.ACTION_UP, 180);
        // The unit reports another volume before the delayed send; the ring must keep the tapped
        // 32 and still write it.
        s.notify("04030A40");
        s.phone.waitFor(Duration.ofMillis(300));
        assertEquals(32, ring.getProgress());
        assertEquals(Collections.singletonList("040320"), s.writes());
    }

    @Test
    public void draggingTheVolumeRingIntoItsOpeningSendsTheMaximumOnce() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        ArcSeekBar ring = s.main.findViewById(R.id.bar_volume);
        // The drag starts at the right, level 52, and moves past the end of the arc; the only
        // write is 0x40 = 64, the top of the 64-step range.
        touchRing(ring, MotionEvent.ACTION_DOWN, 270);
        touchRing(ring, MotionEvent.ACTION_MOVE, 340);
        touchRing(ring, MotionEvent.ACTION_MOVE, 350);
        touchRing(ring, MotionEvent.ACTION_UP, 350);
        s.phone.waitFor(Duration.ofMillis(300));
        assertEquals(Collections.singletonList("040340"), s.writes());
    }

    @Test
    public void theUnitsNotificationsShowModeFrequencyTrackVolumeAndPower() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        ImageView power = s.main.findViewById(R.id.uiv_power);
        ImageView frequency = s.main.findViewById(R.id.iv_frequency);
        assertTrue(((AnimationDrawable) frequency.getDrawable()).isRunning());
        // Level 1 on the Bluetooth icon reflects the live link made by start.
        assertEquals(1, ((ImageView) s.main.findViewById(R.id.uiv_bluetooth)).getDrawable().getLevel());

        s.notify("0804");
        assertEquals(s.main.getString(R.string.fm), s.text(R.id.mtv_content));
        assertEquals(1, power.getDrawable().getLevel());
        // The last two bytes, 0x2715 = 10005, are shown as 100.05Mhz.
        s.notify("0D012715");
        assertEquals("100.05Mhz", s.text(R.id.mtv_content));
        // track 2 "Hi 音" (0048 0069 0020 97F3): one packet, then the closing one padded with 0000
        s.notify("0C01000200480069", "0C8C45D0E728C4470853");
        assertEquals("Hi 音", s.text(R.id.mtv_content));
        // 0x1E = 30 becomes the ring's progress.
        s.notify("04031E28");
        ArcSeekBar ring = s.main.findViewById(R.id.bar_volume);
        assertEquals(30, ring.getProgress());
        // This notification clears the content text and drops the power icon to level 0.
        s.notify("0800");
        assertEquals("", s.text(R.id.mtv_content));
        assertEquals(0, power.getDrawable().getLevel());
    }
}
