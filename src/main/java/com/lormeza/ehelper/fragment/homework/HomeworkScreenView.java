/*
 * Builds and drives a full-screen filter popup for homework, where one radio group picks a
 * submission status and a grid of courses picks a subject. The constructor inflates the layout
 * once and wires every listener. showPopupWindows loads the last confirmed choices back into the
 * UI and then shows or hides the window. The confirm button copies the UI choices into
 * submitStatus and courseGID before reporting true to the isConfirm listener. Callers then read
 * the confirmed filter through getSubmitStatus and getCourseGID, which turn it into value strings
 * joined by a separator, with courses taken from UserCenter and rebuilt on each show.
 */
package com.lormeza.ehelper.fragment.homework;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.CourseAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.view.item.ItemRadio;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 已传作业 PopUpWindow  以前使用popUpView作为筛选，目前没有使用！
 */
@Deprecated
public class HomeworkScreenView {
    private Activity activity;
    /**
     * Created once in initPopupWindows; the null check there stops a later call from building it
     * again.
     */
    private PopupWindow mPop;
    private CourseAdapter courseAdapter;
    /**
     * Backing list for courseAdapter; getCourseList clears and refills this same instance instead
     * of assigning a new list.
     */
    private List<TeacherCourse> courses = new ArrayList<>();
    /**
     * Last confirmed status filter, written only by the confirm button; it starts as ALL and is
     * what showPopupWindows puts back into the radio group.
     */
    private SubmitStatus submitStatus = SubmitStatus.ALL;
    /**
     * Last confirmed course GID taken from the adapter; in getCourseGID, both null and "-1" mean
     * every course.
     */
    private String courseGID = null;
    /**
     * Kept so that each show can scroll the content back to the top.
     */
    private ScrollView mScrollView;

    public enum SubmitStatus {
        ALL,
        SUBMITTED,
        MARKED,
        UNMARKED,
        NOT_SUBMIT
    }

    /**
     * Gets false when the header area is tapped and on every call to showPopupWindows, and true
     * after a confirm.
     */
    private Response.Listener<Boolean> isConfirm;
    /**
     * Radio items in the order All, Submitted, Marked, Unmarked, Not submitted; index 0, the All
     * item, is the fallback used by showPopupWindows.
     */
    final List<ItemRadio> itemRadioList = new ArrayList<>();
    /**
     * Item marked in the UI right now, which can differ from submitStatus until confirm is
     * pressed.
     */
    private ItemRadio selectedItemRadio = null;


    /**
     * isConfirm is stored before initPopupWindows runs because the listeners built there call it.
     */
    public HomeworkScreenView(Activity activity, Response.Listener<Boolean> isConfirm) {
        this.activity = activity;
        this.isConfirm = isConfirm;
        initPopupWindows();
    }

