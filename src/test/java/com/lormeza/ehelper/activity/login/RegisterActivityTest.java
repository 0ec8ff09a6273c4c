/*
 * Tests registration reached from the login screen: sending the texted captcha after the image
 * code, the 60-second resend countdown, and creating an account that is logged in at once.
 * sendCaptcha is shared with the forgot-password test and waits on the test server's record of
 * drawn image codes.
 */
package com.lormeza.ehelper.activity.login;

import android.widget.TextView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.singleton.UserCenter;

import org.junit.Test;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestCase {

    /**
     * Types the mobile and the image code the server drew for this screen, and sends the SMS
     * captcha; returns the captcha button's text view.
     */
    static TextView sendCaptcha(AppServer server, BaseLoginActivity screen, String drawnBefore, String mobile)
            throws Exception {
        // Waits for an image code other than the one drawn before this screen opened, so the code
        // typed belongs to this screen.
        waitUntil(() -> server.lastVcodeDrawn() != null && !server.lastVcodeDrawn().equals(drawnBefore));
        TextView button = (TextView) screen.findViewById(R.id.btn_captcha).findViewById(R.id.tv_button);
        type(screen.findViewById(R.id.edt_phone_vcode), mobile);
        // The mobile alone does not enable sending; typing the image code, in lower case, does.
        assertFalse(button.isEnabled());
        type(screen.findViewById(R.id.edt_vcode), server.lastVcodeDrawn().toLowerCase());
        assertTrue(button.isEnabled());
        button.performClick();
        // The progress dialog clears once the server has answered the send.
        waitUntil(() -> screen.dialog == null);
        assertEquals(screen.getString(R.string.activity_forgot_password_captcha_succeed), toast());
        return button;
    }

    @Test
    public void registersWithTheCodesAndLogsIn() throws Exception {
        String drawnBefore = server.lastVcodeDrawn();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = (RegisterActivity) follow(login);
        TextView button = sendCaptcha(server, register, drawnBefore, "13900000001");

        // 10.5 s into the 60 s countdown the button reads 50 seconds left and stays disabled.
        advance(10500);
        assertEquals(register.getString(R.string.activity_forgot_password_captcha_time_left, "50"), button.getText());
        assertFalse(button.isEnabled());
        // Another 49.5 s completes the 60 s; the button then offers a resend with an empty
        // argument and is enabled.
        advance(49500);
        assertEquals(register.getString(R.string.activity_forgot_password_re_captcha, ""), button.getText());
        assertTrue(button.isEnabled());

        type(register.findViewById(R.id.edt_captcha), server.lastCaptcha("13900000001"));
        type(register.findViewById(R.id.edt_with_watch), "abc123");
        register.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        User user = UserCenter.getInstance().getUser();
        // The new account's login name is the mobile it registered with.
        assertEquals("13900000001", user.getLoginName());
        assertEquals(1, user.getOpen());
        assertTrue(UserCenter.getInstance().isLogin());
    }
}
