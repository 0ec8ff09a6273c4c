/*
 * Sends GET and POST requests through the shared Volley queue from RequestManager and turns each
 * reply into callbacks keyed on the reply's "error_code" field. A code of "0" goes to the success
 * listener. A code of "1" logs the user out through UserCenter and opens LoginActivity. Any other
 * code goes to an error path. A transport failure shows a network toast. Replies that are missing
 * or cannot be parsed are replaced by a local object with code "-1", so the dispatch code never
 * sees null. Every request gets a five-minute, no-retry policy before it is queued, and the
 * Context passed in must be an Activity because the toasts and navigation cast it.
 */
package com.lormeza.ehelper.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.network.request.TYXTJsonObjectRequest;
import com.lormeza.ehelper.network.request.TYXTStringRequest;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.JSONUtil;
import com.lormeza.ehelper.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 用于网络请求
 */
@Deprecated
public class HttpManager {

    /**
     * Created on the first getInstance call and kept for the process. It holds no per-request
     * state, so all callers share only behavior.
     */
    private static HttpManager instance;
    private static final String TAG = HttpManager.class.getName();

    private HttpManager() {
    }

    /**
     * Lazily builds the single instance; there is no locking around the null check.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Forwards to the eight-argument GET with no error listener and no end-of-loading listener, so
     * server error codes only produce a toast.
     */
    public void get(Context context, String dialogContent, String url, JSONObject content,
                    Response.Listener<JSONObject> success, boolean isShowDialog) {
        get(context, dialogContent, url, content, success, isShowDialog, null, null);
    }

    /**
     * Same as the overload above but keeps the end-of-loading listener, which fires once per
     * request on every outcome.
     */
    public void get(Context context, String dialogContent, String url, JSONObject content,
                    Response.Listener<JSONObject> success, boolean isShowDialog, Response.Listener<Boolean> endLoadingListener) {
        get(context, dialogContent, url, content, success, isShowDialog, null, endLoadingListener);
    }

    /**
     * Dialog-free GET; the empty dialog text is never used because isShowDialog is false.
     */
    public void get(Context context, String url, JSONObject content,
                    Response.Listener<JSONObject> success, Response.Listener<Boolean> endLoadingLisener) {
        get(context, "", url, content, success, false, null, endLoadingLisener);
    }

