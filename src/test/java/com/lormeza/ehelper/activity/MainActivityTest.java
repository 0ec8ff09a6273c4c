/*
 * Drives the main screen through the app's own launch path: each test logs a seeded account in
 * from the splash, or restarts the app on its stored login, then checks tabs, update offers, push
 * messages, forced account steps, the exit gesture and crash reporting against what the server and
 * the local database hold afterwards. The private steps at the end build on AppTestCase:
 * loginFromStart waits for the main screen's requests, while coldStart returns before any reply,
 * so a test can check the state first and then call waitForReplies.
 */
package com.lormeza.ehelper.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.activity.message.MessageDetailsWebActivity;
import com.lormeza.ehelper.activity.my.ChangeMobileActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.dialog.MultipleDialog;
import com.lormeza.ehelper.fragment.FragmentExploration;
import com.lormeza.ehelper.fragment.FragmentHomeWork;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.orm.impl.AppInfoDaoImpl;
import com.lormeza.ehelper.orm.impl.LogInfoDaoImpl;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;
import com.lormeza.ehelper.singleton.UserCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and what it runs after a login or a cold start. */
public class MainActivityTest extends AppTestCase {

    /**
     * The application that strings, DAOs and intents started from its context are read through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsShowTheirPagesAndSwipingIsOff() throws Exception {
        MainActivity main = loginFromStart("zhangsan", "123456");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tab_host);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_main);
        // Four tabs for an account with a school; compare the account without one below.
        assertEquals(4, tabs.getChildCount());
        WebView testPaper = (WebView) main.findViewById(R.id.wb_progress);
        assertNull(shadowOf(testPaper).getLastLoadedUrl());

        tabs.getChildAt(1).performClick(); // exploration: its pages load when it is first chosen
        assertEquals(1, pager.getCurrentItem());
        // Choosing the exploration tab the first time loads the exploration URL into the page,
        // which had loaded nothing before.
        assertTrue(shadowOf(testPaper).getLastLoadedUrl().startsWith(Constants.ExplorationUrl));
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());

        // A drag across the middle from x=100 to x=900 in 150 px steps at t+15 to t+90 ms, lifted
        // at t+100 ms: 800 px in 100 ms, which a pager with paging on would turn into a page
        // change.
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int x = 150; x <= 900; x += 150) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, y, 0));
        // Lets any settle animation run out before the page is checked.
        advance(1000);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void userWithoutSchoolHasNoHomeworkTab() throws Exception {
        MainActivity main = loginFromStart("zhouqi", "777777");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tab_host);
        // Three tabs, none of them homework, and the pager's first page is exploration.
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_host_title);
            assertFalse(main.getString(R.string.activity_main_title_homework).equals(title.getText().toString()));
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_main);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FragmentExploration);
    }

    @Test
    public void coldStartReloginRefreshesAccountAndHomework() throws Exception {
        loginFromStart("zhangsan", "123456");
        User user = UserCenter.getInstance().getUser();
        // Stores a stale name locally so that the refresh from the server can be seen.
        User.updateUserFromJSONObject(user, new JSONObject().put("GID", user.getGID()).put("name", "old name"));
        UserDaoImpl.getInstance(app).update(user);

        MainActivity main = coldStart();
        SwipeRefreshLayout homework = (SwipeRefreshLayout) fragment(main, FragmentHomeWork.class).getView()
                .findViewById(R.id.swipe_container);
        // coldStart returns before any reply, so the re-login and the homework refresh have not
        // happened yet.
        assertFalse(UserCenter.getInstance().isReLogin());
        assertFalse(homework.isRefreshing());
        waitForReplies();
        assertTrue(UserCenter.getInstance().isReLogin());
        // After the replies, the server's name replaces the stale one both in memory and in the
        // database.
        assertEquals("张三", UserCenter.getInstance().getUser().getName());
        assertEquals("张三", UserDaoImpl.getInstance(app).getCurrentLogin().getName());
        assertTrue(homework.isRefreshing());
    }

    @Test
    public void versionCheckOffersANewerVersionUntilIgnored() throws Exception {
        // With this reply no offer is shown and the red dot on the fourth tab stays off.
        server.setLatestVersion("1.0", "", "", "1.0"); // what the app has: 601
        MainActivity main = loginFromStart("zhangsan", "123456");
        assertTrue(updateDialogs().isEmpty());
        assertFalse(flagShown(main, 3));

        server.setLatestVersion("1.1", "new filters", "http://127.0.0.1:18080/d.apk", "1.0");
        main = coldStart();
        waitForReplies();
        // ShadowDialog keeps every dialog shown during this test, so the count adds up across the
        // starts below.
        List<MultipleDialog> dialogs = updateDialogs();
        assertEquals(1, dialogs.size());
        MultipleDialog offer = dialogs.get(0);
        assertTrue(((TextView) offer.findViewById(R.id.message)).getText().toString().contains("1.1"));
        assertTrue(flagShown(main, 3));
        // Cancelling stores that this version is ignored.
        offer.findViewById(R.id.btn_action2).performClick(); // cancel
        assertTrue(AppInfoDaoImpl.getInstance(app).getAppInfo().isVersionIgnore());

        main = coldStart();
        waitForReplies();
        // Still one: this start opened no new offer for the ignored version, yet the red dot on
        // the fourth tab still shows.
        assertEquals(1, updateDialogs().size());
        assertTrue(flagShown(main, 3));
    }

    @Test
    public void bannedVersionForcesTheUpdate() throws Exception {
        // Unlike the case above, this fourth value makes the offer forced: no cancel button, and
        // the dialog cannot be cancelled.
        server.setLatestVersion("1.2", "security fix", "http://127.0.0.1:18080/d.apk", "1.1");
        loginFromStart("zhangsan", "123456");
        List<MultipleDialog> dialogs = updateDialogs();
        assertEquals(1, dialogs.size());
        MultipleDialog forced = dialogs.get(0);
        assertEquals(app.getString(R.string.activity_main_right_force_download_app),
                ((TextView) forced.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, forced.findViewById(R.id.btn_action2).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        forced.findViewById(R.id.btn_action1).performClick();
        // The download is started from the application's context, so it is read from the
        // application's shadow.
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18080/d.apk", download.getDataString());
    }

    @Test
    public void pushRegistrationReachesTheServer() throws Exception {
        loginFromStart("zhangsan", "123456");
        // The registration ID the push library reports is what the server holds for the account.
        assertEquals(JPushInterface.getRegistrationID(app), server.registrationId("zhangsan"));
    }

    @Test
    public void openedPushMessageShowsItsDetailForItsUserOnly() throws Exception {
        MainActivity main = loginFromStart("zhangsan", "123456");
        // Confirms the login started nothing more, so later checks see only what the push starts.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A message for another user's GID opens nothing.
        openPush("stu-2", "msg-9");
        assertNull(shadowOf(main).getNextStartedActivity());

        openPush("stu-1", "msg-1");
        Activity detail = follow(main);
        assertTrue(detail instanceof MessageDetailsWebActivity);
        WebView page = (WebView) detail.findViewById(R.id.wb_progress);
        // The detail page is MessageDetailUrl followed by the message GID, with the current token
        // as access_token.
        assertEquals(Constants.MessageDetailUrl + "msg-1?access_token=" + UserCenter.getInstance().getToken(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void firstLoginForcesAPasswordChange() throws Exception {
        MainActivity main = loginFromStart("lisi", "111111");
        Activity change = follow(main);
        assertTrue(change instanceof ChangePasswordFirstTimeActivity);
        // Back does not leave the password change.
        pressBack(change);
        assertFalse(change.isFinishing());

        type(change.findViewById(R.id.edt_password_new), "654321");
        type(change.findViewById(R.id.edt_password_confirm), "654321");
        change.findViewById(R.id.btn_confirm).performClick();
        waitForReplies();
        // Lets a delayed finish run after the reply.
        advance(200);
        assertTrue(change.isFinishing());
        // Status 0 after the change; a second login with the new password then opens nothing over
        // the main screen.
        assertEquals(0, UserCenter.getInstance().getUser().getStatus());

        LoginActivity login = launch(LoginActivity.class);
        type(login.findViewById(R.id.edt_username), "lisi");
        type(login.findViewById(R.id.edt_password), "654321");
        login.findViewById(R.id.btn_login).performClick();
        waitForReplies();
        main = (MainActivity) follow(login);
        waitForReplies();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void userWithoutMobileBindsOne() throws Exception {
        MainActivity main = loginFromStart("wangwu", "888888");
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The bind screen is told that it was opened from the main screen.
        assertTrue(next.getBooleanExtra("FROM_MAIN_ACTIVITY", false));
        Activity bind = follow(main);
        assertTrue(bind instanceof ChangeMobileActivity);

        type(bind.findViewById(R.id.edt_phone_num), "13800000003");
        bind.findViewById(R.id.btn_captcha).performClick();
        waitForReplies();
        // The code the server made for this number.
        type(bind.findViewById(R.id.edt_captcha), server.lastCaptcha("13800000003"));
        bind.findViewById(R.id.btn_confirm).performClick();
        waitForReplies();
        advance(200);
        assertTrue(bind.isFinishing());
        // The new number lands in memory, in the database and on the server.
        assertEquals("13800000003", UserCenter.getInstance().getUser().getMobile());
        assertEquals("13800000003", UserDaoImpl.getInstance(app).getCurrentLogin().getMobile());
        assertEquals("13800000003", server.account("wangwu").getString("mobile"));
    }

    @Test
    public void expiredTokenLogsOutToANewLoginTask() throws Exception {
        loginFromStart("zhangsan", "123456");
        server.expireSessions("zhangsan");
        // The stored token no longer works, so the main screen's requests end the login.
        coldStart();
        waitForReplies();
        assertFalse(UserCenter.getInstance().isLogin());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen opens as a new task that clears the old one, so back cannot return to
        // the logged-out screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void backTwiceInTimeClosesTheMainScreen() throws Exception {
        MainActivity main = loginFromStart("zhangsan", "123456");
        pressBack(main);
        assertEquals(app.getString(R.string.toast_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping past ExitResponseTime makes the next press count as a first one again;
        // advancing the looper clock would not, as the screen compares wall-clock times.
        Thread.sleep(Constants.ExitResponseTime + 100); // the screen reads the wall clock
        // Clears the first toast so the next check sees a new one.
        ShadowToast.reset();
        pressBack(main);
        assertEquals(app.getString(R.string.toast_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The third press comes inside the window and finishes the screen.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void crashIsStoredThenSentAfterTheNextRelogin() throws Exception {
        loginFromStart("zhangsan", "123456");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("worker failed");
            }
        });
        // The uncaught exception reaches the crash handler the application installed, which stores
        // one log entry.
        worker.start();
        worker.join();
        assertEquals(1, LogInfoDaoImpl.getInstance(app).listAll().size());

        coldStart();
        waitForReplies();
        List<JSONObject> reports = server.feedbacks();
        assertEquals(1, reports.size());
        // The stored crash goes out as a feedback of type "2" carrying the exception's message,
        // and the local log is then emptied.
        assertEquals("2", reports.get(0).getString("type"));
        assertTrue(reports.get(0).getString("message").contains("worker failed"));
        assertTrue(LogInfoDaoImpl.getInstance(app).listAll().isEmpty());
    }

    @Test
    public void gradeHintShowsOnceOnTheTestPaperPage() throws Exception {
        MainActivity main = loginFromStart("zhangsan", "123456");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tab_host);
        View hint = main.findViewById(R.id.fl_grade_toast);
        FragmentExploration exploration = fragment(main, FragmentExploration.class);
        tabs.getChildAt(1).performClick();
        // the exploration tab opens on either page, by chance
        assertEquals(exploration.isKuxueSelected(), hint.getVisibility() == View.VISIBLE);
        // The hint and the page container show only on the test-paper page (kuxue selected);
        // reaching it from the other page by its radio button leaves the hint hidden until the tab
        // is entered again.
        if (!exploration.isKuxueSelected()) {
            main.findViewById(R.id.rb_test_paper).performClick();
            assertEquals(View.GONE, hint.getVisibility());
            tabs.getChildAt(2).performClick();
            tabs.getChildAt(1).performClick();
        }
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.smv_container).getVisibility());

        // Tapping the hint hides it for good: re-entering the tab keeps it gone.
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(1).performClick();
        assertEquals(View.GONE, hint.getVisibility());
    }

    // ------------------------------------------------------------------ steps

    /** Starts the app from its launcher, logs in and waits for the main screen's requests. */
    private static MainActivity loginFromStart(String account, String password) throws Exception {
        // The cast fails if the login opened any other screen.
        MainActivity main = (MainActivity) logIn(account, password);
        // Waits for the main screen's requests so each test starts from a settled state.
        waitForReplies();
        return main;
    }

