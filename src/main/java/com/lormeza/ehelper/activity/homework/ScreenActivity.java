/*
 * Lets the user pick filters for a task list (task type, submit statuses, courses, a date range
 * and a sort order), then writes them into the ScreenCenter singleton and calls its screen()
 * before leaving. initView builds every grid, reads the type labels and registers this activity as
 * ScreenCenter's course and deadline callback. initData must run after it, because it uses those
 * labels and adapters to restore the current selections. The date fields startDate, endDate,
 * minDate and maxDate are shared by the picker listener, both callbacks and the default button.
 * Back leaves without calling screen(), so nothing chosen here reaches ScreenCenter.
 */
package com.lormeza.ehelper.activity.homework;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;
import com.lormeza.ehelper.adapter.CourseAdapter;
import com.lormeza.ehelper.adapter.SubmitStatusAdapter;
import com.lormeza.ehelper.adapter.TestTaskTypeAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.SubmitStatus;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.singleton.ScreenCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.item.ItemRadio;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own views, the item listener for the submit grid, and the
 * course and deadline callback for ScreenCenter; the two callback registrations happen in
 * initCourseList and initDeadline.
 */
public class ScreenActivity extends BaseFragmentActivity implements View.OnClickListener, ScreenCenter.CourseUpdateCallBack, AdapterView.OnItemClickListener,
        ScreenCenter.DeadlineUpdateCallBack {
    private static String TAG = ScreenActivity.class.getName();

    /**
     * Cleared and refilled by getCourseList rather than reassigned, so the list handed to
     * CourseAdapter at construction is the one that changes; onCourseUpdate then calls
     * notifyDataSetChanged.
     */
    private List<TeacherCourse> courses = new ArrayList<>();
    private CourseAdapter courseAdapter;

    private SubmitStatusAdapter submitStatusAdapter;

    /**
     * Holds the two sort items. updateSelectedItem marks the one whose id matches and records it
     * in selectedItemRadio; an id that matches neither deselects both but leaves selectedItemRadio
     * as it was.
     */
    final List<ItemRadio> itemRadioList = new ArrayList<>();
    private ItemRadio selectedItemRadio = null;

    private TestTaskTypeAdapter testTaskTypeAdapter;
    /**
     * Loaded from resources in initView. screen and initData map between these texts and
     * TestTaskType.TYPE by string equality, so the adapter's selection must be one of these exact
     * strings.
     */
    private String testTaskTypeAll;
    private String testTaskTypeHomework;
    private String testTaskTypeTest;
    private String testTaskTypeCorrection;

    /**
     * Holds copies of ScreenCenter's statuses, made in initSubmitList; onItemClick edits these
     * copies only.
     */
    private List<SubmitStatus> submitStatusList = new ArrayList<>();

    private TextView tvStartYear;
    private TextView tvStartMonth;
    private TextView tvStartDay;
    private TextView tvEndYear;
    private TextView tvEndMonth;
    private TextView tvEndDay;

    /**
     * The range currently shown; onDeadlineUpdate keeps it inside minDate..maxDate with start not
     * after end.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Bounds read from UserCenter in onDeadlineUpdate and deadlineToDefault. isDefaultDeadline
     * dereferences them, so one of those two must have run before updateDeadline is called.
     */
    private Date minDate;
    private Date maxDate;

    /**
     * Assigned only in showDateTimePicker, just before the builder reads them.
     */
    private Date pickerMinDate;
    private Date pickerMaxDate;
    private Date initDate;

    /**
     * Set by showDateTimePicker before the picker opens, and read by the listener when a date
     * comes back, so it tells which end the picked date replaces.
     */
    private DEADLINE_TYPE deadlineType = DEADLINE_TYPE.DEADLINE_START;
    private Button btnDeadlineDefault;
    private ScrollView mScrollView;
    /**
     * Receives the picked day, passes it through DateUtil.dateToString and then the start or end
     * conversion (chosen by deadlineType), and stores the result in startDate or endDate.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // If the conversion throws, the date field keeps its old value; the trace is printed
            // and the picked date is dropped.
            try {
                if (deadlineType == DEADLINE_TYPE.DEADLINE_END) {
                    endDate = DateUtil.getEndGregorianTime(DateUtil.dateToString(date));
                } else {
                    startDate = DateUtil.getStartGregorianTime(DateUtil.dateToString(date));
                }

                // Both ends are redrawn, not just the one that changed. Each call also recolours
                // the default button from the whole range.
                updateDeadline(DEADLINE_TYPE.DEADLINE_START, startDate);
                updateDeadline(DEADLINE_TYPE.DEADLINE_END, endDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.activity_screen);

        // initData reads the label strings and adapters that initView creates, so this order must
        // stay.
        initView();
        initData();
    }

    @Override
    protected void changeSystemStatus(){
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every id before the switch. The title bar, the default button and
        // the two deadline rows all register this activity in initView and initDeadline, so their
        // clicks arrive here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_screen_deadline_default:
                deadlineToDefault();
                break;
            case R.id.ll_screen_deadline_start:
                showDateTimePicker(DEADLINE_TYPE.DEADLINE_START);
                break;
            case R.id.ll_screen_deadline_end:
                showDateTimePicker(DEADLINE_TYPE.DEADLINE_END);
                break;
            case R.id.typeface_confirm:
                screen();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the selected label into a type. The "all" label gives null. A label matching none of
     * the four leaves the initial HOMEWORK value.
     */
    private void screen() {
        String testTaskTypeName = testTaskTypeAdapter.getSelectTestTaskType();
        TestTaskType.TYPE testTaskType = TestTaskType.TYPE.HOMEWORK;
        if (testTaskTypeAll.equals(testTaskTypeName)) {
            testTaskType = null;
        } else if (testTaskTypeHomework.equals(testTaskTypeName)) {
            testTaskType = TestTaskType.TYPE.HOMEWORK;
        } else if (testTaskTypeTest.equals(testTaskTypeName)) {
            testTaskType = TestTaskType.TYPE.TEST;
        } else if (testTaskTypeCorrection.equals(testTaskTypeName)) {
            testTaskType = TestTaskType.TYPE.CORRECTION;
        }

        ScreenCenter.getInstance().setTestTaskType(testTaskType);
        // Hands over the list of copies edited in onItemClick, along with the GIDs reported by the
        // course adapter.
        ScreenCenter.getInstance().setSubmitStatusList(submitStatusList);
        ScreenCenter.getInstance().setCoursesGID(courseAdapter.getSelectCourseGID());

        ScreenCenter.getInstance().setStartDate(startDate);
        ScreenCenter.getInstance().setEndDate(endDate);

        // With no sort item recorded, start time is used. A recorded item with any other id skips
        // setSortBy, so ScreenCenter keeps its previous order.
        if (selectedItemRadio != null) {
            if (selectedItemRadio.getId() == R.id.ll_item_sort_by_start_time) {
                ScreenCenter.getInstance().setSortBy(ScreenCenter.SortBy.SORT_BY_START_TIME);
            } else if (selectedItemRadio.getId() == R.id.ll_item_sort_by_deadline) {
                ScreenCenter.getInstance().setSortBy(ScreenCenter.SortBy.SORT_BY_DEADLINE);
            }
        } else {
            ScreenCenter.getInstance().setSortBy(ScreenCenter.SortBy.SORT_BY_START_TIME);
        }

        // Called only after every setter above, so the filtering sees the complete new set of
        // choices.
        ScreenCenter.getInstance().screen();

        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();

            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void initView() {
        // The title bar is optional here; without it the confirm id never gets a listener, and
        // screen() cannot be reached from this screen.
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back),
                    getString(R.string.activity_screen_title),
                    getString(R.string.activity_screen_confirm));
            titleBar.setOnClickListener(this);
        }

        mScrollView = (ScrollView) findViewById(R.id.sv_screen_scrollview);
        TextView tvTestTaskTypeSelect = (TextView) findViewById(R.id.tv_screen_test_task_type_select);
        TextView tvSubmitSelect = (TextView) findViewById(R.id.tv_screen_submit_select);
        TextView tvCourseSelect = (TextView) findViewById(R.id.tv_screen_course_select);
        TextView tvDeadline = (TextView) findViewById(R.id.tv_screen_deadline);
        btnDeadlineDefault = (Button) findViewById(R.id.btn_screen_deadline_default);
        btnDeadlineDefault.setOnClickListener(this);

        TextView tvSort = (TextView) findViewById(R.id.tv_screen_sort);
        // All section headings and the default button get the same scaled text size.
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42,
                tvTestTaskTypeSelect,
                tvSubmitSelect, tvCourseSelect, tvSort,
                tvDeadline, btnDeadlineDefault);

        // Only the first heading uses PopupScreenTitlePT on top; the later headings use
        // ScreenTitlePT. The button also gets right padding.
        DeviceSizeUtil.getInstance().setPadding(Scale.PopupScreenTitlePL,
                Scale.PopupScreenTitlePT, 0, Scale.PopupScreenTitlePB,
                tvTestTaskTypeSelect);
        DeviceSizeUtil.getInstance().setPadding(Scale.PopupScreenTitlePL,
                Scale.ScreenTitlePT, 0, Scale.PopupScreenTitlePB,
                tvSubmitSelect, tvCourseSelect, tvSort, tvDeadline);
        DeviceSizeUtil.getInstance().setPadding(Scale.PopupScreenTitlePL,
                Scale.ScreenTitlePT, Scale.PopupScreenTitlePL, Scale.PopupScreenTitlePB,
                btnDeadlineDefault);

        // The list order becomes the grid order: all, homework, test, correction. These four
        // entries fill the single row of four columns set in initTestTaskType.
        List<String> testTaskTypeList = new ArrayList<>();
        testTaskTypeAll = getResources().getString(R.string.activity_screen_test_task_type_all);
        testTaskTypeHomework = getResources().getString(R.string.activity_screen_test_task_type_homework);
        testTaskTypeTest = getResources().getString(R.string.activity_screen_test_task_type_test);
        testTaskTypeCorrection = getResources().getString(R.string.activity_screen_test_task_type_correction);
        testTaskTypeList.add(testTaskTypeAll);
        testTaskTypeList.add(testTaskTypeHomework);
        testTaskTypeList.add(testTaskTypeTest);
        testTaskTypeList.add(testTaskTypeCorrection);

        // initCourseList and initDeadline register this activity as ScreenCenter's callbacks,
        // after the adapter and text views those callbacks use have been created.
        initTestTaskType(testTaskTypeList);
        initSubmitList();
        initCourseList();
        initDeadline();
        initSortView();
    }

    private void initData() {
        // A null stored type shows as the "all" label, matching how screen() stores "all" as null.
        TestTaskType.TYPE testTaskType = ScreenCenter.getInstance().getTestTaskType();
        String testTaskTypeName = testTaskTypeAll;

        if (testTaskType != null) {
            switch (testTaskType) {
                case HOMEWORK:
                    testTaskTypeName = testTaskTypeHomework;
                    break;
                case TEST:
                    testTaskTypeName = testTaskTypeTest;
                    break;
                case CORRECTION:
                    testTaskTypeName = testTaskTypeCorrection;
                    break;
                default:
                    testTaskTypeName = testTaskTypeAll;
                    break;
            }
        }
        testTaskTypeAdapter.setSelectTestTaskType(testTaskTypeName);

        // The course and date views are filled through onCourseUpdate and onDeadlineUpdate, not by
        // code in this method.
        ScreenCenter.getInstance().updateScreenData();

        ScreenCenter.SortBy sortBy = ScreenCenter.getInstance().getSortBy();
        // Overrides the start-time selection that initSortView made, with the order stored in
        // ScreenCenter.
        switch (sortBy) {
            case SORT_BY_START_TIME:
                updateSelectedItem(R.id.ll_item_sort_by_start_time);
                break;
            case SORT_BY_DEADLINE:
                updateSelectedItem(R.id.ll_item_sort_by_deadline);
                break;
            default:
                updateSelectedItem(R.id.ll_item_sort_by_start_time);
                break;
        }

        if (mScrollView != null) {
            // Posting the scroll lets it run on a later turn of the main thread, after the views
            // built above have been laid out, so the screen opens at the top.
            mScrollView.post(new Runnable() {
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Starts with the start-time item selected so one is always marked; initData later applies the
     * stored order. Both items share one listener that forwards the clicked id.
     */
    private void initSortView() {
        ItemRadio itemStartTime = (ItemRadio) findViewById(R.id.ll_item_sort_by_start_time);
        DeviceSizeUtil.getInstance().setPadding(0, Scale.ScreenFirstPT, 0, 0, itemStartTime);
        ItemRadio itemDeadLine = (ItemRadio) findViewById(R.id.ll_item_sort_by_deadline);
        itemRadioList.add(itemStartTime);
        itemRadioList.add(itemDeadLine);

        updateSelectedItem(itemStartTime.getId());

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectedItem(v.getId());
            }
        };

        for (ItemRadio temp : itemRadioList) {
            temp.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Keeps at most one sort item selected by setting each item's state in a single pass.
     */
    public void updateSelectedItem(int rid) {
        for (ItemRadio temp : itemRadioList) {
            if (rid == temp.getId()) {
                temp.changeSelected(true);
                selectedItemRadio = temp;
            } else {
                temp.changeSelected(false);
            }
        }
    }

    /**
     * The grid always has four columns; widths, spacing and padding are scale units converted by
     * DeviceSizeUtil.
     */
    private void initTestTaskType(List<String> testTaskTypeList) {
        GridView gvTestTaskType = (GridView) findViewById(R.id.gv_screen_test_task_type_list);
        testTaskTypeAdapter = new TestTaskTypeAdapter(this, testTaskTypeList);
        gvTestTaskType.setAdapter(testTaskTypeAdapter);

        int plr = Scale.PopupScreenCourseGridPLR;
        DeviceSizeUtil.getInstance().setPadding(plr, Scale.ScreenCourseGridPT, plr, Scale.PopupScreenCourseGridPB, gvTestTaskType);

        int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridHoriSpacing);
        int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridVerSpacing);
        int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseItemWFour);
        int numColumns = 4;

        gvTestTaskType.setNumColumns(numColumns);
        gvTestTaskType.setColumnWidth(columnWidth);
        gvTestTaskType.setHorizontalSpacing(horizontalSpacing);
        gvTestTaskType.setVerticalSpacing(verticalSpacing);
    }

    private void initSubmitList() {
        // Copies of the statuses are kept in a list owned by this activity. Toggles made here reach
        // ScreenCenter only through setSubmitStatusList in screen().
        for (SubmitStatus status : ScreenCenter.getInstance().getSubmitStatusList()) {
            submitStatusList.add(new SubmitStatus(status.isSelected(), status.getType(), status.getTitle(), status.getStatusName()));
        }
        submitStatusAdapter = new SubmitStatusAdapter(this, submitStatusList);
        GridView gvSubmit = (GridView) findViewById(R.id.gv_screen_submit_list);
        // Blocking descendant focus lets the GridView itself take item clicks, so onItemClick
        // fires even though each cell holds a checkbox.
        gvSubmit.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        gvSubmit.setAdapter(submitStatusAdapter);
        gvSubmit.setOnItemClickListener(this);
        gvSubmit.setVisibility(View.VISIBLE);

        int plr = Scale.PopupScreenCourseGridPLR;
        DeviceSizeUtil.getInstance().setPadding(0, Scale.ScreenFirstPT, 0, 0, gvSubmit);
        int horizontalSpacing = 0;
        int verticalSpacing = 0;
        // Each column is half of Scale.HSPMW, converted to pixels; spacing is zero in both
        // directions.
        int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HSPMW/2);

        gvSubmit.setColumnWidth(columnWidth);
        gvSubmit.setHorizontalSpacing(horizontalSpacing);
        gvSubmit.setVerticalSpacing(verticalSpacing);
    }

    private void initCourseList() {
        // The list must be filled before the adapter is built from it.
        getCourseList();

        // Always true here, so the three-column width set below is always replaced by the
        // four-column width.
        boolean isFourColumns = true;

        courseAdapter = new CourseAdapter(this, courses, isFourColumns);
        GridView gvCourse = (GridView) findViewById(R.id.gv_screen_course_list);
        gvCourse.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        gvCourse.setAdapter(courseAdapter);
        gvCourse.setVisibility(View.VISIBLE);

        int plr = Scale.PopupScreenCourseGridPLR;
        DeviceSizeUtil.getInstance().setPadding(plr, Scale.ScreenCourseGridPT, plr, Scale.PopupScreenCourseGridPB, gvCourse);
        int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridHoriSpacing);
        int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridVerSpacing);
        int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseItemW);
        int numColumns = 3;

        if (isFourColumns) {
            columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseItemWFour);
            numColumns = 4;
        }

        gvCourse.setNumColumns(numColumns);
        gvCourse.setColumnWidth(columnWidth);
        gvCourse.setHorizontalSpacing(horizontalSpacing);
        gvCourse.setVerticalSpacing(verticalSpacing);
        // Registered last, after courseAdapter exists, because onCourseUpdate uses it.
        ScreenCenter.getInstance().setCourseUpdateCallBack(this);
    }

    private void initDeadline() {
        LinearLayout llStart = (LinearLayout) findViewById(R.id.ll_screen_deadline_start);
        LinearLayout llEnd = (LinearLayout) findViewById(R.id.ll_screen_deadline_end);
        int plr = Scale.PopupScreenCourseGridPLR;
        int ptb = Scale.ScreenDeadlinePTB;
        // Only the start row gets the extra ScreenFirstPT top padding; both rows are indented by
        // twice the grid padding.
        DeviceSizeUtil.getInstance().setPadding(plr * 2, Scale.ScreenFirstPT + ptb, 0, ptb, llStart);
        DeviceSizeUtil.getInstance().setPadding(plr * 2, ptb, 0, ptb, llEnd);

        llStart.setOnClickListener(this);
        llEnd.setOnClickListener(this);

        TextView tvDesc = (TextView) findViewById(R.id.tv_screen_deadline_desc);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, tvDesc);
        DeviceSizeUtil.getInstance().setPadding(plr * 2, 0, 0, 0, tvDesc);

        TextView tvStart = (TextView) findViewById(R.id.tv_screen_deadline_start);
        tvStartYear = (TextView) findViewById(R.id.tv_screen_deadline_start_year);
        tvStartMonth = (TextView) findViewById(R.id.tv_screen_deadline_start_month);
        tvStartDay = (TextView) findViewById(R.id.tv_screen_deadline_start_day);

        TextView tvEnd = (TextView) findViewById(R.id.tv_screen_deadline_end);
        tvEndYear = (TextView) findViewById(R.id.tv_screen_deadline_end_year);
        tvEndMonth = (TextView) findViewById(R.id.tv_screen_deadline_end_month);
        tvEndDay = (TextView) findViewById(R.id.tv_screen_deadline_end_day);

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize50,
                tvStart, tvStartYear, tvStartMonth, tvStartDay,
                tvEnd, tvEndYear, tvEndMonth, tvEndDay);

        // Year fields are 260 scale units wide and the month and day fields 210.
        DeviceSizeUtil.getInstance().setWidth(260, tvStartYear, tvEndYear);
        DeviceSizeUtil.getInstance().setWidth(210, tvStartMonth, tvStartDay, tvEndMonth, tvEndDay);

        // Registered after the six date text views are assigned, because onDeadlineUpdate writes
        // into them through updateDeadline.
        ScreenCenter.getInstance().setDeadlineUpdateCallBack(this);
    }

    private void getCourseList() {
        // Rebuilds the list: an "all courses" entry with GID "-1" comes first whenever
        // ScreenCenter's all-course GID is not the empty string (null also passes this test), then
        // the user's courses. For example, with three user courses the grid gets four entries.
        courses.clear();

        TeacherCourse course = new TeacherCourse();
        String courseGID = ScreenCenter.getInstance().getAllCourseGID();
        if (!"".equals(courseGID)) {
            course.setGID("-1");
            course.setName(getString(R.string.activity_screen_all_course));
            courses.add(course);
        }

        courses.addAll(UserCenter.getInstance().getCourses());
    }

    @Override
    public void onCourseUpdate(String courseGID) {
        getCourseList();
        courseAdapter.setSelectCourseGID(courseGID);
        courseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeadlineUpdate(Date startDate, Date endDate) {
        try {
            minDate = UserCenter.getInstance().getMinDate();
            maxDate = UserCenter.getInstance().getMaxDate();

            if (startDate == null || startDate.compareTo(minDate) == -1) {
                this.startDate = minDate;
            } else if (startDate.compareTo(maxDate) == 1) {
                this.startDate = maxDate;
            } else {
                this.startDate = startDate;
            }

            if (endDate == null || endDate.compareTo(maxDate) == 1) {
                this.endDate = maxDate;
            } else if (endDate.compareTo(minDate) == -1) {
                this.endDate = minDate;
            } else {
                this.endDate = endDate;
            }

            // After clamping, the start can still be later than the end. Swapping the two keeps
            // start <= end, which showDateTimePicker relies on for its picker limits.
            if (this.startDate.compareTo(this.endDate) == 1) {
                Date tempDate = this.startDate;
                this.startDate = this.endDate;
                this.endDate = tempDate;
            }


            updateDeadline(DEADLINE_TYPE.DEADLINE_START, this.startDate);
            updateDeadline(DEADLINE_TYPE.DEADLINE_END, this.endDate);
        } catch (Exception e) {
        }
    }

    private void updateDeadline(DEADLINE_TYPE type, Date date) throws Exception{
        // Splits the date into year, month and day through DateUtil.get and writes the three parts
        // to the start or end fields.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        if (type == DEADLINE_TYPE.DEADLINE_START) {
            tvStartYear.setText(DateUtil.get(cal, Calendar.YEAR));
            tvStartMonth.setText(DateUtil.get(cal, Calendar.MONTH));
            tvStartDay.setText(DateUtil.get(cal, Calendar.DAY_OF_MONTH));
        } else if (type == DEADLINE_TYPE.DEADLINE_END) {
            tvEndYear.setText(DateUtil.get(cal, Calendar.YEAR));
            tvEndMonth.setText(DateUtil.get(cal, Calendar.MONTH));
            tvEndDay.setText(DateUtil.get(cal, Calendar.DAY_OF_MONTH));
        }

        // The default button is grey when the range equals the full bounds, and shows the theme
        // colour when the user has narrowed it.
        if (isDefaultDeadline()) {
            btnDeadlineDefault.setTextColor(EHelperApplication.getAppContext().getResources().getColor(R.color.hint_color_gray));
        } else {
            btnDeadlineDefault.setTextColor(EHelperApplication.getAppContext().getResources().getColor(R.color.theme_color));
        }
    }

    private boolean isDefaultDeadline() {
        // True only when both ends match the bounds to the millisecond, since Date.compareTo
        // compares epoch milliseconds.
        return minDate.compareTo(startDate) == 0 && maxDate.compareTo(endDate) == 0;
    }

    private enum DEADLINE_TYPE {DEADLINE_START, DEADLINE_END}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks whether any status other than the clicked one is selected. If none is, nothing
        // changes and a toast is shown, so at least one status always stays selected. For example,
        // with A selected and B not: clicking A shows the toast, while clicking B toggles it on.
        boolean isOnlySelf = true;
        SubmitStatus submitStatus = null;
        SubmitStatusAdapter.ViewHolder viewHolder;

        for (int i = 0; i < submitStatusList.size(); i++) {
            if (position != i) {
                if (submitStatusList.get(i).isSelected()) {
                    isOnlySelf = false;
                }
            } else {
                submitStatus = submitStatusList.get(i);
            }
        }

        if (isOnlySelf) {
            ToastUtil.showShortToast(getString(R.string.activity_screen_submit_status_not_null));
        } else {
            if (submitStatus != null) {
                viewHolder = (SubmitStatusAdapter.ViewHolder) view.getTag();
                // Toggles the cell's checkbox and stores the state it returns into the copied
                // status, keeping the model and the view in step.
                submitStatus.setIsSelected(viewHolder.baseCheckBox.changeSelected());
            }
        }
    }

    /**
     * The end picker is limited to startDate..maxDate and the start picker to minDate..endDate, so
     * a picked date cannot cross the other end. The picker shows dates only and opens on the
     * current value of the chosen end.
     */
    private void showDateTimePicker(DEADLINE_TYPE deadlineType) {
        this.deadlineType = deadlineType;

        String dateTitle;

        if (this.deadlineType == DEADLINE_TYPE.DEADLINE_END) {
            pickerMinDate = startDate;
            pickerMaxDate = maxDate;
            initDate = endDate;
            dateTitle = EHelperApplication.getAppContext().getResources().getString(R.string.screen_popup_deadline_end_time);
        } else {
            pickerMinDate = minDate;
            pickerMaxDate = endDate;
            initDate = startDate;
            dateTitle = EHelperApplication.getAppContext().getResources().getString(R.string.screen_popup_deadline_start_time);
        }

        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(initDate)
                .setMinDate(pickerMinDate)
                .setMaxDate(pickerMaxDate)
                .setOnlyShowDate(true)
                .setDateTitle(dateTitle)
                .build()
                .show();
    }

    /**
     * Reloads the bounds from UserCenter and widens the range to them. Because the range then
     * equals the bounds, updateDeadline turns the button grey. Exceptions leave the fields as far
     * as they were set.
     */
    private void deadlineToDefault() {
        try {
            minDate = UserCenter.getInstance().getMinDate();
            maxDate = UserCenter.getInstance().getMaxDate();

            startDate = minDate;
            endDate = maxDate;

            updateDeadline(DEADLINE_TYPE.DEADLINE_START, startDate);
            updateDeadline(DEADLINE_TYPE.DEADLINE_END, endDate);
        } catch (Exception e) {
        }
    }
}
