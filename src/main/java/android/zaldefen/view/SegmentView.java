/*
 * A two-part toggle control that inflates its own layout and highlights either the left or right
 * text view. Tapping a side selects it through setSegment and notifies the one registered
 * listener. A tap anywhere else on the control flips the current selection. The control starts
 * with the right side selected and hides the layout's icon and name views.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

public class SegmentView extends RelativeLayout implements OnClickListener {
	public final static int LEFT = 0;
	public final static int RIGHT = 1;
	public final static boolean isShowTitle = false;
	/**
	 * Current selection; any value other than LEFT is drawn as the right side being selected.
	 */
	private int mSegment = RIGHT;
	private TextView mTxtLeft;
	private TextView mTxtRight;

	public SegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SegmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public SegmentView(Context context) {
		this(context, null);
	}

	public SegmentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The layout must be inflated before the lookups, and both text views must be found before
	 * setSegment, which dereferences them.
	 */
	protected void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.widget_segment_view, this);

		mTxtLeft = (TextView) findViewById(R.id.txt_segment_left);
		mTxtRight = (TextView) findViewById(R.id.txt_fragment1);
		mTxtLeft.setOnClickListener(this);
		mTxtRight.setOnClickListener(this);

		// Sets the starting state quietly, since setSegment never notifies the listener.
		this.setSegment(RIGHT);

		View imgItem = findViewById(R.id.img_item_icon);
		imgItem.setVisibility(GONE);

		View txtName = findViewById(R.id.txt_item_name);
		txtName.setVisibility(GONE);

		// Calls super because this class's own setOnClickListener does nothing; clicks on the
		// container itself then reach the default branch of onClick.
		super.setOnClickListener(this);
	}

	/**
	 * Stores the value without a range check and only restyles the views; the selected side gets
	 * _ffffff text and the _hl background, the other gets bg_title_bar text and the plain shape.
	 */
	public void setSegment(int segment) {
		mSegment = segment;
		if (mSegment != LEFT) {
			mTxtLeft.setTextColor(getResources().getColor(R.color.bg_title_bar));
			mTxtLeft.setBackgroundResource(R.drawable.shape_fragment_left);

			mTxtRight.setTextColor(getResources().getColor(R.color._ffffff));
			mTxtRight.setBackgroundResource(R.drawable.shape_fragment_right_hl);
		} else {
			mTxtLeft.setTextColor(getResources().getColor(R.color._ffffff));
			mTxtLeft.setBackgroundResource(R.drawable.shape_fragment_left_hl);

			mTxtRight.setTextColor(getResources().getColor(R.color.bg_title_bar));
			mTxtRight.setBackgroundResource(R.drawable.shape_fragment_right);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_segment_left:
			setSegment(LEFT);
			if (mOnSegmentChangedListener != null)
				mOnSegmentChangedListener.onSegmentChanged(this, LEFT);
			break;
		case R.id.txt_fragment1:
			setSegment(RIGHT);
			if (mOnSegmentChangedListener != null) {
				mOnSegmentChangedListener.onSegmentChanged(this, RIGHT);
			}
			break;
		default:
			// a click on the view itself toggles the segment
			if (mSegment == LEFT) {
				setSegment(RIGHT);
			} else {
				setSegment(LEFT);
			}
			if (mOnSegmentChangedListener != null) {
				// Reports the value after the toggle, so a control showing LEFT reports RIGHT.
				mOnSegmentChangedListener.onSegmentChanged(this, mSegment);
			}
			break;
		}
	}

	/**
	 * Drops any listener passed in, so outside code cannot replace the click handling that init
	 * sets up.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {

	}

	public void setIcon() {
	}

	public void setTextLeft() {

	}

	public void setTextRight() {

	}

	private OnSegmentChangedListener mOnSegmentChangedListener;

	/**
	 * Holds a single listener and replaces any earlier one; null stops notifications.
	 */
	public void setOnFragmentIndexChangeListener(OnSegmentChangedListener l) {
		mOnSegmentChangedListener = l;
	}

	public interface OnSegmentChangedListener {
		void onSegmentChanged(SegmentView v, int index);
	}

}
