/*
 * Lists the per-item results of a Report. The user's item reports are copied into the adapter's
 * own list, and the row at each position is paired with the class-wide item report at the same
 * index. Each row shows the item name, then result text or star scores chosen by the report
 * status, the score flag and the task type name, then an optional fail reason and a media button.
 * updateList swaps in a new report and refreshes the list. Clicking the media button opens
 * TestItemMediaCommentActivity with that item's media string.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.homework.TestItemMediaCommentActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.model.Report;
import com.lormeza.ehelper.model.TestItemReport;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseReportAdapter implements View.OnClickListener {

    /**
     * Owned copy of the report's user item list; updateList clears and refills it in place instead
     * of replacing it, so it is never null after construction.
     */
    private List<TestItemReport> listUserItemProgress;
    private Report report;

    public ReportAdapter(Activity activity, Context mContext, Report report) {
        this.mContext = mContext;
        this.activity = activity;
        this.report = report;
        this.listUserItemProgress = new ArrayList<TestItemReport>();
        if (report != null) {
            listUserItemProgress.addAll(report.getTestTaskUserItemReport());
        }
    }

    @Override
    public int getCount() {
        return listUserItemProgress == null ? 0 : listUserItemProgress.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View
                    .inflate(mContext.getApplicationContext(), R.layout.listitem_report, null);

            initView(viewHolder, convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (listUserItemProgress != null) {
            TestItemReport itemUserItemProgress = listUserItemProgress.get(position);
            // The class item list is indexed by the same position, so it must be at least as long
            // as the user item list.
            TestItemReport itemClassItemProgress = report.getTestTaskItemReport().get(position);
            //标题
            updateIdx(viewHolder, itemUserItemProgress.getItemName());
            boolean isMarked = false;
            // Only the exact string "1" selects the scored layout below.
            String hasScore = report.getHasScore();
            // Results are shown only when status is 5 and isRequest holds; otherwise the result
            // fields are cleared, so a recycled row keeps no earlier report's results.
            if (report.getStatus() == Constants.TestTaskStatusMarked) {
                isMarked = true;
            }
            // Placeholder shown for practice-research items whose user average score is -1.
            String default_str = mContext.getString(R.string.string_default_no_result);

            if (isMarked && report.isRequest()) {
                //评定结果
                TestItemReport.MARKED_RESULT markedResult = itemUserItemProgress.getMarkedResult();
                //有分数
                if (hasScore.equals("1")) {
                    String str_isCorrected = getMarkedResultIcon(markedResult);
                    if (markedResult != TestItemReport.MARKED_RESULT.RIGHT) {
                        // Any result other than RIGHT gets the points lost and the full score
                        // appended after the icon.
                        str_isCorrected += " - " + MathUtil.changeDouble(itemUserItemProgress.getReduction(), 1) + " (满分" + MathUtil.changeDouble(itemUserItemProgress.getScore(), 0) + ")";
                    }
                    // Class column: the class correct rate followed by the class average score in
                    // parentheses.
                    String str_CorrectRate = MathUtil.getDigits(itemClassItemProgress.getCorrectedRate()) + " (" + MathUtil.changeDouble(itemClassItemProgress.getAvgScore(), 1) + "分)";
                    updateIsCorrected(viewHolder, str_isCorrected);
                    updateCorrectRate(viewHolder, str_CorrectRate);
                } else {
                    // The task type named "实践研究" shows star bars instead of text. An average score
                    // of -1 puts the placeholder in both columns instead.
                    if (report.getTestTaskType().getName().equals("实践研究")) {
                        if (itemUserItemProgress.getAvgScore() == -1) {
                            updateIsCorrected(viewHolder, default_str);
                            updateCorrectRate(viewHolder, default_str);
                        } else {
                            updatePStarScore(viewHolder, itemUserItemProgress.getStarScore());
                            updateCStarScore(viewHolder, itemClassItemProgress.getStarScore());
                        }
                    } else {
                        // Other unscored types show only the result icon and the class correct
                        // rate, with no points.
                        String str_isCorrected = getMarkedResultIcon(markedResult);
                        String str_CorrectRate = MathUtil.getDigits(itemClassItemProgress.getCorrectedRate());

                        updateIsCorrected(viewHolder, str_isCorrected);
                        updateCorrectRate(viewHolder, str_CorrectRate);
                    }
                }
            } else {
                // The result fields are blanked when results may not be shown.
                updateIsCorrected(viewHolder, "");
                updateCorrectRate(viewHolder, "");
            }


            //失分原因
            String failReason = "";
            // Fail reasons are hidden by default. When they are shown, a null reason becomes an
            // empty string, so a recycled row shows no earlier text.
            int failReasonSetting = View.GONE;
            if (report.isShowFailReasons()) {
                failReasonSetting = View.VISIBLE;
                if (itemUserItemProgress.getFailReason() != null) {
                    failReason = itemUserItemProgress.getFailReason();
                }
            }
            updateFailReason(viewHolder, failReasonSetting, failReason);

            //视频语音
            int ivMediaSetting = View.GONE;
            // The container follows the report's media setting, while the button follows whether
            // this item has a non-empty media string. The two are set independently.
            int flMediaSetting = View.GONE;
            //是否评定视频语音
            if (report.isShowMedia()) {
                flMediaSetting = View.VISIBLE;
            }
            if (itemUserItemProgress.getMedia() != null && itemUserItemProgress.getMedia().length() != 0) {
                ivMediaSetting = View.VISIBLE;
            }
            viewHolder.flMedia.setVisibility(flMediaSetting);
            viewHolder.tvMedia.setVisibility(ivMediaSetting);
            // The media string travels in the button's tag to onClick. The adapter itself is the
            // shared listener for every row.
            viewHolder.tvMedia.setTag(itemUserItemProgress.getMedia());
            viewHolder.tvMedia.setOnClickListener(this);
        }
        return convertView;
    }

    /**
     * Hides the user's result text and shows the user star bar filled to the given score.
     */
    private void updatePStarScore(ViewHolder viewHolder, double starscore) {
    	viewHolder.tvIsCorrected.setVisibility(View.GONE);
    	viewHolder.llPItemStar.setVisibility(View.VISIBLE);
    	viewHolder.llPItemStar.setStarScore(starscore);
    }
    /**
     * Hides the class correct-rate text and shows the class star bar filled to the given score.
     */
    private void updateCStarScore(ViewHolder viewHolder, double starscore) {
    	viewHolder.tvCorrectRate.setVisibility(View.GONE);
    	viewHolder.llCItemStar.setVisibility(View.VISIBLE);
    	viewHolder.llCItemStar.setStarScore(starscore);
    }
    
    /**
     * 获取评定结果
     */
    private String getMarkedResultIcon(TestItemReport.MARKED_RESULT markedResult) {
        // Maps the result to a typeface string resource: RIGHT gives the right icon and HALF_RIGHT
        // gives typeface_half_wrong. ERROR and any other value give the wrong icon. Switching on a
        // null enum throws NullPointerException.
        String str = "";
        switch (markedResult) {
            case RIGHT:
                str = mContext.getString(R.string.typeface_right);
                break;
            case HALF_RIGHT:
                str = mContext.getString(R.string.typeface_half_wrong);
                break;
            case ERROR:
                str = mContext.getString(R.string.typeface_wrong);
                break;
            default:
                str = mContext.getString(R.string.typeface_wrong);
                break;
        }
        return str;
    }

    /**
     * Replaces the report and refills the owned list from it. A null report leaves the list empty,
     * so getCount returns 0 and no row touches the null report.
     */
    public void updateList(Report report) {
        this.report = report;
        this.listUserItemProgress.clear();
        if (report != null) {
            listUserItemProgress.addAll(report.getTestTaskUserItemReport());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the media button is handled. It is visible only when the item's media is non-empty,
        // so the tag read here is that string.
        switch (v.getId()) {
            case R.id.tv_report_item_media:
                Bundle bundle = new Bundle();
                // The media string is passed to the comment screen under the key "medias".
                bundle.putString("medias", v.getTag().toString());
                ActivityUtil.startActivityWithoutDismiss(activity, TestItemMediaCommentActivity.class, bundle);
                break;
        }
    }

}
