/*
 * Lets the user submit a homework correction: it checks the processed page images, uploads them
 * and reports the updated homework back to the screen that opened it. The page list comes from
 * TestTaskCenter, and a listener keeps the shared TestTask's page count equal to the list size.
 * After the user confirms, uploadTestTask copies each processed image's data into the TestTask's
 * papers, then a chain of requests runs one after another: each image upload, the answer
 * screenshot submit, finishTask, the corrected-items submit and the user status fetch. Each step
 * starts only from the previous one's success listener, and each failure hides the upload dialog.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.SubmitHomeworkAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.feedback.FButtonCallback;
import com.lormeza.ehelper.model.CorrectedImageType;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.model.GalleyModels;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.model.TestTaskPaper;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.FloatingButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the shared gallery and grid set up by BaseSubmitActivity and receives clicks from the
 * floating button through FButtonCallback.
 */
public class SubmitCorrectionActivity extends BaseSubmitActivity implements FButtonCallback {
    /**
     * Tag for the requests this screen sends; onDestroy cancels requests with this tag.
     */
    private static String TAG = SubmitCorrectionActivity.class.getName();

    /**
     * Homework from the launching intent's "TASK_HOMEWORK" extra; may be null, in which case the
     * title falls back to a default string and the status request sends an empty GID.
     */
    private LeftFragmentTestTask homework;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_homework);
        // initData must run before initView because the adapter is built on mGalleyModels and the
        // title reads homework.
        initData();
        initView();
        setRefreshLayoutEnabled(false);
        requestFButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyDown;
        // The back key is always consumed here and routed through goBack, so the base class never
        // sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            bKeyDown = true;
        } else {
            bKeyDown = super.onKeyDown(keyCode, event);
        }
        return bKeyDown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.typeface_confirm:
                // Only a paper that passes validation gets the confirm dialog; checkTestPageFinish
                // has already told the user why otherwise.
                if (checkTestPageFinish()){
                    Resources res = EHelperApplication.getAppContext().getResources();
                    DialogUtil.showCustomDialog(this, null, res.getString(R.string.activity_student_test_item_choice_submit_homework), res.getString(R.string.confirm), res.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button starts the upload; cancel just closes the
                            // dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE){
                                uploadTestTask();
                            }
                        }
                    }).show();
                }
                break;
            default:
                break;
        }
        // Runs for every view, the confirm button included, so base-class click handling still
        // applies.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 19 from the ActivityUtil.REQUEST_CODE request starts the upload
        // directly, without the confirm dialog.
        if (requestCode == ActivityUtil.REQUEST_CODE && resultCode == 19){
            uploadTestTask();
        }
    }

    @Override
    protected void updateSubmitStatus() {
        super.updateSubmitStatus();
        // Stays 0 when the list or its processed sublist is null, which leaves the confirm button
        // disabled.
        int imgCount = 0;
        if (mGalleyModels != null && mGalleyModels.getProcessedGalleyModel() != null){
            imgCount = mGalleyModels.getProcessedGalleyModel().size();
        }
        tvStatusText.setText(getResources().getString(R.string.activity_submit_correction_status_text));
        // Submit is clickable only when at least one processed image exists.
        titleBar.confirmClickable(imgCount > 0);
    }

    private void initData(){
        homework = (LeftFragmentTestTask) getIntent().getSerializableExtra("TASK_HOMEWORK");
        mGalleyModels = TestTaskCenter.getInstance().getGalleyModels();
        mGalleyModels.setNotifyDataSetChangedListener(new GalleyModels.NotifyDataSetChanged() {
            @Override
            public void notifyDataSetChanged(int size) {
                // Candidate page ids are simply the positions 0 to size-1, e.g. size 3 gives {0,
                // 1, 2}.
                int[] candiDataPageIds = new int[size];
                for (int index=0; index<size; ++index) {
                    candiDataPageIds[index] = index;
                }
                TestTask testTask = TestTaskCenter.getInstance().getTestTask();
                testTask.setTestPaperSize(size, candiDataPageIds);
                // The total page count is stored on the first model only, and only when the list
                // is non-empty.
                if (size > 0 && mGalleyModels != null && mGalleyModels.size() > 0){
                    mGalleyModels.get(0).setTestPaperTotalCount(mGalleyModels.size());
                }
            }

            @Override
            public void addProcessedImage() {
                // Each newly processed image re-evaluates whether submit is enabled.
                updateSubmitStatus();
            }
        });
    }

    private void initView(){
        initTitleBar();
        initHeadToastView();
        initGalleryItems();

        // The adapter is built on the shared list, so changes to that list affect both this grid
        // and TestTaskCenter.
        adapter = new SubmitHomeworkAdapter(SubmitCorrectionActivity.this, getApplicationContext(), mGalleyModels);
        initGridView(adapter);
        updateSubmitStatus();

        fbView = (FloatingButton) findViewById(R.id.v_floating_button);
        fbView.setFButtonClickCallback(this);
    }

    @Override
    protected void initTitleBar() {
        // Uses the homework's name when present, otherwise the default submit title.
        String title = homework != null && homework.getName() != null ? homework.getName() : getString(R.string.activity_submit_homework_title) ;
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back), title, getString(R.string.activity_submit_homework_submit));
            titleBar.setOnClickListener(this);
        }
    }

    private boolean checkTestPageFinish(){
        // Success is the only result that returns true; every other known result shows a message,
        // and a result matching none of the cases returns false silently.
        GalleyModels.ValidateResult vr = mGalleyModels.isValidate();
        if (vr == GalleyModels.ValidateResult.NotATestPaper) {
            ToastUtil.showShortToast(getString(R.string.activity_main_only_one_task));
        } else if (vr == GalleyModels.ValidateResult.NoTestPaper) {
            ToastUtil.showShortToast(getString(R.string.activity_main_no_task));
        } else if (vr == GalleyModels.ValidateResult.NotACompleteTestPaper) {
            String reason = mGalleyModels.getNotACompleteTestPaperReason(true);
            // An empty reason shows a generic toast; a non-empty reason is shown in an alert
            // dialog instead.
            if ("".equals(reason)) {
                ToastUtil.showShortToast(getString(R.string.activity_main_not_a_complete_task));
            } else {
                Dialog dialog = DialogUtil.showCustomAlertDialog(this, EHelperApplication.getAppContext().getString(R.string.activity_main_not_a_complete_task2), reason, EHelperApplication.getAppContext().getString(R.string.confirm2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
        return vr == GalleyModels.ValidateResult.Success;
    }

    /** 上传试卷 */
    private void uploadTestTask(){
        TestTask testtask = TestTaskCenter.getInstance().getTestTask();
        // Processed image i is written into paper i, so the TestTask must hold at least as many
        // papers as there are processed images.
        List<GalleyModel> mList = mGalleyModels.getProcessedGalleyModel();
        int len = mList.size();
        for (int i=0; i<len; ++i){
            GalleyModel gm = mList.get(i);
            TestTaskPaper paper = testtask.getTestTaskPaper(i);
            paper.setPoints(gm.getPoints());
            paper.setPaperIndex(gm.getTestPaperIndex());
            paper.setFilename(gm.getDstName());
            paper.setCorrectionImageType(gm.getCorrectionImageType());
        }
        // The progress dialog stays up until the chain ends; every failure listener below hides
        // it.
        showUploadTestTaskDialog(getResources().getString(R.string.activity_submit_homework_submit_dialog_toast));
        addResources();
    }

    private void addResources(){
        final String token = UserCenter.getInstance().getToken();
        final TestTask testTask = TestTaskCenter.getInstance().getTestTask();
        final int testPaperCount = testTask.getTestPaperSize();
        // Collects one resource GID per uploaded image, in upload order; its size is also the
        // index of the next image to upload.
        final List<String> resGIDArr = new ArrayList<String>();

        // Starts at index 0, since the list is empty; the success listener runs only after all
        // testPaperCount images have uploaded.
        addResourceItem(resGIDArr.size(), token, testTask, resGIDArr, testPaperCount, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                JSONObject screenshotObj = new JSONObject();
                try {
                    TestTask testTask = TestTaskCenter.getInstance().getTestTask();
                    screenshotObj.put("access_token", UserCenter.getInstance().getToken());
                    screenshotObj.put("test_paper_gid", testTask.getTestPaperGID());

                    String page_idx = "", answer_screenshots = "", type = "";
                    // Entry i of each field comes from paper i and GID i, so the three lists stay
                    // aligned by page.
                    for (int i=0; i<resGIDArr.size(); ++i) {
                        TestTaskPaper tstp = testTask.getTestPaperList().get(i);
                        page_idx += tstp.getPaperIndex() + StringUtil.fromCharCode28();
                        answer_screenshots += resGIDArr.get(i) + StringUtil.fromCharCode28();
                        CorrectedImageType correctedImageType = tstp.getCorrectionImageType();
                        // Papers without a correction image type send 0.
                        type += (correctedImageType != null?correctedImageType.getApiId():0) + StringUtil.fromCharCode28();
                    }

                    // Drops the last character so each list does not end with the separator added
                    // after its final entry, e.g. pages 0 and 1 give "0", separator, "1".
                    page_idx = page_idx.substring(0, page_idx.length() - 1);
                    answer_screenshots = answer_screenshots.substring(0, answer_screenshots.length() - 1);
                    type = type.substring(0, type.length() - 1);

                    screenshotObj.put("page_idx", page_idx);
                    screenshotObj.put("answer_screenshot", answer_screenshots);
                    screenshotObj.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent even when building the JSON failed, with whatever fields were already put.
                submitAnswerScreenshot(screenshotObj);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only upload failures show the no-network toast; later steps just hide the
                // dialog.
                hideUploadTestTaskDialog();
                ToastUtil.showShortToast(getResources().getString(R.string.no_network_connection_toast));
            }
        });
    }

    /**
     * Uploads one image and recurses for the next, so uploads run strictly one at a time; index
     * always equals the number of GIDs collected so far.
     */
    private void addResourceItem(int index, final String token, final TestTask tstk, final List<String> resGIDArr, final int testPaperCount, final Response.Listener<JSONObject> callback, final Response.Listener<JSONObject> error){
        String filename = tstk.getTestPaperImagePath(index);
        NetworkService.addResources(this, filename, token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    String resGID = obj.getJSONObject("data").getString("resource_gid");
                    resGIDArr.add(resGID);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without resource_gid stops the chain as a failure.
                    error.onResponse(obj);
                    return;
                }
                // Stops when the collected count reaches testPaperCount; otherwise uploads the
                // image at the next index.
                if (resGIDArr.size() != testPaperCount){
                    addResourceItem(resGIDArr.size(), token, tstk, resGIDArr, testPaperCount, callback, error);
                } else {
                    // The completion listener takes no response; the GIDs are read from resGIDArr
                    // instead.
                    callback.onResponse(null);
                }
            }
        }, error);
    }

    private void submitAnswerScreenshot(JSONObject obj){
        NetworkService.submitAnswerScreenshot(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                JSONObject objFinishTask = new JSONObject();
                try {
                    objFinishTask.put("access_token", UserCenter.getInstance().getToken());
                    objFinishTask.put("test_paper_gid", TestTaskCenter.getInstance().getTestTask().getTestPaperGID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the screenshot submit succeeds, marking the test paper finished.
                finishTask(objFinishTask);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                hideUploadTestTaskDialog();
            }
        });
    }

    private void finishTask(JSONObject obj){
        NetworkService.finishTask(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                // Finishing the task is followed by reporting the correction items the user chose.
                uploadStudentCorrectedTestItems();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                hideUploadTestTaskDialog();
            }
        });
    }

    private void uploadStudentCorrectedTestItems(){
        TestTask testTask = TestTaskCenter.getInstance().getTestTask();
        List<String> gids = testTask.getSelectedCorrectionChoiceGIDs();
        String[] testItemIdx = gids.toArray(new String[gids.size()]);

        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", UserCenter.getInstance().getToken());
            obj.put("test_paper_gid", testTask.getTestPaperGID());
            // test_item_gids is left out entirely when no correction choice is selected.
            if (testItemIdx.length > 0){
                obj.put("test_item_gids", StringUtil.join(testItemIdx));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkService.submitCorrectedTestItems(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                // After the items are saved, the user's task status is fetched to return the
                // updated homework.
                testTaskUserStatus();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                hideUploadTestTaskDialog();
            }
        });
    }

    private void testTaskUserStatus(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", UserCenter.getInstance().getToken());
            obj.put("test_task_user_gid", homework != null ? homework.getGID() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkService.testTaskUserStatus(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                // The status response is turned into the result passed back to the caller.
                uploadHomeworkSuccessful(obj);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                hideUploadTestTaskDialog();
            }
        });
    }

    private void uploadHomeworkSuccessful(JSONObject obj) {
        Intent intent = new Intent();
        // May be null; the caller then receives RESULT_OK with a null "TASK_HOMEWORK" extra.
        Information info = getInformation(obj);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TASK_HOMEWORK", info);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Closes the screen with the result already set.
        goBack();
    }

    private Information getInformation(JSONObject obj) {
        // Null when the response is null, has no "data" field, or the nested fields cannot be
        // read.
        Information info = null;
        if (obj != null){
            try {
                if (obj.has("data")){
                    info = LeftFragmentTestTask.generateLeftFragmentTestTask(obj.getJSONObject("data").getJSONObject("test_task_user"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    protected void onDestroy() {
        // Drops requests still in flight with this tag so their listeners do not run after the
        // screen is gone.
        NewHttpManager.getInstance().cancelByTag(TAG);
        // The page list is TestTaskCenter's, shared with the next homework screen: its size
        // listener goes with this screen, or it would keep setting that homework's page count.
        mGalleyModels.setNotifyDataSetChangedListener(null);
        super.onDestroy();
    }

}
