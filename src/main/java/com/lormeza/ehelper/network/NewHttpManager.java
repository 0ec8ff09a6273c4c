/*
 * Sends JSON GET and POST requests through one shared Volley queue and routes each reply by its
 * error_code. Both get and post report status 0 before queuing and status 1 when a reply arrives.
 * Code "0" goes to success, "1" forces a logout through toLoginActivity, and any other code shows
 * a toast and calls the error listener. Replies are first normalised by parseToObject or
 * parseToJsonObject, so the reply handlers can rely on error_code being present. Every tag used is
 * remembered in tags, so cancelAll, which also runs on logout, can cancel all of them.
 */
package com.lormeza.ehelper.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.network.request.TYXTJsonObjectRequest;
import com.lormeza.ehelper.network.request.TYXTStringRequest;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.util.JSONUtil;
import com.lormeza.ehelper.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求管理类(for Volley)
 * <p/>
 * 该类在整个项目中，为单例类
 */
public class NewHttpManager {
    private static final String TAG = NewHttpManager.class.getName();

    /**
     * 请求任务队列
     */
    private RequestQueue requestQueue;

    /**
     * 已发出请求的tag
     */
    private Map<String, String> tags;

    /**
     * Holder idiom: the JVM creates instance on the first access to SingletonHolder, which is the
     * first getInstance call, and class initialisation makes that creation happen once even across
     * threads.
     */
    private static class SingletonHolder {
        private static NewHttpManager instance = new NewHttpManager();
    }

    /**
     * 构造函数
     */
    private NewHttpManager() {
        // Because the queue is built here, the application context from EHelperApplication must
        // already be available the first time getInstance is called.
        initRequest();
    }

    /**
     * 获取单例对象
     *
     * @return NewHttpManager对象
     */
    public static NewHttpManager getInstance() {

        return SingletonHolder.instance;
    }

    /**
     * 初始化RequestQueue
     */
    private void initRequest() {
        // initRequest is only called from the private constructor, so tags and the queue are
        // created together exactly once.
        if (requestQueue == null) {
            this.tags = new HashMap<>();
            requestQueue = Volley.newRequestQueue(EHelperApplication
                    .getAppContext());
        }
    }

