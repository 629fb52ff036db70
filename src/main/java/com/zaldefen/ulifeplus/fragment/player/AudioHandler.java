/*
 * Handles audio messages on the given looper by passing them to
 * MediaPlayerFragment.handleAudioMessage, holding the fragment only weakly. A message is dropped
 * when the fragment has been collected or its activity is null or finishing. After release,
 * pending work is gone and the reference is null, so handleMessage returns early.
 */
package com.zaldefen.ulifeplus.fragment.player;

import android.zaldefen.dbg.dbg;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldefen.ulifeplus.activity.PlayerActivity;

import java.lang.ref.WeakReference;

/**
 * 独立的Handler，弱引用持有Fragment，防止Handler内存泄漏
 */
public class AudioHandler extends Handler {

    private WeakReference<MediaPlayerFragment> mRef;

    public AudioHandler(MediaPlayerFragment fragment, Looper looper) {
        super(looper);
        mRef = new WeakReference<MediaPlayerFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        WeakReference<MediaPlayerFragment> ref = mRef;
        MediaPlayerFragment fragment = ref == null ? null : ref.get();
        if (fragment == null) {
            return;
        }
        PlayerActivity activityBase = fragment.getBaseActivity();
        if (activityBase == null || activityBase.isFinishing()) {
            return;
        }
        fragment.handleAudioMessage(msg);
    }


    public void release() {
        try {
            super.finalize();
            // A null token removes every pending callback and message for this handler.
            this.removeCallbacksAndMessages(null);
            mRef.clear();
            mRef = null;
        } catch (Throwable e) {
            e.printStackTrace();
            dbg.e(e);
        }
    }
}
