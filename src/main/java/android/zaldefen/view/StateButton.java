/*
 * A compound button built on RelativeLayout that shows an icon, a text label and a progress
 * spinner, and switches the icon between a default and a loading drawable. The constructors run
 * init, which stores sizes and then calls reload to create and place the child views; resize,
 * resizePx and setIconPosition later rebuild the layout through reload. Taps and touches are
 * handled on the icon view: onClick enters the loading state and then forwards to the listener
 * stored by the overridden setOnClickListener. The loading state lasts until setLoading(false) is
 * called.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StateButton extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener {
	private static final boolean DBG_STATEBTN = false;
	public static final int ICON_POS_LEFT = 0;
	public static final int ICON_POS_RIGHT = 1;
	public static final int ICON_POS_TOP = 2;

	public static final int DEFAULT_COVER_COLOR = 0x80EAEAEA;

	public static final int DEF_IMG_HEIGHT_DP = 228;
	public static final int DEF_PADDING_DP = 6;
	public static final int DEF_TEXT_WIDTH_DP = 100;
	public static final int DEF_TEXT_HEIGHT_DP = 20;

	/**
	 * Icon size plus padding on both sides, e.g. resize(228, 6, 100) sets it to the pixel value of
	 * 240 dp.
	 */
	private int mViewHeight = 240;

	private int mPadding = DEF_PADDING_DP;
	private int mImgSize = DEF_IMG_HEIGHT_DP;
	private int mTextWidth = DEF_TEXT_WIDTH_DP;
	@SuppressWarnings("unused")
	private int mTextHeight = DEF_TEXT_HEIGHT_DP;

	private int mImgPosition = ICON_POS_LEFT;

	private boolean mInitialized = false;
	/**
	 * Stored rather than registered, because setOnTouchListener and setOnClickListener are
	 * overridden to keep the icon's own listeners in place.
	 */
	private View.OnTouchListener mExtrenalOnTouchListener;
	private View.OnClickListener mExtrenalOnClickListener;

	private boolean mIsLoading;
	/**
	 * When false, the spinner never shows and onClick does not block repeated taps while loading.
	 */
	private boolean mIsNeedLoading = true;
	private ImageView mImgIcon;
	private TextView mTxtName;
	private ProgressBar mPrLoading;

	private int mDefImgId;

	private int mLoadingImgId;

	private OnVideoViewMeasureCallback mOnVideoViewMeasureCallback;

	public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StateButton(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public StateButton(Context context) {
		this(context, null);
	}

	public StateButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs) {
		// mInitialized is still false here, so resize only stores the sizes and reload runs just
		// once, with the icon on top.
		resize(DEF_IMG_HEIGHT_DP, DEF_PADDING_DP, DEF_TEXT_WIDTH_DP);
		reload(context, attrs, ICON_POS_TOP);

		mInitialized = true;
	}

	public void resize(int imgSize) {
		resize(imgSize, DEF_PADDING_DP, DEF_TEXT_WIDTH_DP);
	}

	public void resize(int imgSize, int padding) {
		resize(imgSize, padding, DEF_TEXT_WIDTH_DP);
	}

	/**
	 * @param imgSize
	 *            unit:dp
	 */
	public void resize(int imgSize, int padding, int textWidth) {
		// Converts dp to pixels; the view height is derived from the dp sum, e.g. imgSize 228 and
		// padding 6 give 240 dp.
		mImgSize = ViewsUtils.dp2px(getContext(), imgSize);
		mPadding = ViewsUtils.dp2px(getContext(), padding);
		mViewHeight = ViewsUtils.dp2px(getContext(), imgSize + padding * 2);
		mTextWidth = ViewsUtils.dp2px(getContext(), textWidth);
		mTextHeight = ViewsUtils.dp2px(getContext(), mTextHeight);

		// During construction the values are only stored; afterwards the children are rebuilt at
		// the current icon position.
		if (mInitialized) {
			reload(getContext(), null, mImgPosition);

			requestLayout();
		}
	}

	/**
	 * Same as resize but takes pixel values without conversion.
	 */
	public void resizePx(int imgSize, int padding,
			int textWidth) {
		mImgSize = imgSize;
		mPadding = padding;
		mViewHeight = imgSize + mPadding * 2;
		mTextWidth = textWidth;

		if (mInitialized) {
			reload(getContext(), null, mImgPosition);

			requestLayout();
		}
	}

	public void setTextParams(int backgroundId) {
		mTxtName.setBackgroundResource(backgroundId);
		LayoutParams param = (android.widget.RelativeLayout.LayoutParams) mTxtName
				.getLayoutParams();
		// Applies to the current layout params only; the next reload creates new params and drops
		// this 10 px margin.
		param.topMargin = 10;
	}

	@SuppressWarnings("deprecation")
	private void reload(Context context, AttributeSet attrs,
			int imgPosition) {
		mImgPosition = imgPosition;

		// Child views are created once and reused, so text, images and listeners survive a
		// rebuild; only their layout params are new.
		removeAllViews();

		if (mTxtName == null) {
			mTxtName = new TextView(context);
			mTxtName.setId(android.R.id.text1);
			mTxtName.setText("zaldefen btn");
			mTxtName.setTextColor(Color.BLACK);
		}

		if (mImgIcon == null) {
			mImgIcon = new ImageView(context);
			mImgIcon.setId(android.R.id.button1);
			mImgIcon.setScaleType(ImageView.ScaleType.FIT_XY);

			// Defaults are set only when the icon is first created, so later rebuilds keep
			// drawables chosen through setImageResource.
			mDefImgId = android.R.drawable.ic_dialog_info;
			mLoadingImgId = mDefImgId;

			mImgIcon.setBackgroundResource(mDefImgId);
		}

		if (mPrLoading == null) {
			mPrLoading = new ProgressBar(context);
			mPrLoading.setId(android.R.id.progress);
			mPrLoading.setVisibility(View.GONE);
		}

		LayoutParams paramTxtName = new LayoutParams(mTextWidth,
				LayoutParams.WRAP_CONTENT);
		paramTxtName.addRule(CENTER_VERTICAL);

		LayoutParams paramImgIcon = new LayoutParams(mImgSize, mImgSize);
		paramImgIcon.addRule(CENTER_VERTICAL);

		// LEFT puts the text right of the icon, RIGHT puts the icon right of the text, TOP stacks
		// the text below the icon with both centered horizontally; any other value leaves both
		// only vertically centered.
		switch (imgPosition) {
		case ICON_POS_LEFT: {
			mTxtName.setGravity(Gravity.LEFT);
			paramTxtName.addRule(RIGHT_OF, android.R.id.button1);
			break;
		}
		case ICON_POS_RIGHT: {
			mTxtName.setGravity(Gravity.RIGHT);
			paramImgIcon.addRule(RIGHT_OF, android.R.id.text1);
			break;
		}
		case ICON_POS_TOP: {
			mTxtName.setGravity(Gravity.CENTER_HORIZONTAL);
			mTxtName.setTextSize(10);

			// Drops the vertical centering added above so the TOP layout can stack the views.
			ViewsUtils.removeRule(paramTxtName, CENTER_VERTICAL);

			paramTxtName.addRule(BELOW, android.R.id.button1);
			paramTxtName.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);

			ViewsUtils.removeRule(paramImgIcon, CENTER_VERTICAL);

			paramImgIcon.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
			break;
		}
		}

		addView(mTxtName, paramTxtName);
		addView(mImgIcon, paramImgIcon);
		// The spinner shares the icon's params, so it overlays the icon in the same square.
		addView(mPrLoading, paramImgIcon);

		// Every rebuild resets to the idle state; this needs the spinner created above.
		setLoading(false);
		setPadding(mPadding, mPadding, mPadding, mPadding);
		setClickable(true);

		mImgIcon.setOnTouchListener(this);
		mImgIcon.setOnClickListener(this);
		mImgIcon.setOnLongClickListener(this);
	}

	public void setNeedLoading(boolean isNeedLoading) {
		mIsNeedLoading = isNeedLoading;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		mExtrenalOnTouchListener = l;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mExtrenalOnClickListener = l;
	}

	public void setOnVideoViewMeasureCallback(
			OnVideoViewMeasureCallback listener) {
		mOnVideoViewMeasureCallback = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Reports this button as the source; returns false when disabled or without a listener so
		// the icon's click handling still runs.
		return (mExtrenalOnTouchListener != null && isEnabled()) ? mExtrenalOnTouchListener
				.onTouch(this, event) : false;
	}

	@Override
	public void onClick(View view) {
		// && binds before ||, so the tap is ignored when disabled, or when already loading while
		// loading is required; with mIsNeedLoading false every enabled tap is forwarded.
		if(mIsNeedLoading && mIsLoading || !this.isEnabled())
			return;

		// Loading starts before the listener runs, so the listener can end it with
		// setLoading(false).
		setLoading(true);
		mImgIcon.setBackgroundResource(mLoadingImgId);

		if (mExtrenalOnClickListener != null)
			mExtrenalOnClickListener.onClick(this);
	}

	@Override
	public boolean onLongClick(View view) {
		if(mIsNeedLoading && mIsLoading)
			if (!this.isEnabled())
				setLoading(false);

		// Always consumes the long press; it clears loading only when loading and disabled.
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void removeRule(LayoutParams param, int rule) {
		if (Build.VERSION.SDK_INT >= 17)
			param.removeRule(RelativeLayout.RIGHT_OF);
		else
			param.addRule(RelativeLayout.RIGHT_OF, 0);
	}

	public void setText(@StringRes int resId) {
		mTxtName.setText(this.getResources().getString(resId));
	}

	public void setText(String text) {
		mTxtName.setText(text);
	}

	public void setImageResource(@DrawableRes int res) {
		setImageResource(res, res);
	}

	public void setImageResource(@DrawableRes int defImgId, @DrawableRes int loadingImgId) {
		mDefImgId = defImgId;
		mLoadingImgId = loadingImgId;

		// Shows the default drawable at once, even while in the loading state.
		mImgIcon.setBackgroundResource(defImgId);
	}

	public void setIconPosition(int pos) {
		// Rebuilds the layout, which also resets the loading state.
		reload(getContext(), null, pos);
	}

	public void setLoading(boolean isLoading) {
		mIsLoading = isLoading;

		// The spinner follows the state only when loading is required, but the icon drawable swaps
		// in both cases.
		if(mIsNeedLoading)
			mPrLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);

		mImgIcon.setBackgroundResource(isLoading ? mLoadingImgId : mDefImgId);
	}

	public interface OnVideoViewMeasureCallback {
		public void onVideoViewMeasureCallBack(int width, int height);
	}
}
