package android.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The list whose rows are {@link SliderView}s: it hands each touch to the row under the finger,
 * and a sideways slide of a row is no tap on the list.
 */
public class SilderListView extends ListView {
    private SliderView mFocusedItem;

    public SilderListView(Context context) {
        super(context);
    }

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFocusedItem = null;
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SliderView) {
                    mFocusedItem = (SliderView) child;
                }
            }
        }
        if (mFocusedItem != null) {
            MotionEvent rowEvent = MotionEvent.obtain(event);
            rowEvent.offsetLocation(-mFocusedItem.getLeft(), -mFocusedItem.getTop());
            boolean sliding = mFocusedItem.onRequireTouchEvent(rowEvent);
            rowEvent.recycle();
            if (sliding) {
                // The list drops the tap it began on this touch.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
