/*
 * A serializable recommended task with a title, content and an ordered list of RecommandAction
 * items. generateRecommandTaskFromJsonObj copies GID, title and content when they are present. It
 * turns each element of an optional "actions" array into a RecommandAction and appends them in
 * array order.
 */
package com.lormeza.ehelper.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommandTask implements Serializable {
	private static final long serialVersionUID = -2278833511470617344L;
	
	private String GID;
	private String title;
	private String content;
	private List<RecommandAction> actionList;
	
	/**
	 * Creates an empty list so that addAction works without further setup and a task with no
	 * actions has an empty list rather than null.
	 */
	public RecommandTask() {
		super();
		
		this.setActionList(new ArrayList<RecommandAction>());
	}
	
	public String getGID() {
		return GID;
	}
	public void setGID(String gID) {
		GID = gID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<RecommandAction> getActionList() {
		return actionList;
	}
	/**
	 * Replaces the list; addAction then appends to the list passed in here.
	 */
	public void setActionList(List<RecommandAction> actionList) {
		this.actionList = actionList;
	}
	
	public void addAction(RecommandAction action) {
		this.actionList.add(action);
	}
	
	public static RecommandTask generateRecommandTaskFromJsonObj(JSONObject obj) throws JSONException {
		RecommandTask mrTask = new RecommandTask();
		
		if (obj.has("GID"))		mrTask.setGID(obj.getString("GID"));
		if (obj.has("title")) 	mrTask.setTitle(obj.getString("title"));
		if (obj.has("content")) mrTask.setContent(obj.getString("content"));
		
		if (obj.has("actions")) {
			JSONArray actionList = obj.getJSONArray("actions");
			// Each element must be a JSON object; any other element makes getJSONObject throw, and
			// the whole parse fails.
			for (int i = 0, len = actionList.length(); i < len; i++) {
				JSONObject actionObj = actionList.getJSONObject(i);
				RecommandAction action = RecommandAction.generateActionFromJsonObject(actionObj);
				mrTask.addAction(action);
			}
		}
		return mrTask;
	}
}
