/*
 * Draws an upload and a download icon, each followed by a speed label, over a translucent dark
 * background, either side by side or stacked. Every constructor goes through init, which calls
 * reload with VERTICAL. reload computes the icon rectangles, the text baselines and the preferred
 * size that onMeasure reports, and setOrientation runs it again later. The update methods only
 * turn speeds into label strings and schedule a redraw. onDraw then paints from whatever state
 * reload and those methods left behind.
 */
package android.goscam.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.zaldefen.view.ViewsUtils;

import com.zaldefen.ulifeplus.R;

public class NetSpeedView extends View
{
	public final static int HORIZONTAL = 0;
	public final static int VERTICAL = 1;
	private final static int TEXT_COLOR = 0xFF2F9EDA;

	private int mOrientation = HORIZONTAL;

	private Paint mBmpPaint;
	private Paint mTxtPaint;
	
	private Bitmap mBmpUpload;

	private Bitmap mBmpDownload;

	private Rect mRectUpload;

	private Rect mRectDownload;

	private float mXUpload;

	private float mYUpload;

	private float mXDonwload;

	private float mYDownload;

	/**
	 * Stays false until the first reload finishes, so no layout request is made from inside a
	 * constructor, only on later orientation changes.
	 */
	private boolean mInitialize = false;

	private String mTextDonwload = "";
	private String mTextUpload = "";

	private float mSpeedDownload = 0.0f;
	private float mSpeedUpload = 0.0f;

	private int mViewWidth = 0, mViewHeight = 0;

	public NetSpeedView(Context context)
	{
		this(context, null);
	}

