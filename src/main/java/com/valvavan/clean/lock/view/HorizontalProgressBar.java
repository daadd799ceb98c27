/*
 * Draws a horizontal progress track with a sliding label. A grey full-width line sits under a blue
 * line that reaches the label's centre, and the label is a filled rounded box with a downward tip
 * showing the percent in white. setProgress stores a target and starts a ValueAnimator whose
 * updates move offsetX and indicatorX, refresh progressText, notify the ProgressListener and
 * invalidate. onDraw reads that shared state, and drawText calls the AnimEndListener whenever the
 * drawn text is "100".
 */
package com.valvavan.clean.lock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.text.DecimalFormat;

public class HorizontalProgressBar extends View {
    /**
     * Width last stored by measureWidth; offsetX is computed from it on each animation frame.
     */
    int measuredWidth;
    float offsetX; /* RectF左上角在X轴的偏移距离 */
    float indicatorX; /* 右侧导线在X轴的偏移距离 */
    ProgressListener progressListener;
    private int animDuration = 1000;
    private int animDelay = 500;
    private AnimEndListener animEndListener;
    private int measuredHeight;
    /* 底线轨道 */
    private Paint borderPaint;
    /* 底线进度 */
    private Paint baseLinePaint;
    /* 跟随条填充区域 */
    private Paint fillPaint;
    /* 中心数字 */
    private Paint textPaint;
    /* 填充框大小(dp) */
    private int barHeight;
    /* 跟随条宽度(dp) */
    int indicatorWidth;
    /* 下标尖头大小(dp) */
    private int arrowSize;
    /* 跟随条描边宽度(dp) */
    private int lineWidth;
    private int strokeWidth;
    private int totalHeight;
    private int topMargin;
    /**
     * Reused across frames; drawArrow resets it after each draw so segments do not pile up.
     */
    private Path arrowPath = new Path();
    private Rect textBounds = new Rect();
    private ValueAnimator animator;
    private int cornerRadius;
    private float targetProgress;
    /* 文本字体大小(sp) */
    private int textSize;
    String progressText = "0";
    private int trackColor = 0xffe1e5e8;
    private int lineColor = 0xff2c95fa;
    private int fillColor = 0xfff66b12;
    private RectF barRect = new RectF();

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
        initPaints();
    }

    public HorizontalProgressBar(Context context) {
        super(context);
        initDimens();
        initPaints();
    }

    public void setOnAnimEndListener(AnimEndListener animEndListener) {
        this.animEndListener = animEndListener;
    }

    private void initDimens() {
        strokeWidth = dpToPx(4);
        barHeight = dpToPx(15);
        indicatorWidth = dpToPx(30);
        lineWidth = dpToPx(1);
        arrowSize = dpToPx(3);
        cornerRadius = dpToPx(2);
        textSize = spToPx(10);
        topMargin = dpToPx(8);

        // Sum of the stacked pieces, 15 + 1 + 3 + 4 + 8 = 31 dp, which is used as the wrap-content
        // height.
        totalHeight = barHeight + lineWidth + arrowSize + strokeWidth + topMargin;
    }

    private void initPaints() {
        borderPaint = createPaint(strokeWidth, trackColor, Style.STROKE);
        baseLinePaint = createPaint(strokeWidth, lineColor, Style.STROKE);
        fillPaint = createPaint(lineWidth, fillColor, Style.FILL);
        initTextPaint();
    }

    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    private Paint createPaint(int strokeWidth, int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = measureWidth(widthMode, widthSize);
        int height = measureHeight(heightMode, heightSize);

        setMeasuredDimension(width, height);
    }

    /**
     * Only an EXACTLY spec stores a new width; AT_MOST and UNSPECIFIED return the last stored
     * value, which is 0 until an EXACTLY pass sets it.
     */
    private int measureWidth(int widthMode, int widthSize) {
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        return measuredWidth;
    }

    /**
     * AT_MOST and UNSPECIFIED specs use totalHeight, so the view sizes itself from its content
     * unless given an exact height.
     */
    private int measureHeight(int heightMode, int heightSize) {
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                measuredHeight = totalHeight;
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
        }

        return measuredHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the grey track goes first, the blue baseline is drawn over it, then the
        // box and the text go on top.
        drawBorder(canvas);
        drawBaseline(canvas);
        drawContent(canvas);
        drawText(canvas, progressText);
    }

    private void drawContent(Canvas canvas) {
        drawProgressBar(canvas);
        drawArrow(canvas);
    }

    private void drawText(Canvas canvas, String text) {
        textBounds.left = (int) offsetX;
        textBounds.top = 0;
        textBounds.right = (int) (indicatorWidth + offsetX);
        textBounds.bottom = barHeight;

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically in the 0..barHeight box: the mean of the box edges minus the
        // mean of the font's top and bottom offsets gives the baseline.
        int baseline = (textBounds.bottom + textBounds.top - fontMetrics.bottom - fontMetrics.top) / 2;

        // Uses the box's centerX because textPaint aligns CENTER, so the label stays centred as
        // the box slides.
        canvas.drawText(text + "%", textBounds.centerX(), baseline, textPaint);

        // Fires on every draw while the text is "100", from the first frame where the animated
        // value truncates to 100.
        if (animEndListener != null && text.equals("100")) {
            animEndListener.onAnimEnd();
        }
    }

    private void drawProgressBar(Canvas canvas) {
        barRect.set(offsetX, 0, indicatorWidth + offsetX, barHeight);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillPaint);
    }

    private void drawArrow(Canvas canvas) {
        // Draws a triangle under the box: its tip is arrowSize below barHeight at the box's
        // centre, and its base spans arrowSize on either side.
        arrowPath.moveTo(indicatorWidth / 2 - arrowSize + offsetX, barHeight);
        arrowPath.lineTo(indicatorWidth / 2 + offsetX, barHeight + arrowSize);
        arrowPath.lineTo(indicatorWidth / 2 + arrowSize + offsetX, barHeight);
        canvas.drawPath(arrowPath, fillPaint);

        arrowPath.reset();
    }

    private void drawBorder(Canvas canvas) {
        // Track and baseline share y = barHeight + topMargin, below the arrow tip.
        canvas.drawLine(getPaddingLeft(), barHeight + topMargin, getWidth(), barHeight + topMargin, borderPaint);
    }

    private void drawBaseline(Canvas canvas) {
        // Ends at indicatorX, the label's centre, so the blue part grows with the label.
        canvas.drawLine(getPaddingLeft(), barHeight + topMargin, indicatorX, barHeight + topMargin,
                baseLinePaint);
    }

    /**
     * Each call cancels the previous animator and builds a new one from 0 to targetProgress: a
     * 500 ms delay, then 1000 ms of linear motion.
     */
    private void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, targetProgress);
        animator.setDuration(animDuration);
        animator.setStartDelay(animDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();


                // The indicator's left edge scales with the animated percent across the free width,
                // measuredWidth - indicatorWidth.
                offsetX = value / 100 * (measuredWidth - indicatorWidth);

                // Example: with measuredWidth 1080 and indicatorWidth 90, a value of 50 gives
                // offsetX 495 and indicatorX 540.
                indicatorX = offsetX + indicatorWidth / 2;

                // Truncates, so 99.9 shows "99"; because ofFloat ends at targetProgress, a target
                // below 100 never reaches the end callback.
                progressText = formatProgress(truncateToInt(value));

                if (progressListener != null) {
                    progressListener.onProgress(value);
                }

                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Returns this so setProgressListener can be chained, as the activity does.
     */
    public HorizontalProgressBar setProgress(float progress) {
        targetProgress = progress;
        startAnimation();

        return this;
    }

    public void restartAnimation() {
        // Starts only an animator that exists and is neither running nor started; before
        // setProgress it does nothing.
        if (animator != null && !animator.isRunning() && !animator.isStarted()) {
            animator.start();
        }
    }

    public HorizontalProgressBar setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;

        return this;
    }

    /**
     * Pattern "0" prints the integer with no fraction digits.
     */
    public static String formatProgress(int progress) {
        DecimalFormat df = new DecimalFormat("0");

        return df.format(progress);
    }

    /**
     * The cast truncates, so fractional pixel results round toward zero.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public static int truncateToInt(double value) {
        return (int) value;
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public interface AnimEndListener {
        void onAnimEnd();
    }
}
