/*
 * Maps a school term to the ORMLite "term" table and parses terms from JSON.
 * generateTermFromJSONObject reads the core fields of one term. generateFromJSONObject applies it
 * to data.term and adds start and end times from data. generateTermsFromJSONObject applies it to
 * each entry of data.terms.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "term")
public class Term {
    public static final String CN_ID = "id";
    public static final String CN_GID = "gid";
    public static final String CN_YEAR = "year";
    public static final String CN_TERM = "term";
    public static final String CN_BEGIN_DATE = "begin_date";
    public static final String CN_END_DATE = "end_date";
    public static final String CN_START_TIME = "start_time";
    public static final String CN_END_TIME = "end_time";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String GID;

    @DatabaseField
    private int year;

    @DatabaseField
    private int term;

    /**
     * ORMLite's default column name is the field name, so begin_date, end_date, year and term
     * already match their CN_ constants without an explicit columnName.
     */
    @DatabaseField
    private String begin_date;

    @DatabaseField
    private String end_date;

    /**
     * startTime and endTime are filled only by generateFromJSONObject; terms parsed from a list
     * leave them null.
     */
    @DatabaseField(columnName = CN_START_TIME)
    private String startTime;

    @DatabaseField(columnName = CN_END_TIME)
    private String endTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String gID) {
        GID = gID;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * year, term, begin_date, end_date and GID are all required. The first missing key throws
     * JSONException, and no partly filled Term is returned.
     */
    public static Term generateTermFromJSONObject(JSONObject termObj) throws JSONException {
        Term t = new Term();

        int year = termObj.getInt("year");
        t.setYear(year);

        int term = termObj.getInt("term");
        t.setTerm(term);

        String begin_date = termObj.getString("begin_date");
        t.setBegin_date(begin_date);

        String end_date = termObj.getString("end_date");
        t.setEnd_date(end_date);

        String GID = termObj.getString("GID");
        t.setGID(GID);
        return t;
    }

    /**
     * A data object without a term key gives an empty Term with default fields rather than null.
     */
    public static Term generateFromJSONObject(JSONObject obj) throws JSONException {
        Term t = new Term();
        JSONObject dataObj = obj.getJSONObject("data");
        if (dataObj.has("term")) {
            JSONObject termObj = dataObj.getJSONObject("term");
            t = generateTermFromJSONObject(termObj);
            if (t != null) {
                // The times are set only when both keys are present; if just one exists, both stay
                // null.
                if (dataObj.has("start_time") && dataObj.has("end_time")) {
                    String startTime = dataObj.getString("start_time");
                    String endTime = dataObj.getString("end_time");
                    t.setStartTime(startTime);
                    t.setEndTime(endTime);
                }
            }
        }
        return t;
    }

    /**
     * Both data and terms are required, and an empty terms array gives an empty list. Entries keep
     * their array order.
     */
    public static List<Term> generateTermsFromJSONObject(JSONObject obj) throws JSONException {
        List<Term> termList = new ArrayList<Term>();
        JSONArray termStr = obj.getJSONObject("data").getJSONArray("terms");
        boolean isTermExisted = termStr != null && termStr.length() > 0;
        if (isTermExisted) {
            for (int i = 0; i < termStr.length(); i++) {
                JSONObject infoUnit = termStr.getJSONObject(i);
                Term info = generateTermFromJSONObject(infoUnit);
                termList.add(info);
            }
        }
        return termList;
    }
}
