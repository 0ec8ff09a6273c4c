/*
 * Keeps a process-wide test task under preparation, together with the task types loaded from the
 * database. Type lookups turn a type GID, or TYPE values, into GID strings joined by the
 * StringUtil.fromCharCode28 separator, and fall back to the first loaded type when a GID is not
 * found. The init and set...PrintInfo methods fill the shared TestTask from a LeftFragmentTestTask
 * or its test paper JSON. They set the page count and page ids, then the items or correction
 * choices, and finally mark the task as having print info and scanning.
 */
package com.lormeza.ehelper.singleton;

import android.content.Context;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.model.DisplayChoice;
import com.lormeza.ehelper.model.GalleyModels;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestItem;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.orm.impl.TestTaskTypeDaoImpl;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestTaskCenter {

    /**
     * Application context, taken when the instance is built; used to open the type DAO.
     */
    private Context context = EHelperApplication.getAppContext();

    private List<TestTaskType> testTaskTypeList;

    /**
     * First row of the loaded type list, or null when the list is null or empty; returned by
     * getTypeByGID when no GID matches.
     */
    private TestTaskType defaultTestTaskType;

    private TestTask testTask;

    private GalleyModels mGalleyModels;

    private static class SingletonHolder {
        private static TestTaskCenter instance = new TestTaskCenter();
    }

    /**
     * Runs once through SingletonHolder, and the null checks always pass here because the fields
     * start null. It also registers the current user with ImageUtil when UserCenter has a user
     * GID.
     */
    private TestTaskCenter() {
        if (testTaskTypeList == null) {
            initTypeList();
        }
        if (testTask == null) {
            testTask = new TestTask();
        }
        if (mGalleyModels == null) {
            mGalleyModels = new GalleyModels();
        }
        String userGID = UserCenter.getInstance().getUserGID();
        if (userGID != null) {
            ImageUtil.setCurrentUser(userGID);
        }
    }

    public static TestTaskCenter getInstance() {
        return SingletonHolder.instance;
    }

    private void initTypeList() {
        testTaskTypeList = TestTaskTypeDaoImpl.getInstance(context).listAll();
        if (testTaskTypeList != null && testTaskTypeList.size() > 0) {
            defaultTestTaskType = testTaskTypeList.get(0);
        }
    }

    /**
     * Linear search by GID; a null or unmatched GID returns defaultTestTaskType, which may be
     * null.
     */
    public TestTaskType getTypeByGID(String GID) {
        TestTaskType testTaskType = null;
        if (GID != null) {
            for (TestTaskType i : testTaskTypeList) {
                if (GID.equals(i.getGID())) {
                    testTaskType = i;
                    break;
                }
            }
        }

        if (testTaskType == null) {
            testTaskType = defaultTestTaskType;
        }
        return testTaskType;
    }

    /**
     * Same joining as getTypeGIDByTypes, but over every loaded type.
     */
    public String getAllTypeGID() {
        String res = "";
        int size = testTaskTypeList.size();
        for (int i = 0; i < size; i++) {
            res += testTaskTypeList.get(i).getGID();
            if (i != size - 1) {
                res += StringUtil.fromCharCode28();
            }
        }

        return res;
    }

    /**
     * Null means no type filter, so all type GIDs are returned.
     */
    public String getTypeGIDByType(TestTaskType.TYPE type) {
        if (type == null) {
            return getAllTypeGID();
        } else {
            List<TestTaskType.TYPE> types = new ArrayList<>();
            types.add(type);

            return getTypeGIDByTypes(types);
        }
    }

    /**
     * Appends the separator after every matching GID and then trims the last one. For example,
     * types [X] over loaded g1(X), g2(Y), g3(X) give g1+sep+g3+sep, which is cut to g1+sep+g3.
     * Null or empty types, or no matches, give an empty string.
     */
    public String getTypeGIDByTypes(List<TestTaskType.TYPE> types) {
        String res = "";
        if (types != null && types.size() > 0) {
            for (int i = 0, size = testTaskTypeList.size(); i < size; i++) {
                TestTaskType testTaskType = testTaskTypeList.get(i);
                if (types.contains(testTaskType.getType())) {
                    res += testTaskType.getGID();
                    res += StringUtil.fromCharCode28();
                }
            }

            if (res.length() > 0) {
                // Trims by the separator's full length, so a separator longer than one char is
                // removed completely.
                int end = res.length() - StringUtil.fromCharCode28().length();
                res = res.substring(0, end);
            }
        }
        return res;
    }

    public TestTask getTestTask() {
        if (testTask == null) {
            testTask = new TestTask();
        }
        return testTask;
    }

    public void setTestTask(TestTask testTask) {
        this.testTask = testTask;
    }

    public void setGalleyModels(GalleyModels gm) {
        this.mGalleyModels = gm;
    }

    public GalleyModels getGalleyModels() {
        if (null == mGalleyModels) {
            mGalleyModels = new GalleyModels();
        }
        return this.mGalleyModels;
    }

    /**
     * Resets the shared task and fills it from the list entry; pages are numbered from zero, so
     * total_page 3 gives page ids {0, 1, 2}.
     */
    public void initTaskPrintInfo(LeftFragmentTestTask ht) {
        if (null == testTask) {
            testTask = new TestTask();
        }
        testTask.clear();
        int num = ht.getTotal_page();
        int[] candiDataPageIds = new int[num];
        for (int i = 0; i < num; i++) {
            candiDataPageIds[i] = i;
        }
        testTask.setTestPaperSize(num, candiDataPageIds);
        testTask.setForceUploadAnswers(ht.getForce_upload_answers());

        testTask.setTaskGID(ht.getTestTaskGID());

        testTask.setTitle(ht.getName());
        testTask.setTestPaperGID(ht.getTestPaperGID());
        testTask.setTestTaskType(ht.getTestTaskType());
    }

    /**
     * Unparseable test paper JSON leaves the object null, which the overload below treats as no
     * items and zero pages.
     */
    public void setHomeWorkPrintInfoToTestTask(LeftFragmentTestTask homework) {
        JSONObject object = null;
        try {
            object = new JSONObject(homework.getTestPaper());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setHomeWorkPrintInfoToTestTask(object);
    }

    /**
     * Adds items to the current task without clearing it, so it builds on what initTaskPrintInfo
     * set; the task is flagged even when parsing fails.
     */
    public void setHomeWorkPrintInfoToTestTask(JSONObject testItemsPrintObj) {
        TestTaskCenter testTaskCenter = TestTaskCenter.getInstance();
        TestTask mTestTask = testTaskCenter.getTestTask();

        try {
            if (testItemsPrintObj != null) {
                JSONArray item_details = testItemsPrintObj.getJSONArray("items");
                for (int i = 0, len = item_details.length(); i < len; i++) {
                    // Per-item catch: a malformed item is skipped and the rest still load.
                    try {

                        JSONObject itemObj = item_details.getJSONObject(i);
                        String type = itemObj.getJSONObject("test_item_type").getString("name");

                        // A missing "optional" key defaults to 0.
                        int optional = 0;
                        if (itemObj.has("optional")) {
                            optional = itemObj.getInt("optional");
                        }

                        // Only the six listed item type names become TestItems; other items are
                        // ignored.
                        if (type.equals("单选题") || type.equals("多选题")
                            || type.equals("判断题") || type.equals("选择题")
                            || type.equals("不定项选择题") || type.equals("开放题")) {

                            String testItemGid = itemObj.getString("test_item");

                            // Items whose GID the task already has are skipped, so duplicates in
                            // the JSON or repeated calls add nothing.
                            if (!mTestTask.hasTestItem(testItemGid)) {
                                TestItem ti = new TestItem();
                                ti.setGID(testItemGid);
                                ti.setIdx(itemObj.getInt("idx"));
                                // The display index starts equal to the JSON idx.
                                ti.setDisplayIdx(itemObj.getInt("idx"));
                                ti.setResources("");
                                ti.setType(type);
                                ti.setOptional(optional);
                                mTestTask.addTestItem(ti);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A missing total_page or items key throws to the outer catch, which skips
            // setTestPaperSize but still sets the flags below.
            int total_page;
            if (testItemsPrintObj != null) {
                total_page = testItemsPrintObj.getInt("total_page");
            } else {
                total_page = 0;
            }
            int[] candiDataPageIds = new int[total_page];
            for (int i = 0; i < total_page; i++) {
                candiDataPageIds[i] = i;
            }

            mTestTask.setTestPaperSize(total_page, candiDataPageIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try, so the flags are set whatever the JSON held.
        mTestTask.setHasPrintInfo(true);
        mTestTask.setScanning(true);
    }


    /**
     * Correction tasks carry choices instead of items; their page size is set to zero pages with
     * an empty id array.
     */
    public void setCorrectedPrintInfoToTestTask(LeftFragmentTestTask ht) {
        JSONObject testItemsPrintObj = null;
        try {
            testItemsPrintObj = new JSONObject(ht.getTestPaper());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TestTaskCenter testTaskCenter = TestTaskCenter.getInstance();
        TestTask mTestTask = testTaskCenter.getTestTask();

        try {
            // Labels for the generated choices come from string resources.
            String displayItemName = EHelperApplication.getAppContext().getResources().getString(R.string.activity_correction_choice_display_item_name);
            String displayDetailName = EHelperApplication.getAppContext().getResources().getString(R.string.activity_correction_choice_display_detail_name);

            List<DisplayChoice> correctionChoices = DisplayChoice.generateCorrectionChoiceFromJSONString(TestTaskType.TYPE.CORRECTION,
                testItemsPrintObj, displayItemName, displayDetailName);
            mTestTask.setCorrectionChoices(correctionChoices);

            int total_page = 0;
            int[] candiDataPageIds = new int[total_page];
            mTestTask.setTestPaperSize(total_page, candiDataPageIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mTestTask.setHasPrintInfo(true);
        mTestTask.setScanning(true);
    }
}
