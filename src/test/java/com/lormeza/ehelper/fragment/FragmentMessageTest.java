package com.lormeza.ehelper.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.message.MessageDetailsWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.UserCenter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Messages tab: its list, and a message opened from it. */
public class FragmentMessageTest extends AppTestCase {

    @Test
    public void listPagesFlagsUnreadAndRefreshes() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        // The Messages tab's position is passed in. For this account it is 2.
        final ListView list = openMessageTab(main, 2);
        assertEquals(20, list.getCount());
        View first = row(list, 0); // newest first
        assertEquals("12/07-08:00", text(first, R.id.tv_message_date));
        assertTrue(flag(first));
        assertFalse(flag(row(list, 2)));
        // The tab flag shows while any message is unread.
        assertTrue(flag(tab(main, 2)));

        scrollToEnd(list);
        // The second page holds a single message.
        assertEquals(21, list.getCount());
        scrollToEnd(list); // the row that came shows, and there is no more
        assertTrue(flag(row(list, 20)));
        assertEquals(main.getString(R.string.fragment_list_data_no_more), toast());

        // Drags down in small steps until row 0's top is at the list's top, so the pull that
        // follows starts a refresh and does not scroll.
        drag(list, 10, 20, () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        pull(list);
        // The refresh replaces both pages with page one.
        waitUntil(() -> list.getCount() == 20); // page 1 again
    }

    @Test
    public void openedMessageLoadsWithTheTokenAndIsMarkedRead() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        ListView list = openMessageTab(main, 2);
        Activity detail = read(main, list, 0);
        assertEquals(Constants.MessageDetailUrl + "msg-1?access_token=" + UserCenter.getInstance().getToken(),
                shadowOf((WebView) detail.findViewById(R.id.wb_progress)).getLastLoadedUrl());
        assertEquals("数学作业《第三章 一次函数 课后练习》已布置", text(detail.getWindow().getDecorView(), R.id.tv_title_bar_center));
        // Once read, the row loses its flag. The tab keeps its own flag while other messages are
        // unread.
        assertFalse(flag(row(list, 0)));
        assertTrue(flag(tab(main, 2)));

        read(main, list, 1);
        assertTrue(flag(tab(main, 2))); // the server counts one more, on page 2

        scrollToEnd(list);
        scrollToEnd(list);
        read(main, list, 20);
        assertFalse(flag(row(list, 20)));
        // Reading the last unread message clears the tab flag.
        assertFalse(flag(tab(main, 2)));
    }

    @Test
    public void emptyImageWithoutMessages() throws Exception {
        Activity main = logIn("zhouqi", "777777");
        // For this account the Messages tab sits at position 1.
        ListView list = openMessageTab(main, 1);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fresco_no_data).getVisibility());
        assertFalse(flag(tab(main, 1)));
    }

    @Test
    public void emptyImageWithoutReplyUntilARefreshLoads() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        // Offline before the tab opens, so the first request fails.
        server.setOffline(true);
        final ListView list = openMessageTab(main, 2);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fresco_no_data).getVisibility());

        server.setOffline(false);
        pull(list);
        waitUntil(() -> list.getCount() == 20);
        assertEquals(View.GONE, page.findViewById(R.id.fresco_no_data).getVisibility());
    }

    // ------------------------------------------------------------------ steps

    /** The Messages tab's page. */
    private View page;

    /** Taps the Messages tab (at this position) and waits for the list's reply. */
    private ListView openMessageTab(Activity main, int position) throws Exception {
        waitForReplies();
        ((ViewGroup) main.findViewById(R.id.ll_tab_host)).getChildAt(position).performClick();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Keeps the Messages fragment's view. If no such fragment exists, the field keeps its
            // old value.
            page = f instanceof FragmentMessage ? f.getView() : page;
        }
        idle();
        waitForReplies();
        advance(600); // the spinner goes
        return (ListView) page.findViewById(R.id.lv_normal);
    }

    /** Taps the shown row of this message, and lets its detail page render; returns the detail screen. */
    private static Activity read(Activity main, ListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, position);
        Activity detail = follow(main);
        assertTrue(detail instanceof MessageDetailsWebActivity);
        WebView page = (WebView) detail.findViewById(R.id.wb_progress);
        String url = shadowOf(page).getLastLoadedUrl();
        // Pages do not load under Robolectric: the test fetches it as the WebView would.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // The detail screen sets its title only once the page has finished loading.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return detail;
    }

    /** The shown row of this message, once the list has laid out what changed. */
    private static View row(ListView list, int position) {
        // Advancing the clock lets the list lay out its changes before a child is read.
        advance(20);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View tab(Activity main, int position) {
        return ((ViewGroup) main.findViewById(R.id.ll_tab_host)).getChildAt(position)
                .findViewById(R.id.tv_tab_host_flag);
    }

    /** Whether the flag of this row, or this tab flag, shows its unread/new picture. */
    private static boolean flag(View view) {
        View flag = view.getId() == R.id.tv_tab_host_flag ? view : view.findViewById(R.id.tv_message_status);
        // Compares the resource the background was made from, since the picture itself cannot be
        // compared.
        return shadowOf(flag.getBackground()).getCreatedFromResId() == R.drawable.icon_flag_new;
    }

    /** Drags the list up until its last row shows, and lets go. */
    private static void scrollToEnd(final ListView list) throws Exception {
        // A negative step drags upward.
        drag(list, list.getHeight() - 10, -20, () -> list.getLastVisiblePosition() == list.getCount() - 1);
        waitForReplies();
        advance(600);
    }

    /**
     * Pulls the list down from its top. On a device the spinner's animation then ends and the
     * layout calls its listener; Robolectric draws no frames, so the test makes that call.
     */
    private static void pull(ListView list) throws Exception {
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getParent();
        AtomicInteger steps = new AtomicInteger();
        // done is first called on the second move, so the count reaches 11 on the twelfth. With a
        // 40 px step, the finger ends 480 px below where it started.
        drag(spinner, 10, 40, () -> steps.incrementAndGet() > 10);
        assertTrue(spinner.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner)).onRefresh();
    }

    /** A slow drag (nothing flings) from y, dy a step, until done (two steps at least); then lets go. */
    private static void drag(View view, int y, int dy, Callable<Boolean> done) throws Exception {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int i = 0;
        do {
            i++;
            // Moves come 100 ms apart, slowly enough that the lift does not fling.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
            idle();
        } while (i < 2 || i < 300 && !done.call());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_UP, x, y + i * dy, 0));
        idle();
    }
}
