/*
 * Robolectric tests that drive the submitted-homework screen against the test server. They cover
 * the uploaded-pages grid and open-question resources, the image gallery's paging and zoom, the
 * report tab's scores, items, comments and media, the rule for when the reference answer opens,
 * and the offline case. Each test logs in, opens a task by name and then follows the activities
 * each tap starts, in order. Private helpers build touch input as MotionEvents (swipe, double
 * tap), find the gallery page on show, switch tabs and read a task row's text from the main list.
 */
package com.lormeza.ehelper.activity.homework.submitted;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.ReportAdapter;
import com.lormeza.ehelper.model.Report;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.view.fresco.zoomable.ZoomableDraweeView;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyHomeworkActivityTest extends AppTestCase {

    /**
     * Prefix of every served file URL in these tests: the server_url string resource followed by
     * /files/, so FILES + "res-test1-p2" is the full URL a page image must be requested with.
     */
    private static final String FILES = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/files/";

    private static Activity openTest1() throws Exception {
        // Logs in with the first student account and opens the marked unit test that most tests
        // here inspect; both helpers are inherited from AppTestCase.
        return openTask(logIn("zhangsan", "123456"), "Unit 5 单元测试");
    }

    /** Whether the Fresco view was asked to show this image (its controller names its request). */
    private static boolean shows(SimpleDraweeView view, String uri) {
        // The trailing comma anchors the match to the whole URI, so a check for res-test1-p1 does
        // not pass on a request for a longer name such as res-test1-p10; this relies on the
        // controller's text form listing its request as uri=...,.
        return view.getController().toString().contains("uri=" + uri + ",");
    }

    @Test
    public void myPagesShowTheSubmittedPagesAndOpenQuestionResources() throws Exception {
        Activity submitted = openTest1();
        GridView grid = (GridView) submitted.findViewById(R.id.gv_uploaded_homework_list);
        // Two pages were uploaded for this task; the second cell is read by child index, so it
        // must already be laid out.
        assertEquals(2, grid.getCount());
        View second = grid.getChildAt(1);
        assertEquals("Page 2", text(second, R.id.tv_homework_image_page_num));
        assertTrue(shows((SimpleDraweeView) second.findViewById(R.id.iv_homework_image), FILES + "res-test1-p2"));

        // The first row of the open-question list holds a tag list, and each tag holds a grid of
        // resources: here the first is an image and the second a video.
        ViewGroup row = (ViewGroup) ((ListView) submitted.findViewById(R.id.list_kaifang)).getChildAt(0);
        assertEquals("开放题: 第3题 (选做)", text(row, R.id.tv_kaifang_no));
        View tag = ((ViewGroup) row.findViewById(R.id.lv_tags)).getChildAt(0);
        assertEquals("写作提纲", text(tag, R.id.tv_tag_title));
        ViewGroup resources = (ViewGroup) tag.findViewById(R.id.gv_tag_resources);
        // Tapping the image resource starts the gallery activity, which follow then returns for
        // inspection.
        resources.getChildAt(0).findViewById(R.id.iv_resource_content).performClick();
        Activity image = follow(submitted);
        assertTrue(shows(galleryPage(image), FILES + "res-test1-i3"));
        // Tapping the second resource's icon starts a player whose intent carries the video's full
        // URL as the url extra.
        resources.getChildAt(1).findViewById(R.id.tv_resource_icon).performClick();
        assertEquals(FILES + "res-test1-v3", follow(submitted).getIntent().getStringExtra("url"));
    }

    /** The gallery's page on show. */
    private static SimpleDraweeView galleryPage(Activity gallery) {
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager_image_galley);
        // The gallery's first support fragment hosts the pages as child fragments; a pager keeps
        // neighbouring pages alive as well, so the page on show is matched by its position
        // argument, not by list order.
        Fragment pages = ((FragmentActivity) gallery).getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : pages.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == pager.getCurrentItem()) {
                return (SimpleDraweeView) page.getView();
            }
        }
        // Fails the test rather than handing back a neighbouring page.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private static void touch(View view, long time, int action, float x, float y) {
        // Down time and event time are the same instant; only the action and coordinates matter
        // here, with meta state 0.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the platform's pool after the view has handled it synchronously.
        event.recycle();
    }

    @Test
    public void galleryOpensAtTheTappedPageSwipesAndZooms() throws Exception {
        Activity submitted = openTest1();
        GridView grid = (GridView) submitted.findViewById(R.id.gv_uploaded_homework_list);
        // Tapping the second page's image opens the gallery at that page, index 1.
        grid.getChildAt(1).findViewById(R.id.iv_homework_image).performClick();
        Activity gallery = follow(submitted);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager_image_galley);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(galleryPage(gallery), FILES + "res-test1-p2"));

        // A positive share drags rightwards, which turns back to the previous page, index 0.
        swipe(pager, 0.7f);
        assertEquals(0, pager.getCurrentItem());
        ZoomableDraweeView page = (ZoomableDraweeView) galleryPage(gallery);
        assertTrue(shows(page, FILES + "res-test1-p1"));

        // While the page is zoomed to twice its size, a horizontal drag is taken by the page, not
        // the pager.
        doubleTap(page);
        assertEquals(2f, page.getScale(), 0.01f);
        swipe(pager, -0.7f); // pans the zoomed page instead of turning it
        assertEquals(0, pager.getCurrentItem());
        // A second double tap restores scale 1, after which the same leftward drag turns the pager
        // forward to page 1.
        doubleTap(page);
        assertEquals(1f, page.getScale(), 0.01f);
        swipe(pager, -0.7f);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Drags a finger across the middle of the view by this share of its width (negative: leftwards). */
    private static void swipe(View view, float share) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px inside the edge it moves away from so the whole stroke stays on
        // the view: with a 480 px width, share 0.7 runs from 20 to 356 and share -0.7 from 460 to
        // 124.
        float x = share > 0 ? 20 : view.getWidth() - 20;
        float y = view.getHeight() / 2f;
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves 20 ms apart each add a tenth of the distance, and the up event lands at 220
        // ms, giving the pager a steady speed and a known end point.
        for (int i = 1; i <= 10; i++) {
            touch(view, t + 20 * i, MotionEvent.ACTION_MOVE, x + i * view.getWidth() * share / 10, y);
        }
        touch(view, t + 220, MotionEvent.ACTION_UP, x + view.getWidth() * share, y);
        View screen = view.getRootView();
        // An off-screen bitmap the size of the root view, so the whole screen can be drawn without
        // a display.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) { // the frames the display draws while the pager settles
            advance(400);
            screen.draw(new Canvas(frame));
        }
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Four events 60 ms apart at one point (down, up, down, up) make two taps that end 180 ms
        // after the first down, close enough to count as one double tap.
        for (int i = 0; i < 4; i++) {
            touch(view, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100);
        }
    }

    /** Taps the tab of the submitted-homework screen with this index. */
    private static void tab(Activity submitted, int index) {
        ((ViewGroup) ((ViewGroup) submitted.findViewById(R.id.strip_main_tabs)).getChildAt(0)).getChildAt(index).performClick();
        // Runs the work queued by the click before the caller reads the newly selected tab.
        idle();
    }

    /** The text of this view in the task's row, which openTask left in view. */
    private static String rowText(Activity main, String name, int id) {
        ListView list = homeworkList(main);
        // Only rows currently laid out are children of the list, so a row scrolled out of view
        // would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_homework_name))) {
                return text(list.getChildAt(i), id);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void reportShowsScoresItemsAndCommentsAndPlaysAnItemsMediaCommentVideo() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        for (String name : new String[] {"第二章 单元测试", "第一章 有理数 提高练习"}) { // a test's points, a homework's rate
            Activity report = openTask(main, name);
            tab(report, 1);
            // The score in the main list's row must equal the report's own result, and its average
            // the class figure wrapped in parentheses; the task name is the assertion message, so
            // a failure shows which task broke.
            assertEquals(name, rowText(main, name, R.id.tv_homework_score), text(report.findViewById(R.id.ll_item_user_correct), R.id.tv_item_value));
            assertEquals(name, rowText(main, name, R.id.tv_homework_avg_score),
                    "(" + text(report.findViewById(R.id.ll_item_class_correct), R.id.tv_item_value) + ")");
            // Closes this report before the next task is opened from the main screen.
            report.finish();
        }
        Activity submitted = openTask(main, "Unit 5 单元测试");
        tab(submitted, 1);
        // Tab index 1 is the report page of the main view pager.
        assertEquals(1, ((ViewPager) submitted.findViewById(R.id.viewpager_main)).getCurrentItem());
        assertEquals("2026/11/19/21:10", text(submitted.findViewById(R.id.ll_item_finish_time), R.id.tv_item_value));
        assertEquals("Marked", text(submitted.findViewById(R.id.ll_item_status), R.id.tv_item_value));
        assertEquals("86.00", text(submitted.findViewById(R.id.ll_item_user_correct), R.id.tv_item_value));
        assertEquals("80.00", text(submitted.findViewById(R.id.ll_item_class_correct), R.id.tv_item_value));
        assertEquals("2/3", text(submitted.findViewById(R.id.ll_item_error_total), R.id.tv_item_value));
        assertEquals("100", text(submitted.findViewById(R.id.ll_item_submit_rate), R.id.tv_item_value));

        ListView list = (ListView) submitted.findViewById(R.id.lv_normal);
        // The list adapter adds two extra rows around the items, one of them before the first, so
        // Question n sits at position n and the three items occupy positions 1 to 3.
        assertEquals(3, list.getAdapter().getCount() - 2);
        View wrong = list.getAdapter().getView(1, null, list);
        assertEquals("Question 1", text(wrong, R.id.tv_report_item_idx));
        // Wrong and partly wrong items append the score and the full mark after the mark glyph,
        // while the right item below shows the glyph alone.
        assertEquals(submitted.getString(R.string.typeface_wrong) + " - 10.0 (满分10)", text(wrong, R.id.tv_report_item_is_corrected));
        assertEquals("0.5 (5.0分)", text(wrong, R.id.tv_report_item_correct_rate));
        // Only the partly wrong item carries a media comment, so this item hides its media link.
        assertEquals(View.GONE, wrong.findViewById(R.id.tv_report_item_media).getVisibility());
        View right = list.getAdapter().getView(2, null, list);
        assertEquals(submitted.getString(R.string.typeface_right), text(right, R.id.tv_report_item_is_corrected));
        assertEquals("1 (30.0分)", text(right, R.id.tv_report_item_correct_rate));
        View partial = list.getAdapter().getView(3, null, list);
        assertEquals(submitted.getString(R.string.typeface_half_wrong) + " - 4.0 (满分60)", text(partial, R.id.tv_report_item_is_corrected));
        assertEquals("0 (45.0分)", text(partial, R.id.tv_report_item_correct_rate));
        assertEquals("拼写错误,时态错误", text(partial, R.id.tv_report_item_fail_reason));

        // With two comments present, tv_comments stays hidden; the unmarked report in a later test
        // shows it.
        assertEquals(View.GONE, submitted.findViewById(R.id.tv_comments).getVisibility());
        ListView comments = (ListView) submitted.findViewById(R.id.lv_comments);
        assertEquals(2, comments.getCount());
        assertEquals("李老师：作文的时态要统一。", text(comments.getAdapter().getView(0, null, comments), R.id.tv_message_title));

        // The partly wrong item's media link opens a web page for its media id, with the current
        // user's token as access_token.
        partial.findViewById(R.id.tv_report_item_media).performClick();
        Activity media = follow(submitted);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/web/comment/?access_token="
                + UserCenter.getInstance().getToken() + "&medias=res-test1-m3",
                shadowOf((WebView) media.findViewById(R.id.wb_progress)).getLastLoadedUrl());
        String video = FILES + "res-test1-m3";
        js((WebView) media.findViewById(R.id.wb_progress), "requestFullScreen", video); // the comment's video
        // The page's full-screen request for the comment's video starts the player with that URL
        // and the title extra.
        Activity player = follow(media);
        assertTrue(player instanceof JCFullScreenActivity);
        assertEquals(video, player.getIntent().getStringExtra("url"));
        assertEquals("试题解析", player.getIntent().getStringExtra("title"));

        // the same report again without its marks: a reused row keeps no earlier results
        ReportAdapter rows = (ReportAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The adapter's report field is private, so it is reached by reflection; clearing
        // isRequest and reloading the same report shows it without its marks.
        Field field = ReportAdapter.class.getDeclaredField("report");
        field.setAccessible(true);
        Report shown = (Report) field.get(rows);
        shown.setIsRequest(false);
        rows.updateList(shown);
        // The wrapped adapter has no extra rows, so position 0 is Question 1; passing the view
        // drawn for it earlier as the recycled row checks that its wrong-answer text is cleared,
        // not kept.
        assertEquals("", text(rows.getView(0, wrong, list), R.id.tv_report_item_is_corrected));
    }

    @Test
    public void referenceAnswerOpensAfterTheDeadlineWithTheToken() throws Exception {
        Activity submitted = openTest1();
        // typeface_confirm is the Answers button; after the deadline it opens a web page for the
        // task's answer id with the current token and type 1.
        submitted.findViewById(R.id.typeface_confirm).performClick();
        Activity answer = follow(submitted);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/web/answer/ttu-1-test-1?access_token="
                + UserCenter.getInstance().getToken() + "&type=1",
                shadowOf((WebView) answer.findViewById(R.id.wb_progress)).getLastLoadedUrl());
        // The answer page's own confirm button opens the gallery on the first submitted page.
        answer.findViewById(R.id.typeface_confirm).performClick();
        assertTrue(shows(galleryPage(follow(answer)), FILES + "res-test1-p1"));
    }

    /** Taps Answers and returns the alert's message; nothing is opened. */
    private static String refusal(Activity main, String name) throws Exception {
        Activity submitted = openTask(main, name);
        submitted.findViewById(R.id.typeface_confirm).performClick();
        // Consumes the next started intent, so a refused tap must leave none.
        assertNull(shadowOf(submitted).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The message is read from the dialog's window, and tapping btn_action1 must then dismiss
        // the dialog.
        String message = text(alert.getWindow().getDecorView(), R.id.message);
        alert.findViewById(R.id.btn_action1).performClick();
        assertFalse(alert.isShowing());
        return message;
    }

    @Test
    public void referenceAnswerIsRefusedBeforeTheDeadlineOrBeforeTheTestIsMarked() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        // For this account the practice homework and the unmarked unit test are each refused with
        // their own string.
        assertEquals(main.getString(R.string.activity_uploaded_homework_can_not_show_answers_homework), refusal(main, "第五章 二元一次方程 练习"));
        assertEquals(main.getString(R.string.activity_uploaded_homework_can_not_show_answers_test), refusal(main, "第四章 单元测试"));
    }

    @Test
    public void reportBeforeMarkingShowsNoScores() throws Exception {
        Activity submitted = openTask(logIn("zhaoliu", "666666"), "第四章 单元测试");
        tab(submitted, 1);
        assertEquals("Not marked", text(submitted.findViewById(R.id.ll_item_status), R.id.tv_item_value));
        assertEquals("None", text(submitted.findViewById(R.id.ll_item_user_correct), R.id.tv_item_value));
        assertEquals("None", text(submitted.findViewById(R.id.ll_item_class_correct), R.id.tv_item_value));
        // An unmarked test reports zero errors out of its one item, and that item's row shows no
        // mark text.
        assertEquals("0/1", text(submitted.findViewById(R.id.ll_item_error_total), R.id.tv_item_value));
        ListView list = (ListView) submitted.findViewById(R.id.lv_normal);
        assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.tv_report_item_is_corrected));
        assertEquals(View.VISIBLE, submitted.findViewById(R.id.tv_comments).getVisibility());
    }

    @Test
    public void myPagesShowNoDataWhenTheServerCannotBeReached() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        // Lets the replies already requested after login arrive before the server goes offline, so
        // only the task screen's own request fails.
        waitForReplies();
        server.setOffline(true);
        try {
            Activity submitted = openTask(main, "Unit 5 单元测试");
            assertEquals(0, ((GridView) submitted.findViewById(R.id.gv_uploaded_homework_list)).getCount());
            assertEquals(View.VISIBLE, submitted.findViewById(R.id.fresco_no_data).getVisibility());
        } finally {
            server.setOffline(false);
        }
    }
}
