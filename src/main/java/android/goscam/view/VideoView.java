/*
 * Plays live camera video either in one large single player or in a panel of four viewports, each
 * tied to a camera id loaded from DbHelper. In single mode, pushBuffer queues frames in
 * mAVFrameLinkedList. A background thread started by resume polls them, paces them by timestamp
 * and feeds them to a GosMediaPlayer, whose YUV420 output callback is drawn by a GlRenderer on the
 * GL surface. In multiple mode, frames go straight to the matching VideoViewImpl. Taps and double
 * taps on the single player step through a two-level zoom held in mScaleStyle, and onMeasure sizes
 * the player for the current orientation and fit mode.
 */
package android.goscam.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.AVFrameLinkedList;
import android.goscam.media.DSP;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.goscam.view.surface.GLFrameSurface;
import android.goscam.view.surface.GlRenderer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.uudom.media.OnTakePhotoCallback;
import android.uudom.media.OnVideoRecorderCallback;
import android.uudom.media.VideoRatio;
import android.uudom.view.OnTranslationRequestListener;
import android.uudom.view.VideoViewImpl;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.zaldefen.view.CoverView;
import android.zaldefen.view.ViewsUtils;

import com.obravia.avplayer.GosMediaPlayer;
import com.obravia.avplayer.contact.DecType;
import com.obravia.avplayer.jni.AvPlayerCodec;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.PlayerActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.DevicePickerDialog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Description: IP摄像机视频视图
 * 
 * 可显示单个或并行显示多个视频(Multiple Display)
 * 
 * 多画面中各播放口的设备可由{@link #setupOrDropCamera(int) 设置或移除}
 */
public class VideoView extends RelativeLayout implements View.OnClickListener, DevicePickerDialog.OnDevicePickerListener {

    private static final boolean DBG_ONMEASURE = false;


	/***适放规则****/
	/**适放规则：按视频比例适放，如果视频比例与分辨率比例不一致，则要黑边*/
	private static final int ADJUSTED_MODE_EDGE = 0;
	/**适放规则：拉伸强制占满全屏*/
	private static final int ADJUSTED_MODE_FULLSCREEN = 1;
	/**适放规则：使用图像本身的宽高度显示*/
	private static final int ADJUSTED_MODE_REGION = 2;
	/** 适放规则：按视频比例放大占满全屏，超出部分不显示*/
	private static final int ADJUSTED_MODE_EDGE_FULLSCREEN = 3;
	/**
	 * Length in milliseconds of the shrink-and-fade snapshot animation built in
	 * SnapshotAnimationSet.
	 */
	public static final long DURATION_ANIMATE_SNAPSHOT = 200;
    /**
     * While false, init, showControlBar and resetChildrenVisibility all keep the audio button
     * hidden.
     */
    private static final boolean SHOW_AUDIO_BUTTON = false;
    /**
     * Keys for mViewState: save writes both entries and reload reads them back.
     */
    private static final String KEY_AUDIO_ENABLED = "audio_enabled";
    private static final String KEY_VIDEO_RATIO = "ratio";
	/**
	 * Pixel threshold used by onTouchEvent: under it on both axes a touch is a tap, at or above it
	 * on the longer axis it is a swipe.
	 */
	private static final int MOVE_DISTANCE_LIMIT = 50;
	/**
	 * Capacity given to AVFrameLinkedList when pushBuffer creates the single-mode frame queue.
	 */
	private static final int MAX_VIDEO_CACHED_FRAME_COUNT = 100;
	private static final boolean FIXED_VIEWPORT_SIZE_ON_POTRIAL = true;
	/**
	 * Read only in landscape by onMeasure, which passes it to adjustToScreenSize.
	 */
	private int mAdjutedMode = ADJUSTED_MODE_EDGE_FULLSCREEN;//使用适放规则
	/**
	 * Set by onDoubleVideoview before each zoom step; scaleSurface reads it to decide whether the
	 * surface offset must be reset to 0.
	 */
	private int mLastScaleStyle;   //上一次的放大样式
	private SnapshotAnimationSet mSnapshotAnimationSet;
    public enum SCALE_STYLE{
        DEFAULT,
        CENTER,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        CENTER_CENTER,
        CENTER_LEFT_TOP,
        CENTER_LEFT_BOTTOM,
        CENTER_RIGHT_TOP,
        CENTER_RIGHT_BOTTOM,
        LEFT_TOP_CENTER,
        LEFT_TOP_LEFT_TOP,
        LEFT_TOP_LEFT_BOTTOM,
        LEFT_TOP_RIGHT_TOP,
        LEFT_TOP_RIGHT_BOTTOM,
        LEFT_BOTTOM_CENTER,
        LEFT_BOTTOM_LEFT_TOP,
        LEFT_BOTTOM_LEFT_BOTTOM,
        LEFT_BOTTOM_RIGHT_TOP,
        LEFT_BOTTOM_RIGHT_BOTTOM,
        RIGHT_TOP_CENTER,
        RIGHT_TOP_LEFT_TOP,
        RIGHT_TOP_LEFT_BOTTOM,
        RIGHT_TOP_RIGHT_TOP,
        RIGHT_TOP_RIGHT_BOTTOM,
        RIGHT_BOTTOM_CENTER,
        RIGHT_BOTTOM_LEFT_TOP,
        RIGHT_BOTTOM_LEFT_BOTTOM,
        RIGHT_BOTTOM_RIGHT_TOP,
        RIGHT_BOTTOM_RIGHT_BOTTOM
        }
	private static final boolean SHOW_FRAME_NO = false; //是否显示帧数信息
	private static final boolean SHOW_NET_BYTES_IO = false;

	/**
	 * Zoom codes kept in mScaleStyle. 0 is unzoomed and 1 to 5 are the 2x regions. A 4x code is
	 * the 2x code times ten plus the region tapped next, so LEFT_BOTTOM (3) followed by RIGHT_TOP
	 * (4) gives 3*10+4 = 34, LEFT_BOTTOM_RIGHT_TOP.
	 */
	public static final int DEFAULT = 0;
	public static final int CENTER = 1;
	public static final int LEFT_TOP = 2;
	public static final int LEFT_BOTTOM = 3;
	public static final int RIGHT_TOP = 4;
	public static final int RIGHT_BOTTOM = 5;

	/**
	 * Two-level codes built by judgeFourfoldScaleType: the tens digit is the first region and the
	 * units digit the second, and scaleSurface maps each one to an offset of the 4x surface.
	 */
	public static final int CENTER_CENTER = 11;
	public static final int CENTER_LEFT_TOP = 12;
	public static final int CENTER_LEFT_BOTTOM = 13;
	public static final int CENTER_RIGHT_TOP= 14;
	public static final int CENTER_RIGHT_BOTTOM= 15;
	public static final int LEFT_TOP_CENTER = 21;
	public static final int LEFT_TOP_LEFT_TOP = 22;
	public static final int LEFT_TOP_LEFT_BOTTOM = 23;
	public static final int LEFT_TOP_RIGHT_TOP = 24;
	public static final int LEFT_TOP_RIGHT_BOTTOM = 25;
	public static final int LEFT_BOTTOM_CENTER = 31;
	public static final int LEFT_BOTTOM_LEFT_TOP = 32;
	public static final int LEFT_BOTTOM_LEFT_BOTTOM = 33;
	public static final int LEFT_BOTTOM_RIGHT_TOP = 34;
	public static final int LEFT_BOTTOM_RIGHT_BOTTOM = 35;
	public static final int RIGHT_TOP_CENTER = 41;
	public static final int RIGHT_TOP_LEFT_TOP = 42;
	public static final int RIGHT_TOP_LEFT_BOTTOM = 43;
	public static final int RIGHT_TOP_RIGHT_TOP = 44;
	public static final int RIGHT_TOP_RIGHT_BOTTOM = 45;
	public static final int RIGHT_BOTTOM_CENTER = 51;
	public static final int RIGHT_BOTTOM_LEFT_TOP = 52;
	public static final int RIGHT_BOTTOM_LEFT_BOTTOM = 53;
	public static final int RIGHT_BOTTOM_RIGHT_TOP = 54;
	public static final int RIGHT_BOTTOM_RIGHT_BOTTOM = 55;

	/**
	 * Host hooks; reConnect is invoked by the retry button wired up in init.
	 */
	public interface OnMediaContralCallback {
		/**
		 * 重连按钮按下
		 */
		void reConnect();

		/**
		 *  视频窗口按下音频按钮
		 */
		boolean onAudioControl(boolean audioStatus);
	}
	/**
	 * Fired by setVideoFocus when a viewport click switches from the multiple panel to single
	 * mode.
	 */
	public interface OnmMoreToSingleListener{
		/**
		 * 从多画面窗口单击，转到单画面时触发
		 * @param tutkCamera
		 * @param p2pId
		 */
		void onMoreToSing(TutkCamera tutkCamera,String p2pId);
	}

	/**
	 * Notified by scaleSurface after every zoom step and by onConfigurationChanged when the zoom
	 * is reset to DEFAULT.
	 */
	public interface OnScaleStyleChangeListener{
		/**
		 * 放大/缩小后的回调
		 * @param isEnlarged true:放大了，　false:缩小了
		 */
		void onScaleChanged(boolean isEnlarged,int style);
	}

	public static interface VideoQualityChangedCallback {
        void onVideoQualityChanged(boolean isHD);
    }
    
	/**
	 * Number of viewports; the arrays from init hold four entries, and loops over them use either
	 * this constant or a literal 4.
	 */
	private static final int MAX_INSTANCES = 4;

    /**
     * Private Bundle that save fills and reload reads; it lives only as long as this view object.
     */
    private Bundle mViewState;
    
    /**
     * Parallel arrays indexed by viewport 0 to 3 and filled in init, so slot i of each belongs to
     * one viewport. A null entry in mP2PUids means no camera is bound there. Slot 0 holds the main
     * camera id, which is also the key for the database rows.
     */
    private View[] mVideoSurfaceContainers = null;
    private VideoViewImpl[] mVideoSurfaces = null;
    private ImageView[] mVideoImageViews = null;
	private Button[] mOptBtns = null;
	private TutkCamera[] mTutkCameras = null;
	private String[] mP2PUids;
	
	private DbHelper mDbHelper;
	private ActivityBase mActivity;
	
	// volatile: set by the camera thread, read by the decode thread
	private volatile AVFrameLinkedList<AVFrame> mAVFrameLinkedList;
    /**
     * Quality of the last frame seen by pushBuffer; -1 means none yet, so the first frame of any
     * other quality builds a media player. The decode thread resets it to -1 when it exits so the
     * next session rebuilds the player.
     */
    private int currentVideoQuality = -1;
	private boolean isSurfaceViewReadly =false;
    
	/**
	 * Loop flag for the decode thread: resume sets it, pause clears it, and the thread reads it on
	 * each pass, hence volatile.
	 */
	private volatile boolean running;

	/**当前有焦点的窗口*/
	private int mDisplayFocused = -1;
	
	/**当时是单画面或多画面*/
	private boolean mSingleDisplay = true;
    /**
     * Current zoom code, one of the int constants above; DEFAULT means the GL surface is unzoomed.
     */
    private int mScaleStyle = DEFAULT;

	/**
	 * Aspect used by onMeasure in landscape; changed by setVideoRatio and by reload.
	 */
	private VideoRatio mVideoRatio = VideoRatio.VR_720x576;
    /**
     * Only a flag here: it gates setAudioIncrease and chooses the audio button background.
     */
    private boolean mIsAudioEnabled = false;


	/**带宽信息视图*/
    private NetSpeedView mNetSpeedView;
    /**封面视图*/
    private CoverView mCoverView;

    /**音频按钮*/
    private ImageButton mBtnAudio;
    private Button mBtnRetryCon;

	/**
	 * Looked up by id on every call instead of being cached in a field.
	 */
	private final VideoViewImpl getSinglePlayer(){
		return (VideoViewImpl) findViewById(R.id.videosurface);
	}

	/**
	 * Surface the decoder output is drawn on; the first decode thread fetches it once and keeps it
	 * in singleGlSurfaceView.
	 */
	private GLFrameSurface getSingleGlSurfaceView(){
		return (GLFrameSurface) findViewById(R.id.gl_surface_view	);
	}

	
	/**
	 * Touch-down position saved by onTouchEvent and compared with the release point on ACTION_UP.
	 */
	private float startX;
	private float startY;

	/**
	 * Classifies each gesture when the finger lifts, using only the down and up points; moves in
	 * between are only logged. Down, move and swipe return true so this view keeps receiving the
	 * gesture, while a tap returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				dbg.d("touch down") ;
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				dbg.d( "touch move");
				break;
			case MotionEvent.ACTION_UP:
				dbg.d(  "touch up");
				float endX = event.getX();
				float endY = event.getY();
				float dx = endX - startX;
				float dy = endY - startY;
				float absX = Math.abs(dx);
				float absY = Math.abs(dy);
				// Any touch that moves less than 50 px on both axes counts as a tap. On is_voox
				// and is_zaldefen_app builds it drives the zoom cycle.
				if(absX<MOVE_DISTANCE_LIMIT&&absY<MOVE_DISTANCE_LIMIT){
					if(getResources().getBoolean(R.bool.is_voox)||getResources().getBoolean(R.bool.is_zaldefen_app)){
						onDoubleVideoview(endX,endY);
					}
					return false;
				} else if (absX >= absY && absX >= MOVE_DISTANCE_LIMIT) {
					if (dx > 0) {
						if (mOnTranslationRequestListener != null) {
							mOnTranslationRequestListener.onTranslationRequest(VideoViewImpl.TRANS_RIGHT);//向右滑动
						}
					} else {
						if(mOnTranslationRequestListener!=null){
							mOnTranslationRequestListener.onTranslationRequest(VideoViewImpl.TRANS_LEFT);//向左滑动
						}
					}
				} else if (absY > absX && absY >= MOVE_DISTANCE_LIMIT){
					if (dy > 0) {
						if(mOnTranslationRequestListener!=null){
							mOnTranslationRequestListener.onTranslationRequest(VideoViewImpl.TRANS_DOWN);//向下滑动
						}
					} else {
                        if(mOnTranslationRequestListener!=null){
							mOnTranslationRequestListener.onTranslationRequest(VideoViewImpl.TRANS_UP);//向上滑动
						}
					}

				}

				break;
		}
		return true ;
	}

    /**
     * Advances the zoom cycle. Unzoomed goes to a 2x region picked from the tap, a 2x region goes
     * to a 4x sub-region unless is_RCA is set, and anything else returns to DEFAULT. If the player
     * image view has no size yet, the judge methods leave mScaleStyle unchanged, but scaleSurface
     * is still called with isEnlarged true.
     */
    private void onDoubleVideoview(float x,float y){
        mLastScaleStyle = mScaleStyle;
        boolean isEnlarged=true;
        if(mScaleStyle==DEFAULT){
            judgeDoubleScaleType(x,y);
        }else if((mScaleStyle==CENTER||
                mScaleStyle==LEFT_TOP||
                mScaleStyle==LEFT_BOTTOM||
                mScaleStyle==RIGHT_TOP||
                mScaleStyle==RIGHT_BOTTOM)
                && !getResources().getBoolean(R.bool.is_RCA)){
            judgeFourfoldScaleType(x, y);
        }else{
            mScaleStyle=DEFAULT;
            isEnlarged=false;
        }
        scaleSurface(isEnlarged);
        dbg.d("mira 双击事件生效");
    }

	/**
	 * Needs singleGlSurfaceView, which the decode thread assigns. Zooming in doubles the surface's
	 * current size; zooming out divides it by 4 (back from 4x), or by 2 on is_RCA builds, where
	 * zoom stops at 2x. Example: a 1000x600 surface zoomed to RIGHT_BOTTOM becomes 2000x1200 and
	 * is placed at (-1000, -600), so its lower-right quarter fills the view.
	 */
	private void scaleSurface(boolean isEnlarged){
		int surfaceWidth = singleGlSurfaceView.getWidth();
		int surfaceHeight = singleGlSurfaceView.getHeight();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) singleGlSurfaceView.getLayoutParams();
		if(isEnlarged){
			layoutParams.width = 2*surfaceWidth;
			layoutParams.height = 2*surfaceHeight;
		}else{
            if(getResources().getBoolean(R.bool.is_RCA)){
				layoutParams.width = surfaceWidth/2;
				layoutParams.height = surfaceHeight/2;
            }else{
            layoutParams.width = surfaceWidth/4;
			layoutParams.height = surfaceHeight/4;
            }
		}
		singleGlSurfaceView.setLayoutParams(layoutParams);
		// Offsets are fractions of the new size and use integer division before the multiply, so
		// 1001/8*3 gives 375. For RIGHT_BOTTOM_RIGHT_BOTTOM on a 1000-wide view the surface is
		// 4000 wide, and setX(-4000/4*3) = -3000 leaves its last quarter on screen.
		switch (mScaleStyle){
			// At 2x, shifting by a quarter of the new size shows the middle half: a 2000-wide
			// surface at -500 shows 500 to 1500.
			case CENTER:
				singleGlSurfaceView.setX(-layoutParams.width/4);
                singleGlSurfaceView.setY(-layoutParams.height/4);
				break;
			// The top-left region needs no shift, so the surface keeps whatever position it
			// already has.
			case LEFT_TOP:
				break;
			case LEFT_BOTTOM:
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case RIGHT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				break;
			case RIGHT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			// At 4x, 3/8 of the size leaves the middle quarter of the image visible: a 4000-wide
			// surface at -1500 shows 1500 to 2500.
			case CENTER_CENTER:
				singleGlSurfaceView.setX(-layoutParams.width/8*3);
				singleGlSurfaceView.setY(-layoutParams.height/8*3);
				break;
			case CENTER_LEFT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/4);
				singleGlSurfaceView.setY(-layoutParams.height/4);
				break;
			case CENTER_LEFT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/4);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case CENTER_RIGHT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(-layoutParams.height/4);
				break;
			case CENTER_RIGHT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case LEFT_TOP_CENTER:
				singleGlSurfaceView.setX(-layoutParams.width/8);
				singleGlSurfaceView.setY(-layoutParams.height/8);
				break;
			case LEFT_TOP_LEFT_TOP:
				singleGlSurfaceView.setX(0);
				singleGlSurfaceView.setY(0);
				break;
			case LEFT_TOP_LEFT_BOTTOM:
				singleGlSurfaceView.setX(0);
				singleGlSurfaceView.setY(-layoutParams.height/4);
				break;
			case LEFT_TOP_RIGHT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/4);
				singleGlSurfaceView.setY(0);
				break;
			case LEFT_TOP_RIGHT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/4);
				singleGlSurfaceView.setY(-layoutParams.height/4);
			break;
			case LEFT_BOTTOM_CENTER:
				singleGlSurfaceView.setX(-layoutParams.width/8);
				singleGlSurfaceView.setY(-layoutParams.height/8*5);
				break;
			case LEFT_BOTTOM_LEFT_TOP:
				singleGlSurfaceView.setX(0);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case LEFT_BOTTOM_LEFT_BOTTOM:
				singleGlSurfaceView.setX(0);
				singleGlSurfaceView.setY(-layoutParams.height/4*3);
				break;
			case LEFT_BOTTOM_RIGHT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/4);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case LEFT_BOTTOM_RIGHT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/4);
				singleGlSurfaceView.setY(-layoutParams.height/4*3);
				break;
			case RIGHT_TOP_CENTER:
				singleGlSurfaceView.setX(-layoutParams.width/8*5);
				singleGlSurfaceView.setY(-layoutParams.height/8);
				break;
			case RIGHT_TOP_LEFT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(0);
				break;
			case RIGHT_TOP_LEFT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(-layoutParams.height/4);
				break;
			case RIGHT_TOP_RIGHT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/4*3);
				singleGlSurfaceView.setY(0);
				break;
			case RIGHT_TOP_RIGHT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/4*3);
				singleGlSurfaceView.setY(-layoutParams.height/4);
				break;
			case RIGHT_BOTTOM_CENTER:
				singleGlSurfaceView.setX(-layoutParams.width/8*5);
				singleGlSurfaceView.setY(-layoutParams.height/8*5);
				break;
			case RIGHT_BOTTOM_LEFT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case RIGHT_BOTTOM_LEFT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/2);
				singleGlSurfaceView.setY(-layoutParams.height/4*3);
				break;
			case RIGHT_BOTTOM_RIGHT_TOP:
				singleGlSurfaceView.setX(-layoutParams.width/4*3);
				singleGlSurfaceView.setY(-layoutParams.height/2);
				break;
			case RIGHT_BOTTOM_RIGHT_BOTTOM:
				singleGlSurfaceView.setX(-layoutParams.width/4*3);
				singleGlSurfaceView.setY(-layoutParams.height/4*3);
				break;
		}
		singleGlSurfaceView.getWidth();
		singleGlSurfaceView.getHeight();
		/*从放大状态恢复时复位坐标*/
		if(mLastScaleStyle!=DEFAULT){
		    // Leaving a zoom resets the offset: on is_RCA builds after any zoom, otherwise only
		    // after a 4x code (above RIGHT_BOTTOM). From 2x on other builds the tap has zoomed
		    // further, and the switch above has already placed the surface.
		    if(getResources().getBoolean(R.bool.is_RCA)){
                singleGlSurfaceView.setX(0);
                singleGlSurfaceView.setY(0);
            }else if(mLastScaleStyle>RIGHT_BOTTOM){
                singleGlSurfaceView.setX(0);
                singleGlSurfaceView.setY(0);
            }
		}
        // Called after the layout change with the new code; isEnlarged false means the step
        // returned to DEFAULT.
        if(mScaleChangeListener!=null){
			mScaleChangeListener.onScaleChanged(isEnlarged,mScaleStyle);
		}
	}

	/**
	 * Lets a host that receives configuration changes itself forward them; runs the same zoom
	 * reset as onConfigurationChanged.
	 */
	public void screenOritationChanged(Configuration newConfig) {
		onConfigurationChanged(newConfig);
	}

	/**
	 * 恢复放大前的画面大小并复位偏移
	 */
	public void saveState() {
		// Divides the current size by 2 for a 2x code and by 4 for a 4x code, which undoes the
		// doubling done by scaleSurface, and clears the translation. mScaleStyle itself is left as
		// it was.
		if(mScaleStyle != DEFAULT) {
			int surfaceWidth = singleGlSurfaceView.getWidth();
			int surfaceHeight = singleGlSurfaceView.getHeight();
			ViewGroup.LayoutParams layoutParams = singleGlSurfaceView.getLayoutParams();
			if(mScaleStyle <= RIGHT_BOTTOM) {
				layoutParams.width = surfaceWidth/2;
				layoutParams.height = surfaceHeight/2;
			} else {
				layoutParams.width = surfaceWidth/4;
				layoutParams.height = surfaceHeight/4;
			}
			singleGlSurfaceView.setLayoutParams(layoutParams);
			singleGlSurfaceView.setTranslationX(0);
			singleGlSurfaceView.setTranslationY(0);
		}
	}

	/**配置改变后将画面恢复为默认大小*/
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
        // super is only called with a non-null config; screenOritationChanged passes through
        // whatever it is given.
        if(newConfig!=null){
            super.onConfigurationChanged(newConfig);
        }
            // Posted so it runs after the pending layout, when getWidth and getHeight report the
            // new size. The GL surface then takes the view's full size, its offset and the zoom
            // code are cleared, and the listener is told zoom is off.
            post(new Runnable() {
                @Override
                public void run() {
                    int sw = getWidth();
                    int sh = getHeight();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) singleGlSurfaceView.getLayoutParams();
                    mScaleStyle=DEFAULT;
                    layoutParams.width = sw;
                    layoutParams.height = sh;
                    singleGlSurfaceView.setX(0);
                    singleGlSurfaceView.setY(0);
                    singleGlSurfaceView.setLayoutParams(layoutParams);
                    if(mScaleChangeListener!=null){
                        mScaleChangeListener.onScaleChanged(false,DEFAULT);
                    }
                }
            });
	}

	/**根据双击位置确定二倍放大的区域*/
	private void judgeDoubleScaleType(float x, float y) {
		// Splits the player image view into a 4x4 grid of quarter cells: the middle 2x2 block is
		// CENTER, corner cells map to their corner, and other edge cells go to the corner of their
		// half. Example on 400x400: a tap at (350, 150) is neither central nor a corner cell, and
		// x > 200 with y <= 200 gives RIGHT_TOP. A tap exactly on the vertical midline outside the
		// block, such as (200, 50), matches nothing and leaves the code unchanged.
		ImageView iv = getSinglePlayerIv();
		int width = 0;
		int height = 0;
		if(iv != null) {
			width = iv.getWidth();
			height = iv.getHeight();
		}
		if(width == 0 || height == 0) return;

		float quarterW = width / 4;
		float quarterH = height / 4;
		if(x >= quarterW && x <= quarterW * 3 && y >= quarterH && y <= quarterH * 3) {
			mScaleStyle = CENTER;
		} else if(x < quarterW && y < quarterH) {
			mScaleStyle = LEFT_TOP;
		} else if(x < quarterW && y > quarterH * 3) {
			mScaleStyle = LEFT_BOTTOM;
		} else if(x > quarterW * 3 && y < quarterH) {
			mScaleStyle = RIGHT_TOP;
		} else if(x > quarterW * 3 && y > quarterH * 3) {
			mScaleStyle = RIGHT_BOTTOM;
		} else if(x > quarterW * 2) {
			mScaleStyle = y > quarterH * 2 ? RIGHT_BOTTOM : RIGHT_TOP;
		} else if(x < quarterW * 2) {
			mScaleStyle = y > quarterH * 2 ? LEFT_BOTTOM : LEFT_TOP;
		}
	}

	/**根据双击位置确定在当前放大区域上再次放大的区域*/
	private void judgeFourfoldScaleType(float x, float y) {
		// Same grid as judgeDoubleScaleType, but the region is added as a units digit to the
		// current 2x code: CENTER (1) followed by a lower-left tap gives 1*10+3 = 13,
		// CENTER_LEFT_BOTTOM. onDoubleVideoview only calls it when mScaleStyle is 1 to 5.
		ImageView iv = getSinglePlayerIv();
		int width = 0;
		int height = 0;
		if(iv != null) {
			width = iv.getWidth();
			height = iv.getHeight();
		}
		if(width == 0 || height == 0) return;

		float quarterW = width / 4;
		float quarterH = height / 4;
		if(x >= quarterW && x <= quarterW * 3 && y >= quarterH && y <= quarterH * 3) {
			mScaleStyle = mScaleStyle * 10 + CENTER;
		} else if(x < quarterW && y < quarterH) {
			mScaleStyle = mScaleStyle * 10 + LEFT_TOP;
		} else if(x < quarterW && y > quarterH * 3) {
			mScaleStyle = mScaleStyle * 10 + LEFT_BOTTOM;
		} else if(x > quarterW * 3 && y < quarterH) {
			mScaleStyle = mScaleStyle * 10 + RIGHT_TOP;
		} else if(x > quarterW * 3 && y > quarterH * 3) {
			mScaleStyle = mScaleStyle * 10 + RIGHT_BOTTOM;
		} else if(x > quarterW * 2) {
			mScaleStyle = mScaleStyle * 10 + (y > quarterH * 2 ? RIGHT_BOTTOM : RIGHT_TOP);
		} else if(x < quarterW * 2) {
			mScaleStyle = mScaleStyle * 10 + (y > quarterH * 2 ? LEFT_BOTTOM : LEFT_TOP);
		}
	}

	/**
	 * Asks the single player in single mode, otherwise the focused viewport.
	 */
	public boolean isRecordingEnabled(){
		return getFocusedVideoView().isRecordingEnabled();
	}

	/**
	 * Frame info text, hidden by init.
	 */
	private TextView mFrameInfoTv;

    /**
     * Every constructor ends in init, which inflates the layout and fills the viewport arrays.
     */
    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    /**
     * The four-argument View constructor exists only from API 21, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    
    private TextView mTxtRecordOsd;
	/**
	 * Set through setHander; the blink thread in startRecShow posts to it, so it must be set
	 * before that thread starts.
	 */
	private Handler mHandler;
	private boolean mIsRecording;
	private Thread mUpdateRecThread;

    private TextView mTxtMediaState;
	private ImageView mImgSnapshot;
	private long mLastClickTime;

	private long mTimeLastClicked = -1L;
	/**
	 * State for SINGLE_CLICK_PERFORMER: the id of the last clicked view and a double-click flag
	 * that the runnable clears after acting.
	 */
	private int mIdLastClicked = -1;
	private boolean mIsDoubleClick = false;

	/**按最近一次点击的控件执行单击操作*/
	private final Runnable SINGLE_CLICK_PERFORMER = new Runnable() {
		@Override
		public void run() {
			// Maps the saved id to the same actions as onClick, but uses the one-argument
			// setVideoFocus, so a viewport tap handled here never switches to single mode. With
			// the id at -1 no case matches, and only the log and the flag reset run.
			switch(mIdLastClicked) {
			case R.id.btn_viewport_opt1:
				setupOrDropCamera(1);
				break;
			case R.id.btn_viewport_opt2:
				setupOrDropCamera(2);
				break;
			case R.id.btn_viewport_opt3:
				setupOrDropCamera(3);
				break;
			case R.id.videosurface0:
				setVideoFocus(0);
				break;
			case R.id.videosurface1:
				setVideoFocus(1);
				break;
			case R.id.videosurface2:
				setVideoFocus(2);
				break;
			case R.id.videosurface3:
				setVideoFocus(3);
				break;
			}
			// getResourceEntryName throws for an invalid id, so -1 is logged as plain text
			// instead.
			dbg.i("mIsDoubleClick:=" + mIsDoubleClick,
					mIdLastClicked == -1 ? "-1=id" : getResources().getResourceEntryName(mIdLastClicked));
			mIsDoubleClick = false;
		}
	};

	/**
	 * Gesture callbacks that log events; none of them changes zoom, focus or playback.
	 */
	private final GestureDetector.SimpleOnGestureListener mSimpleGestureLtn = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public void onLongPress(MotionEvent e) {
			dbg.i("onSingleTapConfirmed");
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			dbg.i("onSingleTapConfirmed");
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			dbg.i("onSingleTapUp");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			dbg.w("mira 快速滑动, 断定几个触点: " + e1.getPointerCount() + ", " + e2.getPointerCount());
			if(e2 != null && e1 != null) {
				dbg.w("快速滑动, 断定几个触点: " + e1.getPointerCount() + ", " + e2.getPointerCount());
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				Math.abs(dx);
				Math.abs(dy);
			}
			return true;
		}
	};

	/** is22: SDK低于18时为true, 使用软解码显示 */
	private void checkCompat(VideoViewImpl vvi, boolean is22) {
    	// Below API 18 (where MediaMuxer first appears) the player avoids the MediaCodec muxer and
    	// shows its software-decode surface; from 18 on it does the reverse.
    	vvi.setUseMediaCodecMuxer(!is22);
    	vvi.setSoftDecSurfaceVisible(is22);
    }
    
    /**
     * Allocates the four-slot arrays, inflates widget_videolayout into this view and wires each
     * viewport's surface, image view and option button to onClick. Later methods index these
     * arrays, so init must complete before resume or setDisplayMode. The setVideoFocus(0) call
     * returns at once here, because no camera id is loaded yet.
     */
    protected void init(Context context, AttributeSet attrs) {    	
        mVideoSurfaces = new VideoViewImpl[4];
        mVideoSurfaceContainers = new View[4];
        mVideoImageViews = new ImageView[4];
        mOptBtns = new Button[4];
        mTutkCameras = new TutkCamera[4];        
        mP2PUids = new String[4];
        
        mViewState = new Bundle();
        
        inflate(context, R.layout.widget_videolayout, this);
        
        int[] vvConIds = new int[]{R.id.vvcontainer_0, R.id.vvcontainer_1, R.id.vvcontainer_2, R.id.vvcontainer_3};
        int[] vvIds = new int[]{R.id.videosurface0, R.id.videosurface1, R.id.videosurface2, R.id.videosurface3};
        int[] vviIds = new int[]{R.id.videoimageview0, R.id.videoimageview1, R.id.videoimageview2, R.id.videoimageview3};
        int[] btnIds = new int[]{R.id.btn_viewport_opt1, R.id.btn_viewport_opt1, R.id.btn_viewport_opt2, R.id.btn_viewport_opt3};
        
        // True below API 18 (JELLY_BEAN_MR2); it picks the software path in checkCompat.
        boolean is22 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
        
        for(int i=0; i<4; i++) {
        	mVideoSurfaceContainers[i] = findViewById(vvConIds[i]);
        	VideoViewImpl vvi = mVideoSurfaces[i] = (VideoViewImpl) findViewById(vvIds[i]);
        	vvi.setOnClickListener(this);
        	
        	ImageView iv = mVideoImageViews[i] = (ImageView) findViewById(vviIds[i]);
        	iv.setOnClickListener(this);
        	
        	checkCompat(vvi, is22);
        	
        	(mOptBtns[i] = (Button) findViewById(btnIds[i])).setOnClickListener(this);
        }
        
        // The single player gets the same API check as the four viewports.
        VideoViewImpl vvi = getSinglePlayer();
        checkCompat(vvi, is22);
        
        setVideoFocus(0);
        
        mCoverView = (CoverView) findViewById(R.id.coverview);
        mNetSpeedView=(NetSpeedView) findViewById(R.id.netspeedview);
		mFrameInfoTv = (TextView) findViewById(R.id.tv_frame_info);
        mBtnAudio = (ImageButton) findViewById(R.id.btn_audio_ctrl);
		mImgSnapshot = (ImageView) findViewById(R.id.img_snapshot);
        mTxtRecordOsd = (TextView) findViewById(R.id.txt_osd);
        mTxtMediaState = (TextView) findViewById(R.id.txt_media_state);
        mBtnRetryCon = (Button) findViewById(R.id.btn_retry_connect);
        
		//重连
        mBtnRetryCon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnMediaContralCallback != null) {
					mOnMediaContralCallback.reConnect();
				}
			}
		});

        if (!SHOW_AUDIO_BUTTON) {
			mBtnAudio.setVisibility(GONE);
		}

        //use landscape for default
		mNetSpeedView.setOrientation(LinearLayout.HORIZONTAL);
		/*隐藏网络流量*/
		mNetSpeedView.setVisibility(View.INVISIBLE);

		mFrameInfoTv.setVisibility(View.INVISIBLE);
    }
    
        
    
	private final void setVideoFocus(int idx) {
		setVideoFocus(idx, false);//默认为非用户点击
	}
	
	/**
	 * GONE rather than INVISIBLE so the hidden button takes no layout space.
	 */
	public void setReConnectBtnShow(boolean show) {
		if(show) {
			mBtnRetryCon.setVisibility(View.VISIBLE);
		} else {
			mBtnRetryCon.setVisibility(View.GONE);
		}
	}
	
	private final void setVideoFocus(int idx, boolean isClicked) {
		// Selecting the focused viewport again toggles its option button. With a camera bound, a
		// visible button becomes hidden and is labelled drop_camera, while an already hidden one
		// stays hidden with setup_camera text; with no camera the button shows setup_camera. A
		// non-click stops here.
		if(mDisplayFocused == idx) {					
			int vis = mOptBtns[idx].getVisibility();
			int textId = R.string.setup_camera;
			if(mP2PUids[idx] != null) {
				if(vis != View.GONE) {
					textId = R.string.drop_camera;
					vis = View.GONE;
				}
			} else {
				vis = View.VISIBLE;
			}
			mOptBtns[idx].setText(textId);
			mOptBtns[idx].setVisibility(vis);
			if(!isClicked) return;
		}
		
		//该播放口未关联摄像机
		if(mP2PUids[idx] == null) {
			return;
		}
		mDisplayFocused = idx;
		if(isClicked) {
			setDisplayMode(true);
			if(mMoreToSingleListener!=null){
				mMoreToSingleListener.onMoreToSing(mTutkCameras[idx],mP2PUids[idx]);
			}
		}
	}
	
    /**
     * 未关联摄像机时弹出设备选择对话框，否则释放该播放口并停止摄像机传输
     * @param idx 播放口序号
     */
    private void setupOrDropCamera(int idx) {
    	// Focuses the viewport first as a non-click, so the mode is not switched. An empty
    	// viewport opens DevicePickerDialog when an activity is attached, passing the main id, all
    	// ids and the target index; the choice returns through onDevicePicked. A bound viewport is
    	// released: its camera is stopped and both its id and camera slots are set to null.
    	setVideoFocus(idx);
		if (mP2PUids[idx] == null) {
	    	if(mActivity != null) {
	    		DevicePickerDialog.show(mActivity, mP2PUids[0], mP2PUids, idx, this);
	    	}
		} else {
			mOptBtns[idx].setText(R.string.setup_camera);
			stopIpCamera(mTutkCameras[idx]);
	        mP2PUids[idx] = null;
	        mTutkCameras[idx] = null;
		}
    }

    /**
     * Option buttons set up or drop a camera; surface taps focus a viewport as a click, which also
     * switches to single mode. Image view taps arrive here too but match no case.
     */
    @Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_viewport_opt1:
			setupOrDropCamera(1);
			break;
		case R.id.btn_viewport_opt2:
			setupOrDropCamera(2);
			break;
		case R.id.btn_viewport_opt3:
			setupOrDropCamera(3);
			break;
		case R.id.videosurface0:
			setVideoFocus(0, true);
			break;
		case R.id.videosurface1:
			setVideoFocus(1, true);
			break;
		case R.id.videosurface2:
			setVideoFocus(2, true);
			break;
		case R.id.videosurface3:
			setVideoFocus(3, true);
			break;
		}
	}

	@Override
	public void onDevicePicked(String fromUid, int toIdx, Device added) {
		// Returns for an index outside 0 to 3 or a device without a uid. Slots 1 to 3 store the
		// uid against the main id; slot 0 is the main id itself, so nothing is stored for it.
		dbg.e("fromUid=" + fromUid, "toidx=" + toIdx, "added=" + added);
		if(toIdx < 0 || toIdx >= 4 || added == null || added.uid == null)
			return;
		mP2PUids[toIdx] = added.uid;
		mOptBtns[toIdx].setText(R.string.drop_camera);
		if(mDbHelper != null) {
			switch(toIdx) {
			case 0: break;
			case 1: 
				mDbHelper.setPlayerUid1(mP2PUids[0], added.uid);
				break;
			case 2:
				mDbHelper.setPlayerUid2(mP2PUids[0], added.uid);
				break;
			case 3:
				mDbHelper.setPlayerUid3(mP2PUids[0], added.uid);
			}
		}
		
		// startIpCamera skips a null camera, so a failed lookup leaves the viewport silent.
		mTutkCameras[toIdx] = AppLocal.getIpCamera(mP2PUids[toIdx]);
		startIpCamera(mTutkCameras[toIdx], mSingleDisplay);
	}
    
    /**
     * 设置显示模式
     * 
     * 单画面时停止非焦点播放口的摄像机
     * 
     * @param singleDisplay
     */
	public void setDisplayMode(boolean singleDisplay) {
    	// Single mode shows the single player, hides the panel and all viewports, starts the
    	// focused camera and stops every other one. Multiple mode shows every viewport and starts
    	// all bound cameras. Each branch records the mode in DbHelper when one is attached.
    	mSingleDisplay = singleDisplay;
    	if(mSingleDisplay) {
    		// With no focus yet (-1), viewport 0 is used.
    		int idx = mDisplayFocused < 0 ? 0 : mDisplayFocused;
    		if(mDbHelper != null) {
    			mDbHelper.setPlayerModeSingle(mP2PUids[idx]);
    		}
    		getMultiplePlayerContainer().setVisibility(View.GONE);
    		getSinglePlayer().setVisibility(View.VISIBLE);
    		startIpCamera(mTutkCameras[idx], mSingleDisplay);
    		//load __last__ screen.thumb
    		setLastSenceFilePath(mVideoSurfaces[idx], mP2PUids[idx]);
    		for(int i=0; i<MAX_INSTANCES; i++) {
    			mVideoSurfaces[i].setVisibility(View.GONE);
    			mVideoImageViews[i].setVisibility(View.GONE);
    			if(i != idx) {
    				stopIpCamera(mTutkCameras[i]);
    			}
    		}
    	} else {
    		if(mDbHelper != null) {
    			mDbHelper.setPlayerModeMultiple(mP2PUids[0]);
    		}
    		getMultiplePlayerContainer().setVisibility(View.VISIBLE);
    		getSinglePlayer().setVisibility(View.GONE);
    		for(int i=0; i<MAX_INSTANCES; i++) {
    			mVideoSurfaces[i].setVisibility(View.VISIBLE);
    			mVideoImageViews[i].setVisibility(View.VISIBLE);
    			startIpCamera(mTutkCameras[i], mSingleDisplay);
    		}
    	}
    }
    
    /**
     * 获取焦点播放口上IP摄像机
     * @return
     */
    public TutkCamera getFocusedCamera() {
    	// The focus falls back to 0 on first use, so the result is null when viewport 0 has no
    	// camera.
    	if(mDisplayFocused == -1) {
    		mDisplayFocused = 0;
    	}
    	return mTutkCameras[mDisplayFocused];
    }
    
    private final ImageView getSinglePlayerIv() {
    	return (ImageView) findViewById(R.id.video_iv);
    }
    
    private final View getMultiplePlayerContainer() {
    	return findViewById(R.id.multiviews_panel);
    }    
    
    /**当前有焦点的窗口*/
	public VideoViewImpl getFocusedVideoView() {
		// In single mode this is always the single player, whatever viewport holds focus; in
		// multiple mode mDisplayFocused must be 0 to 3 for the array access.
		VideoViewImpl vvi;
		if(mSingleDisplay) {
			vvi = getSinglePlayer();
		} else {
			vvi = mVideoSurfaces[mDisplayFocused];
		}
		return vvi;
	}  
    
    private static final void startIpCamera(TutkCamera camera, boolean startAudio) {
    	// A null camera, as in an empty viewport, is skipped, so callers can pass any slot.
    	if(camera != null) {
    		camera.startVideo();
    		camera.getAllParam();
        camera.isAlarmRingPlaying();
    	}
    }
    
	/**
	 * Stops video, audio and speaker; a null camera is ignored.
	 */
	private static final void stopIpCamera(TutkCamera camera) {
		if(camera == null) return;
		
		camera.stopVideo();
		camera.stopAudio();
		camera.stopSpeaker();
    }
	
	/**
	 * Builds the thumbnail path as the thumb working dir followed by <p2pId>.jpg, the same path
	 * that saveLasetScene writes.
	 */
	private static final void setLastSenceFilePath(VideoViewImpl vvi, String p2pId) {
		vvi.setLastSenceFilePath(AppLocal.getWorkingDir("thumb").concat(p2pId).concat(".jpg"));
	}
	
	/**
	 * Single mode always gives 0. In multiple mode it is the first viewport whose id equals p2pId;
	 * an unknown or null id also gives 0, so such frames go to viewport 0.
	 */
	public final int matchIndex(String p2pId) {		
		int matchid = 0;
		if(!mSingleDisplay) {
			for(int i=0; i<MAX_INSTANCES; i++) {
				if(mP2PUids[i] != null && mP2PUids[i].equals(p2pId)) {
					matchid = i;
					break;
				}
			}
		}
		return matchid;
	}
	
	/**
	 * Player a frame for p2pId should go to: the single player in single mode, otherwise the
	 * viewport chosen by matchIndex.
	 */
	public final VideoViewImpl match(String p2pId) {		
		VideoViewImpl vvi = null;
		if(mSingleDisplay) {
			vvi = getSinglePlayer();
		} else {
			vvi = mVideoSurfaces[matchIndex(p2pId)];
		}
		return vvi;
	}    

	private final ImageView matchForIv(String p2pId) {
		ImageView iv;
		if(mSingleDisplay) {
			iv = getSinglePlayerIv();
		} else {
			iv = mVideoImageViews[matchIndex(p2pId)];
		}
		return iv;
	}
    
    /**
     * Hands raw H.264 bytes straight to the single player; data.length is used as the size, so
     * data must be non-null.
     */
    @Deprecated
    public void pushBuffer(byte[] data, boolean isLanscape) {
    	getSinglePlayer().displayH264Frame(data, data.length, isLanscape, 0, 0, 0, -1);
    }
    
    @Deprecated
    public void pushBuffer(String p2pId, byte[] data, boolean isLandscape) {
    	pushBuffer(p2pId, data, isLandscape, 0, 0);
    }
    
    /**
     * Routed by match, so in multiple mode the frame reaches the viewport bound to p2pId.
     */
    @Deprecated
    public void pushBuffer(String p2pId, byte[] data, boolean isLanscape, 
    		int orientation, int drawOrder) {

    	VideoViewImpl vvi = match(p2pId);
    	vvi.displayH264Frame(data, data.length, isLanscape, 0, orientation, drawOrder, -1);
    }

    private AvPlayerCodec.OnDecCallBack callBack = new AvPlayerCodec.OnDecCallBack() {
        @Override
        public void decCallBack(DecType tyep, byte[] data, int length, int width, int height, int timeStamp, int playPort, int w, int h, String spsPpsString) {
            Log.e("soft","singal; tyep="+tyep+", width="+width+", height="+height+", isReadly="+isSurfaceViewReadly);
            // Only YUV420 output is drawn, and only once the renderer exists and the player has
            // started.
            // The picture size is what a recording of the single player is written at.
            getSinglePlayer().setRatio(VideoRatio.parse(width, height));
            if(DecType.YUV420 == tyep && glRenderer != null && isSurfaceViewReadly) {
                    // wrap does not copy: the buffer views data with position 0 and limit length.
                    final ByteBuffer byteBuffer = ByteBuffer.wrap(data, 0, length);
                    glRenderer.update(byteBuffer, width, height);
            }

        }
    };

    /**
     * Single-mode decoder, rebuilt by initMediaPlayer on a quality change and stopped, released
     * and nulled by the decode thread when it exits.
     */
    private GosMediaPlayer mediaPlayer;
	private GLFrameSurface singleGlSurfaceView;
	private synchronized void initMediaPlayer() {

		// The previous player is stopped and its port released before a new one is created and
		// takes a port. The new player outputs YUV420 to callBack; the start argument is passed as
		// is.
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.releasePort();
        }

        mediaPlayer = new GosMediaPlayer();
		mediaPlayer.getPort();
		mediaPlayer.setDecodeType(DecType.YUV420);
		mediaPlayer.setOnDecCallBack(callBack);
		mediaPlayer.start(101);
		isSurfaceViewReadly = true;
    }

    public void pushBuffer(final String p2pId, final AVFrame frm) {
		// In single mode, unless is_videolight is set, frames are queued for the decode thread
		// rather than shown here, so the caller does no decoding. Otherwise the frame goes
		// directly to the matching player.
		if(mSingleDisplay && !getResources().getBoolean(R.bool.is_videolight)) {

            // Created on the first frame; until then the decode thread has nothing to poll.
            if(mAVFrameLinkedList==null){
                mAVFrameLinkedList = new AVFrameLinkedList<AVFrame>(MAX_VIDEO_CACHED_FRAME_COUNT);
            }
            //清晰度切换后重建解码器
            if(frm.videoQuality!= currentVideoQuality){
                currentVideoQuality = frm.videoQuality;
                // Frames still queued at the old quality are dropped, so the rebuilt player only
                // receives frames from this one onward.
                mAVFrameLinkedList.clear();
                initMediaPlayer();
            }
            mAVFrameLinkedList.add(frm);
		
		} else {
			match(p2pId).displayAVFrame(frm);
		}
    }

    private void decodeSoftShow(final AVFrame frm){
		// Prepends the header from RecoderVideoFrameHeader.parse to the frame data: a 16-byte
		// header and 1000 data bytes would give a 1016-byte array, header first. initMediaPlayer
		// locks the same object, so a frame is never put while the player is being replaced.
		synchronized (this) {
			if(mediaPlayer==null||frm==null) return;
            byte[] bytes = AVIOCTRLDEFs.RecoderVideoFrameHeader.parse(frm, frm.fps, true);
            byte[] out = new byte[bytes.length+frm.frmData.length];
            System.arraycopy(bytes,0,out,0,bytes.length);
            System.arraycopy(frm.frmData,0,out,bytes.length,frm.frmData.length);
            mediaPlayer.putFrame(out, out.length,1);
		}
    }

    /**
     * Identity of the current decode thread. The loop runs only while this equals
     * Thread.currentThread(), so pause setting it to null, or a later resume replacing it, ends an
     * older thread even if running is true again.
     */
    private volatile Thread mDecodeAndShowThread;

    private void newDecodeAndShowThread(){
		// Body of the single-mode pipeline: set up the GL renderer, then take one frame per pass,
		// wait out its timestamp gap, decode it, pass it to a running recording, and on exit save
		// a thumbnail and release the player.
		mDecodeAndShowThread = new Thread(new Runnable() {
			private long decodeStartTime;
			private long decodeEndTime;
			private long lastTimestamp;

			@Override
			public void run() {
				// Surface and renderer are set up only by the first decode thread; later threads
				// reuse them because the field is never cleared.
				if(singleGlSurfaceView==null){
					singleGlSurfaceView = getSingleGlSurfaceView();
					singleGlSurfaceView.setEGLContextClientVersion(2);
					glRenderer = new GlRenderer(singleGlSurfaceView);
					singleGlSurfaceView.setRenderer(glRenderer);
				}

				while(running && mDecodeAndShowThread == Thread.currentThread()) {
					if(mAVFrameLinkedList!=null){
						AVFrame poll = mAVFrameLinkedList.poll();
						Log.d("size","size="+mAVFrameLinkedList.size()+"::"+poll);
						while(true){
							// An empty queue sleeps 20 ms before the next poll. The inner loop
							// runs a single time per pass, since both branches break.
							if(poll ==null){
								SystemClock.sleep(20);
								break;
							}else{
								//按帧时间戳间隔控制显示节奏，最多等待100ms
								if(!poll.isKeyFrame()&&decodeStartTime!=0&&decodeEndTime!=0){
									// Wait = timestamp gap to the previous frame minus the
									// previous decode time, treated as milliseconds and capped at
									// 100. Example: timestamps 1000 and 1066 with a 16 ms decode
									// give 66 - 16 = 50 ms of sleep, and a negative result means
									// no wait. Key frames and the first frame are shown at once.
									long l = (poll.timestamp - lastTimestamp ) - (decodeEndTime - decodeStartTime);
									Log.d("sleep","timestamp="+l);
									if(l>0){
										if(l>100){l=100;}
										SystemClock.sleep(l);
									}
								}
								// Taken after the sleep, so only decoding and hand-off are timed.
								decodeStartTime = System.currentTimeMillis();
								lastTimestamp = poll.timestamp;
								decodeSoftShow(poll);
								// A recording of the single player takes the frames as they come.
								VideoViewImpl vvi = getSinglePlayer();
								vvi.setVideoFramePerSecond(poll.fps);
								if(vvi.isRecordingEnabled()) vvi.displayAVFrame(poll);
								decodeEndTime = System.currentTimeMillis();
								break;
							}
						}

					}
				}

				// Captures the focused camera's last picture as its thumbnail before the player is
				// released; getFocusedCamera must return a non-null camera at this point.
				saveLasetScene(getFocusedCamera().p2pId);

				// Only the thread leaving the loop releases the player. The quality is reset so
				// the next frame queued builds a fresh one.
				if(mediaPlayer!=null){
					mediaPlayer.stop();
					mediaPlayer.releasePort();
					mediaPlayer = null;
				}
                currentVideoQuality = -1;
			}
		});

		mDecodeAndShowThread.start();
	}
