/*
 * Lets a student collect photographed homework pages and submit them, using the TestTaskCenter
 * singleton for both the gallery models and the current TestTask. On create, the homework passed
 * in the intent loads print info into the TestTask, and the status bar shows how many pages are
 * processed out of the paper's total. Confirm either opens the choice-answer screen, which returns
 * result 19, or asks the user to submit directly. Submission is a chain of callbacks: sequential
 * file uploads, the answer screenshot request, finishing the task, optionally choice answers and
 * user status, and finally a recommendation dialog or a RESULT_OK return. clearGalleyModels wipes
 * the shared models, the TestTask and the page image directories on exit and after success.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response.Listener;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.SubmitHomeworkAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.model.GalleyModels.ValidateResult;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.RecommandAction;
import com.lormeza.ehelper.model.RecommandTask;
import com.lormeza.ehelper.model.TestItem;
import com.lormeza.ehelper.model.TestItemTag;
import com.lormeza.ehelper.model.TestItemTagResource;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.model.TestTaskPaper;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.FileUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.FloatingButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitHomeworkActivity extends BaseSubmitActivity {
	/**
	 * Tags the test paper, screenshot, finish, answer, status and recommendation requests so that
	 * onDestroy can cancel them together.
	 */
	private static String TAG = SubmitHomeworkActivity.class.getName();
	/**
	 * Read from the "TASK_HOMEWORK" extra in initHomeWorkData; it stays null when the extra is
	 * missing, and then the title, print info and confirm mode are never set from it.
	 */
	private LeftFragmentTestTask homework;
	/**
	 * Decides what the confirm button does once every page passes validation.
	 */
	private enum CONFIRM_TYPE {
		CONFIRM_NEXT,		// 下一步：先进入选择题作答页面
		CONFIRM_SUBMIT		// 直接提交作业答案
	}
	/**
	 * Stays CONFIRM_NEXT unless updateTitleBarConfirm runs, which happens only when homework is
	 * present.
	 */
	private CONFIRM_TYPE confirm_type = CONFIRM_TYPE.CONFIRM_NEXT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_homework);
		
        // Binds to the singleton's collection, so clearing here or through TestTaskCenter affects
        // the same models the adapter shows.
        mGalleyModels = TestTaskCenter.getInstance().getGalleyModels();
        // Runs before initHomeWorkData, so pages, image directories and TestTask data left from an
        // earlier session are dropped before the new homework's print info is loaded.
        clearGalleyModels();
        initView();
        initHomeWorkData();
        initReFreshLayout();
        
        // Uses the same condition as onRefresh and manualRefresh, which only fetch print info when
        // a test paper gid exists.
        setLoadDatFirst(homework != null && homework.getTestPaperGID() != null);
        
        requestFButtons(); // 初始化小按钮界面
    }

	/**
	 * Back is intercepted only while at least one page is in the gallery, so the user must confirm
	 * discarding them; an empty gallery gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mGalleyModels.size() > 0) {
			exitSubmitHomework();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back button with pages present returns early, skipping super.onClick, so the exit dialog
	 * alone decides whether to leave. Every other path, including confirm, still reaches
	 * super.onClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.typeface_back:
			if(mGalleyModels.size() > 0){
				exitSubmitHomework();
				return;
			}
			break;
		case R.id.typeface_confirm:
			// checkTestPageFinish shows its own toast or dialog on failure, so nothing else
			// happens here when it returns false.
			if (checkTestPageFinish()) {
				if (confirm_type == CONFIRM_TYPE.CONFIRM_SUBMIT) {
					Resources res = EHelperApplication.getAppContext().getResources();
					Dialog dialog = DialogUtil.showCustomDialog(this, null, res.getString(R.string.activity_student_test_item_choice_submit_homework), res.getString(R.string.confirm), res.getString(R.string.cancle), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if(which == DialogInterface.BUTTON_POSITIVE) {
								uploadTestTask();
							}
						}
					});
					dialog.show();
				} else {
					// The choice screen is started for a result, and onActivityResult starts the
					// upload when it returns code 19.
					ActivityUtil.startActivityResultWithoutDismiss(this, StudentTestItemChoiceActivity.class);
				}
			}
			break;
		}
        super.onClick(v);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 19 under ActivityUtil.REQUEST_CODE starts the upload; every other
		// result is ignored.
		if (requestCode == ActivityUtil.REQUEST_CODE) {
			switch (resultCode) {
			case 19:
				uploadTestTask();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void updateSubmitStatus() {
		super.updateSubmitStatus();
		
		
		int size = 0;
		if (mGalleyModels != null && mGalleyModels.getProcessedGalleyModel() != null) {
			size = mGalleyModels.getProcessedGalleyModel().size();
		}
		int totalPageSize = TestTaskCenter.getInstance().getTestTask().getTestPaperSize();
		// The {idx} placeholder in the status text is replaced with the total page count.
		tvStatusText.setText(getResources().getString(R.string.activity_submit_homework_status_text).replace("{idx}", "" + totalPageSize));
		String statusCount = size + "/" + totalPageSize;
		tvStatusCount.setText(statusCount);
		// 未拉取到作业——无法取得总页数时不能提交作业
		titleBar.confirmClickable(size >= totalPageSize && totalPageSize != 0);
	}
	
	/**
	 * Confirming deletes the page directories and clears the models and TestTask before leaving;
	 * cancelling only dismisses the dialog and keeps everything.
	 */
	private void exitSubmitHomework() {
		Resources res = getResources();
		Dialog dialog = DialogUtil.showCustomDialog(this, null, res.getString(R.string.activity_submit_homework_exit), res.getString(R.string.confirm), res.getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				if(which == DialogInterface.BUTTON_POSITIVE) {
		            clearGalleyModels();
					goBack();
				}
			}
		});
		dialog.show();
	}
	
	private void initView() {
		initTitleBar();
		initHeadToastView();
		initGalleryItems();
        adapter = new SubmitHomeworkAdapter(this, getApplicationContext(), mGalleyModels);
        // The adapter reports changes through this listener, and the status is recomputed only
        // when it passes true.
        adapter.initNotifyChangedListener(new Listener<Boolean>() { //观察者
			@Override
			public void onResponse(Boolean response) {
				if(response) updateSubmitStatus();
			}
		});
        initGridView(adapter);
        updateSubmitStatus();
        
        fbView = (FloatingButton) findViewById(R.id.v_floating_button);
        fbView.setFButtonClickCallback(this);
	}
	
	/**
	 * Falls back to the default title when the homework has no name. Status and confirm mode are
	 * refreshed afterward because both read the TestTask that was just filled.
	 */
	private void initHomeWorkData() {
		homework = (LeftFragmentTestTask) getIntent().getSerializableExtra("TASK_HOMEWORK");
		if (homework != null) {
			String s = homework.getName() != null ? homework.getName() : getString(R.string.activity_submit_homework_title);
			titleBar.setTextCenter(s);
			TestTaskCenter.getInstance().initTaskPrintInfo(homework);
			TestTaskCenter.getInstance().setHomeWorkPrintInfoToTestTask(homework);
			
			updateSubmitStatus();
			
			updateTitleBarConfirm();
		}
	}
	
	private void updateTitleBarConfirm() {
		TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		// A value of 1 makes confirm lead to the choice-answer screen first; any other value
		// submits directly after a dialog.
		if (testTask.getForceUploadAnswers() == 1) {
			// 强制上传答案
			titleBar.setTextRight(this.getString(R.string.activity_submit_homework_next)); //下一步
			confirm_type = CONFIRM_TYPE.CONFIRM_NEXT;
		} else {
			titleBar.setTextRight(this.getString(R.string.activity_submit_homework_submit));
			confirm_type = CONFIRM_TYPE.CONFIRM_SUBMIT;
		}
	}
	
	/**
	 * Fetches the test paper by gid and passes data.test_paper into the TestTask, which can change
	 * the page total, so the status is recomputed. Errors go to endLoadingListener. A JSON parse
	 * failure is only logged and leaves the status unchanged.
	 */
	private void updateTaskPrintInfo() {
    	String token = UserCenter.getInstance().getToken();
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("access_token", token);
			obj.put("test_paper_gid", homework.getTestPaperGID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	NetworkService.testPaper(TAG, obj, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				try {
					JSONObject testItemsPrintObj = obj.getJSONObject("data").getJSONObject("test_paper");
					TestTaskCenter.getInstance().setHomeWorkPrintInfoToTestTask(testItemsPrintObj);
					updateSubmitStatus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, endLoadingListener);
	}
	
	/**
	 * Maps each validation result to a message. An incomplete paper with an empty reason gets a
	 * generic toast, and a non-empty reason is shown in an alert. Only Success returns true; a
	 * result not listed here gives no message and still returns false.
	 */
	private boolean checkTestPageFinish() {
		ValidateResult validateResult = mGalleyModels.isValidate();

		if(validateResult == ValidateResult.NotATestPaper){
			ToastUtil.showShortToast(getString(R.string.activity_main_only_one_task));
		}else if(validateResult == ValidateResult.NoTestPaper){
			ToastUtil.showShortToast(getString(R.string.activity_main_no_task));
		}else if(validateResult == ValidateResult.NotACompleteTestPaper){
			String reason = mGalleyModels.getNotACompleteTestPaperReason();
			if("".equals(reason)){
				ToastUtil.showShortToast(getString(R.string.activity_main_not_a_complete_task));
			}else{
				Dialog dialog = DialogUtil.showCustomAlertDialog(this, EHelperApplication.getAppContext().getString(R.string.activity_main_not_a_complete_task2), reason, EHelperApplication.getAppContext().getString(R.string.confirm2), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
		
		return validateResult == ValidateResult.Success;
	}
	
	/**
	 * Copies the i-th processed model's points, paper index and destination file name onto the
	 * i-th TestTask paper. The TestTask must hold at least as many papers as there are processed
	 * models. The progress dialog is then shown and the upload chain starts.
	 */
	private void uploadTestTask() {
		TestTask testtask = TestTaskCenter.getInstance().getTestTask();
		List<GalleyModel> mList = mGalleyModels.getProcessedGalleyModel();
		int len = mList.size();
		for(int i = 0; i < len; i++) {
			GalleyModel gm = mList.get(i);
			TestTaskPaper paper = testtask.getTestTaskPaper(i);
			paper.setPoints(gm.getPoints());
			paper.setPaperIndex(gm.getTestPaperIndex());
			paper.setFilename(gm.getDstName());
		}
		String toast = getResources().getString(R.string.activity_submit_homework_submit_dialog_toast);
		showUploadTestTaskDialog(toast);
		addResources();
	}
	
	/**
	 * Builds the upload list in a fixed order: page images in paper order, then the content of
	 * each extended item's tag resources, with a cover after each type 3 resource. The map and
	 * list are rebuilt on every call, so a retry starts again at index 0.
	 */
	private void addResources() {
		final String token = UserCenter.getInstance().getToken();
		final TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		final int testPaperCount = testTask.getTestPaperSize();

		final HashMap<String, String> uResources = new HashMap<String, String>(); //成功后的GID
		final List<String> toBeUploads= new ArrayList<String>();
		
		for (int i = 0; i < testPaperCount; i ++) {
			toBeUploads.add(testTask.getTestPaperImagePath(i));
		}
		
        List<TestItem> mTestItems = testTask.getExtendedTestItems();
        for(TestItem mTestItem : mTestItems) {
        	List<TestItemTag> mTTags = mTestItem.getTestItemTags();
            for(TestItemTag mTag : mTTags) {
            	List<TestItemTagResource> mTagResourcess = mTag.getmTagResources();
                for(TestItemTagResource mResource : mTagResourcess) {
                	toBeUploads.add(mResource.getContent());
                	
                	// 类型3的资源还需上传封面
                	if (mResource.getType() == 3) {
                		toBeUploads.add(mResource.getCover());
					}
                }
            }
        }
        
        // uResources.size() is 0 here because the map was just created, so uploading starts with
        // the first page image.
        addResourceItem(uResources.size(), token, testTask, uResources, toBeUploads, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				// The payload holds four parallel lists with one entry per page or knowledge item,
				// all indexed by the running pIdx.
				JSONObject screenshotObj = new JSONObject();
				try {
					TestTask testTask = TestTaskCenter.getInstance().getTestTask();
					screenshotObj.put("access_token", UserCenter.getInstance().getToken());
					screenshotObj.put("test_paper_gid", testTask.getTestPaperGID());
					
			        ArrayList<Integer> pageIdx = new ArrayList<Integer>();
			        ArrayList<String> answerScreenshots = new ArrayList<String>();
			        ArrayList<String> comments = new ArrayList<String>();
			        ArrayList<String> testItemGids = new ArrayList<String>();
			        
			        List<TestItem> mTestItems = testTask.getExtendedTestItems();
					boolean done = false;
					int pIdx = 0;
					// 第一题的显示序号为1时，知识点排在作业页之前
		            if (mTestItems.size() > 0 && mTestItems.get(0).getDisplayIdx() == 1) {
		            	done = true;
		            	for(TestItem mTestItem : mTestItems) {
		                	ArrayList<String> mItemResources = new ArrayList<String>();
		                	List<TestItemTag> mTTags = mTestItem.getTestItemTags();
			                for(TestItemTag mTag : mTTags) {
				            	List<TestItemTagResource> mTagResourcess = mTag.getmTagResources();
				            	ArrayList<String> mTagResource = new ArrayList<String>();
				                for(TestItemTagResource mResource : mTagResourcess) {
				                	// uResources is keyed by local path, so looking up the content
				                	// path returns the resource_gid stored during the upload.
				                	String resourceStr = mResource.getType() + "," + uResources.get(mResource.getContent()); //type,res_gid
				                	if (mResource.getType() == 3) {
				                		resourceStr += "," + uResources.get(mResource.getCover()); //type,content,snapshot
									}
				                	
				                	mTagResource.add(resourceStr);
				                }
				                mItemResources.add(mTag.getTag() + "|" + StringUtil.join(mTagResource, ";"));
			                }
			                
			                pageIdx.add(pIdx);
			                // 知识点，answer_screenshot=""
			                answerScreenshots.add("");
			                // 多个知识点, tag1|type1,res_gid1;type2,res_gid2+tag2|type1,res_gid1;type2,res_gid2
			                
			                comments.add(StringUtil.join(mItemResources, "+"));
			                testItemGids.add(mTestItem.getGID());
			                pIdx++;
			            }
		            }
					
		            // 将作业页图片得到的resource_gid装入数组
					for (int i = 0; i < testPaperCount; i ++) {
						pageIdx.add(pIdx);
						answerScreenshots.add(uResources.get(testTask.getTestPaperImagePath(i)));
						comments.add("");
						testItemGids.add("");
						pIdx++;
					}
					
					// Adds the items after the pages only when they were not already added before
					// them.
					if (!done) {
						for(TestItem mTestItem : mTestItems) {
		                	ArrayList<String> mItemResources = new ArrayList<String>();
		                	List<TestItemTag> mTTags = mTestItem.getTestItemTags();
			                for(TestItemTag mTag : mTTags) {
				            	List<TestItemTagResource> mTagResourcess = mTag.getmTagResources();
				            	ArrayList<String> mTagResource = new ArrayList<String>();
				                for(TestItemTagResource mResource : mTagResourcess) {
				                	String resourceStr = mResource.getType() + "," + uResources.get(mResource.getContent()); //type,res_gid
				                	if (mResource.getType() == 3) {
				                		resourceStr += "," + uResources.get(mResource.getCover()); //type,content,snapshot
									}
				                	
				                	mTagResource.add(resourceStr);
				                }
				                mItemResources.add(mTag.getTag() + "|" + StringUtil.join(mTagResource, ";"));
			                }
			                
			                pageIdx.add(pIdx);
			                // 知识点，answer_screenshot=""
			                answerScreenshots.add("");
			                // 多个知识点, tag1|type1,res_gid1;type2,res_gid2+tag2|type1,res_gid1;type2,res_gid2
			                
			                comments.add(StringUtil.join(mItemResources, "+"));
			                testItemGids.add(mTestItem.getGID());
			                pIdx++;
			            }
					}

		            screenshotObj.put("page_idx", StringUtil.join(pageIdx));
		            // The screenshot, comment and gid lists are joined with the
		            // StringUtil.fromCharCode28() separator, while page_idx uses StringUtil.join's
		            // default separator.
		            screenshotObj.put("answer_screenshot", StringUtil.join(answerScreenshots, StringUtil.fromCharCode28()));
		            screenshotObj.put("comments", StringUtil.join(comments, StringUtil.fromCharCode28()));
		            // 各题目的gid，作业页为空
		            screenshotObj.put("test_item_gid", StringUtil.join(testItemGids, StringUtil.fromCharCode28()));
		            
		        } catch (JSONException e) {
		 			e.printStackTrace();
		        }
				submitAnswerScreenshot(screenshotObj);
			}
		}, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideUploadTestTaskDialog();
				if(response != null && response.toString().equals("retry")){
					addResources();
				}else{
					ToastUtil.showShortToast(getResources().getString(R.string.no_network_connection_toast));
				}
			}
		});
	}
	
	/**
	 * Uploads toBeUploaded one file at a time, chaining the next request from the success
	 * callback, index by index. A response that lacks resource_gid stops the chain through the
	 * error listener.
	 */
	private void addResourceItem(final int index, final String token, final TestTask tstk, final HashMap<String, String> uResources, 
			final List<String> toBeUploaded, final Listener<JSONObject> callback, final Listener<JSONObject> error)
	{
		final String filename = toBeUploaded.get(index);
		NetworkService.addResources(this, filename, token, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				try {
					// Stores the gid under the local path, which is the key the payload builder
					// uses to look it up.
					String resGID = obj.getJSONObject("data").getString("resource_gid");
		        	uResources.put(filename, resGID);
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without resource_gid is handed to the same error listener as a
					// network failure, so addResources' error handling runs.
					error.onResponse(obj);
					return;
				}
				
				// The callback fires once the last entry has a stored resource_gid. It receives
				// the response of the last upload only.
				if (index + 1 < toBeUploaded.size()) {
					addResourceItem(index + 1, token, tstk, uResources, toBeUploaded, callback, error);
				} else {
					callback.onResponse(obj);
				}
			}
		}, error);
	}
	
	/**
	 * On success, builds the finish request from the current token and test paper gid. On error,
	 * only the progress dialog is hidden.
	 */
	private void submitAnswerScreenshot(JSONObject obj) {
        NetworkService.submitAnswerScreenshot(TAG, obj, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				JSONObject finishObj = new JSONObject();
				try {
					finishObj.put("access_token", UserCenter.getInstance().getToken());
					finishObj.put("test_paper_gid", TestTaskCenter.getInstance().getTestTask().getTestPaperGID());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				finishTask(finishObj);
			}
		}, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
		});
	}
	
	private void finishTask(JSONObject obj) {
        // When student answers must be uploaded, the success path passes through submitAnswers and
        // testTaskUserStatus first. Either way, uploadHomeworkSuccessful reads data.test_task_user
        // and data.recommand_task from whichever response reaches it.
        NetworkService.finishTask(TAG, obj, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				if (TestTaskCenter.getInstance().getTestTask().getUploadStudentAnswer()) {
					// 上传用户自评答案
					uploadStudentTestItemAnswer();
				} else {
					// 跳转页面
					uploadHomeworkSuccessful(obj);
				}
			}
		}, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
		});
	}
	
	/**
	 * Reports the chosen recommendation action and, once the server accepts it, returns to the
	 * caller with that action's URL and the task title.
	 */
	private void sendRecommandTaskAction(final RecommandTask rTask,
			final RecommandAction rAction, final Information info) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", UserCenter.getInstance().getToken());
			obj.put("type", rAction.getaType());

			obj.put("test_task_gid", homework.getTestTaskGID());
			obj.put("recommand_task_gid", rTask.getGID());
			obj.put("recommand_action_gid", rAction.getGID());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		NetworkService.doRecommandTaskAction(TAG, obj,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						toHomework(info, rAction.getActionUrl(),
								rTask.getTitle());
					}
				}, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideUploadTestTaskDialog();
					}
				});
	}
	
	/**
	 * Up to three actions are mapped by list position to the positive, neutral and negative
	 * buttons. Positions that are absent leave that button's title null.
	 */
	private void showRecommandTask(final RecommandTask rTask, final Information info){
		Resources res = EHelperApplication.getAppContext().getResources();
		RecommandAction cAction = null, netAction = null, negAction = null;
		List<RecommandAction> actionList = rTask.getActionList();
		if (actionList.size() >= 1) {
			cAction = actionList.get(0);
		}
		
		if (actionList.size() >= 2) {
			netAction = actionList.get(1);
		}
		
		if (actionList.size() >= 3) {
			negAction = actionList.get(2);
		}
		
		final RecommandAction cActionFinal = cAction, netActionFinal = netAction, negActionFinal = negAction;
		String successText = res.getString(R.string.activity_student_submit_homework_successful);
		String content = rTask.getContent();
		String cTitle = null, netTitle = null, negTitle = null;
		if (cAction != null) cTitle = cAction.getTitle();
		if (netAction != null) netTitle = netAction.getTitle();
		if (negAction != null) negTitle = negAction.getTitle();
		
		Dialog dialog = DialogUtil.showMActionDialog(this, successText, content, cTitle, netTitle, negTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					sendRecommandTaskAction(rTask, cActionFinal, info);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					sendRecommandTaskAction(rTask, netActionFinal, info);
					break;
				// Any button other than positive or neutral, including negative, sends the third
				// action.
				default:
					sendRecommandTaskAction(rTask, negActionFinal, info);
					break;
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds parallel arrays of choice item indexes and answer strings, joins each, and submits
	 * them with answer_type 1. A successful submit goes on to fetch the user status.
	 */
	private void uploadStudentTestItemAnswer() {
		TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		List<TestItem> testItems = testTask.getChoiceTestItems();
		int len = testItems.size();
		String[] testItemIdx = new String[len];
		String[] answers = new String[len];
		for (int i = 0; i < len; i ++) {
			TestItem ti = testItems.get(i);
			testItemIdx[i] = ti.getIdx() + "";
			answers[i] = ti.getAnswerStr();
		}
		
		JSONObject obj = new JSONObject();
    	try {
    		obj.put("access_token", UserCenter.getInstance().getToken());
			obj.put("test_paper_gid", testTask.getTestPaperGID());
			obj.put("test_item_idx", StringUtil.join(testItemIdx));
			obj.put("answer", StringUtil.join(answers));
			obj.put("answer_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	NetworkService.submitAnswers(TAG, obj, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				testTaskUserStatus();
			}
		}, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideUploadTestTaskDialog();
			}
		});
	}
	
	private void testTaskUserStatus() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", UserCenter.getInstance().getToken());
			// Sends an empty gid when no homework was passed in.
			obj.put("test_task_user_gid", homework != null ? homework.getGID() : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkService.testTaskUserStatus(TAG, obj, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				uploadHomeworkSuccessful(obj);
			}
		}, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
		});
	}
	
	/**
	 * Returns RESULT_OK with the parsed task info under "TASK_HOMEWORK", the same key this
	 * activity reads its input from.
	 */
	private void toHomework(Information info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TASK_HOMEWORK", info);
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);
		goBack();
	}
	
	private void toHomework(Information info, String actionUrl, String title) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TASK_HOMEWORK", info);
		// The URL and title are added only for a non-empty URL, so the caller can tell from their
		// presence whether to open a recommended action.
		if (actionUrl != null && !actionUrl.isEmpty()) {
			bundle.putString("RECOMMAND_ACTION_URL", actionUrl);
			bundle.putString("title", title);
		}
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);
		goBack();
	}
	
	/**
	 * Clears the local pages and TestTask before either showing the recommendation dialog or
	 * returning directly, so nothing from this submission is kept.
	 */
	private void uploadHomeworkSuccessful(JSONObject obj) {
		clearGalleyModels();
		Information info = getInformation(obj);
		RecommandTask rTask = getRecommandTask(obj);
		if (rTask != null) {
			showRecommandTask(rTask, info);
		} else {
			toHomework(info);
		}
	}
	
	/**
	 * Returns null when the response is null, has no data, or the test_task_user object cannot be
	 * parsed.
	 */
	private Information getInformation(JSONObject obj) {
		Information info = null;
		if (obj != null) {
			try {
				if (obj.has("data")) {
					info = LeftFragmentTestTask.generateLeftFragmentTestTask(obj.getJSONObject("data").getJSONObject("test_task_user"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Returns null under the same conditions as getInformation; a null result sends
	 * uploadHomeworkSuccessful straight back to the caller.
	 */
	private RecommandTask getRecommandTask(JSONObject obj) {
		RecommandTask rTask = null;
		if (obj != null) {
			try {
				if (obj.has("data")) {
					rTask = RecommandTask.generateRecommandTaskFromJsonObj(obj.getJSONObject("data").getJSONObject("recommand_task"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rTask;
	}
	
	/**
	 * The page directories are located through the test paper gid, so they are deleted before the
	 * TestTask itself is cleared.
	 */
	private void clearGalleyModels(){
		TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		if(testTask != null){
			String testPaperGid = testTask.getTestPaperGID();
			if(testPaperGid != null){
				FileUtil.deleteOriginalDirectory(testPaperGid);
				FileUtil.deleteImagePathDirectory(testPaperGid);
			}
		}
		
        // Since onCreate bound mGalleyModels to this same singleton collection, the second clear
        // below is reached only through the null check.
        TestTaskCenter.getInstance().getGalleyModels().clear();
		if(mGalleyModels != null){
			mGalleyModels.clear();
		}
        TestTaskCenter.getInstance().getTestTask().clear();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		// A refresh fetches print info only when a test paper gid exists; otherwise it ends the
		// loading state at once.
		if (homework != null && homework.getTestPaperGID() != null) {
			updateTaskPrintInfo();
		} else {
			endLoading();
		}
	}

	@Override
	protected void manualRefresh() {
		super.manualRefresh();
		
		// Uses the same condition as onRefresh, so a manual refresh without a gid also just ends
		// loading.
		if (homework != null && homework.getTestPaperGID() != null) {
			updateTaskPrintInfo();
		} else {
			endLoading();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels this activity's tagged requests before teardown so that their callbacks do not
		// act on a destroyed activity.
		NewHttpManager.getInstance().cancelByTag(TAG);
		super.onDestroy();
	}
}
