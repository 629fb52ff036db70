package android.zaldefen.media;

public class AVFrame {

    public static final int MEDIA_CODEC_UNKNOWN = 0x00;//未知
    //video codec ID
    public static final int MEDIA_CODEC_VIDEO_MPEG4 = 0x4c;
    public static final int MEDIA_CODEC_VIDEO_H263 = 0x4d;
    public static final int MEDIA_CODEC_VIDEO_H264 = 0x4e;
    public static final int MEDIA_CODEC_VIDEO_MJPEG = 0x4f;
    //audio codec ID
    public static final int MEDIA_CODEC_AUDIO_ADPCM = 0x8B;
    public static final int MEDIA_CODEC_AUDIO_PCM = 0x8C;
    public static final int MEDIA_CODEC_AUDIO_SPEEX = 0x8D;
    public static final int MEDIA_CODEC_AUDIO_MP3 = 0x8E;
    public static final int MEDIA_CODEC_AUDIO_G726 = 0x8F;
    public static final int MEDIA_CODEC_AUDIO_AAC = 0x90;

    public static final int IPC_FRAME_FLAG_PBFRAME = 0x00;//0x00: P/B(Predicated/Bi-directional predicated) frame
    public static final int IPC_FRAME_FLAG_IFRAME = 0x01;//0x01: I(Intra) frame
    public static final int IPC_FRAME_FLAG_MD = 0x02;//motion detection
    public static final int IPC_FRAME_FLAG_IO = 0x03;

    public static final byte FRM_STATE_COMPLETE = 0;
    public static final byte FRM_STATE_INCOMPLETE = 1;
    public static final byte FRM_STATE_LOSED = 2;
    public static final byte FRM_STATE_UNKOWN = -1;

    protected AVFrame() {
    }

    /**
     * These codes are the index that getSamplerate(byte) reads from bit 2 upward.
     */
    public static final int AUDIO_SAMPLE_8K = 0x00;
    public static final int AUDIO_SAMPLE_11K = 0x01;
    public static final int AUDIO_SAMPLE_12K = 0x02;
    public static final int AUDIO_SAMPLE_16K = 0x03;
    public static final int AUDIO_SAMPLE_22K = 0x04;
    public static final int AUDIO_SAMPLE_24K = 0x05;
    public static final int AUDIO_SAMPLE_32K = 0x06;
    public static final int AUDIO_SAMPLE_44K = 0x07;
    public static final int AUDIO_SAMPLE_48K = 0x08;

    public static final int AUDIO_DATABITS_8 = 0;
    public static final int AUDIO_DATABITS_16 = 1;
    public static final int AUDIO_CHANNEL_MONO = 0;
    public static final int AUDIO_CHANNEL_STERO = 1;

    public short codec_id = MEDIA_CODEC_UNKNOWN;           //编码格式
    public byte flags = (byte) 0xFF;                      //IPC_FRAME_FLAG_PBFRAME    IPC_FRAME_FLAG_IFRAME    IPC_FRAME_FLAG_MD
    public byte camIndex;                   //监控通道号，多目设备有用
    public int nByteNum;                 //帧字节数
    public byte onlineNum;                 //在线人数
    public byte[] reserve1;
    /**
     * 0xFFFFFFFF is -1 as an int, and toString prints it that way.
     */
    public int reserve2 = 0xFFFFFFFF;
    public int[] reserveN;

    public int timestamp = 0;            //时间戳，相对时间，单位ms

    //音频参数
    public int getSamplerate() {
        return 0;
    }


    public byte[] frmHeader;
    public int videoQuality = 0x00;//质量
    //视频参数
    @Deprecated
    public int videoWidth = 0;
    @Deprecated
    public int videoHeight = 0;
    @Deprecated
    public int videoFrameRate = 0;    //用fps取参数
    @Deprecated
    public int videoBitRate = 0;