/**
 * Empty body; thumbnail paths are set per player by the static overload.
 */
@Deprecated
	public void setLastSenceFilePath(String filepath) {
	}
    
    /**
     * 从数据库加载各播放口关联的摄像机p2pId
     * @param dbHelper
     * @param p2pid 主画面摄像机p2pId
     * @param p2pids
     */
    private static final void loadUids(DbHelper dbHelper, String p2pid, String[] p2pids) {
    	// Slot 0 is the main id itself; slots 1 to 3 are the ids stored against it, and a null
    	// slot means an empty viewport.
    	p2pids[0] = p2pid;
    	p2pids[1] = dbHelper.getPlayerUid1(p2pid);
    	p2pids[2] = dbHelper.getPlayerUid2(p2pid);
    	p2pids[3] = dbHelper.getPlayerUid3(p2pid);
    }
    
    /**
     * 恢复播放: 加载各播放口的摄像机并开始显示
     * 
     * @param local
     * @param act 调用此视图的界面
     * @param evtCallback 摄像机事件回调
     * @param bytesAngel 摄像机实时传输流量计算类
     * @param dbHelper
     * @param firstP2pId 主画面摄像机的p2pId
     */
    public void resume(AppLocal local, PlayerActivity act, OnMediaEventCallback evtCallback,
			TutkCamera.BytesCalculator bytesAngel, DbHelper dbHelper, String firstP2pId) {
    	// Binds the activity and database and loads the four ids, then restarts the single player
    	// and a new decode thread. Each bound viewport gets its thumbnail path, camera, event
    	// callback and byte calculator, and its option button hides when the camera is already
    	// connected. setDisplayMode then reapplies the current mode, which starts the needed
    	// cameras.
    	mActivity = act;
    	mDbHelper = dbHelper;
    	loadUids(mDbHelper, firstP2pId, mP2PUids);
        
        final int playerFocus = mDbHelper.getPlayerFocus(firstP2pId);
        
        dbg.e(mP2PUids[0],mP2PUids[1],mP2PUids[2],mP2PUids[3],mSingleDisplay,playerFocus,mDisplayFocused);
        
        
        VideoViewImpl vvi = getSinglePlayer();
        // Double taps reported by the single player drive the same zoom cycle as taps in
        // onTouchEvent, and only on is_voox or is_zaldefen_app builds.
        vvi.setOnDoubleTapListener(new VideoViewImpl.OnDoubleTapListener() {
			@Override
			public void onDoubleTap(float x, float y) {
				if(getResources().getBoolean(R.bool.is_voox)||getResources().getBoolean(R.bool.is_zaldefen_app)){
					onDoubleVideoview(x,y);
				}
			}
		});

        vvi.onResume();
		// Set before the thread starts, because a thread that reads false leaves its loop at once.
		running = true;
        newDecodeAndShowThread();

        setLastSenceFilePath(vvi, firstP2pId);
        
        for(int i=0; i<4; i++) {
        	VideoViewImpl v = mVideoSurfaces[i];
        	v.onResume();
        	
        	if(mP2PUids[i] != null) {
        		setLastSenceFilePath(v, mP2PUids[i]);
        		mTutkCameras[i] = AppLocal.getIpCamera(mP2PUids[i]);
        		if(mTutkCameras[i] != null) {
        			mTutkCameras[i].addEventCallback(evtCallback);
        			mTutkCameras[i].setBytesCalculator(bytesAngel);
        			if(mTutkCameras[i].isConnnected()) {
        				mOptBtns[i].setVisibility(View.GONE);
        			}
        		}
        	} else {
        		mOptBtns[i].setVisibility(View.VISIBLE);
        	}
        }
        setDisplayMode(mSingleDisplay);
	}

	/**
	 * Created by the first decode thread and fed frames by callBack; while it is null, callBack
	 * draws nothing.
	 */
	private GlRenderer glRenderer;

	/**
	 *
	 * @param act
	 * @param evtCallback
	 * @param dbHelper
	 * @param firstP2pId
	 * @param listener 缩放改变
     */
	public void resume(AppLocal local, PlayerActivity act, OnMediaEventCallback evtCallback,
					   TutkCamera.BytesCalculator bytesAngel, DbHelper dbHelper, String firstP2pId, final VideoViewImpl.OnScaleStyleChangeListener listener) {
    	// Same sequence of steps as the six-argument resume.
    	mActivity = act;
    	mDbHelper = dbHelper;
    	loadUids(mDbHelper, firstP2pId, mP2PUids);
        
        final int playerFocus = mDbHelper.getPlayerFocus(firstP2pId);
        
        dbg.e(mP2PUids[0],mP2PUids[1],mP2PUids[2],mP2PUids[3],mSingleDisplay,playerFocus,mDisplayFocused);
        
        
        VideoViewImpl vvi = getSinglePlayer();
        vvi.setOnDoubleTapListener(new VideoViewImpl.OnDoubleTapListener() {
			@Override
			public void onDoubleTap(float x, float y) {
				if(getResources().getBoolean(R.bool.is_voox)||getResources().getBoolean(R.bool.is_zaldefen_app)){
					onDoubleVideoview(x,y);
				}
			}
		});

        vvi.onResume();
        running = true;
        newDecodeAndShowThread();

        setLastSenceFilePath(vvi, firstP2pId);

        for(int i=0; i<4; i++) {
        	VideoViewImpl v = mVideoSurfaces[i];
        	v.onResume();
        	
        	if(mP2PUids[i] != null) {
        		setLastSenceFilePath(v, mP2PUids[i]);
        		mTutkCameras[i] = AppLocal.getIpCamera(mP2PUids[i]);
        		if(mTutkCameras[i] != null) {
        			mTutkCameras[i].addEventCallback(evtCallback);
        			mTutkCameras[i].setBytesCalculator(bytesAngel);
        			if(mTutkCameras[i].isConnnected()) {
        				mOptBtns[i].setVisibility(View.GONE);
        			}
        		}
        	} else {
        		mOptBtns[i].setVisibility(View.VISIBLE);
        	}
        }
        setDisplayMode(mSingleDisplay);
	}

	/**
	 * 退出时调用的 释放 资源
	 * @param cb
     */
	public void pause(final OnMediaEventCallback cb) {
    	// Clears running and the frame queue and drops the thread reference, which ends the decode
    	// loop; that thread then releases the media player itself. Cameras are stopped and
    	// detached from cb on a separate thread, so pause does not wait for them. With mDbHelper
    	// and mActivity null, setDisplayMode skips the database and setupOrDropCamera opens no
    	// picker until resume runs again.
    	getSinglePlayer().onPause();
		running = false;
		if(mAVFrameLinkedList!=null) {
			mAVFrameLinkedList.clear();
		}
		mDecodeAndShowThread = null;
    	for(int i=0; i<MAX_INSTANCES; i++) {
    		VideoViewImpl iv = mVideoSurfaces[i];
    		iv.onPause();
    		iv.setVisibility(View.GONE);
    	}

		// Each bound camera loses its byte calculator and cb before being dropped by this view,
		// and is stopped in between.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<MAX_INSTANCES; i++) {
					if(mTutkCameras[i] != null) {
						mTutkCameras[i].setBytesCalculator(null);
						stopIpCamera(mTutkCameras[i]);
						mTutkCameras[i].removeEventCallback(cb);
					}
				}
			}
		}).start();


    	getMultiplePlayerContainer().setVisibility(View.GONE);
    	mDbHelper = null;
    	mActivity = null;
    }


	/**
	 * Optional callbacks; each stays null until its setter runs, and every use checks for null
	 * first.
	 */
	private OnMediaContralCallback mOnMediaContralCallback;
	private OnTakePhotoCallback mOnTakePhotoCallback;
	private OnTranslationRequestListener mOnTranslationRequestListener;
	private OnmMoreToSingleListener mMoreToSingleListener;
	private OnScaleStyleChangeListener mScaleChangeListener;
	
	
	/**
	 * 
	 * @param callback
	 */
	public void setOnMediaContralCallback(OnMediaContralCallback callback) {
		mOnMediaContralCallback = callback;
	}

	/**
	 *
	 * @param mTrigger 从多画面单击，转到单画面时触发
     */
	public void setMoreToSingleListener(OnmMoreToSingleListener mTrigger) {
		this.mMoreToSingleListener = mTrigger;
	}

	/**
	 * Only changes the flag and the button image; no camera audio is started or stopped here.
	 */
	public void setAudioEnabled(boolean isEnabled) {
		mIsAudioEnabled = isEnabled;
		mBtnAudio.setBackgroundResource(isEnabled ? R.drawable.slt_audio_on : R.drawable.slt_audio_off);
	}
	
	/**
	 * 设置DSP音频增益, 音频未开启时不生效
	 * @param increase true 音量放大, false 音量减小
	 */
	public void setAudioIncrease(boolean increase) {
		if(mIsAudioEnabled) {
			DSP.nativeDspCtrl(increase ? 1 : 0);
		}
	}
		
	public boolean isAudioEnabled() {
		return mIsAudioEnabled;
	}
	
	/**
	 * 横屏时显示控制按钮, 5秒后隐藏
	 */
	public void showControlBar() {
		// Portrait returns at once. In landscape the audio button follows SHOW_AUDIO_BUTTON, and
		// hideControlBar is posted for 5 s later; each call posts one more.
		if(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation)
			return;
		
			mBtnAudio.setVisibility(SHOW_AUDIO_BUTTON ? View.VISIBLE : View.GONE);
			postDelayed(new Runnable() {				
				@Override
				public void run() {
					hideControlBar();
				}
			}, 5000L);
	}

	public void hideControlBar() {
		// Both orientations hide the audio button; any other orientation value leaves it as it is.
		int orientation = getResources().getConfiguration().orientation;
		switch(orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			mBtnAudio.setVisibility(View.GONE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			mBtnAudio.setVisibility(View.GONE);
			break;
		}
		
		
	}
	
	/**
	 * Runs on every onMeasure. The media state text is visible in portrait and gone otherwise,
	 * while the network speed view ends up INVISIBLE in both, since the second call overrides the
	 * first.
	 */
	private void resetChildrenVisibility(int orientation) {
		//修改横屏时视频视图位置
		copyVideoSurfaceLayoutParams();
		
		final int childVisibility = orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE;//竖屏显示，横屏隐藏
		mBtnAudio.setVisibility(SHOW_AUDIO_BUTTON ? VISIBLE : GONE);
		mTxtMediaState.setVisibility(childVisibility);
		mNetSpeedView.setVisibility(childVisibility);
		/*默认隐藏带宽信息*/
		mNetSpeedView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Cover and snapshot views get the single player's LayoutParams object, so they take its size
	 * and rules.
	 */
	private void copyVideoSurfaceLayoutParams() {		
		RelativeLayout.LayoutParams surfaceLp = (RelativeLayout.LayoutParams) getSinglePlayer().getLayoutParams();
		mCoverView.setLayoutParams(surfaceLp);
		mImgSnapshot.setLayoutParams(surfaceLp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Portrait: the player fills the given width at the VR_720x576 shape, is centred, and the
		// view has no padding. Other orientations: the player is pinned top-left and sized by
		// adjustToScreenSize from the real screen size and mVideoRatio, and the panel height is
		// the short screen side. In single mode, vertical overflow is split into padding, as
		// traced below.
		int orientation = getResources().getConfiguration().orientation;

		//highlight player
		RelativeLayout.LayoutParams surfaceLp = (RelativeLayout.LayoutParams) getSinglePlayer().getLayoutParams();
		
		//highlight multiviews panel
		RelativeLayout.LayoutParams mvPanelLp = (RelativeLayout.LayoutParams) findViewById(R.id.multiviews_panel).getLayoutParams();
		//highlight textview media state
		RelativeLayout.LayoutParams mediaStateLp = (RelativeLayout.LayoutParams) mTxtMediaState.getLayoutParams();
		RelativeLayout.LayoutParams recordOsdLp = (RelativeLayout.LayoutParams) mTxtRecordOsd.getLayoutParams();

		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int surfaceWidth = widthSize;//DEFAULT
		// Height that keeps VR_720x576 proportions at the full width; portrait uses it directly.
		int desireHeight = surfaceWidth * VideoRatio.VR_720x576.HEIGHT / VideoRatio.VR_720x576.WIDTH;

		surfaceLp.height = desireHeight;
		mvPanelLp.height = surfaceLp.height;
		
		switch(orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
						
			surfaceLp.width = surfaceWidth;
			surfaceLp.topMargin = 0;
			mvPanelLp.topMargin = 0;

			ViewsUtils.removeRule(surfaceLp, RelativeLayout.ALIGN_PARENT_TOP);
			ViewsUtils.removeRule(surfaceLp, RelativeLayout.ALIGN_PARENT_LEFT);
			surfaceLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			desireHeight = surfaceLp.height;
			
			setPadding(0, 0, 0, 0);
			break;
		default:
		{
			/*横屏: 根据适放规则算出窗口宽高度，单画面时上下补边居中*/
			ViewsUtils.removeRule(recordOsdLp, RelativeLayout.BELOW);
			ViewsUtils.removeRule(surfaceLp, RelativeLayout.BELOW);
			ViewsUtils.removeRule(surfaceLp, RelativeLayout.CENTER_IN_PARENT);
			ViewsUtils.removeRule(mvPanelLp, RelativeLayout.BELOW);

			surfaceLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			surfaceLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			//根据不同拉伸规则做适应
			int viewWidth;
			int viewHeight;

			// Taking the max and min makes the long side the width, whichever way the device
			// reports its size.
			Point realSize = ViewsUtils.getRealSize(getContext());
			int maxValue = Math.max(realSize.x, realSize.y);
			int minValue = Math.min(realSize.x, realSize.y);
			
			int adjustSize[] = adjustToScreenSize(mAdjutedMode, maxValue, minValue, mVideoRatio.WIDTH, mVideoRatio.HEIGHT);
			viewWidth = adjustSize[0];
			viewHeight = adjustSize[1];
			int paddingHeight = minValue;
			// Example: a 1920x1080 screen and an mVideoRatio with WIDTH 640 and HEIGHT 480 in
			// ADJUSTED_MODE_EDGE_FULLSCREEN give a 1920x1440 view, so playHeight is 1440 and
			// exceeds the 1080 screen height.
			int playHeight = Math.max(paddingHeight,viewHeight);
			/*需要的补边距离*/
			int delta = Math.abs(playHeight-paddingHeight);
				delta/=2;
			// Continuing the example, delta is (1440 - 1080) / 2 = 180. The top is padded by -180
			// and the bottom by 180, so the overflow is cut evenly above and below. When the view
			// fits, delta is 0.
			if(mSingleDisplay){
				setPadding(0, -delta, 0, delta);
			}else{
				setPadding(0, 0, 0, 0);
			}
			desireHeight = viewHeight;

			surfaceWidth = viewWidth;
			surfaceLp.width = surfaceWidth;
			surfaceLp.height = desireHeight;
			mvPanelLp.height = Math.min(realSize.x, realSize.y);
		}
			break;
		}

		resetChildrenVisibility(orientation);
		super.onMeasure(ViewsUtils.makeMeasureSpec(widthMeasureSpec, surfaceWidth), 
				ViewsUtils.makeMeasureSpec(heightMeasureSpec, desireHeight));
	}

	/**
	 * 返回该适放规则下窗口显示的宽、高度数
	 *
	 * @param mode 适放规则
	 * @param maxValue 显示窗口的最大宽度
	 * @param minValue 显示窗口的最大高度
	 * @param videoW 图像的宽度
	 * @param videoH 图像的高度
	 * @return  返回该适放规则下窗口显示的宽、高度数
	 */
	public static int[] adjustToScreenSize(int mode, int maxValue, int minValue, float videoW, float videoH) {
		// Starts from the full box and compares the video-to-box ratio on each axis.
		// EDGE_FULLSCREEN covers the box, so one side may overflow; the default
		// (ADJUSTED_MODE_EDGE) fits inside it; REGION returns the video size; FULLSCREEN returns
		// the box. Example: a 1920x1080 box and 640x480 video give x ratio 0.333 < y ratio 0.444,
		// so cover yields 1920x1440 and fit yields 1440x1080. Equal ratios keep the box.
		int viewWidth = maxValue;
		int viewHeight = minValue;
		float videoRatio=videoW/videoH;//视频自身的宽高比
		float viewRatyiox = videoW/maxValue;
		float viewRatyioY= videoH/minValue;
		switch(mode){
			case ADJUSTED_MODE_FULLSCREEN://拉伸
				break;
			case ADJUSTED_MODE_REGION:
				//使用图像的大小
				viewHeight = (int) videoH;
				viewWidth = (int) videoW;
				break;
			case ADJUSTED_MODE_EDGE_FULLSCREEN:
				if(viewRatyiox>viewRatyioY){
					viewWidth = (int) (viewHeight*videoRatio);
				}else if(viewRatyiox<viewRatyioY){
					viewHeight = (int) (viewWidth/videoRatio);
				}
				break;
			default:
				if(viewRatyiox>viewRatyioY){
					viewHeight = (int) (viewWidth/videoRatio);
				}else if(viewRatyiox<viewRatyioY){
					viewWidth = (int) (viewHeight*videoRatio);
				}
		}
		return new int[]{viewWidth,viewHeight};
	}

	/**
	 * The listener is given to the single player and also kept here for the swipes detected in
	 * onTouchEvent.
	 */
	public void setOnTranslationRequestListener(
			OnTranslationRequestListener requestListener) {
		getSinglePlayer().setOnTranslationRequestListener(requestListener);
		mOnTranslationRequestListener = requestListener;
		
	}

	/**
	 * 截取当前画面
	 * @param filePath 保存路径和后缀
	 */
	public void takePhoto(String filePath) {
		// On is_videolight builds the focused player takes the photo. Otherwise the media player
		// captures to filePath and mOnTakePhotoCallback receives done or failed with code -1.
		// Without a media player nothing happens and no callback fires.
		if (getResources().getBoolean(R.bool.is_videolight)){
			getFocusedVideoView().takePhoto(filePath);
		}else{
			if(mediaPlayer==null) return;
			boolean b = mediaPlayer.capture(filePath);
			if(mOnTakePhotoCallback != null) {
				if(b) {
					mOnTakePhotoCallback.onTakePhotoDone(filePath);
				} else {
					mOnTakePhotoCallback.onTakePhotoFailed(filePath, -1);
				}
			}
		}
	}
	
	/**
	 * 保存该摄像机的最新画面
	 * 
	 * 下次打开时作为初始画面显示, 防止黑屏现象出现
	 */
	public void saveLasetScene(String p2pId) {
		// Writes the current decoded picture to the same path setLastSenceFilePath reads; it does
		// nothing without a media player, and p2pId must be non-null for concat.
		String filePath = AppLocal.getWorkingDir("thumb").concat(p2pId).concat(".jpg");
		if(mediaPlayer!=null){
			mediaPlayer.capture(filePath);
		}
	}

	/**
	 * 保存bitmap到本地
	 *
	 * @param mBitmap
	 * @return
	 */
	public boolean saveBitmap(Bitmap mBitmap , String savePath) {
		// Writes the bitmap as JPEG at quality 100; returns false when the file cannot be opened,
		// flushed or closed, and true otherwise.
		File filePic = new File(savePath);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(filePic);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Kept here for the media-player path of takePhoto and passed to every player for the
	 * is_videolight path.
	 */
	public void setOnTakePhotoCallback(OnTakePhotoCallback callback) {
		mOnTakePhotoCallback = callback;
		for(int i=0; i<MAX_INSTANCES; i++) {
			mVideoSurfaces[i].setOnTakePhotoCallback(callback);
		}
		getSinglePlayer().setOnTakePhotoCallback(callback);
	}
	
	/**
	 * 开关视频录像
	 * @param fileName 录像文件名
	 */
	public void clickToggleRecording(String fileName) {
		// In single mode this targets the single player, which gets frames from the decode thread
		// only while its recording is enabled.
		getFocusedVideoView().clickToggleRecording(null, fileName);
	}
	
	/**
	 * Every player receives the callback, so it applies in either display mode.
	 */
	public void setOnVideoRecorderCallback(OnVideoRecorderCallback cb) {
		for(int i=0; i<MAX_INSTANCES; i++) {
			mVideoSurfaces[i].setOnVideoRecorderCallback(cb);
		}
		getSinglePlayer().setOnVideoRecorderCallback(cb);
	}


	/**
	 * Needed by the blink thread in startRecShow, which posts to this handler.
	 */
	public void setHander(Handler handler) {
		mHandler=handler;
	}

    /**
     * Empty body; calls have no effect, as with the three speed methods below.
     */
    public void updateFrameInfo(int frameInfo, boolean isKeyFrame) {
	}
	
    /**
	 * 修改流量信息提醒
	 * @param downloadflow 下载流量信息提醒
	 * @param uploadflow 上传流量信息提醒
	 */
	public void updateNetSpeed(float downloadflow, float uploadflow) {
    }
    
    public void updateDownloadSpeed(float speed) {
    }
    
    public void updateUploadSpeed(float speed) {
    }

	/**
	 * One shared instance, so removeCallbacks can cancel a pending clear before a new one is
	 * posted.
	 */
	private final Runnable CLEAR_MEDIA_STATE = new Runnable() {
		@Override
		public void run() {
			if(mTxtMediaState != null) {
				mTxtMediaState.setText(null);
			}
		}
	};

	/**显示媒体状态, 3秒后清除*/
	public void setMediaState(@StringRes int resId) {
		// Each call restarts the 3 s timer: text set 2 s after earlier text still stays a full 3
		// s. getHandler is null while the view is detached, so the view must be attached.
		mTxtMediaState.setText(resId);
		getHandler().removeCallbacks(CLEAR_MEDIA_STATE);
		getHandler().postDelayed(CLEAR_MEDIA_STATE, 3000L);
	}

	public void setMediaState(@Nullable String state) {
		mTxtMediaState.setText(state);
		getHandler().removeCallbacks(CLEAR_MEDIA_STATE);
		getHandler().postDelayed(CLEAR_MEDIA_STATE, 3000L);
	}

	/**显示媒体状态, 不自动清除*/
	public void holdMediaState(@StringRes int resId) {
		// Removing the pending clear keeps this text until the next set or hold call.
		getHandler().removeCallbacks(CLEAR_MEDIA_STATE);
		mTxtMediaState.setText(resId);
	}

	public void holdMediaState(@Nullable String state) {
		getHandler().removeCallbacks(CLEAR_MEDIA_STATE);
		mTxtMediaState.setText(state);
	}

	public void resetOsd(boolean show) {
		if(mTxtRecordOsd != null) {
			mTxtRecordOsd.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private void startRecShow() {
		// Starts at most one blink thread, since mUpdateRecThread is only assigned here. tick
		// counts loop passes; from tick 600 (tick / 60 >= 10) every pass posts a toggle to
		// mHandler, VISIBLE on even ticks and INVISIBLE on odd ones.
		if(mUpdateRecThread == null) {
			mUpdateRecThread = new Thread(new Runnable() {
				private boolean isShowRecTv;
				private long tick;

				@Override
				public void run() {
					while(mIsRecording) {
						isShowRecTv = tick % 2 == 0;
						tick++;
						if(tick / 60 >= 10) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(mTxtRecordOsd != null) {
										mTxtRecordOsd.setVisibility(isShowRecTv ? View.VISIBLE : View.INVISIBLE);
									}
								}
							});
						}
					}
					mIsRecording = false;
				}
			});
			mUpdateRecThread.start();
		}
	}
	
    /**
     * 刷新录像时间
     * @param duration
     * @return 若继续录像返回true，停止录像或无OSD视图时返回false
     */
    public boolean updateOsd(int duration) {
    	// duration is in seconds. Below 10 minutes the OSD shows on even seconds and hides on odd
    	// ones, giving a one-second blink, and true is returned. At 605 s min is 10 and sec is 5,
    	// so the OSD is hidden, recording_saved is shown for 3 s and false is returned.
    	if (mTxtRecordOsd != null) {
    		int min = duration / 60;
    		int sec = duration % 60;
    		int vis = sec % 2 == 0 ? View.VISIBLE : View.GONE;
    		mTxtRecordOsd.setVisibility(vis);
    		
    		if (min >= 10) {
    			mTxtRecordOsd.setVisibility(View.GONE);
    			setMediaState(R.string.recording_saved);
    			return false;
    		}
    		return true;
		}
    	return false;
    }
		
    /**
     * 设置loading窗口
     * @param isLoading
     */
    public void setLoading(boolean isLoading) {
    	// Shows the cover's loading state, or hides the cover entirely.
    	if(isLoading) {  
    		mCoverView.showLoading();
    	} else {
    		mCoverView.hide();
    	}
    }
    
    public void setVideoRatio(VideoRatio ratio) {
    	// Sets the ratio on the focused player and stores it for onMeasure; requestLayout makes
    	// the landscape size recompute with it.
    	getFocusedVideoView().setRatio(ratio);
    	mVideoRatio = ratio;
    	dbg.i("requestLayout, mVideoRatio=" + mVideoRatio);
    	requestLayout();
    }

    
    /**
     * Shows a snapshot bitmap on an image view, then animates it over 200 ms, shrinking to a tenth
     * about its centre while moving half its size right and down and fading to alpha 0.1.
     * reloadBitmap loads the picture, run starts the animation and is posted by animateSnapshot,
     * and onAnimationEnd hides the view again.
     */
    private static class SnapshotAnimationSet implements Animation.AnimationListener, Runnable {
    	
    	/**
    	 * A weak reference lets the view be collected without this helper holding it. The current
    	 * bitmap is also kept strongly until the next one replaces it.
    	 */
    	private WeakReference<ImageView> mWeakImg;
    	private WeakReference<Bitmap> mWeakBmp;
    	private Bitmap mBmp;
    	private AnimationSet mSnapshotAnim;

		public SnapshotAnimationSet(ImageView img) {
			mWeakImg = new WeakReference<ImageView>(img);
			
			// AnimationSet(true) makes the three children share the set's AccelerateInterpolator,
			// and the set's duration applies to all of them.
			mSnapshotAnim = new AnimationSet(true);
			mSnapshotAnim.setDuration(DURATION_ANIMATE_SNAPSHOT);
			mSnapshotAnim.setInterpolator(new AccelerateInterpolator());
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
			/** 缩放动画，以中心点缩小 */
			ScaleAnimation scale = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			/** 透明度动画,从1渐变到0.1 */
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
			
			
			mSnapshotAnim.addAnimation(translate);
			mSnapshotAnim.addAnimation(scale);
			mSnapshotAnim.addAnimation(alpha);
			mSnapshotAnim.setAnimationListener(this);
		}
		
		public synchronized void reloadBitmap(String path) {
			// An unreadable file returns before touching anything, so the previous snapshot stays.
			// Otherwise the old bitmap is recycled before the new one replaces it, and a failure
			// while recycling is only logged. Synchronized so concurrent reloads do not
			// interleave.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if(bmp == null) return;
			
			if(mWeakBmp != null) {
				Bitmap old = mWeakBmp.get();
				if(old != null) {
					try{
						mWeakBmp.clear();
						old.recycle();
					}catch(Exception e) {
						dbg.e(e);
					}
				}
					
			}
			mWeakBmp = new WeakReference<Bitmap>(bmp);
			mBmp = bmp;
		}

		@Override
		public void run() {
			// A collected view or a missing bitmap returns without animating. A recycled bitmap
			// skips the background, but finally still shows and animates the view.
			if(mWeakImg == null) return;
			ImageView img = mWeakImg.get();
			if(img == null) return;
			
			if(mWeakBmp == null) return;
			
			Bitmap bmp = mWeakBmp.get();
			if(bmp == null) return;
			
			try {
				if(!bmp.isRecycled()) {					
					img.setBackgroundDrawable(new BitmapDrawable(bmp));					
				}
			} catch(Exception e) {
				e.printStackTrace();
				dbg.e(e);
			} finally {					
				img.setVisibility(View.VISIBLE);
				img.startAnimation(mSnapshotAnim);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clears the background so the view stops drawing the bitmap, and hides it until the
			// next snapshot.
			if(mWeakImg == null) return;
			ImageView img = mWeakImg.get();
			if(img == null) return;
			
			img.setBackgroundDrawable(null);			
			img.setVisibility(View.GONE);			
		}


		@Override
		public void onAnimationRepeat(Animation animation) {
		}
    }
    
    
    private void startLoadingView() {
    }
    

	public synchronized void animateSnapshot(String path) {
		// Builds one helper bound to mImgSnapshot on first use, loads the bitmap on the caller's
		// thread, then posts run so the view work happens on the UI thread.
		if(mImgSnapshot == null) {
			return;
		}		
		if(mSnapshotAnimationSet == null) {
			mSnapshotAnimationSet = new SnapshotAnimationSet(mImgSnapshot);
		}		
		mSnapshotAnimationSet.reloadBitmap(path);
		post(mSnapshotAnimationSet);
	}

    /**
     * Screen position and size of the single player, reported even in multiple mode.
     */
    public void getVideoViewLocationOnScreen(int[] arr) {
    	getSinglePlayer().getLocationOnScreen(arr);
    }
    
    public int getVideoViewWidth() {
    	return getSinglePlayer().getWidth();
    }
    
    public int getVideoViewHeight() {
    	return getSinglePlayer().getHeight();
    }
    
    /**
     * Ratio is stored by enum name so reload can turn it back with valueOf.
     */
    public void save() {
    	mViewState.putString(KEY_VIDEO_RATIO, mVideoRatio.name());
        mViewState.putBoolean(KEY_AUDIO_ENABLED, mIsAudioEnabled);
    }
    
    public void reload() {
    	String videoRatio = mViewState.getString(KEY_VIDEO_RATIO);
    	// Without a saved ratio VR_640x480 is used; getBoolean returns false when no audio flag
    	// was saved.
    	mVideoRatio = VideoRatio.valueOf(videoRatio == null ? VideoRatio.VR_640x480.name() : videoRatio);
    	mIsAudioEnabled = mViewState.getBoolean(KEY_AUDIO_ENABLED);
    }

	/**
	 * Receives every zoom change from scaleSurface and the reset from onConfigurationChanged.
	 */
	public void setOnScaleChangeListener(OnScaleStyleChangeListener listener) {
		mScaleChangeListener = listener;
	}
}
