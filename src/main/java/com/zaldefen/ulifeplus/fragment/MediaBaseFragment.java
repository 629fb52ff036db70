/*
 * Base for fragments hosted by PlayerActivity that receive camera media events. Each P2P event is
 * packed into a Message whose what is the subclass's getFragmentTag(), arg1 the event type and obj
 * the response. The message then goes through preSendUiThreadMediaEvent to send, and subclasses
 * may override that hook to filter or change it. Video and audio frames are ignored unless a
 * subclass overrides them, and the P2P UIDs are copied from the host activity on creation and on
 * each resume.
 */
package com.zaldefen.ulifeplus.fragment;

import android.zaldefen.dbg.dbg;
import android.zaldefen.media.OnMediaEventCallback;
import android.os.Bundle;
import android.os.Message;

import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.base.FragmentBase;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public abstract class MediaBaseFragment extends FragmentBase<PlayerActivity> implements OnMediaEventCallback {

    protected String mP2PUid;
    protected String mP2PUidOrigin;
    /**
     * Value getVideoQuality returns until something changes it.
     */
    protected int mVideoQuality = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mP2PUid = getBaseActivity().getP2PUid();
        mP2PUidOrigin = getBaseActivity().getP2PUidOrigin();
    }

    @Override
    public void onResume() {
        // Refreshed before super.onResume, so subclass code running after its own super.onResume
        // call sees the current UIDs.
        mP2PUid = getBaseActivity().getP2PUid();
        mP2PUidOrigin = getBaseActivity().getP2PUidOrigin();
        super.onResume();
    }

    @Override
    public void onNewVideoFrame(String s, AVFrame avFrame) {

    }

    @Override
    public void onNewAudioFrame(String s, AVFrame avFrame) {

    }

    @Override
    public void onP2PMediaEvent(String p2pId, int eventType,
                                AVIOCTRLDEFs.SMsgAVIoctrlBaseResp data, Object... extras) {
        Message msg = Message.obtain();
        msg.what = getFragmentTag();
        msg.arg1 = eventType;
        // Extras are not put into the message; only preSendUiThreadMediaEvent receives them.
        msg.obj = data;
        dbg.w("uid: " + p2pId, "event: " + eventType, PlayerActivity.getFragmentTagName(getFragmentTag()));
        preSendUiThreadMediaEvent(msg, p2pId, eventType, data, extras);
    }

    protected void preSendUiThreadMediaEvent(Message msg, String p2pId, int eventType,
                                             AVIOCTRLDEFs.SMsgAVIoctrlBaseResp data, Object... extras) {
        send(msg);
    }

    public abstract int getFragmentTag();

    public int getVideoQuality() {
        return mVideoQuality;
    }
}
