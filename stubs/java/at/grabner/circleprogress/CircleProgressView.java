package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for at.grabner's CircleProgressView (not served by any registry): only the members this
 * app calls, plus getValue()/getMaxValue() for tests. Draws a grey ring with an arc of value/max in
 * the bar colour, starting at the top; values are set without animation.
 */
public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] barColors = {Color.rgb(0x21, 0x96, 0xF3)};
    private float maxValue = 100;
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The value that fills the whole circle. */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Shows the value (at once; the stand-in does not animate). */
    public void setValueAnimated(float value) {
        this.value = value;
        invalidate();
    }

    /** One colour for the bar, or several blended around the circle. */
    public void setBarColor(int... colors) {
        barColors = colors;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        bounds.set(stroke / 2f, stroke / 2f, size - stroke / 2f, size - stroke / 2f);
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        if (barColors.length > 1) {
            barPaint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), barColors, null));
        } else {
            barPaint.setShader(null);
            barPaint.setColor(barColors[0]);
        }
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        float sweep = maxValue > 0 ? 360f * Math.max(0, Math.min(value, maxValue)) / maxValue : 0;
        canvas.drawArc(bounds, -90, sweep, false, barPaint);
    }
}
