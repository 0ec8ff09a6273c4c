/*
 * Supplies the row-binding helpers and pinned-header logic for a list of test tasks grouped by
 * month. Its BaseAdapter methods return zero or null here, so getCount, getItem and getView have
 * to be overridden before any row appears. initView looks up a row's child views into a ViewHolder
 * and sizes them through DeviceSizeUtil, and the update methods then fill that holder from one
 * task. Grouping depends on getItem returning Information objects whose start-time map holds
 * "month" and "year": needTitle compares a row with the one before it to decide whether its inline
 * header shows, and isMove compares it with the one after it to pick the pinned header state.
 * mContext must be set before updateScore or updateStatus runs, since both read strings and colors
 * from it.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.MathUtil;
import com.lormeza.ehelper.view.listview.PinnedHeaderListView;
import com.lormeza.ehelper.view.triangleshapeview.TriangleShapeFrameLayout;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.HashMap;

public class BaseHomeWorkAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
    private static final String TAG = BaseHomeWorkAdapter.class.getSimpleName();

    /**
     * Read by updateScore and updateStatus for strings and colors; nothing in this class assigns
     * it, so it stays null until a subclass sets it.
     */
    protected Context mContext;
    protected Activity activity;

    public BaseHomeWorkAdapter() {
        super();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    protected void adapterNotifyDataSetChanged() {

    }

    /**
     * Must run once on each newly inflated row before any update method, because those methods
     * dereference the holder's fields without null checks.
     */
    protected void initView(ViewHolder mViewHolder, View mView) {
        mViewHolder.llItemHeader = (LinearLayout) mView.findViewById(R.id.ll_homework_header);//标题部分的布局
        mViewHolder.tvMonth = (TextView) mView.findViewById(R.id.tv_homework_month);//标题部分月份
        mViewHolder.tvYear = (TextView) mView.findViewById(R.id.tv_homework_year);//标题部分年份

        mViewHolder.llItem = (LinearLayout) mView.findViewById(R.id.ll_homework_item);
        mViewHolder.flTestTaskType = (TriangleShapeFrameLayout) mView.findViewById(R.id.fl_test_task_type);//试卷类型控件
        mViewHolder.llDate = (LinearLayout) mView.findViewById(R.id.ll_homework_date);//日期部分
        mViewHolder.tvWeek = (TextView) mView.findViewById(R.id.tv_homework_week);//星期
        mViewHolder.tvDayHours = (TextView) mView.findViewById(R.id.tv_homework_day_hours);//日

        mViewHolder.tvTo = (TextView) mView.findViewById(R.id.tv_homework_text_to);//“至”

        mViewHolder.tvDeadline = (TextView) mView.findViewById(R.id.tv_homework_deadline);//截止日期
        mViewHolder.llStatusSubmitted = (LinearLayout) mView.findViewById(R.id.ll_homework_status_submitted);//已提交比例布局
        mViewHolder.tvStatusSubmittedPrefix = (TextView) mView.findViewById(R.id.tv_homework_status_submitted_prefix);//已提交比例pre
        mViewHolder.tvStatusSubmittedPercent = (TextView) mView.findViewById(R.id.tv_homework_status_submitted_percent);//已提交比例部分
        mViewHolder.tvStatusSubmittedSuffix = (TextView) mView.findViewById(R.id.tv_homework_status_submitted_suffix);//已提交比例suffix
        mViewHolder.tvStatus = (TextView) mView.findViewById(R.id.tv_homework_status);//状态：未提交/未批阅/已批阅
        mViewHolder.tvName = (TextView) mView.findViewById(R.id.tv_homework_name);//测试名称
        mViewHolder.tvCourse = (TextView) mView.findViewById(R.id.tv_homework_course);//课程名称

        mViewHolder.tvScore = (TextView) mView.findViewById(R.id.tv_homework_score);//分数
        mViewHolder.tvAvgScore = (TextView) mView.findViewById(R.id.tv_homework_avg_score);//平均分

        mViewHolder.llItemBottom = (LinearLayout) mView.findViewById(R.id.tv_homework_bottom);//item底部线条

        initSize(mViewHolder.llItemHeader, mViewHolder.tvMonth, mViewHolder.tvYear, mViewHolder.llItem, mViewHolder.llDate, mViewHolder.tvWeek, mViewHolder.tvDayHours
                , mViewHolder.tvTo
                , mViewHolder.tvDeadline, mViewHolder.tvStatus, mViewHolder.tvName, mViewHolder.tvCourse, mViewHolder.tvScore, mViewHolder.tvAvgScore, mViewHolder.llItemBottom
                , mViewHolder.llStatusSubmitted, mViewHolder.tvStatusSubmittedPrefix, mViewHolder.tvStatusSubmittedPercent, mViewHolder.tvStatusSubmittedSuffix);
    }

    /**
     * Passes the Scale and TextSize constants to DeviceSizeUtil, which applies them to the given
     * views: the header gets a height plus left and bottom padding, the body gets side padding,
     * and text sizes are grouped by role.
     */
    private void initSize(LinearLayout llItemHeader, TextView tvMonth, TextView tvYear, LinearLayout llItem, LinearLayout llDate, TextView tvWeek, TextView tvDayHours, TextView tvTo, TextView tvDeadline, TextView tvStatus, TextView tvName, TextView tvCourse, TextView tvScore, TextView tvAvgScore, LinearLayout lvItemBottom, LinearLayout llStatusSubmitted, TextView tvStatusSubmittedPrefix, TextView tvStatusSubmittedPercent, TextView tvStatusSubmittedSuffix) {
        DeviceSizeUtil.getInstance().setHeight(Scale.HomeWorkListHeaderH, llItemHeader);//设置标题栏高度
        DeviceSizeUtil.getInstance().setPadding(Scale.NormalListItemPLR, 0, 0, Scale.HomeWorkListHeaderPB, llItemHeader);//设置标题栏左间距和下间距

        DeviceSizeUtil.getInstance().setPadding(Scale.HomeWorkListHeaderYearPL, 0, 0, 0, tvYear);//标题栏年份距其左的间距

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvYear);//标题栏年份
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, tvMonth);//标题栏月份

        DeviceSizeUtil.getInstance().setHeight(Scale.HomeWorkListBottomH, lvItemBottom);//item底部横线区域高度

        DeviceSizeUtil.getInstance().setPadding(Scale.NormalListItemPLR, 0, Scale.NormalListItemPLR, Scale.NormalListItemPLR, llItem);//设置主体部分左右间距
        DeviceSizeUtil.getInstance().setPadding(Scale.NormalListItemPLR, 0, Scale.NormalListItemPLR, 0, tvTo, tvCourse);//设置主体部分左右间距

        DeviceSizeUtil.getInstance().setHeight(Scale.HomeWorkListDateH, llDate);//设置日期部分高度

        DeviceSizeUtil.getInstance().setPadding(0, Scale.HomeWorkListNamePTB, 0, Scale.HomeWorkListNamePTB, tvName);//名称部分上下间距

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvDayHours, tvDeadline);//日期、时间、截止日期
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize38, tvWeek, tvTo, tvCourse, tvAvgScore);//星期、至、课程名称、平均分
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvName, tvStatus);//名字、状态
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize60, tvScore);//分数

        DeviceSizeUtil.getInstance().setMargins(0, 0, Scale.HomeWorkSubmittedStatusMR, 0, llStatusSubmitted);//已提交比例控件margin
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize36, tvStatusSubmittedPrefix, tvStatusSubmittedPercent, tvStatusSubmittedSuffix);//已提交比例控件text
    }

    /**
     * A null month or year becomes empty text, and a non-null year gets a leading slash, so a year
     * "Y" is shown as "/Y". The header is set to GONE when needTitle is false, so a reused row
     * does not keep the header of a row it showed before.
     */
    protected void updateHeader(ViewHolder mViewHolder, String month, String year, int position) {
        month = (month == null ? "" : month);
        year = (year == null ? "" : "/" + year);
        if (needTitle(position)) {
            mViewHolder.tvMonth.setText(month);
            mViewHolder.tvYear.setText(year);
            mViewHolder.llItemHeader.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.llItemHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the triangle badge with a string resource id and a color resource id chosen by the
     * caller.
     */
    protected void updateTestTaskType(ViewHolder mViewHolder, int textId, int colorId) {
        mViewHolder.flTestTaskType.triangleShapeRePaint(textId, colorId);
    }

    /**
     * Picks the badge label and color for each of the three named types, and any other value falls
     * back to the homework label and color. A null typeId throws NullPointerException from the
     * switch.
     */
    protected void updateTestTaskType(ViewHolder mViewHolder, TestTaskType.TYPE typeId) {
        int textId, colorId;
        switch (typeId) {
            case HOMEWORK:
                textId = R.string.activity_screen_test_task_type_homework;
                colorId = R.color.test_task_type_homework;
                break;
            case TEST:
                textId = R.string.activity_screen_test_task_type_test;
                colorId = R.color.test_task_type_test;
                break;
            case CORRECTION:
                textId = R.string.activity_screen_test_task_type_correction;
                colorId = R.color.test_task_type_correction;
                break;
            default:
                textId = R.string.activity_screen_test_task_type_homework;
                colorId = R.color.test_task_type_homework;
        }
        mViewHolder.flTestTaskType.triangleShapeRePaint(textId, colorId);
    }

    /**
     * A null map, or a missing "week" or "day" key, gives empty text. The week text always gets a
     * trailing space.
     */
    protected void updateDate(ViewHolder mViewHolder, HashMap<String, String> dateMap) {
        String week = dateMap != null && dateMap.get("week") != null ? dateMap.get("week") : "";
        String day = dateMap != null && dateMap.get("day") != null ? dateMap.get("day") : "";
        mViewHolder.tvWeek.setText(week + " ");
        mViewHolder.tvDayHours.setText(day);
    }

    /**
     * Formats the rate with MathUtil.getDigits and 0 as its second argument; only the percent view
     * is written, and the prefix and suffix views are not touched here.
     */
    protected void updateSubmitRate(ViewHolder mViewHolder, double submittedRateNum) {
        mViewHolder.tvStatusSubmittedPercent.setText(MathUtil.getDigits(submittedRateNum, 0));
    }

    /**
     * Shows a score pair only when isMarked is true and a type entity exists; otherwise the score
     * is cleared and the average view shows the no-score string. In every branch the average is
     * wrapped in parentheses.
     */
    protected void updateScore(ViewHolder mViewHolder, LeftFragmentTestTask informationEntity, TestTaskType testTaskTypeEntity, boolean isMarked) {
        String userScore;
        String avgScore;
        if (isMarked && testTaskTypeEntity != null) {
            // getHasScore must not be null here, because equals is called on it; a value of "1"
            // selects the real scores formatted to two decimals.
            if (informationEntity.getHasScore().equals("1")) {
                userScore = MathUtil.changeDouble(informationEntity.getRealScore(), 2);//保留两位小数显示，不去末尾零
                avgScore = "(" + MathUtil.changeDouble(informationEntity.getAvgRealScore(), 2) + ")";
                mViewHolder.tvScore.setText(userScore);
                mViewHolder.tvAvgScore.setText(avgScore);
            } else {
                // The type name is compared with the literal "实践研究"; only that type converts star
                // scores instead of using getScore and getAvgScore.
                if (testTaskTypeEntity.getName().equals("实践研究")) {
                    if (informationEntity.getStatus() == Constants.TestTaskStatusMarked) {
                        // A star score of 2 gives (4 + 1.0) / 5 = 1.0, and a star score of 4 gives
                        // 9.0 / 5 = 1.8, before getDigits formats the result.
                        userScore = MathUtil.getDigits((informationEntity.getStarScore() * 2 + 1.0) / 5);
                        avgScore = "(" + MathUtil.getDigits((informationEntity.getAvgStarScore() * 2 + 1.0) / 5) + ")";
                        mViewHolder.tvScore.setText(userScore);
                        mViewHolder.tvAvgScore.setText(avgScore);
                    } else {
                        // For this type, any status other than the marked status shows zero for
                        // both the score and the average.
                        userScore = MathUtil.getDigits(0.0);
                        avgScore = "(" + MathUtil.getDigits(0.0) + ")";
                        mViewHolder.tvScore.setText(userScore);
                        mViewHolder.tvAvgScore.setText(avgScore);
                    }
                } else {
                    userScore = MathUtil.getDigits(informationEntity.getScore());
                    avgScore = "(" + MathUtil.getDigits(informationEntity.getAvgScore()) + ")";
                    mViewHolder.tvScore.setText(userScore);
                    mViewHolder.tvAvgScore.setText(avgScore);
                }
            }
        } else {
            mViewHolder.tvScore.setText("");
            mViewHolder.tvAvgScore.setText(mContext.getString(R.string.fragment_homework_no_score));
        }
    }

    /**
     * The caller decides isSameYear. When it is true the deadline is converted with the "MM/dd"
     * pattern, and when it is false with "yyyy/MM/dd"; a null deadline is turned into an empty
     * string before conversion.
     */
    protected void updateDeadline(ViewHolder mViewHolder, String deadline, boolean isSameYear) {
        deadline = deadline == null ? "" : deadline;
        if (isSameYear) {
            deadline = DateUtil.convertToDateTime(deadline, "MM/dd");
            mViewHolder.tvDeadline.setText(deadline);
        } else {
            deadline = DateUtil.convertToDateTime(deadline, "yyyy/MM/dd");
            mViewHolder.tvDeadline.setText(deadline);
        }
    }

    /**
     * The equality test for the marked status runs first, so that status shows as marked even if
     * its value is at or above TestTaskStatusFinished. Any other value at or above Finished shows
     * as unmarked, and lower values show as not submitted in homework_unmarked_color.
     */
    protected void updateStatus(ViewHolder mViewHolder, int status) {
        if (status == Constants.TestTaskStatusMarked) {//已批阅
            mViewHolder.tvStatus.setText(mContext.getString(R.string.fragment_homework_status_marked));
            mViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        } else {
            if (status >= Constants.TestTaskStatusFinished) {//未批阅
                mViewHolder.tvStatus.setText(mContext.getString(R.string.fragment_homework_status_unmarked));
                mViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            } else {//未提交
                mViewHolder.tvStatus.setText(mContext.getString(R.string.fragment_homework_status_not_submitted));
                mViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.homework_unmarked_color));
            }
        }
    }

    protected void updateName(ViewHolder mViewHolder, String name) {
        name = name == null ? "" : name;
        mViewHolder.tvName.setText(name);
    }

    protected void updateCourse(ViewHolder mViewHolder, String course) {
        course = course == null ? "" : course;
        mViewHolder.tvCourse.setText(course);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (absListView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) absListView).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // 0: 隐藏, 1: 显示, 2: 被下一组标题顶起
        if (getCount() == 0 || position < 0) {
            return 0;
        } else {
            if (isMove(position)) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        Information informationEntity = (Information) getItem(position);
        String month = informationEntity.getMapStartTime().get("month");
        String year = informationEntity.getMapStartTime().get("year");
        if (!TextUtils.isEmpty(month)) {
            TextView tvMonth = (TextView) headerView.findViewById(R.id.tv_homework_header_month);
            tvMonth.setText(month);
            DeviceSizeUtil.getInstance().setWidth(300, tvMonth);
        }

        if (!TextUtils.isEmpty(year)) {
            TextView tvYear = (TextView) headerView.findViewById(R.id.tv_homework_header_year);
            tvYear.setText("/" + year);
        }
    }

    /**
     * Concatenates month and year for this row and the next and returns true when the two strings
     * differ. A null part is concatenated as the text "null", and a null item at either position
     * gives false.
     */
    private boolean isMove(int position) {
        boolean move = false;
        Information entity = (Information) getItem(position);
        Information move_entity = (Information) getItem(position + 1);
        if (entity != null && move_entity != null) {
            String monthAndYear = entity.getMapStartTime().get("month") + entity.getMapStartTime().get("year");
            String moveMonthAndYear = move_entity.getMapStartTime().get("month") + move_entity.getMapStartTime().get("year");
            if (monthAndYear != null && moveMonthAndYear != null) {
                move = !monthAndYear.equals(moveMonthAndYear);
            }

        }
        return move;
    }

    /**
     * Row 0 always shows a header, and negative positions never do. Any other row shows one only
     * when its month plus year string differs from the previous row's; for example, "3Y" against
     * "4Y" gives true, and a null item on either side gives false.
     */
    private boolean needTitle(int position) {
        boolean need = false;
        if (position == 0) {
            need = true;
        } else if (position < 0) {
            need = false;
        } else {
            Information entity = (Information) getItem(position);
            Information previousEntity = (Information) getItem(position - 1);
            if (entity != null && previousEntity != null) {
                String monthAndYear = entity.getMapStartTime().get("month") + entity.getMapStartTime().get("year");
                String previousMonthAndYear = previousEntity.getMapStartTime().get("month") + previousEntity.getMapStartTime().get("year");
                if (previousMonthAndYear != null && monthAndYear != null) {
                    need = !monthAndYear.equals(previousMonthAndYear);
                }

            }
        }
        return need;
    }

    /**
     * Holds the child views that initView looks up once per row; each update method writes into
     * these fields.
     */
    static class ViewHolder {
        //标题
        LinearLayout llItemHeader;
        TextView tvMonth;
        TextView tvYear;

        //主体
        LinearLayout llItem;
        TriangleShapeFrameLayout flTestTaskType;
        LinearLayout llDate;
        TextView tvWeek;
        TextView tvDayHours;

        TextView tvTo;

        TextView tvDeadline;//截止日期
        LinearLayout llStatusSubmitted;//已提交比例布局
        TextView tvStatusSubmittedPrefix;//已提交比例pre
        TextView tvStatusSubmittedPercent;//已提交比例部分
        TextView tvStatusSubmittedSuffix;//已提交比例suffix
        TextView tvStatus;
        TextView tvName;
        TextView tvCourse;

        TextView tvScore;//分数
        TextView tvAvgScore;//平均分

        LinearLayout llItemBottom;//item底部横线区域
    }
}
