/*
 * Passes recording messages on to a media player fragment that is held only weakly, so a queued
 * message does not keep the fragment alive. A message is dropped once the fragment is gone,
 * clear() has run, or the fragment's activity is missing or finishing.
 */
package com.zaldefen.ulifeplus.fragment.player;

import android.os.Handler;
import android.os.Message;

import com.zaldefen.ulifeplus.activity.PlayerActivity;

import java.lang.ref.WeakReference;

/**
 * 消息处理Handler
 * 
 */
public class VideoRecordHandler extends Handler {
    
    WeakReference<MediaPlayerFragment> mRef;

    public VideoRecordHandler(MediaPlayerFragment player8FragmentRef) {
        this.mRef = new WeakReference<>(player8FragmentRef);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        if(mRef == null || mRef.get() == null){
            return;
        }
        
        MediaPlayerFragment player = mRef.get();
        PlayerActivity activity = player.getBaseActivity();
        // Handling stops here so that a message arriving while the screen closes never reaches a
        // player whose activity is going away.
        if(activity == null || activity.isFinishing())
            return;

        player.handleRecordingMessage(msg);
    }

    public void clear() {
        if (mRef !=  null)
            mRef.clear();
    }
}
