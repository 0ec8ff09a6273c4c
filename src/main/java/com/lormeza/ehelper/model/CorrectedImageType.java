/*
 * Maps three image-type choices between API id, list position (sortId), display label and enum
 * value. The arrays apiIds, imageTypes and types are parallel and indexed by sortId: 0 is original
 * & corrected (API 2), 1 is original (API 0), 2 is corrected (API 1).
 */
package com.lormeza.ehelper.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorrectedImageType implements Serializable {
    // 原试卷
    private static final String Original = "原试卷";
    // 订正题
    private static final String Corrected = "订正题";
    // 原&订正试卷
    private static final String OriginalCorrected = "原&订正试卷";

    /**
     * All three parallel arrays must keep the same length and order, because one sortId indexes
     * all of them.
     */
    private static final int[] apiIds = {
            2, // 原&订正
            0, // 原试卷
            1 // 订正题
    };

    private static String[] imageTypes = {
            OriginalCorrected, Original,  Corrected
    };

    private int apiId;
    private int sortId;
    private String name;
    private TYPE type;



    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public CorrectedImageType(int apiId, int sortId, String name, TYPE type) {
        this.apiId = apiId;
        this.sortId = sortId;
        this.name = name;
        this.type = type;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public enum TYPE {
        ORIGINAL,
        CORRECTED,
        ORIGINAL_CORRECTED
    }

    private static TYPE[] types = {
            TYPE.ORIGINAL_CORRECTED,
            TYPE.ORIGINAL,
            TYPE.CORRECTED
    };

    public static String[] getCorrectionImageTypes() {
        return imageTypes;
    }

    public static CorrectedImageType getCorrectImageTypeBySortId(int sortId) {
        // sortId 0 and out-of-range values both take the else branch, which gives the same result
        // as index 0. For example, sortId 5 gives API 2, ORIGINAL_CORRECTED.
        if (sortId > 0 && sortId < imageTypes.length) {
            return new CorrectedImageType(apiIds[sortId], sortId, imageTypes[sortId], types[sortId]);
        } else {
            return new CorrectedImageType(apiIds[0], 0, imageTypes[0], types[0]);
        }
    }

    public static CorrectedImageType getCorrectImageTypByApiId(int apiId) {
        List<Integer> intList = new ArrayList<Integer>();
        for (int index = 0; index < apiIds.length; index ++) {
            intList.add(apiIds[index]);
        }
        // This reverses the apiIds lookup: apiId 1 is found at index 2, giving CORRECTED. An
        // unknown apiId such as 7 falls back to sortId 1, giving ORIGINAL.
        int sortId = intList.indexOf(apiId);
        if (sortId == -1) {
            sortId = 1;
        }
        return getCorrectImageTypeBySortId(sortId);
    }

}
