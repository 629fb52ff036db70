/*
 * A view that draws one filled, anti-aliased circle in a settable colour, white until setColor is
 * called; each setColor stores the colour and invalidates the view so onDraw repaints it.
 */
package android.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ColorShowView extends View {

    private Canvas mcCanvas;
    private int mColor = Color.WHITE;
    private Paint mPaint = new Paint();
    private Context mContext;

    public ColorShowView(Context context) {
        super(context);
        mPaint.setColor(Color.BLACK);
        this.mContext = context;
    }

    public ColorShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        this.mContext = context;
    }

    public ColorShowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        this.mContext = context;
    }

    public void setColor(int color) {
        this.mColor = color;
        invalidate();
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for strings it cannot parse.
     */
    public void setColor(String color) {
        int i = Color.parseColor(color);
        mColor = i;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mcCanvas = canvas;
        drawView(canvas);
    }

    private void drawView(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.FILL);//充满
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        // The radius comes from the width only: a 100 by 60 view gives centre (50,30) and radius
        // 48, so on views shorter than wide the circle extends past the top and bottom.
        int r = getWidth() / 2;
        canvas.drawCircle(r, getHeight() / 2, r - 2, paint);
    }


}
