/*
 * Tests changing the bound mobile from the My tab: the screen shows the current number and sends a
 * captcha to the new one. On confirm the change reaches both the test server's account and the
 * locally stored user, and the screen closes.
 */
package com.lormeza.ehelper.activity.my;

import android.app.Activity;
import android.view.View;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;

import org.junit.Test;

import static com.lormeza.ehelper.fragment.FragmentMyTest.openMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChangeMobileActivityTest extends AppTestCase {

    @Test
    public void changesTheBoundMobileWithATextedCaptcha() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        main.findViewById(R.id.ll_item_change_mobile).performClick();
        Activity screen = follow(main);
        View window = screen.getWindow().getDecorView();
        assertEquals("13800000001", text(window, R.id.phone_num_bind));

        // The captcha goes to the new number, and the test waits until the server has issued one
        // for it.
        type(screen.findViewById(R.id.edt_phone_num), "13900000009");
        screen.findViewById(R.id.btn_captcha).performClick();
        waitUntil(() -> server.lastCaptcha("13900000009") != null);
        type(screen.findViewById(R.id.edt_captcha), server.lastCaptcha("13900000009"));
        screen.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> screen.getString(R.string.activity_change_mobile_phone_change_succeed).equals(toast()));
        // Moves the clock 100 ms after the success toast before checking that the screen is
        // finishing.
        advance(100);
        assertTrue(screen.isFinishing());
        // Both the server's account record and the local database hold the new number.
        assertEquals("13900000009", server.account("zhangsan").getString("mobile"));
        assertEquals("13900000009", UserDaoImpl.getInstance(screen).getCurrentLogin().getMobile());
    }
}
