/*
 * Abstract base for one P2P camera connection: it holds the device id and credentials, fans out
 * decoded video and audio frames and library events to registered OnMediaEventCallback objects,
 * and reports connection changes to P2PStatusListener objects. Local GMB recording runs in order:
 * startGMBRecording creates the media box, checkGMBRecording arms it on the first key frame,
 * writeGMBFrame writes only while armed, and stopGMBRecording closes it. Device abilities are
 * unpacked into HD and SD frame sizes, and a thumbnail is loaded in the background into a soft
 * reference and then handed to an ImageCallback. Subclasses supply the transport and all device
 * commands, and P2PThread is the base for their worker loops.
 */
package android.zaldefen.media.ipc;

import android.goscam.app.AppImpl;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.AACRecorderCallback;
import android.zaldefen.media.OnMediaEventCallback;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** 访问P2P连接后获得的数据的虚拟接口 */
public abstract class IpCamera implements AACRecorderCallback
{
    /** p2p连接当前状态--离线 */
    public static final int STATUS_OFFLINE = 0;
    /** p2p连接当前状态--已连上 */
    public static final int STATUS_ONLINE = 1;
    /** p2p连接当前状态--正在连接 */
    public static final int STATUS_CONNECTING = 2;
    /** 图像画质 */
    public static enum Quality {
        /**
         * Each quality level carries a one-byte CODE, and unknown and test use 0xff and 0xfe,
         * outside the 0x00 to 0x06 run of the others.
         */
        hd((byte) 0x00),
        sd((byte) 0x01),
        max((byte) 0x02),
        high((byte) 0x03),
        middle((byte) 0x04),
        low((byte) 0x05),
        min((byte) 0x06),
        unknown((byte) 0xff),
        test((byte) 0xfe);
        public final byte CODE;
        private Quality(byte code) {
            CODE = code;
        }
    }
    /** 云台转动命令 */
    public static enum Ptz {
        /**
         * Directions and preset commands each carry a one-byte CODE, and how that code is sent is
         * left to the subclass's sendPtzCtrl methods.
         */
        left((byte) 3),
        right((byte) 6),
        up((byte) 1),
        down((byte) 2),
        /** 载入Preset位置 */
        call_preset((byte) 37),
        /** 记录Preset位置 */
        set_preset((byte) 36);
        public final byte CODE;
        private Ptz(byte code) {
            CODE = code;
        }
    }
    /** P2P底层库厂商 */
    public static enum P2PVendor {ZALDEFEN, TUTK, UNKNOWN}
    
    /**
     * Receives the camera itself and one of the STATUS_ constants whenever notifyStatusChanged
     * runs, on the notifying thread while the listener list is locked.
     */
    public static interface P2PStatusListener {
        <T extends IpCamera> void onP2PStatusChanged(T p2p, int status);
    }
    
    /** 是否能接收Push消息 */
    public AtomicBoolean mPushEnable = new AtomicBoolean(true);
    
    public String p2pUser;
    public String p2pPasswd;
    public String p2pId;
    public int p2pState = STATUS_OFFLINE;
    protected boolean supported;

    /**
     * Written by AsyncImageLoader on a background thread and read in onPostExecute, and because
     * the reference is soft, get() may return null once memory runs low.
     */
    private SoftReference<Bitmap> snapBitmap = null;
    private long mThumbLastModified = -1L;
    private ImageCallback mImgCallback;
    private Map<String, Object> mDataSource;
    private GosMediaBox mMediaBox;
    /**
     * Stays false after startGMBRecording until a key frame passes through checkGMBRecording, and
     * the same object is the lock that guards mMediaBox in stop and write.
     */
    private AtomicBoolean mGMBRecording = new AtomicBoolean(false);
    
    /** 音频增益模式 */
    protected int audioGainMode = 1;
    /** 支持的最高分辨率 */
    protected int mVideoWidthHD;
    protected int mVideoHeightHD;
    /** 支持的最差分辨率 */
    protected int mVideoWidthSD;
    protected int mVideoHeightSD;
    /** 视频码流参数 */
    protected int videoFrameRate;
    protected int videoBitRate;

    protected LinkedList<P2PStatusListener> mStatusLtnList;

