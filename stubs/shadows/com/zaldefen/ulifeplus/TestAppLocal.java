package com.zaldefen.ulifeplus;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stands in for a phone's mounted storage: Robolectric reports external storage as removed, so the
 * host (every test and AppHost) presents it mounted before the real AppLocal starts. Robolectric
 * creates this class in place of the manifest's AppLocal ("Test" + its name, same package).
 */
public class TestAppLocal extends AppLocal {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
