package android.goscam.utils;

import android.content.Context;
import android.goscam.app.AppImpl;
import android.graphics.Bitmap;
import android.zaldefen.media.VoutFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under the app's working directory.
 */
public class AndroidUtils {

    public interface ImageCallback {
        void onImageLoaded(String absPath);
    }

    /** The path of fileName in the working directory's subDir, which is created. */
    public static String getFilePath(String subDir, String fileName) {
        return AppImpl.getWorkingDir(subDir) + fileName;
    }

    /** The file name.ext in the working directory's dir, created empty when missing. */
    public static File touch(String dir, String name, String ext) {
        File file = new File(getFilePath(dir, name + "." + ext));
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Saves a decoded RGB888 frame as a JPEG in file, then reports its path. */
    public static void storeVideoFrame(Context context, VoutFrame frame, File file, ImageCallback callback) {
        int w = frame.resolution[0];
        int h = frame.resolution[1];
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (frame.data[i * 3] & 0xff) << 16 | (frame.data[i * 3 + 1] & 0xff) << 8 | (frame.data[i * 3 + 2] & 0xff);
        }
        Bitmap bm = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (callback != null) {
            callback.onImageLoaded(file.getAbsolutePath());
        }
    }
}
