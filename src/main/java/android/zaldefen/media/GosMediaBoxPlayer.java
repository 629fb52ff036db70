/*
 * Plays a GosMediaBox file in a full-screen activity built from a title row, a video area and a
 * control row with elapsed time, a seek bar and total time. It can be started through play() or by
 * an intent that carries the path as an extra or as its data URI. On each resume a reader thread
 * opens the box and pushes frames back through the callback methods. Video frames go to the H.264
 * view and move the seek bar on the UI thread, and audio frames go through a pipe to an AAC player
 * thread. Pause detaches the callback and stops both threads before the view pauses.
 */
package android.zaldefen.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.ipc.GosMediaBox;
import android.zaldefen.view.ViewsUtils;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.uudom.media.VideoRatio;
import android.uudom.view.VideoViewImpl;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.ref.WeakReference;

/**
 * 播放GosMediaBox 文件的类，可直接启动，也可使用这个api播放
 */
public class GosMediaBoxPlayer extends Activity implements GosMediaBox.OnGosMediaBoxCallback, SeekBar.OnSeekBarChangeListener {
    private VideoViewImpl mVideoView;
    private AudioPlayer mAudioPlayer;
    private GosMediaBoxReader mGosMediaBoxReader;

    private RelativeLayout mTitleContainer;
    private RelativeLayout mVideoViewContainer;
    private LinearLayout mVideoContrl;
    private TextView mTxtStart, mTxtEnd;
    private SeekBar mSeekBar;

    private TextView mTxtTitle;

    private String mPath;
    /**
     * Gate for video display that stays false until a key frame arrives after each resume or
     * pause, so decoding starts on a key frame.
     */
    private boolean mFirstIFrame = false;
    private static final int DEF_PLAYER_BGCOLOR = 0xff000000;
    private static final int DEF_TITLE_BGCOLOR = 0xffffffff;
    private static final int DEF_TITLE_TXTCOLOR = 0xff000000;
    /**
     * Sentinel meaning keep the TextView's own size; onCreate calls setTextSize only when a
     * different value arrives.
     */
    private static final float DEF_TITLE_TXTSIZE = -1;

    public static final String EXTRA_GMBPATH = "gmbp_path";
    public static final String EXTRA_GMBP_TITLE_BGCOLOR = "gmbp_title_bgcolor";
    public static final String EXTRA_GMBP_TITLE_TXTCOLOR = "gmbp_title_txtcolor";
    public static final String EXTRA_GMBP_TITLE_TXTSIZE = "gmbp_title_txtsize";
    public static final String EXTRA_GMBP_PLAYER_BGCOLOR = "gmbp_player_bgcolor";

    /**
     * Launches with the defaults: white title bar, black title text, black player background and
     * the view's own text size.
     */
    public static void play(Context c, String path) {
        play(c, path, DEF_TITLE_BGCOLOR, DEF_TITLE_TXTCOLOR, DEF_TITLE_TXTSIZE, DEF_PLAYER_BGCOLOR);
    }

    /**
     * Packs every style option into extras that onCreate reads back with the same defaults. The
     * path may be null, and onCreate then falls back to the intent's data URI.
     */
    public static void play(Context c, String path, int titleBgColor, int titleTxtColor, float titleTxtSize, int playerBgColor) {
        Intent it = new Intent(c, GosMediaBoxPlayer.class);
        it.putExtra(EXTRA_GMBPATH, path);
        it.putExtra(EXTRA_GMBP_TITLE_BGCOLOR, titleBgColor);
        it.putExtra(EXTRA_GMBP_TITLE_TXTCOLOR, titleTxtColor);
        it.putExtra(EXTRA_GMBP_TITLE_TXTSIZE, titleTxtSize);
        it.putExtra(EXTRA_GMBP_PLAYER_BGCOLOR, playerBgColor);
        c.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        int titleHeight = ViewsUtils.dp2px(this, 48);
        int controlHeight = ViewsUtils.dp2px(this, 60);

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);

