/*
 * Part of the stand-in cameras (CameraServer): the picture a camera sees, a colour gradient with
 * a bright square that moves with the frame number.
 */
package com.tutk.IOTC.camera;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;

class Pictures {

    private static int luma(int x, int y, int w, int h, int frame) {
        int sx = (frame * 8) % (w - 32), sy = h / 2 - 16;
        if (x >= sx && x < sx + 32 && y >= sy && y < sy + 32) return 235;
        return 40 + (x * 150 / w + y * 40 / h);
    }

    /** A YUV 4:2:0 picture for jcodec's encoder (its samples are stored minus 128). */
    static Picture draw(int w, int h, int frame) {
        Picture p = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] y = p.getPlaneData(0), u = p.getPlaneData(1), v = p.getPlaneData(2);
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                y[j * w + i] = (byte) (luma(i, j, w, h, frame) - 128);
        for (int j = 0; j < h / 2; j++)
            for (int i = 0; i < w / 2; i++) {
                u[j * w / 2 + i] = (byte) (i * 60 / w - 20);
                v[j * w / 2 + i] = (byte) (j * 60 / h - 10);
            }
        return p;
    }

    /** The same picture in RGB, for jcodec's MP4 sequence encoder. */
    static Picture rgb(int w, int h, int frame) {
        Picture p = Picture.create(w, h, ColorSpace.RGB);
        byte[] d = p.getPlaneData(0);
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++) {
                int l = luma(i, j, w, h, frame), o = 3 * (j * w + i);
                d[o] = (byte) (l - 128);
                d[o + 1] = (byte) (l - 128);
                d[o + 2] = (byte) (Math.min(255, l + 40) - 128);
            }
        return p;
    }

    static BufferedImage image(int w, int h, int frame) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++) {
                int l = luma(i, j, w, h, frame);
                img.setRGB(i, j, (l << 16) | (l << 8) | Math.min(255, l + 40));
            }
        return img;
    }
}
