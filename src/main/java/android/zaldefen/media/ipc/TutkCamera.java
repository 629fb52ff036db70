/*
 * Drives a camera as an IpCamera over the TUTK IOTC and AV libraries. connect() starts a
 * TutkConnecter thread that opens an IOTC session and the main AV channel, publishes them in the
 * public sessionId and avchannel fields, and starts a TutkCmdReceiver that parses incoming control
 * replies into camera events; the connecter then drains a queue of TutkPacket requests that the
 * request methods fill. The video, audio, uploader and download threads wait in
 * checkAvChannelAlive until both fields are non-negative, then read frames from, or open further
 * channels on, that session and report through dispatchEvent, dispatchVideoFrame and
 * dispatchAudioFrame. Downloads write each packet at its file offset into a file whose name ends
 * in "bak", ask the device to resend missing packets, and rename the file once complete. Traffic
 * in both directions is summed into one-second buckets by calculateBytesIn and calculateBytesOut
 * and reported through an optional BytesCalculator.
 */
package android.zaldefen.media.ipc;

import android.goscam.app.AppImpl;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.AACRecorder;
import android.zaldefen.media.AACRecorderCallback;
import android.goscam.media.DSP;
import android.zaldefen.media.OnMediaEventCallback;
import android.goscam.utils.DateTimeUtils;
import android.goscam.utils.StringUtils;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TutkCamera extends IpCamera {
	
	private static final boolean DBG_VIDEO_THREAD   = true;

    private static final boolean DBG_VIDEO_STREAM_ERROR = true;

    private static final boolean DBG_TUTK_CHANNEL   = true;
    private static final boolean DBG_TUTK_SESSION   = true;

    private static final boolean DBG_TUTK_IOCTRL_SND   = false;
    private static final boolean DBG_TUTK_IOCTRL_RCV   = true;
	
    /**
     * Index passed to avClientStart2 for the main AV link opened by TutkConnecter; the download
     * client uses DEFAULT_DOWNLOAD_CHANNEL, a separate index on the same session.
     */
    private static final int DEFAULT_AV_CHANNEL = 0;
    private static final int DEFAULT_DOWNLOAD_CHANNEL = 3;
    
    /**
     * Shared 16-byte header for onAACFrameOutput. It is static, so every TutkCamera writes into
     * the same array; onAACStreamStart lays out all 16 bytes and each frame rewrites only the
     * timestamp bytes 8 to 11.
     */
    private static final byte[] AUDIO_FRAME_INFO = new byte[16];
    
	private TutkConnecter mConnecter;
	/**
	 * Session id and main AV channel as published by TutkConnecter, -1 while none exists. The
	 * worker threads poll these in checkAvChannelAlive and copy them when they start, so a later
	 * reset to -1 is seen only by code that rereads them, such as the audio loop.
	 */
	public int sessionId = -1;
    public int avchannel = -1;
    private TutkVideoStream mVideoStream;
    private TutkAudioStream mAudioStream;
    private TutkUploader mUploader;

    /**
     * AV channel for outgoing AAC frames and byte 3 of AUDIO_FRAME_INFO; frames are sent only
     * while both this and sessionId are zero or above.
     */
    protected int speachChannel = -1;

    /**
     * Frame time in milliseconds, truncated to int by the casts that fill it.
     */
    protected int speachTs = 0;

    private boolean mCanWakeUp;

    private boolean isPlayMusic = false;

    public void setIsPlayMusic(boolean isPlayMusic) {
        this.isPlayMusic = isPlayMusic;
    }

    public boolean getIsPlayMusic() {
        return isPlayMusic;
    }

    public boolean isCanWakeUp() {
        return mCanWakeUp;
    }

    public void setCanWakeUp(boolean canWakeUp) {
        this.mCanWakeUp = canWakeUp;
    }

    private TutkDownloader mDownloader;

    private GosMediaBox mGMBox;

    /**
     * Running byte totals of the current one-second bucket; lastSecOut and lastSecIn hold each
     * bucket's start, rounded down to a whole second.
     */
    private int bytesOutPerSec = 0;

    private int bytesInPerSec = 0;

    private long lastSecOut = 0;
    private long lastSecIn = 0;

    /**
     * Receives per-second traffic totals. The timestamp is the start, in epoch milliseconds, of
     * the second before the one in which the report was triggered, and the count is whatever
     * accumulated since the previous report.
     */
    public interface BytesCalculator {

        void onBytesIn(long timestamp, int bytesInPerSec);

        void onBytesOut(long timestamp, int bytesOutPerSec);
    }

    private BytesCalculator bytesCalculator;

    public void setBytesCalculator(BytesCalculator bytesCalculator) {
        this.bytesCalculator = bytesCalculator;
    }

    /**
     * Adds iBytes to the current bucket, or closes it once a second has passed since its start.
     * Example: with lastSecOut at 12000 and a call at 13250, lastSec becomes 13000, the
     * accumulated total is reported stamped 12000, and the new bucket starts at 13000 holding
     * iBytes. On the very first call lastSecOut is 0, so a zero total is reported at once. Calls
     * with 0, as the connecter makes when idle, only close buckets.
     */
    private void calculateBytesOut(int iBytes) {
        if (System.currentTimeMillis() - lastSecOut >= 1000) {
            long lastSec = (System.currentTimeMillis() / 1000) * 1000;
            if (bytesCalculator != null)
                bytesCalculator.onBytesOut(lastSec - 1000, bytesOutPerSec);
            lastSecOut = lastSec;
            bytesOutPerSec = iBytes;
        } else {
            bytesOutPerSec += iBytes;
        }
    }

    /**
     * Same bucketing as calculateBytesOut, fed by the video, audio and control receive loops.
     */
    private void calculateBytesIn(int iBytes) {
        if (System.currentTimeMillis() - lastSecIn >= 1000) {
            long lastSec = (System.currentTimeMillis() / 1000) * 1000;
            if (bytesCalculator != null)
                bytesCalculator.onBytesIn(lastSec - 1000, bytesInPerSec);
            lastSecIn = lastSec;
            bytesInPerSec = iBytes;
        } else {
            bytesInPerSec += iBytes;
        }
    }

    /**
     * Deprecated shortcut that uses the user name "admin" and leaves push disabled.
     */
    @Deprecated
    public TutkCamera(String uid, String vpass, OnMediaEventCallback callback) {
        this(uid, "admin", vpass, callback);
    }

    public TutkCamera(String uid, String vpass, boolean pushEnable, OnMediaEventCallback callback) {
        this(uid, "admin", vpass, pushEnable, callback);
    }

    public TutkCamera(String uid, String vuser, String vpass, OnMediaEventCallback callback) {
        this(uid, vuser, vpass, false, callback);
    }

    /**
     * All constructors end here; the uid is normalized by StringUtils.genTutkUid before the base
     * class stores it.
     */
    public TutkCamera(String uid, String vuser, String vpass, boolean pushEnable, OnMediaEventCallback callback) {
		super(StringUtils.genTutkUid(uid), callback);
        // IOTCAPIs.init runs under the class lock, so cameras built on several threads do not run
        // it at the same moment; its result sets supported.
        synchronized (TutkCamera.class) {
            this.supported = IOTCAPIs.init();
        }
		this.p2pUser = vuser;
		this.p2pPasswd = vpass;
        // Sets mPushEnable to pushEnable whatever it held: when the value already matches, the
        // compare-and-set fails but the value is already right.
        mPushEnable.compareAndSet(!pushEnable, pushEnable);
	}
	
	/**
	 * -32769 is the state written by setDisconnectedState and by the connecter's failure paths, so
	 * a camera counts as offline both without a connecter and after the connecter gave up.
	 */
	@Override
	public boolean isOffline() {
		return mConnecter == null || getConnectionState() == -32769;
	}

	@Override
	public void addEventCallback(OnMediaEventCallback callback) {
		super.addEventCallback(callback);
	}
	
	@Override
	public void removeEventCallback(OnMediaEventCallback callback) {
		super.removeEventCallback(callback);
	}

	@Override
	public P2PVendor getP2PVendor() {
		return P2PVendor.TUTK;
	}

	@Override
	public String getP2PVersion() {
		return IOTCAPIs.version;
	}

	@Override
	public String getSessionInfo() {
		return mConnecter != null ? mConnecter.mSessionInfo : null;
	}

	@Override
	public boolean isConnnected() {
		return mConnecter != null ? mConnecter.isConnnected() : false;
	}

	@Override
	protected boolean checkSeesion(String uid) {
		return mConnecter != null ? mConnecter.checkSession(uid) : false;
	}

    @Override
    public int getConnectionMode() {
        return mConnecter != null ? mConnecter.getConnectionMode() : -1;
    }

    /**
     * 32771 is also the connecter's initial state, so callers see the same value before connect
     * and right after it.
     */
    @Override
	public int getConnectionState() {
        return mConnecter != null ? mConnecter.getConnectionState() : 32771;
	}

	/**
	 * Stops the stream threads and the downloader, which deletes an incomplete file, before the
	 * connecter releases its session and channel, stops, and marks itself -32769. Dropping
	 * mConnecter makes isOffline true and turns every queued-request method into a no-op until
	 * connect runs again.
	 */
	@Override
	public void disconnect() {
		if (mAudioStream != null)
			mAudioStream.stop();
		
		if (mVideoStream != null)
			mVideoStream.stop();

		if (mDownloader != null){
            dbg.d("york test stopDownload disconnect");
            mDownloader.stopAndStopDownload();
        }
		
		if (mConnecter != null) {
			mConnecter.freeSession(p2pId);
			mConnecter.freeChannel();
			mConnecter.stop();
            mConnecter.setDisconnectedState(this.p2pId);
		}
		
		mConnecter = null;
	}

	/**
	 * Keeps a connected connecter and calls start on it again; otherwise disconnect discards the
	 * old one first, stopping any running streams, and a fresh TutkConnecter is started.
	 */
	@Override
	public void connect() {
        dbg.calledBy();
        if (!isConnnected()){
       		disconnect();
        }
        if(mConnecter == null){
            mConnecter = new TutkConnecter(this);
        }
        mConnecter.start();
	}

	/**
	 * Request methods share one pattern: nothing is sent unless a connecter exists and is running,
	 * the payload is built by an AVIOCTRLDEFs helper and queued with its IO type, and any reply
	 * arrives later through TutkCmdReceiver as a camera event. Returning means only that the
	 * packet was queued.
	 */
	@Override
	public void getAuthenticationInfo() {
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAuthenticationInfoReq.gen(avchannel);
		mConnecter.send(new TutkPacket(967, ioctrl));
	}

	/**
	 * Returns -1 when either length falls outside the range checked by StringUtils.lengthBetween
	 * (user 4 to 31, password 6 to 63), -2 without a running connecter, and 0 once the request is
	 * queued; 0 says nothing about whether the device accepted it.
	 */
	@Override
	public int setAuthenticationInfo(String username, String password) {
		if (!StringUtils.lengthBetween(username, 4, 31))
			return -1;
		
		if (!StringUtils.lengthBetween(password, 6, 63))
			return -1;
		
		if (mConnecter == null || !mConnecter.isRunning())
			return -2;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetDeviceAuthenticationInfoReq.gen(username, password);
		mConnecter.send(new TutkPacket(965, ioctrl));
		
		return 0;
	}
	
	@Override
	public void release() {
		super.release();
		
	}

	/* MEDIA */
	
	@Override
	public int getVideoWidth() {
		return mVideoStream != null && mVideoStream.isRunning() ? mVideoStream.width : 0;
	}

	@Override
	public int getVideoHeight() {
		return mVideoStream != null && mVideoStream.isRunning() ? mVideoStream.height : 0;
	}


    @Override
    public int getVideoBitRate() {
        return mVideoStream != null && mVideoStream.isRunning() ? mVideoStream.bitrate : 0;
    }

    @Override
    public int getVideoFrameRate() {
        return mVideoStream != null && mVideoStream.isRunning() ? mVideoStream.fps : 0;
    }

    @Override
	public int getAudioBitRate() {
		return 44100;
	}
	
	@Override
	public int getAudioSampleRate() {
		return 16000;
	}

	@Override
	public boolean isVideoOn() {
		return mVideoStream != null && mVideoStream.isRunning();
	}

	@Override
	public void startVideo() {
		if (mVideoStream == null)
			mVideoStream = new TutkVideoStream(this);
		mVideoStream.start();
	}

	/**
	 * After stopping the thread, sends 767 straight through AVAPIs on the channel the thread used,
	 * bypassing the connecter's queue, and ignores the result. The channel is -1 when the thread
	 * never got one, and then nothing is sent.
	 */
	@Override
	public void stopVideo() {
		if (mVideoStream != null) {
			mVideoStream.stop();
            if (mVideoStream.channel != -1) {
                byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(mVideoStream.channel);
                int ret = AVAPIs.avSendIOCtrl(mVideoStream.channel, 767, ioctrl);
            }
		}
	}

	@Override
	public boolean isAudioOn() {
		return mAudioStream != null && mAudioStream.isRunning();
	}

	@Override
    public void startAudio() {
        if (mAudioStream == null) {
            mAudioStream = new TutkAudioStream(this);
        }
        mAudioStream.start();
    }

	/**
	 * Mirror of stopVideo for audio, sending 769 directly on the audio thread's channel.
	 */
	@Override
	public void stopAudio() {
        if (mAudioStream != null) {
            mAudioStream.stop();
            if (mAudioStream.channel != -1) {
                byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(mAudioStream.channel);
                int ret = AVAPIs.avSendIOCtrl(mAudioStream.channel, 769, ioctrl);
            }
        }
	}

    /**
     * True only for an uploader created by startSpeaker whose thread is still running; an
     * alarm-ring upload does not count.
     */
    @Override
    public boolean isSpeaking() {
        return mUploader != null && mUploader.mIsSpeaker && mUploader.isRunning();
    }


	/**
	 * Starts a speaker upload of a fixed AAC file in the working directory. Any earlier uploader,
	 * speech or ring, is stopped and unregistered first, and the new one is registered as an event
	 * callback so a device reply of type 850 can end it. The file must exist when the constructor
	 * runs, or the thread exits at once without an event.
	 */
	@Override
	public void startSpeaker() {
		String fName = AppImpl.getWorkingDir("temp").concat("speaker_temp.aac");
		if (mUploader != null) {
			mUploader.stop();
			removeEventCallback(mUploader);
		}
		
		mUploader = new TutkUploader(this, fName, true);
		this.addEventCallback(mUploader);
		mUploader.start();
	}

	@Override
	public void stopSpeaker() {
		if (mUploader != null){
			mUploader.stop();
            removeEventCallback(mUploader);
		}
	}

    @Override
    public void setPushEnable(boolean enable) {
        mPushEnable.compareAndSet(!enable, enable);
    }

	/**
	 * Also sent by TutkConnecter with 1 each time a connection is established.
	 */
	@Override
	public void setClientType(int clientType) {
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetAndriodAlarmMsgReq.gen(clientType);
		mConnecter.send(new TutkPacket(962, ioctrl));
	}


    /**
     * Sends the same request as getAlarmRingIndex; the answer arrives only as an event.
     */
    @Override
    public void isAlarmRingPlaying() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingReq.parseContent();
        mConnecter.send(new TutkPacket(952, ioctrl));
    }

    @Override
    public void startPlayAlarmRing() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingReq.parseContent();
        mConnecter.send(new TutkPacket(957, ioctrl));
    }

    @Override
    public void stopPlayAlarmRing() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingReq.parseContent();
        mConnecter.send(new TutkPacket(959, ioctrl));
    }

    @Override
    public void isAlarmCtrlEnabled() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmControlReq.parseContent(avchannel);
        mConnecter.send(new TutkPacket(948, ioctrl));
    }

    @Override
    public void setAlarmCtrl(boolean enable) {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmControlReq.parseContent(avchannel, enable ? 1 : 0);
        mConnecter.send(new TutkPacket(946, ioctrl));
    }

    @Override
    public void isMotionDetectEnable() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(avchannel);
        mConnecter.send(new TutkPacket(806, ioctrl));
    }

    @Override
    public void setMotionDetect(int mode) {
        dbg.i("setMotionDetect:", mode);
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.gen(avchannel, mode);
        mConnecter.send(new TutkPacket(804, ioctrl));
    }

    @Override
    public void getAlarmRingIndex() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingReq.parseContent();
        mConnecter.send(new TutkPacket(952, ioctrl));
    }

    @Override
    public void setAlarmRingIndex(int index) {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingReq.parseContent(index);
        mConnecter.send(new TutkPacket(950, ioctrl));
    }

    /**
     * Same replacement steps as startSpeaker, but the uploader runs in file mode: it announces
     * with 954, sends 512-byte packets 50 ms apart and stops with 956.
     */
    @Override
    public void startUploadAlarmRing(String ringPath) {
        if (mUploader != null) {
            mUploader.stop();
            removeEventCallback(mUploader);
        }
        mUploader = new TutkUploader(this, ringPath, false);
        this.addEventCallback(mUploader);
        mUploader.start();
    }

    /**
     * Unlike stopSpeaker, this also clears mUploader, so isSpeaking then reads false through its
     * null check.
     */
    @Override
    public void stopUploadAlarmRing() {
        if (mUploader != null) {
            mUploader.stop();
            removeEventCallback(mUploader);
            mUploader = null;
        }
    }

    @Override
    public void getAllParam() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamReq.parseContent(avchannel);
        mConnecter.send(new TutkPacket(960, ioctrl));
    }

    @Override
	public void getDeviceAbility() {
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityReq.gen(avchannel);
		mConnecter.send(new TutkPacket(969, ioctrl));
	}

    @Override
	public void getDeviceInfo() {
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
		mConnecter.send(new TutkPacket(816, ioctrl));
	}

    @Override
    public void getVideoMode() {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(avchannel);
        mConnecter.send(new TutkPacket(882, ioctrl));
    }

    @Override
    public void setVideoMode(int mode) {
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        // The cast sends only the low 8 bits of mode.
        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(avchannel, (byte) mode);
        mConnecter.send(new TutkPacket(880, ioctrl));
    }
	
	@Override
	public void sendPtzCtrl(Ptz ptz) {
		sendPtzCtrl(ptz.CODE);
	}

	@Override
	public void sendPtzCtrl(AVIOCTRLDEFs.ENUM_PTZCMD ptz) {
		sendPtzCtrl(ptz.CODE);
	}
	
	/**
	 * Both public overloads end here with the command code; the second payload argument is fixed
	 * at 1.
	 */
	@Override
	protected void sendPtzCtrl(byte ptz) {
		dbg.i("ptz=" + ptz);
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(ptz, (byte) 1);
		mConnecter.send(new TutkPacket(4097, ioctrl));
	}
	
	/**
	 * quality must not be null, since its CODE is read for the log before the connection check.
	 * The first payload argument is fixed at 0.
	 */
	@Override
	public void setQuality(Quality quality) {
		dbg.i("quality=" + quality, quality.CODE);
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		byte[] buf=AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0,quality.CODE);
		mConnecter.send(new TutkPacket(800,
				buf));
	}

    @Override
    public void setManaulRecord(int mode) {
        dbg.i("manaulRecord=" + (mode == 0 ? "close" : "open"));
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetManualRecordReq.gen(0, mode);
        mConnecter.send(new TutkPacket(983, ioctrl));
    }

    @Override
    public void getWifiParams() {
        dbg.i("getWifiParams");
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.gen();
        mConnecter.send(new TutkPacket(836, ioctrl));
    }

    @Override
    public void setWifiParams(String ssid, String password) {
        dbg.i("setWifiParams:ssid=" + ssid);
        if (mConnecter == null || !mConnecter.isRunning())
            return;

        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.gen(ssid, password, 0, 0);
        mConnecter.send(new TutkPacket(834, ioctrl));
    }

    /**
     * Lays out the speech header: bytes 0-1 hold 0x90 little-endian and byte 2 holds 12, the same
     * codec_id and flags values TutkUploader sets; byte 3 is speachChannel cut to a byte; bytes
     * 4-7 and 12-15 are zero; bytes 8-11 hold the start time as a little-endian int.
     */
    @Override
    public void onAACStreamStart() {
        dbg.e("recorder start 001!!!");
        this.speachTs = (int) System.currentTimeMillis();
        System.arraycopy(Packet.shortToByteArray_Little((short) 0x90), 0, AUDIO_FRAME_INFO, 0, 2);
        AUDIO_FRAME_INFO[2] = 12;
        AUDIO_FRAME_INFO[3] = (byte) speachChannel;
        AUDIO_FRAME_INFO[4] = 0;
        System.arraycopy(new byte[3], 0, AUDIO_FRAME_INFO, 5, 3);
        System.arraycopy(Packet.intToByteArray_Little(this.speachTs), 0, AUDIO_FRAME_INFO, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(0), 0, AUDIO_FRAME_INFO, 12, 4);
        dbg.i("recorder start!!!");
    }

    /**
     * Stamps each frame with the low 32 bits of DateTimeUtils.gmtMills, written little-endian into
     * bytes 8 to 11, and sends the whole frame as one piece on speachChannel; the avSendAudioData
     * result goes into the outgoing byte count. Example: a time of 0x12345678 gives bytes 78 56 34
     * 12.
     */
    @Override
    public void onAACFrameOutput(byte[] data) {
        speachTs = (int) DateTimeUtils.gmtMills();
        if (sessionId >= 0 && speachChannel >= 0) {
            AUDIO_FRAME_INFO[8] = (byte) (speachTs & 0xFF);
            AUDIO_FRAME_INFO[9] = (byte) (speachTs >>> 8 & 0xFF);
            AUDIO_FRAME_INFO[10] = (byte) (speachTs >>> 16 & 0xFF);
            AUDIO_FRAME_INFO[11] = (byte) (speachTs >>> 24 & 0xFF);
            int ret = AVAPIs.avSendAudioData(speachChannel, data, data.length, AUDIO_FRAME_INFO, 16);
            calculateBytesOut(ret);
            dbg.i("avSendAudioData : " + data.length + ", ret=" + ret);
        } else {
            dbg.w("speak: fail !!!channelId : " + speachChannel + ", sessionId=" + sessionId);
        }
    }

    @Override
    public void onAACStreamStop() {
        dbg.e("recorder stop!!!");
    }


    /**
     * Returns false for an empty path, without a running connecter, or while a download runs. The
     * path may carry the "bak" suffix that TutkDownloader appends, which is removed before
     * sending: "clip.mp4bak" goes out as "clip.mp4". True means only that the request was queued.
     */
    @Override
	public boolean getRecordFileStart(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return false;
		
		if (mConnecter == null || !mConnecter.isRunning())
			return false;
		
		if (mDownloader != null && mDownloader.isDownloading())
			return false;
		
		dbg.i("getGetRecordFileStart:" + filePath);
        byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStartReq.gen(
                0,
                filePath.endsWith("bak") ? filePath.substring(0, filePath.length() - 3) : filePath,
                1);
		mConnecter.send(new TutkPacket(975, ioctrl));
		
		return true;
	}

	/**
	 * Creates the downloader lazily with a double-checked lock, so parallel first calls share one
	 * instance. download returns false while a transfer runs or before the previous one cleared
	 * its save file.
	 */
	@Override
	public boolean downloadEvent(String fileName, String filePath) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName))
			return false;
		
		if (mDownloader == null) {
			synchronized (this) {
				if (mDownloader == null)
					mDownloader = new TutkDownloader(this);
			}
		}
		
		return mDownloader.download(filePath, fileName);
    }

	/**
	 * Same as the two-argument form, but first sets isTCPDownload, which makes the downloader
	 * acknowledge packet numbers through hasReceivePacNum.
	 */
	public boolean downloadEvent(String fileName, String filePath, boolean isTCPDownload) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName))
			return false;
		
		if (mDownloader == null) {
			synchronized (this) {
				if (mDownloader == null)
					mDownloader = new TutkDownloader(this);
			}
		}

        mDownloader.isTCPDownload = isTCPDownload;
		
		return mDownloader.download(filePath, fileName);
	}

    /**
     * Resumes an interrupted transfer: cureent is the last packet number already written and count
     * the bytes written, the values stopDownloadChannel reports in a RestartDownloadInfo. run then
     * treats only packets above cureent as missing; stopAndStopDownload zeroes both fields again.
     */
    public boolean restartdownload(String fileName, String filePath, int count, int cureent) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName))
            return false;

        if (mDownloader == null) {
            synchronized (this) {
                if (mDownloader == null)
                    mDownloader = new TutkDownloader(this);
            }
        }

        mDownloader.mCurrentNum = cureent;
        mDownloader.mCount = count;
        return mDownloader.download(filePath, fileName);
    }

    /**
     * Resumes from an explicit list of missing packet numbers: run copies lastLosePacts into its
     * missing set instead of deriving one, then clears mLastLosePacts so a later run starts fresh.
     */
    public boolean restartdownloadVer(String fileName, String filePath, int count, List<Integer> lastLosePacts) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName))
            return false;

        if (mDownloader == null) {
            synchronized (this) {
                if (mDownloader == null)
                    mDownloader = new TutkDownloader(this);
            }
        }

        mDownloader.mLastLosePacts = lastLosePacts;
        mDownloader.mCount = count;
        return mDownloader.download(filePath, fileName);
    }
	
	@Override
	public boolean isDownloading() {
		if (mDownloader != null) {
			synchronized (this) {
				return mDownloader.isDownloading();
			}
		}
		return false;
	}

	@Override
	public void stopDownloadEvent() {
		if (mDownloader != null)
			mDownloader.stopAndStopDownload();
	}

    /**
     * resend true with a list asks the device to resend those packet numbers; the downloader sends
     * false with null once it is done with retransmission.
     */
    @Override
    public void getReTransport(boolean resend, List<Integer> list) {
        dbg.i("york test " + "getReTransport: ", resend, " size:" + ((list == null) ? 0 : list.size()));
        dbg.i("getReTransport: " ,resend, " size:" +( (list == null) ? 0 : list.size()));
        if (mConnecter == null || !mConnecter.isRunning())
            return;
        byte[] buf = AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportReq.gen(0, resend, list);
        mConnecter.send(new TutkPacket(989, buf));
    }

    /**
     * Acknowledges packet num; the downloader calls this only when isTCPDownload is set.
     */
    public void hasReceivePacNum(int num) {
        if (mConnecter == null || !mConnecter.isRunning())
            return;
        byte[] buf = AVIOCTRLDEFs.RSMsgAVIoctrlRetransmissionReq.gen(num);
        mConnecter.send(new TutkPacket(1288, buf));
    }

    /**
     * Called by TutkCmdReceiver for reply type 990 instead of dispatching an event. A result of 0
     * releases the downloader from its wait in doReTransport; any other result stops the download
     * and deletes an incomplete file.
     */
    @Override
    protected void onReTransport(AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp) {
        if (mDownloader == null)
            return;
        AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportResp response = (AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportResp) resp;
        if (response.result == 0) {
            mDownloader.onReTransport();
        } else {
            dbg.d("york test stopDownload onReTransport error");
            dbg.e("onReTransport : error");
            mDownloader.stopAndStopDownload();
        }
    }

    @Override
	public void getRecordFileStop() {
		dbg.i("getRecordFileStop");
		if (mConnecter == null || !mConnecter.isRunning())
			return ;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStopReq.gen(0);
		mConnecter.send(new TutkPacket(977, ioctrl));
	}
	
	@Override
	public void getEventListByDay(String day, int eventClass) {
		dbg.i("getEventListByDay:" + day + " type:" + eventClass);
		if (mConnecter == null || !mConnecter.isRunning())
			return ;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetDayEventListReq.gen(day, eventClass);
		mConnecter.send(new TutkPacket(973, ioctrl));
	}

	@Override
	public void getEventList() {
		dbg.i("getEventListByMonth");
		if (mConnecter == null || !mConnecter.isRunning())
			return ;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetMonthedEventListReq.gen(0);
		mConnecter.send(new TutkPacket(971, ioctrl));
	}

	@Override
	public void delRecordFile(String filePath) {
		dbg.i("delRecordFile:" + filePath);
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlDelRecordFileReq.gen(filePath);
		mConnecter.send(new TutkPacket(981, ioctrl));
	}


	@Override
	public void getStorageInfo() {
		dbg.i("getStorageInfo");
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetStorageInfoReq.gen(0);
		mConnecter.send(new TutkPacket(985, ioctrl));
	}

	@Override
	public void formatStorage() {
		dbg.i("formatStorage");
		if (mConnecter == null || !mConnecter.isRunning())
			return;
		
		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlFormatStorageReq.gen(0);
		mConnecter.send(new TutkPacket(987, ioctrl));
	}

	@Override
	public void SetPirdetect(int mode){
		dbg.i("SetPirdetect=" + (mode == 0 ? "close" : "open"));

		if (mConnecter == null || !mConnecter.isRunning())
			return;

		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetPirDetectReq.gen(0, mode);
		mConnecter.send(new TutkPacket(991, ioctrl));
	}

	@Override
	public  void  getPridetect(){
		dbg.i("getPridetect");
		if (mConnecter == null || !mConnecter.isRunning())
			return ;

		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetPirDetectReq.gen(0);
		mConnecter.send(new TutkPacket(993, ioctrl));

	}
	@Override
	public void getTemp() {
		dbg.i("getTemp");
		if (mConnecter == null || !mConnecter.isRunning())
			return ;

		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamReq.parseContent(0);
		mConnecter.send(new TutkPacket(1001, ioctrl));
	}

	@Override
	public void setTemp(int sensitivity, int onOff, double downLimite, double upLimite) {
		dbg.i("setTemp");
		if (mConnecter == null || !mConnecter.isRunning())
			return ;

		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetTemperatureAlarmParamReq.parseContent(sensitivity, onOff, -1.0, downLimite, upLimite);
		mConnecter.send(new TutkPacket(999, ioctrl));
	}

	public void getTimeParam() {
		dbg.i("getTimeParam");
		if (mConnecter == null || !mConnecter.isRunning())
			return ;

		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlGetTimeParamReq.parseContent(0);
		mConnecter.send(new TutkPacket(997, ioctrl));
	}

	public void setVoiceDectetionLev(int lev){

		if (mConnecter == null || !mConnecter.isRunning()){

			return ;
		}

		byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlSetAudioAlarmReq.parseContent(lev);
		mConnecter.send(new TutkPacket(1007, ioctrl));

	}
	/**
	 * Called by TutkCmdReceiver with the device's 998 reply: sends back the device's own NTP
	 * settings together with the phone's current time in epoch seconds and its whole-hour UTC
	 * offset. Example: zone "+0800" gives 8 and "-0500" gives -5; the minutes of "+0530" are
	 * dropped, giving 5. A zone with neither sign falls back to 8, and an offset that does not
	 * parse sends nothing.
	 */
	public void setTimeParam(AVIOCTRLDEFs.SMsgAVIoctrlGetTimeParamResp data ) {

		if (mConnecter == null || !mConnecter.isRunning()){

			return ;
		}

        long srcTime = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.ENGLISH);
        String zone = sdf.format(new Date(srcTime));

        int tSecond = (int) (srcTime / 1000);

        int zomenAbs = parseTimeZomenAbs(zone);
        if (zomenAbs == -1) {
            return;
        }

        int zomen = 0;
        if (zone.contains("+")) {
        	//东区时间戳+区域时间差
            zomen = zomenAbs;
        } else if (zone.contains("-")) {
			//西区时间戳-区域时间差
	        zomen = 0 - zomenAbs;
        } else {
            zomen = 8;
        }

        byte[] ioctrl  =AVIOCTRLDEFs.SMsgAVIoctrlSetTimeParamReq.parseContent(tSecond, data.NtpOpen, data.EuroTime, data.NtpRefTime, zomen, data.NtpServer, data.NtpPort);
        mConnecter.send(new TutkPacket(995, ioctrl));

    }

    /**
     * Reads the two hour digits after the sign: "+0530" becomes "0530", then "05", then 5. Returns
     * -1 for an empty string or digits that do not parse.
     */
    private int parseTimeZomenAbs(String zone) {

        int result = -1;

        if (TextUtils.isEmpty(zone)) {
            return result;
        }

        zone = zone.substring(1).substring(0, 2);
        try {
            result = Integer.valueOf(zone);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void getLightState() {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }
        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlGetLightReq.parseContent();
        mConnecter.send(new TutkPacket(1005, btBuff));
    }


    public void setLightState(int state) {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }
        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlSetLightReq.parseContent(state);
        mConnecter.send(new TutkPacket(1003, btBuff));
    }
    /**
     * Sends type 952, the same as getAlarmRingIndex, but with a one-byte zero payload.
     */
    public void getMusicState() {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = new byte[1];
        mConnecter.send(new TutkPacket(952, btBuff));
    }

    public void setMusicToPlay(int value) {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingReq.parseContent(value);
        mConnecter.send(new TutkPacket(950, btBuff));
    }

    public void setMusicStop() {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlStopAlarmRingReq.parseContent();
        mConnecter.send(new TutkPacket(959, btBuff));
    }

    public void setMusicPlay() {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingReq.parseContent();
        mConnecter.send(new TutkPacket(957, btBuff));
    }

   public void setDevReset() {

       if( mConnecter == null || !mConnecter.isRunning()) {
           return;
       }

       byte[] btBuff = new byte[1];
       mConnecter.send(new TutkPacket(1015, btBuff));
   }


    public void setRcdTime(int time) {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlSetRcdDurationReq.parseContent(time);
        mConnecter.send(new TutkPacket(788, btBuff));
    }



   public void getRcdTime() {

       if( mConnecter == null || !mConnecter.isRunning()) {
           return;
       }

       byte[] btBuff = new byte[1];
       mConnecter.send(new TutkPacket(790, btBuff));
   }



   public void getLightOnTime() {

       if( mConnecter == null || !mConnecter.isRunning()) {
           return;
       }

       byte[] btBuff = new byte[1];
       mConnecter.send(new TutkPacket(1013, btBuff));
   }


    public void setLightTime(int startTime, int stopTime) {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlSetLightTimeReq.parseContent(startTime, stopTime);
        mConnecter.send(new TutkPacket(1011, btBuff));
    }



   public void getBatteryState() {

       if( mConnecter == null || !mConnecter.isRunning()) {
           return;
       }

       byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryReq.gen();
       mConnecter.send(new TutkPacket(1136, btBuff));
   }




   public void getBatteryAlarmState() {

       if( mConnecter == null || !mConnecter.isRunning()) {
           return;
       }

       byte[] btBuff = new byte[1];
       mConnecter.send(new TutkPacket(1140, btBuff));
   }




    public void setBatteryAlarmState(int warn, int full, int low, int empty) {

        if( mConnecter == null || !mConnecter.isRunning()) {
            return;
        }

        byte[] btBuff = AVIOCTRLDEFs.SMsgAVIoctrlSetbatteryAlarmReq.gen(warn, full, low, empty);
        mConnecter.send(new TutkPacket(1138, btBuff));
    }

    @Override
    public void getRecordingTimeLen(int channel) {}

    @Override
    @Deprecated
    public void resetPassword(String oldPassword, String newPassword) {}

    @Override
    public void setRecordingTimeLen(int length) {}

    @Override
    public void snapshot(int width, int height) {}

    @Override
    public void snapshotRemote(int width, int height) {}

    @Override
    public void startRemoteRecording(int type, int duration, int quality) {}

    @Override
    public void startSdcardRecording(int type, int duration, int quality) {}

    @Override
    public void stopRemoteRecording() {}

    @Override
    public void stopSdcardRecording() {}

    /**
     * Writes video frames to a fixed file on external storage, each preceded by a 4-byte header:
     * the frame size in three little-endian bytes and then 1 for a key frame or 0. The first call
     * only opens the file, so its frame is not written; once at least 3 MiB of frame data is
     * written the file is closed and the writer stays idle. Example: a 0x012345-byte key frame
     * gets the header 45 23 01 01.
     */
    public static class  NVH264Writer {

        private static final long MAX_H264_FILE_LENGTH = 3 * 1024 * 1024;

        private FileOutputStream mFos;
        private long mFosLengthCounter = 0;
        private boolean mFosStarted = false;
        private boolean mNeedSaveFile = true;
        private final byte[] mH264Head = new byte[4];

        public void saveH264File(AVFrame frame) {
            if (!mNeedSaveFile)
                return;
            if (mFosStarted) {
                try {
                    if (mFosLengthCounter >= MAX_H264_FILE_LENGTH) {
                        mFos.flush();
                        mFos.close();
                        mNeedSaveFile = false;
                        dbg.i("steve-file saved.");
                    } else {
                        int dataSize = frame.frmSize;
                        mH264Head[0] = (byte) (dataSize & 0xFF);
                        mH264Head[1] = (byte) ((dataSize >> 8) & 0xFF);
                        mH264Head[2] = (byte) ((dataSize >> 16) & 0xFF);
                        mH264Head[3] = (byte) (frame.isKeyFrame() ? 1 : 0);
                        mFos.write(mH264Head);
                        mFos.write(frame.frmData);
                        mFosLengthCounter += dataSize;
                        dbg.i("steve-raise: " + mFosLengthCounter, Integer.toHexString(dataSize));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mFos = new FileOutputStream(new File("/sdcard/steve-netview.h264"));
                    dbg.i("steve-netview-h264-file-created");
                    mFosStarted = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Older speaker path that pairs AACRecorder with a dedicated server channel on the camera's
     * session. run stops device audio with 769, resets the speaker with 849 on a free channel,
     * waits 500 ms, announces that channel with 848 and waits until avServStart succeeds. The
     * recorder callbacks then send frames while run idles, and on stop it sends 849 again and
     * calls avServExit.
     */
    @Deprecated
    protected static class TutkSpeaker extends TutkThread implements AACRecorderCallback {
        private static final String AAC_OUT_NAME = "/sdcard/test-aac-out.aac";
        private static final boolean AAC_OUT_WITH_4BYTES_HEADER = false;
        private static final int AUDIO_FRAME_HEAD_SIZE = 16;
        private static final boolean PACKET_IN_SINGLE_FRAME = false;
        private static final int PACKET_SIZE = 192;
        private static final boolean SAVE_AAC_OUT = false;
        private static final int SINGLE_PACKET_SIZE = 512;
        /**
         * Header shared by all TutkSpeaker instances, laid out like the outer AUDIO_FRAME_INFO but
         * with the main channel in byte 3.
         */
        private static final byte[] AUDIO_FRAME_INFO = new byte[AUDIO_FRAME_HEAD_SIZE];

        private byte[] audioBuff;
        private FileOutputStream mAacOutStream;
        private int mPosInPacket = 0;
        private int speackerChannel = -1;
        private int avIndexForSendAudio = -1;
        private int audioTiemstamp = 0;

        /**
         * Stops any current recording and routes recorder callbacks here; run sets the callback
         * again right before starting the recorder.
         */
        @Deprecated
        public TutkSpeaker(TutkCamera parent) {
            super(parent);
            synchronized (this) {
                AACRecorder.api.stop();
                AACRecorder.api.setCallback(this);
            }
        }

        @Override
        @Deprecated
        public void run() {
            String tag = Thread.currentThread() + "-speech";
            String p2pId = getCamera().p2pId;
            if (!checkAvChannelAlive(tag, p2pId, 13)) {
                return;
            }
            this.session = getCamera().sessionId;
            this.channel = getCamera().avchannel;
            dbg.i("Speaker start, sid=" + session, "ch=" + channel);

            // A free IOTC channel of the session becomes the speaker channel; with none free the
            // thread ends.
            speackerChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(session);
            dbg.i("IOTC_Session_Get_Free_Channel: speackerChannel=" + speackerChannel);
            if (speackerChannel < 0) {
                dbg.i("=== ThreadSendAudio exit becuase no user_center channel for connection ===, chIndexForSendAudio="
                        + speackerChannel);
                return;
            }

            int ret = AVAPIs.avSendIOCtrl(channel, 769, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel));
            dbg.d("ioctrl-send: " + p2pId, session, channel, "AUDIOSTOP:769", ret);

            ret = AVAPIs.avSendIOCtrl(channel, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
            getCamera().calculateBytesOut(24);
            dbg.d("ioctrl-send: " + p2pId, session, channel, "SPEAKERSTOP:849", ret, "speakCh=" + speackerChannel);

            try {
                dbg.d("wait 500ms");
                Thread.sleep(500L);
            } catch (Exception e) {
                dbg.e(e);
            }

            ret = AVAPIs.avSendIOCtrl(channel, 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
            getCamera().calculateBytesOut(12);
            dbg.d("ioctrl-send: " + p2pId, session, channel, "SPEAKERSTART:848", ret, "speakCh=" + speackerChannel);

            dbg.i("wait for avServStart!!!");
            // Retries avServStart every 10 ms until it returns a non-negative index, running turns
            // false, or the thread is interrupted.
            while (running
                    && (avIndexForSendAudio = AVAPIs.avServStart(session, null, null, 60, 0, speackerChannel)) < 0
                    && !Thread.interrupted()) {
                sleepLittle();
            }
            dbg.e("avServStart: " + avIndexForSendAudio);

            // Without a server index the speaker is reset with 849 and the idle loop is skipped;
            // the cleanup below still runs.
            if (avIndexForSendAudio >= 0) {
                dbg.i("check recorder-running: " + AACRecorder.api.isRecording());
                AACRecorder.api.setCallback(this);
                AACRecorder.api.start();
            } else {
                AVAPIs.avSendIOCtrl(channel, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
                running = false;
            }

            // frames are sent from the recorder callbacks until stopped
            while (running) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // keep waiting until stopped
                }
            }

            AACRecorder.api.stop();
            if (session >= 0 && speackerChannel >= 0) {
                ret = AVAPIs.avSendIOCtrl(channel, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
                getCamera().calculateBytesOut(12);
                dbg.d("ioctrl-send: " + p2pId, session, channel, "SPEAKERSTOP:849", ret, "speakCh=" + speackerChannel);
                AVAPIs.avServExit(session, avIndexForSendAudio);
            } else {
                dbg.i("stop speaker: do nothing");
            }
        }

        public boolean isSpeaking() {
            return running && AACRecorder.api.isRecording();
        }

        @Override
        @Deprecated
        public void onAACStreamStop() {
            dbg.e("recorder stop!!!");
            audioBuff = null;
        }

        /**
         * Allocates the PACKET_SIZE batching buffer and fills the header; a leftover output file
         * from an earlier session is deleted.
         */
        @Override
        @Deprecated
        public void onAACStreamStart() {
            if (!running) {
                dbg.w("speaker-stream already stop!");
                return;
            }
            audioBuff = new byte[PACKET_SIZE];
            dbg.e("recorder start 001!!!");
            audioTiemstamp = (int) System.currentTimeMillis();
            System.arraycopy(Packet.shortToByteArray_Little((short) 0x90), 0, AUDIO_FRAME_INFO, 0, 2);
            AUDIO_FRAME_INFO[2] = 12;
            AUDIO_FRAME_INFO[3] = (byte) channel;
            AUDIO_FRAME_INFO[4] = 0;
            System.arraycopy(new byte[3], 0, AUDIO_FRAME_INFO, 5, 3);
            System.arraycopy(Packet.intToByteArray_Little(audioTiemstamp), 0, AUDIO_FRAME_INFO, 8, 4);
            System.arraycopy(Packet.intToByteArray_Little(0), 0, AUDIO_FRAME_INFO, 12, 4);
            dbg.i("recorder start!!!");

            File aacOut = new File(AAC_OUT_NAME);
            if (aacOut.exists()) {
                aacOut.delete();
            }
        }

        /**
         * Sends recorder output in pieces of at most PACKET_SIZE bytes, all carrying the same
         * header with a fresh timestamp; nothing is sent before avServStart has given an index.
         */
        @Override
        @Deprecated
        public void onAACFrameOutput(byte[] data) {
            if (!running) {
                dbg.w("speaker-stream already stop!");
                return;
            }
            audioTiemstamp = (int) DateTimeUtils.gmtMills();
            if (session < 0 || avIndexForSendAudio < 0) {
                dbg.w("speak: fail !!!channelId : " + channel + ", sessionId=" + session);
                return;
            }
            AUDIO_FRAME_INFO[8] = (byte) (audioTiemstamp & 0xFF);
            AUDIO_FRAME_INFO[9] = (byte) (audioTiemstamp >>> 8 & 0xFF);
            AUDIO_FRAME_INFO[10] = (byte) (audioTiemstamp >>> 16 & 0xFF);
            AUDIO_FRAME_INFO[11] = (byte) (audioTiemstamp >>> 24 & 0xFF);

            // Frames longer than PACKET_SIZE go out at once in 192-byte slices with a 10 ms pause
            // before each. Example: a 500-byte frame goes out as 192, 192 and 116.
            int length = data.length;
            if (length > PACKET_SIZE) {
                // split a large frame into packets
                mPosInPacket = 0;
                while (mPosInPacket < length) {
                    sleepLittle();
                    int size = length - mPosInPacket;
                    if (size >= PACKET_SIZE) {
                        size = PACKET_SIZE;
                    }
                    System.arraycopy(data, mPosInPacket, audioBuff, 0, size);
                    int ret = AVAPIs.avSendAudioData(avIndexForSendAudio, audioBuff, size, AUDIO_FRAME_INFO,
                            AUDIO_FRAME_HEAD_SIZE);
                    mPosInPacket += size;
                    dbg.i("avSendAudioData : " + mPosInPacket + ", ret=" + ret);
                }
                mPosInPacket = 0;
                return;
            }

            // collect small frames and send them once the packet is full
            if (mPosInPacket + length >= PACKET_SIZE && mPosInPacket != 0) {
                // Smaller frames are batched, and the buffer is flushed first when the new frame
                // would reach PACKET_SIZE. Example: with 150 bytes held, a 60-byte frame flushes
                // the 150 and then starts the next batch; with 132 held, a 60-byte frame also
                // flushes, since 192 reaches the limit.
                int ret = AVAPIs.avSendAudioData(avIndexForSendAudio, audioBuff, mPosInPacket, AUDIO_FRAME_INFO,
                        AUDIO_FRAME_HEAD_SIZE);
                dbg.i("avSendAudioData : " + mPosInPacket + ", ret=" + ret);
                mPosInPacket = 0;
            }
            System.arraycopy(data, 0, audioBuff, mPosInPacket, length);
            mPosInPacket += length;
        }
    }

    /**
     * Streams a local file to the device over an extra channel on the current session, either as
     * live speech (mIsSpeaker) or as an alarm-ring file. run announces the channel with 848 or
     * 954, serves it with avServStart, then sends the file in fixed-size audio packets paced by a
     * sleep; finishUploader sends 849 or 956 and releases the channel. The instance is also an
     * event callback, so a -1 result from the device ends it early.
     */
    private static class TutkUploader extends TutkThread implements OnMediaEventCallback {
        /**
         * Pause between packets in milliseconds: 62 for speech, UPLOADE_INTERVAL for files.
         */
        private static final int AUDIOFRAME_INTERVAL = 62;
        /**
         * Length passed for the header built by toByteArraryLittle, and added to every packet's
         * outgoing byte count.
         */
        private static final int AUDIO_FRAME_HEAD_SIZE = 24;
        private static final int DELAY_STOP_UPLOADER = 2000;
        /**
         * Packet size for speech except on connection mode 2, which checkSession's modes array
         * names "LAN"; file uploads, and speech in mode 2, use 512.
         */
        private static final int UPLOADBUFF_AUDIO = 300;
        private static final int UPLOADBUFF_AUDIO_ONLAN = 512;
        private static final int UPLOADBUFF_FILE = 512;
        private static final int UPLOADE_INTERVAL = 50;
        private final CParser.FRAMEINFO_t AUDIO_FRAME_INFO = new CParser.FRAMEINFO_t();

        private byte[] mBuffer;
        private int PACKET_SIZE = 1024;
        private int mUploadChannel = -1;
        private int mSvrChannel = -1;
        private int mFrameTiemstamp = 0;
        private boolean mIsSpeaker;
        private InputStream mInputStream;
        private long mFileLength;

        /**
         * An empty path or missing file returns early and leaves mInputStream null, which makes
         * run return without sending anything or dispatching an event.
         */
        public TutkUploader(TutkCamera parent, String path, boolean isSpeaker) {
            super(parent);
            if (TextUtils.isEmpty(path)) {
                dbg.e("upload path is null/empty!!!");
                return;
            }
            this.mIsSpeaker = isSpeaker;
            int mode = parent != null ? parent.getConnectionMode() : -1;
            // Example: speech on a connection in mode 0 gets 300-byte packets; the same speech in
            // mode 2, or any file upload, gets 512.
            PACKET_SIZE = mIsSpeaker && mode != 2 ? UPLOADBUFF_AUDIO : UPLOADBUFF_FILE;
            File file = new File(path);
            if (!file.exists()) {
                dbg.e("upload file not exist!!!", path);
                return;
            }
            try {
                mInputStream = new FileInputStream(file);
                mFileLength = file.length();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dbg.e(e);
            }
        }

        /**
         * Called through the camera's event dispatch: a -1 result on an 850 or 955 reply ends the
         * upload from that thread, whichever mode this uploader is in, and finishUploader clearing
         * running stops the send loop.
         */
        @Override
        public void onP2PMediaEvent(String uid, int type, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
            if (type == 850) {
                AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp speakerResp = (AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp) resp;
                dbg.e("====================================>respSpeakerProcess", speakerResp.result);
                if (speakerResp.result == -1) {
                    finishUploader(uid);
                }
            } else if (type == 955) {
                AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingDataResp ringResp = (AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingDataResp) resp;
                dbg.e("====================================>respAlarmRingData", ringResp.result);
                if (ringResp.result == -1) {
                    finishUploader(uid);
                }
            }
        }

        @Override
        public void run() {
            if (mInputStream == null) {
                return;
            }
            String tag = Thread.currentThread() + "-speech";
            String p2pId = getCamera().p2pId;
            if (!checkAvChannelAlive(tag, p2pId, 13)) {
                return;
            }
            this.session = getCamera().sessionId;
            this.channel = getCamera().avchannel;
            dbg.i("Uploader start, sid=" + session, "ch=" + channel);

            // The upload gets its own free IOTC channel, distinct from the main AV channel that
            // carries the announce request.
            mUploadChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(session);
            dbg.i("IOTC_Session_Get_Free_Channel: mUploadChannel=" + mUploadChannel);
            if (mUploadChannel < 0) {
                dbg.e("=== ThreadSendAudio exit becuase no user_center channel for connection ===, mUploadChannel="
                        + mUploadChannel);
                return;
            }
            try {
                dbg.d("wait 500ms");
            } catch (Exception e) {
                dbg.e(e);
            }

            // The request tells the device which channel to connect to; ret is checked only after
            // the one-second sleep, and any non-zero result fails the upload with an event.
            int ioType = mIsSpeaker ? 848 : 954;
            int ret = AVAPIs.avSendIOCtrl(channel, ioType, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(mUploadChannel));
            getCamera().calculateBytesOut(12);
            String ioName = mIsSpeaker ? "SPEAKERSTART:" : "ALARM_RING_DATA_START:";
            dbg.d("ioctrl-send: " + p2pId, session, channel, ioName, ioType, ret, "upCh=" + mUploadChannel);
            try {
                dbg.d("wait 500ms");
                Thread.sleep(1000L);
            } catch (Exception e) {
                dbg.e(e);
            }
            if (ret != 0) {
                failOnUploading(p2pId);
                return;
            }

            dbg.i("wait for avServStart!!!");
            boolean failed = true;
            int tries = 0;
            // At most 10 avServStart attempts, each followed by a 10 ms pause; failure after that
            // dispatches the same failure event.
            while (running && failed && !Thread.interrupted() && tries < 10) {
                mSvrChannel = AVAPIs.avServStart(session, null, null, 10, 0, mUploadChannel);
                failed = mSvrChannel < 0;
                tries++;
                sleepLittle();
            }
            if (failed) {
                failOnUploading(p2pId);
                return;
            }

            dbg.e("uploader ready: mSvrChannel=" + mSvrChannel, "preset-pktSize=" + PACKET_SIZE);
            mBuffer = new byte[PACKET_SIZE];
            fillUploadInfo();
            // pktSize never exceeds the file length: a 200-byte file in speech mode, with
            // PACKET_SIZE 300, is read 200 bytes at a time, while a 2000-byte file is read 300 at
            // a time. An empty file gives pktSize 0, the first read returns 0 and the loop ends at
            // once.
            int pktSize = Math.min((int) mFileLength, PACKET_SIZE);
            dbg.w("real-pktSize=" + pktSize);
            int byteOffset = 0;
            try {
                // Each pass reads at most pktSize bytes, stamps the shared header with the current
                // time and sends it; the loop ends at end of file, on stop or interrupt, or when
                // the session or server channel is no longer valid.
                while (running && !Thread.interrupted()) {
                    int read = mInputStream.read(mBuffer, 0, pktSize);
                    if (read <= 0) {
                        break;
                    }
                    if (session < 0 || mSvrChannel < 0) {
                        dbg.w("speak: fail !!!channelId : " + channel + ", sessionId=" + session);
                        break;
                    }
                    byteOffset += read;
                    fillUploadTimestamp();
                    int sent = AVAPIs.avSendAudioData(mSvrChannel, mBuffer, read,
                            AUDIO_FRAME_INFO.toByteArraryLittle(), AUDIO_FRAME_HEAD_SIZE);
                    getCamera().calculateBytesOut(read + AUDIO_FRAME_HEAD_SIZE);
                    dbg.i("upload: " + read, "ret=" + sent, "pktSize=" + pktSize, "byteOffset=" + byteOffset);
                    Thread.sleep(mIsSpeaker ? AUDIOFRAME_INTERVAL : UPLOADE_INTERVAL);
                }
                dbg.i("upload done");
                // Waits 2 s after the last packet before finishUploader sends the stop request.
                Thread.sleep(DELAY_STOP_UPLOADER);
            } catch (InterruptedException e) {
                dbg.e("upload interrupted", e);
            } catch (IOException e) {
                dbg.e("upload interrupted", e);
            }
            finishUploader(p2pId);
        }

        /**
         * Used before any data was sent. The failure event, 21329 for speech or 21436 for files,
         * is dispatched only if a free channel had been obtained, and that channel is then
         * switched off; running is cleared in every case.
         */
        private void failOnUploading(String uid) {
            closeInputStream();
            if (mUploadChannel >= 0) {
                int event = mIsSpeaker ? 21329 : 21436;
                String eventName = mIsSpeaker ? "speak failed" : "upload failed";
                getCamera().dispatchEvent(uid, event, null);
                dbg.d("dispatchEvent: " + uid, session, channel, eventName, event, "extChannel=" + mUploadChannel);
                int ret = IOTCAPIs.IOTC_Session_Channel_OFF(session, mUploadChannel);
                dbg.i("IOTC_Session_Channel_OFF", session, mUploadChannel, ret);
            }
            running = false;
        }

        /**
         * codec_id 144 and flags 12 are the values onAACStreamStart writes as 0x90 and 12.
         * nByteNum and reserve2 both carry the whole file length cut to int, not the packet size.
         */
        private void fillUploadInfo() {
            mFrameTiemstamp = (int) System.currentTimeMillis();
            AUDIO_FRAME_INFO.codec_id = 144;
            AUDIO_FRAME_INFO.flags = 12;
            AUDIO_FRAME_INFO.cam_index = (byte) channel;
            AUDIO_FRAME_INFO.onlineNum = 0;
            AUDIO_FRAME_INFO.reserve1 = new byte[1];
            AUDIO_FRAME_INFO.reserve1[0] = 0;
            AUDIO_FRAME_INFO.nByteNum = (int) mFileLength;
            AUDIO_FRAME_INFO.reserve2 = (int) mFileLength;
            AUDIO_FRAME_INFO.timestamp = mFrameTiemstamp;
        }

        private final void fillUploadTimestamp() {
            mFrameTiemstamp = (int) DateTimeUtils.gmtMills();
            AUDIO_FRAME_INFO.timestamp = mFrameTiemstamp;
        }

        private void closeInputStream() {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * May run from the event callback and again at the end of run. With a session and channel
         * it sends the stop type on the main channel, dispatches that same type as an event and
         * switches the channel off; then the server side is stopped and exited.
         */
        private void finishUploader(String uid) {
            closeInputStream();
            mBuffer = null;
            running = false;
            if (session >= 0 && mUploadChannel >= 0) {
                int ioType = mIsSpeaker ? 849 : 956;
                int ret = AVAPIs.avSendIOCtrl(channel, ioType, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(mUploadChannel));
                getCamera().calculateBytesOut(12);
                String ioName = mIsSpeaker ? "SPEAKERSTOP:" : "ALARM_RING_DATA_STOP:";
                getCamera().dispatchEvent(uid, ioType, null);
                dbg.d("ioctrl-send: " + uid, session, channel, ioName, ioType, ret, "extChannel=" + mUploadChannel);
                int offRet = IOTCAPIs.IOTC_Session_Channel_OFF(session, mUploadChannel);
                dbg.i("IOTC_Session_Channel_OFF", session, mUploadChannel, offRet);
            }
            if (mSvrChannel >= 0) {
                AVAPIs.avServStop(mSvrChannel);
                dbg.i("avServStop", mSvrChannel);
            }
            if (session >= 0 && mUploadChannel >= 0) {
                AVAPIs.avServExit(session, mUploadChannel);
                dbg.i("avServExit", session, mUploadChannel);
            }
        }

        public boolean isUploading() {
            return running;
        }

        @Override
        @Deprecated
        public void onNewAudioFrame(String uid, AVFrame frame) {}

        @Override
        @Deprecated
        public void onNewVideoFrame(String uid, AVFrame frame) {}
    }

    private static class RDTDownloader extends TutkThread {

		public RDTDownloader(TutkCamera parent) {
			super(parent);
		}
		
		public RDTDownloader(TutkCamera parent, int sessionId, int channelId) {
			super(parent, sessionId, channelId);
		}

		@Override
		public void run() {

		}
		
	}

    /**
     * Value holder for a resume by missing-packet list, carrying the same data restartdownloadVer
     * takes.
     */
    public static class RestartDownloadInfoVer2 {
        private List<Integer> loses;
        private int count;
        private String filePath;
        private String fileName;

        public RestartDownloadInfoVer2(List<Integer> loses, int count, String filePath, String fileName) {
            this.loses = loses;
            this.count = count;
            this.filePath = filePath;
            this.fileName = fileName;
        }

        public List<Integer> getLoses() {
            return loses;
        }

        public void setLoses(List<Integer> loses) {
            this.loses = loses;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Payload of event 29 from stopDownloadChannel: num is the last packet number written and
     * count the bytes written, which restartdownload takes as cureent and count; filePath is the
     * partial file with its "bak" suffix and fileName has the suffix removed.
     */
    public static class RestartDownloadInfo {
        private int num;
        private int count;
        private String filePath;
        private String fileName;

        public RestartDownloadInfo(int num, int count, String filePath, String fileName) {
            this.num = num;
            this.count = count;
            this.filePath = filePath;
            this.fileName = fileName;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

	/**
	 * Pulls one recorded file from the device over a second AV client on the session. run writes
	 * each packet at its header offset into filePath plus "bak", tracks the packet numbers still
	 * missing, asks for those in rounds through doReTransport, and renames the file without the
	 * suffix once nothing is missing or the byte count reaches 100 percent. Progress, completion,
	 * failure and resumable stalls are reported as events 26, 27, 28 and 29.
	 */
	private static class TutkDownloader extends TutkThread {
		/**
		 * Retransmission round limit: the check runs before the counter increments, so rounds
		 * numbered 0 to 30 run, 31 in all, and the next call stops the download.
		 */
		private static final int CAN_RETRANS_TIEMS = 30;
        /**
         * Receive buffer size, 10240 bytes, and the largest packet length isValidPacket accepts.
         */
        private static final int TUTK_FILEPKT_CONTENT_SIZE  = (5 * 2 * 1024);
        /**
         * 10 s: both the wait for the device's retransmission reply and the stall window for
         * repeated -20012 returns in the first phase.
         */
        private static final int WAIT_RETRANS_TIME = 5000 * 2;
        /**
         * 3 s without a packet ends one retransmission round.
         */
        private static final int DOWNLOAD_TIME_OUT = 3000;
        /**
         * Most packet numbers requested in one retransmission round.
         */
        private static final int RETRANS_PAKEGES_BUFFER_SIZE = 100;


		private String fileName;
		private File mSaveFile;
		private String p2pId;
        private RandomAccessFile mAccessFile;
        private boolean hasDownloaded;
        private int hasReTransTimes;
        private AtomicBoolean mWaitRetransport;
        /**
         * Makes stopAndStopDownload act once per run; run clears it when it starts.
         */
        private boolean mHasSentDownladFailed = false;

        /**
         * Resume position set by restartdownload: last packet number written and bytes written;
         * run copies both into its locals.
         */
        public int mCurrentNum;
        public int mCount;
        public boolean isTCPDownload;
        public List<Integer> mLastLosePacts;
        /**
         * Captures the camera's session at construction; run reads sessionId again, and channel is
         * opened later by createDownloadChannel.
         */
        public TutkDownloader(TutkCamera parent) {
            super(parent);
            super.session = parent.sessionId;
            super.channel =-1;
		}
		
		/**
		 * Refuses while a transfer runs or while the previous one's save file is still set; the
		 * stop methods clear both.
		 */
		public boolean download(String filePath, String fileName) {
			if (running || mSaveFile != null) return false;
			this.fileName =  fileName;
			this.mSaveFile = new File(filePath + "bak");
			start();
			return true;
		}

        /**
         * Stops the transfer once per run and releases, in order, the thread flag, the resume
         * fields, the file handle, the partial file unless the download completed, the device side
         * through getRecordFileStop, and the AV client. Event 28 with the partial file's path is
         * dispatched only when the file was not completed.
         */
        public void stopAndStopDownload() {
			if (mHasSentDownladFailed) {
				return;
			}
            this.stop();
            String saveFilePath = null;
            synchronized (this) {
                try {
                    mCount = 0;
                    mCurrentNum = 0;
                    releaseAccessFile();
                    if (null != mSaveFile) {
                        saveFilePath = mSaveFile.getAbsolutePath();
                        if (!hasDownloaded) {
                            mSaveFile.delete();
                        }
                        mSaveFile = null;
                        running = false;
                    }
                    if (null != getCamera()) {
                        getCamera().getRecordFileStop();
                    }
                    AVAPIs.avClientStop(channel);
                    channel = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } /* synchronized (this) */
            mHasSentDownladFailed = true;
            if (!hasDownloaded) {
                getCamera().dispatchEvent(p2pId, 28, null, saveFilePath);
            }
        }

        /**
         * Stops after a stall but keeps the partial file so it can be resumed, and dispatches
         * event 29 with a RestartDownloadInfo. Example: save file "clip.mp4bak" is reported with
         * fileName "clip.mp4" and the absolute path of the bak file. mSaveFile must be set when
         * this runs.
         */
        public void stopDownloadChannel(int mCurrent, int mTotal) {

            synchronized (this) {
                this.stop();
                releaseAccessFile();
                if (null != getCamera()) {
                    getCamera().getRecordFileStop();
                }
                AVAPIs.avClientStop(channel);
                channel = -1;
                String filePath = this.mSaveFile.getAbsolutePath();
                String fileName = this.mSaveFile.getName();
                this.mSaveFile = null;

                if( null != getCamera() ) {
                    if (fileName.endsWith("bak")) {
                        fileName = fileName.substring(0, fileName.length() - 3);
                    }
                    getCamera().dispatchEvent(p2pId, 29, null, new RestartDownloadInfo(mCurrent, mTotal, filePath, fileName));
                }
            }
        }

        private void releaseAccessFile() {
            if (null != mAccessFile) {
                try {
                    mAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mAccessFile = null;
            }
        }

		public boolean isDownloading() {
			return this.running;
		}

        /**
         * Called from onReTransport on the receiver thread; clearing the flag ends doReTransport's
         * wait loop.
         */
        public void onReTransport() {
            if (mWaitRetransport != null) {
                mWaitRetransport.compareAndSet(true, false);
            }
        }

        public boolean isHasDownloaded( ) {
            return hasDownloaded;
        }

		@Override
		protected boolean interruptOnStop() {
			return false;
		}
		
		@Override
		public void run() {
            // Per-run state is reset first, since the same instance serves every download of this
            // camera.
            hasDownloaded = false;
            hasReTransTimes = 0;
            mHasSentDownladFailed = false;
			String tag = Thread.currentThread().getName() + "-download";
			p2pId = getCamera().p2pId;
			dbg.i(tag, " Start", p2pId);
            dbg.d(tag + "start" + p2pId);
            this.session = getCamera().sessionId;
			String p2pUser = IpCamera.getStringNotNull(getCamera().p2pUser);
			String p2pPasswd = IpCamera.getStringNotNull(getCamera().p2pPasswd);

			// Up to nine attempts to open the download client; on failure event 28 is dispatched
			// and the run ends through stopAndStopDownload.
			if (!createDownloadChannel(p2pId, p2pUser, p2pPasswd)) {
                if (mSaveFile != null) {
				    getCamera().dispatchEvent(p2pId, 28, null, mSaveFile.getAbsolutePath());
                }
                this.stopAndStopDownload();
				return;
			}
	
			byte[] content = new byte[TUTK_FILEPKT_CONTENT_SIZE];
			int[] expSize = new int[1];
			int[] realSize = new int[1];
			int[] frmNo = new int[1];
            int[] iGosHeadSize = new int[1];
			byte[] headerBuf = new byte[FilePktHeader.SIZEOF_FILEPKTHEADER];

			FilePktHeader headerInfo = new FilePktHeader(headerBuf);
            // A missing save file stops the transfer here; opening the RandomAccessFile then
            // fails, and the null check on mAccessFile below ends the run.
            if (null == mSaveFile) {
                dbg.d("york test stopDownload saveFile error");
                this.stopAndStopDownload();
            }

            if (null != mSaveFile && mSaveFile.getParentFile() != null) {
                mSaveFile.getParentFile().mkdirs();
            }

            try {
                if (null != mSaveFile && !mSaveFile.exists()) {
                    mSaveFile.createNewFile();
                }
                mAccessFile = new RandomAccessFile(mSaveFile, "rw");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null == mAccessFile) {
                dbg.i("create file fail");
                this.stopAndStopDownload();
                return;
            }
			
			int ret = -1;
			long timeStart = 0;
            int totalPackets = 0;
            // count is bytes written so far and current the highest packet number accepted; a
            // resume starts both from the values restartdownload set.
            int count        = mCount;
            int current      = mCurrentNum;
            boolean first    = true;
            int totalLength  = 0;
            int persent      = 0;
            // Packet numbers still missing, seeded from a resume list when one was given and
            // otherwise filled on the first valid packet.
            Set<Integer> mPacketsLost = new HashSet<Integer>();
            if (mLastLosePacts != null) {
                mPacketsLost.addAll(mLastLosePacts);
                mLastLosePacts = null;
            }
			while (running && !Thread.interrupted()) {
				// First phase: packets arrive in the device's order and are written only when
				// their number rises past current and is still missing.
				ret = AVAPIs.avRecvFrameData2(channel, content, TUTK_FILEPKT_CONTENT_SIZE, expSize, realSize, headerBuf, FilePktHeader.SIZEOF_FILEPKTHEADER, frmNo, iGosHeadSize);

				if (ret > 0) {
					timeStart = 0;
					headerInfo.reset(headerBuf);
					dbg.d("headerInfo=" + headerInfo);
					// Packets whose length or offset would fall outside the buffer or the file are
					// skipped without touching any counter.
					if (!isValidPacket(headerInfo)) {
						dbg.w("downloader: invalid packet header", headerInfo);
						continue;
					}
                    totalLength   = headerInfo.total_file_length;
                    // The first valid packet sizes the file and, when no resume list was given,
                    // marks every later packet as missing. Example: current 0 and total_packet_num
                    // 5 give {1,2,3,4,5}; a resume with current 3 gives {4,5}.
                    if (first) {
                        first = false;
                        try {
                            mAccessFile.setLength(headerInfo.total_file_length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
						totalPackets = headerInfo.total_packet_num;
                        if (mPacketsLost.size() == 0) {
                            for (int j = current + 1 ; j < (totalPackets + 1) ; j++) {
                                mPacketsLost.add(j);
                            }
                        }
                    }
                    // Numbers at or below current were already handled; in TCP mode current is
                    // acknowledged again.
                    if (headerInfo.curr_packet_no <= current) {
                        if (isTCPDownload) {
                            getCamera().hasReceivePacNum(current);
                        }
                        continue;
                    }
                    current = headerInfo.curr_packet_no;
                    // A rising number that is not missing is skipped after current advances to it.
                    if (!mPacketsLost.contains(current)) {
                        if (isTCPDownload) {
                            getCamera().hasReceivePacNum(current);
                        }
                        continue;
                    }
					// Copies just the packet's bytes and writes them at curr_packet_offset; after
					// a write error the packet stays missing for the retransmission phase.
					byte[] thisContent = new byte[headerInfo.curr_packet_length];
					System.arraycopy(content, 0, thisContent, 0, headerInfo.curr_packet_length);
					try {
						count = writeFile(headerInfo, count, thisContent);
                        mPacketsLost.remove(current);
                        if (isTCPDownload) {
                            getCamera().hasReceivePacNum(current);
                        }
                    } catch (IOException e) {
						e.printStackTrace();
                    }
                    persent = updatePorgress(totalLength, count, persent);

                    // Completion: the path loses its last three characters, the "bak" suffix,
                    // event 27 is dispatched with 100, and the run ends.
                    if (persent == 100 || mPacketsLost.size() == 0) {
                        hasDownloaded = true;
                        if (null != mSaveFile) {
                            String path = mSaveFile.getAbsolutePath();
                            mSaveFile.renameTo(new File(path.substring(0, path.length() - 3)));
                        }
                        getCamera().dispatchEvent(p2pId, 27, null, 100);
                        this.stopAndStopDownload();
                        return;
                    }
					// Reaching the last packet number ends the first phase even when packets are
					// still missing.
					if (headerInfo.total_packet_num == headerInfo.curr_packet_no) {
						break;
					}
				} else if (ret == -20012) {
                    // A run of -20012 returns lasting 10 s ends in stopDownloadChannel, which
                    // keeps the partial file for a resume; any valid packet resets the timer.
                    if (timeStart == 0) {
						timeStart = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - timeStart >= WAIT_RETRANS_TIME) {
                        this.stopDownloadChannel(current, count);
                        return;
                    }
					dbg.w("downloader: ret=", ret, "sid=", session, "ch=", channel);
				} else if (ret == -20015 || ret == -20016) {
                    dbg.d("york test stopDownload ret = AV_ER_SESSION_CLOSE_BY_REMOTE||AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                    // -20015 and -20016 end the first phase; other errors only start the timer and
                    // reading goes on.
                    break;
				} else {
                    if (timeStart == 0) {
                        timeStart = System.currentTimeMillis();
                    }
				}
			} /* while (running && !Thread.interrupted()) */
			
			/** sometimes, the device cant't send enough packets */
            if (totalPackets == 0 || current == 0) {
                dbg.d("york test stopDownload 包全丢了");
                this.stopAndStopDownload();
                return;
            }

            // Nothing is retried when no packet number was ever seen. Otherwise retransmission
            // rounds run until nothing is missing, the transfer stopped, or doReTransport returns
            // -1 for completion or too many rounds.
            while (mPacketsLost.size() > 0 && running && !Thread.interrupted()) {
                count = doReTransport(content, expSize, realSize, frmNo, iGosHeadSize, headerBuf, headerInfo, count, totalLength, persent, mPacketsLost);
                if (count == -1) {
                    break;
                }
            }

            // Tells the device retransmission is over, then stops; after completion
            // stopAndStopDownload finds hasDownloaded set and neither deletes the file nor
            // dispatches 28.
            getCamera().getReTransport(false, null);
            this.stopAndStopDownload();

		}

        /**
         * A start of 0 means no timer is running.
         */
        private boolean isTimeout(long start) {
            if (start == 0)
                return false;
            long out = System.currentTimeMillis() - start;
            if (out > DOWNLOAD_TIME_OUT) {
                dbg.d("传输超时," + out);
                return true;
            }
            return false;
        }

        /**
         * Seeks to the packet's own offset, so packets can land in any order; returns count plus
         * the packet length, or count unchanged when no file is open.
         */
        private int writeFile(FilePktHeader headerInfo, int count, byte[] thisContent) throws IOException {
            if (mAccessFile == null) {
                return count;
            }
            mAccessFile.seek(headerInfo.curr_packet_offset);
            mAccessFile.write(thisContent);
            return (count += headerInfo.curr_packet_length);
        }

        /**
         * Example: offset 9000 and length 2000 against a 10000-byte file fail, because 11000
         * exceeds the total. The sum is taken as long so two large ints cannot wrap into a value
         * that passes.
         */
        private boolean isValidPacket(FilePktHeader header) {
            if (header.curr_packet_length < 0 || header.curr_packet_length > TUTK_FILEPKT_CONTENT_SIZE) {
                return false;
            }
            if (header.curr_packet_offset < 0 || header.total_file_length < 0) {
                return false;
            }
            return (long) header.curr_packet_offset + header.curr_packet_length <= header.total_file_length;
        }


        /**
         * One retransmission round. It requests up to 100 missing numbers in the set's iteration
         * order, waits up to 10 s in 20 ms steps for onReTransport to clear mWaitRetransport, then
         * writes every valid packet it receives until 3 s pass without one. Returns the new byte
         * count, 0 after the wait timed out and the download was stopped, or -1 when the round
         * limit was passed or the file completed.
         */
        private int doReTransport(byte[] content, int[] expSize, int[] realSize, int[] frmNo, int[] iGosHeadSize,
                                  byte[] headerBuf, FilePktHeader headerInfo, int count, int totalLength, int persent,
                                  Set<Integer> lostPackets) {
            dbg.d("第" + hasReTransTimes + "次重传");
            if (hasReTransTimes > CAN_RETRANS_TIEMS){
                this.stopAndStopDownload();
                return -1;
            }
            hasReTransTimes++;
            List<Integer> retransports;
            if (lostPackets.size() > RETRANS_PAKEGES_BUFFER_SIZE) {
                retransports = new ArrayList<Integer>(RETRANS_PAKEGES_BUFFER_SIZE);
            } else {
                retransports = new ArrayList<Integer>(lostPackets.size());
            }
            Iterator<Integer> iterator = lostPackets.iterator();
            int len = 0;
            while (iterator.hasNext() && (len < RETRANS_PAKEGES_BUFFER_SIZE)) {
                retransports.add(iterator.next());
                len++;
            }
            getCamera().getReTransport(true, retransports);
            dbg.d("启动重传");
            // Armed before waiting; onReTransport sets it false from the receiver thread.
            if (mWaitRetransport == null) {
                mWaitRetransport = new AtomicBoolean(true);
            } else {
                mWaitRetransport.compareAndSet(false, true);
            }

            int waitTime = WAIT_RETRANS_TIME;
            while (mWaitRetransport.get() && running && !Thread.interrupted()) {
                try {
                    if (waitTime <= 0) {
                        this.stopAndStopDownload();
                        return 0;
                    }
                    dbg.d("接收命令延时：" + waitTime);
                    Thread.sleep(20);
                    waitTime -= 20;
                } catch (InterruptedException e) {
                    this.stopAndStopDownload();
                    e.printStackTrace();
                }
            }
            // Any valid packet is written here, whatever its number, and removed from the missing
            // set.
            long startTime = 0;
            int ret = -1;
            dbg.d("开始重传");
            while (running && !Thread.interrupted()) {
                ret = AVAPIs.avRecvFrameData2(channel, content, TUTK_FILEPKT_CONTENT_SIZE, expSize, realSize, headerBuf, FilePktHeader.SIZEOF_FILEPKTHEADER, frmNo, iGosHeadSize);
                // The 3 s timer starts on the first failed or empty read and is checked on the
                // next failure; a valid packet resets it.
                if( ret < 0 ) {
                    if (isTimeout(startTime)) {
                        return count;
                    }
                }

                if (ret > 0) {
                    startTime = 0;
                    headerInfo.reset(headerBuf);
                    dbg.i("headerInfo:", headerInfo);
                    if (!isValidPacket(headerInfo)) {
                        dbg.w("downloader: invalid packet header", headerInfo);
                        continue;
                    }
                    byte[] thisContent = new byte[headerInfo.curr_packet_length];
                    System.arraycopy(content, 0, thisContent, 0, headerInfo.curr_packet_length);
                    try {
                        count = writeFile(headerInfo, count, thisContent);
                        lostPackets.remove(headerInfo.curr_packet_no);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    dbg.d("重新接收:" + headerInfo.curr_packet_no + ",count:" + count + ",curr length:" + headerInfo.curr_packet_length);
                    persent = updatePorgress(totalLength, count, persent);
                    if (persent == 100 || lostPackets.size()==0) {
                        hasDownloaded = true;
                        if (null != mSaveFile) {
                            String path = mSaveFile.getAbsolutePath();
                            mSaveFile.renameTo(new File(path.substring(0, path.length() - 3)));
                        }
                        getCamera().dispatchEvent(p2pId, 27, null, 100);
                        return -1;
                    }
                } else {
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                }
            }

            return count;
        }

        /**
         * Dispatches event 26 only when the whole percentage rises. Example: 2500 of 10000 bytes
         * gives 25, so persent becomes 25 and 25 is sent; a later count giving 25.9 truncates to
         * 25 and sends nothing. A zero count or length leaves persent as it was.
         */
        private int updatePorgress(int totalLength, int count, int persent) {
            if (count == 0 || totalLength == 0)
                return persent;
            int progress = (int) (((float) count / totalLength) * 100);
            if (persent < progress) {
                persent = progress;
                getCamera().dispatchEvent(p2pId, 26, null, progress);
            }
            return persent;
        }

        /**
         * Opens the download AV client on the session with DEFAULT_DOWNLOAD_CHANNEL and nResend
         * set to 1. tries starts at 1 and fails at 10, so at most nine calls, 10 ms apart; an
         * exception clears running and fails at once.
         */
        private boolean createDownloadChannel(String p2pId, String p2pUser, String p2pPasswd) {
			int[] serverType = new int[1];
            int[] nResend = new int[1];
            nResend[0] = 1;
			int tries = 1;

			while (running && channel < 0 && !Thread.interrupted()) {
				if (tries >= 10) {
					return false;
				}
				try {
                    channel = AVAPIs.avClientStart2(session, p2pUser, p2pPasswd, 20, serverType, DEFAULT_DOWNLOAD_CHANNEL, nResend);
					dbg.d(p2pId, "sid=" + session, "ch=" + channel, "srvType=" + serverType[0], "nResend=" + nResend[0]);
					if (channel < 0) {
                        tries++;
                        sleepLittle();
                    } else {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
					running = false;
					break;
				}
			}
			
			if (!running || channel < 0) return false;

			return true;
		}

		/**
		 * 28-byte header of each file packet: seven little-endian ints, five named and two
		 * reserved. reset reparses the same object for every packet.
		 */
		private static class FilePktHeader {
			public static final int SIZEOF_FILEPKTHEADER = 7 * 4; 
			int		total_packet_num;	// Current file has total packet number
			int		curr_packet_no;	// Current transfer packet no
			int		total_file_length; 	// The File size of current file
			int		curr_packet_length;	// Current transfer packet file size, excluding FILEPKTHEADER
			int		curr_packet_offset; // Current transfer packet offset of the file
			int     reserved[];
			
			FilePktHeader(byte[] buf) {
                reserved = new int[2];
				reset(buf);
			}
			
			public void reset(byte[] buf) {
				total_packet_num = Packet.byteArrayToInt_Little(buf, 0);
				curr_packet_no = Packet.byteArrayToInt_Little(buf, 4);
				total_file_length = Packet.byteArrayToInt_Little(buf, 8);
				curr_packet_length = Packet.byteArrayToInt_Little(buf, 12);
				curr_packet_offset = Packet.byteArrayToInt_Little(buf, 16);
                reserved[0] = Packet.byteArrayToInt_Little(buf, 20);
                reserved[1] = Packet.byteArrayToInt_Little(buf, 24);
			}

			@Override
			public String toString() {
				return String.format("total_packet_num:%s curr_packet_no:%s total_file_length:%s" +
						" curr_packet_length:%s curr_packet_offset:%s isLast:%s",
						total_packet_num, curr_packet_no, total_file_length, curr_packet_length, curr_packet_offset,
						total_packet_num == curr_packet_no);
			}
		}
    }

    /**
     * Writes raw video content to a fixed file on external storage, deleted and recreated on the
     * first call, and closes it after more than 100 MiB, after which writes are skipped; the
     * header argument is not written.
     */
    private static class WriteVideo {

        private int mVideoBytesCount = 0;
        private FileOutputStream mVideoOut;
        private static final String FILE_VIDEO_SAVED = "/sdcard/play.h264";
        private static final int MAX_VIDEO_FILE_SIZE = 100 * 1024 * 1024;
        private final AtomicBoolean mVideoFileClosed = new AtomicBoolean(true);

        protected void saveVideoFrames(byte[] header, byte[] content) {
            try {
                if (mVideoOut == null) {
                    if (mVideoOut == null) {
                        File videoFile = new File(FILE_VIDEO_SAVED);
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        videoFile.createNewFile();
                        mVideoOut = new FileOutputStream(videoFile);
                    }

                    mVideoFileClosed.compareAndSet(true, false);
                }
                if (!mVideoFileClosed.get()) {
                    mVideoOut.write(content);
                    mVideoOut.flush();
                    mVideoBytesCount += content.length;
                    if (mVideoBytesCount > MAX_VIDEO_FILE_SIZE) {
                        mVideoOut.close();
                        mVideoFileClosed.compareAndSet(false, true);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dbg.e(e);
            } catch (IOException e) {
                e.printStackTrace();
                dbg.e(e);
            }
        }

        protected void close() {
            if (!mVideoFileClosed.get() && mVideoOut != null) {
                try {
                    mVideoOut.close();
                    mVideoFileClosed.compareAndSet(false, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

	/**
	 * Reads video frames from the main AV channel and hands the accepted ones to the camera. run
	 * waits for the connection, asks the device to start video with 511, then loops on
	 * avRecvFrameData2 until stopped, and on exit sends 767 and dispatches 33024.
	 */
	private static class TutkVideoStream extends TutkThread {
		private static final boolean ENABLE_PACKET_PARSER = false;
		private static final boolean ENABLE_PACKET_PARSER_SORT = false;
		static final int TUTK_VIDEO_PKT_CONTENT_SIZE = (300 * 1024);
		
		public int width;
		public int height;
		public int bitrate;
		public int fps;
        public int quality;
        /**
         * True while run sends its stop request on exit; a restart of the same instance waits for
         * it before asking for video again.
         */
        private final AtomicBoolean isPlayingVideo = new AtomicBoolean(false);

        /**
         * Frame number and quality of the last accepted frame, used to decide whether an inter
         * frame can follow; run resets both to -1.
         */
        private int lastFrameNo = -1;
        private int lastFrameQuality = -1;
        private int currentFrameQuality = 0;

        /* PARSER param */
        private CParser m_parse;
		private int mFrmNum = 0;
		private int mLastFrmNum = -1;
		private final boolean mNeedIFrm = true;
		private int mFrmTs = 0;
		private int mLastFrmTs = -1;
		private boolean mNotIFrame = true;
		private int mExpFrmSize = 0;
		private long mCurrTimeMs = 0; // for statistics
		private long mCurrTimeHeld = 0;
		private int mPktCount = 0;
		private int mBytesCount = 0;

		private byte[] mTutkPktHeader;
		private byte[] mTutkPktContent;
        private int[] mTutkPktNum;

        private String p2pId;
        private NVH264Writer writer;
        private FileOutputStream fileOutputStream;

        private Runnable mGetCurTempTask;
        private long lastGetTempTime;

		public TutkVideoStream(TutkCamera parent) {
			super(parent);
		}

		@Override
		protected boolean interruptOnStop() {
			return false;
		}
		
		@Override
		public void run() {
			this.mTutkPktHeader = new byte[24];
			this.mTutkPktContent = new byte[TUTK_VIDEO_PKT_CONTENT_SIZE];
			int[] outFrameSize = new int[1];
			int[] outBufSize = new int[1];
			int[] outFrameInfoSize = new int[1];
			this.mTutkPktNum = new int[1];
			String tag = Thread.currentThread().getName() + "-video";
			p2pId = getCamera().p2pId;
			dbg.i(tag, " Start", p2pId);
			
			int ret = -1, count = 0;
            lastFrameNo = -1;
            lastFrameQuality = -1;
            currentFrameQuality = 0;
			
			// Waits for the connection; after about 31 s without one, event 3 is dispatched and
			// the thread ends.
			if (!checkAvChannelAlive(tag, p2pId, 3)) {
				return;
			}
			this.session = getCamera().sessionId;
			this.channel = getCamera().avchannel;
			dbg.i("video: " + p2pId, "session=" + session, "ch=" + channel);

            while (isPlayingVideo.get()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

			if (channel >= 0) {
				byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
				// Retries the start request every 100 ms while running; after 11 failed tries
				// event 21 is dispatched and the count restarts, so the event repeats every 11
				// failures.
				while (ret < 0 && running) {
					if (count > 10) {
						getCamera().dispatchEvent(p2pId, 21, null, ret);
						count = 0;
						continue;
					}

					sleep(tag, 100);
					ret = AVAPIs.avSendIOCtrl(channel, 511, ioctrl);
					count++;
				}
                // Counted once, however many tries it took.
                getCamera().calculateBytesOut(12);
            }

            // Asks for the temperature when the device's abilities report the temperature flag.
            // The loop below runs it once 30 s have passed since the last request; without
            // abilities or the flag lastGetTempTime stays unchanged, so the check passes on every
            // loop pass.
            if (mGetCurTempTask == null) {
                mGetCurTempTask = new Runnable() {
                    @Override
                    public void run() {
                        DeviceAbilityInfoV3 abilities = getCamera().getCameraAbilities();
                        if (abilities == null) {
                            return;
                        }
                        if (! abilities.isC_temperature_flag()) {
                            return;
                        }
                        lastGetTempTime = System.currentTimeMillis();
                        getCamera().getTemp();
                    }
                };
            }

			while (running && !Thread.interrupted()) {
				Arrays.fill(mTutkPktHeader, (byte)0);
				ret = AVAPIs.avRecvFrameData2(channel, mTutkPktContent,
						TUTK_VIDEO_PKT_CONTENT_SIZE, outBufSize, outFrameSize, this.mTutkPktHeader,
						24, outFrameInfoSize, this.mTutkPktNum);
                Log.e("run", "adadada  eror=" + ret + ", ENABLE_PACKET_PARSER=" + ENABLE_PACKET_PARSER);
                long currTImeMs = System.currentTimeMillis();
                if (currTImeMs - lastGetTempTime > 1000 * 30 ) {
                    mGetCurTempTask.run();
                }
				
				// Positive returns are the frame size in bytes; other returns go to
				// checkVideoStreamError, which logs, sleeps 30 ms on -20012, or dispatches event
				// 21.
				if (ret > 0) {
					dispatchVideoFrameOldImpl(ret, this.mTutkPktHeader, mTutkPktContent, mTutkPktNum);
				} else {
					checkVideoStreamError(tag, ret);
				}
			}

			if (this.fileOutputStream != null) {
                try {
                    this.fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (DBG_VIDEO_THREAD) dbg.i(String.format("[%s] %s Exit", tag, p2pId));
            
            // Exit handshake: isPlayingVideo holds a restart back while 767 is sent, the thread is
            // marked stopped, and 33024 is dispatched.
            if (channel >= 0) {
                isPlayingVideo.compareAndSet(false, true);
				byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
                int ret1 = AVAPIs.avSendIOCtrl(channel, 767, ioctrl);
                getCamera().calculateBytesOut(12);
                stop();
                getCamera().dispatchEvent(p2pId, 33024, null);
				dbg.d("ioctrl-send: " + p2pId, session, channel, "IPCAM_STOP:767", ret1);
                isPlayingVideo.compareAndSet(true, false);
			}
		}
		
		/**
		 * @param tag tag
		 * @param ret return value of avRecvFrameData2
		 * @return true if the error was reported as a stream failure
		 */
		private boolean checkVideoStreamError(final String tag, int ret) {
			// Returns true when event 21 was dispatched: for the session errors below, for -20001,
			// and for an interrupt during the 30 ms pause on -20012. Lost frames, -20013 and
			// -20014, are only logged.
			if (ret == -20012) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					dbg.e(String.format("[%s] frame number[%d], %s, %s", tag, Integer.valueOf(mTutkPktNum[0]), p2pId, e));
                    dbg.d("_thread=" + tag + ",frame=" + mTutkPktNum[0] + ",number=" + p2pId);
					e.printStackTrace();
					getCamera().dispatchEvent(p2pId, 21, null, ret);
					return true;
				}
			} else if (ret == -20014) {
				if (DBG_VIDEO_THREAD) dbg.w(tag, p2pId, "The whole frame is lost during receiving ", ret);
                dbg.d("york check The whole frame is lost during receivingframeNo="+mTutkPktNum[0]);
			} else if (ret == -20013) {
				if (DBG_VIDEO_THREAD) dbg.w(tag, p2pId, "Some parts of a frame are lost during receiving" +
						",frameNo=" + mTutkPktNum[0], ret);
                dbg.d("york check Some parts of a frame are lost during receivin,frameNo="+mTutkPktNum[0]);
			} else if (ret == -20016
					|| ret == -20015
					|| ret == -20017) {
				dbg.e(tag, p2pId,
						"This IOTC session is disconnected because remote site has no any response after a specified timeout expires.",
						ret);
                dbg.d("This IOTC session is disconnected because remote site has no any response after a specified timeout expires.");
				getCamera().dispatchEvent(p2pId, 21, null, ret);
				return true;
			} else if (ret == -20010) {
				dbg.e(tag, p2pId, "The IOTC session of specified AV channel is not valid",
						ret);
                dbg.d("The IOTC session of specified AV channel is not valid");
				getCamera().dispatchEvent(p2pId, 21, null, ret);
				return true;
			} else if (ret == -20001) {
                dbg.e(tag, p2pId, "The buffer to receive frame is too small to store one frame",
                        ret);
                dbg.d("The buffer to receive frame is too small to store one frame");
                getCamera().dispatchEvent(p2pId, 21, null, ret);
                return true;
            } else {
				dbg.e(String.format("[%s] %s, ret=%d ", tag, p2pId, Integer.valueOf(ret)));
                dbg.d("_thread=" + tag + ",number=" + p2pId + ",ret=" + ret);
			}
			return false;
		}

		/**
		 * Parser-based frame path: it totals bytes and packets over one-second windows, anchored
		 * at the first call that falls within the first 100 ms of a second, feeds data through
		 * CParserUtils, and drops inter frames whose number does not follow the last accepted one.
		 * An inter frame with a changed quality sets the size and rate and is dropped too.
		 */
		@Deprecated
		private void dispatch(int size, byte[] frameHeader, byte[] frameData, int[] frameNum) {
			// update bytesCounter
			if (mCurrTimeHeld == 0) {
				this.mCurrTimeMs = System.currentTimeMillis();
				if (this.mCurrTimeMs % 1000 <= 100) {
					mCurrTimeHeld = mCurrTimeMs;
				}
			}
			
			this.mCurrTimeMs = System.currentTimeMillis();
			if (this.mCurrTimeMs - mCurrTimeHeld >= 1000) {
				Time time = new Time();
				time.set(mCurrTimeHeld);
				dbg.w("bytes=" + mBytesCount, "pkts=" + mPktCount , time.format2445());
				this.mCurrTimeHeld = mCurrTimeMs;
				this.mBytesCount = 0;
				this.mPktCount = 0;
			}
			
			this.mBytesCount += size;
			this.mPktCount++;

			int frmRet = CParserUtils.ANC_SP_InputData(this.m_parse, frameData, size);
			if (frmRet < 0) return;
			CParser.ANC_FRAME_INFO pFrame = CParserUtils.ANC_SP_GetNextFrame(m_parse);
			if (pFrame == null || pFrame.nLength == 0 || pFrame.nFrameLength == 0) return;

			if (mNeedIFrm) {
				this.mNotIFrame = (pFrame.nSubType != 0);
			}
			this.mFrmNum = pFrame.nRequence;
			this.mFrmTs = pFrame.nTimeStamp;
			this.currentFrameQuality = CParser.FRAMEINFO_t.getReserve2(pFrame.pHeader, 0);
			this.mExpFrmSize = CParser.FRAMEINFO_t.getByteNum(pFrame.pHeader, 0);

            if (mNeedIFrm && this.mNotIFrame) {
                // a P-frame needs the previous frame
                if (this.mFrmNum != this.mLastFrmNum + 1) {
                    dbg.w(String.format("skip: last(%d)=>now(%d)", Integer.valueOf(this.mLastFrmNum), Integer.valueOf(this.mFrmNum)));
                    return;
                }

                if (this.lastFrameQuality != this.currentFrameQuality) {
                    dbg.i("video-quality changed: last=" + this.lastFrameQuality, "currentFrameQuality=" + this.currentFrameQuality);

                    if (this.currentFrameQuality != 0) {
                        this.width = 640;
                        this.height = 480;
                        this.fps = 10;
                    } else {
                        this.width = 1280;
                        this.height = 720;
                        this.fps = 8;
                    }
                    return;
                }
            }

			this.mLastFrmNum = this.mFrmNum;
			this.mLastFrmTs = this.mFrmTs;
            this.lastFrameQuality = this.currentFrameQuality;

			byte[] frmContent = new byte[pFrame.nFrameLength];
			System.arraycopy(pFrame.pHeader, 24, frmContent, 0, pFrame.nFrameLength);
			AVFrame avFrame = new AVFrame(this.mFrmNum, (byte)0, pFrame.pHeader, frmContent, pFrame.nFrameLength,this.lastFrameQuality );
			if (avFrame.isKeyFrame()){
				dbg.d("video-got iframe: ", avFrame);
			}

            this.quality = this.currentFrameQuality;
            this.bitrate = avFrame.videoBitRate;

			getCamera().dispatchVideoFrame(p2pId, avFrame);
		}
		
		/**
		 * Example: bytes 0x0A and 0xFF give "0a ff ", each byte padded to two digits and followed
		 * by a space; null gives an empty string.
		 */
		public static String toHexString(byte[] buf){
			StringBuffer sb = new StringBuffer();
			if (buf != null){
				for (int i = 0; i <buf.length; i++) {
					String s = Integer.toHexString(buf[i] & 0xFF);	
					if (s.length() == 1) s = "0" + s;
					sb.append(s + " ");
				}
			}
			return sb.toString();
		}
		
		/**
		 * Frame path in use. Key frames are accepted every time. An inter frame is dropped unless
		 * its number is exactly one past lastFrameNo and its quality matches, so after a gap every
		 * inter frame is dropped until the next key frame. Example: last frame 41, inter frame 43
		 * arrives, it is dropped and lastFrameNo stays 41.
		 */
		private void dispatchVideoFrameOldImpl(int size, byte[] frameHeader, byte[] frameData, int[] frameNum) {
            getCamera().calculateBytesIn(size);

			boolean isInterFrame = (! AVFrame.isKeyFrame(frameHeader));
            currentFrameQuality = AVFrame.getReserve2(frameHeader);
            GosMediaBox.DATA_HEAD gos_head = new GosMediaBox.DATA_HEAD();

            if (isInterFrame) {
                if (frameNum[0] - 1 != lastFrameNo) {
                    // can't handle the dependence
                    return;
                }

                if (lastFrameQuality != currentFrameQuality) {
                    dbg.w(getCamera().p2pId, "video-quality changed: last=" + lastFrameQuality, "currentFrameQuality=" + currentFrameQuality);
                    return;
                }
            }

            lastFrameNo = frameNum[0];
            // A quality change, reachable here only on a key frame, sets the reported size and
            // rate: non-zero quality gives 640x480 at 10 fps, zero gives 1280x720 at 8 fps.
            if (lastFrameQuality != currentFrameQuality) {
                // the stream's size and rate for GMB recording, as the packet parser path sets them
                width = currentFrameQuality != 0 ? 640 : 1280;
                height = currentFrameQuality != 0 ? 480 : 720;
                fps = currentFrameQuality != 0 ? 10 : 8;
            }
            lastFrameQuality = currentFrameQuality;

			final byte[] data = new byte[size];
			System.arraycopy(frameData, 0, data, 0, size);
            Log.e("MyJack", "pktNum[0]=" + frameNum[0] + ", FRM_STATE_COMPLETE=0, header=" + frameHeader.toString() + ", data=" + data.length + ", ret=" + size + ", lastFrameQuality=" + lastFrameQuality);
			AVFrame frame = new AVFrame(frameNum[0], (byte) 0, frameHeader, data, size,lastFrameQuality);
			Log.e("dispatchVideoFrame", "avframe=" + frame.toString());

            this.quality = this.currentFrameQuality;
            this.bitrate = frame.videoBitRate;

			// While recording, the frame is also written with a 28-byte header. lTime masks the
			// int timestamp to its unsigned value: a timestamp of -1 becomes 4294967295.
			if (getCamera().checkGMBRecording(frame.isKeyFrame())) {
				gos_head.iKeyFrame = frame.isKeyFrame() ? 1 : 0;
				gos_head.iDataSize = size;
				gos_head.iDataType = 0;
				gos_head.gs_frameRate_samplingRate = this.fps;
				gos_head.lTime = (((long) frame.timestamp)) & 0xFFFFFFFFL;
				gos_head.gs_video_cap = frame.frmNo;
				gos_head.gs_reserved = frame.reserve2;
							
				getCamera().writeGMBFrame(GosMediaBox.DATA_HEAD.toBytes(gos_head), 28, data, size);
			}
			
			getCamera().dispatchVideoFrame(p2pId, frame);
		}
	}
	
	/**
	 * Receives audio frames from the main AV channel and hands them to the camera and, while
	 * recording, to writeGMBFrame.
	 */
	private static class TutkAudioStream extends TutkThread {
        static final int AUDIO_BUF_SIZE = 1024; // Frame buf size, 1024 Bytes is recommended


		private int sleepCount = 0;
		private int continueCount = 0;
        private int restartCount = 0;

		long mBytesCounter = 0;
		long mCurrTimeMs = 0;
	
		public TutkAudioStream(TutkCamera parent) {
			super(parent);
		}
		
		
		private void initCount() {
			sleepCount = 0;
			continueCount = 0;
            restartCount = 0;
		}

		@Override
		public void start() {
			super.start();
		}
		
		@Override
		public void run() {
			String tag = Thread.currentThread().getName() + "-audio";
			String p2pId = getCamera().p2pId;
			dbg.e("thread---", " Start" + p2pId + "thread--name" + tag);

			byte[] frameData = new byte[AUDIO_BUF_SIZE];
			byte[] frameHeader = new byte[24];
			int[] frameNum = new int[1];

            if (!checkAvChannelAlive(tag, p2pId, 8)) {
                running = false;
                return;
            }

            this.session = getCamera().sessionId;
			this.channel = getCamera().avchannel;

			dbg.i("audio: ", session, channel);

			int timeout = 5;
			int ret = -1;

			byte[] ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
			int count = 0;
            // Asks for audio with 768 up to five times, 100 ms apart; after the fifth failure
            // event 10 is dispatched and the thread ends.
            if (channel >= 0) {
                while (running && !Thread.interrupted() && ret < 0) {
                    ret = AVAPIs.avSendIOCtrl(channel, 768, ioctrl);
                    count++;
                    getCamera().calculateBytesOut(12);
                    dbg.d("ioctrl-send: " + p2pId, session, channel, "AUDIOSTART:768", ret, "running=" + running);
                    if (count >= timeout) {
                        getCamera().dispatchEvent(p2pId, 10, null);
                        running = false;
                    }
                    sleep(tag, 100L);
                }
            }

            DSP.nativeDspCtrl(1);
            Log.e("gain>>",  "gain>>>>" + DSP.nativeDspState());
			// Rereads avchannel each pass, so the loop ends once the connecter frees the channel
			// and sets it to -1.
			while (running && !Thread.interrupted() && getCamera() != null) {
				channel = getCamera().avchannel;
				
				if (channel < 0) {
                    break;
                }
				
				// A negative buffer status ends the loop; fewer than three frames waiting means a
				// 120 ms pause before checking again.
				int checkBufStatus = AVAPIs.avCheckAudioBuf(channel);
				if (checkBufStatus < 0) {
					dbg.w(tag, "avCheckAudioBuf=" + checkBufStatus);
					break;
				}
				
				if (checkBufStatus < 3) {
					sleep(tag, 120L);
					continue;
				}

				ret = AVAPIs.avRecvAudioData(channel, frameData, AUDIO_BUF_SIZE, frameHeader, 24, frameNum);
				// -20010, -20015 and -20016 dispatch event 22 and end the loop; -20012 and -20013
				// are passed over and -20014 is logged.
				if (ret == -20010) {
					//error
					dbg.i(String.format("[%s] Session cant be used anymore", tag));
					getCamera().dispatchEvent(p2pId, 22, null, ret);
					break;
				} else if (ret == -20012 || ret == -20013) {
					//normal
				} else if (ret == -20014){
					//lost
					dbg.e(String.format("[%s] Audio frame losed", tag));
				} else if (ret == -20015) {
					dbg.e(String.format("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE", tag));
					//error need exit
					getCamera().dispatchEvent(p2pId, 22, null, ret);
					break;
				} else if (ret == -20016) {
					dbg.e(String.format("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT", tag));
					getCamera().dispatchEvent(p2pId, 22, null, ret);
					break;
				} else if (ret > 0){
                    getCamera().calculateBytesIn(ret);

                        final byte[] data = new byte[ret];
                        System.arraycopy(frameData, 0, data, 0, ret);

                        AVFrame frame = new AVFrame(frameNum[0],(byte)0,frameHeader,data,ret, 0);
                        GosMediaBox.DATA_HEAD gos_head = new GosMediaBox.DATA_HEAD();

                        getCamera().dispatchAudioFrame(p2pId, frame);

                        // Audio frames are recorded as key frames with data type 1, and the sample
                        // rate goes where video puts the frame rate.
                        if (getCamera().checkGMBRecording(false)) {
                            gos_head.iKeyFrame = 1;
                            gos_head.iDataSize = ret;
                            gos_head.iDataType = 1;
                            gos_head.gs_frameRate_samplingRate = frame.getSamplerate();                 // use to get samplerate
                            gos_head.lTime = (((long) frame.timestamp)) & 0xFFFFFFFFL;
                            gos_head.gs_video_cap = frame.frmNo;
                            gos_head.gs_reserved = frame.reserve2;

                            getCamera().writeGMBFrame(GosMediaBox.DATA_HEAD.toBytes(gos_head), 28,
                                    data, ret);
                        }


					continueCount++;


					// One-second byte window, restarted once a second has passed since
					// mCurrTimeMs.
					if (mCurrTimeMs == 0) {
						mBytesCounter = 0;
						mCurrTimeMs = System.currentTimeMillis();
					}

					long t = System.currentTimeMillis() - mCurrTimeMs;
					if (t >= 1000) {
						mCurrTimeMs = System.currentTimeMillis();
						mBytesCounter = 0;
					}

					mBytesCounter += ret;

				} else {
					dbg.i("nothing to do for ret:", ret);
				}
			}
		
			dbg.i(String.format("[%s] Exit", tag));

			// The stop request 769 is sent only if the camera reports audio off.
			if (getCamera() != null && (channel = getCamera().avchannel) >= 0 && !getCamera().isAudioOn()) {
				ioctrl = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
				ret = AVAPIs.avSendIOCtrl(channel, 769, ioctrl);
                getCamera().calculateBytesOut(12);
				dbg.d("ioctrl-send: " + p2pId, session, channel, "AUDIOSTOP:769", ret);
			}
			
        }
		
		private void restart(String tag, byte[] ioctrl) {
			dbg.w("restart audioThread");
			AVAPIs.avSendIOCtrl(channel, 768, ioctrl);
            restartCount++;
		}
		
		/**
		 * Maps audioGainMode to the DSP switch: 1 gives 1, -1 gives 0, and 0 gives 0 on connection
		 * mode 2 and 1 otherwise; other modes leave it unchanged.
		 */
		private void setAudioGain(IpCamera cam) {
			switch (cam.audioGainMode) {
			case 1:
				DSP.nativeDspCtrl(1);
				break;

			case 0:
				DSP.nativeDspCtrl(cam.getConnectionMode() == 2 ? 0 : 1);
				break;

			case -1:
				DSP.nativeDspCtrl(0);
				break;

			default:
				break;
			}
		}

		@Override
		protected boolean interruptOnStop() {
			return false;
		}
		
	}

    /**
     * Polls the main AV channel for control replies and turns each into a parsed response
     * dispatched as an event under its IO type.
     */
    private static class TutkCmdReceiver extends TutkThread {

        TutkCmdReceiver(TutkCamera parent) {
            super(parent);
        }

        /**
         * TutkConnecter replaces the receiver when this returns true, since the receiver keeps the
         * ids it copied when it started.
         */
        public boolean isConnectionChanged(int sessionId, int channelId) {
            return session != sessionId || channel != channelId;
        }

        /**
         * Parses data by ioType into the matching response object. A few types act here as well:
         * 964 is dropped unless push is enabled, 970, 1285 and 1287 replace the camera's
         * abilities, 990 goes to onReTransport without an event, and 998 makes the camera send its
         * time back. Types 956, 4097, 998 and unknown ones are dispatched with a null response.
         */
        private void dispatchResponseEvent(String uid, String tag, int ioType, byte[] data, int length) {
            dbg.i("ioctrl-receiver", uid, tag, "ioctrl=" + ioType, "length=" + length);
            AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp;
            switch (ioType) {
                case 789:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetRcdDurationResp.parse(data);
                    break;
                case 791:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetRcdDurationResp.parse(data);
                    break;
                case 801:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlResp.parse(data);
                    break;
                case 803:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp.parse(data);
                    break;
                case 805:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectResp.parse(data);
                    break;
                case 807:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp.parse(data);
                    break;
                case 817:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp.parse(data);
                    break;
                case 835:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp.parse(data);
                    break;
                case 837:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetWifiResp.parse(data);
                    break;
                case 850:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp.parse(data);
                    break;
                case 881:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp.parse(data);
                    break;
                case 883:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeResp.parse(data);
                    break;
                case 947:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmControlResp.parse(data);
                    break;
                case 949:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmControlResp.parse(data);
                    break;
                case 951:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingResp.parse(data);
                    break;
                case 953:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp.parse(data);
                    break;
                case 955:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingDataResp.parse(data);
                    break;
                case 956:
                case 4097:
                    resp = null;
                    break;
                case 958:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp.parse(data);
                    break;
                case 961:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq.parse(data);
                    break;
                case 963:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetAndriodAlarmMsgResp.parse(data);
                    break;
                case 964:
                    dbg.d("yorkyork IOTYPE_USER_IPCAM_SEND_ANDROID_MOTION_ALARM");
                    if (!getCamera().mPushEnable.get()) {
                        return;
                    }
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSendAndriodAlarmMsg.parse(data);
                    break;
                case 966:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetDeviceAuthenticationInfoResp.parse(data);
                    break;
                case 968:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAuthenticationInfoResp.parse(data);
                    break;
                case 970: {
                    dbg.i("### \u80fd\u529b\u96c61: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY_RESP");
                    AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp abilityResp = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp.parse(data);
                    resp = abilityResp;
                    dbg.w("video-size: src", getCamera().getVideoWidth(), getCamera().getVideoHeight());
                    getCamera().setCameraAbilities(new DeviceAbilityInfoV3(abilityResp));
                    TutkCamera camera = getCamera();
                    dbg.w("video-size: abilities", abilityResp.resolution_flag, abilityResp.resolution_sub_flag,
                            camera.mVideoWidthHD + "x" + camera.mVideoHeightHD,
                            camera.mVideoWidthSD + "x" + camera.mVideoHeightSD);
                    break;
                }
                case 972:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetMonthedEventListResp.parse(data);
                    break;
                case 974:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetDayEventListResp.parse(data);
                    break;
                case 976:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStartResp.parse(data);
                    break;
                case 978:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStopResp.parse(data);
                    break;
                case 980:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlLockRecordFileResp.parse(data);
                    break;
                case 982:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlDelRecordFileResp.parse(data);
                    break;
                case 984:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetManualRecordResp.prese(data);
                    break;
                case 986:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetStorageInfoResp.parse(data);
                    break;
                case 988:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlFormatStorageResp.parse(data);
                    break;
                case 990:
                    getCamera().onReTransport(AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportResp.parse(data));
                    return;
                case 992:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetPirDetectResp.parse(data);
                    break;
                case 994:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetPirDetectResp.parse(data);
                    break;
                case 996:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetTimeParamResp.parse(data);
                    break;
                case 998: {
                    AVIOCTRLDEFs.SMsgAVIoctrlGetTimeParamResp timeResp = AVIOCTRLDEFs.SMsgAVIoctrlGetTimeParamResp.parse(data);
                    if (timeResp != null) {
                        getCamera().setTimeParam(timeResp);
                    }
                    resp = null;
                    break;
                }
                case 1000:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetTemperatureAlarmParamResp.parse(data);
                    break;
                case 1002:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamResp.parse(data);
                    break;
                case 1004:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetLightResp.parseContent(data);
                    break;
                case 1006:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetLightResp.parseContent(data);
                    break;
                case 1008:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetAudioAlarmResp.parseContent(data);
                    break;
                case 1012:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetLightTimeResp.parseContent(data);
                    break;
                case 1014:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetLightTimeResp.parseContent(data);
                    break;
                case 1016:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlResetResp.parseContent(data);
                    break;
                case 1137:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryResp.parse(data);
                    break;
                case 1139:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlSetbatteryAlarmResp.parse(data);
                    break;
                case 1141:
                    resp = AVIOCTRLDEFs.SMsgAVIoctrlGetbatteryAlarmResp.parse(data);
                    break;
                case 1285: {
                    dbg.i("### \u80fd\u529b\u96c62: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY1_RESP");
                    AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2 abilityResp = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2.parse(data);
                    resp = abilityResp;
                    getCamera().setCameraAbilities(new DeviceAbilityInfoV3(abilityResp));
                    break;
                }
                case 1287: {
                    dbg.i("### \u80fd\u529b\u96c63: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY1_RESP");
                    AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV3 abilityResp = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV3.parse(data);
                    resp = abilityResp;
                    getCamera().setCameraAbilities(new DeviceAbilityInfoV3(abilityResp));
                    break;
                }
                default:
                    dbg.e("miss!!!", uid, tag, "ioctrl=" + ioType, "length=" + length);
                    resp = null;
                    break;
            }
            // Every parsed response is tagged with the camera's p2pId before dispatch.
            if (resp != null) {
                resp.uid = getCamera().p2pId;
            }
            getCamera().dispatchEvent(uid, ioType, resp);
        }

        /**
         * Waits without a time limit for the connection, since checkAvChannelAliveAllowTimeout
         * returns true here, then polls avRecvIOCtrl with a 1024-byte buffer. It pauses 800 ms
         * after each poll and 1000 ms after an error, so at most one reply is handled per pause.
         */
        @Override
        public void run() {
            String tag = Thread.currentThread() + "-recv";
            String p2pId = getCamera().p2pId;
            if (!checkAvChannelAlive(tag, p2pId, 23)) {
                dbg.e(p2pId, tag, "fail to run...");
                return;
            }
            this.session = getCamera().sessionId;
            this.channel = getCamera().avchannel;
            int[] ioType = new int[1];
            byte[] ioCtrlBuf = new byte[1024];
            while (running && !Thread.interrupted()) {
                int ret = AVAPIs.avRecvIOCtrl(channel, ioType, ioCtrlBuf, 1024, 5000);
                long delay = 800L;
                try {
                    if (ret > 0) {
                        getCamera().calculateBytesIn(ret);
                        dispatchResponseEvent(p2pId, tag, ioType[0], ioCtrlBuf, ret);
                    } else if (ret != 0) {
                        handleIOCtrlError(ret);
                        delay = 1000L;
                    }
                    ioType[0] = -1;
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    dbg.e(p2pId, tag, e);
                }
            }
        }

        private void handleIOCtrlError(int ret) {
            // receive errors are ignored; the loop keeps polling
        }

        @Override
        protected boolean checkAvChannelAliveAllowTimeout() {
            return true;
        }

        @Override
        protected boolean interruptOnStop() {
            return false;
        }
    }

    /**
     * Owns the session and main AV channel of one camera; the code here writes the camera's
     * sessionId and avchannel only from this class. Its loop reconnects when the session check or
     * a send fails, and sends at most one queued packet per pass.
     */
    private static class TutkConnecter extends TutkThread {
        private TutkCmdReceiver mReceiver;
        private String mSessionInfo;
        private final AtomicBoolean isConnnected = new AtomicBoolean(false);
        /**
         * Connection state as dispatched to listeners: 32769 is set on connecting, -32769 on
         * giving up, and the other values mark steps of session and channel setup.
         */
        private final AtomicInteger mConnectState = new AtomicInteger(32771);
        private int connectedMode = -1;
        private int mRetryCounter = 1;
        private int mRetryDelayed = 0;
        /**
         * Pending requests, accessed under its own lock everywhere; request methods add at the
         * tail and retried packets go back to the head.
         */
        private final LinkedList<TutkPacket> mSendList = new LinkedList<TutkPacket>();

        TutkConnecter(TutkCamera parent) {
            super(parent);
        }

        /**
         * Ignores uid and marks the state disconnected without dispatching an event.
         */
        public void setDisconnectedState(String uid) {
            mConnectState.set(-32769);
        }

        public int getConnectionMode() {
            return connectedMode;
        }

        public boolean isConnnected() {
            return isConnnected.get();
        }

        public int getConnectionState() {
            return mConnectState.get();
        }

        private void updateConnectionSate(String uid, int state) {
            mConnectState.set(state);
            if (getCamera() != null) {
                getCamera().dispatchEvent(uid, state, null);
            }
        }

        /**
         * Loops until a session id is obtained or running ends. Each failure either waits and
         * retries or, for the codes checkIfRecreateSession rejects, marks the camera disconnected
         * and stops the thread. The camera's sessionId is updated on every attempt, negative
         * results included.
         */
        private boolean createSession(String uid) {
            mRetryCounter = 1;
            mRetryDelayed = 1;
            while (running && session < 0 && !Thread.interrupted()) {
                sleepLittle();
                try {
                    int sid = IOTCAPIs.IOTC_Get_SessionID();
                    dbg.i(uid, "IOTC_Get_SessionID=" + sid);
                    dbg.d(uid, "sid=" + sid, "ch=" + channel, "IOTC_Get_SessionID=" + sid);
                    session = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
                    dbg.d(uid, "sid=" + session, "ch=" + channel, "IOTC_Connect_ByUID_Parallel=" + session);
                    getCamera().sessionId = session;
                    if (session < 0) {
                        // Back-off: the pause is mRetryDelayed seconds plus 3, with mRetryDelayed
                        // going 1, 3, 9, 27 and then staying 27.
                        if (checkIfRecreateSession(uid, session)) {
                            updateConnectionSate(uid, 32771);
                            dbg.i("IOTC_CreateSeesion_sleep:" + (mRetryDelayed * 1000 + 3000));
                            Thread.sleep(mRetryDelayed * 1000 + 3000);
                            updateConnectionSate(uid, 32770);
                        } else {
                            updateConnectionSate(getCamera().p2pId, -32769);
                            dbg.w("checkIfReconnect -> IOTYPE_P2P_DISCONNECTED");
                            isConnnected.set(false);
                            running = false;
                        }
                        // After ten retries 33024 is dispatched on every further failure, but the
                        // loop keeps trying while running.
                        if (mRetryCounter <= 10) {
                            mRetryDelayed = Math.min(mRetryDelayed * 3, 27); // 4, 6, 12, then 30 s between attempts
                            mRetryCounter++;
                            continue;
                        }
                        dbg.d("createSession\u91cd\u8bd5\u8d85\u65f6");
                        getCamera().dispatchEvent(uid, 33024, null);
                        continue;
                    }
                    updateConnectionSate(uid, 32772);
                    checkSession(uid);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    dbg.e(uid, "sid=" + session, "ch=" + channel, e);
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    dbg.e(uid, "sid=" + session, "ch=" + channel, e);
                    running = false;
                }
                // Reached after success or after an exception; the loop is left either way.
                break;
            }
            return running && session >= 0;
        }

        /**
         * Opens the main AV client, publishing each result to the camera's avchannel. A failure
         * waits retryDelay seconds, 1, then 2, then 4; after the third wait 33024 is dispatched
         * and creation gives up, so at most three attempts.
         */
        private boolean createAvChannel(String uid, String p2pUser, String p2pPasswd) {
            int[] resend = new int[1];
            resend[0] = -1;
            int[] serverType = new int[1];
            int retryDelay = 1;
            while (running && channel < 0 && !Thread.interrupted()) {
                sleepLittle();
                try {
                    channel = AVAPIs.avClientStart2(session, p2pUser, p2pPasswd, 20, serverType, DEFAULT_AV_CHANNEL, resend);
                    dbg.d(uid, "sid=" + session, "ch=" + channel, "avClientStart2=" + channel,
                            "srvType=" + serverType[0], "resend=" + resend[0]);
                    getCamera().avchannel = channel;
                    Log.d("jack", "while=" + uid + ", channel=" + channel);
                    if (channel >= 0) {
                        updateConnectionSate(uid, 32775);
                        break;
                    }
                    // States 32774 and 32773 bracket the wait between attempts.
                    updateConnectionSate(uid, 32774);
                    Thread.sleep(retryDelay * 1000);
                    updateConnectionSate(uid, 32773);
                    if (retryDelay <= 2) {
                        retryDelay *= 2;
                        continue;
                    }
                    dbg.d("createAvChannel\u91cd\u8bd5\u8d85\u65f6");
                    getCamera().dispatchEvent(uid, 33024, null);
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    dbg.e(uid, "sid=" + session, "ch=" + channel, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    dbg.e(uid, "sid=" + session, "ch=" + channel, e);
                    running = false;
                    break;
                }
            }
            return running && channel >= 0;
        }

        /**
         * Also fills mSessionInfo and connectedMode when the remote address starts with a digit;
         * Mode indexes the modes array, so 2 is "LAN", the value TutkUploader and setAudioGain
         * test. A failed check dispatches 29 and makes the connecter's loop reset.
         */
        public boolean checkSession(String uid) {
            St_SInfo info = new St_SInfo();
            int ret = IOTCAPIs.IOTC_Session_Check(session, info);
            String[] modes = {"P2P", "RLY", "LAN"};
            if (ret == 0) {
                // only digits mark a valid remote address
                if (info.RemoteIP[0] >= '0' && info.RemoteIP[0] <= '9') {
                    String remote = "remote=" + new String(info.RemoteIP).trim();
                    String port = ", port=" + info.RemotePort;
                    String mode = ", mode=" + modes[info.Mode];
                    String nat = ", NAT=" + (int) info.NatType;
                    String sessionInfo = remote + port + mode + nat + ", IOTCVersion=" + Integer.toHexString(info.IOTCVersion);
                    connectedMode = info.Mode;
                    mSessionInfo = sessionInfo;
                }
                return true;
            }
            dbg.i("checkSession-> ret = " + ret);
            getCamera().dispatchEvent(uid, 29, null);
            return false;
        }

        /**
         * Sends a two-byte zero payload with type 255 right after each connection; 6 bytes are
         * counted.
         */
        private void sendDataDelay(String uid) {
            byte[] data = new byte[2];
            int ret = AVAPIs.avSendIOCtrl(channel, 255, data);
            getCamera().calculateBytesOut(6);
            dbg.d("ioctrl-send: " + uid, session, channel, "INNER_SND_DATA_DELAY:255", ret, data[0], data[1]);
        }

        private void checkPtz(String uid, int ptz) {
            int ret = AVAPIs.avSendIOCtrl(channel, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) ptz, (byte) 1));
            getCamera().calculateBytesOut(12);
            dbg.d("ioctrl-send: " + uid, session, channel, "ptz:4097", ret);
        }

        private void getCameraInfo(String uid, int ptz) {
            int ret = AVAPIs.avSendIOCtrl(channel, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) ptz, (byte) 1));
            getCamera().calculateBytesOut(12);
            dbg.d("ioctrl-send: " + uid, session, channel, "ptz:4097", ret);
        }

        /**
         * Only queues: the packet goes out on a later pass of run once connected, or is discarded
         * when run ends.
         */
        public void send(TutkPacket packet) {
            synchronized (mSendList) {
                mSendList.add(packet);
            }
        }

        /**
         * Connection loop. Each pass makes sure a session and channel exist, replaces the command
         * receiver when they changed, announces a new connection once, and then either sends one
         * queued packet or, with none queued, checks the session and sleeps 800 ms. When the loop
         * ends the receiver is stopped, the queue cleared, and channel and session released.
         */
        @Override
        public void run() {
            if (getCamera() == null) {
                running = false;
                dbg.e("getCamera = null!");
                return;
            }
            String p2pId = getCamera().p2pId;
            if (p2pId == null) {
                running = false;
                dbg.e("p2pId = null!");
                return;
            }
            dbg.d("[p2p-start]: " + p2pId);
            String p2pUser = IpCamera.getStringNotNull(getCamera().p2pUser);
            String p2pPasswd = IpCamera.getStringNotNull(getCamera().p2pPasswd);
            isConnnected.compareAndSet(true, false);
            int idleCount = 0;
            while (running && !Thread.interrupted()) {
                TutkCamera camera = getCamera();
                // Both create methods return at once when their id is already valid.
                if (camera == null || !createSession(p2pId) || !createAvChannel(p2pId, p2pUser, p2pPasswd)) {
                    break;
                }
                if (mReceiver == null || mReceiver.isConnectionChanged(session, channel)) {
                    if (mReceiver != null) {
                        mReceiver.stop();
                    }
                    mReceiver = new TutkCmdReceiver(getCamera());
                    mReceiver.start();
                }
                // Runs once per connection: resetChannelAndSession clears isConnnected, so a
                // reconnect repeats state 32769, the delay packet and setClientType(1).
                if (isConnnected.compareAndSet(false, true)) {
                    updateConnectionSate(p2pId, 32769);
                    sendDataDelay(p2pId);
                    getCamera().setClientType(1);
                }
                try {
                    TutkPacket packet = null;
                    try {
                        synchronized (mSendList) {
                            // removeFirst throws on an empty list, which the catch turns into no
                            // packet.
                            packet = mSendList.removeFirst();
                        }
                    } catch (Exception e) {
                        // nothing queued
                    }
                    if (packet == null) {
                        if (!checkSession(p2pId)) {
                            resetChannelAndSession(p2pId);
                            continue;
                        }
                        Thread.sleep(800L);
                        // Every third idle pass, about 2.4 s, a zero is counted so the outgoing
                        // traffic report still closes its buckets.
                        if (++idleCount > 2) {
                            camera.calculateBytesOut(0);
                            idleCount = 0;
                        }
                        continue;
                    }
                    // Sent directly on this thread; 4 bytes beyond the payload are counted on
                    // success.
                    int ret = AVAPIs.avSendIOCtrl(channel, packet.type, packet.data);
                    if (ret == 0) {
                        camera.calculateBytesOut(packet.data.length + 4);
                    }
                    // A failed packet that checkIfResent does not put back is dropped;
                    // checkIfReconnect decides whether the connection is reset.
                    if (ret < 0) {
                        checkIfResent(channel, packet, ret);
                        if (checkIfReconnect(channel, packet, ret)) {
                            resetChannelAndSession(p2pId);
                        }
                        continue;
                    }
                    // 100 ms between sent packets.
                    Thread.sleep(100L);
                    handleIOCtrlSendOK(channel, packet);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
                }
            }
            if (mReceiver != null) {
                mReceiver.stop();
            }
            synchronized (mSendList) {
                mSendList.clear();
            }
            freeChannel();
            freeSession(p2pId);
        }

        /**
         * Channel first, then session; clearing isConnnected makes the next pass announce the
         * connection again.
         */
        private void resetChannelAndSession(String uid) {
            freeChannel();
            freeSession(uid);
            isConnnected.compareAndSet(true, false);
            dbg.i("IOTC_reconnect:session->-1,channel->-1");
        }

        /**
         * Stops the AV client and clears the channel both in this thread and in the camera.
         */
        private void freeChannel() {
            if (channel >= 0) {
                AVAPIs.avClientStop(channel);
                dbg.i("avClientStop", channel);
                channel = -1;
                if (getCamera() != null) getCamera().avchannel = -1;
            }
        }

        private void freeSession(String uid) {
            if (session >= 0) {
                dbg.i("IOTC_Connect_Stop_BySID: " + IOTCAPIs.IOTC_Connect_Stop_BySID(session), uid);
                IOTCAPIs.IOTC_Session_Close(session);
                session = -1;
                if (getCamera() != null) getCamera().sessionId = -1;
            }
        }

        private void checkIfResent(int channelId, TutkPacket packet, int ret) {
            // only the parameter and event list requests are queued again
            if (packet.type == 960 || packet.type == 971) {
                // At the head, so it is the next packet sent; a packet that keeps failing is
                // retried on every pass.
                synchronized (mSendList) {
                    mSendList.addFirst(packet);
                }
            }
        }

        /**
         * Only -20010, -20015 and -20016 mark the camera disconnected and ask for a reset; -20021
         * and every other error keep the connection.
         */
        private boolean checkIfReconnect(int channelId, TutkPacket packet, int ret) {
            if (ret == -20021) {
                return false;
            }
            if (ret != -20010 && ret != -20016 && ret != -20015) {
                return false;
            }
            updateConnectionSate(getCamera().p2pId, -32769);
            dbg.w("checkIfReconnect -> IOTYPE_P2P_DISCONNECTED");
            isConnnected.set(false);
            return true;
        }

        /**
         * -16, -19, -22, -23 and -24 stop session creation; every other failure is retried.
         */
        private boolean checkIfRecreateSession(String uid, int ret) {
            switch (ret) {
                case -16:
                case -19:
                case -22:
                case -23:
                case -24:
                    return false;
                default:
                    return true;
            }
        }

        private void handleIOCtrlSendOK(int channelId, TutkPacket packet) {}
    }

    /**
     * Base for the worker threads here, adding connection waiting and sleep helpers to P2PThread.
     */
    private abstract static class TutkThread extends IpCamera.P2PThread<TutkCamera> {

        public TutkThread(TutkCamera parent, int sessionId, int channelId) {
            super(parent, sessionId, channelId);
        }

        public TutkThread(TutkCamera parent) {
            super(parent, -1, -1);
        }

        /**
         * Waits for both camera ids to be non-negative, sleeping 1, 2, 4, 8 and 16 s, about 31 s
         * per cycle. Returns true as soon as both are valid, and also when the interrupt flag is
         * found set at a check; an interrupt that hits a sleep returns false. After a cycle
         * without them it dispatches failedEvent with retryCount and returns false, unless
         * checkAvChannelAliveAllowTimeout allows another cycle; retryCount wraps to 1 at 10.
         */
        protected boolean checkAvChannelAlive(String tag, String uid, int failedEvent) {
            int retryCount = 0;
            while (true) {
                int retry = 1;
                try {
                    do {
                        if ((getCamera().sessionId >= 0 && getCamera().avchannel >= 0)
                                || Thread.interrupted()) {
                            return true;
                        }
                        dbg.i(tag + " waiting for connection...", getCamera().sessionId,
                                getCamera().avchannel, uid, "retryCount=" + retryCount, "retry=" + retry);
                        Thread.sleep(retry * 1000);
                        retry *= 2;
                    } while (retry < 32);
                    retryCount++;
                    if (!checkAvChannelAliveAllowTimeout()) {
                        getCamera().dispatchEvent(uid, failedEvent, null, retryCount);
                        dbg.i("dispatchEvent:", uid, failedEvent, retryCount);
                        return false;
                    }
                    if (retryCount >= 10) {
                        retryCount = 1;
                    }
                } catch (Exception e) {
                    dbg.e(e);
                    return false;
                }
            }
        }

        /**
         * Swallows an interrupt; the thrown exception leaves the thread's interrupt flag cleared,
         * so a caller's later Thread.interrupted check does not see it.
         */
        protected void sleep(String tag, long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                dbg.i(tag, millis);
            }
        }

        protected void sleepLittle() {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * False makes checkAvChannelAlive give up after one cycle; TutkCmdReceiver overrides it to
         * wait without limit.
         */
        protected boolean checkAvChannelAliveAllowTimeout() {
            return false;
        }

        @Override
        protected boolean restartable() {
            return false;
        }
    }

    /**
     * One queued control request, an IO type and its payload; as an inner class each instance
     * holds a reference to its TutkCamera.
     */
    public class TutkPacket {
        public byte[] data;
        public int type;

        public TutkPacket(int type, byte[] data) {
            this.data = data;
            this.type = type;
        }
    }

}
