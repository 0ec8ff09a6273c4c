/*
 * Describes the submission-status filter options offered for test tasks. Each option's statusName
 * holds one or more task status codes joined by the separator from StringUtil.fromCharCode28.
 * getSubmitStatus joins the names of the selected options into one separator-joined string.
 */
package com.lormeza.ehelper.model;

import android.content.res.Resources;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SubmitStatus {
	/**
	 * Options start selected, so a list that is never edited filters on every status.
	 */
	private boolean isSelected = true;
	private Type type;
	private String statusName;
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static enum Type {
		NOT_SUBMIT, UNMARKED, MARKED;
	}

	public SubmitStatus(boolean isSelected, Type type, String title, String statusName) {
		this.isSelected = isSelected;
		this.type = type;
		this.statusName = statusName;
		this.title = title;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	/**
	 * Builds the three options in the fixed order NOT_SUBMIT, UNMARKED, MARKED, all selected.
	 * Titles come from resources, so the application context must be available.
	 */
	public static List<SubmitStatus> initSubmitStatusList() {
		List<SubmitStatus> submitStatusList = new  ArrayList<SubmitStatus>();
		Resources res = EHelperApplication.getAppContext().getResources();
		SubmitStatus notSubmit = new SubmitStatus(true, Type.NOT_SUBMIT, res.getString(R.string.screen_popup_not_submit), Constants.TestTaskStatusInitialized + StringUtil.fromCharCode28() + Constants.TestTaskStatusInprogress);
		SubmitStatus unMarked = new SubmitStatus(true, Type.UNMARKED, res.getString(R.string.screen_popup_unmarked), Constants.TestTaskStatusFinished + StringUtil.fromCharCode28() + Constants.TestTaskStatusSelfMarking
				+ StringUtil.fromCharCode28() + Constants.TestTaskStatusMarking + StringUtil.fromCharCode28() + Constants.TestTaskStatusAutoCorrect);
		// The empty-string concatenation turns the single status constant into the String that
		// statusName expects.
		SubmitStatus marked = new SubmitStatus(true, Type.MARKED, res.getString(R.string.screen_popup_marked), Constants.TestTaskStatusMarked+"");
		submitStatusList.add(notSubmit);
		submitStatusList.add(unMarked);
		submitStatusList.add(marked);
		return submitStatusList;
	}

	/**
	 * Joins the status names of the selected options in list order. For example, if only UNMARKED
	 * and MARKED are selected, the result is UNMARKED's four codes and MARKED's code, joined by
	 * separators. If nothing is selected, the result is an empty string.
	 */
	public static String getSubmitStatus(List<SubmitStatus> submitStatuses) {
		String submitStatusStr = "";
		for (int i = 0; i < submitStatuses.size(); i++) {
			SubmitStatus submitStatus = submitStatuses.get(i);
			if (submitStatus.isSelected) {
				// The separator is added only before the second and later names, so the result
				// never starts with one.
				if (!"".equals(submitStatusStr)) {
					submitStatusStr += StringUtil.fromCharCode28();
				}
				submitStatusStr += submitStatus.getStatusName();
			}
		}

		return submitStatusStr;

	}
}
