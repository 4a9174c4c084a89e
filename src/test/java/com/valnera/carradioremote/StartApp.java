package com.valnera.carradioremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnera.carunit.CarUnit;
import com.valnera.permission.PermissionActivity;
import com.valnera.update.AgreeActivity;
import com.valnera.update.UpdateServer;
import com.valnera.update.UpdateSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * The README's start command, {@code mvn -B test -Dtest=StartApp} (not part of the default test
 * run): the app starts as on a first-time user's phone, under Robolectric with the manifest's
 * Application and launcher activity. The stand-in car unit (com.valnera.carunit.CarUnit) advertises
 * and the stand-in update server (com.valnera.update.UpdateServer) answers the update check. The
 * user agrees, allows the Bluetooth permissions, picks the unit and ends on the main screen; every
 * screen's texts are printed and a screenshot of it is saved under target/screens/, then the bytes
 * the unit received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int mScreens = 0;
    private File mDir;

    @Test
    public void firstTimeUser() throws IOException {
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        mDir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        mDir.mkdirs();
        try (UpdateServer updates = new UpdateServer(0, "2.28", "http://127.0.0.1/carradioremote.apk")) {
            Phone phone = new Phone(true);
            UpdateSp.getInstance(phone.app).setUpdateUrl(updates.getUrl());
            CarUnit unit = new CarUnit(MainScreen.ADDRESS, MainScreen.NAME, CarUnit.KIND_10_BAND);
            unit.advertise();
            System.out.println("Stand-ins: car unit com.valnera.carunit.CarUnit \"" + unit.getName() + "\" "
                    + unit.getAddress() + " advertising; update server com.valnera.update.UpdateServer at "
                    + updates.getUrl() + "; com.hjq.toast.ToastUtils; org.litepal.LitePal");

            show(phone.launch(), AgreeActivity.class, "the app starts");
            phone.top().findViewById(R.id.bt_agree).performClick();
            phone.settle();
            show(phone.top(), PermissionActivity.class, "the user agreed");
            phone.top().findViewById(R.id.bt_apply).performClick();
            phone.settle();
            phone.allowPermissions();
            show(phone.top(), ScanActivity.class, "the user allowed the Bluetooth permissions");
            MainScreen.pick(phone, unit.getName());
            phone.waitFor(Duration.ofSeconds(3));
            show(phone.top(), MainActivity.class, "the user picked " + unit.getName());

            System.out.println("Bytes the car unit received on FFF1:");
            for (String write : unit.getWritesHex()) {
                System.out.println("  " + write.replaceAll("(..)(?!$)", "$1 "));
            }
        }
    }

    private void show(Activity activity, Class<? extends Activity> expected, String when) throws IOException {
        View root = activity.getWindow().getDecorView();
        File file = new File(mDir, ++mScreens + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + when + ")");
        for (String text : Phone.texts(root)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("   screenshot: " + file);
        assertEquals(expected, activity.getClass());
    }
}
