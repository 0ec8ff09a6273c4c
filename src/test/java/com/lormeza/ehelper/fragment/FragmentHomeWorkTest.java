/*
 * Tests the homework tab of the main screen against the test server's tasks for fixed accounts.
 * The tests read list rows as they are laid out, page the list by dragging past its end, refresh
 * it by pulling down, open tasks and hand a changed copy back as a result, and drive the filter
 * screen's grids, date picker, confirm button and back key. The steps at the bottom wrap these
 * gestures: row scrolls a position into view, drag sends a down, ten moves and an up, dragToTheEnd
 * repeats drags until the last row shows, and pullDown draws frames by hand so the refresh spinner
 * runs. Reflection reaches fields the views keep private.
 */
package com.lormeza.ehelper.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.CourseAdapter;
import com.lormeza.ehelper.adapter.TestTaskTypeAdapter;
import com.lormeza.ehelper.activity.homework.CorrectionChoiceActivity;
import com.lormeza.ehelper.activity.homework.ForceUploadAnsPicActivity;
import com.lormeza.ehelper.activity.homework.ScreenActivity;
import com.lormeza.ehelper.activity.homework.SubmitHomeworkActivity;
import com.lormeza.ehelper.activity.homework.submitted.MyHomeworkActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.view.listview.PinnedHeaderListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The homework tab: its list, opening a task from it, and its filter screen. */
public class FragmentHomeWorkTest extends AppTestCase {

    @Test
    public void listShowsPagesOfTasksByMonthWithTheirStatus() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitForReplies();
        ListView list = homeworkList(main);
        // The first page holds 20 tasks, and the next page, fetched by dragging, adds 5 more for
        // 25.
        assertEquals(20, list.getCount());
        View first = row(list, 0);
        assertEquals("Unit 6 阅读 答题卡", text(first, R.id.tv_homework_name));
        assertEquals("英语", text(first, R.id.tv_homework_course));
        assertEquals("Homework", text(first, R.id.triangle_shape_value));
        assertEquals("Not submitted", text(first, R.id.tv_homework_status));
        // A deadline in the row's own year shows only month and day, as 12/18 does here.
        assertEquals("12/18", text(first, R.id.tv_homework_deadline));
        assertEquals("50", text(first, R.id.tv_homework_status_submitted_percent));
        assertEquals("12", text(first, R.id.tv_homework_month));
        assertEquals("/2026", text(first, R.id.tv_homework_year));
        assertEquals("2027/01/15", text(row(list, 1), R.id.tv_homework_deadline)); // deadline in the next year
        // Row 1 falls in the same month as row 0, so its month header is hidden, while row 4
        // starts November and shows its own.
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
        // Scrolling to row 13 brings an October task to the top, and the pinned header follows it
        // with month 10.
        row(list, 13);
        assertEquals("10", text(pinnedHeader(list), R.id.tv_homework_header_month));

        dragToTheEnd(list); // the next page
        waitForReplies();
        assertEquals(25, list.getCount());
        assertEquals("暑假作业 检查", text(row(list, 24), R.id.tv_homework_name));
        // A drag past all 25 rows finds no further page: a toast says so and the count stays the
        // same.
        dragToTheEnd(list);
        assertEquals("No more data", toast());
        assertEquals(25, list.getCount());

