package com.zaldefen.ulifeplus.commen;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so a login or language switch can close them all at once.
 */
public class ProActivityManager {
    private static final ProActivityManager sInstance = new ProActivityManager();

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    private ProActivityManager() {
    }

    public static ProActivityManager getInstance() {
        return sInstance;
    }

    public synchronized void addActivity2List(Activity activity) {
        mActivities.add(new WeakReference<>(activity));
    }

    public synchronized void closeAllActivity() {
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
        mActivities.clear();
    }
}