    //初始化PopUpView
    private void initPopupWindows() {
        // The guard keeps the view, the listeners and itemRadioList from being built twice;
        // otherwise itemRadioList would gain duplicate entries.
        if (mPop == null) {
            //获得View
            View popView = activity.getLayoutInflater().inflate(R.layout.popup_screen_homework, null);
            //将view添加进popUpWindow中
            mPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //不能点击消失，需外部做处理
            mPop.setOutsideTouchable(false);
            //设置背景
            mPop.setBackgroundDrawable(new ColorDrawable(
                    EHelperApplication.getAppContext().getResources()
                            .getColor(R.color.test_color)));
            //动画
            mPop.setAnimationStyle(R.style.PopupWindowsAnimStyle);
            mScrollView = (ScrollView) popView.findViewById(R.id.sv_popup_screen_scrollview);
            LinearLayout llPopup = (LinearLayout) popView.findViewById(R.id.li_header_layout);
            // Tapping the header area counts as cancel: the window closes and the listener gets
            // false, while submitStatus and courseGID keep their last confirmed values.
            llPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    isConfirm.onResponse(false);
                }


            });

            //筛选作业界面“确定”按钮
            Button btnConfirm = (Button) popView.findViewById(R.id.btn_popup_screen_confirm);
            DeviceSizeUtil.getInstance().setHeight(Scale.PopupScreenConfirmH, btnConfirm);
            DeviceSizeUtil.getInstance().setPadding(Scale.PopupScreenConfirmPLR, 0, Scale.PopupScreenConfirmPLR, 0, btnConfirm);
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, btnConfirm);
            btnConfirm.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The course choice is read from the adapter only at confirm time.
                            courseGID = courseAdapter.getSelectCourseGID();
                            // No selection, or the All item, gives ALL; an id that matches none of
                            // the five items leaves submitStatus unchanged.
                            if (selectedItemRadio == null ||
                                    selectedItemRadio.getId() == R.id.ll_item_all_submit) {
                                submitStatus = SubmitStatus.ALL;
                            } else {
                                if (selectedItemRadio.getId() == R.id.ll_item_submitted) {
                                    submitStatus = SubmitStatus.SUBMITTED;
                                } else if (selectedItemRadio.getId() == R.id.ll_item_marked) {
                                    submitStatus = SubmitStatus.MARKED;
                                } else if (selectedItemRadio.getId() == R.id.ll_item_unmarked) {
                                    submitStatus = SubmitStatus.UNMARKED;
                                } else if (selectedItemRadio.getId() == R.id.ll_item_not_submit) {
                                    submitStatus = SubmitStatus.NOT_SUBMIT;
                                }
                            }
                            // Dismiss runs before the callback, so the listener runs with the
                            // window already closed.
                            dismiss();
                            isConfirm.onResponse(true);
                        }
                    }
            );
            //筛选作业界面“筛选内容”标题
            TextView tvSubmitSelect = (TextView) popView.findViewById(R.id.tv_popup_screen_submit_select);
            //筛选作业界面中“科目”标题
            TextView tvCourseSelect = (TextView) popView.findViewById(R.id.tv_popup_screen_course_select);
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvSubmitSelect, tvCourseSelect);
            DeviceSizeUtil.getInstance().setPadding(
                    Scale.PopupScreenTitlePL, Scale.PopupScreenTitlePT, 0, Scale.PopupScreenTitlePB,
                    tvCourseSelect,
                    tvSubmitSelect
            );
            //作业状态选择框
            ItemRadio itemNotSubmit = (ItemRadio) popView.findViewById(R.id.ll_item_not_submit);
            ItemRadio itemSubmitted = (ItemRadio) popView.findViewById(R.id.ll_item_submitted);
            ItemRadio itemMarked = (ItemRadio) popView.findViewById(R.id.ll_item_marked);
            ItemRadio itemUnmarked = (ItemRadio) popView.findViewById(R.id.ll_item_unmarked);
            ItemRadio itemAllSubmit = (ItemRadio) popView.findViewById(R.id.ll_item_all_submit);

            // This insertion order puts the All item at index 0.
            itemRadioList.add(itemAllSubmit);
            itemRadioList.add(itemSubmitted);
            itemRadioList.add(itemMarked);
            itemRadioList.add(itemUnmarked);
            itemRadioList.add(itemNotSubmit);

            // Marks All as the starting UI state, which matches the ALL default of submitStatus.
            updateSelectedItem(itemAllSubmit.getId());

            // One listener serves every item, and the id of the tapped view decides which item
            // becomes selected.
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedItem(v.getId());
                }
            };
            for (ItemRadio temp : itemRadioList) {
                temp.setOnClickListener(itemClickListener);
            }
            //初始化作业科目选择框
            initCourseList(popView);

        }
    }

    /**
     * Rebuilds the course list from UserCenter and applies the last confirmed courseGID to the
     * adapter again; courseAdapter must already exist, and construction creates it through
     * initCourseList.
     */
    public void updateCourse() {
        getCourseList();
        courseAdapter.setSelectCourseGID(courseGID);
        courseAdapter.notifyDataSetChanged();
    }

    //更新作业状态选项选中状态
    //用作只更新选中未选中ui部分
    public void updateSelectedItem(int rid) {
        // When rid matches, exactly one item ends up selected; when nothing matches, every item is
        // cleared and selectedItemRadio keeps its earlier value.
        for (ItemRadio temp : itemRadioList) {
            if (rid == temp.getId()) {
                temp.changeSelected(true);
                selectedItemRadio = temp;
            } else {
                temp.changeSelected(false);
            }
        }
    }

    //显示PopUpWindow
    public void showPopupWindows(View view) {
        // Maps the confirmed submitStatus back to its radio id, so MARKED gives
        // R.id.ll_item_marked and any choice left unconfirmed is replaced.
        int rid = 0;

        if (submitStatus == SubmitStatus.ALL) {
            rid = R.id.ll_item_all_submit;
        } else if (submitStatus == SubmitStatus.SUBMITTED) {
            rid = R.id.ll_item_submitted;
        } else if (submitStatus == SubmitStatus.MARKED) {
            rid = R.id.ll_item_marked;
        } else if (submitStatus == SubmitStatus.UNMARKED) {
            rid = R.id.ll_item_unmarked;
        } else if (submitStatus == SubmitStatus.NOT_SUBMIT) {
            rid = R.id.ll_item_not_submit;
        }
        updateSelectedItem(rid);
        // Fallback for when no item has ever been selected: the first entry, the All item, is
        // marked through setSelected.
        if (selectedItemRadio == null) {
            if (itemRadioList.size() > 0) {
                itemRadioList.get(0).setSelected(true);
            }
        }

        // Courses are refreshed on every show, so changes in UserCenter show up.
        updateCourse();

        // Works as a toggle: a hidden window drops down below view, while a window already
        // showing, or a null view, leads to dismiss.
        if (mPop != null && view != null && !mPop.isShowing()) {
            mPop.showAsDropDown(view, 0, 0);
        } else {
            dismiss();
        }
        // The listener gets false on every call, whether the window opened or closed.
        if (isConfirm != null) {
            isConfirm.onResponse(false);
        }

        if (mScrollView != null) {
            // Posting the scroll makes it run after the pending layout pass, so the content goes
            // back to the top.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
        }

    }

    // 关闭弹窗
    private void dismiss() {
        // Only a window that is showing is dismissed, so repeated calls do nothing.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    /**
     * Has to run before updateCourse because it creates courseAdapter over the courses list.
     */
    private void initCourseList(View popView) {
        getCourseList();
        courseAdapter = new CourseAdapter(activity, courses, false);
        GridView gvCourse = (GridView) popView.findViewById(R.id.gv_popup_screen_course_list);

        // Stops focusable children from taking focus away from the grid's items.
        gvCourse.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gvCourse.setAdapter(courseAdapter);
        gvCourse.setVisibility(View.VISIBLE);


        DeviceSizeUtil.getInstance().setPadding(
                Scale.PopupScreenCourseGridPLR,
                Scale.PopupScreenCourseGridPT,
                Scale.PopupScreenCourseGridPLR,
                Scale.PopupScreenCourseGridPB,
                gvCourse);
        // Both spacings and the column width are scaled from the screen width through
        // DeviceSizeUtil, the vertical spacing included.
        int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridHoriSpacing);
        int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseGridVerSpacing);
        int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.PopupScreenCourseItemW);

        gvCourse.setColumnWidth(columnWidth);
        gvCourse.setHorizontalSpacing(horizontalSpacing);
        gvCourse.setVerticalSpacing(verticalSpacing);
    }

    /**
     * Turns a status filter into a value string by joining the status constants it covers with
     * StringUtil.fromCharCode28(). NOT_SUBMIT covers initialized and in progress, and SUBMITTED
     * covers finished, self-marking, marking, marked and auto-correct. UNMARKED is SUBMITTED
     * without marked, MARKED is the marked constant alone, and ALL falls to the default branch,
     * which joins all seven statuses.
     */
    private String getSubmitStatus(SubmitStatus submitStatus) {
        String statusText;
        switch (submitStatus) {
            case NOT_SUBMIT:
                statusText = Constants.TestTaskStatusInitialized + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusInprogress;
                break;
            case SUBMITTED:
                statusText = Constants.TestTaskStatusFinished + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusSelfMarking + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusMarking + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusMarked + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusAutoCorrect;
                break;
            case MARKED:
                statusText = "" + Constants.TestTaskStatusMarked;
                break;
            case UNMARKED:
                statusText = Constants.TestTaskStatusFinished
                        + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusSelfMarking
                        + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusMarking
                        + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusAutoCorrect;
                break;
            default:
                statusText = Constants.TestTaskStatusInitialized + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusInprogress + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusFinished + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusSelfMarking + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusMarking + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusMarked + StringUtil.fromCharCode28()
                        + Constants.TestTaskStatusAutoCorrect;
                break;
        }
        return statusText;
    }
    //添加维护筛选科目列表
    private void getCourseList() {
        // Puts a "全部科目" entry with GID "-1" first and then the user's courses. The extra entry is
        // added only when the joined GID string is not empty, so a user with no courses gets an
        // empty grid.
        courses.clear();
        TeacherCourse course = new TeacherCourse();
        // This local hides the field of the same name, so the field is not changed here.
        String courseGID = getAllCourseGID();

        if (!"".equals(courseGID)) {
            course.setGID("-1");
            course.setName("全部科目");
            courses.add(course);
        }
        List<TeacherCourse> userCourses = UserCenter.getInstance().getCourses();
        if (userCourses != null) {
            courses.addAll(userCourses);
        }
    }

    /**
     * Joins the GID of every UserCenter course with the separator, leaving none after the last
     * one; for GIDs A, B, C, count is 3 and separators follow i=0 and i=1, which gives
     * A+sep+B+sep+C. A null or empty course list gives an empty result.
     */
    private String getAllCourseGID() {
        String courseGID = "";
        List<TeacherCourse> courses = UserCenter.getInstance().getCourses();
        int count = courses != null ? courses.size() : 0;
        for (int i = 0; i < count; i++) {
            courseGID += courses.get(i).getGID();
            if (i != count - 1) {
                courseGID += StringUtil.fromCharCode28();
            }
        }
        return courseGID;
    }

    /**
     * 获取作业状态对应的状态值
     */
    public String getSubmitStatus() {
        // Uses the confirmed status, not the item currently highlighted.
        return getSubmitStatus(this.submitStatus);
    }

    /**
     * 获取科目对应的GID
     */
    public String getCourseGID() {
        // Null before any confirm, or "-1" from the all-courses entry, both expand to the joined
        // GID list of every course; any other value is returned unchanged.
        String tempCourseGID;
        if (courseGID == null || "-1".equals(courseGID)) {
            tempCourseGID = getAllCourseGID();
        } else {
            tempCourseGID = courseGID;
        }
        return tempCourseGID;
    }
}
