package com.lormeza.ehelper.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.view.listview.PinnedHeaderListView;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The homework tab: its list, opening a task from it, and its filter screen. */
public class FragmentHomeWorkTest extends AppTestCase {

    @Test
    public void listShowsPagesOfTasksByMonthWithTheirStatus() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitForReplies();
        ListView list = list(main);
        assertEquals(20, list.getCount());
        View first = row(list, 0);
        assertEquals("Unit 6 阅读 答题卡", text(first, R.id.tv_homework_name));
        assertEquals("英语", text(first, R.id.tv_homework_course));
        assertEquals("Homework", text(first, R.id.triangle_shape_value));
        assertEquals("Not submitted", text(first, R.id.tv_homework_status));
        assertEquals("12/18", text(first, R.id.tv_homework_deadline));
        assertEquals("50", text(first, R.id.tv_homework_status_submitted_percent));
        assertEquals("12", text(first, R.id.tv_homework_month));
        assertEquals("/2026", text(first, R.id.tv_homework_year));
        assertEquals("2027/01/15", text(row(list, 1), R.id.tv_homework_deadline)); // deadline in the next year
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_homework_header).getVisibility());
        assertEquals("Not marked", text(row(list, 2), R.id.tv_homework_status));
        assertEquals("--", text(row(list, 2), R.id.tv_homework_avg_score));
        assertEquals("Practice", text(row(list, 3), R.id.triangle_shape_value));
        assertEquals("1.8", text(row(list, 3), R.id.tv_homework_score)); // 4 stars
        View test = row(list, 7);
        assertEquals("Test", text(test, R.id.triangle_shape_value));
        assertEquals("Marked", text(test, R.id.tv_homework_status));
        assertEquals("86.00", text(test, R.id.tv_homework_score));
        assertEquals("(80.00)", text(test, R.id.tv_homework_avg_score));
        assertEquals("Correction", text(row(list, 5), R.id.triangle_shape_value));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.ll_homework_header).getVisibility());
        assertEquals("11", text(row(list, 4), R.id.tv_homework_month));
        row(list, 13);
        assertEquals("10", text(pinnedHeader(list), R.id.tv_homework_header_month));

        dragToTheEnd(list); // the next page
        waitForReplies();
        assertEquals(25, list.getCount());
        assertEquals("暑假作业 检查", text(row(list, 24), R.id.tv_homework_name));
        dragToTheEnd(list);
        assertEquals("No more data", toast());
        assertEquals(25, list.getCount());

        pullDown(main, list); // the first page again
        waitForReplies();
        assertEquals(20, list.getCount());
        dragToTheEnd(list);
        waitForReplies();
        assertEquals(25, list.getCount());
    }

    // ------------------------------------------------------------------ steps

    private static Fragment homework(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHomeWork) {
                return f;
            }
        }
        throw new AssertionError("no homework tab");
    }

    private static ListView list(Activity main) {
        return (ListView) homework(main).getView().findViewById(R.id.lv_normal);
    }

    /** Scrolls the row into view and returns it as the list shows it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The month header the list keeps pinned over its top row. */
    private static View pinnedHeader(ListView list) throws Exception {
        Field header = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
        header.setAccessible(true);
        return (View) header.get(list);
    }

    /** A finger drags from (x, fromY) to (x, toY) on the view, then lifts. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Once the spinner is gone, drags the list up until its last row shows and the list comes to rest. */
    private void dragToTheEnd(ListView list) {
        advance(1000);
        synchronized (server) { // the next page comes once the list is at rest
            do {
                drag(list, list.getHeight() - 10, 10);
                advance(2000);
            } while (list.getLastVisiblePosition() < list.getCount() - 1);
        }
    }

    /** Scrolls to the top and pulls the list down to refresh it. */
    private static void pullDown(Activity main, ListView list) throws Exception {
        list.setSelection(0);
        idle();
        drag(homework(main).getView().findViewById(R.id.swipe_container), 10, list.getHeight() - 10);
        // The spinner's animation runs as frames are drawn; the host draws none, so draw them here.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(screen);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (int i = 0; i < 20; i++) {
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            screen.draw(canvas);
            advance(20);
        }
    }
}
