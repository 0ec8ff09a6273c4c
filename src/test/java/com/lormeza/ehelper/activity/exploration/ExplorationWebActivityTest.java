/*
 * Tests the list and detail web screens that the exploration pages open. Each test logs in through
 * openExploration, calls the page's JavaScript bridge with js, follows the screen that opens, and
 * checks the URL last loaded into its wb_progress WebView and its title bar. The helpers read that
 * URL from the WebView shadow, fire onPageFinished through the shadow's client, and pass a
 * finished screen's result back to its opener. Payments go through the Pingpp stub and the test
 * server. Keyboard changes are faked by shrinking the default display.
 */
package com.lormeza.ehelper.activity.exploration;

import android.app.Activity;
import android.webkit.WebView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.fragment.exploration.FragmentEvaluate;
import com.lormeza.ehelper.fragment.exploration.FragmentTestPaper;
import com.lormeza.ehelper.singleton.UserCenter;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import static com.lormeza.ehelper.fragment.FragmentExplorationTest.openExploration;
import static com.lormeza.ehelper.fragment.FragmentExplorationTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list and detail screens that the exploration pages open, and what their pages ask of the app. */
public class ExplorationWebActivityTest extends AppTestCase {

    private static WebView web(Activity screen) {
        return (WebView) screen.findViewById(R.id.wb_progress);
    }

    private static String loaded(Activity screen) {
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    private static String title(Activity screen, int id) {
        return text(screen.findViewById(R.id.view_title_bar), id);
    }

    /** The page has finished loading, as the web view tells its client. */
    private static void finishLoading(Activity screen) {
        // The last loaded URL is reported as the finished one. The confirm buttons act only after
        // this call, as the first test shows.
        shadowOf(web(screen)).getWebViewClient().onPageFinished(web(screen), loaded(screen));
    }

    /** The screen {@code closed} has finished: its result goes back to the one that opened it. */
    private static void returnResult(Activity closed, Activity opener) {
        assertTrue(closed.isFinishing());
        // The closed screen's own intent serves as the request, so the opener sees the result as
        // if it had started that screen; idle then lets the opener's result handling run.
        shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        idle();
    }

    /** Opens the test-paper detail that the test-paper page links to. */
    private static Activity openTestPaperDetail() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        // The click arguments are an id, the title shown in the bar, a path appended to
        // ExplorationUrl, a number, the kind of screen ("detail" or "list") and a course list.
        js(page(main, FragmentTestPaper.class), "click", "paper", "期中模拟卷", "paper.html#/1", 0, "detail", "");
        return follow(main);
    }

    @Test
    public void testPaperListAndDetailOpenAsThePageSaysAndFindMoreRefreshesTheList() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        // With kind "list" a TestPaperListWebActivity opens; the last argument comes back
        // unchanged from setCourseList.
        js(page(main, FragmentTestPaper.class), "click", "math", "数学试卷", "papers.html#/math", 1, "list", "[\"数学\"]");
        Activity list = follow(main);
        assertTrue(list instanceof TestPaperListWebActivity);
        assertEquals(Constants.ExplorationUrl + "papers.html#/math", loaded(list));
        assertEquals("数学试卷", title(list, R.id.tv_title_bar_center));
        assertEquals(list.getString(R.string.activity_screen_title), title(list, R.id.typeface_confirm));
        assertEquals("[\"数学\"]", js(web(list), "setCourseList"));
        list.findViewById(R.id.typeface_confirm).performClick(); // not yet loaded: nothing to filter
        assertEquals(Constants.ExplorationUrl + "papers.html#/math", loaded(list));
        // Once loading has finished, confirm loads javascript:mobileScreen() in place of the page.
        finishLoading(list);
        list.findViewById(R.id.typeface_confirm).performClick();
        assertEquals("javascript:mobileScreen()", loaded(list));

        js(web(list), "click", "paper", "期中模拟卷", "paper.html#/1", 2, "detail", "");
        Activity detail = follow(list);
        assertTrue(detail instanceof TestPaperDetailWebActivity);
        assertEquals(Constants.ExplorationUrl + "paper.html#/1", loaded(detail));
        assertEquals("期中模拟卷", title(detail, R.id.tv_title_bar_center));
        assertEquals(detail.getString(R.string.activity_screen_confirm), title(detail, R.id.typeface_confirm));
        finishLoading(detail);
        detail.findViewById(R.id.typeface_confirm).performClick();
        assertEquals("javascript:mobileSave()", loaded(detail));

