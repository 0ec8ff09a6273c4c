package com.lormeza.ehelper.constants;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;

/**
 * App-wide constants. Every URL root is built from the one server setting, the string
 * resource R.string.server_url: API endpoints are BaseUrl + endpoint name, web pages live under
 * server_url + "/web/...".
 */
public class Constants {

    /** The server root, e.g. "http://127.0.0.1:18080", without a trailing slash. */
    private static final String ServerUrl = EHelperApplication.getAppContext().getString(R.string.server_url);

    /* ============================== URL roots ============================== */

    /** API root; every endpoint below is appended to it. */
    public static final String BaseUrl = ServerUrl + "/api/";

    /** Exploration web site root, followed by "mobile_exploration.html#/..." or a page's relative url. */
    public static final String ExplorationUrl = ServerUrl + "/web/exploration/";

    /** FAQ / tutorial page, followed by "?access_token=...". */
    public static final String StudentFAQUrl = ServerUrl + "/web/faq";

    /** Message detail page prefix, followed by the message gid and "?access_token=...". */
    public static final String MessageDetailUrl = ServerUrl + "/web/message/";

    /** Reference answer page prefix, followed by a gid and "?access_token=...". */
    public static final String StardandAnswerUrl = ServerUrl + "/web/answer/";

    /** Answer page for choice and open items, followed by "?access_token=...&test_item_gid=...". */
    public static final String StudentTestItemChoiceUrl = ServerUrl + "/web/item/";

    /** Media comments page of a test item, followed by "?access_token=...&medias=...". */
    public static final String testItemMediaComment = ServerUrl + "/web/comment/";

    /* ============================== endpoints ============================== */

    // account
    public static final String Login = "Login";
    /**
     * Endpoint names are appended to BaseUrl exactly as written, for example BaseUrl + "Relogin".
     * Spelling and case must match the server's names.
     */
    public static final String Relogin = "Relogin";
    public static final String SendCaptcha = "SendCaptcha";
    public static final String ForgetPassword = "ForgetPassword";
    public static final String Register = "Register";
    public static final String ChangeMobile = "ChangeMobile";
    public static final String Logout = "Logout";
    public static final String ChangePassword = "ChangePassword";
    public static final String ChangePasswordFirstTime = "ChangePasswordFirstTime";
    public static final String RequestResetPassword = "RequestResetPassword";
    public static final String Vcode = "Vcode";
    public static final String sendFeedback = "sendFeedback";
    public static final String Upgrade = "Upgrade";
    public static final String RegistrationId = "RegistrationId";
    public static final String UserCredits = "UserCredits";

    // school data
    public static final String Term = "Term";
    public static final String SearchTerm = "SearchTerm";
    public static final String Courses = "Courses";
    public static final String CourseList = "CourseList";
    public static final String Grade = "Grade";

    // homework
    public static final String TestTask = "TestTask";
    public static final String TestTaskUsers = "TestTaskUsers";
    /**
     * The numbered names are separate endpoints, not aliases of the unnumbered ones: their strings
     * differ.
     */
    public static final String TestTaskUsers2 = "TestTaskUsers2";
    public static final String TestTaskUser = "TestTaskUser";
    public static final String TestTaskUser2 = "TestTaskUser2";
    public static final String TestTaskUserStatus = "TestTaskUserStatus";
    public static final String TestTaskUserMessage = "TestTaskUserMessage";
    public static final String TestTaskTags = "TestTaskTags";
    public static final String TestPaper = "TestPaper";
    public static final String TestItems = "TestItems";
    public static final String StudentTestItems = "StudentTestItems";
    public static final String AnswerScreenshot = "AnswerScreenshot";
    public static final String AddResource = "AddResource";
    public static final String SubmitAnswerScreenshot = "SubmitAnswerScreenshot";
    public static final String SubmitAnswer = "SubmitAnswer";
    public static final String SubmitCorrectedTestItems = "SubmitCorrectedTestItems";
    public static final String MakeAnswerPictures = "MakeAnswerPictures";
    public static final String FinishTask = "FinishTask";
    public static final String RecommandTaskAction = "RecommandTaskAction";
    public static final String Activities = "Activities";
    public static final String MARK = "MARK";
    public static final String SelfMark = "SelfMark";
    public static final String hasTestTaskWithProfileId = "hasTestTaskWithProfileId";

    // statistics and watches
    public static final String StudentStatisticUnreadReportCount = "StudentStatisticUnreadReportCount";
    public static final String StudentStatisticReport = "StudentStatisticReport";
    public static final String StatisticReportComparisonInfo = "StatisticReportComparisonInfo";
    public static final String UserWatches = "UserWatches";
    public static final String Classmates = "Classmates";
    public static final String AddUserWatches = "AddUserWatches";
    public static final String RandomUserWatches = "RandomUserWatches";
    public static final String UserWatchStatus = "UserWatchStatus";
    public static final String ChangeUserWatchStatus = "ChangeUserWatchStatus";
    public static final String UserWatchCount = "UserWatchCount";

    // messages and payment
    public static final String MessageList = "MessageList";
    public static final String UnreadMessageCount = "UnreadMessageCount";
    public static final String Payment = "Payment";

    /* ============================== request values ============================== */

    /** device_type sent at login and push registration: 1 is Android. */
    public static final int DEVTYPE = 1;

    /** device_type sent at registration. */
    public static final int REGISTER_DEVTYPE = 1;

    /** visit_type sent at login and relogin: 1 is the student client. */
    public static final int VISIT_TYPE = 1;

    /* ============================== test task status ============================== */

    public static final int TestTaskStatusInitialized = 0;
    /**
     * Status codes run 0 to 6 in this order. Any comparison or range check on them depends on that
     * order.
     */
    public static final int TestTaskStatusInprogress = 1;
    public static final int TestTaskStatusFinished = 2;
    public static final int TestTaskStatusSelfMarking = 3;
    public static final int TestTaskStatusMarking = 4;
    public static final int TestTaskStatusMarked = 5;
    public static final int TestTaskStatusAutoCorrect = 6;

    /* ============================== misc ============================== */

    /** Window in ms within which a second Back press exits the main screen. */
    public static final long ExitResponseTime = 2000;

    /** The app's own image folder name (kept out of the gallery). */
    public static final String FLODERNAME = "ehelper";

    /** Bundle key of the source image path handed to the page-adjust screens. */
    public static final String TestPaperFilename = "TestPaperFilename";

    /** Bundle keys of the auto-focus messages. */
    public static final String AutoFocusDetectorArea = "AutoFocusDetectorArea";
    /**
     * Key of the boolean that AutoFocusCallback puts in its message data.
     */
    public static final String AutoFocusResult = "AutoFocusResult";
    /**
     * Keys for the x and y coordinates of a focus point.
     */
    public static final String StartAutoFocusPointX = "StartAutoFocusPointX";
    public static final String StartAutoFocusPointY = "StartAutoFocusPointY";
}
