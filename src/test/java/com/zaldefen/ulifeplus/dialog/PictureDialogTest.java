package com.zaldefen.ulifeplus.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.goscam.app.AppImpl;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.PushMessageListActivityBase;
import com.zaldefen.ulifeplus.fragment.PushMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureDialogTest {

    @After
    public void tearDown() {
        TestSupport.releaseApp();
    }

    @Test
    public void saveWritesTheAlarmPictureToAFile() throws Exception {
        File picture = new File(System.getProperty("java.io.tmpdir"), "alarm" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The phone's storage: a folder of this machine.
        AppImpl.workingPath = picture.getParent() + File.separator + "storage" + System.nanoTime() + File.separator;
        PushMessageListActivityBase activity = Robolectric.buildActivity(PushMessageListActivityBase.class).setup().get();
        Bundle args = new Bundle();
        args.putString(PushMessageFragment.EXTRA_URL, picture.getAbsolutePath());
        PictureDialog.show(activity, args);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = (ImageView) activity.getSupportFragmentManager()
                .findFragmentByTag(PictureDialog.class.getSimpleName()).getView().findViewById(R.id.iv_picture);
        TestSupport.await(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        image.getRootView().findViewById(R.id.iv_prcture_save).performClick();

        File saved = new File(AppImpl.workingPath + "alarm/picture/" + picture.getName());
        TestSupport.await(() -> saved.length() > 0);
        assertTrue(saved.length() > 0);
    }
}
