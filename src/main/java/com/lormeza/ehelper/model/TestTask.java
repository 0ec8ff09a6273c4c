/*
 * Models one scan-and-grade task. The persisted part is an ORMLite row in test_task: the task GID,
 * the foreign TestTaskType and TestPaper, and the force-upload flag. The rest is in-memory state:
 * setTestPaperSize builds one TestTaskPaper per page and stores candidate page indices, which
 * getCandidatePageIdx turns into Page objects. TestItem entries are kept sorted by index and split
 * into open-question and choice lists. clear resets most of this state so the object can be
 * reused, and the deprecated toJSONString and parseJSONString carry the older fields through a
 * hand-built JSON string.
 */
package com.lormeza.ehelper.model;

import android.content.Context;

import com.lormeza.ehelper.util.ImageUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "test_task")
public class TestTask {
    /**
     * Column names used by the annotations below; changing one renames the database column ORMLite
     * maps to.
     */
    public static final String CN_GID = "gid";
    public static final String CN_TEST_TASK_TYPE_ID = "test_task_type_id";
    public static final String CN_TEST_PAPER_ID = "test_paper_id";
    public static final String CN_FORCE_UPLOAD_ANSWERS = "force_upload_answers";

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(canBeNull = false, columnName = CN_GID)
    private String taskGID = null;

    /**
     * ORMLite stores only the referenced row's id in this column; foreignAutoRefresh loads the
     * full TestTaskType whenever this task is read.
     */
    @DatabaseField(canBeNull = false, columnName = CN_TEST_TASK_TYPE_ID, foreign = true, foreignAutoRefresh = true)
    private TestTaskType testTaskType;

    @DatabaseField(canBeNull = false, columnName = CN_TEST_PAPER_ID, foreign = true, foreignAutoRefresh = true)
    private TestPaper testPaper;

    /**
     * -1 is both the column default and the field initializer, and clear restores -1, so new,
     * cleared and defaulted rows agree.
     */
    @DatabaseField(canBeNull = false, columnName = CN_FORCE_UPLOAD_ANSWERS, defaultValue = "-1")
    private int mForceUploadAnswers = -1;

    /**
     * Fields from here on have no DatabaseField annotation, so ORMLite does not persist them; some
     * survive only through toJSONString.
     */
    private int testPaperSize;
    private String testPaperGID = null;

    private List<TestTaskPaper> items;
    /**
     * Stored by reference from setTestPaperSize and null until then.
     */
    private int[] candidatePageIdxs;

    /**
     * Kept sorted ascending by getIdx by both addTestItem and setTestItems.
     */
    private List<TestItem> mTestItems;
    private boolean mUploadStudentAnswer = false;

    private List<DisplayChoice> correctionChoices;

    /**
     * Only mTestItems is created here, so items and candidatePageIdxs stay null until they are
     * set.
     */
    public TestTask() {
        mTestItems = new ArrayList<TestItem>();
    }

    public int getTestPaperSize() {
        return testPaperSize;
    }

    /**
     * Replaces items with testPaperSize blank TestTaskPaper placeholders, so a size of 3 gives
     * three empty papers and index lookups have a slot. pageIdxs is kept as given and need not
     * match testPaperSize in length.
     */
    public void setTestPaperSize(int testPaperSize, int[] pageIdxs) {
        this.testPaperSize = testPaperSize;
        items = new ArrayList<TestTaskPaper>(testPaperSize);
        for (int i = 0; i < testPaperSize; i++) {
            TestTaskPaper item = new TestTaskPaper();
            items.add(item);
        }
        this.candidatePageIdxs = pageIdxs;
    }

