/*
 * Robolectric tests that start the app from its launcher and follow it through agreement,
 * permissions, scanning, connecting and shutdown. Each test builds a Phone (fresh, agreed, or a
 * returning user), advertises zero or more CarUnit peripherals of a given kind, and launches. It
 * then drives clicks, broadcasts and simulated time through settle and waitFor. Checks cover the
 * activity task in order, view visibility and texts, drawable levels, toasts, dialogs, the GATT
 * writes a unit received, the DevRecord rows in LitePal and the SpUtil preferences.
 */
package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnera.app.carradioremote.SpUtil;
import com.valnera.bt.DevRecord;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.dialog.BackgroundDialog;
import com.valnera.carunit.CarUnit;
import com.valnera.crash.CrashActivity;
import com.valnera.permission.PermissionActivity;
import com.valnera.update.AgreeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J1, J2, J3 and J13 from the launcher under the real Application, with the stand-in car unit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Taken from MainScreen, so the tests here and there share one unit address and name.
     */
    private static final String ADDRESS = MainScreen.ADDRESS;
    private static final String NAME = MainScreen.NAME;

    /**
     * Turns a list of activities into their classes, keeping the order, so a whole task can be
     * compared with one Arrays.asList or singletonList.
     */
    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity activity : activities) {
            classes.add(activity.getClass());
        }
        return classes;
    }

    /**
     * Reads a TextView's current text by id; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutBleTheStartShowsWhyInCrashActivity() {
        // false builds a phone without BLE support, which is why launch ends on CrashActivity
        // showing the BLE message instead of the agreement.
        Phone phone = new Phone(false);
        Activity shown = phone.launch();
        assertEquals(CrashActivity.class, shown.getClass());
        assertEquals(shown.getString(R.string.app_needs_bluetooth_ble_support), text(shown, R.id.tv_content));
    }

    @Test
    public void firstStartAsksAgreementThenBluetoothPermissionsThenListsTheUnit() {
        Phone phone = new Phone(true);
        CarUnit unit = new CarUnit(ADDRESS, NAME, CarUnit.KIND_10_BAND);
        unit.advertise();
        Activity agree = phone.launch();
        assertEquals(AgreeActivity.class, agree.getClass());
        // AgreeActivity sits on top of MainActivity, which launched it for a result; index 0 is
        // the bottom of the task.
        assertEquals(MainActivity.class, phone.task().get(0).getClass());
        agree.findViewById(R.id.bt_agree).performClick();
        // settle lets the RESULT_OK callback, and whatever it starts, run before the top activity
        // is read.
        phone.settle();
        Activity permissions = phone.top();
        assertEquals(PermissionActivity.class, permissions.getClass());
        List<String> rows = Phone.texts(permissions.findViewById(R.id.lv_permission));
        assertTrue(rows.toString(), rows.contains("tv_function: " + permissions.getString(R.string.connect_nearby_devices)));
        permissions.findViewById(R.id.bt_apply).performClick();
        phone.settle();
        // The request holds exactly these three Bluetooth permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE),
                Arrays.asList(shadowOf(permissions).getLastRequestedPermission().requestedPermissions));
        phone.allowPermissions();
        // Once the permissions are granted, ScanActivity opens above MainActivity and lists the
        // advertised unit by name.
        assertEquals(Arrays.asList(MainActivity.class, ScanActivity.class), classes(phone.task()));
        assertTrue(Phone.texts(phone.top().findViewById(R.id.rv_device)).contains("tv_name: " + NAME));

        // The A2DP watch started once: one toast per A2DP event.
        int toasts = ShadowToast.shownToastCount();
        phone.app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, unit.getDevice()));
        phone.settle();
        // A rise of exactly one rules out duplicate handling of the same broadcast; the toast text
        // is the connecting message.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(phone.app.getString(R.string.device_a2dp_connecting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListedUnitIsStoredWithItsKindAndATapLinksItThenSyncsAfterNotificationsAreOn() {
        // With the agreement already given, launch ends on the scan list above MainActivity.
        Phone phone = MainScreen.agreed();
        CarUnit unit = new CarUnit(ADDRESS, NAME, CarUnit.KIND_SPECIAL_10);
        unit.advertise();
        phone.launch();
        assertEquals(Arrays.asList(MainActivity.class, ScanActivity.class), classes(phone.task()));
        // Listing a unit writes a DevRecord keyed by address, with the advertised kind stored in
        // muFuData.
        DevRecord record = LitePal.where("address = ?", ADDRESS).findFirst(DevRecord.class);
        assertNotNull(record);
        assertEquals(NAME, record.name);
        assertEquals(CarUnit.KIND_SPECIAL_10, record.muFuData);

        MainScreen.pick(phone, NAME);
        Activity main = phone.top();
        // Picking the unit closes the scan list and leaves MainActivity alone in the task; the
        // hidden state bar and the bluetooth icon at level 1 show a live link.
        assertEquals(Collections.singletonList(MainActivity.class), classes(phone.task()));
        assertEquals(View.GONE, main.findViewById(R.id.ll_state).getVisibility());
        assertEquals(1, ((ImageView) main.findViewById(R.id.uiv_bluetooth)).getDrawable().getLevel());
        assertTrue(unit.isConnected());
        assertTrue(unit.isNotifying());
        // Nothing is written at first; the single write 0103 arrives only after two simulated
        // seconds, with notifications already on.
        assertEquals(Collections.emptyList(), unit.getWritesHex());
        phone.waitFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("0103"), unit.getWritesHex());
        // The linked address is kept for the next start.
        assertEquals(ADDRESS, SpUtil.getInstance(phone.app).getBleAddress());
    }

    @Test
    public void pullToRefreshRescansAndAFortyBandUnitOpensItsOwnScreen() {
        Phone phone = MainScreen.agreed();
        new CarUnit(ADDRESS, NAME, CarUnit.KIND_10_BAND).advertise();
        phone.launch();
        Activity scan = phone.top();
        // Back without a link is refused with a toast, and the scan list stays on top.
        scan.findViewById(R.id.img_back).performClick();
        assertEquals(scan.getString(R.string.please_connect_ble), ShadowToast.getTextOfLatestToast());
        assertEquals(scan, phone.top());

        // After eleven simulated seconds the first scan no longer picks up new advertisers, so
        // Car40 stays off the list until a refresh.
        phone.waitFor(Duration.ofSeconds(11));
        CarUnit unit40 = new CarUnit("AA:BB:CC:DD:EE:40", "Car40", CarUnit.KIND_40_BAND);
        unit40.advertise();
        phone.settle();
        assertFalse(Phone.texts(scan.findViewById(R.id.rv_device)).contains("tv_name: Car40"));
        // a pull's end (its spinner animation) never comes under Robolectric: the refresh listener is called
        SwipeRefreshLayout refresh = scan.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        phone.settle();
        assertTrue(Phone.texts(scan.findViewById(R.id.rv_device)).containsAll(
                Arrays.asList("tv_name: " + NAME, "tv_name: Car40")));
        // The refresh lists both units and stores Car40 with the 40-band kind.
        assertEquals(CarUnit.KIND_40_BAND,
                LitePal.where("address = ?", unit40.getAddress()).findFirst(DevRecord.class).muFuData);

        MainScreen.pick(phone, "Car40");
        Activity dsp40 = phone.top();
        assertEquals(NewDsp40Activity.class, dsp40.getClass());
        // A 40-band unit opens NewDsp40Activity instead of MainActivity, with its address passed
        // in the extra mac.
        assertEquals(unit40.getAddress(), dsp40.getIntent().getStringExtra("mac"));
    }

    @Test
    public void backFromTheFortyBandScreenTheListScansAgainAndCloseLeavesIt() {
        Phone phone = MainScreen.agreed();
        new CarUnit("AA:BB:CC:DD:EE:40", "Car40", CarUnit.KIND_40_BAND).advertise();
        phone.launch();
        MainScreen.pick(phone, "Car40");
        // This unit is advertised only after Car40 was picked, so seeing it listed proves the scan
        // list scanned again.
        new CarUnit(ADDRESS, NAME, CarUnit.KIND_10_BAND).advertise();
        phone.top().findViewById(R.id.view_back).performClick();
        phone.settle();
        Activity scan = phone.top();
        assertEquals(ScanActivity.class, scan.getClass());
        assertTrue(Phone.texts(scan.findViewById(R.id.rv_device)).contains("tv_name: " + NAME));

        scan.findViewById(R.id.bt_close).performClick();
        phone.settle();
        assertTrue(scan.isFinishing());
        // Closing finishes the scan list and leaves the 40-band screen on top.
        assertEquals(NewDsp40Activity.class, phone.top().getClass());
    }

    @Test
    public void disagreeingEndsTheApp() {
        Phone phone = new Phone(true);
        Activity agree = phone.launch();
        Activity main = phone.task().get(0);
        // Disagreeing finishes both the agreement screen and the MainActivity beneath it.
        agree.findViewById(R.id.bt_disagree).performClick();
        phone.settle();
        assertTrue(agree.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelOnTheConnectingBarDropsTheAttemptAndAutoConnect() {
        Phone phone = MainScreen.returningUser();
        CarUnit unit = new CarUnit(ADDRESS, NAME, CarUnit.KIND_10_BAND);
        // The unit refuses links, so MainActivity keeps its connecting bar with a cancel button.
        unit.setAcceptConnections(false);
        Activity main = phone.launch();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_state).getVisibility());
        assertEquals(main.getString(R.string.device_connecting), text(main, R.id.tv_prompt));
        assertEquals(main.getString(R.string.cancel), text(main, R.id.bt_close));

        main.findViewById(R.id.bt_close).performClick();
        phone.settle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_state).getVisibility());
        // Cancel hides the bar and turns auto-connect off; the one GATT attempt made is closed,
        // not left pending.
        assertFalse(SpUtil.getInstance(phone.app).getAutoConnect());
        List<BluetoothGatt> attempts = ((ShadowBluetoothDevice) Shadow.extract(unit.getDevice())).getBluetoothGatts();
        assertEquals(1, attempts.size());
        assertTrue(((ShadowBluetoothGatt) Shadow.extract(attempts.get(0))).isClosed());
    }

    @Test
    public void aDroppedLinkShowsTheDisconnectedBarUntilConfirmed() {
        Phone phone = MainScreen.returningUser();
        CarUnit unit = new CarUnit(ADDRESS, NAME, CarUnit.KIND_10_BAND);
        Activity main = phone.launch();
        assertTrue(unit.isConnected());
        assertEquals(View.GONE, main.findViewById(R.id.ll_state).getVisibility());

        unit.dropLink();
        phone.settle();
        // A dropped link shows the bar with the disconnected text, no progress spinner, and the
        // bluetooth icon at level 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_state).getVisibility());
        assertEquals(main.getString(R.string.device_disconnected), text(main, R.id.tv_prompt));
        assertEquals(View.GONE, main.findViewById(R.id.pb_prompt).getVisibility());
        assertEquals(0, ((ImageView) main.findViewById(R.id.uiv_bluetooth)).getDrawable().getLevel());
        // Confirming only hides the bar; unlike cancelling a connection attempt, it leaves
        // auto-connect on.
        main.findViewById(R.id.bt_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_state).getVisibility());
        assertTrue(SpUtil.getInstance(phone.app).getAutoConnect());
    }

    @Test
    public void backHidesTheConnectingBarThenOffersExitOrBackgroundAndBluetoothOffEndsTheApp() {
        Phone phone = MainScreen.returningUser();
        new CarUnit(ADDRESS, NAME, CarUnit.KIND_10_BAND).setAcceptConnections(false);
        Activity main = phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_state).getVisibility());
        // The first Back acts like cancel: the bar goes away and auto-connect is turned off.
        phone.back();
        assertEquals(View.GONE, main.findViewById(R.id.ll_state).getVisibility());
        assertFalse(SpUtil.getInstance(phone.app).getAutoConnect());

        // The second Back shows BackgroundDialog with exit and run-in-background choices, and
        // MainActivity keeps running.
        phone.back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BackgroundDialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        List<String> texts = Phone.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("bt_exit: " + main.getString(R.string.exit)));
        assertTrue(texts.toString(), texts.contains("bt_confirm: " + main.getString(R.string.run_in_background)));
        // Exit ends the process (System.exit); run in background puts the task behind and keeps the app.
        dialog.findViewById(R.id.bt_confirm).performClick();
        phone.settle();
        assertFalse(dialog.isShowing());
        // Run in background dismisses the dialog and moves the task back without finishing
        // MainActivity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // Switching Bluetooth off by broadcast finishes MainActivity.
        phone.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        phone.settle();
        assertTrue(main.isFinishing());
    }
}
