package com.zaldefen.ulifeplus.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the QR picture of a text in the background and hands it to the callback on the
 * handler's thread.
 */
public class QRBitmapCreater implements Runnable {

    public interface QRBitmapCallback {
        void onQRBitmapCreated(Bitmap bm, boolean success);
    }

    private final Handler mHandler;
    private final String mText;
    private final int mWidth;
    private final int mHeight;
    private final QRBitmapCallback mCallback;

    public QRBitmapCreater(Handler handler, String text, int width, int height, QRBitmapCallback callback) {
        mHandler = handler;
        mText = text;
        mWidth = width;
        mHeight = height;
        mCallback = callback;
    }

    public void execute() {
        new Thread(this, "QRBitmapCreater").start();
    }

    @Override
    public void run() {
        Bitmap bm = null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(mText, BarcodeFormat.QR_CODE, mWidth, mHeight, hints);
            int[] pixels = new int[mWidth * mHeight];
            for (int y = 0; y < mHeight; y++) {
                for (int x = 0; x < mWidth; x++) {
                    pixels[y * mWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bm = Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            bm = null;
        }
        final Bitmap result = bm;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onQRBitmapCreated(result, result != null);
            }
        });
    }
}