        // findMore plus 100 ms lets the detail finish; passing its result back makes the list load
        // javascript:mobileRefresh().
        js(web(detail), "findMore");
        advance(100);
        returnResult(detail, list);
        assertEquals("javascript:mobileRefresh()", loaded(list));
    }

    @Test
    public void evaluationListAndDetailOpenAsThePageSays() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        // With an empty title, the list falls back to the evaluate string resource for its bar
        // title.
        js(page(main, FragmentEvaluate.class), "click", "all", "", "evaluations.html", 2, "list", "");
        Activity list = follow(main);
        assertTrue(list instanceof EvaluateListWebActivity);
        assertEquals(Constants.ExplorationUrl + "evaluations.html", loaded(list));
        assertEquals(list.getString(R.string.fragment_exploration_evaluate), title(list, R.id.tv_title_bar_center));
        finishLoading(list);
        list.findViewById(R.id.typeface_confirm).performClick();
        assertEquals("javascript:mobileSave()", loaded(list));

        js(web(list), "click", "e1", "学习习惯测评", "evaluation.html#/e1", 0, "detail", "");
        Activity detail = follow(list);
        assertTrue(detail instanceof EvaluateDetailWebActivity);
        assertEquals(Constants.ExplorationUrl + "evaluation.html#/e1", loaded(detail));
        assertEquals("学习习惯测评", title(detail, R.id.tv_title_bar_center));

        // toLogin ends the session and opens the login screen from the detail.
        js(web(detail), "toLogin");
        assertFalse(UserCenter.getInstance().isLogin());
        assertTrue(follow(detail) instanceof LoginActivity);
    }

    @Test
    public void shareHandsThePlatformAndContentToTheShareService() throws Exception {
        Activity detail = openTestPaperDetail();
        // The call returns true, and the first "ShareAction" log message shows the request.
        // Platform "2" appears there as QQ, and the content link is ExplorationUrl plus the page
        // path.
        assertEquals(true, js(web(detail), "share", "2", "paper.html#/1", "期中模拟卷", "来做这套卷子",
                "http://img/t.png", ""));
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.contains("QQ") && shared.contains("期中模拟卷") && shared.contains("来做这套卷子")
                && shared.contains(Constants.ExplorationUrl + "paper.html#/1") && shared.contains("http://img/t.png"));
    }

    @Test
    public void payingAsksTheServerForAChargeAndTellsThePageTheResult() throws Exception {
        Activity detail = openTestPaperDetail();
        // The arguments are a product id, a product type, a count and a channel. The charge the
        // server makes reaches the payment screen as its "charge" extra; for this order its amount
        // is 3980.
        js(web(detail), "pay", "prd-set-1", "summer_paper_set", 2, "alipay");
        waitForReplies();
        Activity payment = follow(detail);
        JSONObject charge = new JSONObject(payment.getIntent().getStringExtra("charge"));
        assertEquals(3980, charge.getInt("amount"));
        assertEquals("alipay", charge.getString("channel"));
        // With no paid answer queued, the payment screen returns a cancel. The dialog shows
        // pay_msg_cancel, and its first button tells the page through pay_group_back for this set
        // order.
        returnResult(payment, detail);
        assertEquals(detail.getString(R.string.pay_msg_cancel),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        assertEquals("javascript:pay_group_back('cancel')", loaded(detail));

        // Makes the next payment screen return paid; for a single test_paper the page is told
        // through pay_item_back('success').
        Pingpp.answerNextPaymentPaid();
        js(web(detail), "pay", "prd-paper-1", "test_paper", 1, "wx");
        waitForReplies();
        returnResult(follow(detail), detail);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        assertEquals("javascript:pay_item_back('success')", loaded(detail));
    }

    @Test
    public void paymentTheServerRefusesOpensNoPaymentScreen() throws Exception {
        Activity detail = openTestPaperDetail();
        js(web(detail), "pay", "prd-set-1", "test_paper", 1, "alipay"); // not what the product is
        waitForReplies();
        // The server's refusal message is shown as a toast, and no payment screen is started.
        assertEquals("订单参数错误", toast());
        assertNull(follow(detail));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
    }

    /**
     * The keyboard takes this height at the bottom of the screen (0: it is hidden): the visible
     * frame of the window (here the display's size) shrinks, and the window is laid out again.
     */
    private static void keyboard(Activity screen, int height) {
        // The display height becomes the decor height minus the keyboard height: 1920 − 600 =
        // 1320. The 400 ms advance lets the relayout and its listener run.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.getWindow().getDecorView().getHeight() - height);
        screen.getWindow().getDecorView().requestLayout();
        advance(400);
    }

    @Test
    public void keyboardShowingAndHidingIsToldToThePageUnlessItHandlesItItself() throws Exception {
        Activity detail = openTestPaperDetail();
        keyboard(detail, 600);
        // The page gets the full height 1920 and the visible height 1320.
        assertEquals("javascript:onKeyBoardShow(1920,1320);", loaded(detail));
        keyboard(detail, 0);
        assertEquals("javascript:onKeyBoardHide();", loaded(detail));

        // Once the page says it scrolls for itself, showing the keyboard loads nothing new, and
        // the last URL stays onKeyBoardHide.
        js(web(detail), "isAutoKeyBoardScroll");
        keyboard(detail, 600);
        assertEquals("javascript:onKeyBoardHide();", loaded(detail));
    }
}