    private DeviceAbilityInfoV3 mAbilityInfo;
    protected LinkedList<OnMediaEventCallback> mCallbackList;
    
    /**
     * Both lists are created before addEventCallback runs, since it returns early on a null
     * callback list and also reads the status list; a null callback is simply not added.
     */
    public IpCamera(String p2pId, OnMediaEventCallback callback)
    {
        this.p2pId = p2pId;
        mStatusLtnList = new LinkedList<>();
        mCallbackList = new LinkedList<>();
        addEventCallback(callback);
    }

    /** 监控录像(GMB格式) */
    public boolean startGMBRecording(String saveDirc, String fName)
    {
        // Returns false without touching disk when a path part is empty, any size or frame rate is
        // zero, or a box already exists, so a second start while recording is refused. An old file
        // of the same name is deleted and an empty one created; a failed create is only logged and
        // the box is still built on that path.
        int width = getVideoWidth();
        int height = getVideoHeight();
        int fps = getVideoFrameRate();
        dbg.i("startGMBRecording-> width=" + width, "height=" + height, "fps=" + fps, "path=" + saveDirc + fName);
        if (TextUtils.isEmpty(saveDirc) || TextUtils.isEmpty(fName) || width == 0 || height == 0 || fps == 0 || mMediaBox != null) return false;
        File dir = new File(saveDirc);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(saveDirc + File.separator + fName);
        if (file.exists()) file.delete(); // 删除以前的文件
        try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        mMediaBox = new GosMediaBox(file.getAbsolutePath(), width, height, fps);
        dbg.i("startGMBRecording-> true");
        return true;
    }

    /** 停止GMB录像 */
    public boolean stopGMBRecording()
    {
        // Closing, clearing the flag and dropping the box happen under the lock writeGMBFrame
        // takes, so no frame reaches a closed box, and a later start waits for a key frame again.
        synchronized (mGMBRecording) {
            if (mMediaBox == null) return false;
            mMediaBox.close();
            mGMBRecording.compareAndSet(true, false);
            mMediaBox = null;
        }
        dbg.i("stopGMBRecording->  ");
        return true;
    }

    public boolean checkGMBRecording(boolean isKeyFrame){
        // Arms recording on the first key frame only, and once true it stays true until
        // stopGMBRecording. Example: frames P, P, I, P return false, false, true, true, so the
        // file begins on a key frame.
        if(!mGMBRecording.get() && isKeyFrame) mGMBRecording.compareAndSet(false, true);
        return mGMBRecording.get(); // 是否可以录像
    }

    /** 是否处于监控录像状态(GMB格式) */
    public boolean isGMBRecroding(){
        return mGMBRecording.get();
    }

    /** 写帧数据到GMB格式的视频(已录像成功后才返回TRUE) */
    public boolean writeGMBFrame(byte[] videoBuf, int size, byte[] pcmBuf, int aSize)
    {
        synchronized (mGMBRecording) {
            // Drops the frame and returns false until a box exists and a key frame has armed the
            // flag.
            if(mMediaBox == null || !mGMBRecording.get()) return false;
            mMediaBox.writeMediaFrame(videoBuf, size, pcmBuf, aSize);
        }
        return true;
    }

    /** 设置音频增益模式 */
    public void setAudioGainMode(int mode){
        audioGainMode = mode;
    }
    
    public void addEventCallback(OnMediaEventCallback callback)
    {
        if(mCallbackList == null) return;
        synchronized (mCallbackList) {
            // Rejects null, an object already registered, and one already present in the status
            // listener list, all compared with equals.
            if(callback != null && !mStatusLtnList.contains(callback) && !mCallbackList.contains(callback)){
                mCallbackList.add(callback);
            }
        }
    }

    public void removeEventCallback(OnMediaEventCallback callback)
    {
        if(mCallbackList == null) return;
        synchronized (mCallbackList) {
            mCallbackList.remove(callback);
        }
    }

    protected void dispatchVideoFrame(String p2pId, AVFrame avFrame)
    {
        // Reads the field once into a local, so a release that sets it to null does not affect
        // this loop. Callbacks run on the caller's thread with the list locked, so add and remove
        // calls from other threads wait until the loop ends.
        List<OnMediaEventCallback> list = mCallbackList;
        if(list == null || list.isEmpty()) return;
        synchronized (list) {
            for (OnMediaEventCallback callback : list) {
                callback.onNewVideoFrame(p2pId, avFrame);
            }
        }
    }