	public NetSpeedView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public NetSpeedView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NetSpeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs)
	{
		reload(context, attrs, VERTICAL);
	}

	/**
	 * Paints, bitmaps and rectangles are created on the first call only and reused after that, so
	 * a later call just rewrites coordinates and the preferred size. The attrs argument is never
	 * read.
	 */
	protected void reload(Context context, AttributeSet attrs, int orientation)
	{
		mOrientation = orientation;

		setBackgroundColor(0x80333333);

		final Resources res = context.getResources();
		final int space = res.getDimensionPixelSize(R.dimen._3dip);
		final int paddingVertical = res.getDimensionPixelSize(R.dimen._6dip);
		final int spaceMini = res.getDimensionPixelSize(R.dimen._18dip);
		final int iconSize = res.getDimensionPixelSize(R.dimen._24dip);
		final int offsetX = res.getDimensionPixelSize(R.dimen._32dip);
		final int offsetY = res.getDimensionPixelSize(R.dimen._60dip);

		if (null == mBmpPaint)
		{
			mBmpPaint = new Paint();
			mBmpPaint.setAntiAlias(true);
			mBmpPaint.setDither(true);
			mBmpPaint.setFilterBitmap(true);
		}

		if (null == mTxtPaint)
		{
			mTxtPaint = new Paint();
			mTxtPaint.setAntiAlias(true);
			mTxtPaint.setColor(TEXT_COLOR);
			mTxtPaint.setTextSize(res.getDimensionPixelSize(R.dimen._14sp));
		}

		if (null == mBmpUpload)
		{
			// The cast assumes the drawable resource is a bitmap drawable.
			mBmpUpload = ((BitmapDrawable) res.getDrawable(R.drawable.ic_menu_upload)).getBitmap();
		}

		if (null == mBmpDownload)
		{
			mBmpDownload = ((BitmapDrawable) res.getDrawable(R.drawable.ic_menu_download)).getBitmap();
		}

		if (null == mRectUpload)
		{
			mRectUpload = new Rect();
		}

		if (null == mRectDownload)
		{
			mRectDownload = new Rect();
		}

		switch (orientation)
		{
		case HORIZONTAL:
		{
			// Both icons share one row, and the download icon starts offsetY past the upload
			// icon's right edge. Each label starts space past its icon, with its baseline
			// spaceMini below the top padding.
			mRectUpload.left = paddingVertical;
			mRectUpload.top = paddingVertical;
			mRectUpload.right = mRectUpload.left + iconSize;
			mRectUpload.bottom = paddingVertical + iconSize;

			mXUpload = mRectUpload.right + space;
			mYUpload = spaceMini + paddingVertical;

			mRectDownload.left = mRectUpload.right + offsetY;
			mRectDownload.top = paddingVertical;
			mRectDownload.right = mRectDownload.left + iconSize;
			mRectDownload.bottom = paddingVertical + iconSize;

			mXDonwload = mRectDownload.right + space;
			mYDownload = spaceMini + paddingVertical;

			// With, for example, a 24 px icon and a 60 px offsetY, the requested width is 2*24 +
			// 2*60 = 168 px.
			mViewWidth = iconSize * 2 + offsetY * 2;
			mViewHeight = paddingVertical * 2 + Math.max(iconSize, offsetX);

			break;
		}

		// any value other than HORIZONTAL is laid out vertically
		default:
		{
			mRectUpload.left = paddingVertical;
			mRectUpload.top = paddingVertical;
			mRectUpload.right = mRectUpload.left + iconSize;
			mRectUpload.bottom = paddingVertical + iconSize;

			mXUpload = mRectUpload.right + space;
			mYUpload = spaceMini + paddingVertical;

			// The download icon sits directly under the upload icon with no gap, and its label
			// baseline is measured from its own top.
			mRectDownload.left = mRectUpload.left;
			mRectDownload.top = mRectUpload.bottom;
			mRectDownload.right = mRectDownload.left + iconSize;
			mRectDownload.bottom = mRectDownload.top + iconSize;

			mXDonwload = mRectDownload.right + space;
			mYDownload = spaceMini + mRectDownload.top;

			mViewWidth = iconSize + offsetY;
			mViewHeight = paddingVertical * 2 + Math.max(iconSize, offsetX) * 2;

			break;
		}
		}

		// Labels are rebuilt from the stored speeds so they carry over an orientation change.
		mTextUpload = calc(mSpeedUpload);
		mTextDonwload = calc(mSpeedDownload);

		if (mInitialize) requestLayout();

		mInitialize = true;
	}

	public void setOrientation(int orientation)
	{
		reload(getContext(), null, orientation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The preferred size from the last reload is passed to ViewsUtils together with the
		// parent's spec.
		final int width = ViewsUtils.makeMeasureSpec(widthMeasureSpec, mViewWidth);
		final int height = ViewsUtils.makeMeasureSpec(heightMeasureSpec, mViewHeight);

		super.onMeasure(width, height);
	}

	/**
	 * Values above 1024 are divided by 1024 and shown with one decimal; all others are shown
	 * rounded to a whole number. So 2048 gives "2.0 kb", while 1024 gives "1024 b". String.format
	 * uses the default locale, so the decimal separator may be a comma.
	 */
	private static String calc(float speed)
	{
		if (speed > 1024)
		{
			return String.format("%.1f kb", (speed / 1024));
		}
		else
		{
			return String.format("%.0f b", speed);
		}
	}

	public void updateUploadSpeed(float speed)
	{
		mSpeedUpload = speed;
		mTextUpload = calc(mSpeedUpload);
		// postInvalidate lets these setters be called from a non-UI thread; the redraw happens
		// later on the UI thread.
		postInvalidate();
	}

	public void updateDownloadSpeed(float speed)
	{
		mSpeedDownload = speed;
		mTextDonwload = calc(mSpeedDownload);
		postInvalidate();
	}

	public void update(float upload, float download)
	{
		mSpeedUpload = upload;
		mSpeedDownload = download;
		mTextUpload = calc(mSpeedUpload);
		mTextDonwload = calc(mSpeedDownload);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawContent(canvas);
	}

	private void drawContent(Canvas canvas)
	{
		// A null source rectangle scales the whole bitmap into the icon rectangle that reload
		// computed.
		canvas.drawBitmap(mBmpUpload, null, mRectUpload, mBmpPaint);
		canvas.drawText(mTextUpload, mXUpload, mYUpload, mTxtPaint);
		canvas.drawBitmap(mBmpDownload, null, mRectDownload, mBmpPaint);
		canvas.drawText(mTextDonwload, mXDonwload, mYDownload, mTxtPaint);
	}
}
