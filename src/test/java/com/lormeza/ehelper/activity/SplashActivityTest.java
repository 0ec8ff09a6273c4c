package com.lormeza.ehelper.activity;

import android.content.Intent;

import com.android.volley.Response;
import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void withoutUserOpensLoginAfterTwoSeconds() {
        SplashActivity splash = launch(SplashActivity.class);
        advance(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withLoggedInUserOpensMain() throws Exception {
        JSONObject request = new JSONObject();
        request.put("account", "zhangsan");
        request.put("password", MD5Util.md5("123456"));
        request.put("device_type", Constants.DEVTYPE);
        request.put("visit_type", Constants.VISIT_TYPE);
        NetworkService.login("test", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject reply) {
                UserCenter.getInstance().updateAccount(reply);
            }
        }, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserCenter.getInstance().isLogin();
            }
        });

        SplashActivity splash = launch(SplashActivity.class);
        advance(2100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