    protected void dispatchAudioFrame(String p2pId, AVFrame avAudioFrame)
    {
        // Same pattern as video dispatch, calling onNewAudioFrame instead.
        List<OnMediaEventCallback> list = mCallbackList;
        if(list == null || list.isEmpty()) return;
        synchronized (list) {
            for (OnMediaEventCallback callback : list) {
                callback.onNewAudioFrame(p2pId, avAudioFrame);
            }
        }
    }

    /** 分发来自P2P底层库的事件 */
    protected void dispatchEvent(String p2pId, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp baseResp, Object... extra)
    {
        // The extra arguments reach every callback unchanged as the same varargs array.
        List<OnMediaEventCallback> list = mCallbackList;
        if(list == null || list.isEmpty()) return;
        synchronized (list) {
            for (OnMediaEventCallback l : list) {
                l.onP2PMediaEvent(p2pId, event, baseResp, extra);
            }
        }
    }

    public String getSimpleInfo()
    {
        // Vendor and version come from the subclass, so the text depends on its implementation.
        StringBuilder sb = new StringBuilder();
        sb.append("p2p-info:");
        sb.append(" id=" + p2pId);
        sb.append(", state=" + p2pState);
        sb.append(", vendor=" + getP2PVendor());
        sb.append(", version=" + getP2PVersion());
        return sb.toString();
    }

    public void release()
    {
        // Clears and nulls both lists; afterwards addEventCallback and removeEventCallback return
        // at once and the three dispatch methods return early.
        synchronized (this) {
            synchronized (mCallbackList) { mCallbackList.clear(); }
            mCallbackList = null;

            synchronized (mStatusLtnList) { mStatusLtnList.clear(); }
            mStatusLtnList = null;
        }
    }

    protected void notifyStatusChanged(int p2pState)
    {
        // Passes this camera and the given state; the p2pState field is not updated here.
        synchronized (mStatusLtnList) {
            for(P2PStatusListener l : mStatusLtnList){
                l.onP2PStatusChanged(this, p2pState);
            }
        }
    }

    public void addP2PStatusListener(P2PStatusListener listener)
    {
        synchronized (mStatusLtnList) {
            if(listener != null && !mStatusLtnList.contains(listener)){
                mStatusLtnList.add(listener);
            }
        }
    }

    public void removeP2PStatusListener(P2PStatusListener listener)
    {
        synchronized (mStatusLtnList) {
            mStatusLtnList.remove(listener);
        }
    }
    
    public void connect(String p2pUser, String p2pPasswd) {
        // The credentials are stored in the public fields before the subclass's connect() runs, so
        // that method can read them.
        this.p2pUser = p2pUser;
        this.p2pPasswd = p2pPasswd;
        connect();
    }

    /** 子类的实现要依赖于P2P底层库设备的能力值 */
    public void setCameraAbilities(DeviceAbilityInfoV3 ab)
    {
        // A null argument clears the stored ability info but leaves the four dimensions at their
        // previous values.
        mAbilityInfo = ab;
        if(ab != null){
            int resolut0 = mAbilityInfo.getUn_resolution_0_flag();   //高解析度
            int resolut1 = mAbilityInfo.getUn_resolution_1_flag();   //标准解析度
            // Each flag packs width in the high 16 bits and height in the low 16. Example:
            // 0x07800438 gives width 0x0780 = 1920 and height 0x0438 = 1080; the mask drops any
            // sign bits the arithmetic shift carries in.
            mVideoWidthHD = (resolut0 >> 16) & 0xFFFF;
            mVideoHeightHD = resolut0 & 0xFFFF;
            mVideoWidthSD = (resolut1 >> 16) & 0xFFFF;
            mVideoHeightSD = resolut1 & 0xFFFF;
            dbg.i("### setCameraAbilities: " + mAbilityInfo, p2pId);
        }
    }

    public DeviceAbilityInfoV3 getCameraAbilities() {
        return mAbilityInfo;
    }