    /**
     * 发送GET请求
     *
     * @param tag     请求tag
     * @param uri     统一资源定位符
     * @param obj     请求参数
     * @param success 成功回调函数
     * @param error   错误回调函数
     * @param status  状态回调函数(0: 开始, 1: 结束)
     * @param isHideToast 是否隐藏toast
     */
    public void get(final String tag, String uri, JSONObject obj,
                    final Response.Listener<JSONObject> success,
                    final Response.Listener<JSONObject> error,
                    final Response.Listener<Integer> status,
                    final boolean isHideToast) {

        try {
            // JSONUtil serialises the parameters and they are appended after '?'. If JSON2String
            // throws, the += never completes, so the request goes to the bare uri with no query
            // string.
            uri += "?" + JSONUtil.JSON2String(obj);
            CusLog.d(TAG, "send request method2: " + uri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status 0 is sent synchronously on the caller's thread before the request is queued, so a
        // caller can show progress before any network work starts.
        if (status != null) {
            status.onResponse(0);
        }
        TYXTStringRequest request = new TYXTStringRequest(uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty or non-JSON body becomes an error object with error_code "-1"
                        // here, and that object ends up in the final else branch below.
                        JSONObject obj = parseToObject(response);

                        // The "0" default only applies if getString throws. After parseToObject
                        // the key is present, so the code compared below is either the server's or
                        // the synthesized "-1".
                        String error_code = "0";
                        try {
                            error_code = obj.getString("error_code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (error_code.equals("0")) {

                            if (success != null) {
                                success.onResponse(obj);
                            }

                        } else if (error_code.equals("1")) {
                            // Code "1" is treated as an expired login: neither success nor error
                            // is called, and only the status end callback below runs.
                            CusLog.d(TAG, "登录失效");
                            toLoginActivity();
                        } else {
                            // The text that is logged and shown comes from error_str. If the reply
                            // lacks that field, an empty string is used instead.
                            String content = "";
                            try {
                                content = obj.getString("error_str");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            CusLog.d(TAG, content);

                            if (!isHideToast) {
                                ToastUtil.showShortToast(content);
                            }

                            if (error != null) {
                                error.onResponse(obj);
                            }
                        }

                        // Status 1 fires for every parsed reply, whichever branch ran, and pairs
                        // with the 0 sent before queuing.
                        if (status != null) {
                            status.onResponse(1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures such as timeouts, no connection, or HTTP error statuses
                // reported by Volley reach the error listener with null instead of a JSON object,
                // so error handlers must accept null.
                if (error != null) {
                    error.onResponse(null);
                }

                if (status != null) {
                    status.onResponse(1);
                }

                if (!isHideToast) {
                    ToastUtil.showNetworkErrorToast();
                }

                if (volleyError != null) {
                    CusLog.d(TAG, "error message:" + volleyError.getMessage());
                    CusLog.d(TAG, "error message:" + volleyError.toString());

                    // networkResponse is only set when the server actually answered, so a status
                    // code is logged only in that case.
                    if (volleyError.networkResponse != null) {
                        CusLog.d(TAG, "error:\n"
                                + volleyError.networkResponse.statusCode);
                    }
                }
            }
        }
        );

        // The timeout, tag and bookkeeping are all applied before add, because the queue may start
        // dispatching as soon as the request is added.
        setTimeOut(request);
        request.setTag(tag);
        // The tag is stored as both key and value, so reusing a tag keeps a single entry. Entries
        // are never removed here, so cancelAll also cancels tags of finished requests, which then
        // match nothing.
        this.tags.put(tag, tag);
        requestQueue.add(request);
    }

    /**
     * 发送POST请求
     *
     * @param tag     请求tag
     * @param uri     统一资源定位符
     * @param obj     请求参数
     * @param success 成功回调函数
     * @param error   错误回调函数
     * @param status  状态回调函数(0: 开始, 1: 结束)
     */
    public void post(final String tag, String uri, JSONObject obj,
                     final Response.Listener<JSONObject> success,
                     final Response.Listener<JSONObject> error,
                     final Response.Listener<Integer> status) {
        // 默认弹出toast
        post(tag, uri, obj, success, error, status, false);
    }

    /**
     * 发送POST请求
     *
     * @param tag         请求tag
     * @param uri         统一资源定位符
     * @param obj         请求参数
     * @param success     成功回调函数
     * @param error       错误回调函数
     * @param status      状态回调函数(0: 开始, 1: 结束)
     * @param isHideToast 是否隐藏toast
     */
    public void post(final String tag, String uri, JSONObject obj,
                     final Response.Listener<JSONObject> success,
                     final Response.Listener<JSONObject> error,
                     final Response.Listener<Integer> status,
                     final boolean isHideToast) {
        // obj must not be null: it is logged via toString before anything else and is also sent as
        // the JSON body.
        CusLog.d(TAG, "send request: " + uri + " , "
                + obj.toString());

        if (status != null) {
            status.onResponse(0);
        }

        TYXTJsonObjectRequest request = new TYXTJsonObjectRequest(
                Request.Method.POST, uri, obj,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // Volley has already parsed the body as JSON. This call only checks for
                        // error_code and fills in a missing data field, replacing the whole object
                        // when error_code is absent.
                        obj = parseToJsonObject(obj);

                        String error_code = "0";
                        try {
                            error_code = obj.getString("error_code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Dispatch mirrors get: "0" goes to success; "1" forces re-login with no
                        // success or error call; anything else shows a toast unless isHideToast is
                        // set and calls the error listener.
                        if (error_code.equals("0")) {

                            if (success != null) {
                                success.onResponse(obj);
                            }

                        } else if (error_code.equals("1")) {
                            CusLog.d(TAG, "登录失效");
                            toLoginActivity();
                        } else {
                            String content = "";
                            try {
                                content = obj.getString("error_str");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            CusLog.d(TAG, content);

                            if (!isHideToast) {
                                ToastUtil.showShortToast(content);
                            }

                            if (error != null) {
                                error.onResponse(obj);
                            }
                        }

                        if (status != null) {
                            status.onResponse(1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As in get, a transport failure gives the error listener null, then status 1,
                // then the network-error toast.
                if (error != null) {
                    error.onResponse(null);
                }

                if (status != null) {
                    status.onResponse(1);
                }

                if (!isHideToast) {
                    ToastUtil.showNetworkErrorToast();
                }

                if (volleyError != null) {
                    CusLog.d(TAG, "error message:" + volleyError.getMessage());
                    CusLog.d(TAG, "error message:" + volleyError.toString());

                    if (volleyError.networkResponse != null) {
                        CusLog.d(TAG, "error:\n"
                                + volleyError.networkResponse.statusCode);
                    }
                }

            }
        }

        );

        setTimeOut(request);
        request.setTag(tag);
        this.tags.put(tag, tag);
        requestQueue.add(request);
    }

    /**
     * 取消指定tag的请求
     */
    public void cancelByTag(Object tag) {
        // Volley cancels queued or in-flight requests carrying this tag. A cancelled request
        // delivers to neither of its listeners, so no status 1 is sent for it.
        requestQueue.cancelAll(tag);
        CusLog.d(TAG, "取消tag ＝ '" + tag + "' 的请求");
    }

    /**
     * 获取请求队列
     *
     * @return RequestQueue对象
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {

        // Cancels every tag ever sent through get or post, while leaving the map itself intact.
        if (this.tags != null) {
            Iterator<Map.Entry<String, String>> iter = this.tags.entrySet()
                    .iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();

                Object tag = entry.getKey();
                requestQueue.cancelAll(tag);
                CusLog.d(TAG, "取消tag ＝ '" + tag + "' 的请求");
            }
        }

    }

    /**
     * 到登录界面
     */
    private void toLoginActivity() {
        // Every tagged request is cancelled before the session is checked, so pending replies are
        // dropped even when the user is already logged out and no screen change follows.
        cancelAll();
        // 仅在已登录时登出并跳转登录界面
        if (UserCenter.getInstance().isLogin()) {
            UserCenter.getInstance().LoginOut();
            ActivityUtil.startNewStackActivity(EHelperApplication.getAppContext(),
                    LoginActivity.class);
        }
    }

    /**
     * 设置超时时间
     *
     * @param request
     */
    private void setTimeOut(TYXTStringRequest request) {
        // A retry count of 0 means one attempt of up to 300000 ms, so the 1f backoff multiplier
        // never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000, 0, 1f)); // 设置超时时间为300秒，不重试
    }

    /**
     * 设置超时时间
     *
     * @param request
     */
    private void setTimeOut(TYXTJsonObjectRequest request) {
        // Same policy as the overload for TYXTStringRequest; keep the two in step when changing
        // either one.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000, 0, 1f)); // 设置超时时间为300秒，不重试
    }

    /**
     * 转为JSONObject
     *
     * @param response
     * @return
     */
    private JSONObject parseToObject(Object response) {
        // Example: a null response becomes "", new JSONObject("") throws, obj stays null, and
        // parseToJsonObject returns an object with error_code "-1" and the error_json_data text.
        JSONObject obj = null;

        // 判断response是否为空
        response = (response == null ? "" : response);

        // 是否能转为JSONObject
        try {
            obj = new JSONObject(response.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return parseToJsonObject(obj);
    }

    /**
     * 校验返回的JSON，无error_code时生成错误对象
     *
     * @param obj 源JSON对象
     * @return
     */
    private JSONObject parseToJsonObject(JSONObject obj) {
        // A missing reply, or one without error_code, is replaced by a fresh object, so its
        // original fields are dropped. "-1" matches neither "0" nor "1", so it takes the toast and
        // error-listener path.
        if (obj == null || !obj.has("error_code")) {
            obj = new JSONObject();

            try {
                obj.put("error_code", "-1");
                obj.put("error_str", EHelperApplication.getAppContext()
                        .getResources().getString(R.string.error_json_data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // error_code为"0"且没有data时，补上空的data
        else {
            try {
                // A success reply without data gets an empty data object, so success handlers can
                // read data without checking for it first; e.g. {"error_code":"0"} becomes
                // {"error_code":"0","data":{}}. The object passed in is changed in place.
                if ("0".equals(obj.getString("error_code"))) {
                    if (!obj.has("data")) {
                        obj.put("data", new JSONObject());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return obj;
    }
}
