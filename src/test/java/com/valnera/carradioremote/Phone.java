package com.valnera.carradioremote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnera.app.carradioremote.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the phone around the app under Robolectric, as the system would: a freshly installed app
 * with its install-time permissions, Bluetooth (LE) on, location and Wi-Fi on; one task in which
 * it starts the activities the app asks for (launch modes from the manifest, REORDER_TO_FRONT,
 * SINGLE_TOP), pauses or stops what they cover, moves window focus, destroys finished screens
 * (and the receivers they leaked) and hands their results back, and shows the permission dialog
 * the user answers. Screens of other apps are only noted.
 */
final class Phone {
    final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps' screens (settings, maps) the app asked for, oldest first. */
    final List<Intent> otherScreens = new ArrayList<>();
    private final List<Screen> mTask = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** A phone with or without Bluetooth LE, the app freshly installed on it. */
    Phone(boolean bluetoothLe) {
        // A new process: the app's own singleton starts empty.
        ReflectionHelpers.setStaticField(SpUtil.class, "instance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        if (bluetoothLe) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /** Taps the app's icon: the manifest's launcher activity starts in a new task. */
    Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent, null, -1);
        settle();
        return top();
    }

    Activity top() {
        return mTask.isEmpty() ? null : mTask.get(mTask.size() - 1).controller.get();
    }

    /** The live screens of the task, bottom first. */
    List<Activity> task() {
        List<Activity> activities = new ArrayList<>();
        for (Screen screen : mTask) {
            activities.add(screen.controller.get());
        }
        return activities;
    }

    /** Lets the app run until it is idle, following every screen it opens or finishes. */
    void settle() {
        ShadowApplication shadowApp = shadowOf(app);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (removeFinished()) {
                continue;
            }
            // Robolectric hands the starts back newest first; the system opens them in order.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowApp.getNextStartedActivityForResult()) != null; ) {
                shadowApp.getNextStartedActivity();
                started.add(0, next);
            }
            if (started.isEmpty()) {
                return;
            }
            Activity caller = top();
            for (ShadowActivity.IntentForResult next : started) {
                open(next.intent, caller, next.requestCode);
            }
        }
    }

    /** Time passes on the phone; timers of the app run. */
    void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The user answers the permission dialog the top screen asked for with Allow. */
    void allowPermissions() {
        Screen screen = mTask.get(mTask.size() - 1);
        Activity activity = screen.controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The dialog covers the screen while it is shown; its answer arrives before the screen resumes.
        screen.controller.windowFocusChanged(false).pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        screen.controller.resume().windowFocusChanged(true);
        settle();
    }

    /** The user presses Back on the top screen. */
    void back() {
        Activity top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private Screen find(Class<?> cls) {
        for (int i = mTask.size() - 1; i >= 0; i--) {
            if (mTask.get(i).controller.get().getClass() == cls) {
                return mTask.get(i);
            }
        }
        return null;
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            otherScreens.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError("not in the manifest: " + component, e);
        }
        Screen existing = find(cls);
        Screen top = mTask.isEmpty() ? null : mTask.get(mTask.size() - 1);
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean reorder = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
        if (existing != null && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || reorder
                || (singleTop && existing == top))) {
            if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // singleTask clears the screens above it
                while (mTask.get(mTask.size() - 1) != existing) {
                    Screen above = mTask.get(mTask.size() - 1);
                    above.controller.get().finish();
                    destroy(above);
                }
            } else if (existing != top) {
                top.controller.windowFocusChanged(false).pause();
                mTask.remove(existing);
                mTask.add(existing);
            }
            if (existing == top) {
                existing.controller.pause().newIntent(intent).resume();
            } else {
                bringBack(existing, intent);
                if (top != null && mTask.contains(top) && !top.stopped) {
                    top.controller.stop();
                    top.stopped = true;
                }
            }
            return;
        }
        if (top != null) {
            top.controller.windowFocusChanged(false).pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), caller, intent, requestCode);
        mTask.add(screen);
        screen.controller.setup().windowFocusChanged(true);
        if (top != null && !screen.controller.get().isFinishing() && !isTranslucent(screen.controller.get())) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    private void bringBack(Screen screen, Intent intent) {
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (intent != null) {
            screen.controller.newIntent(intent);
        }
        screen.controller.resume().windowFocusChanged(true);
    }

    private static boolean isTranslucent(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /** Destroys the finished screens; the one that comes up again gets their result and resumes. */
    private boolean removeFinished() {
        boolean removed = false;
        for (Screen screen : new ArrayList<>(mTask)) {
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = top() == screen.controller.get();
            destroy(screen);
            removed = true;
            if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isDestroyed()) {
                ShadowActivity finished = shadowOf(screen.controller.get());
                shadowOf(screen.caller).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !mTask.isEmpty()) {
                bringBack(mTask.get(mTask.size() - 1), null);
            }
        }
        return removed;
    }

    private void destroy(Screen screen) {
        Activity activity = screen.controller.get();
        if (!screen.stopped) {
            screen.controller.windowFocusChanged(false).pause().stop();
        }
        screen.controller.destroy();
        mTask.remove(screen);
        // The system unregisters the receivers a destroyed screen leaked. Robolectric records one
        // context for every screen, so a receiver belongs to the screen its inner class was made in.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (madeIn(wrapper.broadcastReceiver, activity)) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    private static boolean madeIn(Object receiver, Activity activity) {
        for (Field field : receiver.getClass().getDeclaredFields()) {
            if (field.getName().startsWith("this$")) {
                field.setAccessible(true);
                try {
                    return field.get(receiver) == activity;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }

    /** The texts a screen shows, top to bottom, with the ids of their views. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            texts.add(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
