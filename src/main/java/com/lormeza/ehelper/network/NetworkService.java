/*
 * Maps each server endpoint to a static call that joins Constants.BaseUrl with an endpoint path
 * and hands the request JSON and callbacks to a shared request manager. Two families coexist:
 * tag-based methods go through the NewHttpManager singleton, while the Context-based overloads go
 * through HttpManager and mostly look up a resource string to pass as a progress message. File
 * uploads and crash reports bypass both managers: uploads start an NFRequest task, and crash
 * reports start a nested AsyncTask that posts a multipart form through a client from
 * getThreadSafeClient. Results reach callers only through Volley Listener callbacks, and every
 * static method is void except getThreadSafeClient.
 */
package com.lormeza.ehelper.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response.Listener;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.network.request.NFRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no fields, so it keeps no state of its own; each call builds its
 * URL afresh, and what the tag or the trailing flags do is left to the manager it delegates to.
 */
public class NetworkService {

    /**
     * Posts the login body with success and error listeners and a null status listener, using the
     * six-argument post overload; the tag is forwarded untouched to NewHttpManager.
     */
    public static void login(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.Login;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    /**
     * Passes null for both the error and status listeners and true as the trailing flag of the
     * seven-argument post overload, the same shape registration uses, so only the success listener
     * is handed over.
     */
    public static void relogin(String tag, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Relogin;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, null, true);
    }

    /**
     * Forwards all three listeners; the Integer status listener is the extra channel that
     * changeMobile, logoff and the password calls supply in place of an error listener.
     */
    public static void sendCaptcha(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
        String url = Constants.BaseUrl + Constants.SendCaptcha;
        NewHttpManager.getInstance().post(tag, url, obj, success, error, status);
    }

    public static void forgotPassword(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.ForgetPassword;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    public static void register(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.Register;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    /**
     * Takes a status listener but no error listener, so null fills the error slot; logoff,
     * changePassword, changePasswordFirstTime and sendFeedback follow the same pattern.
     */
    public static void changeMobile(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.ChangeMobile;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, status);
    }

    /**
     * Issues a GET and forwards the caller's hideToast flag as the final argument; searchTerm and
     * courses have the same shape with their own endpoint paths.
     */
    public static void term(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, boolean hideToast) {
        String uri = Constants.BaseUrl + Constants.Term;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, hideToast);
    }

