/*
 * Shows one remote picture in a dialog and lets the user save a copy to local storage. The URL is
 * loaded with Glide on every resume. On a failed load it shows either an error text or an error
 * drawable, depending on a boolean resource. Tapping the picture closes the dialog. Tapping the
 * save icon passes the bitmap Glide is showing to a SavePicThread, which writes it under the app
 * working path and reports back through this dialog's OnSavePic methods. Both outcomes wrap their
 * UI work in a Runnable passed to send and leave the save icon disabled.
 */
package com.zaldefen.ulifeplus.dialog;

import android.goscam.app.AppImpl;
import android.zaldefen.dbg.dbg;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.commen.ProActivityManager;
import com.zaldefen.ulifeplus.fragment.PushMessageFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * 关于图片夹的dialog
 *
 */
public class PictureDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener, OnSavePic {

    private ImageView mImg;
    private ImageView mImgSave;
    private TextView tv_load_img_err;
    /**
     * Image address. It is also the source of the saved file's name, so a save tap needs it to be
     * non-null.
     */
    private String url;
    /**
     * Most recent save worker. A new save tap interrupts it before replacing it.
     */
    private SavePicThread mThread;
    private Target<GlideDrawable> mDrawable;
    private boolean mNeedExitApp;

    /**
     * Creates the dialog, attaches the bundle, which is read for PushMessageFragment.EXTRA_URL,
     * and shows it tagged with the class's simple name.
     */
    public static <T extends ActivityBase> PictureDialog<T> show(T activity, Bundle bundle) {
        PictureDialog<T> dialog = new PictureDialog<T>();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), PictureDialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the URL from saved state. onActivityCreated runs later and overwrites it
        // whenever arguments are present, so the argument value wins.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(PushMessageFragment.EXTRA_URL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString(PushMessageFragment.EXTRA_URL);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImg = (ImageView) view.findViewById(R.id.iv_picture);
        mImgSave = (ImageView) view.findViewById(R.id.iv_prcture_save);
        tv_load_img_err = (TextView) view.findViewById(R.id.tv_load_img_err);
        mImgSave.setOnClickListener(this);
        mImg.setOnClickListener(this);
    }

    // 图片保存成功
    @Override
    public void onSuccess(final String path) {
        // SavePicThread calls this on its own thread, so the view and toast work is wrapped in a
        // Runnable and handed to send rather than run here.
        send(new Runnable() {
            @Override
            public void run() {
                // Disabling the icon after a save blocks repeat taps for the rest of this dialog's
                // life.
                mImgSave.setEnabled(false);
                toast(String.format(getString(R.string.snapshot_saved), path));
            }
        });

    }

    // 图片保存失败
    @Override
    public void onFail() {
        send(new Runnable() {
            @Override
            public void run() {
                // A failure disables the icon too, so a failed save cannot be retried from the
                // same dialog.
                mImgSave.setEnabled(false);
                toast(getString(R.string.save_fali));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        dbg.i("image->url:", url);
        // Loading here rather than once means each return to the foreground starts a new Glide
        // request for the same URL.
        lodeUrl(url);
    }

    private void lodeUrl(String url) {
        // When the is_voox flag is set, a load failure shows a text message instead of Glide's
        // error drawable.
        if (getResources().getBoolean(R.bool.is_voox)) {
            Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                    tv_load_img_err.setVisibility(View.VISIBLE);
                    // Returning false leaves Glide's own handling of the target in place; the
                    // listener only toggles the error text.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    tv_load_img_err.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().into(mImg);
        } else {
            // Without the flag, a failed load puts R.drawable.load_error into the image view
            // instead.
            Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().error(R.drawable.load_error).into(mImg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击图片，关闭dialog
            case R.id.iv_picture:
                dismissDelayed(0);
                break;
            case R.id.iv_prcture_save:
                // Only a GlideBitmapDrawable exposes a Bitmap to save; any other drawable in the
                // view is reported as a failed save.
                if (mImg.getDrawable() instanceof GlideBitmapDrawable) {
                    Bitmap bitmap = ((GlideBitmapDrawable) mImg.getDrawable()).getBitmap();
                    if (bitmap == null) {
                        toast(R.string.save_fali);
                        return;
                    }

                    // Interrupting does not stop the write. The old worker checks the flag only
                    // after saving, and then reports failure instead of success.
                    if (mThread != null)
                        mThread.interrupt();

                    String tmpFilename = url.substring(url.lastIndexOf("/") + 1, url.length());
                    // The result is AppImpl.workingPath, then "alarm", "picture" and the file name
                    // joined by separators. No separator is added after workingPath itself.
                    StringBuilder builder = new StringBuilder(AppImpl.workingPath).append("alarm").append(File.separator).append("picture").append(File.separator).append(
                            tmpFilename);
                    mThread = new SavePicThread(bitmap, builder.toString(), this);
                    mThread.start();
                } else {
                    toast(R.string.save_fali);
                }
                break;
            default:
                break;
        }
    }

    public void setNeedExitApp(boolean needExitApp) {
        mNeedExitApp = needExitApp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImg.setImageBitmap(null);
        mImg.setBackground(null);
        if (mNeedExitApp && !getResources().getBoolean(R.bool.is_ideanext) && AppLocal.isLogined) {
            ProActivityManager.getInstance();
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_picture;
    }

    /**
     * Background writer that stores either a bitmap or a copy of an existing file at newPath, then
     * calls onSuccess or onFail on the listener.
     */
    static class SavePicThread extends Thread {

        private File src;
        private String newPath;
        /**
         * Held weakly so the running thread does not keep the dialog reachable; once the listener
         * has been collected, no callback is made.
         */
        private WeakReference<OnSavePic> ref;
        private Bitmap bm;

        public SavePicThread(File src, String newPath, OnSavePic onSave) {
            this.src = src;
            this.newPath = newPath;
            this.ref = new WeakReference<OnSavePic>(onSave);
        }

        public SavePicThread(Bitmap bm, String newPath, OnSavePic onSave) {
            this.bm = bm;
            this.newPath = newPath;
            this.ref = new WeakReference<OnSavePic>(onSave);
        }

        @Override
        public void run() {
            // File/Bitmap src, String newPath
            boolean savePicres = (bm != null ? savePic(bm, newPath) : savePic(src, newPath));
            // Success is reported only when the save returned true, the thread was not interrupted
            // and the listener still exists. Thread.interrupted also clears the flag. Any other
            // case with a live listener reports onFail.
            if (savePicres && !Thread.interrupted() && ref.get() != null) {
                ref.get().onSuccess(newPath);
            } else if (ref.get() != null) {
                ref.get().onFail();
            }
        }

        /** save bitmap to file */
        private boolean savePic(Bitmap bitmap, String toNewPath) {
            if (bitmap == null || TextUtils.isEmpty(toNewPath))
                return false;

            File file2 = new File(toNewPath);
            // An existing file counts as already saved and is not overwritten, so saving the same
            // URL twice reports success without writing.
            if (file2.exists())
                return true;

            OutputStream fos = null;
            Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
            // Picks the encoder from the extension: exactly "png" gives PNG, and anything else,
            // including "PNG", gives JPEG. With no dot, lastIndexOf returns -1 and the whole path
            // is compared.
            String format = toNewPath.substring(toNewPath.lastIndexOf(".") + 1, toNewPath.length());
            if ("png".equals(format))
                fmt = Bitmap.CompressFormat.PNG;

            try {
                file2.getParentFile().mkdirs();
                file2.createNewFile();
                fos = new FileOutputStream(file2);
                // Quality 90 applies to JPEG; PNG is lossless and ignores it. A failed compress
                // deletes the partly written file, so a later save does not mistake it for an
                // already saved one.
                if (!bitmap.compress(fmt, 90, fos)) {
                    file2.delete();
                    return false;
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return true;
        }

        /**
         * Copies an existing file byte for byte to newPath. It uses the same rules for missing
         * input and existing targets as the bitmap version.
         */
        private boolean savePic(File src, String newPath) {
            if (src == null || TextUtils.isEmpty(newPath))
                return false;

            File file2 = new File(newPath);
            if (file2.exists())
                return true;

            file2.getParentFile().mkdirs();
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                file2.createNewFile();

                fis = new FileInputStream(src);
                fos = new FileOutputStream(file2);

                int byteCount = 0;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((byteCount = fis.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();

            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    }

}
