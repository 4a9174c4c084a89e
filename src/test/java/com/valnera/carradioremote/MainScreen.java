package com.valnera.carradioremote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.carradioremote.SpUtil;
import com.valnera.carunit.CarUnit;
import com.valnera.update.UpdateSp;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The main screen linked to the stand-in car unit, as a returning user starts the app (agreed,
 * permissions granted, the unit saved) or as a first-time user gets there (picking the unit in the
 * scan list, which stores its kind); the unit's writes up to and with the sync command are
 * cleared. Also the phones the tests start from and the user's gestures on the screens.
 */
final class MainScreen {
    static final String ADDRESS = "AA:BB:CC:DD:EE:10";
    static final String NAME = "CarRadio10";

    final Phone phone;
    final CarUnit unit;
    final MainActivity main;

    private MainScreen(Phone phone, CarUnit unit) {
        this.phone = phone;
        this.unit = unit;
        this.main = (MainActivity) phone.task().get(0);
        phone.waitFor(Duration.ofSeconds(2));
        unit.clearWrites();
    }

    /** A phone on which the user agreed and allowed the app's permissions before, no unit picked yet. */
    static Phone agreed() {
        Phone phone = new Phone(true);
        UpdateSp.getInstance(phone.app).setAgree(true);
        shadowOf(phone.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        return phone;
    }

    /** ... and set up with the unit at ADDRESS, which the app auto-connects; change it before start. */
    static Phone returningUser() {
        Phone phone = agreed();
        SpUtil.getInstance(phone.app).setBleAddress(ADDRESS);
        SpUtil.getInstance(phone.app).setBleDeviceName(NAME);
        return phone;
    }

    static MainScreen start(Phone phone, CarUnit unit) {
        phone.launch();
        return new MainScreen(phone, unit);
    }

    static MainScreen start(String kind) {
        Phone phone = returningUser();
        return start(phone, new CarUnit(ADDRESS, NAME, kind));
    }

    /** First start: agree, allow, pick the advertising unit in the list. */
    static MainScreen picked(String kind) {
        Phone phone = new Phone(true);
        CarUnit unit = new CarUnit(ADDRESS, NAME, kind);
        unit.advertise();
        phone.launch().findViewById(R.id.bt_agree).performClick();
        phone.settle();
        phone.top().findViewById(R.id.bt_apply).performClick();
        phone.settle();
        phone.allowPermissions();
        pick(phone, NAME);
        return new MainScreen(phone, unit);
    }

    /** Taps the unit in the scan list on top. */
    static void pick(Phone phone, String name) {
        RecyclerView list = phone.top().findViewById(R.id.rv_device);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                list.getChildAt(i).performClick();
                phone.settle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    void click(int id) {
        click(main.findViewById(id));
    }

    void click(View view) {
        view.performClick();
        phone.settle();
    }

    void notify(String... hex) {
        for (String frame : hex) {
            unit.notifyHex(frame);
            phone.settle();
        }
    }

    List<String> writes() {
        return unit.getWritesHex();
    }

    String text(int id) {
        return text(main.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void drag(SeekBar bar, int progress) {
        drag(phone, bar, progress);
    }

    /** Drags the bar's thumb to the progress at once, then the write the screen sends after release goes out. */
    static void drag(Phone phone, SeekBar bar, int progress) {
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * progress / bar.getMax();
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, from, y);
        touch(bar, MotionEvent.ACTION_MOVE, (from + to) / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, to, y);
        touch(bar, MotionEvent.ACTION_UP, to, y);
        phone.waitFor(Duration.ofMillis(300));
    }
}
