/*
 * Adapts AudioRecorder's encoder interface to native methods: initAudioEncoder sets up the native
 * encoder, encodePCMFrame hands each PCM buffer to native encode, and freeAudioEncoder releases
 * it; init and free return codes are only logged, never checked.
 */
package android.zaldefen.media;

import android.app.Application;
import android.zaldefen.dbg.dbg;

public class AACEncoder implements AudioRecorder.AudioEncoder{
    @Override
    public void initAudioEncoder(int encondeType, int samplerate, int channel) {
    	// the native encoder takes the first and third arguments only
    	int n = init(encondeType, channel);
    	dbg.d("aac-encoder-init-ret=" + n);
    }

    @Override
    public void freeAudioEncoder() {
    	int n = free();
    	dbg.d("aac-encoder-free-ret=" + n);
    }

    @Override
    public byte[] encodePCMFrame(byte[] pcmData) {
        // The result is the native encode's byte array as is; no length or null check happens
        // here.
        return encode(pcmData);
    }

    @Override
    public AudioRecorder.AudioCodec getCodec() {
        return AudioRecorder.AudioCodec.AAC;
    }
    
    public native int init(int encondeType, int samplerate);
    public native int free();
    public native byte[] encode(byte[] pcmData);
    
    public static native void checkValidApp(Application app);
}
