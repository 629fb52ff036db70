/*
 * An EditText that registers itself as its own TextWatcher. After each edit it removes the
 * characters StringUtils reports as special from the whole text and leaves the cursor at the end.
 */
package android.goscam.view;

import android.content.Context;
import android.goscam.utils.StringUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class NonSpecCharEditText extends android.widget.EditText implements TextWatcher{

    public NonSpecCharEditText(Context context) {
        super(context);
        init(context);
    }

    public NonSpecCharEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NonSpecCharEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NonSpecCharEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The full current text is read, not just the changed range, so pasted and typed input get
        // the same check.
        String editable = getText().toString();
        if (StringUtils.containsSpecialChar(editable)) {
            String str = StringUtils.filterSpecChars(editable);
            // setText fires afterTextChanged again, and the nested call rewrites only if the
            // filtered text still fails the check. setSelection then moves the cursor to the end,
            // because setText does not keep its earlier position.
            setText(str);
            setSelection(str.length());
        }
    }
}
