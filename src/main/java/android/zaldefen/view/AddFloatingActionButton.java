/*
 * A floating action button whose icon is a plus sign. init resolves the plus colour from the
 * layout attributes, defaulting to white, before the parent initialisation runs. getIconDrawable
 * builds the icon as one filled shape made of two crossing rectangles sized by dimension
 * resources.
 */
package android.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import com.zaldefen.ulifeplus.R;

/**
 * 添加按钮
 */
public class AddFloatingActionButton extends FloatingActionButton {

    /**
     * Fill colour of the plus sign, read by getIconDrawable each time the icon drawable is built.
     */
    protected int mPlusColor;

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                    R.styleable.AddFloatingActionButton, 0, 0);

            if (typedArray != null) {
                try {
                    // Index 0 of the AddFloatingActionButton styleable holds the plus colour; when
                    // the attribute is absent, white is used.
                    mPlusColor = typedArray.getColor(0, getColor(android.R.color.white));
                } finally {
                    // Recycling in finally returns the TypedArray even if reading the colour
                    // throws.
                    typedArray.recycle();
                }
            }
        } else {
            mPlusColor = getColor(android.R.color.white);
        }

        super.init(context, attributeSet);
    }

    @Override
    protected Drawable getIconDrawable() {
        final float iconSize = getDimension(R.dimen.fab_icon_size);
        final float iconHalfSize = iconSize / 2;
        final float plusSize = getDimension(R.dimen.fab_plus_icon_size);
        final float plusHalfStroke = getDimension(R.dimen.fab_plus_icon_stroke) / 2;
        // The plus is centred in the icon square: e.g. icon 24, plus 14 and stroke 2 give
        // half-size 12, half-stroke 1 and offset 5, so the bars span (5,11)-(19,13) and
        // (11,5)-(13,19).
        final float plusOffset = (iconSize - plusSize) / 2;

        Shape plusShape = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Draw horizontal rect
                canvas.drawRect(plusOffset, iconHalfSize - plusHalfStroke,
                        iconSize - plusOffset, iconHalfSize + plusHalfStroke, paint);

                // Draw vertical rect
                canvas.drawRect(iconHalfSize - plusHalfStroke, plusOffset,
                        iconHalfSize + plusHalfStroke, iconSize - plusOffset, paint);
            }
        };
        ShapeDrawable shapeDrawable = new ShapeDrawable(plusShape);

        Paint paint = shapeDrawable.getPaint();
        paint.setColor(mPlusColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        return shapeDrawable;
    }
}
