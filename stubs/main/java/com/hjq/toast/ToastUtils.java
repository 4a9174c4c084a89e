// Stand-in for the toast library com.hjq.toast, which no registry here serves; see the class comment.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for com.hjq.toast.ToastUtils (the "Toaster" library, not served by a package registry here):
 * init(Application) once, then show(...) from any thread shows a short android.widget.Toast on the main thread.
 */
public final class ToastUtils {

    private static Application sApplication;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(int id) {
        show(sApplication.getText(id));
    }

    public static void show(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }
}
