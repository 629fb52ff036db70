package android.zaldefen.media;

/**
 * A decoded picture: packed RGB888 pixels, top row first, and its size in resolution
 * (width at 0, height at 1).
 */
public class VoutFrame {
    public byte[] data;
    public int[] resolution = new int[2];
}
