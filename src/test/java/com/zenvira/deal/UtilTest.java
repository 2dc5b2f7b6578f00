/*
 * Covers helper code outside any single screen. It checks Validator's tests and date format, and
 * the category path name in each language, built from real post details. It also checks the
 * currency lookup and progress dialog on the sub-category screen, a real touch on a sub-category
 * cell, and which dot CirclePageIndicator fills. filledDotX draws the indicator onto a capturing
 * Canvas that keeps only fill-style circles, so the current page is read from the x of the single
 * filled dot.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.zenvira.deal.customview.CirclePageIndicator;
import com.zenvira.deal.customview.ProgressWheel;
import com.zenvira.deal.model.NewCategories;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.util.Common;
import com.zenvira.deal.util.Validator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UtilTest extends AppTest {

    @Test
    public void validatorsDatesAndCategoryNames() throws Exception {
        // A name of only spaces fails. "ann@deal" fails because its domain has no dot.
        assertFalse(Validator.validateNameNotNull("  "));
        assertTrue(Validator.validateNameNotNull("Ann"));
        assertFalse(Validator.validateEmail("ann@deal"));
        assertTrue(Validator.validateEmail("ann@deal.test"));
        // "2019-01-05 10:00:00" becomes month abbreviation, zero-padded day and year; the time is
        // dropped.
        assertEquals("Jan 05, 2019", Validator.getDateFormattedTime("2019-01-05 10:00:00"));

        String token = signIn("Ann", "ann@deal.test", "tokA").getUserToken();
        ProductDetailsModel bike = new Gson().fromJson(backend.call("GET", "post/details/1", token), ProductDetailsModel.class);
        // The same details give a different name pair for each stored language name.
        assertEquals("vehicles > Bikes", Common.getCategoryAndSubCategoryName("english", bike));
        assertEquals("المركبات > دراجات", Common.getCategoryAndSubCategoryName("arabic", bike));
        assertEquals("Vehículos > Bicicletas", Common.getCategoryAndSubCategoryName("spanish", bike));
    }

    @Test
    public void currencyProgressWheelSubCategoryTapAndPageIndicator() throws Exception {
        signIn("Ann", "ann@deal.test", "tokA");
        NewCategories categories = new Gson().fromJson(backend.call("GET", "category", null), NewCategories.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubCategory.class);
        // IS_CATEGORY_SELECTION is set, and the tap below is expected to set a result on this
        // screen.
        intent.putExtra("sub_category_data", (Serializable) categories.getData().get(1).getSubCategory()).putExtra("IS_CATEGORY_SELECTION", true)
                .putExtra("parent_category_name", "Vehicles").putExtra("parent_category_id", 2);
        ActivitySubCategory screen = launch(intent);
        assertEquals("د.إ", screen.getCurrencySymbol("AE")); // read from the shipped currency_json

        screen.showProgressWheel();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The dialog must be showing and must contain the ProgressWheel view.
        assertTrue(wheel.isShowing() && wheel.findViewById(R.id.progress_wheel) instanceof ProgressWheel);

        // a tap on the second cell (Bikes) reaches onItemClick with position 1
        RecyclerView rv = view(screen, R.id.rvCategory);
        // Laying out gives the list a size, so its cells exist with real positions.
        MainTest.layOut(rv);
        View cell = rv.getChildAt(1);
        // The centre of the second cell, so both touch events land inside it.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, sent through the
        // RecyclerView's own touch handling rather than performClick.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // Joining the three extras checks name, sub-category id 202 and parent id 2 in one
        // assertion.
        assertEquals("Bikes|202|2", result.getStringExtra("SUB_CATEGORY_NAME") + "|" + result.getStringExtra("SUB_CATEGORY_ID")
                + "|" + result.getIntExtra("parent_category_id", 0));

        // the indicator fills the dot of the pager's page
        ViewPager pager = new ViewPager(screen);
        // A minimal adapter with three pages; isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(screen);
        indicator.setViewPager(pager);
        MainTest.layOut(indicator);
        float first = filledDotX(indicator);
        pager.setCurrentItem(2);
        // Moving from page 0 to page 2 must draw the filled dot further to the right.
        assertTrue(filledDotX(indicator) > first);
    }

    private static float filledDotX(View indicator) {
        final List<Float> filled = new ArrayList<Float>();
        // Overriding drawCircle records fill circles; every other drawing call is ignored.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    filled.add(cx);
                }
            }
        });
        // Exactly one filled dot per draw, so its x marks the current page.
        assertEquals(1, filled.size());
        return filled.get(0);
    }
}
