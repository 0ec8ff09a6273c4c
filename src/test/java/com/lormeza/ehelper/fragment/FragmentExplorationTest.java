/*
 * Checks the exploration tab of the main screen. openExploration logs in and taps the second tab,
 * view and page find a fragment's view or web view by its class, and pickGrade drives the grade
 * wheel dialog. The tests compare the URLs the two web views last loaded with the account's server
 * token, switch pages with the title's radio buttons, and post a grade to a server that either
 * saves it or is offline. They also call the page's toLogin and feed a load error to the web
 * view's client.
 */
package com.lormeza.ehelper.fragment;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringDialogFragment;
import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.fragment.exploration.FragmentEvaluate;
import com.lormeza.ehelper.fragment.exploration.FragmentTestPaper;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;
import com.lormeza.ehelper.singleton.UserCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exploration tab: its two web pages, the grade picker, and what the pages ask of the app. */
public class FragmentExplorationTest extends AppTestCase {

    /** Logs in and taps the exploration tab. */
    public static MainActivity openExploration(String account, String password) throws Exception {
        MainActivity main = (MainActivity) logIn(account, password);
        waitForReplies();
        ((ViewGroup) main.findViewById(R.id.ll_tab_host)).getChildAt(1).performClick();
        idle();
        return main;
    }