    /**
     * Builds one new Page per stored index, in array order; setTestPaperSize must have supplied a
     * non-null array first.
     */
    public List<Page> getCandidatePageIdx(Context context) {
        List<Page> pages = new ArrayList<Page>();
        int len = candidatePageIdxs.length;
        for (int i = 0; i < len; i++) {
            pages.add(new Page(context, candidatePageIdxs[i]));
        }
        return pages;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTestPaperGID() {
        return testPaperGID;
    }

    public void setTestPaperGID(String testPaperGID) {
        this.testPaperGID = testPaperGID;
    }

    public boolean isScanning() {
        return isScanning;
    }

    public void setScanning(boolean isScanning) {
        this.isScanning = isScanning;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTaskGID() {
        return taskGID;
    }

    public void setTaskGID(String taskGID) {
        this.taskGID = taskGID;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<TestTaskPaper> getTestPaperList() {
        return items;
    }

    public void setTestTaskPaper(List<TestTaskPaper> items) {
        this.items = items;
    }

    /**
     * Bounds-checked only on the high side: with 3 papers, an idx of 3 or more returns null, while
     * a negative idx still throws from get.
     */
    public TestTaskPaper getTestTaskPaper(int idx) {
        return items.size() > idx ? items.get(idx) : null;
    }

    /**
     * Unlike getTestTaskPaper, an index past the end throws here; the path joins the test paper
     * GID with that paper's stored filename through ImageUtil.
     */
    public String getTestPaperImagePath(int index) {
        return ImageUtil.getImagePath(getTestPaperGID(), items.get(index).getFilename());
    }

    public boolean getHasPrintInfo() {
        return hasPrintInfo;
    }

    public void setHasPrintInfo(boolean _hasPrintInfo) {
        hasPrintInfo = _hasPrintInfo;
    }

    /**
     * Re-sorts the whole list after every add to keep ascending getIdx order; Collections.sort is
     * stable, so items with equal idx keep their insertion order.
     */
    public void addTestItem(TestItem ti) {
        mTestItems.add(ti);
        Collections.sort(mTestItems, new Comparator<TestItem>() {
            @Override
            public int compare(TestItem a, TestItem b) {
                return a.getIdx() - b.getIdx();
            }
        });
    }

    /**
     * Linear scan from the end. testItemGid must not be null because equals is called on it, while
     * an item with a null GID simply does not match.
     */
    public boolean hasTestItem(String testItemGid) {
        for (int i = mTestItems.size() - 1; i >= 0; i--) {
            if (testItemGid.equals(mTestItems.get(i).getGID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the caller's list in place and keeps that same list object, so changes through either
     * reference show in both, and clear empties it too.
     */
    public void setTestItems(List<TestItem> items) {
        Collections.sort(items, new Comparator<TestItem>() {
            @Override
            public int compare(TestItem a, TestItem b) {
                return a.getIdx() - b.getIdx();
            }
        });
        mTestItems = items;
    }

    /**
     * Stops at the first unfinished item; an empty list counts as finished and returns true.
     */
    public boolean isAllTestItemFinish() {
        boolean finish = true;
        for (TestItem ti : mTestItems) {
            if (ti.isNotFinish()) {
                finish = false;
                break;
            }
        }
        return finish;
    }

    public boolean hasTestItems() {
        return mTestItems.size() > 0;
    }

    public List<TestItem> getTestItems() {
        return mTestItems;
    }

    /**
     * Collects items whose type is exactly "开放题"; getChoiceTestItems takes the complement with the
     * same literal, so each item lands in exactly one of the two new lists.
     */
    public List<TestItem> getExtendedTestItems() {
        List<TestItem> eTestItems = new ArrayList<TestItem>();
        for (TestItem mTestItem : mTestItems) {
            if (mTestItem.getType().equals("开放题")) {
                eTestItems.add(mTestItem);
            }
        }
        return eTestItems;
    }

    public List<TestItem> getChoiceTestItems() {
        List<TestItem> eTestItems = new ArrayList<TestItem>();
        for (TestItem mTestItem : mTestItems) {
            if (!mTestItem.getType().equals("开放题")) {
                eTestItems.add(mTestItem);
            }
        }
        return eTestItems;
    }

    public void setUploadStudentAnswer(boolean m) {
        mUploadStudentAnswer = m;
    }

    public boolean getUploadStudentAnswer() {
        return mUploadStudentAnswer;
    }

    public int getForceUploadAnswers() {
        return mForceUploadAnswers;
    }

    public void setForceUploadAnswers(int mForceUploadAnswers) {
        this.mForceUploadAnswers = mForceUploadAnswers;
    }

    public TestTaskType getTestTaskType() {
        return testTaskType;
    }

    public void setTestTaskType(TestTaskType testTaskType) {
        this.testTaskType = testTaskType;
    }

    public TestPaper getTestPaper() {
        return testPaper;
    }

    public void setTestPaper(TestPaper testPaper) {
        this.testPaper = testPaper;
    }

    public List<DisplayChoice> getCorrectionChoices() {
        return correctionChoices;
    }

    /**
     * Never returns null: a null or empty choice list gives an empty list, otherwise the selected
     * GIDs are returned in list order.
     */
    public List<String> getSelectedCorrectionChoiceGIDs() {
        List<String> selectedGIDs = new ArrayList<String>();
        if (correctionChoices != null && correctionChoices.size() > 0) {
            for (DisplayChoice choice : correctionChoices) {
                if (choice.isSelected()) {
                    selectedGIDs.add(choice.getGID());
                }
            }
        }
        return selectedGIDs;
    }

    public void setCorrectionChoices(List<DisplayChoice> correctionChoices) {
        this.correctionChoices = correctionChoices;
    }

    /**
     * Leaves id, testPaper and candidatePageIdxs untouched. taskGID becomes an empty string rather
     * than null, and mTestItems is emptied in place, so any list obtained from getTestItems or
     * passed to setTestItems is emptied as well.
     */
    public void clear() {
        testPaperSize = 0;
        title = "";
        testPaperGID = null;
        taskGID = "";
        items = new ArrayList<TestTaskPaper>();
        isScanning = false;
        hasPrintInfo = false;

        mTestItems.clear();

        mUploadStudentAnswer = false;
        mForceUploadAnswers = -1;

        mode = 0;

        testTaskType = null;
        correctionChoices = null;
    }

    /**
     * Builds JSON by string concatenation with values inserted unescaped. A null testPaperGID is
     * written as the text "null", which parseJSONString maps back to null.
     */
    @Deprecated
    public String toJSONString() {
        String res = "{";
        res += "\"testPaperSize\":" + testPaperSize + ",";
        res += "\"title\":\"" + title + "\",";
        res += "\"testPaperGID\":\"" + testPaperGID + "\",";
        res += "\"taskGID\":\"" + taskGID + "\",";
        res += "\"isScanning\":\"" + isScanning + "\",";
        res += "\"mode\":" + mode + ",";
        // The indices are written as one comma-joined string, so {0,1,2} becomes "0,1,2";
        // parseJSONString ignores this value and rebuilds the indices.
        res += "\"candidatePageIdxs\":\"";
        if (candidatePageIdxs != null) {
            int len = candidatePageIdxs.length;
            for (int i = 0; i < len; i++) {
                res += candidatePageIdxs[i];
                if (i != len - 1) {
                    res += ",";
                }
            }
        }
        res += "\",";

        res += "\"items\":[";
        if (items != null) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                TestTaskPaper item = items.get(i);
                res += item.toJSONString();
                if (i != len - 1) {
                    res += ",";
                }
            }
        }
        res += "],";

        res += "\"hasPrintInfo\":" + hasPrintInfo + ",";

        res += "\"testItems\":[";
        int len = mTestItems.size();
        for (int i = 0; i < len; i++) {
            res += mTestItems.get(i).toJSONString();
            if (i != len - 1) {
                res += ",";
            }
        }
        res += "],";
        res += "\"uploadStudentAnswer\":" + mUploadStudentAnswer + ",";
        res += "\"forceUploadAnswers\":" + mForceUploadAnswers;

        // correctionChoices, id and the foreign objects are not part of the string, so they do not
        // survive a round trip.
        res += "}";
        return res;
    }

    @Deprecated
    private boolean isScanning = false;
    @Deprecated
    private String title;


    /**
     * QR-Code rules
     * 0: accepted by checkQRCode
     */
    @Deprecated
    private int mode = 0;

    /**
     * True only for mode 0, which is the initial value, the value clear sets and the value any
     * parsed task with mode 0 carries.
     */
    @Deprecated
    public static boolean checkQRCode(TestTask task) {
        return task.getMode() == 0;
    }

    @Deprecated
    private boolean hasPrintInfo = false;

    @Deprecated
    public static TestTask parseJSONString(String str) throws JSONException {
        TestTask testTask = new TestTask();
        if (str != null) {
            JSONObject obj = new JSONObject(str);
            boolean isScanning = obj.getBoolean("isScanning");
            testTask.setScanning(isScanning);
            if (isScanning) {
                // Candidate indices are rebuilt as 0 to size-1 rather than read from the string; a
                // size of 3 gives {0,1,2}.
                int testPaperSize = obj.getInt("testPaperSize");
                int[] candidataPageIdxs = new int[testPaperSize];
                for (int i = 0; i < testPaperSize; i++) {
                    candidataPageIdxs[i] = i;
                }
                // Must run before setTestTaskPaper below, because it replaces items with blank
                // placeholders that the parsed papers then overwrite.
                testTask.setTestPaperSize(testPaperSize, candidataPageIdxs);
                String title = obj.getString("title");
                testTask.setTitle(title);
                String testPaperGID = obj.getString("testPaperGID");
                // Undoes toJSONString's writing of a null GID as the text "null".
                if (testPaperGID.equals("null")) {
                    testTask.setTestPaperGID(null);
                } else {
                    testTask.setTestPaperGID(testPaperGID);
                }
                String taskGID = obj.getString("taskGID");
                testTask.setTaskGID(taskGID);

                int mode = obj.getInt("mode");
                testTask.setMode(mode);

                String itemStr = obj.getString("items");
                List<TestTaskPaper> items = TestTaskPaper.parseJSONString(itemStr);
                testTask.setTestTaskPaper(items);
                boolean hasPrintInfo = obj.getBoolean("hasPrintInfo");
                testTask.setHasPrintInfo(hasPrintInfo);

                String testItemStr = obj.getString("testItems");
                List<TestItem> testItems = TestItem.parseJSONString(testItemStr);
                // setTestItems sorts the parsed items by getIdx before storing them.
                testTask.setTestItems(testItems);
                boolean uploadStudentAnswer = obj.getBoolean("uploadStudentAnswer");
                testTask.setUploadStudentAnswer(uploadStudentAnswer);
                int forceUploadAnswers = obj.getInt("forceUploadAnswers");
                testTask.setForceUploadAnswers(forceUploadAnswers);
            }
        } else {
            testTask.setScanning(false);
        }
        return testTask;
    }

}