    public static void searchTerm(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, boolean hideToast) {
        String uri = Constants.BaseUrl + Constants.SearchTerm;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, hideToast);
    }

    public static void courses(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, boolean hideToast) {
        String uri = Constants.BaseUrl + Constants.Courses;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, hideToast);
    }

    public static void logoff(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.Logout;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, status);
    }

    public static void changePassword(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.ChangePassword;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, status);
    }

    public static void changePasswordFirstTime(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.ChangePasswordFirstTime;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, status);
    }

    public static void sendFeedback(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.sendFeedback;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, status);
    }

    /**
     * Posts to the same sendFeedback endpoint as sendFeedback, differing only in taking an error
     * listener instead of a status listener.
     */
    public static void sendCrashReport(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.sendFeedback;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    /**
     * Passes true in the trailing slot that term fills from its hideToast parameter, and forwards
     * all three listeners.
     */
    public static void upgrade(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.Upgrade;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, status, true);
    }

    public static void registration(String tag, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.RegistrationId;
        NewHttpManager.getInstance().post(tag, uri, obj, success, null, null, true);
    }

    /**
     * Passes false as the trailing GET flag and null for the error listener, so this call and
     * testPaper report through success and status only.
     */
    public static void testTaskUser2(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.TestTaskUser2;
        NewHttpManager.getInstance().get(tag, uri, obj, success, null, status, false);
    }

    public static void testPaper(String tag, JSONObject obj, Listener<JSONObject> success, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.TestPaper;
        NewHttpManager.getInstance().get(tag, uri, obj, success, null, status, false);
    }

    public static void answerScreenshot(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.AnswerScreenshot;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, status, false);
    }

    public static void testTaskUsers2(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.TestTaskUsers2;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, status, false);
    }

    public static void messageList(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.MessageList;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, status, false);
    }

    /**
     * Uses the seven-argument post overload with an explicit false, while most POST calls here use
     * the six-argument form; grade below has the same shape.
     */
    public static void payment(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
        String uri = Constants.BaseUrl + Constants.Payment;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, status, false);
    }
    
    public static void grade(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error, Listener<Integer> status) {
    	String uri = Constants.BaseUrl + Constants.Grade;
    	NewHttpManager.getInstance().post(tag, uri, obj, success, error, status, false);
    }

    /**
     * Uploads through NFRequest with arguments in the order url, filenames, token, success, error,
     * wrapping both callbacks so they are posted to the Activity's UI thread. Because Activity
     * extends Context, a caller holding an Activity resolves to this overload rather than the
     * Context one at the end of the class.
     */
    public static void addResources(final Activity context, String filenames, String token, final Listener<JSONObject> success, final Listener<JSONObject> error) {
        String url = Constants.BaseUrl + Constants.AddResource;
        new NFRequest()
                .execute(
                        url,
                        filenames,
                        token,
                        new Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                // Posting through runOnUiThread means the caller's success
                                // listener runs on the UI thread whichever thread NFRequest
                                // reports from; the response parameter is final so the Runnable
                                // can capture it.
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        success.onResponse(response);
                                    }
                                });
                            }
                        }, new Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The error wrapper drops whatever NFRequest passed and
                                        // always hands null to the caller's error listener, so no
                                        // error body reaches callers through this path.
                                        error.onResponse(null);
                                    }
                                });
                            }
                        });
    }

    /**
     * makeAnswerPictures, submitAnswerScreenshot, finishTask, submitAnswers,
     * submitCorrectedTestItems and doRecommandTaskAction all use the six-argument post with a null
     * status listener.
     */
    public static void makeAnswerPictures(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.MakeAnswerPictures;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    public static void submitAnswerScreenshot(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.SubmitAnswerScreenshot;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    public static void finishTask(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.FinishTask;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    /**
     * A GET with the trailing flag false and a null status listener; UserCredits, activities and
     * testTaskTags share this form.
     */
    public static void testTaskUserStatus(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.TestTaskUserStatus;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, false);
    }

    public static void submitAnswers(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.SubmitAnswer;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    public static void submitCorrectedTestItems(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.SubmitCorrectedTestItems;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    public static void doRecommandTaskAction(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.RecommandTaskAction;
        NewHttpManager.getInstance().post(tag, uri, obj, success, error, null);
    }

    public static void UserCredits(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.UserCredits;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, false);
    }

    public static void activities(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.Activities;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, false);
    }

    public static void testTaskTags(String tag, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.TestTaskTags;
        NewHttpManager.getInstance().get(tag, uri, obj, success, error, null, false);
    }

    // Builds a client backed by a thread-safe connection manager using the default scheme registry.
    public static DefaultHttpClient getThreadSafeClient() {

        // This first client is built only so its default connection manager's scheme registry and
        // its params can be read.
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        // The returned client sits on a ThreadSafeClientConnManager built from those params and
        // that scheme registry, so the same params object is shared by the connection manager and
        // the new client.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, mgr.getSchemeRegistry()), params);
        return client;
    }

    /**
     * Runs the crash upload on an AsyncTask worker thread; params must arrive as url, token,
     * message and a JSONObject listener, in that order, as both sendCrashReport overloads supply
     * them.
     */
    @Deprecated
    private static class CrashRequest extends
            AsyncTask<Object, Object, Object> {

        @Override
        protected String doInBackground(Object... params) {

            // Each run builds a new client through getThreadSafeClient, so no connection pool is
            // shared between crash reports.
            HttpClient httpClient = getThreadSafeClient();
            HttpPost httpPost = new HttpPost(params[0].toString());
            // Calling toString on each parameter means a null token or message throws
            // NullPointerException here, before any request is sent.
            String token = params[1].toString();
            String message = params[2].toString();
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // The body carries the fields access_token, end_identity and message; if a
                // StringBody constructor throws, the remaining parts are skipped and the entity is
                // still attached below with the parts added so far.
                reqEntity.addPart("access_token", new StringBody(token));
                reqEntity.addPart("end_identity",
                        new StringBody("Android Mobile"));
                reqEntity.addPart("message", new StringBody(message));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            httpPost.setEntity(reqEntity);
            try {
                // The response is neither read nor checked, so the HTTP status and body play no
                // part in what the listener receives.
                httpClient.execute(httpPost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The listener is called with null after the attempt whether the POST succeeded or
            // threw, and it runs on the worker thread, not the UI thread, since this is still
            // inside doInBackground.
            @SuppressWarnings("unchecked")
            Listener<JSONObject> listener = (Listener<JSONObject>) params[3];
            listener.onResponse(null);
            return null;
        }

    }

    /**
     * Starts a new CrashRequest per call because an AsyncTask instance can be executed only once.
     */
    @Deprecated
    public static void sendCrashReport(String token, String message, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.sendFeedback;
        new CrashRequest().execute(uri, token, message, success);
    }

    /**
     * Posts one file as multipart form data and parses the reply as JSON; params at indexes 0 to 4
     * are url, file path, access token, success listener and an error listener that may be null.
     */
    private static class NRequest extends AsyncTask<Object, Object, Object> {

        @Override
        protected String doInBackground(Object... params) {

            HttpClient httpClient = getThreadSafeClient();
            HttpPost httpPost = new HttpPost(params[0].toString());
            String filename = params[1].toString();

            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                reqEntity.addPart("access_token",
                        new StringBody(params[2].toString()));
                // The type and used_at parts are fixed literals sent with every upload, alongside
                // the token and the file.
                reqEntity.addPart("type", new StringBody("file"));
                reqEntity.addPart("used_at", new StringBody("5"));
                // The path is not checked for existence here; an exception raised while sending
                // lands in the outer catch and reaches the error listener.
                File file = new File(filename);
                FileBody filebody = new FileBody(file);
                reqEntity.addPart("resource", filebody);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            httpPost.setEntity(reqEntity);
            try {
                HttpResponse response = httpClient.execute(httpPost);
                // Only status 200 counts as success; a 201 or 204 reply, for example, takes the
                // else branch and calls the error listener with null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    StringBuffer string = new StringBuffer("");
                    try {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(response.getEntity()
                                        .getContent()));
                        String lineStr;
                        while ((lineStr = in.readLine()) != null) {
                            // Each line is re-joined with a newline, so the collected text ends in
                            // a newline, which is whitespace to the JSON parser.
                            string.append(lineStr + '\n');
                        }
                        in.close();
                    } catch (Exception e) {
                        // A read failure calls the error listener but does not return, so
                        // execution continues into the parsing step below with whatever text was
                        // gathered.
                        if (params[4] != null)
                            ((Listener<JSONObject>) params[4]).onResponse(null);
                    }
                    // The success listener runs inside this try: a JSONException from parsing goes
                    // to the error listener, while any other exception, including one thrown by
                    // the success listener or by the unchecked cast, escapes to the outer catch,
                    // which also calls the error listener.
                    try {
                        ((Listener<JSONObject>) params[3])
                                .onResponse(new JSONObject(string.toString()));
                    } catch (JSONException e) {
                        if (params[4] != null)
                            ((Listener<JSONObject>) params[4]).onResponse(null);
                    }
                } else {
                    if (params[4] != null)
                        ((Listener<JSONObject>) params[4]).onResponse(null);
                }
            } catch (Exception e) {
                // Any exception from execute, such as a network I/O failure, ends here; like every
                // callback in this task, the error listener runs on the AsyncTask worker thread.
                if (params[4] != null)
                    ((Listener<JSONObject>) params[4]).onResponse(null);
            }
            return null;
        }

    }

    /**
     * Targets the same login endpoint as the tag-based login above but through HttpManager,
     * needing a Context to look up the logining string passed as the progress message together
     * with true.
     */
    @Deprecated
    public static void login(Context context, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error) {
        String dialogMessage = context.getResources().getString(R.string.logining);
        String uri = Constants.BaseUrl + Constants.Login;
        HttpManager.getInstance().post(context, dialogMessage, uri, obj, success, error, true);
    }

    /**
     * Passes a null message and false; in every HttpManager call in this class that passes a null
     * or empty message, the flag beside it is false.
     */
    @Deprecated
    public static void relogin(Context context, JSONObject obj, Listener<JSONObject> success,
                               Listener<JSONObject> errorCode) {
        String uri = Constants.BaseUrl + Constants.Relogin;
        HttpManager.getInstance().post(context, null, uri, obj, success, errorCode, false);
    }

    /**
     * Not deprecated, yet it uses the tag-based GET with only a success listener; null fills the
     * error and status slots and the trailing flag is false, as in getTestTaskUserMessage below.
     */
    public static void getVCode(String tag, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Vcode;
        NewHttpManager.getInstance().get(tag, uri, obj, success, null, null, false);
    }

    public static void getTestTaskUserMessage(String tag, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.TestTaskUserMessage;
        NewHttpManager.getInstance().get(tag, uri, obj, success, null, null, false);
    }


    /**
     * Uses the HttpManager post overload that takes a Boolean serverError listener after the flag,
     * with the processing string as the message.
     */
    @Deprecated
    public static void sendCaptcha(Context context, JSONObject obj, Listener<JSONObject> success,
            Listener<JSONObject> error, final Listener<Boolean> serverError) {
        String url = Constants.BaseUrl + Constants.SendCaptcha;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.processing), url,
                obj, success, error, true, serverError);
    }

    @Deprecated
    public static void forgotPassword(Context context, JSONObject obj, Listener<JSONObject> success) {
        String dialogMessage = context.getResources().getString(R.string.processing);
        String uri = Constants.BaseUrl + Constants.ForgetPassword;
        HttpManager.getInstance().post(context, dialogMessage, uri, obj, success, true);
    }

    @Deprecated
    public static void changeMobile(Context context, JSONObject obj, Listener<JSONObject> success) {
        String dialogMessage = context.getResources().getString(R.string.processing);
        String uri = Constants.BaseUrl + Constants.ChangeMobile;
        HttpManager.getInstance().post(context, dialogMessage, uri, obj, success, true);
    }

    /**
     * GET with a null message and false; the deprecated searchTerm and courses below repeat this
     * shape for their endpoints.
     */
    @Deprecated
    public static void term(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Term;
        HttpManager.getInstance().get(context, null, uri, obj, success, false);
    }

    @Deprecated
    public static void searchTerm(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.SearchTerm;
        HttpManager.getInstance().get(context, null, uri, obj, success, false);
    }

    @Deprecated
    public static void courses(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Courses;
        HttpManager.getInstance().get(context, null, uri, obj, success, false);
    }


    /**
     * Passes an empty message rather than null and puts the endLoading listener before the false
     * flag; finishTask and submitAnswers use the same overload with null in the endLoading slot.
     */
    @Deprecated
    public static void submitAnswerScreenshot(Context context, JSONObject obj,
            Listener<JSONObject> success, Listener<JSONObject> errorInfo, Listener<Boolean> endLoading) {
        String uri = Constants.BaseUrl + Constants.SubmitAnswerScreenshot;
        HttpManager.getInstance().post(context, "", uri, obj, success, errorInfo, endLoading, false);
    }

    @Deprecated
    public static void finishTask(Context context, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> errorInfo) {
        String uri = Constants.BaseUrl + Constants.FinishTask;
        HttpManager.getInstance().post(context, "", uri, obj, success, errorInfo, null, false);
    }

    @Deprecated
    public static void submitAnswers(Context context, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> errorInfo) {
        String uri = Constants.BaseUrl + Constants.SubmitAnswer;
        HttpManager.getInstance().post(context, "", uri, obj, success, errorInfo, null, false);
    }

    @Deprecated
    public static void logoff(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Logout;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.logout), uri, obj,
                success, true);
    }

    @Deprecated
    public static void changepassword(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.ChangePassword;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.submitting), uri, obj,
                success, true);
    }

    @Deprecated
    public static void changePasswordFirstTime(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.ChangePasswordFirstTime;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.submitting), uri, obj,
                success, true);
    }

    @Deprecated
    public static void sendFeedback(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.sendFeedback;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.submitting), uri, obj,
                success, true);
    }

    /**
     * The Context argument is not used; this behaves like the three-argument sendCrashReport,
     * starting a CrashRequest against the sendFeedback endpoint.
     */
    @Deprecated
    public static void sendCrashReport(Context context, String token, String message,
            Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.sendFeedback;
        new CrashRequest().execute(uri, token, message, success);
    }

    /**
     * Unlike the other Context-based calls, the flag comes from the caller while the
     * version_checking message is always supplied.
     */
    @Deprecated
    public static void upgrade(Context context, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error,
            boolean showDialog) {
        String uri = Constants.BaseUrl + Constants.Upgrade;
        HttpManager.getInstance().get(context,
                context.getResources().getString(R.string.version_checking), uri, obj, success, error,
                showDialog);
    }

    @Deprecated
    public static void registration(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.RegistrationId;
        HttpManager.getInstance().post(context, null, uri, obj, success, false);
    }

    /**
     * Uses the five-argument HttpManager get that takes no message or flag, only a success
     * listener and a Boolean endLoading listener; testPaper uses the same form.
     */
    @Deprecated
    public static void testTaskUser2(Context context, JSONObject obj, Listener<JSONObject> success,
            Listener<Boolean> endLoading) {
        String uri = Constants.BaseUrl + Constants.TestTaskUser2;
        HttpManager.getInstance().get(context, uri, obj, success, endLoading);
    }

    @Deprecated
    public static void testPaper(Context context, JSONObject obj, Listener<JSONObject> success,
                                 Listener<Boolean> endLoading) {
        String uri = Constants.BaseUrl + Constants.TestPaper;
        HttpManager.getInstance().get(context, uri, obj, success, endLoading);
    }

    /**
     * The argument order here is message, success, flag, then error and endLoading, which differs
     * from statisticReportComparisonInfo, where error comes before the flag.
     */
    @Deprecated
    public static void answerScreenshot(Context context, JSONObject obj, Listener<JSONObject> success,
                                        Listener<JSONObject> error, Listener<Boolean> endLoading) {
        String uri = Constants.BaseUrl + Constants.AnswerScreenshot;
        HttpManager.getInstance().get(context, null, uri, obj, success, false, error, endLoading);
    }

    @Deprecated
    public static void testTaskUsers2(Context context, JSONObject obj, Listener<JSONObject> success, Listener<JSONObject> error,
                                      Listener<Boolean> endLoading) {
        String uri = Constants.BaseUrl + Constants.TestTaskUsers2;
        HttpManager.getInstance().get(context, null, uri, obj, success, false, error, endLoading);
    }

    /**
     * Shows the data_loading message with true, the pattern that testTaskUsers, testTaskUser,
     * testItems and studentTestItems below also follow.
     */
    @Deprecated
    public static void testTask(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.TestTask;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.data_loading), uri, obj,
                success, true);
    }

    /**
     * From here on the Context-based HttpManager calls carry no Deprecated annotation, though they
     * go through the same manager as the deprecated ones above.
     */
    public static void courselist(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.CourseList;
        HttpManager.getInstance().get(context, null, uri, obj,
                success, false);
    }

    /**
     * Two overloads hit the same endpoint: this one passes the data_loading message with true,
     * while the next passes a null message, false and an endLoading listener.
     */
    public static void testTaskUsers(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.TestTaskUsers;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.data_loading), uri, obj,
                success, true);
    }

    public static void testTaskUsers(Context context, JSONObject obj, Listener<JSONObject> success,
                                     Listener<Boolean> endLoading) {
        String uri = Constants.BaseUrl + Constants.TestTaskUsers;
        HttpManager.getInstance().get(context, null, uri, obj, success, false, endLoading);
    }

    public static void testTaskUser(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.TestTaskUser;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.data_loading), uri, obj,
                success, true);
    }

    public static void mark(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.MARK;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.submitting), uri, obj, success,
                true);
    }

    public static void testItems(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.TestItems;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.data_loading), uri, obj,
                success, true);
    }

    public static void studentTestItems(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.StudentTestItems;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.data_loading), uri, obj,
                success, true);
    }

    public static void selfMark(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.SelfMark;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.submitting), uri, obj,
                success, true);
    }

    public static void requestResetPassword(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.RequestResetPassword;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.processing), uri, obj,
                success, true);
    }

    /**
     * This upgrade overload passes no message and false, while the deprecated five-argument
     * upgrade above shows version_checking with a caller-chosen flag; both target
     * Constants.Upgrade.
     */
    public static void upgrade(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Upgrade;
        HttpManager.getInstance().get(context, null, uri, obj, success, false);
    }

    public static void studentStatisticUnreadReportCount(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.StudentStatisticUnreadReportCount;
        HttpManager.getInstance().get(context, null, uri, obj, success, false);
    }


    public static void studentStatisticReport(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.StudentStatisticReport;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }


    public static void userWatches(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.UserWatches;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    public static void classmates(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.Classmates;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    /**
     * A POST that passes the loading string as its message, the same one the surrounding GET calls
     * use.
     */
    public static void addUserWatches(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.AddUserWatches;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    public static void randomUserWatches(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.RandomUserWatches;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    /**
     * The only call from studentStatisticReport to hasTestTaskWithProfileId that forwards an error
     * listener, placed before the true flag.
     */
    public static void statisticReportComparisonInfo(Context context, JSONObject obj, Listener<JSONObject> success,
                                                     Listener<JSONObject> error) {
        String uri = Constants.BaseUrl + Constants.StatisticReportComparisonInfo;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj, success,
                error, true);
    }

    public static void userWatchStatus(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.UserWatchStatus;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    public static void changeUserWatchStatus(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.ChangeUserWatchStatus;
        HttpManager.getInstance().post(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    public static void userWatchCount(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.UserWatchCount;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    public static void unreadMessageCount(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.UnreadMessageCount;
        HttpManager.getInstance().get(context, null, uri, obj, success, false);
    }

    public static void hasTestTaskWithProfileId(Context context, JSONObject obj, Listener<JSONObject> success) {
        String uri = Constants.BaseUrl + Constants.hasTestTaskWithProfileId;
        HttpManager.getInstance().get(context, context.getResources().getString(R.string.loading), uri, obj,
                success, true);
    }

    /**
     * Hands the listeners to NFRequest unwrapped, so unlike the Activity overload above there is
     * no hop to the UI thread, and the error listener receives whatever NFRequest passes rather
     * than a forced null.
     */
    public static void addResources(final Context context, String filenames, String token, final Listener<JSONObject> success, final Listener<JSONObject> error) {
        String url = Constants.BaseUrl + Constants.AddResource;
        new NFRequest().execute(url, filenames, token, success, error);
    }
}
