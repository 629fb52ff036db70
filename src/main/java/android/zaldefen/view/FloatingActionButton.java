package android.zaldefen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaldefen.ulifeplus.R;

/**
 * A round button that shows the icon of {@link #getIconDrawable()} on a solid circle.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attributeSet) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(getColor(R.color.bg_title_bar_));
        setBackground(circle);
        Drawable icon = getIconDrawable();
        if (icon instanceof ShapeDrawable) {
            // A drawn icon has no size of its own; it takes the icon box, centred on the circle.
            int size = (int) getDimension(R.dimen.fab_icon_size);
            ((ShapeDrawable) icon).setIntrinsicWidth(size);
            ((ShapeDrawable) icon).setIntrinsicHeight(size);
        }
        setScaleType(ScaleType.CENTER);
        setImageDrawable(icon);
    }

    protected Drawable getIconDrawable() {
        return null;
    }

    int getColor(int id) {
        return getResources().getColor(id);
    }

    float getDimension(int id) {
        return getResources().getDimension(id);
    }
}
