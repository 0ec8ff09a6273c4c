/*
 * Tests the login screen. A good login stores the user with school, term, grade, courses and
 * grades, and opens the main screen as a new task. Blank, spaced or missing input is rejected
 * locally, and a wrong password shows the server's message. A login whose reply arrives after the
 * screen is destroyed opens nothing. The logIn helper is shared with the forgot-password test.
 */
package com.lormeza.ehelper.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.orm.impl.CourseDaoImpl;
import com.lormeza.ehelper.orm.impl.GradeDaoImpl;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;
import com.lormeza.ehelper.singleton.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    /** Types the account and password into the login screen and taps the log-in button. */
    static void logIn(Activity login, String account, String password) {
        type(login.findViewById(R.id.edt_username), account);
        type(login.findViewById(R.id.edt_password), password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logsInSavesTheAccountAndOpensMain() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // the account field is a plain text field in English mode, not a masked password
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.edt_username).findViewById(R.id.edt_custom)).getInputType());
        logIn(login, "zhangsan", "123456");
        // The login request runs in the background, so the test waits for the started activity
        // instead of checking straight away.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the login screen does not stay beneath the main screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(UserCenter.getInstance().isLogin());
        // The user is read back from the local database rather than the in-memory session, so
        // these checks cover what was saved.
        User user = UserDaoImpl.getInstance(login).getCurrentLogin();
        assertEquals("zhangsan", user.getLoginName());
        assertEquals("明德实验中学", user.getSchool().getName());
        assertEquals("2026-09-01 00:00:00", user.getTerm().getStartTime());
        assertEquals("GcS8p", user.getGrade().getGID());
        // The courses and grades from the login reply are stored too: two and three rows for this
        // account.
        assertEquals(2, CourseDaoImpl.getInstance(login).listAll().size());
        assertEquals(3, GradeDaoImpl.getInstance(login).listAll().size());
    }

    @Test
    public void emptyAccountOrPasswordIsNotSent() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // A name made only of spaces counts as no user name, while a name with a space inside is
        // rejected as invalid.
        logIn(login, " ", "123456");
        assertEquals(login.getString(R.string.error_no_username), toast());
        logIn(login, "zhang san", "123456");
        assertEquals(login.getString(R.string.error_no_exist_invalid_str), toast());
        logIn(login, "zhangsan", "");
        assertEquals(login.getString(R.string.error_no_password), toast());
        // No progress dialog means none of the three attempts was sent.
        assertNull(login.dialog);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        logIn(login, "zhangsan", "654321");
        // The progress dialog is up while the request is pending and is set to null once the reply
        // is handled.
        assertTrue(login.dialog.isShowing());
        waitUntil(() -> login.dialog == null);

        assertEquals("账号或密码错误", toast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(UserCenter.getInstance().isLogin());
    }

    @Test
    public void leavingTheScreenDropsThePendingLogin() throws Exception {
        // Built through a controller so the test can pause, stop and destroy the screen itself.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The number of sessions the server has issued for this account so far, used to tell when
        // the new login has been answered.
        int sessions = server.tokensOf("zhangsan").size();
        logIn(controller.get(), "zhangsan", "123456");
        long end = System.currentTimeMillis() + 10000; // the server answers; the reply waits on the main looper
        while (server.tokensOf("zhangsan").size() == sessions && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A new token proves the server accepted the login before the screen is torn down.
        assertTrue(server.tokensOf("zhangsan").size() > sessions);
        controller.pause().stop().destroy();
        // Gives the reply time to arrive, then runs the main looper so any callback it posted
        // reaches the destroyed screen.
        Thread.sleep(300);
        idle();

        // The late reply neither opens the main screen nor leaves a logged-in user.
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        assertFalse(UserCenter.getInstance().isLogin());
    }
}
