/*
 * Drives the sound dialogs through MainScreen against a CarUnit: each test opens the dialog from
 * uiv_sel, moves bars or taps presets, then checks the hex strings the unit received (s.writes())
 * and how notifications passed to s.notify move the widgets. A bar's progress goes out as the last
 * byte in hex, so progress 10 gives "...0A". The shown value is progress minus 7, so 10 reads "3"
 * and 7 reads "0". Which dialog class opens depends on the unit kind and on whether "D001" arrived
 * on the current link.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.carradioremote.dialog.SelDialog;
import com.valnera.carradioremote.dialog.SelOldDialog;
import com.valnera.carradioremote.dialog.Special10EQSelDialog;
import com.valnera.carradioremote.dialog.Special10EQSelDialog2;
import com.valnera.carradioremote.fragment.NoteDialog;
import com.valnera.carunit.CarUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * J7-J9: the sound dialogs uiv_sel opens, their bars, presets, TBE and reset written to the unit
 * and moved by its notifications; then which dialog opens for which unit.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundDialogTest {

    private static SeekBar bar(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static String text(Dialog dialog, int id) {
        return MainScreen.text(dialog.findViewById(id));
    }

    /** uiv_reset, then Confirm in the note. */
    private static void reset(MainScreen s, Dialog dialog) {
        s.click(dialog.findViewById(R.id.uiv_reset));
        Dialog note = MainScreen.dialog();
        // uiv_reset must bring up a NoteDialog as the top dialog, and that note must be closed
        // once bt_confirm is tapped.
        assertTrue(note instanceof NoteDialog);
        s.click(note.findViewById(R.id.bt_confirm));
        assertFalse(note.isShowing());
    }

    @Test
    public void bassTrebleBalanceFaderOnADefaultUnit() {
        // Without "D001" a KIND_10_BAND unit gets SelOldDialog. The notifications sent before the
        // tap set the start values, e.g. "0A0209" puts treble at 9, shown as "2".
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        s.notify("0A0105", "0A0209");
        s.click(R.id.uiv_sel);
        Dialog dialog = MainScreen.dialog();
        assertTrue(dialog instanceof SelOldDialog);
        assertEquals(5, bar(dialog, R.id.sb_bass).getProgress());
        assertEquals("2", text(dialog, R.id.tv_tre_value));

        // Each drag writes one command, by the list below: "0A01" bass, "0A02" treble, "0A03"
        // balance, "0A04" fader, then the new progress, so bass at 10 sends "0A010A".
        s.drag(bar(dialog, R.id.sb_bass), 10);
        s.drag(bar(dialog, R.id.sb_tre), 4);
        s.drag(bar(dialog, R.id.sb_bal), 12);
        s.drag(bar(dialog, R.id.sb_fad), 2);
        assertEquals(Arrays.asList("0A010A", "0A0204", "0A030C", "0A0402"), s.writes());
        assertEquals("3", text(dialog, R.id.tv_bass_value));

        // the unit's echo of a change is not applied; a later value moves the bar
        s.notify("0A0409");
        // The first "0A0409" after the fader drag counts as the echo, so the fader stays at 2; the
        // identical second one moves it to 9.
        assertEquals(2, bar(dialog, R.id.sb_fad).getProgress());
        s.notify("0A0409");
        assertEquals(9, bar(dialog, R.id.sb_fad).getProgress());
        assertEquals("2", text(dialog, R.id.tv_fad_value));
    }

    @Test
    public void fourteenBandsOnADspUnit() {
        // Here "D001" before the tap makes the same kind open the 14-band SelDialog. Band writes
        // and notifications are "0A05", a zero-based band index, then the value, so "0A050203"
        // sets sb_eq3 to 3.
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        s.notify("D001", "0A050203");
        s.click(R.id.uiv_sel);
        Dialog dialog = MainScreen.dialog();
        assertTrue(dialog instanceof SelDialog);
        assertEquals(3, bar(dialog, R.id.sb_eq3).getProgress());

        s.drag(bar(dialog, R.id.sb_eq3), 10);
        // sb_eq14 is index 0x0D (13), giving "0A050D01".
        s.drag(bar(dialog, R.id.sb_eq14), 1);
        s.drag(bar(dialog, R.id.sb_bal), 13);
        s.drag(bar(dialog, R.id.sb_fad), 3);
        reset(s, dialog);
        assertEquals(Arrays.asList("0A05020A", "0A050D01", "0A030D", "0A0403", "0A06"), s.writes());

        // The unit's "0A06" puts bands and balance back at 7, shown as "0".
        s.notify("0A06");
        assertEquals(7, bar(dialog, R.id.sb_eq3).getProgress());
        assertEquals(7, bar(dialog, R.id.sb_bal).getProgress());
        // Index 0x0A is sb_eq11; value 0x0C is 12, shown as 12 − 7 = "5".
        s.notify("0A050A0C");
        assertEquals(12, bar(dialog, R.id.sb_eq11).getProgress());
        assertEquals("5", text(dialog, R.id.tv_eq_value11));
    }

    @Test
    public void specialUnitPresetsTbeBandsAndReset() {
        MainScreen s = MainScreen.picked(CarUnit.KIND_SPECIAL_10);
        s.click(R.id.uiv_sel);
        Dialog dialog = MainScreen.dialog();
        assertTrue(dialog instanceof Special10EQSelDialog);
        // Opening this dialog writes "0103". Waiting 100 ms lets that write arrive before the
        // check, and clearWrites then leaves only the taps below in the list.
        s.phone.waitFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList("0103"), s.writes());
        s.unit.clearWrites();

        s.click(dialog.findViewById(R.id.ctv_ten_eq_jazz));
        s.click(dialog.findViewById(R.id.tv_tbe2));
        s.drag(bar(dialog, R.id.sb_eq2), 9);
        reset(s, dialog);
        // Jazz writes "0B04", the second TBE level "0A0A02", band 2 at 9 "0A050109", and the
        // confirmed reset "0A06".
        assertEquals(Arrays.asList("0B04", "0A0A02", "0A050109", "0A06"), s.writes());

        // all 14 bands at once, the TBE level, then a preset that locks the bands at 0
        s.notify("0A070102030405060708090A0B0C0D0E", "0A0A02");
        // "0A07" carries all 14 band values in order, so the last byte 0x0E puts sb_eq14 at 14.
        assertEquals(14, bar(dialog, R.id.sb_eq14).getProgress());
        // After "0A0A02" the selected level's label tv_tbe2 is drawn in 0xFFFFFFFF while
        // tv_tbe_off keeps 0xFF3A5EAE.
        assertEquals(0xFFFFFFFF, ((TextView) dialog.findViewById(R.id.tv_tbe2)).getCurrentTextColor());
        assertEquals(0xFF3A5EAE, ((TextView) dialog.findViewById(R.id.tv_tbe_off)).getCurrentTextColor());
        // A preset notification checks its item, sets the bands to 7 and disables them. A later
        // "0A07" leaves eq1 at 7 while they are locked. Only after "0B07" (the custom item, which
        // the next test shows writes "0B07") do the same values apply, with eq1 going to 1.
        s.notify("0B04");
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.ctv_ten_eq_jazz)).isChecked());
        assertEquals(7, bar(dialog, R.id.sb_eq14).getProgress());
        assertFalse(bar(dialog, R.id.sb_eq1).isEnabled());
        s.notify("0A070101010101010101010101010101");
        assertEquals(7, bar(dialog, R.id.sb_eq1).getProgress());
        s.notify("0B07", "0A070101010101010101010101010101");
        assertTrue(bar(dialog, R.id.sb_eq1).isEnabled());
        assertEquals(1, bar(dialog, R.id.sb_eq1).getProgress());
    }

    @Test
    public void secondSpecialUnitHasItsOwnDialogWithoutPresetLock() {
        // On this kind the band values in "0A07" apply even right after "0B03" selects club.
        MainScreen s = MainScreen.picked(CarUnit.KIND_SPECIAL_10_2);
        s.notify("D001");
        s.click(R.id.uiv_sel);
        Dialog dialog = MainScreen.dialog();
        assertTrue(dialog instanceof Special10EQSelDialog2);
        s.phone.waitFor(Duration.ofMillis(100));
        s.unit.clearWrites();

        s.click(dialog.findViewById(R.id.ctv_ten_eq_custom));
        s.click(dialog.findViewById(R.id.tv_tbe_off));
        s.drag(bar(dialog, R.id.sb_fad), 11);
        // Custom writes "0B07", the TBE off label "0A0A00", and the fader at 11 "0A040B".
        assertEquals(Arrays.asList("0B07", "0A0A00", "0A040B"), s.writes());
        s.notify("0B03", "0A070102030405060708090A0B0C0D0E");
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.ctv_ten_eq_club)).isChecked());
        assertEquals(1, bar(dialog, R.id.sb_eq1).getProgress());
    }

    @Test
    public void aDialogShownAgainFollowsTheUnitAndClosesAgain() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        s.click(R.id.uiv_sel);
        Dialog dialog = MainScreen.dialog();
        s.click(dialog.findViewById(R.id.uiv_back));
        dialog.show();
        s.notify("0A0103");
        assertEquals(3, bar(dialog, R.id.sb_bass).getProgress());
        s.click(dialog.findViewById(R.id.uiv_back));
        assertFalse(dialog.isShowing());
    }

    /** Holds band bar id (index band) on 10: it goes out every 200 ms, the unit's values do not move it. */
    private static void holdBand(String kind, int id, String band) {
        MainScreen s = MainScreen.picked(kind);
        s.click(R.id.uiv_sel);
        SeekBar bar = bar(MainScreen.dialog(), id);
        s.phone.waitFor(Duration.ofMillis(100));
        s.unit.clearWrites();
        // The touch x for progress p is paddingLeft + width·p/max. The down lands on the thumb,
        // and the move puts it at 10 without lifting.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        MainScreen.touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax(), 0);
        MainScreen.touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + width * 10 / bar.getMax(), 0);
        // Held for 450 ms with a send every 200 ms, the bar gives the two "...0A" writes checked
        // below. The two "03" notifications in between must not move it.
        s.phone.waitFor(Duration.ofMillis(450));
        s.notify("0A05" + band + "03", "0A05" + band + "03");
        assertEquals(10, bar.getProgress());
        assertEquals(Arrays.asList("0A05" + band + "0A", "0A05" + band + "0A"), s.writes());
    }

    @Test
    public void specialBandFourteenGoesOutWhileHeld() {
        // Band 14 is index 0x0D here, band 8 is 0x07 in the next test.
        holdBand(CarUnit.KIND_SPECIAL_10, R.id.sb_eq14, "0D");
    }

    @Test
    public void secondSpecialBandEightGoesOutWhileHeld() {
        holdBand(CarUnit.KIND_SPECIAL_10_2, R.id.sb_eq8, "07");
    }

    @Test
    public void uivSelPicksTheDialogByUnitAndLink() {
        MainScreen s = MainScreen.start(CarUnit.KIND_10_BAND);
        s.click(R.id.uiv_sel);
        Dialog old = MainScreen.dialog();
        assertTrue(old instanceof SelOldDialog);
        // a DSP notice closes the old dialog; the next tap opens the 14-band one
        s.notify("D001");
        assertFalse(old.isShowing());
        s.click(R.id.uiv_sel);
        Dialog dsp = MainScreen.dialog();
        assertTrue(dsp instanceof SelDialog);
        s.click(dsp.findViewById(R.id.uiv_back));

        // after the link drops and comes back, the unit is a default one until it says D001
        // (the app links again when the main screen regains focus: back from the version screen)
        s.unit.dropLink();
        s.phone.settle();
        s.click(R.id.uiv_setting);
        s.click(MainScreen.dialog().findViewById(R.id.rv_version));
        s.click(s.phone.top().findViewById(R.id.tv_cancel));
        assertTrue(s.unit.isConnected());
        s.click(R.id.uiv_sel);
        assertTrue(MainScreen.dialog() instanceof SelOldDialog);
        MainScreen.dialog().dismiss();

        // With the unit refusing connections and the link dropped, uiv_sel leads to ScanActivity
        // instead of a dialog.
        s.unit.setAcceptConnections(false);
        s.unit.dropLink();
        s.phone.settle();
        s.click(R.id.uiv_sel);
        assertEquals(ScanActivity.class, s.phone.top().getClass());
    }
}
