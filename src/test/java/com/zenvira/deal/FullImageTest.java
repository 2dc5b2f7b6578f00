/*
 * Checks the full-screen photo pager opened from an item's photo strip: tapping the second photo
 * opens the pager on page 1, and the circle indicator follows the current page. The dots helper
 * draws the indicator on an off-screen canvas and inspects the circles Robolectric recorded.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zenvira.deal.customview.CirclePageIndicator;
import com.zenvira.deal.model.UserData;

import org.junit.Test;

public class FullImageTest extends AppTest {

    /** Draws the indicator and returns how many dots it drew and which one is filled (-1 for none). */
    static int[] dots(CirclePageIndicator indicator) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        // Each drawn circle is one dot; the last circle painted with FILL style is taken as the
        // current page, so two dots with page 1 current give {2, 1}.
        int count = shadowOf(canvas).getCirclePaintHistoryCount(), filled = -1;
        for (int i = 0; i < count; i++) {
            if (shadowOf(canvas).getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
                filled = i;
            }
        }
        return new int[]{count, filled};
    }

    @Test
    public void pagingThroughPhotosMovesTheIndicator() throws Exception {
        UserData user = signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityProductDetail detail = UpdatePostItemTest.openItem(user, 1);
        final RecyclerView photos = view(detail, R.id.rvImages);
        await(new Condition() {
            @Override
            public boolean met() {
                return photos.getChildCount() == 2;
            }
        });
        // The second photo is tapped, so the pager must open at index 1, not at the first page.
        photos.getChildAt(1).performClick();
        ActivityFullImage full = launch(awaitNextStarted(detail));

        ViewPager pager = view(full, R.id.viewPager);
        CirclePageIndicator indicator = view(full, R.id.indicator);
        // the Audience Network stand-in never fills: no ad page after the photos
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, dots(indicator)[0]);
        assertEquals(1, dots(indicator)[1]);

        // Moving to page 0 must redraw the indicator with the first dot filled.
        pager.setCurrentItem(0);
        assertEquals(0, dots(indicator)[1]);
    }
}
