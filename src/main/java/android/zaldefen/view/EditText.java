/*
 * Single-line text field that sets its own background selector and switches text colour with
 * focus, one colour while focused and another when not.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.zaldefen.ulifeplus.R;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Runs after the superclass constructor has applied the XML attributes, so this background
        // replaces any background from XML or style.
        setBackgroundResource(R.drawable.slt_edittext);
        setSingleLine(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Colour is set only on focus changes, so a field that never gains focus keeps the colour
        // from its attributes.
        if (focused) {
            setTextColor(getResources().getColor(R.color._ffffff));
        } else {
            setTextColor(getResources().getColor(R.color._0dbbb0));
        }
        // The colour changes before the superclass handles the focus change.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
