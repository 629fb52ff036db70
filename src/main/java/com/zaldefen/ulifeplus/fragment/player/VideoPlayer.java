/*
 * Paces the draining of a MediaPlayerFragment's video frame queue on a worker thread. While the
 * fragment is playing and not being removed, the loop waits for a frame, polls it and sleeps so
 * that consecutive frames are spaced by about their timestamp gap. The fragment is held through a
 * weak reference; when it is collected, stops playing or is being removed, the loop clears the
 * reference and ends.
 */
package com.zaldefen.ulifeplus.fragment.player;

import android.content.Context;
import android.content.Intent;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.VoutFrame;
import android.goscam.utils.AndroidUtils;

import com.tutk.IOTC.AVFrame;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * @ClassName: VideoPlayer
 * @Description: 视频播放线程
 */

public class VideoPlayer implements Runnable
{

    /**
     * Weak, so the running thread does not keep the fragment alive; run() sets it to null when it
     * ends.
     */
    private WeakReference<MediaPlayerFragment> mRef;

    public VideoPlayer(MediaPlayerFragment f)
    {
        mRef = new WeakReference<MediaPlayerFragment>(f);
    }

    @Override
    public void run()
    {
        // Returns at once when the fragment has no base activity.
        if (mRef.get().getBaseActivity() == null)
        {
            return;
        }
        new VoutFrame();
        long prevSys = System.currentTimeMillis();
        dbg.i(" h264-decoder start: " + prevSys);
        long lastSys = prevSys;
        // tsPrev holds the newest timestamp seen so far and is -1 until the first frame.
        int tsPrev = -1;
        int ts = -1;
        while (true)
        {
            MediaPlayerFragment player = mRef.get();
            if (player != null && player.isVideoPlaying() && !player.isRemoving())
            {
                try
                {
                    // Polls every 80 ms while the queue is empty and playing goes on.
                    while (player.isVideoPlaying() && player.getVFrameList().size() <= 0)
                    {
                        Thread.sleep(80);
                    }

                    AVFrame avFrame;
                    try
                    {
                        avFrame = player.getVFrameList().poll();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        continue;
                    }
                    if (avFrame == null) continue;
                    ts = avFrame.timestamp;
                    if (tsPrev == -1)
                    {
                        tsPrev = ts;
                    } else
                    {
                        // Afterwards tsPrev is the newer timestamp and ts the older one. For
                        // example, tsPrev 1000 and a frame at 1040 give tsPrev 1040 and ts 1000; a
                        // frame older than tsPrev sets ts to tsPrev, so the gap becomes 0.
                        if (ts >= tsPrev)
                        {
                            //交换
                            int tsTemp = tsPrev;
                            tsPrev = ts;
                            ts = tsTemp;
                        } else
                        {
                            ts = tsPrev;
                        }
                    }
                    long timeBetweenFrame = Math.abs(tsPrev - ts);
                    long timePrev = Math.abs(prevSys - lastSys);
                    // The thread sleeps for gap minus timePrev minus 60 ms when the gap is under
                    // 1000 ms. Both clocks are reset together below, so timePrev is about 0, and a
                    // 100 ms gap gives a 40 ms sleep.
                    if (timeBetweenFrame < 1000 && timeBetweenFrame > timePrev + 60)
                    {
                        Thread.sleep(timeBetweenFrame - timePrev - 60);
                    }
                    prevSys = System.currentTimeMillis();
                    lastSys = System.currentTimeMillis();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    dbg.e(e);
                }
            } else
            {
                // Clears and drops the weak reference on exit.
                mRef.clear();
                mRef = null;
                break;
            }
        }
    }

    @Deprecated
    private void saveLastSence(MediaPlayerFragment f, final String uid, VoutFrame vout)
    {
        // A frame with data and a positive width and height is stored through AndroidUtils at
        // touch("thumb", uid, "jpg"); a package-scoped action_thumb_saved broadcast then carries
        // the path and uid.
        if (vout.data != null && vout.resolution[0] > 0 && vout.resolution[1] > 0)
        {
            File file = AndroidUtils.touch("thumb", uid, "jpg");

            Context ctx;
            // Prefers the application context, then the fragment's context; when the fragment has
            // no context, it uses the activity or null.
            if (f.getContext() == null)
            {
                if (f.getActivity() != null)
                {
                    ctx = f.getActivity();
                } else
                {
                    ctx = null;
                }
            } else if (f.getContext().getApplicationContext() != null)
            {
                ctx = f.getContext().getApplicationContext();
            } else
            {
                ctx = f.getContext();
            }
            final Context appCtx = ctx;

            AndroidUtils.storeVideoFrame(ctx, vout, file, new AndroidUtils.ImageCallback()
            {
                @Override
                public void onImageLoaded(String absPath)
                {
                    dbg.w("保存thumb:", uid, absPath);
                    Intent intent = new Intent("action_thumb_saved");
                    intent.putExtra("extra_path", absPath);
                    intent.putExtra("extra_p2p_uid", uid);
                    intent.setPackage(appCtx.getPackageName());
                    appCtx.sendBroadcast(intent);
                }
            });
        }
    }

}
