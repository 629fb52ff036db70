/*
 * Part of the stand-in for the TUTK SDK (outside code that can't be had): the app's end of one
 * IOTC session. A reader thread sorts what the camera sends into per-channel queues that AVAPIs
 * reads from.
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class Session {
    /** At most this many frames wait on a channel; older ones are dropped. */
    private static final int MAX_QUEUED = 300;

    final Link link;
    volatile boolean closed;
    private final AtomicInteger mNextFree = new AtomicInteger(5);
    private final Map<Integer, Channel> mChannels = new ConcurrentHashMap<>();

    static class Channel {
        final BlockingQueue<Link.Message> ioctrl = new LinkedBlockingQueue<>();
        final BlockingQueue<Link.Message> frames = new LinkedBlockingQueue<>();
        final BlockingQueue<Link.Message> audio = new LinkedBlockingQueue<>();
        final BlockingQueue<Link.Message> started = new LinkedBlockingQueue<>();
    }

    Session(Link link) {
        this.link = link;
    }

    Channel channel(int ch) {
        return mChannels.computeIfAbsent(ch, k -> new Channel());
    }

    /** Drops what an earlier use of the channel left behind. */
    void resetChannel(int ch) {
        mChannels.remove(ch);
    }

    int freeChannel() {
        int ch = mNextFree.getAndIncrement();
        if (ch > 31) {
            mNextFree.set(6);
            ch = 5;
        }
        return ch;
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Link.Message m = link.receive();
                        Channel c = channel(m.channel);
                        switch (m.kind) {
                            case Link.AV_START:
                                c.started.offer(m);
                                break;
                            case Link.IOCTRL:
                                c.ioctrl.offer(m);
                                break;
                            case Link.FRAME:
                                offer(c.frames, m);
                                break;
                            case Link.AUDIO:
                                offer(c.audio, m);
                                break;
                        }
                    }
                } catch (IOException e) {
                    close();
                }
            }
        }, "iotc-session");
        t.setDaemon(true);
        t.start();
    }

    private static void offer(BlockingQueue<Link.Message> q, Link.Message m) {
        while (q.size() >= MAX_QUEUED) q.poll();
        q.offer(m);
    }

    static Link.Message poll(BlockingQueue<Link.Message> q, long timeoutMs) {
        try {
            return q.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    void close() {
        closed = true;
        link.close();
    }
}
