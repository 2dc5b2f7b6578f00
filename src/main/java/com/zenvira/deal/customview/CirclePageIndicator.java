/*
 * Measures and draws a centred row of dots with a 4 dp radius, one per page of the attached pager.
 * The selected page's dot is filled and the rest are stroked rings. setViewPager attaches the view
 * in two ways: as a page change listener, which moves the filled dot, and as an observer of the
 * adapter, which measures the row again when the page count changes. onMeasure and onDraw both
 * read the count from the adapter on each call rather than storing it.
 */
package com.zenvira.deal.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zenvira.deal.R;

/**
 * A row of dots, one per ViewPager page: the current page's dot is filled, the others are rings.
 * The row follows page changes and changes of the adapter's page count.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int RADIUS_DP = 4;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage = 0;

    /**
     * A change in page count changes the measured width, so a layout pass is needed as well as a
     * redraw.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the radius is 8 px and the ring stroke is 2 px.
        mRadius = RADIUS_DP * density;
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(color);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 1 dp wide.
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(color);
    }

    /**
     * Call after the pager has its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        if (mViewPager.getAdapter() != null) {
            // Without an adapter no observer is registered, and later count changes do not measure
            // the view again.
            mViewPager.getAdapter().registerDataSetObserver(mDataSetObserver);
        }
        // Takes the pager's current page so the right dot is filled from the start.
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dots are 2 radii wide with 2 radii between them.
        float dotsWidth = count == 0 ? 0 : (count * 4 - 2) * mRadius + mStrokePaint.getStrokeWidth();
        // For 3 pages at density 2: (12 - 2) * 8 = 80 px of dots plus a 2 px stroke gives 82 px
        // wide, and 16 + 2 = 18 px tall, before padding.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dotsWidth);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + mStrokePaint.getStrokeWidth());
        // resolveSize lets an exact or smaller limit from the parent override these sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float dotsWidth = (count * 4 - 2) * mRadius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row within the padded width; the first centre sits one radius in from the
        // row's left edge.
        float startX = getPaddingLeft() + (contentWidth - dotsWidth) / 2 + mRadius;
        float centerY = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // Centres are 4 radii apart: one dot's diameter plus a gap of the same size.
            float centerX = startX + i * 4 * mRadius;
            if (i == mCurrentPage) {
                canvas.drawCircle(centerX, centerY, mRadius, mFillPaint);
            } else {
                // The ring's radius is cut by half the stroke so its outer edge lines up with the
                // filled dot's edge.
                canvas.drawCircle(centerX, centerY, mRadius - mStrokePaint.getStrokeWidth() / 2, mStrokePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
