package android.goscam.utils;

import android.content.Context;
import android.goscam.app.AppImpl;
import android.graphics.Bitmap;
import android.zaldefen.media.VoutFrame;

import com.obravia.avplayer.util.MyBitmapFactory;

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
        Bitmap bm = MyBitmapFactory.createMyBitmap(frame.data, frame.resolution[0], frame.resolution[1]);
        if (bm == null || !saveJpeg(bm, file)) return;
        if (callback != null) {
            callback.onImageLoaded(file.getAbsolutePath());
        }
    }

    /** Writes bmp to file as a JPEG of quality 90, making its folder; false when that fails. */
    public static boolean saveJpeg(Bitmap bmp, File file) {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