    /**
     * 外设新旧共存标志
     */
    public boolean hasOtherHeader = false;
    public boolean isLightOn = false; //打开照明灯
    public int frmNo = -1;
    public byte frmState = FRM_STATE_COMPLETE;
    public int frmSize = 0;        //帧大小
    public byte[] frmData = null;
    public boolean lost = false;
    /**
     * AVFrameLinkedList divides by this to find the gap after which frames count as lost. A value
     * of 0 turns that check off.
     */
    public int fps = 20;
    /**
     * The base frame is never a key frame, so AVFrameLinkedList never keeps a plain AVFrame as a
     * key frame when it drops frames.
     */
    public boolean isKeyFrame() {
        return false;
    }

    /**
     * Audio IDs are matched as well as video IDs. Any other value, including MEDIA_CODEC_UNKNOWN,
     * gives "MEDIA_CODEC_UNKNOWN".
     */
    public static String getVideoCodecName(short codecId) {
        switch (codecId) {
            case MEDIA_CODEC_VIDEO_MPEG4:
                return "MEDIA_CODEC_VIDEO_MPEG4";
            case MEDIA_CODEC_VIDEO_H263:
                return "MEDIA_CODEC_VIDEO_H263";
            case MEDIA_CODEC_VIDEO_H264:
                return "MEDIA_CODEC_VIDEO_H264";
            case MEDIA_CODEC_VIDEO_MJPEG:
                return "MEDIA_CODEC_VIDEO_MJPEG";
            case MEDIA_CODEC_AUDIO_ADPCM:
                return "MEDIA_CODEC_AUDIO_ADPCM";
            case MEDIA_CODEC_AUDIO_PCM:
                return "MEDIA_CODEC_AUDIO_PCM";
            case MEDIA_CODEC_AUDIO_SPEEX:
                return "MEDIA_CODEC_AUDIO_SPEEX";
            case MEDIA_CODEC_AUDIO_MP3:
                return "MEDIA_CODEC_AUDIO_MP3";
            case MEDIA_CODEC_AUDIO_G726:
                return "MEDIA_CODEC_AUDIO_G726";
            case MEDIA_CODEC_AUDIO_AAC:
                return "MEDIA_CODEC_AUDIO_AAC";
        }
        return "MEDIA_CODEC_UNKNOWN";
    }

    public static int getSamplerate(byte sampleRateCode) {
        int rate = 8000;
        // The rate index is read from bit 2 upward, so the low two bits are ignored: 0x0C gives
        // index 3, which is 16000 Hz. The byte is sign-extended before the shift, so a negative
        // code becomes a large value and falls back to 8000. Index 0 and indexes above 8 also give
        // 8000.
        switch (sampleRateCode >>> 2) {
            case AUDIO_SAMPLE_11K:
                rate = 11025;
                break;
            case AUDIO_SAMPLE_12K:
                rate = 12000;
                break;
            case AUDIO_SAMPLE_16K:
                rate = 16000;
                break;
            case AUDIO_SAMPLE_22K:
                rate = 22050;
                break;
            case AUDIO_SAMPLE_24K:
                rate = 24000;
                break;
            case AUDIO_SAMPLE_32K:
                rate = 32000;
                break;
            case AUDIO_SAMPLE_44K:
                rate = 44100;
                break;
            case AUDIO_SAMPLE_48K:
                rate = 48000;
                break;
        }
        return rate;
    }

    public AVFrame(int mediaCodecId, byte headerFlag, byte[] array, byte[] data, int size) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + ": frmNo=" + frmNo
                + ", frameSize=" + frmSize
                + ", codec_id=" + getVideoCodecName(codec_id)
                + ", flags=" + flags
                + ", camIndex=" + camIndex
                + ", nByteNum=" + nByteNum
                + ", onlineNum=" + onlineNum
                + ", timestamp=" + timestamp
                + ", quality=" + videoQuality
                + ", fps=" + fps
                + ", isKeyFrame=" + isKeyFrame()
                + ", reserve2=" + reserve2
                + ", reserve1=" + "{"
                +  "}"
                ;
    }
}
