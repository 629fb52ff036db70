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
 * Records on its own thread and passes each read to the callback, encoded first when an encoder is
 * given.
 */
public class AudioRecorder implements Runnable {
    public static final int DEFAULT_SAMPLERATE = 16000;
    public static final int DEFAULT_BITRATE = 32000;

    /**
     * use {@link AudioFormat#ENCODING_PCM_16BIT}
     */
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * use {@link AudioFormat#CHANNEL_IN_MONO}
     */
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    private Thread mThread;

    private AudioRecord mRecord;
    private Lock rLock = new ReentrantLock();

    private final int audioSource;//use MediaRecorder.AudioSource.MIC
    private final int sampleRateInHz;//采样率
    private final int bitrate;//比特率
    private final int channelConfig;
    private final int audioFormat;
    private final AudioEncoder encoder;
    private final AudioRecorderCallback callback;

    private static final boolean WRITE_PCM_FILE = false;
    private static final boolean WRITE_ENCODED_FILE = false;

    public enum AudioCodec {
        AAC, NONE
    }

    public static interface AudioEncoder {
        public void initAudioEncoder(int sampleRate, int channelCount, int bitrate);

        public byte[] encodePCMFrame(byte[] pcmFrame);

        public void freeAudioEncoder();

        public AudioCodec getCodec();
    }

    public static interface AudioRecorderCallback {
        public void onAudioRecorderStart();

        public void onAudioRecorderFrame(byte[] frameData, AudioCodec codec);

        public void onAudioRecorderStop();
    }

    public AudioRecorder(int audioSource, int sampleRateInHz, int bitrate, int channelConfig, int audioFormat, AudioEncoder encoder, AudioRecorderCallback callback) {
        this.audioSource = audioSource;
        this.sampleRateInHz = sampleRateInHz;
        this.bitrate = bitrate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.encoder = encoder;
        this.callback = callback;
    }

    /**
     * With no encoder, the callback receives raw 16-bit mono PCM at 16000 Hz.
     */
    public AudioRecorder(AudioRecorderCallback callback) {
        this(null, callback);
    }

    public AudioRecorder(AudioEncoder encoder, AudioRecorderCallback callback) {
        this(encoder, DEFAULT_SAMPLERATE, DEFAULT_BITRATE, callback);
    }

    public AudioRecorder(AudioEncoder encoder, int sampleRateInHz, int bitrate, AudioRecorderCallback callback) {
        this(MediaRecorder.AudioSource.MIC, sampleRateInHz, bitrate, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT, encoder, callback);
    }

    public void start() {
        // isRecording becomes true only inside run, after startRecording. A start made before that
        // still creates a thread, and that thread then exits on the lock.
        if (isRecording) {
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

    /**
     * Blocks until the recorder thread has finished its cleanup, including onAudioRecorderStop.
     * Calling this from that thread, for example from a callback, would make join wait on itself.
     */
    public void stop() {
        isRecording = false;
        dbg.w("recorder stoping.");
        try {
            if (mThread == null) return;
            mThread.interrupt();
            mThread.join();//等待结束
            mThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isRecording = false;

    public boolean isRecording() {
        return isRecording;
    }


    private static FileOutputStream genOutputStream(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void closeOutputStream(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void outputPcmFrame(FileOutputStream out, byte[] frame, int size) {
    }

    private static void outputEncodedFrame(FileOutputStream out, byte[] frame, int size) {
    }

    @Override
    public void run() {
        // Only one run can hold the recorder at a time. A thread that fails tryLock returns at
        // once, without recording or calling back.
        if (rLock.tryLock()) {//判断是否标记为忙碌中
            dbg.i("recorder create an encoder.");
            AudioCodec codec = AudioCodec.NONE;
            if (encoder != null) codec = encoder.getCodec();
            try {
                dbg.i("recorder.init, encoder=" + codec);
                int minBuffPreset = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
                // 2048 is the floor, so one 2048-byte read always fits in the recorder's buffer. A
                // negative error result from getMinBufferSize is also raised to 2048. At 16000 Hz,
                // 16-bit mono, 2048 bytes hold 1024 samples, about 64 ms.
                int minBuffSize = minBuffPreset < 2048 ? 2048 : minBuffPreset;
                dbg.i("minBuffPreset=" + minBuffPreset, "minBuffSize=" + minBuffSize);
                byte[] buffer = new byte[2048];//填充数据的缓冲区(录音的缓冲区),是通过 read方法读取到音频数据，且具体的开辟何种缓冲区为不同的读取模式获取的数值开辟的。
                mRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, minBuffSize);//录音对象
                mRecord.startRecording();//开始录音; 把流绑定到录音对象上
                this.isRecording = true;//正在录音的标识
                // The channel count is fixed at 1, matching the default CHANNEL_IN_MONO.
                if (encoder != null) encoder.initAudioEncoder(sampleRateInHz, 1, bitrate);//初始化编码器
                if (callback != null) callback.onAudioRecorderStart();
                while (isRecording && !Thread.interrupted()) {//主循环线程
                    int readSize = mRecord.read(buffer, 0, buffer.length);//得到填充到buffer中数据的长度
                    outputPcmFrame(null, buffer, readSize);
                    // Errors from encoding or from the callback are caught per frame, so one bad
                    // frame does not end recording.
                    try {
                        if (readSize > 0 && callback != null) {
                            // Without an encoder, the callback gets the shared read buffer itself,
                            // and the next read overwrites it. A receiver that keeps a frame must
                            // copy it.
                            byte[] frame = buffer;
                            int frameSize = readSize;
                            if (encoder != null) {//有压缩编码器
                                frame = encoder.encodePCMFrame(buffer);
                                frameSize = frame.length;
                            }
                            outputEncodedFrame(null, frame, frameSize);
                            callback.onAudioRecorderFrame(frame, codec);
                        }
                    } catch (Exception e) {
                        dbg.e(e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // A failure during setup clears the flag, so a later start() is not refused.
                isRecording = false;
                dbg.e("start recorder failed: " + e);
                e.printStackTrace();
            } finally {
                dbg.e("recorder stop!!!");
                try {
                    mRecord.stop();
                } catch (Exception e) {
                    dbg.e(e);
                }
                mRecord.release();
                mRecord = null;
                closeOutputStream(null);
                closeOutputStream(null);
                rLock.unlock();//释放锁

                if (encoder != null) {
                    encoder.freeAudioEncoder();//释放编码器
                }
                if (callback != null) {
                    callback.onAudioRecorderStop();
                }
            }
        }

    }
}
