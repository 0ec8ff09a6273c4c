/*
 * Submits a student's homework as a chain of network calls once the confirm button is pressed. The
 * chain uploads every extended-item resource file, renders the choice answers as pictures, posts
 * the screenshot and comment lists, finishes the task, sends the choice answers, then asks for the
 * task-user status. Each step starts the next only from its success listener, and most error
 * listeners just hide the loading dialog. The choice-answer arrays and the loading dialog are
 * shared state, and the arrays must be filled by uploadTestTask before the later steps read them.
 * The final status reply either shows a recommended-task dialog or returns the result to the
 * caller.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.RecommandAction;
import com.lormeza.ehelper.model.RecommandTask;
import com.lormeza.ehelper.model.TestItem;
import com.lormeza.ehelper.model.TestItemTag;
import com.lormeza.ehelper.model.TestItemTagResource;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUploadAnsPicActivity extends
		StudentTestItemChoiceActivity {

	/**
	 * Tag attached to the requests sent by NetworkService here; onDestroy cancels every pending
	 * request carrying it, so the chain stops when the activity goes away.
	 */
	private static String TAG = SubmitHomeworkActivity.class.getName();
	
	/**
	 * Homework passed in under the "TASK_HOMEWORK" extra. It may be null, in which case the status
	 * request sends an empty test_task_user_gid.
	 */
	private LeftFragmentTestTask homework;
	/**
	 * Only loading dialog for the submit chain; at most one is referenced at a time.
	 */
	private Dialog uploadTestTaskDialog = null;
	
	// 补传图片的时候，需要的一些临时变量
	private String testItemIdx[] = null;
	/**
	 * Parallel arrays, one slot per choice item in getChoiceTestItems order, so index i of each
	 * array describes the same item. They stay null until uploadTestTask fills them.
	 */
	private String answers[] = null;
	private String cItemGids[] = null;
	
	/**
	 * initHomeWorkData runs before super.onCreate, so the shared TestTaskCenter task already holds
	 * the homework's print info when the parent's onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initHomeWorkData();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Handles three buttons itself and passes every other view id to the parent handler.
	 */
	@Override
	public void onClick(View v) {
		Resources res = getResources();
		switch(v.getId()) {
		// Retry after a failed load: hides the no-data views and scrollbar, clears the web cache
		// so stale content is not reused, then reloads.
		case R.id.fresco_no_data:
			scrollbar.setVisibility(View.GONE);
			if (flNoData != null) {
				flNoData.setVisibility(View.INVISIBLE);
			}
			if (frescoNoData != null) {
				frescoNoData.setVisibility(View.INVISIBLE);
			}
			clearWebViewCache();
			loadUrl();
			break;
		case R.id.typeface_back:
			DialogUtil.showCustomDialog(this, null, 
					res.getString(R.string.activity_submit_homework_exit), 
					res.getString(R.string.confirm), 
					res.getString(R.string.cancle), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == DialogInterface.BUTTON_POSITIVE) {
								goBack();
							}
						}
					}).show();
			break;
		// Submitting is only offered when every test item is finished; otherwise a single-button
		// alert is shown and nothing is sent.
		case R.id.typeface_confirm:
			if(testTask.isAllTestItemFinish()) {
				DialogUtil.showCustomDialog(this, null,
						res.getString(R.string.activity_student_test_item_choice_submit_homework),
						res.getString(R.string.confirm),
						res.getString(R.string.cancle),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Marks the shared task so the student answers are uploaded,
									// and does this before the chain starts.
									TestTaskCenter.getInstance().getTestTask().setUploadStudentAnswer(true);
									uploadTestTask();
								}
								
							}
						}).show();
			} else {
				DialogUtil.showCustomAlertDialog(this, 
						res.getString(R.string.activity_student_test_item_not_completed),
						res.getString(R.string.confirm), 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Reads the homework extra and, when present, copies its print info into the TestTaskCenter
	 * singleton; with no extra the singleton is left unchanged.
	 */
	private void initHomeWorkData() {
		this.homework = (LeftFragmentTestTask) getIntent().getSerializableExtra("TASK_HOMEWORK");
		if(homework != null) {
			TestTaskCenter.getInstance().initTaskPrintInfo(homework);
			TestTaskCenter.getInstance().setHomeWorkPrintInfoToTestTask(homework);
		}
	}
	
	/**
	 * Entry point of the submit chain. It gathers the files to upload, snapshots the choice
	 * answers into the shared arrays, shows the loading dialog, and then either uploads the files
	 * or goes straight to makeAnswerPictures when there are none.
	 */
	private void uploadTestTask() {
		final TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		final String token = UserCenter.getInstance().getToken();
		//    首先上传素材
		final HashMap<String, String> uResources = new HashMap<String, String>();
		final List<String> toBeUploads = new ArrayList<String>();
		List<TestItem> mTestItems = testTask.getExtendedTestItems();
        for(TestItem mTestItem:mTestItems) {
            for(TestItemTag mTag:mTestItem.getTestItemTags()) {
                for(TestItemTagResource mResource:mTag.getmTagResources()) {
            		// Files are queued in item, tag, resource order. A path that appears twice is
            		// uploaded twice, and the map keeps the GID from the last upload.
            		toBeUploads.add(mResource.getContent());
            		// 类型3的素材还需要上传封面
            		if (mResource.getType() == 3) {
            			toBeUploads.add(mResource.getCover());
            		}
                }
            }
		}
        //     然后上传选择题答案
        List<TestItem> testItems = testTask.getChoiceTestItems();
        int len = testItems.size();
		testItemIdx = new String[len];
		answers = new String[len];
		cItemGids = new String[len];
		// Example: choice items with idx 2 and 5 give testItemIdx {"2","5"}, their answer strings
		// in answers and their GIDs in cItemGids, all at the same positions.
		for (int i = 0; i < len; i++) {
			TestItem testItem = testItems.get(i);
			testItemIdx[i] = "" + testItem.getIdx();
			answers[i] = testItem.getAnswerStr();
			cItemGids[i] = testItem.getGID();
		}
		
		showUploadTestTaskDialog(getResources().getString(R.string.activity_submit_homework_submit_dialog_toast));
		
		if (toBeUploads.size() > 0) {
			// The map is still empty here, so the upload chain starts at index 0.
			addResourceItem(uResources.size(), token, testTask, uResources, toBeUploads, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					makeAnswerPictures(uResources);
				}
				
			}, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Any upload failure ends the chain here with a no-network toast; later steps
					// are not run.
					hideUploadTestTaskDialog();
					ToastUtil.showShortToast(getResources().getString(R.string.no_network_connection_toast));
				}
				
			});
			
		} else {
			makeAnswerPictures(uResources);
		}
	}
	
	/**
	 * Uploads toBeUploaded[index] and stores the returned GID under its path. The caller must pass
	 * an index inside the list, which holds because uploadTestTask only calls this when the list
	 * is non-empty.
	 */
	private void addResourceItem(final int index, final String token, final TestTask tstk, final HashMap<String, String> uResources, 
			final List<String> toBeUploaded, final Response.Listener<JSONObject> callback, final Response.Listener<JSONObject> error) {
		final String filename = toBeUploaded.get(index);
		NetworkService.addResources(this, filename, token, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						try {
							// A reply without "data.resource_gid" stops the chain as a failure.
							String resGID = obj.getJSONObject("data").getString("resource_gid");
							uResources.put(filename, resGID);
						} catch (JSONException e) {
							e.printStackTrace();
							error.onResponse(obj);
							return;
						}
						
						// Uploads run one at a time in list order, and the callback fires once
						// the last entry has its GID.
						if (index + 1 < toBeUploaded.size()) {
							addResourceItem(index + 1, token, tstk, uResources, toBeUploaded, callback, error);
						} else {
							callback.onResponse(null);
						}
					}
					
				},error);
	}
	
	/**
	 * Builds four parallel lists with one entry per page and posts them joined into one request.
	 * Extended items carry an empty screenshot plus a comment built from their resources; answer
	 * pictures carry an empty comment and an empty item GID.
	 */
	private void submitAnswerScreenshots(final HashMap<String, String> uResources, String answerPictures[]) {
		JSONObject screenshotObj = new JSONObject();
		try {
			List<Integer> pageIdx = new ArrayList<Integer>();
			List<String> answerScreenshots = new ArrayList<String>();
			List<String> comments = new ArrayList<String>();
			List<String> testItemGids = new ArrayList<String>();
			TestTask testTask = TestTaskCenter.getInstance().getTestTask();

			// Page index counter shared by both loops, so page_idx is numbered 0,1,2... across
			// extended items and answer pictures together.
			int pIdx = 0;
	        List<TestItem> mTestItems = testTask.getExtendedTestItems();
	        boolean done = false;
	        // When the first extended item has display index 1, the extended items are placed
	        // before the answer pictures; otherwise the block after the picture loop adds them
	        // after the pictures. The done flag makes sure they are added only once.
	        if(mTestItems.size()>0&&mTestItems.get(0).getDisplayIdx()==1) {
	        	done = true;
	        	for(TestItem mTestItem:mTestItems) {
	        		List<String> mItemResources = new ArrayList<String>();
	        		for(TestItemTag mTag:mTestItem.getTestItemTags()) {
	        			List<String> mTagResource = new ArrayList<String>();
	                    for(TestItemTagResource mResource:mTag.getmTagResources()) {
	                    	// Each resource becomes "type,gid", and type 3 adds ",coverGid".
	                    	// Example: tag "A" with a type 3 resource uploaded to g1 with cover
	                    	// g2, and a type 1 resource uploaded to g3, gives "A|3,g1,g2;1,g3".
	                    	// The tags of one item are joined with "+".
	                    	String tstr = mResource.getType()+","+uResources.get(mResource.getContent());
	                    	if (mResource.getType() == 3) {
	                    		tstr = tstr+","+uResources.get(mResource.getCover());
	                    	}
	                        mTagResource.add(tstr);
	                    }
	                    mItemResources.add(mTag.getTag()+"|"+StringUtil.join(mTagResource, ";"));
	        		}
	        		pageIdx.add(pIdx);
	        		answerScreenshots.add("");
	        		comments.add(StringUtil.join(mItemResources, "+"));
	        		testItemGids.add(mTestItem.getGID());
	        		pIdx++;
	        	}
	        }
	        
	        // Example: one extended item first, then two pictures p1 and p2, gives page_idx 0,1,2,
	        // answer_screenshot "",p1,p2, comments c,"","" and test_item_gid g,"","".
	        for (String ansp:answerPictures) {
	        	pageIdx.add(pIdx);
	        	answerScreenshots.add(ansp);
	        	comments.add("");
	        	testItemGids.add("");
	        	pIdx++;
	        }
	        
	        if(!done) {
	        	for(TestItem mTestItem:mTestItems) {
	        		List<String> mItemResources = new ArrayList<String>();
	        		for(TestItemTag mTag:mTestItem.getTestItemTags()) {
	        			List<String> mTagResource = new ArrayList<String>();
	                    for(TestItemTagResource mResource:mTag.getmTagResources()) {
	                    	String tstr = mResource.getType()+","+uResources.get(mResource.getContent());
	                    	if (mResource.getType() == 3) {
	                    		tstr = tstr+","+uResources.get(mResource.getCover());
	                    	}
	                        mTagResource.add(tstr);
	                    }
	                    mItemResources.add(mTag.getTag()+"|"+StringUtil.join(mTagResource, ";"));
	        		}
	        		pageIdx.add(pIdx);
	        		answerScreenshots.add("");
	        		comments.add(StringUtil.join(mItemResources, "+"));
	        		testItemGids.add(mTestItem.getGID());
	        		pIdx++;
	        	}
	        }
			
	        screenshotObj.put("access_token", UserCenter.getInstance().getToken());
	        screenshotObj.put("test_paper_gid", testTask.getTestPaperGID());
	        screenshotObj.put("page_idx", StringUtil.join(pageIdx));
	        // String lists use the StringUtil.fromCharCode28() separator, and the server splits
	        // the answer_pictures reply on the same value.
	        screenshotObj.put("answer_screenshot", StringUtil.join(answerScreenshots, StringUtil.fromCharCode28()));
	        screenshotObj.put("comments", StringUtil.join(comments, StringUtil.fromCharCode28()));
	        screenshotObj.put("test_item_gid", StringUtil.join(testItemGids, StringUtil.fromCharCode28()));
	        submitAnswerScreenshot(screenshotObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Second step of the chain. It needs the arrays that uploadTestTask fills. With no choice
	 * items it skips the request and submits screenshots with an empty picture array.
	 */
	private void makeAnswerPictures(final HashMap<String, String> uResources) {

		if (answers.length > 0) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("access_token", UserCenter.getInstance().getToken());
				obj.put("test_item_idxs", StringUtil.join(testItemIdx));
				obj.put("answers", StringUtil.join(answers));
				obj.put("test_item_gid", StringUtil.join(cItemGids));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkService.makeAnswerPictures(TAG, obj, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject obj) {
					try {
						JSONObject data = obj.getJSONObject("data");
						String answerStr = data.getString("answer_pictures");
						// The server returns one joined string, which is split into one picture
						// name per page.
						String answerPictures[] = answerStr.split(StringUtil.fromCharCode28());
						submitAnswerScreenshots(uResources, answerPictures);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					hideUploadTestTaskDialog();
				}
				
			});
		} else {
			submitAnswerScreenshots(uResources, new String[]{});
		}
		
	}
	
	/**
	 * Posts the page lists, then finishes the task on success. The finish request reads the test
	 * paper GID from the testTask field rather than from TestTaskCenter.
	 */
	private void submitAnswerScreenshot(JSONObject obj) {
		NetworkService.submitAnswerScreenshot(TAG, obj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				JSONObject objFinishTask = new JSONObject();
				try {
					objFinishTask.put("access_token", UserCenter.getInstance().getToken());
					objFinishTask.put("test_paper_gid", testTask.getTestPaperGID());
					finishTask(objFinishTask);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
			
		});
	}
	
	/**
	 * Marks the task finished; the choice answers are only sent after this succeeds.
	 */
	private void finishTask(JSONObject obj) {
		NetworkService.finishTask(TAG, obj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				uploadStudentTestItemAnswer();
			}
			
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
			
		});
	}
	
	/**
	 * Sends the choice answers with answer_type 1. With no choice items it goes straight to the
	 * status query, so the chain reaches its end either way.
	 */
	private void uploadStudentTestItemAnswer() {
		if (answers.length > 0) {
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
			
			NetworkService.submitAnswers(TAG, obj, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject obj) {
					testTaskUserStatus();
				}
				
			}, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject obj) {
					hideUploadTestTaskDialog();
				}
				
			});
		} else {
			testTaskUserStatus();
		}
	}
	
	/**
	 * Last request of the chain; its reply decides whether a recommended task is offered.
	 */
	private void testTaskUserStatus() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", UserCenter.getInstance().getToken());
			obj.put("test_task_user_gid", homework!=null? homework.getGID() : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkService.testTaskUserStatus(TAG, obj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				uploadHomeworkSuccessful(obj);
			}
			
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
			
		});
	}
	
	/**
	 * Reports the chosen recommendation action to the server. Only after success does it return to
	 * the caller, passing the action's URL and the task title.
	 */
	private void sendRecommandTaskAction(final RecommandTask rTask, final RecommandAction rAction, final Information info) {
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
		
		NetworkService.doRecommandTaskAction(TAG, obj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				toHomework(info, rAction.getActionUrl(), rTask.getTitle());
			}
			
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				hideUploadTestTaskDialog();
			}
			
		});
	}
	
	/**
	 * Returns the refreshed homework info to the caller under "TASK_HOMEWORK" with RESULT_OK and
	 * then leaves.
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
		// The URL and title extras are added only for a non-empty action URL, so the caller gets
		// just the homework info when the action has no link.
		if (actionUrl != null && !actionUrl.isEmpty()) {
			bundle.putString("RECOMMAND_ACTION_URL", actionUrl);
			bundle.putString("title", title);
		}
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		goBack();
	}
	
	/**
	 * Maps up to three actions in list order to the positive, neutral and negative buttons. An
	 * action that is missing leaves its button title null.
	 */
	private void showRecommandTask(final RecommandTask rTask, final Information info) {
		Resources res = EHelperApplication.getAppContext().getResources();
		final List<RecommandAction> actionList = rTask.getActionList();
		
		final RecommandAction cAction = actionList.size() >= 1? actionList.get(0) : null;
		final RecommandAction netAction = actionList.size() >= 2? actionList.get(1) : null;
		final RecommandAction negAction = actionList.size() >= 3? actionList.get(2) : null;
		
		String dTitle = res.getString(R.string.activity_student_submit_homework_successful);
		String message = rTask.getContent();
		String positiveBtn = cAction != null? cAction.getTitle() : null;
		String neutralBtn = netAction != null? netAction.getTitle() : null;
		String negativeBtn = negAction != null? negAction.getTitle() : null;
		DialogUtil.showMActionDialog(this, dTitle, message, positiveBtn, neutralBtn, negativeBtn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					sendRecommandTaskAction(rTask, cAction, info);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					sendRecommandTaskAction(rTask, netAction, info);
					break;
				// Any button value other than positive or neutral, including negative, goes to the
				// third action.
				default:
					sendRecommandTaskAction(rTask, negAction, info);
					break;
				}
			}
		}).show();
	}
	
	/**
	 * Reads both the task info and the recommendation from the same status reply.
	 */
	private void uploadHomeworkSuccessful(JSONObject obj) {
		Information info = getInformation(obj);
		final RecommandTask rTask = getRecommandTask(obj);
		if(rTask != null) {// 有推荐任务
			showRecommandTask(rTask, info);
		} else {// 没有推荐任务
			toHomework(info);
		}
	}
	
	/**
	 * Returns null when the reply is null, has no "data", or lacks "recommand_task"; the
	 * JSONException is caught, so a reply without a recommendation takes the plain return path.
	 */
	private RecommandTask getRecommandTask(JSONObject obj) {
		RecommandTask rTask = null;
		if(obj != null) {
			try {
				if(obj.has("data")) {
					rTask = RecommandTask.generateRecommandTaskFromJsonObj(obj.getJSONObject("data").getJSONObject("recommand_task"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rTask;
	}
	
	/**
	 * Builds the refreshed homework from data.test_task_user and returns null under the same
	 * conditions as getRecommandTask, in which case null is what gets passed back under
	 * "TASK_HOMEWORK".
	 */
	private Information getInformation(JSONObject obj) {
		Information info = null;
		if(obj != null) {
			try {
				if(obj.has("data")) {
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
		NewHttpManager.getInstance().cancelByTag(TAG);
		super.onDestroy();
	}
	
	/**
	 * Dismisses any dialog that is already showing before creating a new one, so an old dialog is
	 * not left on screen.
	 */
	protected void showUploadTestTaskDialog(String dialogMsg) {
		if (uploadTestTaskDialog != null && uploadTestTaskDialog.isShowing()) {
			uploadTestTaskDialog.dismiss();
			uploadTestTaskDialog = null;
		}

		uploadTestTaskDialog = DialogUtil.createLoadingDialog(this, dialogMsg);
		uploadTestTaskDialog.show();
	}
	
	/**
	 * Safe to call more than once, since it only acts while the dialog is showing, and it clears
	 * the field so a later show creates a new dialog.
	 */
	protected void hideUploadTestTaskDialog() {
		if (uploadTestTaskDialog != null && uploadTestTaskDialog.isShowing()) {
			uploadTestTaskDialog.dismiss();
			uploadTestTaskDialog = null;
		}
	}
	
}
