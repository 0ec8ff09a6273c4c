/*
 * Shared row helpers for report list adapters; the base list methods report no rows, no items and
 * no views. initView fills a ViewHolder from one inflated row and sizes its parts, and the update
 * methods then write text or visibility into that holder. Because the update methods use the
 * holder's fields without null checks, initView has to run on a holder before any update call.
 * mContext supplies the typeface in initView; neither it nor activity is assigned here.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.lormeza.ehelper.view.item.ItemStar;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class BaseReportAdapter extends BaseAdapter {
    /**
     * Read by initView for the typeface, so it must be set before initView runs.
     */
    protected Context mContext;
    protected Activity activity;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * 适配器数据更新
     */
    protected void adapterNotifyDataSetChanged() {

    }

    /**
     * 初始化VIEW
     *
     * @param vh
     * @param view
     */
    protected void initView(ViewHolder vh, View view) {
        // The row layout must contain these ids: tvIsCorrected and tvCorrectRate are used just
        // below, and the update methods use the other lookups without null checks.
        vh.tvCorrectRate = (TextView) view.findViewById(R.id.tv_report_item_correct_rate);
        vh.tvIsCorrected = (TextView) view.findViewById(R.id.tv_report_item_is_corrected);
        vh.tvIdx = (TextView) view.findViewById(R.id.tv_report_item_idx);
        vh.llItem = (LinearLayout) view.findViewById(R.id.ll_report_item);
        vh.flFailReason = (FrameLayout) view.findViewById(R.id.fl_report_item_fail_reason);
        vh.tvFailReason = (TextView) view.findViewById(R.id.tv_report_item_fail_reason);

        vh.tvIsCorrected.setTypeface(TypefacesUtil.get(mContext));
        vh.tvCorrectRate.setTypeface(TypefacesUtil.get(mContext));

        // The two star views are the only fields the update methods null-check, so a row layout
        // may leave them out.
        vh.llPItemStar = (ItemStar) view.findViewById(R.id.ll_report_item_is_corrected);
        vh.llCItemStar = (ItemStar) view.findViewById(R.id.ll_report_item_correct_rate);

        vh.tvMedia = (TextView) view.findViewById(R.id.tv_report_item_media);
        vh.flMedia = (FrameLayout) view.findViewById(R.id.fl_report_item_media);

        // Only the index, rate, corrected, fail-reason and media texts and the row container are
        // sized; the frames and star views keep their layout sizes.
        initSize(vh.tvCorrectRate, vh.llItem, vh.tvIsCorrected, vh.tvIdx, vh.tvFailReason, vh.tvMedia);
    }

    private void initSize(TextView tvCorrectRate, LinearLayout llItem, TextView tvIsCorrected, TextView tvIdx, TextView tvFailReason, TextView tvMedia) {
        DeviceSizeUtil.getInstance().setMinHeight(llItem,
                Scale.ReportItemH);
        // Only the left and right margins are set; top and bottom are 0.
        DeviceSizeUtil.getInstance().setMargins(
                Scale.NormalListItemPLR,
                0,
                Scale.NormalListItemPLR,
                0, llItem);

        // All five text views get the same TSSize38 size.
        DeviceSizeUtil.getInstance().setTextSize(
                TextSize.TSSize38,
                tvIdx,
                tvIsCorrected,
                tvCorrectRate,
                tvFailReason,
                tvMedia);

        // The same padding goes on all four sides, and only on the fail-reason text.
        DeviceSizeUtil.getInstance().setPadding(
                Scale.ReportFailReasonPadding, Scale.ReportFailReasonPadding, Scale.ReportFailReasonPadding,
                Scale.ReportFailReasonPadding, tvFailReason);
    }

    /**
     * 更新序号
     *
     * @param vh
     * @param idx_info
     */
    protected void updateIdx(ViewHolder vh, String idx_info) {
        // A null index becomes empty text so the cell shows nothing.
        if (idx_info == null) {
            idx_info = "";
        }
        vh.tvIdx.setText(idx_info);
    }

    /**
     * 更新出批时间信息
     *
     * @param vh
     * @param isCorrectedInfo
     */
    protected void updateIsCorrected(ViewHolder vh, String isCorrectedInfo) {
        vh.tvIsCorrected.setText(isCorrectedInfo);

        // Each rate or corrected update hides its star view, and nothing here shows it again.
        if (vh.llPItemStar != null) {
            vh.llPItemStar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新批改命中率相关信息
     *
     * @param vh
     * @param correctRateInfo
     */
    protected void updateCorrectRate(ViewHolder vh, String correctRateInfo) {
        vh.tvCorrectRate.setText(correctRateInfo);

        if (vh.llCItemStar != null) {
            vh.llCItemStar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新失败理由相关信息
     *
     * @param vh
     * @param failReasonVisibility
     * @param failReasonInfo
     */
    protected void updateFailReason(ViewHolder vh, int failReasonVisibility, String failReasonInfo) {
        // failReasonVisibility is a View visibility constant such as View.VISIBLE or View.GONE,
        // passed straight through; the text is still set when the frame is hidden.
        vh.flFailReason.setVisibility(failReasonVisibility);
        vh.tvFailReason.setText(failReasonInfo);
    }

    /**
     * Per-row view cache filled by initView; package-private fields let same-package subclasses
     * read them.
     */
    static class ViewHolder {
        ItemStar llPItemStar;
        ItemStar llCItemStar;
        TextView tvCorrectRate;
        TextView tvIsCorrected;
        TextView tvIdx;

        LinearLayout llItem;
        TextView tvFailReason;
        FrameLayout flFailReason;

        FrameLayout flMedia;
        TextView tvMedia;
    }
}
