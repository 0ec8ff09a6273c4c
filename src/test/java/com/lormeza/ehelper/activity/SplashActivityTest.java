/*
 * Drives the splash screen under Robolectric from three starting states: no user, a user logged in
 * through UserCenter, and login data left in old preferences. Each test launches the screen, moves
 * the clock past the two-second mark and checks which screen it starts next. The logged-in cases
 * get their account from NetworkService.login through loginReply, which blocks until the reply has
 * arrived.
 */
package com.lormeza.ehelper.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.orm.impl.TestTaskTypeDaoImpl;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.MD5Util;
import com.lormeza.ehelper.util.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void withoutUserOpensLoginAfterTwoSeconds() {
        SplashActivity splash = launch(SplashActivity.class);
        // The test task types are already stored once launch returns, before any time has been
        // advanced.
        assertFalse(TestTaskTypeDaoImpl.getInstance(splash).listAll().isEmpty());
        // After 1900 ms nothing has been started yet; 200 ms more (2100 ms in all) crosses the
        // two-second delay, so the login screen must be the next intent.
        advance(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(200);
        assertNextActivity(splash, LoginActivity.class);
    }

    @Test
    public void withLoggedInUserOpensMain() throws Exception {
        // The account is set before launch, so the splash finds a logged-in user when it picks its
        // next screen.
        UserCenter.getInstance().updateAccount(loginReply("zhangsan", "123456"));
        assertTrue(UserCenter.getInstance().isLogin());

        SplashActivity splash = launch(SplashActivity.class);
        // 2100 ms is just past the two-second delay that the first test pins down.
        advance(2100);
        assertNextActivity(splash, MainActivity.class);
    }

    @Test
    public void oldPreferencesMoveIntoTheDatabase() throws Exception {
        String reply = loginReply("zhangsan", "123456").toString();
        // Writes the old preference form: a login flag, and the same login reply stored as both
        // the account and the course string.
        StorageUtil.putBoolean(RuntimeEnvironment.getApplication(), "", "hasLogin", true);
        StorageUtil.putString(RuntimeEnvironment.getApplication(), "", "account", reply);
        StorageUtil.putString(RuntimeEnvironment.getApplication(), "", "course", reply);

        SplashActivity splash = launch(SplashActivity.class);
        // Launch alone moves the data: the user row holds the account with its courses, and the
        // old course string and login flag are gone.
        User user = UserDaoImpl.getInstance(splash).getCurrentLogin();
        assertEquals("zhangsan", user.getLoginName());
        assertFalse(user.getCourses().isEmpty());
        assertNull(StorageUtil.getString(splash, "", "course", null));
        assertFalse(StorageUtil.getBoolean(splash, "", "hasLogin", false));
        renew(UserCenter.class); // first used when the splash chooses the next screen
        advance(2100);
        assertNextActivity(splash, MainActivity.class);
    }

    private static void assertNextActivity(SplashActivity splash, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks the
        // next screen started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** The server's reply to a login, as the app asks for it. */
    private static JSONObject loginReply(String account, String password) throws Exception {
        // The fields are those of a login request; the password is sent as its MD5 hash.
        JSONObject request = new JSONObject();
        request.put("account", account);
        request.put("password", MD5Util.md5(password));
        request.put("device_type", Constants.DEVTYPE);
        request.put("visit_type", Constants.VISIT_TYPE);
        // A one-slot array lets the anonymous listener hand the reply back; waitUntil polls until
        // that slot is filled.
        final JSONObject[] reply = new JSONObject[1];
        NetworkService.login("test", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                reply[0] = obj;
            }
        }, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }
}
