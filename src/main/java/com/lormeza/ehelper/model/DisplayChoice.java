/*
 * ORMLite-mapped row for a selectable question choice that belongs to a TestPaper, with selection
 * starting false. The static builder reads print JSON: item_groups for correction tasks when
 * present, otherwise items. Display names are formatted with format strings the caller passes in;
 * "page.item" names use the correction pattern, and anything else uses the numbered pattern.
 */
package com.lormeza.ehelper.model;

import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考点
 */
@DatabaseTable(tableName = "display_choice")
public class DisplayChoice {

    /**
     * Column names shared by the field annotations, so queries can refer to columns by these
     * constants.
     */
    public static final String CN_TEST_PAPER_ID = "test_paper_id";
    public static final String CN_GID = "gid";
    public static final String CN_NAME = "name";
    public static final String CN_IDX = "idx";
    public static final String CN_IS_SELECTED = "is_selected";

    /**
     * Filled in by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * A paper is required on insert. foreignAutoRefresh loads the whole TestPaper when a choice is
     * read.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = CN_TEST_PAPER_ID, foreignAutoRefresh = true)
    private TestPaper testPaper;
    @DatabaseField(columnName = CN_IS_SELECTED)
    private boolean isSelected;
    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String GID;
    @DatabaseField(columnName = CN_NAME)
    private String displayName;
    @DatabaseField(columnName = CN_IDX)
    private int itemIdx;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads from the table.
     */
    public DisplayChoice() {
        isSelected = false;
    }

    public DisplayChoice(String GID, String displayName, int itemIdx) {
        this.GID = GID;
        this.displayName = displayName;
        this.itemIdx = itemIdx;
        this.isSelected = false;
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

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getItemIdx() {
        return itemIdx;
    }

    public void setItemIdx(int itemIdx) {
        this.itemIdx = itemIdx;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;

    }

    public TestPaper getTestPaper() {
        return testPaper;
    }

    public void setTestPaper(TestPaper testPaper) {
        this.testPaper = testPaper;
    }


    /**
     * 从json字符串里生成考点列表
     *      订正试卷使用题目组，其他使用题目项
     * @param type    试卷类型信息
     * @param testItemsPrintObj  打印的试题项信息
     * @param displayNameUnControlled  按题号显示的格式
     * @param displayCorrection        按 页.题 显示的格式
     * @throws JSONException
     */
    public static List<DisplayChoice> generateCorrectionChoiceFromJSONString(TestTaskType.TYPE type, JSONObject testItemsPrintObj, String displayNameUnControlled, String displayCorrection) throws JSONException {
        // A null print object gives an empty list.
        List<DisplayChoice> correctionChoices = new ArrayList<DisplayChoice>();

        if (testItemsPrintObj != null) {
            // A correction task without item_groups uses the items branch, where a missing "items"
            // key throws.
            if (type == TestTaskType.TYPE.CORRECTION && testItemsPrintObj.has("item_groups")) {
                JSONArray itemGroups = testItemsPrintObj.getJSONArray("item_groups");
                for (int i = 0; i < itemGroups.length(); i++) {
                    JSONObject itemObj = itemGroups.getJSONObject(i);
                    // There is no per-entry catch here, so one group missing test_item_id or
                    // display_idx aborts the whole call with JSONException.
                    String gid = itemObj.getString("test_item_id");
                    int idx = itemObj.getInt("display_idx");

                    String name;
                    if (itemObj.has("display_name")) {
                        name = itemObj.getString("display_name");
                    } else {
                        // An empty name cannot split into two parts, so the numbered pattern is
                        // used with display_idx.
                        name = "";
                    }
                    name = parseDisplayName(idx, name, displayNameUnControlled, displayCorrection);
                    DisplayChoice choice = new DisplayChoice(gid, name, idx);
                    correctionChoices.add(choice);
                }
            } else {
                JSONArray itemDetails = testItemsPrintObj.getJSONArray("items");
                for (int i = 0; i < itemDetails.length(); i++) {
                    JSONObject itemObj = itemDetails.getJSONObject(i);
                    String itemGid = itemObj.getString("test_item");
                    int itemIdx = itemObj.getInt("idx");

                    // displayNameUnControlled must accept a single integer; a pattern with one %d
                    // and idx 3 puts "3" in its place.
                    String name = String.format(displayNameUnControlled, itemIdx);
                    DisplayChoice choice = new DisplayChoice(itemGid, name, itemIdx);
                    correctionChoices.add(choice);
                }
            }
        }

        return correctionChoices;
    }

    /**
     * Public entry point to the same page.item-or-number rule used when building choices.
     */
    public static String getItemProgressDisplayName(int idx, String testItemDetailDisplayName, String displayNameUnControlled, String displayCorrection) {
        return parseDisplayName(idx, testItemDetailDisplayName, displayNameUnControlled, displayCorrection);
    }

    private static String parseDisplayName(int idx, String name, String displayNameUnControlled, String displayCorrection) {
        /**
         * name不为1.1格式则displayNameUnControlled
         */
        String[] nameArray = name.split("\\.");
        String itemNameStr;
        // "2.3" splits into two parts parsed as 2 and 3 and goes to displayCorrection(2, 3).
        // "1.2.3", a part that parses to -1, or a name with no dot uses displayNameUnControlled
        // with idx.
        if (nameArray.length == 2) {
            int parentIdx = StringUtil.parseInt(nameArray[0]);
            int detailIdx = StringUtil.parseInt(nameArray[1]);
            if ((parentIdx != -1) && (detailIdx != -1)) {
                itemNameStr = String.format(displayCorrection, parentIdx, detailIdx);
            } else {
                itemNameStr = String.format(displayNameUnControlled, idx);
            }
        } else {
            itemNameStr = String.format(displayNameUnControlled, idx);
        }

        return itemNameStr;
    }

}
