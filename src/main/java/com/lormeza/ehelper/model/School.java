/*
 * Maps a school to the ORMLite "school" table and builds one from a JSON object holding a
 * "schools" array. The parser reads address, GID and name for every entry and returns the first
 * parsed school.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "school")
public class School {
    /**
     * Column-name constants for queries. address and name have no explicit columnName, so ORMLite
     * uses their field names, which match CN_ADDRESS and CN_NAME.
     */
    public static final String CN_ID = "id";
    public static final String CN_GID = "gid";
    public static final String CN_ADDRESS = "address";
    public static final String CN_AREA_GID = "area_gid";
    public static final String CN_NAME = "name";
    public static final String CN_STUDENT_IDX = "student_idx";

    /**
     * Assigned by the database on insert; a School built by the parser keeps 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String GID;

    @DatabaseField
    private String address;

    @DatabaseField(columnName = CN_AREA_GID)
    private String areaGID;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = CN_STUDENT_IDX)
    private String studentIdx;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaGID() {
        return areaGID;
    }

    public void setAreaGID(String areaGID) {
        this.areaGID = areaGID;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentIdx() {
        return studentIdx;
    }

    public void setStudentIdx(String studentIdx) {
        this.studentIdx = studentIdx;
    }

    /**
     * Returns an empty School with null fields when the key is absent or the array is empty.
     * Otherwise every entry is parsed, but only the first is returned.
     */
    public static School generateSchoolFromJSONObject(JSONObject dataObj) throws JSONException {
        School schoolResult = new School();
        List<School> schools = new ArrayList<School>();
        if (dataObj.has("schools")) {
            JSONArray schoolsArray = dataObj.getJSONArray("schools");
            for (int i = 0; i < schoolsArray.length(); i++) {
                JSONObject schoolObj = schoolsArray.getJSONObject(i);
                School school = new School();
                // A missing address becomes an empty string, but a missing GID or name throws
                // JSONException and aborts the whole parse.
                if (schoolObj.has("address")) {
                    school.setAddress(schoolObj.getString("address"));
                } else {
                    school.setAddress("");
                }
                    school.setGID(schoolObj.getString("GID"));
                    school.setName(schoolObj.getString("name"));
                    schools.add(school);

            }
            if (schools.size() > 0) {
                schoolResult = schools.get(0);
            }
        }
        return schoolResult;
    }
}