        mTitleContainer = new RelativeLayout(this);
        container.addView(mTitleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        mVideoViewContainer = new RelativeLayout(this);
        // The title row and the control row each take one title height, and the video area gets
        // the screen height minus three of them; a 1920 px screen with a 144 px title height gives
        // 1920 - 432 = 1488 px.
        final LinearLayout.LayoutParams vdProp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, metric.heightPixels - (titleHeight*3));
        container.addView(mVideoViewContainer, vdProp);
        mVideoContrl = new LinearLayout(this);
        final LinearLayout.LayoutParams lvvc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        container.addView(mVideoContrl, lvvc);
        // The texts get controlHeight as their width and MATCH_PARENT as their height, and the
        // seek bar gets WRAP_CONTENT height and the screen width left over.
        reSetContrlView(ViewGroup.LayoutParams.MATCH_PARENT, metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, controlHeight);


        mTxtTitle = new TextView(this);
        mTxtTitle.setText("");
        mTxtTitle.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams vParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleContainer.addView(mTxtTitle, vParam);

        mVideoView = new VideoViewImpl(this);
        vParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoViewContainer.addView(mVideoView, vParam);

        setContentView(container);
        Intent it = getIntent();
        if (it == null)
            return;

        int title_bgcolor = it.getIntExtra(EXTRA_GMBP_TITLE_BGCOLOR, DEF_TITLE_BGCOLOR);
        int title_txtcolor = it.getIntExtra(EXTRA_GMBP_TITLE_TXTCOLOR, DEF_TITLE_TXTCOLOR);
        float title_txtsize = it.getFloatExtra(EXTRA_GMBP_TITLE_TXTSIZE, DEF_TITLE_TXTSIZE);
        int playerBgColor = it.getIntExtra(EXTRA_GMBP_PLAYER_BGCOLOR, DEF_PLAYER_BGCOLOR);

        container.setBackgroundColor(playerBgColor);
        mTitleContainer.setBackgroundColor(title_bgcolor);
        mTxtTitle.setTextColor(title_txtcolor);
        if (title_txtsize != DEF_TITLE_TXTSIZE)
            mTxtTitle.setTextSize(title_txtsize);

        mPath = it.getStringExtra(EXTRA_GMBPATH);
        if (TextUtils.isEmpty(mPath)) {
            Uri data = it.getData();
            if (data != null)
                mPath = data.getPath();
        }

