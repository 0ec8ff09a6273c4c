/*
 * Drives the password-change screen reached from the My tab. openScreen taps its item and follows
 * to the screen, submit fills the old, new and confirm fields and taps confirm, and refused also
 * checks that a toast names the fault and that every field was emptied. The first test goes
 * through the local checks and an old password the server refuses. The second changes the password
 * and logs in again with the new one.
 */
package com.lormeza.ehelper.activity.my;

import android.app.Activity;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.util.MD5Util;

import org.junit.Test;

import static com.lormeza.ehelper.fragment.FragmentMyTest.logOut;
import static com.lormeza.ehelper.fragment.FragmentMyTest.openMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PasswordResetActivityTest extends AppTestCase {

    /**
     * The argument must be a main screen already on the My tab, as openMyTab returns it.
     */
    private static Activity openScreen(Activity main) {
        main.findViewById(R.id.ll_item_update_password).performClick();
        return follow(main);
    }

    private static void submit(Activity screen, String old, String changed, String confirm) {
        type(screen.findViewById(R.id.edt_password_old), old);
        type(screen.findViewById(R.id.edt_password_new), changed);
        type(screen.findViewById(R.id.edt_password_confirm), confirm);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    /** Submits, expects the toast, and that all three fields were emptied. */
    private static void refused(Activity screen, String old, String changed, String confirm, int message) {
        submit(screen, old, changed, confirm);
        assertEquals(screen.getString(message), toast());
        for (int field : new int[] {R.id.edt_password_old, R.id.edt_password_new, R.id.edt_password_confirm}) {
            assertEquals("", text(screen.findViewById(field), R.id.edt_custom));
        }
    }

    @Test
    public void checksRefuseBadInputAndTheServerAWrongOldPassword() throws Exception {
        Activity screen = openScreen(openMyTab("zhangsan", "123456"));
        refused(screen, "", "654321", "654321", R.string.activity_reset_password_original_password);
        // The new password has five characters, so the length check refuses it.
        refused(screen, "123456", "65432", "65432", R.string.password_must_above_six);
        refused(screen, "123456", "654321", "654320", R.string.activity_reset_password_not_same_password);

        submit(screen, "111111", "654321", "654321");
        // The server's refusal comes back later, so the test waits for its toast; the screen stays
        // open and the stored hash is still that of the old password.
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        assertEquals(MD5Util.md5("123456"), server.account("zhangsan").getString("password"));
    }

    @Test
    public void newPasswordWorksAtTheNextLogin() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        Activity screen = openScreen(main);
        submit(screen, "123456", "654321", "654321");
        waitUntil(() -> screen.getString(R.string.activity_reset_password_reset_successful).equals(toast()));
        // The screen finishes a short time after the success toast, so the clock is moved on
        // before isFinishing is checked.
        advance(100);
        assertTrue(screen.isFinishing());

        // Logging out and in again with the new password shows that the server stored it; the
        // login must reach the main screen.
        logOut(main);
        assertTrue(logIn("zhangsan", "654321") instanceof MainActivity);
    }
}
