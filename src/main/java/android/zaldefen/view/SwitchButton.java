package android.zaldefen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch. A tap, setChecked(boolean) and setChecked(checked, true) reach the
 * OnCheckedChangeListener, as with any CompoundButton; setChecked(checked, false) does not.
 */
public class SwitchButton extends CompoundButton {
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // On is green, off is grey.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Color.rgb(0x4c, 0xaf, 0x50)));
        states.addState(new int[0], new ColorDrawable(Color.GRAY));
        setBackground(states);
        setMinimumWidth(ViewsUtils.dp2px(context, 48));
        setMinimumHeight(ViewsUtils.dp2px(context, 24));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With animate, the change is reported to the listener like a tap. Without it the state is
     * only shown: screens set loaded values this way before their rows are ready for events.
     */
    public void setChecked(boolean checked, boolean animate) {
        if (animate) {
            setChecked(checked);
            return;
        }
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
