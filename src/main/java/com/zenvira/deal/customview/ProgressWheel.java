/*
 * Draws a 270 degree arc with round caps inside the largest centred square that fits the padded
 * view, which is 48 dp by default. After spin() sets the flag, each onDraw moves the start angle
 * on by the spin speed and invalidates the view again. The arc therefore turns by one step per
 * frame.
 */
package com.zenvira.deal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenvira.deal.R;

/**
 * A spinning arc drawn in the app's primary colour. Once spin() is called, every frame moves the
 * arc on by the spin speed and asks for the next frame.
 */
public class ProgressWheel extends View {

    private static final float ARC_SWEEP = 270f;
    private static final int DEFAULT_SIZE_DP = 48;
    private static final int STROKE_WIDTH_DP = 4;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    /**
     * At the default 4 degrees, a full turn takes 90 frames.
     */
    private float mSpinSpeed = 4f;
    private float mAngle = 0f;
    /**
     * Set only by spin(); while it is true, onDraw keeps requesting frames.
     */
    private boolean mSpinning = false;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        mArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    /**
     * Degrees the arc moves on each frame.
     */
    public void setSpinSpeed(float spinSpeed) {
        mSpinSpeed = spinSpeed;
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp is 96 px at density 2; an exact or smaller limit from the parent overrides it.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the stroke keeps the whole stroke inside the bounds. For a 100 by 60
        // view with no padding and an 8 px stroke, the square is 60 px with its left edge at 20,
        // giving bounds of 24, 4, 76, 56.
        float inset = mArcPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The start angle counts from the 3 o'clock position and grows clockwise; the 90 degree
        // gap is what makes the turning visible.
        canvas.drawArc(mArcBounds, mAngle, ARC_SWEEP, false, mArcPaint);
        if (mSpinning) {
            // The modulo keeps the angle below 360.
            mAngle = (mAngle + mSpinSpeed) % 360f;
            invalidate();
        }
    }
}
