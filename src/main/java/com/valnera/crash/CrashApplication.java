package com.valnera.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hjq.toast.ToastUtils;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class: starts LitePal, the toasts and the crash handler, and keeps the live
 * activities for isExist and clearAllActivity.
 */
public class CrashApplication extends Application {
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
        // CrashHandler.init reads the stored crash records at once, so LitePal starts first.
        LitePal.initialize(this);
        ToastUtils.init(this);
        CrashHandler.getInstance().init(this);
    }

    /**
     * True while an activity of that class is alive and not finishing.
     */
    public boolean isExist(Class<?> cls) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every live activity; the process stays.
     */
    public void clearAllActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