    /**
     * Main GET path: builds the query URL, picks one of two listener pairs depending on
     * isShowDialog, then sets the timeout and queues the request. In both pairs,
     * endLoadingListener receives true after the success or error callback and after a network
     * failure, but not after a code "1" logout path skips the other callbacks.
     */
    public void get(final Context context, String dialogContent, String url, JSONObject content,
                    final Response.Listener<JSONObject> success, final boolean isShowDialog, final Response.Listener<JSONObject> error,
                    final Response.Listener<Boolean> endLoadingListener) {

        // content must be non-null, because toString() is called here before anything else and
        // would throw NullPointerException on the caller's thread.
        Log.d(TAG, "send request: " + url + " , " + content.toString());

        try {
            // content is flattened into a query string after "?". If JSON2String throws, the request
            // still goes out to the bare url without parameters.
            url = url + "?" + JSONUtil.JSON2String(content);
            Log.d(TAG, "send request: " + url);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Declared without a value so that exactly one branch below assigns it before setTimeOut
        // and queuing.
        TYXTStringRequest stringRequest;
        if (isShowDialog) {
            // The dialog is shown before the request is queued and is captured by both listeners,
            // which each dismiss it on their path.
            final Dialog dialog = DialogUtil.createLoadingDialog(context,
                    dialogContent);
            dialog.show();
            // The raw Response.Listener delivers an Object, so parseToObject turns it into a
            // JSONObject through its string form.
            stringRequest = new TYXTStringRequest(url,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {

                            // Never null: empty or malformed text becomes the local object with
                            // error_code "-1".
                            JSONObject object = parseToObject(context, response);

                            // Defaults to "0". A reply that parses but has no error_code throws
                            // inside the try and is treated as success. For example, {"data":1}
                            // reaches the success listener.
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Dismissed before any listener runs, so success and error handlers
                            // see the dialog already closed.
                            if (isShowDialog)
                                dialog.dismiss();
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.d(TAG, errorStr);
                                // Casts context to Activity; passing an application or service
                                // Context throws ClassCastException here.
                                ToastUtil.showShortToast((Activity) context,
                                        errorStr);
                                // Receives the parsed object, including the local "-1" object when
                                // the reply could not be parsed, so a null argument in this
                                // listener means transport failure instead.
                                if (error != null)
                                    error.onResponse(object);
                            }
                            // Runs after every server reply regardless of code, so loading
                            // indicators are cleared even on logout or error.
                            if (endLoadingListener != null) {
                                endLoadingListener.onResponse(true);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Network or timeout failure. The dialog must be dismissed here too, because
                    // the reply listener never runs on this path.
                    if (isShowDialog)
                        dialog.dismiss();
                    // Passes null rather than an object, which is how error listeners can tell a
                    // transport failure from a server-reported error.
                    if (error != null)
                        error.onResponse(null);
                    if (endLoadingListener != null) {
                        endLoadingListener.onResponse(true);
                    }
                    // The toast comes last, after the listeners have run.
                    ToastUtil.showNetworkErrorToast((Activity) context);
                }
            });
        } else {
            // Same dispatch as the dialog branch, without any dialog handling.
            stringRequest = new TYXTStringRequest(url,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {

                            JSONObject object = parseToObject(context, response);
                            // Logs the raw reply text, which the dialog branch does not do.
                            Log.i(TAG, "return str =" + response);
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {

                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.d(TAG, errorStr);
                                ToastUtil.showShortToast((Activity) context,
                                        errorStr);
                                if (error != null)
                                    error.onResponse(object);
                            }
                            if (endLoadingListener != null) {
                                endLoadingListener.onResponse(true);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if (error != null)
                        error.onResponse(null);
                    if (endLoadingListener != null) {
                        endLoadingListener.onResponse(true);
                    }
                    ToastUtil.showNetworkErrorToast((Activity) context);
                }
            });
        }
        // The retry policy is applied before the request is added to the queue.
        setTimeOut(stringRequest);
        // Queuing returns at once; every callback above runs later, when Volley delivers the
        // result.
        RequestManager.getRequestQueue().add(stringRequest);
    }

    /**
     * Overload resolution: with a boolean in seventh place and null in eighth, this call binds to
     * the post taking ifServerError, not the one taking endLoadingListener. The given error
     * listener is then called without a null check on codes other than "0" and "1", so it must not
     * be null.
     */
    public void post(Context context, String dialogContent, String url, JSONObject content,
                     Response.Listener<JSONObject> success, Response.Listener<JSONObject> error, boolean isShowDialog) {
        post(context, dialogContent, url, content, success, error, isShowDialog, null);

    }

    /**
     * With null, null and then a boolean, this call binds to the post whose seventh parameter is
     * endLoadingListener, so server errors only toast and no callback fires on failure.
     */
    public void post(Context context, String dialogContent, String url, JSONObject content,
                     Response.Listener<JSONObject> success, boolean isShowDialog) {
        post(context, dialogContent, url, content, success, null, null, isShowDialog);

    }

