package android.zaldefen.media;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AVFrameLinkedList<T extends AVFrame> extends ConcurrentLinkedQueue<T> {
    private final int maxSize;

    public AVFrameLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    // When full and the head is a key frame, drop that key frame and the non-key frames after it
    @Override
    public synchronized boolean add(T avFrame) {
        // Room is made only when a key frame is at the head. If the head is a non-key frame, the
        // loop stops and the new frame is added anyway, so the size can go past maxSize.
        while (size() >= maxSize) {
            AVFrame peek = peek();
            if (!peek.isKeyFrame()) break;
            Log.d("add_poll","AA ::" + super.poll());

            while ((peek = peek()) != null) {
                if (peek.isKeyFrame()) {
                    break;
                }
                Log.d("add_poll","BB ::" + super.poll());
            }

        }
        return super.add(avFrame);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
    long lastFrameTimeStamp = 0;
    long lastFrameNo = 0;
    boolean needKeyFrame;


    @Override
    public synchronized T poll() {
        AVFrame peek = peek();

        if (needKeyFrame) {
            peek = getKeyFrame();
            if (peek != null && peek.isKeyFrame()) {
                lastFrameTimeStamp = peek.timestamp;
                lastFrameNo = peek.frmNo;
                needKeyFrame = false;
                return super.poll();
            }
        }

        // A gap of more than three frame intervals means frames were lost: skip ahead to the next key frame
        if (peek != null && !peek.isKeyFrame() && lastFrameTimeStamp > 0 && peek.fps != 0) {
            // With fps 20 the limit is 1000/20*3 = 150 ms. Integer division makes the limit 0 for
            // fps above 1000.
            if (peek.timestamp - lastFrameTimeStamp > (1000 / (long) peek.fps) * 3) {
                peek = getKeyFrame();
                if (peek != null && peek.isKeyFrame()) {
                    lastFrameTimeStamp = peek.timestamp;
                    lastFrameNo = peek.frmNo;
                    needKeyFrame = false;
                    return super.poll();
                }
                // No key frame was left, so later polls keep discarding frames until a key frame
                // arrives.
                needKeyFrame = true;
            }
        }

        lastFrameTimeStamp = peek == null ? lastFrameTimeStamp : peek.timestamp;
        lastFrameNo = peek == null ? lastFrameNo : peek.frmNo;

        return super.poll();
    }

    /**
     * Discards leading non-key frames and returns the key frame at the head, or null once the
     * queue is empty.
     */
    private  T getKeyFrame() {
        AVFrame peek = peek();
        if (peek == null) return super.peek();
        while (!peek.isKeyFrame()) {
            Log.d("getKeyFrame",""+ super.poll());
            peek = peek();
            if (peek == null) return super.peek();
        }
        return super.peek();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (T t: this) {
            sb.append(t.toString());
        }
        return sb.toString();
    }
}