    /** The view of the main screen's fragment of this kind. */
    public static View view(MainActivity main, Class<? extends Fragment> kind) {
        // Returns the first attached fragment of the class; the AssertionError makes a missing
        // fragment fail with its name rather than with a null view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** The web view of the exploration page of this kind. */
    public static WebView page(MainActivity main, Class<? extends Fragment> kind) {
        // Both exploration fragments use the same id for their web view, so the fragment class
        // decides which one is returned.
        return (WebView) view(main, kind).findViewById(R.id.wb_progress);
    }

    /** The text at the title's right: the grade. */
    private static String gradeShown(MainActivity main) {
        return text(view(main, FragmentExploration.class), R.id.typeface_confirm);
    }

    @Test
    public void tabLoadsBothPagesWithTheTokenAndTheTitleSwitchesThem() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        // The login made this account's first token, and both page URLs must carry it.
        String token = server.tokensOf("zhangsan").get(0);
        String pages = Constants.ExplorationUrl + "mobile_exploration.html#/mobile_exploration/exploration_";
        assertEquals(pages + "test_paper?access_token=" + token,
                shadowOf(page(main, FragmentTestPaper.class)).getLastLoadedUrl());
        assertEquals(pages + "evaluate?access_token=" + token,
                shadowOf(page(main, FragmentEvaluate.class)).getLastLoadedUrl());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_exploration);
        main.findViewById(R.id.rb_evaluate).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The evaluate page shows no grade, and going back to the test papers shows the user's
        // grade again.
        assertEquals("", gradeShown(main));
        main.findViewById(R.id.rb_test_paper).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((CompoundButton) main.findViewById(R.id.rb_test_paper)).isChecked());
        assertEquals("Grade 8, term 1", gradeShown(main));
    }

    @Test
    public void userWithoutSchoolFindsThePagesLoadedOnTheFirstTab() throws Exception {
        // No tab is tapped here: both pages must already be loaded while the first tab shows.
        MainActivity main = (MainActivity) logIn("zhouqi", "777777");
        waitForReplies();
        String token = server.tokensOf("zhouqi").get(0);
        // Only the token ending is checked, since the full URLs are compared in the test above.
        assertTrue(shadowOf(page(main, FragmentTestPaper.class)).getLastLoadedUrl().endsWith("?access_token=" + token));
        assertTrue(shadowOf(page(main, FragmentEvaluate.class)).getLastLoadedUrl().endsWith("?access_token=" + token));
    }

    /** Taps the grade at the title's right and picks the grade at this place of the wheel. */
    private static void pickGrade(MainActivity main, int place) throws Exception {
        view(main, FragmentExploration.class).findViewById(R.id.typeface_confirm).performClick();
        idle();
        // The picker is a dialog fragment found by the library's tag, and its NumberPicker lists
        // three grades with the user's own at index 1.
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SlideStringDialogFragment.TAG_SLIDE_STRING_DIALOG_FRAGMENT)).getDialog();
        NumberPicker wheel = (NumberPicker) picker.findViewById(R.id.stringPicker_PageNum);
        assertArrayEquals(new String[] {"Grade 7, term 1", "Grade 8, term 1", "Grade 9, term 1"},
                wheel.getDisplayedValues());
        assertEquals(1, wheel.getValue()); // the user's grade
        // place is an index into the three displayed values, from 0 to 2.
        wheel.setValue(place);
        picker.findViewById(R.id.okButton).performClick();
        // The OK tap posts the choice to the server, so replies are awaited before callers check
        // the result.
        waitForReplies();
    }

    @Test
    public void chosenGradeIsPostedSavedAndReloadsTheTestPapers() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        main.findViewById(R.id.rb_test_paper).performClick();
        WebView testPaper = page(main, FragmentTestPaper.class);
        String home = shadowOf(testPaper).getLastLoadedUrl();
        // The web view is moved to another URL so that the later check shows a new grade reloads
        // the home URL instead of leaving the page where the user was.
        shadowOf(testPaper).getWebViewClient().shouldOverrideUrlLoading(testPaper, home + "&paper=1"); // the user reads on

        // Index 2 is Grade 9, term 1, whose GID both the server and the local user record must
        // then hold.
        pickGrade(main, 2);
        assertEquals("GeU9r", server.account("zhangsan").getString("grade_gid"));
        assertEquals("GeU9r", UserDaoImpl.getInstance(main).getCurrentLogin().getGrade().getGID());
        assertEquals("Grade 9, term 1", gradeShown(main));
        assertEquals(home, shadowOf(testPaper).getLastLoadedUrl());
    }

    @Test
    public void gradeNotSavedByTheServerStaysAsItWas() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        main.findViewById(R.id.rb_test_paper).performClick();
        // While offline the grade post fails; the finally puts the server back online even if
        // pickGrade's own asserts fail.
        server.setOffline(true);
        try {
            pickGrade(main, 0);
        } finally {
            server.setOffline(false);
        }
        // Nothing changed: the server, the local record and the title still hold the Grade 8 GID.
        assertEquals("GcS8p", server.account("zhangsan").getString("grade_gid"));
        assertEquals("GcS8p", UserDaoImpl.getInstance(main).getCurrentLogin().getGrade().getGID());
        assertEquals("Grade 8, term 1", gradeShown(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the saving dialog is gone
    }

    @Test
    public void pageAskingToLogInLogsTheUserOut() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        // A toLogin call from the evaluate page must clear the login and start the login screen.
        js(page(main, FragmentEvaluate.class), "toLogin");
        assertFalse(UserCenter.getInstance().isLogin());
        assertTrue(follow(main) instanceof LoginActivity);
    }

    @Test
    public void pageThatFailsShowsTheErrorImageAndATapReloadsIt() throws Exception {
        MainActivity main = openExploration("zhangsan", "123456");
        WebView testPaper = page(main, FragmentTestPaper.class);
        View image = view(main, FragmentTestPaper.class).findViewById(R.id.fresco_no_data);
        String url = shadowOf(testPaper).getLastLoadedUrl();
        // The client is told of a connection error on the page's own URL; the last loaded URL is
        // then empty, and the error image shows only once 1500 ms have passed.
        shadowOf(testPaper).getWebViewClient().onReceivedError(testPaper, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals("", shadowOf(testPaper).getLastLoadedUrl());
        advance(1500);
        assertEquals(View.VISIBLE, image.getVisibility());

        // Tapping the image hides it again and reloads the URL that failed.
        image.performClick();
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(url, shadowOf(testPaper).getLastLoadedUrl());
    }
}
