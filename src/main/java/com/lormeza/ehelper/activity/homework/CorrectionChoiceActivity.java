/*
 * Lets a teacher mark a homework's corrections as full marks or as a set of chosen choices, then
 * opens the submit screen. onCreate wipes any leftover image directories, galley models and test
 * task before loading the homework's print info into the shared TestTaskCenter, whose choice list
 * backs the grid. The full-marks button and grid items exclude each other, and the confirm button
 * is enabled only while one of them is selected. Leaving with galley models pending asks for
 * confirmation, and an OK result from the submit screen is passed back to this screen's caller.
 */
package com.lormeza.ehelper.activity.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.adapter.CorrectionChoiceAdapter;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.DisplayChoice;
import com.lormeza.ehelper.model.GalleyModels;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.FileUtil;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.List;

public class CorrectionChoiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tvChoiceFullMarks;

	private CorrectionChoiceAdapter mCorrectionChoiceAdapter;

	/**
	 * Same list the adapter renders, so toggling an item here and calling notifyDataSetChanged
	 * redraws the grid.
	 */
	private List<DisplayChoice> mCorrectionChoiceList;

	private LeftFragmentTestTask homework;

	/**
	 * Refreshed from TestTaskCenter on each resume; the back-key and back-button checks read its
	 * size.
	 */
	private GalleyModels mGalleyModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correction_choice);
		// Clearing must run before initHomeWorkData, since clearing afterwards would wipe the
		// print info just loaded into the shared test task.
		clearGalleyModels();	
		initHomeWorkData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGalleyModels = TestTaskCenter.getInstance().getGalleyModels();
	}

	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK from the submit screen is forwarded with its data to this activity's caller before
		// closing.
		if ((requestCode == ActivityUtil.REQUEST_CODE) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK, data);
			goBack(0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		//监听点击返回按键
		if(keyCode == KeyEvent.KEYCODE_BACK && mGalleyModels.size() > 0){
			exitSubmitHomework();
			status = true;	
		}else{
			status = super.onKeyDown(keyCode, event);
		}	
		
		return status;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choice_full_marks:
				// Only acts when not yet selected, so tapping full marks again does not deselect
				// it.
				if (!tvChoiceFullMarks.isSelected()) {
					tvChoiceFullMarks.setSelected(true);
					if (mCorrectionChoiceList != null && mCorrectionChoiceList.size() > 0) {
						// Full marks excludes individual choices, so every grid item is
						// deselected.
						for (DisplayChoice choiceItem : mCorrectionChoiceList) {
							choiceItem.setSelected(false);
						}
						mCorrectionChoiceAdapter.notifyDataSetChanged();
					}
					titleBar.confirmClickable(true);
				}
				break;
			case R.id.typeface_back:
				if (mGalleyModels.size() > 0) {
					exitSubmitHomework();
					// Returning early skips super.onClick(v), so the base handling does not run
					// while the exit dialog is open.
					return;
				}
				break;
			case R.id.typeface_confirm:
				Bundle bundle = new Bundle();
				// Same key that initHomeWorkData reads, so the submit screen receives the homework
				// the same way.
				bundle.putSerializable("TASK_HOMEWORK", homework);
				ActivityUtil.startActivityResultWithoutDismiss(this, SubmitCorrectionActivity.class, bundle);
				break;
			default:
				break;
		}
		super.onClick(v);
	}

	private void initView() {
		if (titleBar != null) {
			// Falls back to the default title when the homework or its name is null.
			String headerTitle = homework == null || homework.getName() == null ? getString(R.string.activity_correction_choice_title_center) : homework.getName();
			titleBar.setText(getString(R.string.typeface_back), headerTitle, getString(R.string.activity_correction_choice_title_right));
			titleBar.setOnClickListener(this);
			// Confirm stays disabled until full marks or a choice is selected.
			titleBar.confirmClickable(false);
		}

		RelativeLayout rlChoiceLayout = (RelativeLayout) findViewById(R.id.rl_choice_layout);
		TextView tvChoiceTip = (TextView) findViewById(R.id.tv_choice_tip);
		tvChoiceFullMarks = (TextView) findViewById(R.id.tv_choice_full_marks);
		tvChoiceFullMarks.setOnClickListener(this);

		// next to set the view~~~~~~~~~~~
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvChoiceTip);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize50, tvChoiceFullMarks);

		DeviceSizeUtil.getInstance().setHeight(Scale.ChoiceTitleH, rlChoiceLayout);
		DeviceSizeUtil.getInstance().setHeight(Scale.ChoiceTitleAllRightHeight, tvChoiceFullMarks);

		int mlr = Scale.ChoiceTitleAllRightMLR;
		int mtb = Scale.ChoiceTitleAllRightMTB;
		DeviceSizeUtil.getInstance().setMargins(mlr, mtb, mlr, 0, tvChoiceFullMarks);

		DeviceSizeUtil.getInstance().setPadding(Scale.ChoiceTitleLeftPT, 0, Scale.ChoiceTitleLeftPT, 0, rlChoiceLayout);

		initCorrectionChoice();
	}

	private void initCorrectionChoice() {
		TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		// Reads the choices that initHomeWorkData placed in the shared test task, so it must run
		// after that call.
		mCorrectionChoiceList = testTask.getCorrectionChoices();
		GridView gvCorrectionChoiceList = (GridView) findViewById(R.id.gv_correction_choice_list);
		mCorrectionChoiceAdapter = new CorrectionChoiceAdapter(this, mCorrectionChoiceList);
		gvCorrectionChoiceList.setAdapter(mCorrectionChoiceAdapter);

		// 设置Grid
		int gridCellPadding = Scale.PopupScreenCourseGridPLR;
		DeviceSizeUtil.getInstance().setPadding(gridCellPadding, gridCellPadding, 0, gridCellPadding, gvCorrectionChoiceList);

		int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridHoriSpacing);
		int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridVerSpacing);
		int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.ChoiceItemWTwo);
		int numColumns = 2;

		gvCorrectionChoiceList.setNumColumns(numColumns);
		gvCorrectionChoiceList.setColumnWidth(columnWidth);
		gvCorrectionChoiceList.setHorizontalSpacing(horizontalSpacing);
		gvCorrectionChoiceList.setVerticalSpacing(verticalSpacing);

		gvCorrectionChoiceList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mCorrectionChoiceList != null && mCorrectionChoiceList.size() > 0) {
			// Picking any choice cancels full marks, the reverse of the full-marks click.
			if (tvChoiceFullMarks.isSelected()) {
				tvChoiceFullMarks.setSelected(false);
			}
			DisplayChoice choiceItem = mCorrectionChoiceList.get(position);
			choiceItem.setSelected(!choiceItem.isSelected());
			mCorrectionChoiceAdapter.notifyDataSetChanged();

			// 判断批改的结果是否合理
			int size = mCorrectionChoiceList.size();
			// Enables confirm at the first selected item; the else branch fires only at the last
			// index with nothing selected. With three items all unselected, i reaches 2 and
			// confirm is disabled.
			for (int i = 0; i < size; i++) {
				DisplayChoice appearChoice = mCorrectionChoiceList.get(i);
				if (appearChoice.isSelected()) {
					titleBar.confirmClickable(true);
					break;
				} else if (!appearChoice.isSelected() && i == size - 1) {
					titleBar.confirmClickable(false);
				}
			}
		}
	}

	private void initHomeWorkData() {
		homework = (LeftFragmentTestTask) getIntent().getSerializableExtra("TASK_HOMEWORK");
		// Without a homework extra the shared test task stays in the state clearGalleyModels left
		// it.
		if (homework != null) {
			TestTaskCenter.getInstance().initTaskPrintInfo(homework);
			TestTaskCenter.getInstance().setCorrectedPrintInfoToTestTask(homework);
		}
	}
	
	private void exitSubmitHomework(){
		Resources res = getResources();
		DialogUtil.showCustomDialog(this, null, res.getString(R.string.activity_submit_homework_exit), res.getString(R.string.confirm), res.getString(R.string.cancle), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive button clears data and leaves; cancel just dismisses the
                // dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                	clearGalleyModels();
                	goBack();
                }	            
			}
		}).show();
	}
	
	
	private void clearGalleyModels() {
		TestTask testTask = TestTaskCenter.getInstance().getTestTask();
		if (testTask != null) {
			String testpaperGid = testTask.getTestPaperGID();
			if (testpaperGid != null) {
				// Both the original and processed image directories are keyed by the test paper
				// GID, so they are only removed when it is known.
				FileUtil.deleteOriginalDirectory(testpaperGid);// 清除原始图片的路径
				FileUtil.deleteImagePathDirectory(testpaperGid);
			}
		}

		// Clears the center's list and then the local reference, which onResume sets from the same
		// getter.
		TestTaskCenter.getInstance().getGalleyModels().clear();
		if (mGalleyModels != null) {
			mGalleyModels.clear();
		}
		TestTaskCenter.getInstance().getTestTask().clear();
	}
}
