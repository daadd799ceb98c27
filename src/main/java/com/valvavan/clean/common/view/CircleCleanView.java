/*
 * Custom view that draws a progress arc starting at the top of a circle and a dot on the circle at
 * the current angle. Each onDraw recomputes the geometry from the current size and then reapplies
 * the paints, so a resize needs no separate hook. The dot follows progress when useProgress is set
 * and sweepAngle otherwise; both angles are package-visible fields in degrees.
 */
package com.valvavan.clean.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.valvavan.clean.R;

public class CircleCleanView extends View {

    private static final String TAG = CircleCleanView.class.getSimpleName();

    private int dotRadius;
    private int strokeWidth;


    private float centerX;
    private float centerY;
    private float rectLeft;
    private float rectRight;
    private float rectTop;
    private float rectBottom;
    private float radius;

    private float dotX;
    private float dotY;

    float sweepAngle;
    float progress = 0.0f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int arcColor = getResources().getColor(R.color.white);


    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean animating = false;
    private boolean useProgress = false;

    public CircleCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void layoutRects() {
        // The circle fits 90% of the smaller side. A 400x300 view gives 360 and 270, so the
        // expected width is 270, radius 135, dot radius 9 (9.45 truncated) and stroke 4 (4.05
        // truncated).
        final int max_width = (int) (getWidth() * 0.9);
        final int max_height = (int) (getHeight() * 0.9);

        final int expected_width = max_width > max_height ? max_height : max_width;

        // Integer division drops the half pixel for odd sizes, so a width of 401 gives centerX
        // 200.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        radius = expected_width / 2;
        dotRadius = (int) (radius * 0.07);
        strokeWidth = (int) (radius * 0.03);

        rectLeft = centerX - radius;
        rectRight = centerX + radius;
        rectTop = centerY - radius;
        rectBottom = centerY + radius;
    }

    private void drawProgressArc(Canvas canvas) {
        RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        // A start angle of -90 puts the start at the top, and progress is the clockwise sweep in
        // degrees, so 360 closes the circle.
        canvas.drawArc(rectF, -90, progress, false, arcPaint);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void drawDot(Canvas canvas) {
        float currentAngle = useProgress ? progress : sweepAngle;
        // y uses sin(a − π/2), which equals −cos(a). At 0° the dot is at the top (cx, cy − r) and
        // at 90° it is at the right (cx + r, cy), following the arc's clockwise sweep.
        dotX = (float) Math.sin(Math.toRadians(currentAngle)) * radius + centerX;
        dotY = (float) Math.sin(Math.toRadians(currentAngle) - Math.PI / 2) * radius + centerY;
        canvas.drawCircle(dotX, dotY, dotRadius, dotPaint);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initPaint() {
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint.setColor(getResources().getColor(R.color.white));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutRects();
        // The constructor ran initPaint while strokeWidth was still 0, so it is called again after
        // layoutRects to apply the stroke width for the current radius.
        initPaint();
        drawProgressArc(canvas);
        drawDot(canvas);
    }
}