    /** The app started anew with its stored login: splash, then main (its requests not yet answered). */
    private MainActivity coldStart() throws Exception {
        // Makes UserCenter read the stored login again, as a new process would; without it the
        // instance from the earlier login would be reused.
        renew(UserCenter.class);
        SplashActivity splash = launch(SplashActivity.class);
        // Past the splash's 2 s wait, so it has asked for the next screen.
        advance(2100);
        // The stand-in answers under its lock: as on a device, the first layout (which makes the
        // tab pages) comes before any reply.
        synchronized (server) {
            // Holding the server's lock keeps its replies back until the main screen is made and
            // laid out; they come once the lock is released on return.
            return (MainActivity) follow(splash);
        }
    }

    private void openPush(String userGID, String messageGID) throws Exception {
        // The extras carry the message GID and the GID of the user it belongs to.
        JSONObject extras = new JSONObject().put("type", 0).put("user_gid", userGID)
                .put("gid", messageGID).put("title", "message " + messageGID);
        // Delivers the receipt first and then the open, as when a user taps a notification that
        // has arrived.
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras.toString());
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, extras.toString());
        idle();
    }

    private static void pressBack(Activity activity) {
        // Down then up, as a hardware key sends them; idle then lets posted work run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first fragment of that class the manager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Whether the red dot of the tab at this position shows. */
    private static boolean flagShown(MainActivity main, int position) {
        View flag = ((ViewGroup) main.findViewById(R.id.ll_tab_host)).getChildAt(position)
                .findViewById(R.id.tv_tab_host_flag);
        // True when the background was made from the drawable that FlagTextView.setFlag(true)
        // sets; the off state uses a transparent colour instead.
        return shadowOf(flag.getBackground()).getCreatedFromResId() == R.drawable.icon_flag_new;
    }

    /** The update offers shown so far (the loading dialogs aside). */
    private static List<MultipleDialog> updateDialogs() {
        List<MultipleDialog> shown = new ArrayList<MultipleDialog>();
        // Only MultipleDialog instances count, which leaves the loading dialogs out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MultipleDialog) {
                shown.add((MultipleDialog) dialog);
            }
        }
        return shown;
    }
}
