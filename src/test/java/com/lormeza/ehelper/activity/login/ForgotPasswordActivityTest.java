/*
 * Tests the forgot-password screen against the test server. A full reset goes through the image
 * code and the texted captcha, logs the user in and stops the old password working; local checks
 * reject a missing or invalid mobile or a short password before any request is sent.
 */
package com.lormeza.ehelper.activity.login;

import android.widget.TextView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.singleton.UserCenter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordActivityTest extends AppTestCase {

    /**
     * Fills mobile, captcha and new password in that order and taps confirm; both the valid case
     * and the rejected cases use it.
     */
    private static void confirm(ForgotPasswordActivity forgot, String mobile, String captcha, String password) {
        type(forgot.findViewById(R.id.edt_phone_vcode), mobile);
        type(forgot.findViewById(R.id.edt_captcha), captcha);
        type(forgot.findViewById(R.id.edt_with_watch), password);
        forgot.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void resetsThePasswordAndLogsIn() throws Exception {
        // Records the last image code drawn, so sendCaptcha waits for the one drawn for this new
        // screen.
        String drawnBefore = server.lastVcodeDrawn();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_forgot_pw).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) follow(login);
        TextView button = RegisterActivityTest.sendCaptcha(server, forgot, drawnBefore, "13800000004");
        // After the full 60 s countdown the captcha button is enabled again.
        advance(60000);
        assertTrue(button.isEnabled());

        confirm(forgot, "13800000004", server.lastCaptcha("13800000004"), "newpass");
        waitUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        // Mobile 13800000004 is bound to another account, and that account is the one logged in
        // after the reset.
        assertEquals("zhaoliu", UserCenter.getInstance().getUser().getLoginName());

        // That account's old password is now refused with the server's error text, and no screen
        // is opened.
        LoginActivityTest.logIn(login, "zhaoliu", "666666");
        waitUntil(() -> login.dialog == null);
        assertEquals("账号或密码错误", toast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void checksPhoneAndPasswordBeforeSending() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        confirm(forgot, "", "123456", "abcdef");
        assertEquals(forgot.getString(R.string.activity_forgot_password_phone_num_error_no_phone), toast());
        // Eleven digits alone are not enough: this number is still rejected as invalid.
        confirm(forgot, "12345678901", "123456", "abcdef");
        assertEquals(forgot.getString(R.string.activity_forgot_password_phone_num_error_invalid), toast());
        confirm(forgot, "13800000004", "123456", "abc12");
        assertEquals(forgot.getString(R.string.password_must_above_six), toast());
        // No progress dialog was ever created, so none of the three attempts reached the server.
        assertNull(forgot.dialog);
    }
}