    /** 异步加载缩略图回调(方便外部更新自己的view) */
    public void setThumbLoaderCallback(ImageCallback imgCallback, Map<String, Object> dataSource)
    {
        // Both values are read by AsyncImageLoader.onPostExecute, and the map goes back unchanged
        // to onImageLoaded.
        mImgCallback = imgCallback;
        mDataSource = dataSource;
    }

    /** 异步加载缩略图 */
    protected void getThumbAsync(){
        // Each call starts a new AsyncTask, and AsyncTask requires execute() to be called on the
        // main thread.
        new AsyncImageLoader<IpCamera>(this).execute();
    }

    /** 截图(默认通道) */
    public void snapshot(){
        // Uses channel 1 with reserved 0.
        snapshot(1, 0);
    }

    @Deprecated
    public abstract void connect();
    public abstract void disconnect();
    
    @Deprecated
    public abstract void sendPtzCtrl(Ptz ptz);

    /** 手动开始SD录像 */
    public void startSdcardRecording(int streamType){
        // Uses channel 1 with reserved 0, like snapshot().
        startSdcardRecording(1, streamType,  0);
    }

    /** 开始SD录像 */
    public abstract void startSdcardRecording(int begChannel, int streamType, int reserved);

    /** 停止SD录像*/
    public abstract void stopSdcardRecording();
    
    public abstract void setPushEnable(boolean enable);
    
    public abstract int getConnectionState();

    public abstract int getConnectionMode();
    
    @Deprecated
    public abstract void resetPassword(String userId, String password);

    public abstract void setClientType(int client_type);

    public abstract void startVideo();

    public abstract void stopVideo();

    public abstract void startAudio();

    public abstract void stopAudio();

    public abstract boolean isVideoOn();

    public abstract boolean isAudioOn();

    public abstract boolean isOffline();

    public abstract boolean isDownloading();

    public abstract int getAudioBitRate();

    public abstract int getAudioSampleRate();

    public abstract P2PVendor getP2PVendor();

    public abstract String getP2PVersion();

    public abstract boolean isConnnected();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract int getVideoFrameRate();

    public abstract int getVideoBitRate();
    
    public abstract void getDeviceAbility();

    public abstract void getDeviceInfo();
    
    public abstract void setVideoMode(int flip);

    public abstract void getVideoMode();

    public abstract void getEventList();

    public abstract boolean downloadEvent(String date, String timelist);

    public abstract void stopDownloadEvent();

    public abstract void getRecordingTimeLen(int channel);

    public abstract void setRecordingTimeLen(int timeLen);
    
    public abstract void SetPirdetect(int alarm);
    
    public abstract void getPridetect();

    public abstract void getAlarmRingIndex();

    public abstract void setAlarmRingIndex(int ringIndex);

    public abstract void isAlarmRingPlaying();

    public abstract void startPlayAlarmRing();

    public abstract void stopPlayAlarmRing();

    public abstract void startUploadAlarmRing(String path);

    public abstract void stopUploadAlarmRing();
    
    public abstract void getAuthenticationInfo();

    public abstract int setAuthenticationInfo(String username, String password);

    public abstract void getStorageInfo();

    public abstract void formatStorage();

    public abstract void delRecordFile(String fileName);

    public abstract boolean getRecordFileStart(String fileName);

    public abstract void getRecordFileStop();

    public abstract void getTemp();

    public abstract void setTemp(int channel, int measureUnit, double angle1, double angle2);

    public abstract void getAllParam();
    
    public abstract void isMotionDetectEnable();

    public abstract void setMotionDetect(int enable);

    public abstract void isAlarmCtrlEnabled();

    public abstract void setAlarmCtrl(boolean enable);

    public abstract void setQuality(Quality quality);
    
    public abstract boolean isSpeaking();

    public abstract void startSpeaker();

    public abstract void stopSpeaker();

    public abstract void getWifiParams();

    public abstract void setWifiParams(String ssid, String password);

    public abstract void snapshot(int channel, int reserved);

    public abstract void snapshotRemote(int channel, int reserved);

    public abstract void getReTransport(boolean isRtsp, List<Integer> dataChannel);

    public abstract void startRemoteRecording(int channel, int streamType, int recordTime);

    public abstract void stopRemoteRecording();

    public abstract void getEventListByDay(String day, int timeZone);

    public abstract void setManaulRecord(int enable);

