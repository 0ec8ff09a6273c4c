package com.lormeza.ehelper.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Common part of a list entry (a homework task for now): its GID, name, times and page count.
 * Serializable so entries can be handed to other screens in Bundles.
 */
public class Information implements Serializable {
	/**
	 * This value is fixed on purpose. Changing it makes entries serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3121836271645102853L;

	/**
	 * Enums serialize by name, so reordering constants is harmless but renaming one breaks entries
	 * serialized earlier.
	 */
	public enum Type {
		HOMEWORK
	}

	/**
	 * The type is null until set.
	 */
	private Type type;
	private String GID;
	private String name;
	private String time;
	private String deadline;
	private String start_time;
	// year / month / week / day of start_time, see DateUtil.dateToMap
	private HashMap<String, String> mapStartTime;
	private int force_upload_answers;
	private int total_page;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getGID() {
		return GID;
	}

	public void setGID(String gID) {
		GID = gID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public HashMap<String, String> getMapStartTime() {
		return mapStartTime;
	}

	public void setMapStartTime(HashMap<String, String> mapStartTime) {
		this.mapStartTime = mapStartTime;
	}

	public int getForce_upload_answers() {
		return force_upload_answers;
	}

	public void setForce_upload_answers(int force_upload_answers) {
		this.force_upload_answers = force_upload_answers;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}
}
