/*
 * Shows the uploaded answer screenshots of one test task, with page screenshots in a grid and the
 * screenshots from getKaiFangScreenshots in a list. Both are fetched once, when the fragment is
 * created. onCreate inflates the view, reads the task from the arguments and starts the request,
 * and onCreateView only hands back that prebuilt view. The response refills the two lists behind
 * the adapters. checkAndToStandardAnswerPdfActivity later uses the task's status, correction state
 * and deadline to choose between opening the standard-answer PDF screen with the loaded
 * screenshots and showing an explanatory dialog.
 */
package com.lormeza.ehelper.fragment.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.homework.submitted.StandardAnswerPdfActivity;
import com.lormeza.ehelper.adapter.KaiFangItemAdapter;
import com.lormeza.ehelper.adapter.MyHomeworkAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.fragment.BaseFragment;
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeworkFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also used as the request tag, so onDestroy can cancel this fragment's requests.
     */
    private static final String TAG = MyHomeworkFragment.class.getName();

    /**
     * Page screenshots shown by homeworkAdapter; initView creates it as an ArrayList, which the
     * cast in toStandardAnswerPdfActivity depends on.
     */
    private List<Answers>answersesList;
    private MyHomeworkAdapter homeworkAdapter;
    private GridView gvHomeWork;
    private SimpleDraweeView frescoNoData;

    private TestTaskType testTaskType;
    /**
     * True only when the task's getForceUploadAnswerPictures() is 1, and false when no task
     * argument is passed.
     */
    private boolean isForceUploadAnswerPictures=false;
    private String token;
    private Dialog progressDialog;
    private KaiFangItemAdapter kfItemAdapter;

    private List<Answers> lstKaiFangAnswers;
    private boolean hasClickOnStardandAnswer;
    private ListView lstKaifang;

    /**
     * Both GIDs are read from the arguments in getAnswerScreenshots.
     */
    private String taskGID;
    private String paperGID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
        // Building the view here lets initView and the request run inside onCreate; the pager view
        // only supplies layout parameters, since attachToRoot is false.
        fragView = mLayoutInflater.inflate(R.layout.fragment_uploaded_homework_gridview, (ViewGroup) getActivity().findViewById(R.id.viewpager_main),false);

        // The arguments must be set because getArguments() is dereferenced; a missing
        // TASK_HOMEWORK entry leaves testTaskType null and the force flag false.
        LeftFragmentTestTask homework = (LeftFragmentTestTask) getArguments().getSerializable("TASK_HOMEWORK");
        if(homework!=null){
            testTaskType=homework.getTestTaskType();
            isForceUploadAnswerPictures=homework.getForceUploadAnswerPictures()==1;
        }

        // initView has to come first, because it creates progressDialog and the lists and adapters
        // that getAnswerScreenshots and its callbacks use.
        initView();
        getAnswerScreenshots();
    }

    /**  返回已创建的视图，先将其从原父布局中移除
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragView that already has a parent, such as after the fragment's view is recreated,
        // must be detached before it is returned; removing it from the old parent does that.
        ViewGroup parent = (ViewGroup) fragView.getParent();
        if (parent != null) {
            parent.removeView(fragView);
        }
        return fragView;
    }

    //mHomeworkFragment的初始化方法
    private void initView() {

        answersesList = new ArrayList<>();
        // The adapter is given answersesList itself, and the response listener clears and refills
        // that list instead of replacing it.
        homeworkAdapter = new MyHomeworkAdapter(getActivity(), getActivity().getApplicationContext(), answersesList,testTaskType);

        gvHomeWork = (GridView) fragView.findViewById(R.id.gv_uploaded_homework_list);
        // Stops focusable children from taking focus away from the grid's items.
        gvHomeWork.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gvHomeWork.setAdapter(homeworkAdapter);


        DeviceSizeUtil.getInstance().setPadding(
                Scale.HomeworkImageGridPLR,
                Scale.HomeworkImageGridPTB,
                Scale.HomeworkImageGridPLR,
                Scale.HomeworkImageGridPTB,
                gvHomeWork);
        // The spacings and the column width all scale from the screen width.
        int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageGridHoriSpacing);
        int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageGridVerSpacing);
        int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageItemWH);

        gvHomeWork.setColumnWidth(columnWidth);
        gvHomeWork.setHorizontalSpacing(horizontalSpacing);
        gvHomeWork.setVerticalSpacing(verticalSpacing);

        frescoNoData=(SimpleDraweeView) fragView.findViewById(R.id.fresco_no_data);
        // The no-data image is sized through DeviceSizeUtil and stays hidden until the second
        // listener finds no page screenshots loaded.
        DeviceSizeUtil.getInstance().setWidthHeight(663,464,frescoNoData);
        frescoNoData.setVisibility(View.GONE);

        lstKaiFangAnswers=new ArrayList<>();
        kfItemAdapter = new KaiFangItemAdapter(getActivity(), getActivity().getApplicationContext(), lstKaiFangAnswers);
        lstKaifang = (ListView)fragView.findViewById(R.id.list_kaifang);
        lstKaifang.setAdapter(kfItemAdapter);

        // Created here and shown while getAnswerScreenshots waits for the response.
        progressDialog = DialogUtil.createLoadingDialog(getActivity(), getResources().getString(R.string.processing));
    }

    private void updateGridHeight() {

    }

    // 实现界面事件监听
    @Override
    public void onClick(View v)
    {

    }



    @Override
    public void onDestroy() {
        // Asks NewHttpManager to cancel requests tagged with TAG, the same tag passed to
        // NetworkService.answerScreenshot.
        NewHttpManager.getInstance().cancelByTag(TAG);
        super.onDestroy();
    }

    private void getAnswerScreenshots() {
        progressDialog.show();
        // The token and the task GIDs are read when the request is made; taskGID goes into the
        // body, while paperGID is only stored.
        token = UserCenter.getInstance().getToken();
        Bundle bundle=getArguments();
        taskGID=bundle.getString("TestTaskGID");
        paperGID=bundle.getString("TestTaskPaperGID");

        JSONObject obj = new JSONObject();
        // 添加参数
        try {
            obj.put("access_token", token);
            obj.put("test_task_gid", taskGID);
            // Only CORRECTION tasks also ask for the original screenshots.
            if(testTaskType!=null&&testTaskType.getType()==TestTaskType.TYPE.CORRECTION){
                obj.put("with_original_screenshot","1");
            }
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with the fields added so far.
            e.printStackTrace();
        }


        // The first listener handles a parsed response; the second hides the dialog and shows the
        // no-data image if no page screenshots are loaded; the third does nothing with its
        // integer.
        NetworkService.answerScreenshot(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                progressDialog.hide();
                try {
                    frescoNoData.setVisibility(View.GONE);
                    List<Answers>tempAnswersList=Answers.getPageScreenshots(obj);

                    // Each list is cleared before it is refilled, so a null parse result leaves
                    // that list empty.
                    answersesList.clear();
                    if(tempAnswersList!=null) {
                        answersesList.addAll(tempAnswersList);
                        homeworkAdapter.notifyDataSetChanged();
                    }
                    tempAnswersList=Answers.getKaiFangScreenshots(obj);

                    lstKaiFangAnswers.clear();
                    if(tempAnswersList!=null) {
                        lstKaiFangAnswers.addAll(tempAnswersList);
                        kfItemAdapter.notifyDataSetChanged();
                    }

                    updateGridHeight();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                progressDialog.hide();
                if(answersesList.size()==0) {
                    frescoNoData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer obj)
            {
            }
        });
    }
    /**
     * Reads the deadline and the task from the arguments, and does nothing when there is no task.
     * A test needs submission (status at least TestTaskStatusFinished), a finished correction and
     * an expired deadline, while other types need only submission and expiry. For example, a
     * submitted, expired test with correct type 1 and tt status 5 opens the PDF, but with correct
     * type 0 and ttcc status 1 it shows the test dialog.
     */
    public void checkAndToStandardAnswerPdfActivity(FragmentActivity fragmentActivity){
        String deadLine = getArguments().getString("TestTaskAnswerEndDate");
        LeftFragmentTestTask mtestTask = (LeftFragmentTestTask) getArguments().getSerializable("TASK_HOMEWORK");
        if (mtestTask != null) {
        TestTaskType testTaskType = mtestTask.getTestTaskType();
        boolean isTest = false;
            if (testTaskType != null && testTaskType.getType() == TestTaskType.TYPE.TEST) {
            isTest = true;
        }
        // Expiry is whatever DateUtil.compareTime returns for the server time against
        // TestTaskAnswerEndDate.
        boolean isExpired = DateUtil.compareTime(UserCenter.getInstance().getServerTime(), deadLine);//是否过期
        boolean isSubmit = mtestTask.getStatus() >= Constants.TestTaskStatusFinished;
            if(isTest) {
                // Correct type 1 counts as finished at tt status 3 or 5; any other correct type
                // counts as finished only at ttcc status 2.
                boolean isMixed = (mtestTask.getCorrectType() == 1);
                int ttStatus = mtestTask.getTtStatus();
                boolean isMixedFinish = ttStatus == 3 || ttStatus == 5;
                int ttccStatus = mtestTask.getTtccStatus();
                boolean isUnMixedFinish = ttccStatus == 2;
                boolean isTestFinish;
                isTestFinish = isMixed ? isMixedFinish:isUnMixedFinish;
                Log.d("CheckTest", "isTestFinish = [" + isSubmit + "," + isTestFinish + "," + isExpired + "]");
                if(isSubmit && isTestFinish && isExpired) {
                    toStandardAnswerPdfActivity(fragmentActivity);
                }else {
                    //测试任务未满足查看答案的条件
                    showDialog(fragmentActivity, EHelperApplication.getAppContext().getString(R.string.activity_uploaded_homework_can_not_show_answers_test));
                }

            }
            else {
                if(isSubmit && isExpired){
                    toStandardAnswerPdfActivity(fragmentActivity);
                }else{
                    showDialog(fragmentActivity, EHelperApplication.getAppContext().getString(R.string.activity_uploaded_homework_can_not_show_answers_homework));
                }
            }
        }
    }
    /**
     * Does nothing without an activity, and the dialog's single button only closes it.
     */
    private void showDialog(FragmentActivity fragmentActivity,String content){
        if(fragmentActivity!=null){

            Dialog dialog =
                    DialogUtil.showCustomAlertDialog(
                            fragmentActivity,
                            EHelperApplication.getAppContext().getString(R.string.activity_uploaded_homework_can_not_show_answers),
                            content,
                            EHelperApplication.getAppContext().getString(R.string.confirm2),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            dialog.show();

        }

    }
    /**
     * Writes selectedPosition 0 and the loaded page screenshots into the fragment's own arguments
     * bundle, then passes that bundle, task fields included, to the PDF activity; the cast works
     * because answersesList was created as an ArrayList.
     */
    private void toStandardAnswerPdfActivity(FragmentActivity fragmentActivity){
        if(fragmentActivity!=null) {
            Bundle mBundle= getArguments();
            mBundle.putInt("selectedPosition" ,0);
            mBundle.putParcelableArrayList("answers",(ArrayList<Answers>) answersesList);
            ActivityUtil.startActivityResultWithoutDismiss(fragmentActivity, StandardAnswerPdfActivity.class, mBundle);
        }
    }
}