    public abstract String getSessionInfo();

    protected abstract boolean checkSeesion(String session);
    
    protected abstract void onReTransport(AVIOCTRLDEFs.SMsgAVIoctrlBaseResp baseResp);

    protected abstract void sendPtzCtrl(byte Code);
    
    public abstract void sendPtzCtrl(AVIOCTRLDEFs.ENUM_PTZCMD cmd);
    
    /** 返回非空字符串(null时返回空串) */
    public static String getStringNotNull(String str)
    {
        return str == null ? "" : str;
    }

    public static interface ImageCallback {
        void onImageLoaded(Map<String, Object> dataSource, Bitmap bitmap);
    }

    /**
     * Base for worker loops bound to one session and channel. The camera is held through a
     * SoftReference, so getCamera returns null once it is cleared or reclaimed, and run() must
     * check for that.
     */
    public static abstract class P2PThread<T extends IpCamera> implements Runnable
    {
        private Thread thread;
        protected volatile boolean running = false;

        protected int session;
        protected int channel;
        protected SoftReference<T> refrence;

        public P2PThread(T p2p, int session, int channel){
            this.session = session; this.channel = channel;
            running = false;
            this.refrence = new SoftReference<>(p2p);
        }

        public T getCamera(){
            return refrence != null && refrence.get() != null ? refrence.get(): null;
        }

        /**
         * True only while the flag is set, a thread object is held and that thread is still alive.
         */
        public boolean isRunning(){return running && thread != null && thread.isAlive();}

        public void start()
        {
            synchronized (this) {
                // When already running, restartable() decides: true stops the loop and launches a
                // fresh thread, and false keeps the current one.
                if(running){
                    if(restartable()) stop();
                    else return;
                }
                running = true;
                thread = new Thread(this);
                thread.start();
            }
        }

        public void stop()
        {
            synchronized (this) {
                // Only clears the flag and drops the thread reference, without interrupting or
                // joining, so run() must poll running to end, and an old loop may still be
                // finishing when start() launches a new one.
                running = false;
                if(thread == null) return;
                thread = null;
            }
        }

        public void release(){
            // After this getCamera returns null, because the reference is cleared and dropped.
            stop();
            if(refrence != null) {
                refrence.clear();
                refrence = null;
            }
        }

        protected boolean restartable(){return true;}/** 重启线程的条件 */
        protected boolean interruptOnStop(){return true;}
    }

    /** 异步加载缩略图 */
    protected static class AsyncImageLoader<T extends IpCamera> extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so a pending task does not keep the camera alive.
         */
        private WeakReference<T> camRef;
        AsyncImageLoader(T ipc) {
            this.camRef = new WeakReference<T>(ipc);
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            IpCamera ipc = camRef.get();
            if (ipc == null) return null;
            // getStringNotNull keeps a null id from producing a file named null.jpg; the name
            // becomes just .jpg instead.
            final String path = AppImpl.getWorkingDir("thumb") + getStringNotNull(ipc.p2pId) + ".jpg";
            File file = new File(path);
            // When no file exists, snapBitmap is left as it was, so onPostExecute may still report
            // an earlier thumbnail.
            if (!file.exists()) {
                return null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            /** RGB_565 */
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = false;
            opts.inSampleSize = 3;
            opts.inJustDecodeBounds = false;
            Bitmap tempBmp = BitmapFactory.decodeFile(path, opts);
            // Clears only the old SoftReference wrapper and then asks for a collection; the old
            // Bitmap object itself is not recycled here.
            if (ipc.snapBitmap != null) {/** 进一步释放Bitmap的像素空间 */
                ipc.snapBitmap.clear();
                System.gc();
            }
            ipc.snapBitmap = new SoftReference<>(tempBmp);
            ipc.mThumbLastModified = file.lastModified();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            IpCamera ipc = camRef.get();
            if (ipc == null) return;
            // 未设置回调或缩略图文件不存在时不通知
            if (ipc.mImgCallback == null || ipc.snapBitmap == null) return;
            // Runs on the main thread; get() may return null if decoding failed or the soft
            // reference was reclaimed, so the callback must handle a null bitmap.
            ipc.mImgCallback.onImageLoaded(ipc.mDataSource, ipc.snapBitmap.get());
        }
    }

}
