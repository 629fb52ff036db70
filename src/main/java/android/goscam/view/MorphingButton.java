package android.goscam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows the progress of a running task (see ProgressGenerator).
 */
public class MorphingButton extends Button {

    public interface IProgress {
        void setProgress(int progress);
    }

    public MorphingButton(Context context) {
        super(context);
    }

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
