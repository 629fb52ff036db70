package com.zaldefen.ulifeplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.goscam.app.AppImpl;
import android.os.Looper;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;

import com.zaldefen.ulifeplus.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** Clear cache on the settings page: the size of the app's folder, then its files gone. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startAccountServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.releaseApp();
        mServer.stop();
    }

    @Test
    public void clearCacheShowsTheSizeAndEmptiesTheFolder() throws Exception {
        File dir = new File(AppImpl.workingPath);
        File snapshots = new File(dir, "UID1");
        snapshots.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(snapshots, "a.jpg"), "rw")) {
            f.setLength(1536 * 1024);
        }
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "b.mp4"), "rw")) {
            f.setLength(512 * 1024);
        }
        ((AppLocal) RuntimeEnvironment.getApplication()).mLoginedUser = "anna";

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_usrsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView size = main.findViewById(R.id.item_clear_cache).findViewById(R.id.txt_item_desc);
        assertEquals(String.format("%.2f", 2.0) + "MB", size.getText().toString());

        main.findViewById(R.id.item_clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(snapshots.exists());
        assertFalse(new File(dir, "b.mp4").exists());
        assertEquals(String.format("%.2f", 0.0) + "MB", size.getText().toString());
    }
}
