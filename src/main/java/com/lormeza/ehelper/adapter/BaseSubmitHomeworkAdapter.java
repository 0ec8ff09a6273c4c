/*
 * Backs a grid of homework page images held in mModels, with a cell's close and page-number labels
 * sending clicks to this adapter. Tapping a page label opens a SlideStringPicker, and its callback
 * writes the chosen page index, and the image type, back to the model at mPosition. Tapping close
 * removes that model. Both paths end in notifyDataSetChanged, which first re-sorts mModels and
 * then fires the optional listener. mModels, mContext and activity are not assigned here and must
 * be set before views are bound or clicked; the base count methods return zero.
 */
package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.my.TutorialActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.CorrectedImageType;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.model.GalleyModels;
import com.lormeza.ehelper.model.Page;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.util.FrescoUtil;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringListener;
import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringPicker;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseSubmitHomeworkAdapter extends BaseAdapter implements View.OnClickListener {
    protected GalleyModels mModels;
    protected Context mContext;
    protected FragmentActivity activity;
    /**
     * Optional; when set, it gets true after every notifyDataSetChanged, including those from
     * clicks and picker results.
     */
    private Response.Listener<Boolean> notifyChangedListener;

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
     * 初始化数据完成监听，页面中如果需要监听adapter更新之后的状态，可以设置此监听器
     *
     * @param listener
     */
    public void initNotifyChangedListener(Response.Listener<Boolean> listener) {
        notifyChangedListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting comes before super so rebuilt views read the models in sorted order; row
        // positions stored in view tags then refer to that order.
        galleyModelsSort();

        super.notifyDataSetChanged();
        if (notifyChangedListener != null) {
            notifyChangedListener.onResponse(true);
        }
    }

    /**
     * Sorts in place: models with a page index 0 or more come first by ascending index, then those
     * with a negative index, processed ones (isSauvolaed true) before the rest. Example: indexes
     * [3, -1 unprocessed, 1, -1 processed] become [1, 3, -1 processed, -1 unprocessed].
     */
    private void galleyModelsSort() {
        Collections.sort(mModels.getModels(), new Comparator<GalleyModel>() {
            @Override
            public int compare(GalleyModel galleyModelA, GalleyModel galleyModelB) {
                int ret = -1;
                int idxA = galleyModelA.getTestPaperIndex();
                int idxB = galleyModelB.getTestPaperIndex();
                if (idxA >= 0 && idxB >= 0) {
                    // Both indexes are non-negative here, so the subtraction cannot overflow; idxA
                    // 2 and idxB 0 give 2, placing B first.
                    ret = idxA - idxB;
                } else if (idxA >= 0 && idxB < 0) {
                    ret = -1;
                } else if (idxA < 0 && idxB >= 0) {
                    ret = 1;
                } else if (idxB < 0) {
                    if (galleyModelA.isSauvolaed() == false && galleyModelB.isSauvolaed() == true) {
                        ret = 1;
                    } else if (galleyModelA.isSauvolaed() == true && galleyModelB.isSauvolaed() == false) {
                        ret = -1;
                    } else {
                        ret = 0;
                    }
                }

                return ret;
            }
        });
    }


    /**
     * 初始化VIEW
     *
     * @param vh
     * @param view
     */
    protected void initView(ViewHolder vh, View view) {
        vh.flItem = (FrameLayout) view.findViewById(R.id.fl_homework_item_layout);
        vh.ivImage = (SimpleDraweeView) view.findViewById(R.id.iv_homework_image);
        vh.tvPageNum = (TextView) view.findViewById(R.id.tv_homework_image_page_num);
        vh.tvUnprocessed = (TextView) view.findViewById(R.id.tv_homework_image_unprocessed);
        vh.tvClose = (TextView) view.findViewById(R.id.tv_homework_image_close);
        vh.tvAdd = (TextView) view.findViewById(R.id.tv_homework_image_add);

        vh.tvClose.setTypeface(TypefacesUtil.get(mContext));
        // This adapter handles both labels and tells them apart by view id in onClick; onClick
        // reads a row position from the view's tag, which is not set here, so clicks do nothing
        // until a caller tags these labels.
        vh.tvClose.setOnClickListener(this);
        vh.tvAdd.setTypeface(TypefacesUtil.get(mContext));
        vh.tvPageNum.setOnClickListener(this);
        // The page label starts hidden; updatePageNum shows it only for processed images.
        vh.tvPageNum.setVisibility(View.INVISIBLE);
        initSize(vh.ivImage, vh.tvPageNum, vh.tvUnprocessed, vh.tvClose, vh.tvAdd);
    }

    private void initSize(SimpleDraweeView ivImage, TextView tvPageNum, TextView tvUnprocessed, TextView tvClose, TextView tvAdd) {
        // The image and the add icon share one square size, and the page label spans that same
        // width.
        DeviceSizeUtil.getInstance().setWidthHeight(
                Scale.HomeworkImageItemWH,
                Scale.HomeworkImageItemWH, ivImage, tvAdd);
        DeviceSizeUtil.getInstance().setWidthHeight(
                Scale.HomeworkImageItemWH,
                Scale.HomeworkImagePageNumH, tvPageNum);
        DeviceSizeUtil.getInstance().setWidthHeight(
                Scale.HomeworkImageUnprocessedW,
                Scale.HomeworkImageUnprocessedH, tvUnprocessed);
        DeviceSizeUtil.getInstance().setWidthHeight(
                Scale.HomeworkImageCloseWH,
                Scale.HomeworkImageCloseWH, tvClose);
        DeviceSizeUtil.getInstance().setTextSize(
                TextSize.TSSize42,
                tvPageNum
        );
        DeviceSizeUtil.getInstance().setTextSize(
                TextSize.TSSize40,
                tvUnprocessed
        );
        DeviceSizeUtil.getInstance().setTextSize(
                TextSize.TSSize48,
                tvClose
        );
        DeviceSizeUtil.getInstance().setTextSize(
                TextSize.TSSize217,
                tvAdd
        );
    }

    /**
     * 显示增加图片icon
     *
     * @param vh
     * @param add
     */
    protected void updateAddIcon(ViewHolder vh, boolean add) {
        // Exactly one of the add icon and the image frame is visible; INVISIBLE keeps the hidden
        // one's space so cells stay the same size.
        if (add) {
            vh.tvAdd.setVisibility(View.VISIBLE);
            vh.flItem.setVisibility(View.INVISIBLE);
        } else {
            vh.tvAdd.setVisibility(View.INVISIBLE);
            vh.flItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新作业图片
     *
     * @param vh
     * @param url
     */
    protected void updateImage(ViewHolder vh, String url) {
        // A null url is loaded as an empty string.
        if (url == null) {
            url = "";
        }
        FrescoUtil.LoadImage(
                vh.ivImage,
                url,
                Scale.HomeworkImageItemWH,
                Scale.HomeworkImageItemWH
        );
    }

    /**
     * 设置是否显示未处理
     *
     * @param vh
     * @param isSauvolaed
     */
    protected void updateUnProcessed(ViewHolder vh, boolean isSauvolaed) {
        // The unprocessed badge shows only when isSauvolaed is false.
        if (isSauvolaed) {
            vh.tvUnprocessed.setVisibility(View.INVISIBLE);
        } else {
            vh.tvUnprocessed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新页码和批改图片类型
     *
     * @param vh
     * @param pageNum
     * @param isSauvolaed
     * @param imageType
     */
    protected void updatePageNum(ViewHolder vh, int pageNum, boolean isSauvolaed, CorrectedImageType imageType) {

        if (isSauvolaed) {
            vh.tvPageNum.setVisibility(View.VISIBLE);
            // A pageNum of -1 shows the empty-page string instead of a number.
            if (pageNum == -1) {
                vh.tvPageNum.setText(activity.getResources().getString(R.string.activity_main_empty_page));
            } else {
                String top = activity.getResources().getString(R.string.activity_main_page);
                // pageNum is zero-based: pageNum 0 replaces {{idx}} with "1".
                top = top.replace("{{idx}}", "" + (pageNum + 1));

                // The task type is read from TestTaskCenter on each call, so a task change shows
                // up on the next bind.
                TestTaskType type = TestTaskCenter.getInstance().getTestTask().getTestTaskType();
                String bottom = "";
                // Only correction tasks add the image type; a name "X" gives top + " (X)", and an
                // empty name adds nothing.
                if (type.getType() == TestTaskType.TYPE.CORRECTION) {
                    String imageTypeStr = imageType.getName();
                    if ("".equals(imageTypeStr)) {
                        imageTypeStr = "";
                    } else {
                        imageTypeStr = " (" + imageTypeStr + ")";
                    }
                    bottom = imageTypeStr;
                }
                String place_holder_str = top + bottom;

                vh.tvPageNum.setText(place_holder_str);
            }
        } else {
            vh.tvPageNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_homework_image_page_num:
                if (view.getTag() != null) {
                    // Kept in a field because the picker answers later through listener, which
                    // reads mPosition to find the model.
                    mPosition = (int) view.getTag();
                    // A tag can point past the end after models were removed; such a click is
                    // ignored.
                    if (mPosition < mModels.size()) {
                        // The picker shows these labels and reports a position in this list;
                        // listener maps it back through the same call, so both calls must return
                        // pages in the same order.
                        List<Page> pages = TestTaskCenter.getInstance().getTestTask().getCandidatePageIdx(activity);
                        String[] pagesStr = new String[pages.size()];
                        for (int i = 0; i < pagesStr.length; i++) {
                            pagesStr[i] = pages.get(i).getText();
                        }
                        int currentPageNum = mModels.get(mPosition).getTestPaperIndex();

                        Context context = EHelperApplication.getAppContext();
                        TestTaskType type = TestTaskCenter.getInstance().getTestTask().getTestTaskType();
                        // HOLO_LIGHT is the default; correction tasks switch to CONTENT_OVERLAY
                        // and also show image types.
                        int theme = SlideStringPicker.HOLO_LIGHT;
                        if (type.getType() == TestTaskType.TYPE.CORRECTION) {
                            theme = SlideStringPicker.CONTENT_OVERLAY;
                            String[] imageTypeStr = CorrectedImageType.getCorrectionImageTypes();
                            CorrectedImageType correctedImageType = mModels.get(mPosition).getCorrectionImageType();
                            // A model without an image type preselects sort id 0.
                            int imageTypeSortId = correctedImageType != null ? correctedImageType.getSortId() : 0;
                            new SlideStringPicker.Builder(activity.getSupportFragmentManager())
                                    .setListener(listener)
                                    .setPageNum(pagesStr)
                                    .setImageType(imageTypeStr)
                                    .setCurrentPageNum(currentPageNum)
                                    .setCurrentImageType(imageTypeSortId)
                                    .setTitle(context.getString(R.string.string_picker_dialog_title_setting_image_type))
                                    .setTheme(theme)
                                    .build()
                                    .show();
                        } else {
                            new SlideStringPicker.Builder(activity.getSupportFragmentManager())
                                    .setListener(listener)
                                    .setPageNum(pagesStr)
                                    .setCurrentPageNum(currentPageNum)
                                    .setTitle(context.getString(R.string.string_picker_dialog_title_setting_page_number))
                                    .setTheme(theme)
                                    .build()
                                    .show();
                        }
                    }
                }
                break;
            case R.id.tv_homework_image_close:
                if (view.getTag() != null) {
                    // Removes the model, reports the new size to mModels, then
                    // notifyDataSetChanged re-sorts, rebuilds rows and fires the listener.
                    int pos = (int) view.getTag();
                    if (pos < mModels.size()) {
                        mModels.removeModel(pos);
                        mModels.modelsChanged(mModels != null ? mModels.size() : 0);
                        notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Row whose picker is open; written in onClick and read in listener, so it tracks only the
     * latest picker.
     */
    private int mPosition;

    /**
     * Shared by both picker variants built in onClick.
     */
    private SlideStringListener listener = new SlideStringListener() {
        @Override
        public void onPageAndImageTypeSet(int pageNum, int imageType) {
            CusLog.d("PageData", "pageNum and imageType = " + pageNum + "," + imageType);
            List<Page> pages = TestTaskCenter.getInstance().getTestTask().getCandidatePageIdx(activity);
            // Converts the picker position into that page's idx, then stores it and the image type
            // looked up by sort id on the model.
            int nCurIdx = pages.get(pageNum).getIdx();
            mModels.get(mPosition).setTestPaperIndex(nCurIdx);
            mModels.get(mPosition).setCorrectionImageType(CorrectedImageType.getCorrectImageTypeBySortId(imageType));
            // The qualified call runs the adapter's override, which re-sorts and fires
            // notifyChangedListener.
            BaseSubmitHomeworkAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onPageAndImageTypeCancel() {
            CusLog.d("PageData", "pageNum and imageType cancel");
        }

        @Override
        public void onPageAndImageTypeHelper() {
            Bundle data = new Bundle();
            // The help button opens TutorialActivity with FAQ_URL set to 1 in its extras.
            data.putInt("FAQ_URL", 1);
            ActivityUtil.startActivityWithoutDismiss(activity, TutorialActivity.class, data);
        }
    };

    /**
     * Per-cell view cache filled by initView.
     */
    static class ViewHolder {
        FrameLayout flItem;
        SimpleDraweeView ivImage;
        TextView tvPageNum;
        TextView tvClose;
        TextView tvUnprocessed;
        TextView tvAdd;
    }
}
