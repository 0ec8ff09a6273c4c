package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account stored locally. School, term and grade are foreign rows refreshed on load; the
 * courses are the course rows whose user_id points here. is_current_login marks the account the
 * app starts with.
 */
@DatabaseTable(tableName = "user")
public class User {
    public static final String CN_GID = "gid";
    public static final String CN_LOGIN_NAME = "login_name";
    public static final String CN_GRADE_GID = "grade_gid";
    public static final String CN_IS_CURRENT_LOGIN = "is_current_login";
    public static final String CN_SCHOOL_ID = "school_id";
    public static final String CN_TERM_ID = "term_id";
    public static final String CN_GRADE_ID = "grade_id";

    /**
     * The id is set by the database on insert. CrashHandler stores it as the owner of each crash.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * GID is required both here and by updateUserFromJSONObject.
     */
    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String GID;

    @DatabaseField(columnName = CN_LOGIN_NAME)
    private String loginName;

    @DatabaseField
    private String name;

    @DatabaseField
    private String avatar;

    @DatabaseField
    private String mobile;

    /**
     * 1: first login, the password must be changed.
     */
    @DatabaseField
    private int status;

    /**
     * 0: school account with all four tabs; 1: no homework tab.
     */
    @DatabaseField
    private int open;

    @DatabaseField
    private String token;

    @DatabaseField(columnName = CN_GRADE_GID)
    private String gradeGID;

    @DatabaseField(columnName = CN_IS_CURRENT_LOGIN)
    private boolean isCurrentLogin;

    /**
     * Only the foreign row's id is stored. foreignAutoRefresh loads the full row each time a User
     * is read, at the cost of an extra query.
     */
    @DatabaseField(columnName = CN_SCHOOL_ID, foreign = true, foreignAutoRefresh = true)
    private School school;

    @DatabaseField(columnName = CN_TERM_ID, foreign = true, foreignAutoRefresh = true)
    private Term term;

    @DatabaseField(columnName = CN_GRADE_ID, foreign = true, foreignAutoRefresh = true)
    private Grade grade;

    /**
     * Loaded together with the user. After a read this is ORMLite's collection, in which add and
     * remove change course rows.
     */
    @ForeignCollectionField(eager = true)
    private Collection<TeacherCourse> courses;

    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGID() {
        return GID;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public int getStatus() {
        return status;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getToken() {
        return token;
    }

    public String getGradeGID() {
        return gradeGID;
    }

    public void setIsCurrentLogin(boolean isCurrentLogin) {
        this.isCurrentLogin = isCurrentLogin;
    }

    public School getSchool() {
        return school;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }

    public Grade getGrade() {
        return grade;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    /**
     * A copy of the courses, or null when none were parsed or loaded.
     */
    public List<TeacherCourse> getCourses() {
        if (courses == null) {
            return null;
        }
        // A plain copy is returned, so changing the result never inserts or deletes course rows.
        return new ArrayList<TeacherCourse>(courses);
    }

    public void setCourses(List<TeacherCourse> courses) {
        // The caller's list is stored as is.
        this.courses = courses;
    }

    /**
     * Reads a whole login/relogin reply: data.user, data.access_token, and for open 0 the school,
     * term and courses beside them. Term and course list are never null for open 0 (a blank Term
     * and an empty list when absent).
     */
    public static User generateUserFromJSONObject(JSONObject obj) throws JSONException {
        JSONObject dataObj = obj.getJSONObject("data");
        User user = new User();
        updateUserFromJSONObject(user, dataObj.getJSONObject("user"));
        // Without access_token the token keeps its previous value, which is null for a new user.
        if (dataObj.has("access_token")) {
            user.token = dataObj.getString("access_token");
        }
        // This must run after the user keys are copied, because open is read there. If open is
        // missing, it stays 0 and the school data is parsed.
        if (user.getOpen() == 0) {
            // School reads from data, while Term and TeacherCourse are given the whole reply.
            user.school = School.generateSchoolFromJSONObject(dataObj);
            user.term = Term.generateFromJSONObject(obj);
            user.courses = TeacherCourse.generateCoursesFromJSONObject(obj);
        }
        return user;
    }

    /**
     * Copies the user keys of a "user" object; GID is required, the others are kept as they are
     * when absent.
     */
    public static void updateUserFromJSONObject(User user, JSONObject userObj) throws JSONException {
        // GID is read first, so a reply without it throws before any field of the user is changed.
        user.GID = userObj.getString("GID");
        if (userObj.has("login_name")) {
            user.loginName = userObj.getString("login_name");
        }
        if (userObj.has("name")) {
            user.name = userObj.getString("name");
        }
        if (userObj.has("avatar")) {
            user.avatar = userObj.getString("avatar");
        }
        if (userObj.has("mobile")) {
            user.mobile = userObj.getString("mobile");
        }
        // A present but non-numeric status or open throws partway through the update, leaving
        // earlier keys already copied.
        if (userObj.has("status")) {
            user.status = userObj.getInt("status");
        }
        if (userObj.has("open")) {
            user.open = userObj.getInt("open");
        }
        if (userObj.has("grade_gid")) {
            user.gradeGID = userObj.getString("grade_gid");
        }
    }
}
