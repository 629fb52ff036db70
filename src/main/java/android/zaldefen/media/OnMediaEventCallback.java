package android.zaldefen.media;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Receives what a camera sends: live video and audio frames, and IO-control replies and
 * connection events (the reply type or event code, the parsed reply or null, extra values).
 */
public interface OnMediaEventCallback {

    void onNewVideoFrame(String uid, AVFrame frame);

    void onNewAudioFrame(String uid, AVFrame frame);

    void onP2PMediaEvent(String uid, int type, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args);
}
