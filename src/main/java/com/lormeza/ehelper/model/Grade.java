/*
 * Describes a school grade row (GID, name, term and grade code) that is stored in the grade table
 * and parsed from server JSON. A static map of default grades, built from four parallel
 * string-array resources, supplies display names for known GIDs. The default list is also the
 * fallback when the server sends no grades. createDefaultGrades must fill that map before
 * generateGradeFromJSONObject looks up names, and both parsing methods make sure of this.
 */
package com.lormeza.ehelper.model;

import android.content.res.Resources;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.orm.impl.GradeDaoImpl;
import com.lormeza.ehelper.util.CusLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "grade")
public class Grade {
	public static final String CN_ID = "id";
	public static final String CN_GID = "gid";
	public static final String CN_NAME = "name";
	public static final String CN_TERM = "term";
	public static final String CN_GRADE = "grade";

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false, columnName = CN_GID)
	private String GID;

	@DatabaseField
	private String name;

	@DatabaseField
	private String term;

	@DatabaseField
	private String grade;

	/**
	 * Keyed by GID and shared across all callers; each createDefaultGrades call replaces same-GID
	 * entries with fresh objects.
	 */
	private static HashMap<String, Grade> defaultGradeMap = new HashMap<String, Grade>();

	public Grade() {

	}

	public Grade(String gID, String name, String term, String grade) {
		super();
		GID = gID;
		this.name = name;
		this.term = term;
		this.grade = grade;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGID() {
		return GID;
	}

	public void setGID(String gID) {
		GID = gID;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public static List<Grade> generateGradesFromJSONObject(JSONObject obj)
			throws JSONException {
		List<Grade> grades = new ArrayList<Grade>();
		// Built first so the default map is filled before any grade is parsed, and returned as the
		// result when the response has no grades key or an empty array.
		List<Grade> defaultList = createDefaultGrades();
		// The "data" object must exist or JSONException is thrown; "grades" inside it is optional.
		JSONObject dataObj = obj.getJSONObject("data");
		if (dataObj.has("grades")) {
			JSONArray data = dataObj.getJSONArray("grades");
			for (int i = 0; i < data.length(); i++) {
				JSONObject gradeObj = data.getJSONObject(i);
				Grade grade = Grade.generateGradeFromJSONObject(gradeObj);
				grades.add(grade);
			}
		}
		if (grades.size() == 0) {
			grades = defaultList;
		}
		return grades;
	}

	public static Grade generateGradeFromJSONObject(JSONObject obj)
			throws JSONException {
		Grade grade = new Grade();
		String GID = obj.getString("GID");
		grade.setGID(GID);

		if (defaultGradeMap.size() == 0) {
			createDefaultGrades();
		}

		// For a GID found among the defaults the local name wins and the JSON "name" key is never
		// read, so it may be absent; "term" and "grade" are always required.
		Grade defaultGrade = defaultGradeMap.get(GID);
		if (defaultGrade != null) {
			// 若是默认的年级,则使用默认的名称
			grade.setName(defaultGrade.getName());
		} else {
			String name = obj.getString("name");
			grade.setName(name);
		}
		String term = obj.getString("term");
		grade.setTerm(term);
		String gradeId = obj.getString("grade");
		grade.setGrade(gradeId);
		return grade;
	}

	// 创建默认的年级
	private static List<Grade> createDefaultGrades() {
		// The four arrays are read at the same index, so they must be aligned and at least as long
		// as the GID array, or ArrayIndexOutOfBoundsException is thrown.
		Resources res = EHelperApplication.getAppContext().getResources();
		String[] arrGID = res.getStringArray(R.array.grade_gid);
		String[] arrName = res.getStringArray(R.array.grade_name);
		String[] arrTerm = res.getStringArray(R.array.grade_term);
		String[] arrId = res.getStringArray(R.array.grade_id);
		List<Grade> grades = new ArrayList<Grade>();
		for (int i = 0; i < arrGID.length; i++) {
			Grade grade = new Grade(arrGID[i], arrName[i], arrTerm[i], arrId[i]);
			grades.add(grade);
			defaultGradeMap.put(arrGID[i], grade);
		}
		return grades;
	}

	public static void printAll() {
		// Logs every stored grade under the updateAccount tag.
		List<Grade> grades = GradeDaoImpl.getInstance(
				EHelperApplication.getAppContext()).listAll();
		for (Grade grade : grades) {
			CusLog.d("updateAccount", "[" + grade.getGID() + ","
					+ grade.getName() + "," + grade.getTerm() + ","
					+ grade.getGrade() + "]");
		}

	}
}
