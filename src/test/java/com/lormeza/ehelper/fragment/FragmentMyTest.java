/*
 * Robolectric tests that drive the app's My tab through its visible controls and check what it
 * shows and does: profile fields, the credits refresh, the push switch, the tutorial page, version
 * checks and logging out. Every test first calls openMyTab, which logs in and taps the tab, and
 * then reads views by id from the returned main screen. Dialogs are found through ShadowDialog:
 * updateOffer waits for the update offer, and versionCheckDone needs a ProgressDialog to have been
 * shown already. The public static helpers let other tests reach the same tab and log out the same
 * way.
 */
package com.lormeza.ehelper.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.dialog.MultipleDialog;
import com.lormeza.ehelper.singleton.UserCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentMyTest extends AppTestCase {

    /** Logs in and taps the My tab. */
    public static Activity openMyTab(String account, String password) throws Exception {
        return tapMyTab(logIn(account, password));
    }

    private static Activity tapMyTab(Activity main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tab_host);
        // The My tab is taken to be the last child of the tab host, so a tab added after it would
        // make this tap another one; idle() then runs the queued work so the tab's views are
        // filled before callers read them.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        return main;
    }

    /** Taps Log out on the My tab and confirms; returns the screen that opens then. */
    public static Activity logOut(final Activity main) throws Exception {
        main.findViewById(R.id.ll_item_exit_app).performClick();
        // The latest dialog is the logout confirmation; btn_action1 confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        // The main screen finishing marks the logout as done; only then is the screen it opened
        // followed.
        waitUntil(main::isFinishing);
        return follow(main);
    }

    /** Waits for the update offer that the check at the main screen's start shows. */
    private static Dialog updateOffer() throws Exception {
        // The check is on the dialog's type, so a dialog of any other type shown first does not
        // end the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MultipleDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the loading dialog shown last (the version check's, once tapped) is gone; returns it. */
    private static Dialog versionCheckDone() throws Exception {
        // Keeps the last ProgressDialog in show order; if none has been shown, shown stays null,
        // so call this only after a version check has shown its loading dialog.
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            loading = dialog instanceof ProgressDialog ? dialog : loading;
        }
        // A final copy, because the lambda below can only capture a final or effectively final
        // local.
        final Dialog shown = loading;
        waitUntil(() -> !shown.isShowing());
        return shown;
    }

    @Test
    public void profileShowsTheLoggedInUser() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        View header = main.findViewById(R.id.ll_my_user_info_login);
        assertEquals("张三", text(header, R.id.tv_user_info_nickname));
        assertEquals("明德实验中学", text(header, R.id.tv_user_info_class));
        SimpleDraweeView avatar = (SimpleDraweeView) header.findViewById(R.id.fresco_user_info_avatar);
        assertTrue(((PipelineDraweeController) avatar.getController()).isSameImageRequest(Fresco
                .newDraweeControllerBuilder().setUri(server.account("zhangsan").getString("avatar")).build()));
        assertEquals("zhangsan", text(main.findViewById(R.id.ll_item_username), R.id.tv_item_value));
        assertEquals(main.getString(R.string.zone_item_mobile_bind),
                text(main.findViewById(R.id.ll_item_change_mobile), R.id.tv_item_value));
        assertEquals("E Helper v1.0", text(main.findViewById(R.id.ll_item_version), R.id.tv_item_value));
    }

    @Test
    public void userWithoutMobileSeesItUnbound() throws Exception {
        Activity main = openMyTab("wangwu", "888888");
        assertEquals(main.getString(R.string.zone_item_mobile_unbind),
                text(main.findViewById(R.id.ll_item_change_mobile), R.id.tv_item_value));
    }

    @Test
    public void creditsAreAskedForOnEachResumeAndShownOnTheirScreen() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        View item = main.findViewById(R.id.ll_item_credits);
        String glyph = main.getString(R.string.typeface_jinbib);
        // The label is the glyph string, a space and the amount, for example glyph + " 120"; it is
        // polled because it is filled after the tab opens.
        waitUntil(() -> text(item, R.id.tv_item_name).equals(glyph + " 120"));

        item.performClick();
        Activity detail = follow(main);
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_credits).equals(" 120"));
        // The credits change while the detail screen is up, so 150 can reach the item only through
        // a new request when main resumes.
        server.setCredits("zhangsan", 150);
        detail.findViewById(R.id.typeface_back).performClick();
        // Lets the back tap's finish run before isFinishing is checked.
        advance(100);
        assertTrue(detail.isFinishing());
        comeBack(main);
        waitUntil(() -> text(item, R.id.tv_item_name).equals(glyph + " 150"));
    }

    @Test
    public void pushSwitchStopsAndResumesPushAndIsRemembered() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        CompoundButton push = (CompoundButton) main.findViewById(R.id.sb_item_switch);
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(main));

        // A fresh launch has to read the switch state from storage, so an unchecked switch here
        // shows the stop was remembered.
        Activity again = tapMyTab(launch(MainActivity.class)); // the app started anew
        push = (CompoundButton) again.findViewById(R.id.sb_item_switch);
        assertFalse(push.isChecked());
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(main));
    }

    @Test
    public void tutorialLoadsTheFaqPageForThisUser() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        main.findViewById(R.id.ll_item_tutorial).performClick();
        Activity tutorial = follow(main);
        WebView page = (WebView) tutorial.findViewById(R.id.wb_progress);
        String token = server.tokensOf("zhangsan").get(0);
        // Expected URL: the server URL, the faq path, the user's first token, then user_type=1 and
        // device_type=1.
        assertEquals(main.getString(R.string.server_url) + "/web/faq?access_token=" + token
                + "&user_type=1&device_type=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void versionItemOffersTheNewerVersionEvenIfIgnoredOrSaysItIsTheLatest() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        Dialog ignored = updateOffer();
        // btn_action2 cancels the offer, marking 1.1 as ignored; the tap below must still offer
        // it.
        ignored.findViewById(R.id.btn_action2).performClick(); // cancel: this version is ignored

        main.findViewById(R.id.ll_item_version).performClick();
        // Waits for a new dialog instance, since the cancelled offer may still be the latest one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != ignored
                && ShadowDialog.getLatestDialog() instanceof MultipleDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(text(offer.getWindow().getDecorView(), R.id.message).startsWith("1.1"));
        offer.findViewById(R.id.btn_action1).performClick();
        // Accepting opens the download link as the data of the next started activity.
        assertEquals("http://127.0.0.1:18080/download/ehelper-1.1.apk",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The latest version becomes 1.0, the same as the installed v1.0 shown in the profile, so
        // the check ends with the latest-version toast and no offer.
        server.setLatestVersion("1.0", "", "", "1.0");
        main.findViewById(R.id.ll_item_version).performClick();
        waitUntil(() -> main.getString(R.string.activity_main_right_is_latest_version).equals(toast()));
    }

    @Test
    public void versionCheckOfflineEndsWithoutCrashing() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        updateOffer();
        server.setOffline(true);
        try {
            main.findViewById(R.id.ll_item_version).performClick();
            // The test passes when the loading dialog goes away without the app crashing.
            versionCheckDone();
        } finally {
            // Restored in finally so a failed wait doesn't leave later tests offline.
            server.setOffline(false);
        }
    }

    @Test
    public void versionCheckAfterLoggingInAgainShowsItsDialogOnTheNewScreen() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        main.findViewById(R.id.ll_item_version).performClick();
        versionCheckDone();
        logOut(main);

        Activity next = openMyTab("zhangsan", "123456");
        next.findViewById(R.id.ll_item_version).performClick();
        // The dialog's context wraps an activity; its base must be the new screen, not the
        // finished first one.
        assertSame(next, ((ContextWrapper) versionCheckDone().getContext()).getBaseContext());
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        // A login token exists before logout; the check after logOut shows the server dropped it.
        assertFalse(server.tokensOf("zhangsan").isEmpty());
        Activity next = logOut(main);
        assertTrue(next instanceof LoginActivity);
        assertTrue(server.tokensOf("zhangsan").isEmpty());
        assertFalse(UserCenter.getInstance().isLogin());
    }
}