        // Created once here, and onResume reopens the file on it each time.
        mGosMediaBoxReader = new GosMediaBoxReader(this);

    }
    /**
     * Clip length from the box header, used as the seek bar maximum and formatted as
     * minutes:seconds.
     */
    private int mTime;
    /**
     * Timestamp base, lTime/1000 of the first video frame; 0 means it has not been taken yet.
     */
    private long mFristTs;

    /**
     * Appends the start text, the seek bar and the end text to mVideoContrl in that order. The
     * seek bar gets widthOffset less two text widths and 10 px for its two 5 px margins, so a 1080
     * px width with 180 px texts leaves 710 px. Each call adds three more views.
     */
    protected void reSetContrlView(int layoutParamHeight, int widthOffset, int widthium, int txtWidth) {
        LinearLayout.LayoutParams layoutParamStart = new LinearLayout.LayoutParams(txtWidth, layoutParamHeight);
        mTxtStart = new TextView(this);
        mTxtStart.setGravity(Gravity.LEFT);
        mVideoContrl.addView(mTxtStart, layoutParamStart);

        LinearLayout.LayoutParams seekParam = new LinearLayout.LayoutParams(widthOffset - txtWidth * 2 - 10, widthium);
        seekParam.leftMargin = 5;
        seekParam.rightMargin = 5;
        mSeekBar = new SeekBar(this);
        mVideoContrl.addView(mSeekBar, seekParam);
        mSeekBar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams layoutParamEnd = new LinearLayout.LayoutParams(txtWidth, layoutParamHeight);
        mTxtEnd = new TextView(this);
        mTxtEnd.setGravity(Gravity.RIGHT);
        mVideoContrl.addView(mTxtEnd, layoutParamEnd);
        mTxtStart.setText("00:00");
        mTxtEnd.setText("00:00");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that after a pause the view waits for a fresh key frame before decoding.
        mFirstIFrame = false;

        if (mVideoView != null)
            mVideoView.onResume();

        if (mPath != null) {
            // Shows only the file name without extension when the path has a slash, does not end
            // in one and has .gmb after the last slash, so /sdcard/rec/clip.gmb shows clip;
            // otherwise the whole path is shown.
            if (mPath.contains("/") && !mPath.endsWith("/") && mPath.indexOf(".gmb") > mPath.lastIndexOf("/")) {
                mTxtTitle.setText(mPath.substring(mPath.lastIndexOf("/") + 1, mPath.indexOf(".gmb")));
            } else
                mTxtTitle.setText(mPath);
        }

        // A fresh AudioPlayer is built each time, because stop() leaves mStopped set for good and
        // a stopped instance can't play again.
        if (mAudioPlayer != null)
            mAudioPlayer.stop();
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.start();

        // setPath closes any box opened on an earlier resume and opens the file on a new
        // GosMediaBox; the callback is set before start() so the first frames reach this activity.
        mGosMediaBoxReader.setPath(mPath);
        mGosMediaBoxReader.setCallback(this);
        // Header values exist only if a box was opened; vtsEnd - vtsBegin of 1125 - 1000 = 125
        // shows as 02:05.
        if (mGosMediaBoxReader.mGMBox != null) {
            mTime = mGosMediaBoxReader.mGMBox.vtsEnd - mGosMediaBoxReader.mGMBox.vtsBegin;
            mTxtEnd.setText(getCurrentTime(mTime));
            mSeekBar.setMax(mTime);
            mSeekBar.setProgress(0);
        }
        mGosMediaBoxReader.start();
    }

    /**
     * Splits a count of seconds into minutes and seconds, and minutes do not wrap at 60, so 3725
     * gives 62:05.
     */
    private String getCurrentTime(int sum) {
        if (sum == 0)
            return "00:00";
        else
            return String.format("%02d:%02d", (sum / 60), (sum % 60));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFirstIFrame = false;
        // The callback is cleared before the threads stop, so frames read in between are dropped
        // instead of reaching paused views.
        mGosMediaBoxReader.setCallback(null);

        if (mAudioPlayer != null)
            mAudioPlayer.stop();
        // stop() joins the reader thread, so onPause waits until the read loop has exited.
        mGosMediaBoxReader.stop();

        if (mVideoView != null)
            mVideoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last opened box; onPause only stops the reader thread.
        if (mGosMediaBoxReader != null && mGosMediaBoxReader.mGMBox != null)
            mGosMediaBoxReader.mGMBox.close();
    }

    /**
     * Runs an AAC player on its own thread fed through a pipe: write() pushes raw frame bytes into
     * the output end from the reader thread, and run() hands the input end to AACPlayer.
     */
    private static class AudioPlayer implements Runnable {
        protected volatile boolean mAudioRecving = false;
        private volatile AACPlayer mAudioPlayer;
        private Thread mAudioPlayThread;
        private PipedOutputStream mAudioStream;
        private volatile boolean mIsAudioPlaying = false;
        private volatile boolean mStopped = false;

        public AudioPlayer() {
        }

        /**
         * Ignored while playing; otherwise any earlier thread is interrupted and replaced.
         */
        void start() {
            if (mIsAudioPlaying)
                return;

            if (mAudioPlayThread != null)
                mAudioPlayThread.interrupt();

            mAudioPlayThread = new Thread(this);
            mAudioPlayThread.start();
        }

        /**
         * Stops the player and keeps run from starting playback later. The thread is interrupted
         * and dropped, so a later start creates a new one.
         */
        void stop() {
            mStopped = true;
            if (mAudioPlayer != null)
                mAudioPlayer.stop();
            mIsAudioPlaying = false;
            if (mAudioPlayThread != null)
                mAudioPlayThread.interrupt();

            mAudioPlayThread = null;
        }

        /**
         * Frames are dropped until the player reports it has started and after any stop.
         * PipedOutputStream.write blocks while the pipe buffer is full, so a slow player also
         * holds up the reader thread that delivers frames.
         */
        void write(GosMediaBox.GMBFrame af) {
            if (!mIsAudioPlaying || af == null || af.dataBuf == null)
                return;

            if (mAudioStream != null) {
                try {
                    mAudioStream.write(af.dataBuf);
                } catch (IOException e) {
                    dbg.e(e);
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void run() {

            // The pipe is built on the playback thread, and write() skips frames while
            // mAudioStream is still null.
            mAudioStream = new PipedOutputStream();
            PipedInputStream audioInputStream = new PipedInputStream();
            try {
                audioInputStream.connect(mAudioStream);
            } catch (IOException e) {
                e.printStackTrace();
                dbg.e(e);
            }

            // Every stop, exception or interrupt callback clears mIsAudioPlaying. That makes
            // write() drop frames.
            mAudioPlayer = new AACPlayer(92, 384, new AACPlayerCallback() {
                @Override
                public void playerStarted() {
                    // If stop() came while the player was starting, the flag stays false and
                    // playback is halted at once.
                    mIsAudioPlaying = !mStopped;
                    if (mStopped)
                        mAudioPlayer.stop();
                }

                @Override
                public void playerPCMFeedBuffer(boolean isPlaying, int audioBufSize, int audioPacketSize) {

                }

                @Override
                public void playerStopped(int perf) {
                    dbg.e("called");
                    mIsAudioPlaying = false;
                }

                @Override
                public void playerException(Throwable t) {
                    dbg.e("called");
                    mIsAudioPlaying = false;
                }

                @Override
                public void playerMetadata(String key, String value) {
                    dbg.e("called");
                }

                @Override
                public void playerAudioTrackCreated(AudioTrack audioTrack) {
                    dbg.e("called");
                }

                @Override
                public void playerInterrupted() {
                    dbg.e("called");
                    mIsAudioPlaying = false;
                }
            });
            try {
                // The flag is raised before play() so write() accepts frames while play() runs,
                // unless stop() has already been called.
                mIsAudioPlaying = !mStopped;
                if (mIsAudioPlaying)
                    mAudioPlayer.play(audioInputStream);
                dbg.i("====>");
            } catch (Exception e) {
                dbg.e(e);
                e.printStackTrace();
                mIsAudioPlaying = false;
            }
            // Both pipe ends are closed once play() returns or throws, so any later write fails
            // with an IOException that write() logs.
            try {
                audioInputStream.close();
            } catch (IOException e) {
                dbg.e(e);
                e.printStackTrace();
            }
            try {
                if (mAudioStream != null)
                    mAudioStream.close();
            } catch (IOException e) {
                dbg.e(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on the reader thread, and the frame goes straight to the pipe with no pacing.
     */
    @Override
    public void onNewAudioFrame(GosMediaBox.GMBFrame tmpAf) {
        dbg.i(tmpAf.gs_frameRate_samplingRate, tmpAf.iKeyFrame, tmpAf.isKeyFrame, tmpAf.iDataSize);
        if (mAudioPlayer != null)
            mAudioPlayer.write(tmpAf);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Called on the reader thread for each video frame.
     */
    @Override
    public void onNewVideoFrame(final GosMediaBox.GMBFrame tmpVf) {
        // Once a key frame opens the gate it stays open until the next resume or pause.
        if (!mFirstIFrame && tmpVf.isKeyFrame)
            mFirstIFrame = true;
        // A first frame with lTime 5000000 sets the base to 5000, and a later frame with lTime
        // 5065000 then gives current 65, shown as 01:05.
        if (mFristTs==0)
            mFristTs= tmpVf.lTime/1000;
        // The seek bar and the text belong to the UI thread, so the update is posted there with
        // the frame captured for the runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               int current= (int) (tmpVf.lTime/1000-mFristTs);
                dbg.i("setProgress  sum:"+mTime,"current:"+current);
                mSeekBar.setProgress(current);

                mTxtStart.setText(getCurrentTime(current));
            }
        });
        // Frames that arrive before the first key frame are not sent to the view.
        if (mFirstIFrame && mVideoView != null)
            mVideoView.displayH264Frame(tmpVf.dataBuf, tmpVf.iDataSize, tmpVf.isKeyFrame, (int) tmpVf.lTime, tmpVf.width, tmpVf.height, -1);
    }

    /**
     * Owns the open box and the thread that reads it. The activity is held only through a weak
     * reference, which setPath uses to set the video ratio.
     */
    private static class GosMediaBoxReader implements Runnable {
        public GosMediaBox mGMBox;
        private GosMediaBox.OnGosMediaBoxCallback mGmbCallback;
        private volatile boolean mRunning;
        private Thread mThread;
        private WeakReference<GosMediaBoxPlayer> mWeakAct;

        public GosMediaBoxReader(GosMediaBoxPlayer p) {
            mWeakAct = new WeakReference<GosMediaBoxPlayer>(p);
        }

        /**
         * Closes the previous box before opening a new one, then sets the view's ratio from the
         * box's vwidth and vheight if the activity is still alive.
         */
        void setPath(String path) {
            if (mGMBox != null)
                mGMBox.close();

            if (path != null)
                mGMBox = new GosMediaBox(path);

            if (mWeakAct != null) {
                GosMediaBoxPlayer act = mWeakAct.get();
                if (act != null && mGMBox != null) {
                    VideoRatio vratio = VideoRatio.parse(mGMBox.vwidth, mGMBox.vheight);
                    if (act.mVideoView != null) {
                        dbg.e("ratio=" + vratio);
                        act.mVideoView.setRatio(vratio);
                    }
                }
            }
        }

        /**
         * The loop reads this field for each frame, so clearing it takes effect on the next frame.
         */
        void setCallback(GosMediaBox.OnGosMediaBoxCallback callback) {
            mGmbCallback = callback;
        }

        /**
         * No-op while the loop runs or when no box is open. Any earlier thread is interrupted
         * before a new one starts.
         */
        void start() {
            if (mRunning || mGMBox == null)
                return;

            if (mThread != null)
                mThread.interrupt();
            mRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        /**
         * mRunning is cleared before the interrupt because catching InterruptedException during
         * the loop's sleep clears the interrupt flag, so the loop relies on mRunning to exit.
         * join() then waits for the thread to end.
         */
        void stop() {
            if (!mRunning)
                return;
            mRunning = false;
            if (mThread == null)
                return;

            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mThread = null;
        }

        @Override
        public void run() {
            // Ends when readMediaFrame returns null, when stop() clears mRunning, or on an
            // interrupt seen between frames.
            while (mRunning && !Thread.interrupted()) {
                GosMediaBox.GMBFrame tmpFrame = mGMBox.readMediaFrame();

                if (tmpFrame == null) {
                    mRunning = false;
                    break;
                }

                switch (tmpFrame.iDataType) {
                    case 0: // video
                        if (mGmbCallback != null) {
                            mGmbCallback.onNewVideoFrame(tmpFrame);

                            try {
                                // Pacing comes from the video frame rate alone: at 25 fps each
                                // video frame waits 40 ms, while audio frames pass with no delay.
                                // With no callback set there is no sleep, so frames are read as
                                // fast as they come.
                                Thread.sleep(1000 / mGMBox.vfps);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1: // audio
                        if (mGmbCallback != null)
                            mGmbCallback.onNewAudioFrame(tmpFrame);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
