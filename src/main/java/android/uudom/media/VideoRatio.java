package android.uudom.media;

/**
 * Picture sizes of the camera streams.
 */
public enum VideoRatio {
    VR_1280x720(1280, 720),
    VR_720x576(720, 576),
    VR_640x480(640, 480),
    VR_320x240(320, 240);

    public final int WIDTH;
    public final int HEIGHT;

    VideoRatio(int width, int height) {
        WIDTH = width;
        HEIGHT = height;
    }

    /** The ratio of that size, or the one nearest to it in pixel count. */
    public static VideoRatio parse(int width, int height) {
        VideoRatio best = VR_1280x720;
        for (VideoRatio r : values()) {
            if (Math.abs(r.WIDTH * r.HEIGHT - width * height) < Math.abs(best.WIDTH * best.HEIGHT - width * height))
                best = r;
        }
        return best;
    }
}
