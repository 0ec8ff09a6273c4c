/*
 * A serializable action attached to a recommended task. generateActionFromJsonObject copies GID,
 * name (into title), action_url and type (into aType), each only when its key is present, so a
 * missing key leaves its field null or 0.
 */
package com.lormeza.ehelper.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommandAction implements Serializable {
	private static final long serialVersionUID = -5934959799062263860L;
	private String title;
	private String actionUrl = null;
	private int aType;
	private String GID;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getActionUrl() {
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public int getaType() {
		return aType;
	}
	public void setaType(int aType) {
		this.aType = aType;
	}
	public String getGID() {
		return GID;
	}
	public void setGID(String gID) {
		GID = gID;
	}
	public static RecommandAction generateActionFromJsonObject(JSONObject obj) throws JSONException { 
		RecommandAction rAction = new RecommandAction();
		
		if (obj.has("GID")) 		rAction.setGID(obj.getString("GID"));
		if (obj.has("name")) 		rAction.setTitle(obj.getString("name"));
		if (obj.has("action_url")) 	rAction.setActionUrl(obj.getString("action_url"));
		// getInt throws JSONException when type is not numeric and cannot be read as a number.
		if (obj.has("type")) 		rAction.setaType(obj.getInt("type")); 
		return rAction;
	}
}