        // Pulling down replaces the list with page 1, 20 rows, and paging starts over: one more
        // drag brings the count back to 25.
        pullDown(main, list); // the first page again
        waitForReplies();
        assertEquals(20, list.getCount());
        dragToTheEnd(list);
        waitForReplies();
        assertEquals(25, list.getCount());
    }

    @Test
    public void rowsOpenTheirTaskScreenAndTheReturnedTaskReplacesTheRow() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitForReplies();
        ListView list = homeworkList(main);
        // Rows of different kind and status open different screens, and each screen gets the row's
        // task under TASK_HOMEWORK.
        assertOpens(main, list, 2, MyHomeworkActivity.class, "ttu-1-hw-3"); // submitted
        assertOpens(main, list, 5, CorrectionChoiceActivity.class, "ttu-1-corr-1");
        assertOpens(main, list, 0, ForceUploadAnsPicActivity.class, "ttu-1-hw-2");
        Activity submit = assertOpens(main, list, 1, SubmitHomeworkActivity.class, "ttu-1-hw-1");

        // The screen hands back the task as the server now has it.
        LeftFragmentTestTask task = copy((LeftFragmentTestTask) submit.getIntent().getSerializableExtra("TASK_HOMEWORK"));
        // A serialized copy is changed rather than the list's own object, so the test can see the
        // list take up the returned one.
        task.setStatus(Constants.TestTaskStatusFinished);
        submit.setResult(Activity.RESULT_OK, new Intent().putExtra("TASK_HOMEWORK", task));
        submit.finish();
        // The result is handed to main through its shadow, as the finished screen would return it,
        // and idle runs the list's update.
        shadowOf(main).receiveResult(submit.getIntent(), shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        idle();
        assertEquals("Not marked", text(row(list, 1), R.id.tv_homework_status));
        // The row now holds the returned object itself and the count is still 20, so the task was
        // replaced and not added.
        assertSame(task, list.getItemAtPosition(1));
        assertEquals(20, list.getCount());
    }

    @Test
    public void filterScreenReloadsTheListWithTheChosenFilters() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitForReplies();
        TextView filter = (TextView) homework(main).getView().findViewById(R.id.typeface_confirm);
        filter.performClick();
        Activity screen = follow(main);
        assertTrue(screen instanceof ScreenActivity);
        tapCell(screen, R.id.gv_screen_test_task_type_list, 1); // homework
        GridView statuses = (GridView) screen.findViewById(R.id.gv_screen_submit_list);
        tapItem(statuses, 2); // marked off
        tapItem(statuses, 0); // not submitted off
        tapItem(statuses, 1); // the last one stays
        // Turning off the last status that is still on is refused with a toast, so at least one
        // status stays on.
        assertEquals("Choose at least one status.", toast());
        tapItem(statuses, 0); // not submitted on again
        tapCell(screen, R.id.gv_screen_course_list, 1); // 数学
        screen.findViewById(R.id.ll_screen_deadline_start).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // October 1, 2026 becomes the start of the deadline range, and the screen then shows month
        // 10.
        picker.updateDate(2026, Calendar.OCTOBER, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("10", text(screen, R.id.tv_screen_deadline_start_month));
        screen.findViewById(R.id.ll_item_sort_by_deadline).performClick();
        screen.findViewById(R.id.typeface_confirm).performClick();
        waitForReplies();
        // The screen finishes shortly after confirm, so the clock moves on 200 ms before
        // isFinishing is checked.
        advance(200);
        assertTrue(screen.isFinishing());

        ListView list = homeworkList(main);
        assertEquals(3, list.getCount()); // math homework not yet marked, started from October, by deadline
        assertEquals("第二章 整式 复习题", text(row(list, 0), R.id.tv_homework_name));
        assertEquals("第三章 一次函数 课后练习", text(row(list, 1), R.id.tv_homework_name));
        assertEquals("数轴与相反数", text(row(list, 2), R.id.tv_homework_name));
        // A filtered list turns the filter button to the after-filter colour.
        assertEquals(main.getResources().getColor(R.color.after_screen_color), filter.getCurrentTextColor());
    }

    @Test
    public void filterGridsSelectTheTappedCellWhenCellsAreReused() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitForReplies();
        Activity screen = openFilter(main);
        GridView grid = (GridView) screen.findViewById(R.id.gv_screen_course_list);
        CourseAdapter courses = (CourseAdapter) grid.getAdapter();
        tapCell(screen, R.id.gv_screen_course_list, 2);
        String third = courses.getSelectCourseGID();
        tapCell(screen, R.id.gv_screen_course_list, 0);
        // the cell made for row 1, scrolled away and reused for row 2
        ViewGroup reused = (ViewGroup) courses.getView(2, courses.getView(1, null, grid), grid);
        // Tapping the reused cell must select row 2's course, not that of row 1, for which the
        // view was made.
        reused.getChildAt(0).performClick();
        assertEquals(third, courses.getSelectCourseGID());

        // no selection while row 0 is off the screen: other rows are bound unselected
        courses.setSelectCourseGID(null);
        assertFalse(((ViewGroup) courses.getView(1, null, grid)).getChildAt(0).isSelected());
        // The task type adapter gets the same check, with an empty first entry and one type.
        TestTaskTypeAdapter types = new TestTaskTypeAdapter(screen, Arrays.asList("", "作业"));
        types.getView(0, null, grid);
        assertFalse(((ViewGroup) types.getView(1, null, grid)).getChildAt(0).isSelected());
    }

    @Test
    public void backLeavesTheFiltersAsTheyWere() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitForReplies();
        Activity screen = openFilter(main);
        tapItem((GridView) screen.findViewById(R.id.gv_screen_submit_list), 2); // marked off
        tapCell(screen, R.id.gv_screen_course_list, 2);
        // Back is sent as a down and an up key event, and the screen must finish without applying
        // the changed status and course.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        advance(200);
        assertTrue(screen.isFinishing());

        screen = openFilter(main);
        GridView statuses = (GridView) screen.findViewById(R.id.gv_screen_submit_list);
        // The marked status is still checked and all courses are still selected, so confirming
        // loads the full first page of 20.
        assertEquals(screen.getString(R.string.typeface_determine), text(statuses.getChildAt(2), R.id.tv_check_box)); // checked
        GridView courses = (GridView) screen.findViewById(R.id.gv_screen_course_list);
        assertTrue(courses.getChildAt(0).findViewById(R.id.tv_list_item_course_name).isSelected()); // all courses
        screen.findViewById(R.id.typeface_confirm).performClick();
        waitForReplies();
        assertEquals(20, homeworkList(main).getCount());
    }

    @Test
    public void noCourseShowsTheEmptyImageWithoutAskingTheServer() throws Exception {
        // This account has no courses, so the list stays empty and shows its empty image.
        Activity main = logIn("sunba", "555555");
        waitForReplies();
        View empty = homework(main).getView().findViewById(R.id.fresco_no_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        server.setOffline(true); // a request would fail with a toast
        try {
            Activity screen = openFilter(main);
            assertEquals(0, ((GridView) screen.findViewById(R.id.gv_screen_course_list)).getCount());
            screen.findViewById(R.id.typeface_confirm).performClick();
            waitForReplies();
            advance(1000);
        } finally {
            server.setOffline(false);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, homeworkList(main).getCount());
        // There is neither a toast nor a spinner: no request was sent at the start or after
        // confirm.
        assertEquals(null, toast());
        assertFalse(((SwipeRefreshLayout) homework(main).getView().findViewById(R.id.swipe_container)).isRefreshing());
    }

    // ------------------------------------------------------------------ steps

    /** Taps the homework tab's filter button; returns the filter screen it opens. */
    private static Activity openFilter(Activity main) {
        homework(main).getView().findViewById(R.id.typeface_confirm).performClick();
        return follow(main);
    }

    /** Taps the text of a cell of one of the filter screen's grids. */
    private static void tapCell(Activity screen, int grid, int position) {
        // position is a child index of the grid as laid out, so the cell must be on screen; the
        // tap goes to the cell's first child.
        ViewGroup cell = (ViewGroup) ((GridView) screen.findViewById(grid)).getChildAt(position);
        cell.getChildAt(0).performClick();
        idle();
    }

    private static void tapItem(GridView grid, int position) {
        // The click goes through the grid's item listener, with the position passed as the id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** Taps the row; the screen it opens is of that class and has that task (test_task_user GID). */
    private static Activity assertOpens(Activity main, ListView list, int position, Class<?> screen, String task) {
        View row = row(list, position);
        // The row is scrolled into view first so that a laid-out child is clicked, and the id is
        // taken from the adapter.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity opened = follow(main);
        assertEquals(screen, opened.getClass());
        assertEquals(task, ((LeftFragmentTestTask) opened.getIntent().getSerializableExtra("TASK_HOMEWORK")).getGID());
        return opened;
    }

    /** The task as a Bundle carries it between processes: a copy. */
    private static LeftFragmentTestTask copy(LeftFragmentTestTask task) throws Exception {
        // Writing and reading back through Java serialization gives a separate object with the
        // same fields, as a task carried in an Intent arrives.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(task);
        return (LeftFragmentTestTask) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** Scrolls the row into view and returns it as the list shows it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // The child index is the position minus the first visible one; after setSelection it is 0
        // unless the list cannot scroll that far, as near its end.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The month header the list keeps pinned over its top row. */
    private static View pinnedHeader(ListView list) throws Exception {
        // Reads the list's private header view field by reflection.
        Field header = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
        header.setAccessible(true);
        return (View) header.get(list);
    }

    /** A finger drags from (x, fromY) to (x, toY) on the view, then lifts. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The finger stays on the horizontal middle of the view.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // There are ten moves 30 ms apart, each a tenth of the way: from 500 down to 10 each step
        // is 49 pixels, and the up comes 330 ms after the down.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Once the spinner is gone, drags the list up until its last row shows and the list comes to rest. */
    private void dragToTheEnd(ListView list) {
        // Lets the spinner of the last load run out before dragging.
        advance(1000);
        synchronized (server) { // the next page comes once the list is at rest
            do {
                // Each drag runs from 10 pixels above the bottom to 10 below the top, and 2000 ms
                // lets the list come to rest before its last visible row is checked.
                drag(list, list.getHeight() - 10, 10);
                advance(2000);
            } while (list.getLastVisiblePosition() < list.getCount() - 1);
        }
    }

    /** Scrolls to the top and pulls the list down to refresh it. */
    private static void pullDown(Activity main, ListView list) throws Exception {
        // The swipe layout starts a refresh only when the list cannot scroll further up, so the
        // list is scrolled to its top first.
        list.setSelection(0);
        idle();
        drag(homework(main).getView().findViewById(R.id.swipe_container), 10, list.getHeight() - 10);
        // The spinner's animation runs as frames are drawn; the host draws none, so draw them here.
        View screen = main.getWindow().getDecorView();
        // An off-screen bitmap the size of the window gives draw a canvas to draw on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The decor view's attach info holds the drawing time the animations read; it is set to
        // the clock before each draw, so 20 draws 20 ms apart give the spinner 400 ms of frames.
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
