package android.zaldefen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch. Each change of state, by tap or by code, reaches the
 * OnCheckedChangeListener, as with any CompoundButton.
 */
public class SwitchButton extends CompoundButton {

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

    /** Sets the state; the slide of the thumb is not drawn, so both forms do the same. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
