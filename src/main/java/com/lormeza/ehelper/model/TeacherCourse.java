/*
 * Maps a teacher's course to the ORMLite "course" table, linked to its owning User. It also builds
 * courses from JSON: the list parser reads data.courses and passes each entry to the single-course
 * parser, keeping array order.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "course")
public class TeacherCourse {
    public static final String CN_ID = "id";
    public static final String CN_GID = "gid";
    public static final String CN_NAME = "name";
    public static final String CN_USER_ID = "user_id";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String name;

    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String GID;

    /**
     * Stored as a user_id column; foreignAutoRefresh loads the full User when a course is read.
     * The column cannot be null, and the parsers never set it, so the user must be assigned before
     * saving.
     */
    @DatabaseField(canBeNull = false, columnName = CN_USER_ID, foreign = true, foreignAutoRefresh = true)
    private User user;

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Both name and GID are required; a missing key throws JSONException.
     */
    public static TeacherCourse generateNewCourseFromJSONObject(JSONObject obj) throws JSONException {
        TeacherCourse course = new TeacherCourse();
        String name = obj.getString("name");
        course.setName(name);
        String GID = obj.getString("GID");
        course.setGID(GID);
        return course;
    }

    /**
     * A missing data object throws JSONException, while a missing courses key gives an empty list.
     */
    public static List<TeacherCourse> generateCoursesFromJSONObject(JSONObject obj) throws JSONException {
        List<TeacherCourse> courses = new ArrayList<TeacherCourse>();
        JSONObject dataObj = obj.getJSONObject("data");
        if (dataObj.has("courses")) {
            JSONArray data = dataObj.getJSONArray("courses");
            for (int i = 0; i < data.length(); i++) {
                JSONObject courseObj = data.getJSONObject(i);
                TeacherCourse course = generateNewCourseFromJSONObject(courseObj);
                courses.add(course);
            }
        }
        return courses;
    }
}
