/*
 * Holds the state of one scanned paper page: its index, a float array of points, whether the page
 * exists, its image filename and a correction image type. The deprecated toJSONString and
 * parseJSONString round-trip only points, isExist and filename; paperIndex and correctionImageType
 * are left out.
 */
package com.lormeza.ehelper.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestTaskPaper {
    private int paperIndex;

    private float[] points;
    private boolean isExist = false;
    private String filename;

    private CorrectedImageType correctionImageType;

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean isExist) {
        this.isExist = isExist;
    }

    public int getPaperIndex() {
        return paperIndex;
    }

    public void setPaperIndex(int paperIndex) {
        this.paperIndex = paperIndex;
    }

    public void setPoints(float[] pts) {
        points = pts;
    }

    public float[] getPoints() {
        return points;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public CorrectedImageType getCorrectionImageType() {
        return correctionImageType;
    }

    public void setCorrectionImageType(CorrectedImageType correctionImageType) {
        this.correctionImageType = correctionImageType;
    }

    /**
     * Resets only the scan result; filename, paperIndex and correctionImageType are kept.
     */
    public void clear() {
        points = null;
        isExist = false;
    }

    @Deprecated
    public String toJSONString() {
        String res = "{";
        // Points go into one quoted comma-joined string, so {1.5f, 2.0f} becomes "1.5,2.0"; a null
        // array becomes the text "null".
        res += "\"points\":\"";
        if (points != null) {
            int len = points.length;
            for (int i = 0; i < len; i++) {
                res += points[i];
                if (i != len - 1) {
                    res += ",";
                }
            }
        } else {
            res += "null";
        }
        res += "\",";
        res += "\"isExist\":" + isExist + ",";
        res += "\"filename\":\"" + filename + "\"";
        res += "}";
        return res;
    }

    @Deprecated
    public static List<TestTaskPaper> parseJSONString(String str) throws JSONException {
        List<TestTaskPaper> items = new ArrayList<TestTaskPaper>();
        JSONArray array = new JSONArray(str);
        int len = array.length();
        for (int i = 0; i < len; i++) {
            TestTaskPaper item = new TestTaskPaper();
            JSONObject obj = array.getJSONObject(i);
            boolean isExist = obj.getBoolean("isExist");
            item.setExist(isExist);
            String filename = obj.getString("filename");
            item.setFilename(filename);
            String pointstr = obj.getString("points");
            float[] points = null;
            // The text "null", in any letter case, restores a null array. Any other text is split
            // on commas and each piece is parsed with Float.parseFloat, which throws
            // NumberFormatException on a piece it cannot read.
            if (!pointstr.equalsIgnoreCase("null")) {
                String[] pointArray = pointstr.split(",");
                points = new float[pointArray.length];
                int jlen = pointArray.length;
                for (int j = 0; j < jlen; j++) {
                    points[j] = Float.parseFloat(pointArray[j]);
                }
            }
            item.setPoints(points);
            items.add(item);
        }
        return items;
    }
}