    /**
     * POST sending content as the JSON body. The request type already yields a JSONObject, so only
     * the null substitution in parseToJsonObject is needed. As in the main GET, endLoadingListener
     * gets true after every reply and every network failure.
     */
    public void post(final Context context, String dialogContent, String url, JSONObject content,
                     final Response.Listener<JSONObject> success, final Response.Listener<JSONObject> errorInfo, final Response.Listener<Boolean> endLoadingListener, boolean isShowDialog) {

        // content must be non-null because it is stringified for the log before the request is
        // built.
        Log.d(TAG, "send request: " + url + " , " + content.toString());
        TYXTJsonObjectRequest stringRequest;
        if (isShowDialog) {
            final Dialog dialog = DialogUtil.createLoadingDialog(context,
                    dialogContent);
            dialog.show();
            stringRequest = new TYXTJsonObjectRequest(Request.Method.POST, url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is closed before error_code is read, so it is gone even
                            // if a listener throws.
                            JSONObject object = parseToJsonObject(context, response);
                            dialog.dismiss();
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                // Holds the server's error_str, or stays empty when the field is
                                // absent, in which case the toast shows empty text.
                                String err_str = "";
                                try {
                                    err_str = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, err_str);
                                ToastUtil.showShortToast((Activity) context,
                                        err_str);
                                // Optional here, unlike the overload at the ifServerError variant;
                                // null simply skips the callback.
                                if (errorInfo != null) {
                                    errorInfo.onResponse(object);
                                }
                            }
                            if (endLoadingListener != null) {
                                endLoadingListener.onResponse(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Inside this listener, error names the VolleyError, while the error callback
                    // supplied by the caller is errorInfo.
                    if (error != null) {
                        Log.d(TAG, error.toString());
                    }
                    dialog.dismiss();
                    if (endLoadingListener != null) {
                        endLoadingListener.onResponse(true);
                    }
                    if (errorInfo != null) {
                        // null signals transport failure, matching the GET convention.
                        errorInfo.onResponse(null);
                    }
                    ToastUtil.showNetworkErrorToast((Activity) context);
                }
            });
        } else {

            // Dialog-free POST with the same dispatch as the branch above.
            stringRequest = new TYXTJsonObjectRequest(Request.Method.POST, url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject object = parseToJsonObject(context, response);
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                String err_str = "";
                                try {
                                    err_str = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, err_str);
                                // In this branch errorInfo runs before the toast, the reverse of
                                // the dialog branch, so a listener that changes screens does so
                                // before the toast appears.
                                if (errorInfo != null) {
                                    errorInfo.onResponse(object);
                                }
                                ToastUtil.showShortToast((Activity) context,
                                        err_str);
                            }
                            if (endLoadingListener != null) {
                                endLoadingListener.onResponse(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (endLoadingListener != null) {
                        endLoadingListener.onResponse(true);
                    }
                    if (errorInfo != null) {
                        errorInfo.onResponse(null);
                    }
                    ToastUtil.showNetworkErrorToast((Activity) context);
                }
            });
        }
        setTimeOut(stringRequest);
        RequestManager.getRequestQueue().add(stringRequest);
    }

    /**
     * POST variant for callers that handle server errors themselves. Codes other than "0" and "1"
     * go straight to error with no toast and no logging. Network failures toast and then report
     * through ifServerError. There is no end-of-loading callback on any path.
     */
    public void post(final Context context, String dialogContent, String url, JSONObject content,
                     final Response.Listener<JSONObject> success, Response.Listener<JSONObject> error, boolean isShowDialog, final Response.Listener<Boolean> ifServerError) {

        Log.d(TAG, "send request: " + url + " , " + content.toString());
        TYXTJsonObjectRequest stringRequest;
        if (isShowDialog) {
            final Dialog dialog = DialogUtil.createLoadingDialog(context,
                    dialogContent);
            dialog.show();
            // Inside the error listener below, the name error refers to the VolleyError parameter,
            // which shadows the outer listener.
            stringRequest = new TYXTJsonObjectRequest(Request.Method.POST, url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject object = parseToJsonObject(context, response);
                            // Closed before the code is inspected, so it is dismissed on success,
                            // logout and error alike.
                            dialog.dismiss();
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                // Called without a null check, so a caller passing null gets a
                                // NullPointerException when the server returns any code other than
                                // "0" or "1", including the local "-1".
                                error.onResponse(object);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the dialog, the toast and ifServerError react to a transport failure;
                    // the error listener is not called on this path.
                    dialog.dismiss();
                    ToastUtil.showNetworkErrorToast((Activity) context);
                    // Optional, and always receives true, so its argument carries no information
                    // beyond the fact that it was called.
                    if (ifServerError != null) {
                        ifServerError.onResponse(true);
                    }
                }
            });
        } else {

            // Dialog-free form of the same dispatch.
            stringRequest = new TYXTJsonObjectRequest(Request.Method.POST, url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject object = parseToJsonObject(context, response);
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                // Same null-check precondition as the dialog branch.
                                error.onResponse(object);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showNetworkErrorToast((Activity) context);
                    if (ifServerError != null) {
                        ifServerError.onResponse(true);
                    }
                }
            });
        }
        setTimeOut(stringRequest);
        RequestManager.getRequestQueue().add(stringRequest);
    }

    /**
     * GET variant with a separate error listener and no end-of-loading listener. Server error
     * codes go only to error, with no toast, while network failures only toast and leave both
     * listeners uncalled.
     */
    public void get(Context context, String dialogContent, String url, JSONObject content,
                    final Response.Listener<JSONObject> success, final Response.Listener<JSONObject> error, boolean isShowDialog) {

        // content must be non-null for the same logging reason as the other GET.
        Log.d(TAG, "send request: " + url + " , " + content.toString());
        try {
            // Same flattening as the main GET; if JSON2String throws, the bare url is requested
            // without parameters.
            url = url + "?" + JSONUtil.JSON2String(content);
        } catch (JSONException e1) {

            e1.printStackTrace();
        }

        TYXTStringRequest stringRequest;
        if (isShowDialog) {
            final Dialog dialog = DialogUtil.createLoadingDialog(context,
                    dialogContent);
            dialog.show();
            stringRequest = new TYXTStringRequest(url,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {

                            JSONObject object = parseToObject(context, response);
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Here the dialog is dismissed after error_code is read, but still
                            // before any listener runs.
                            dialog.dismiss();
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                // error is invoked without a null check whenever the code is
                                // neither "0" nor "1".
                                error.onResponse(object);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A transport failure only closes the dialog and toasts; the caller is not
                    // notified through any listener.
                    dialog.dismiss();
                    ToastUtil.showNetworkErrorToast((Activity) context);
                }
            });
        } else {
            stringRequest = new TYXTStringRequest(url,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            JSONObject object = parseToObject(context, response);
                            String errorCode = "0";
                            try {
                                errorCode = object.getString("error_code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (errorCode.equals("0")) {
                                success.onResponse(object);
                            } else if (errorCode.equals("1")) {
                                String errorStr = "";
                                try {
                                    errorStr = object.getString("error_str");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, errorStr);
                                toLoginActivity(context);
                            } else {
                                error.onResponse(object);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // As in the dialog branch, only a toast: neither success nor error runs.
                    ToastUtil.showNetworkErrorToast((Activity) context);
                }
            });
        }
        setTimeOut(stringRequest);
        RequestManager.getRequestQueue().add(stringRequest);
    }

    /**
     * Runs for error_code "1". It acts only if UserCenter reports a logged-in user: it logs out,
     * then starts LoginActivity through ActivityUtil.startNewStackActivity. When no user is logged
     * in, nothing happens and no callback runs.
     */
    private void toLoginActivity(Context context) {
        UserCenter center = UserCenter.getInstance();
        if (center.isLogin()) {
            center.LoginOut();
            ActivityUtil.startNewStackActivity((Activity) context,
                    LoginActivity.class);
        }
    }

    /**
     * The Volley DefaultRetryPolicy arguments are the initial timeout, the maximum retries and the
     * backoff multiplier. 5 * 60 * 1000 = 300,000 ms, so one attempt waits up to five minutes.
     * With zero retries the multiplier of 1f never takes effect.
     */
    private void setTimeOut(TYXTStringRequest stringRequest) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0,
                1f));
    }

    /**
     * Identical policy; a second overload exists because the string and JSON request classes are
     * separate types.
     */
    private void setTimeOut(TYXTJsonObjectRequest stringRequest) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0,
                1f));
    }

    /**
     * Converts a raw reply into a JSONObject and never returns null. A null reply becomes "". The
     * JSONObject constructor throws on "" or on any non-object text such as "abc", which leaves
     * object null. parseToJsonObject then swaps in the "-1" object.
     */
    private JSONObject parseToObject(Context context, Object response) {
        JSONObject object = null;
        // Prevents a NullPointerException in the toString call below; the empty string then fails
        // parsing and ends up on the same "-1" path.
        if (response == null) {
            response = "";
        }
        try {
            object = new JSONObject(response.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
        object = parseToJsonObject(context, object);
        return object;
    }

    /**
     * Returns a non-null reply unchanged, as the same object. For null, it builds
     * {"error_code":"-1","error_str":<text of R.string.error_json_data>}, which every dispatcher
     * above routes to its error branch.
     */
    private JSONObject parseToJsonObject(Context context, JSONObject response) {
        if (response == null) {
            response = new JSONObject();
            try {
                // Stored as the string "-1" rather than a number, so getString and the equals
                // checks in the dispatchers treat it like any server code.
                response.put("error_code", "-1");
                // Reads a localized string resource from context, so context must be non-null even
                // when the caller only wants the fallback.
                response.put("error_str", context.getString(R.string.error_json_data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

}
