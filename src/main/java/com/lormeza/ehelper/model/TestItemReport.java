/*
 * Builds one question's marking statistics from a JSON object in
 * generateTestItemReportFromJsonObject. That method reads the counts and scores and derives the
 * display name, the gap to the average, the correct rate and a three-way marked result. It also
 * joins any fail reasons and media into single strings. The rest of the class is getters and
 * setters, and the class implements Serializable.
 */
package com.lormeza.ehelper.model;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestItemReport implements Serializable {

    public static enum MARKED_RESULT {
        ERROR,//完全错误
        HALF_RIGHT,//部分
        RIGHT;//完全正确
    }

    private int idx;
    private String itemName;
    private double score;
    private double reduction;//和平均分的差
    private double correctedRate;
    private int studentsCount;
    private int correctedStudentsCount;
    /**
     * -1 means no avg_score was present, and in that case reduction stays 0.
     */
    private double avgScore = -1;
    /**
     * The factory always replaces this default with a value based on the counts.
     */
    private MARKED_RESULT markedResult = MARKED_RESULT.ERROR;
    private int rightStudentsCount;
    private int errorStudentsCount;
    /**
     * Stays null when the JSON has no fail_reasons; media likewise stays null without medias.
     */
    private String failReason = null;
    private String media = null;
    /**
     * Stays 0 when avg_star_score is absent.
     */
    private double starScore;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getReduction() {
        return reduction;
    }

    public void setReduction(double reduction) {
        this.reduction = reduction;
    }


    public double getCorrectedRate() {
        return correctedRate;
    }

    public void setCorrectedRate(double correctedRate) {
        this.correctedRate = correctedRate;
    }

    public MARKED_RESULT getMarkedResult() {
        return markedResult;
    }

    public void setMarkedResult(MARKED_RESULT markedResult) {
        this.markedResult = markedResult;
    }

    public int getStudentsCount() {
        return studentsCount;
    }

    public void setStudentsCount(int studentsCount) {
        this.studentsCount = studentsCount;
    }

    public int getCorrectedStudentsCount() {
        return correctedStudentsCount;
    }

    public void setCorrectedStudentsCount(int correctedStudentsCount) {
        this.correctedStudentsCount = correctedStudentsCount;
    }

    public double getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(double avgScore) {
        this.avgScore = avgScore;
    }

    public int getRightStudentsCount() {
        return rightStudentsCount;
    }

    public void setRightStudentsCount(int rightStudentsCount) {
        this.rightStudentsCount = rightStudentsCount;
    }

    public int getErrorStudentsCount() {
        return errorStudentsCount;
    }

    public void setErrorStudentsCount(int errorStudentsCount) {
        this.errorStudentsCount = errorStudentsCount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public double getStarScore() {
        return starScore;
    }

    public void setStarScore(double starScore) {
        this.starScore = starScore;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    /**
     * idx, students_count, corrected_students_count, score, right_students_count and
     * error_students_count are required, and getInt or getDouble throws JSONException when one is
     * missing. Every other key is optional.
     */
    public static TestItemReport generateTestItemReportFromJsonObject(JSONObject obj) throws JSONException {
        TestItemReport mQuestion = new TestItemReport();
        int idx = obj.getInt("idx");
        mQuestion.setIdx(idx);
        String displayName = "";
        if (obj.has("display_name")) {
            displayName = obj.getString("display_name");
        }
        // Needs the application context to be available. Two string resources, together with idx
        // and display_name (empty when absent), go to DisplayChoice.getItemProgressDisplayName to
        // build the item name.
        String displayItemName = EHelperApplication.getAppContext().getResources().getString(R.string.activity_correction_choice_display_item_name);
        String displayDetailName = EHelperApplication.getAppContext().getResources().getString(R.string.activity_correction_choice_display_detail_name);
        String itemName = DisplayChoice.getItemProgressDisplayName(idx, displayName, displayItemName, displayDetailName);
        mQuestion.setItemName(itemName);
        int studentsCount = obj.getInt("students_count");
        mQuestion.setStudentsCount(studentsCount);
        int correctedStudentsCount = obj.getInt("corrected_students_count");
        mQuestion.setCorrectedStudentsCount(correctedStudentsCount);
        double score = obj.getDouble("score");
        mQuestion.setScore(score);
        if (obj.has("avg_score")) {
            double avgScore = obj.getDouble("avg_score");
            mQuestion.setAvgScore(avgScore);
            // Positive when the score is above the average: score 5 with avg_score 3.5 gives 1.5.
            mQuestion.setReduction(score - avgScore);
        }
        int rightStudentsCount = obj.getInt("right_students_count");
        mQuestion.setRightStudentsCount(rightStudentsCount);
        int errorStudentsCount = obj.getInt("error_students_count");
        mQuestion.setErrorStudentsCount(errorStudentsCount);
        // Checks run in this order. With 10 corrected students: 10 right gives RIGHT, 7 right and
        // 0 errors gives HALF_RIGHT, and 7 right and 3 errors gives ERROR. When both corrected and
        // right counts are 0, the result is RIGHT.
        if (rightStudentsCount == correctedStudentsCount) {
            mQuestion.setMarkedResult(MARKED_RESULT.RIGHT);
        } else if (errorStudentsCount == 0) {
            mQuestion.setMarkedResult(MARKED_RESULT.HALF_RIGHT);
        } else {
            mQuestion.setMarkedResult(MARKED_RESULT.ERROR);
        }
        // The guard avoids dividing by zero when nobody is corrected. For example, 7 right out of
        // 10 corrected gives 0.7.
        double correctedRate = (correctedStudentsCount == 0) ? 0 : (double) rightStudentsCount / correctedStudentsCount;
        mQuestion.setCorrectedRate(correctedRate);
        if (obj.has("avg_star_score")) {
            mQuestion.setStarScore(obj.getDouble("avg_star_score"));
        }
        // Entries without a reason key are skipped, and the rest go to StringUtil.join with a
        // comma separator.
        if (obj.has("fail_reasons")) {
            JSONArray failReasonArray = obj.getJSONArray("fail_reasons");
            int faLen = failReasonArray.length();
            List<String> frLists = new ArrayList<String>();
            for (int faIdx = 0; faIdx < faLen; faIdx++) {
                JSONObject frObj = failReasonArray.getJSONObject(faIdx);
                if (frObj.has("reason")) {
                    frLists.add(frObj.getString("reason"));
                }
            }
            mQuestion.setFailReason(StringUtil.join(frLists, ","));
        }
        // Handled like fail_reasons, except that entries need a media key and are joined with a
        // semicolon.
        if (obj.has("medias")) {
            JSONArray mediaArray = obj.getJSONArray("medias");
            int mlen = mediaArray.length();
            List<String> mlist = new ArrayList<String>();
            for (int mIdx = 0; mIdx < mlen; mIdx++) {
                JSONObject mObj = mediaArray.getJSONObject(mIdx);
                if (mObj.has("media")) {
                    mlist.add(mObj.getString("media"));
                }
            }
            mQuestion.setMedia(StringUtil.join(mlist, ";"));
        }
        return mQuestion;
    }
}
