/*
 * Lets the user pick up to 9 photos from the device's image store. On start it queries JPEG and
 * PNG entries on a background thread and skips paths rejected by StringUtil, folders treated as
 * app or cache output, and images under 200 pixels on a side. It then sends MSG_GALLERY_SHOW, so
 * that handlerCallBack can build the grid adapter. Each selection change comes back through
 * IGalleryFeedBack to refresh the count label, the confirm button and a horizontal strip of chosen
 * images. Confirm returns the chosen paths with result code 22 and goes back.
 */
package com.lormeza.ehelper.activity.homework.gallery;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    private int mPicsSize;
    private GridView mGridView;
    private TextView mImageCount;
    private RecyclerView mRVSelected;
    private Dialog mProgressDialog;

    private int mMaxAlbumNum;
    private GalleryRecyclerAdapter mRecyclerAdapter = null;
    private GalleryGridViewAdapter mAdapter = null;
    /**
     * Filled only by the scan thread; the grid adapter is built from it after the scan's message
     * is handled.
     */
    private List<String> allImgs = new ArrayList<>();
    private HashSet<String> mDirPaths = new HashSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        initView();
        getImages();
        // Runs right after the scan thread starts and also sets mMaxAlbumNum to 9, which
        // updateData later passes to the grid adapter.
        setSelectedImageCount(0);
    }

    /**
     * 修改系统状态栏
     */
    @Override
    protected void changeSystemStatus() {
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    /**
     * 初始化View事件，包含顶部标题栏
     */
    private void initView() {
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_gallery_title), getString(R.string.activity_gallery_confirm));
            titleBar.setOnClickListener(this);
            // Confirm stays disabled until updateSelectedIcon sees at least one selected image.
            titleBar.confirmClickable(false);
        }

        mGridView = (GridView) findViewById(R.id.id_gridView);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mRVSelected = (RecyclerView) findViewById(R.id.rv_gallery_selected_view);

        DeviceSizeUtil.getInstance().setWidth(Scale.HSSelectedCount, mImageCount);
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HSPMW - Scale.HSSelectedCount, Scale.HSSelectedIconWH, mRVSelected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRVSelected.setLayoutManager(linearLayoutManager);

        DeviceSizeUtil.getInstance().setHeight(Scale.HSSelectedIconWH, findViewById(R.id.ll_gallery_bottom));

    }

    private void getImages() {
        // Without mounted external storage no scan is started, no loading dialog is shown and the
        // grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = DialogUtil.createLoadingDialog(this, "正在加载...");
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = GalleryActivity.this
                        .getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor != null && mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (StringUtil.galleyPathFilter(path)) {
                        continue;
                    }
                    // 过滤后的文件父路径
                    File parentDirForFilter = new File(path).getParentFile();
                    // A file with no parent folder skips both checks and is kept. For example, a
                    // path whose folder name contains "cache" is dropped, and so is a 1080x150
                    // image, since its height is under 200.
                    if (parentDirForFilter != null && (isRemoveIgnorePath(parentDirForFilter.getName(), path) || isSmallPic(path))) {
                        continue;
                    }
                    allImgs.add(path);

                    if (firstImage == null) {
                        firstImage = path;
                    }
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    if (!mDirPaths.contains(dirPath)) {
                        mDirPaths.add(dirPath);
                    }
                }
                // The message is sent whether or not the query returned a cursor, so the loading
                // dialog is always dismissed once the scan ends.
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                mDirPaths = null;
                myHandler.sendEmptyMessage(MyHandler.MSG_GALLERY_SHOW);
            }
        }).start();
    }

    /**
     * 设置选择个数
     */
    private void setSelectedImageCount(int count) {
        // The cap is fixed at 9 here; with 3 selected the label reads "3/9".
        mMaxAlbumNum = 9;
        String defaultCount = count + "/" + mMaxAlbumNum;
        mImageCount.setText(defaultCount);
    }


    /**
     * 是否忽略为指定文件夹
     */
    private boolean isRemoveIgnorePath(String parentFileName, String path) {
        String[] ignoreFolderName = {Constants.FLODERNAME, "zxjyw"};
        // The full path is checked for ImageUtil.root and for both names in ignoreFolderName, but
        // the cache names are checked only against the direct parent folder's name.
        if (path.contains(ImageUtil.root) || "fresco_temp".equals(parentFileName) || parentFileName.contains("cache") || "imagepipeline_cache".equals(parentFileName)) {
            return true;
        }
        for (String name : ignoreFolderName) {
            boolean isContains = path.contains(name);
            if (isContains) {
                return true;
            }
        }
        return false;
    }

    private boolean isSmallPic(String path) {
        boolean isIgnore = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the dimensions, without allocating pixels; a file that
        // cannot be decoded reports -1 for both sizes, so it counts as small and is skipped.
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width < 200 || height < 200) {
            isIgnore = true;
        }
        return isIgnore;
    }

    private void updateData() {
        // With no images, a toast is shown and no adapter is set, so the grid stays empty and
        // confirm stays disabled.
        if (allImgs.size() == 0) {
            ToastUtil.showShortToast("擦，一张图片没扫描到");
        } else {
            IGalleryFeedBack iGalleryFeedBack = new IGalleryFeedBack() {
                @Override
                public void galleryFeedback(List<String> selectedList) {
                    updateSelectedIcon(selectedList);
                }
            };
            mAdapter = new GalleryGridViewAdapter(this,
                    EHelperApplication.getAppContext(), allImgs,
                    iGalleryFeedBack, mMaxAlbumNum);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.typeface_confirm:
                backSelectedImages();
                goBack();
                break;
        }
    }

    private void backSelectedImages() {
        ArrayList<String> selectedImages = new ArrayList<>();
        selectedImages.addAll(mAdapter.getSelectedIconList());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("gallerySelectedImages", selectedImages);
        intent.putExtra("gallerySelectedImages", bundle);
        // Result code 22, with the list inside a Bundle under the key "gallerySelectedImages"; the
        // ArrayList copy is what putStringArrayList takes.
        setResult(22, intent);
    }

    /**
     * 更新选中状态的图片
     */
    private void updateSelectedIcon(List<String> ivList) {
        if (ivList != null) {
            int size = ivList.size();
            titleBar.confirmClickable(size > 0);
            setSelectedImageCount(size);
            // The strip adapter is made once, from the first list received, and afterwards only
            // notified. BaseGalleryAdapter's tap handler passes the same list each time, so later
            // changes show up without handing over a new list.
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = new GalleryRecyclerAdapter(this, ivList);
                mRVSelected.setAdapter(mRecyclerAdapter);
            }
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void handlerCallBack(int msg) {
        switch (msg) {
            case MyHandler.MSG_GALLERY_SHOW:
                // A message that arrives after the activity has begun finishing is dropped before
                // it touches the dialog or the grid.
                if (isFinishing()) {
                    return;
                }
                mProgressDialog.dismiss();
                //为View绑定数据
                updateData();
                break;
        }
        super.handlerCallBack(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
