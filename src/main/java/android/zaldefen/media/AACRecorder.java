/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread, encodes each
 * 2048-byte block to AAC and passes the frames to a callback. start() spawns a thread that runs
 * run(), and that thread owns the AudioRecord and the encoder while its loop lasts. stop() clears
 * the volatile flag, so the loop ends after its current read and then releases both. A lock lets
 * only one run() work at a time. The callback gets stream start, then each frame, then stream stop
 * from the finally block.
 */
package android.zaldefen.media;

import android.zaldefen.dbg.dbg;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AAC录制对象,单例
 * 调用Start方法,开始从硬件录制AAC格式音频数据
 * 调用Stop方法,释放编码器,停止数据回调
 *
 * 数据编码放到线程内操作
 */
public enum  AACRecorder implements Runnable{
    /**
     * The single enum constant starts with a null callback, so nothing is notified until
     * setCallback is called.
     */
    api(null);
    private Lock lock = new ReentrantLock();
    private Thread mThread;
    /**
     * Volatile so the recording thread sees the false written by stop(); it becomes true only
     * after startRecording succeeds in run().
     */
    private volatile boolean isRecording = false;
    private AACRecorderCallback ostream;
    private AudioRecord recorder;
    private AACEncoder encoder;
    private  boolean SAVE_PCM_DATA = false;


    AACRecorder(AACRecorderCallback ostream) {
        this.ostream = ostream;
    }

    public synchronized void setCallback(AACRecorderCallback ostream){
        this.ostream = ostream;
    }

    public void start() {
        // isRecording turns true only inside run(), so a second start() before then still spawns a
        // thread; that thread fails tryLock and returns.
        if (isRecording){
            dbg.w("recorder has already been running.");
            return;
        }
        try {
            mThread = new Thread(this);
            mThread.start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void stop(){
        // The loop tests only this flag, so clearing it is what ends recording and triggers
        // cleanup in run().
        isRecording = false;
        dbg.w("recorder stoping.");
        try {
            if (mThread == null) return;
            mThread.interrupt();
            mThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording(){
        return isRecording;
    }

    @Override
    public void run() {
        // With tryLock a concurrent run() returns at once, skipping the encoder, the recording and
        // the stop callback.
        if (lock.tryLock()){
            dbg.i("recorder create an encoder.");
            FileOutputStream os = null;
            if (SAVE_PCM_DATA){
                File file = new File("/sdcard/record.pcm");
                if (file.exists())
                    file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    os = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            try {
                encoder = new AACEncoder();
                dbg.i("recorder.encoder.init");
                dbg.i("init=" + encoder.init(16000 , 32000));
                final int minBuffPreset = AudioRecord.getMinBufferSize(16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // Sets a 2048-byte floor: a minimum of 1280 becomes 2048, while 3840 stays 3840; a
                // negative error code also becomes 2048.
                final int minBuffSize = minBuffPreset < 2048 ? 2048 : minBuffPreset;
                dbg.i("minBuffPreset=" + minBuffPreset , "minBuffSize=" + minBuffSize);
                // Each read asks for 2048 bytes, which is 1024 samples, or 64 ms at 16 kHz mono.
                byte[] buffer = new byte[2048];

                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBuffSize);
                recorder.startRecording();
                isRecording = true;
                 /* 开始通知回调函数 */
                if (ostream != null) ostream.onAACStreamStart(); /*开始通知AAC数据流到来*/

                while (isRecording) {
                    int bufferReadResultt = recorder.read(buffer, 0, buffer.length);
                    if (SAVE_PCM_DATA && os != null){
                        try {
                            os.write(buffer, 0, bufferReadResultt);  /* PCM数据 */
                        }catch (Exception e) {
                        }
                    }
                    // The whole buffer is encoded whatever read returned; the frame is passed on
                    // only when the read count is positive.
                    byte[] aacOutput = encoder.encode(buffer);
                    try {
                        if (bufferReadResultt > 0) {
                           if (ostream != null) ostream.onAACFrameOutput(aacOutput);  /* AAC数据帧 */
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Normal exit: stops and releases the hardware recorder, then frees the encoder,
                // nulling each field.
                recorder.stop();
                recorder.release();
                recorder = null;
                encoder.free();
                encoder = null;
                if (SAVE_PCM_DATA && os != null)  os.close();
            } catch (Exception e2) {
                // The failure path clears the flag and releases whatever was already created, so a
                // later start() can try again.
                e2.printStackTrace();
                isRecording = false;
                if (recorder != null) { recorder.release(); recorder = null; }
                if (encoder != null) { encoder.free(); encoder = null; }
                dbg.e("start recorder failed: " + e2);
            }finally {
                lock.unlock();
                // The field is read once into a local so the null check and the call see the same
                // callback even if setCallback runs meanwhile.
                AACRecorderCallback callback = ostream;
                // Runs on both the normal and the failure path, so stop is reported even when
                // start never was.
                if (callback != null) callback.onAACStreamStop();
                dbg.e("recorder stop!!!");
            }
        }
    }
}
