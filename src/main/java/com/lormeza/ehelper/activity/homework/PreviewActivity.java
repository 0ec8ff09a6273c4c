/*
 * Shows a test-paper image stored on the device and, when the title bar's confirm button is
 * pressed, opens a slide picker where the user chooses which candidate page the image belongs to
 * and, for correction tasks, an image type. The page list is read from the TestTaskCenter
 * singleton both when the picker is built and again when a choice arrives, so a picker position
 * maps to the same list entry. On a choice, the launching intent's extras are returned with the
 * page idx and image type added, under result code 17, and the activity finishes. The back key is
 * routed to goBack.
 */
package com.lormeza.ehelper.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;
import com.lormeza.ehelper.activity.my.TutorialActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.model.CorrectedImageType;
import com.lormeza.ehelper.model.Page;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.util.FrescoUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringListener;
import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringPicker;

import java.util.List;

public class PreviewActivity extends BaseFragmentActivity {

    private static final String TAG = PreviewActivity.class.getName();

    private SimpleDraweeView frescoPreview;

    private String fileName;
    private String testPaperGID;

    /**
     * One listener serves both picker variants; its callbacks run when the picker dialog reports
     * the user's action.
     */
    private SlideStringListener listener = new SlideStringListener() {

        @Override
        public void onPageAndImageTypeSet(int pageNum, int imageType) {
            CusLog.d("PageData", "pageNum and imageType = " + pageNum + "," + imageType);

            // The page list is fetched again here, and pageNum is a position in it, so it must
            // come back in the same order as when the picker was built. For example, pageNum 2
            // selects the third Page, and that Page's idx is what gets returned.
            List<Page> pages = TestTaskCenter.getInstance().getTestTask()
                    .getCandidatePageIdx(EHelperApplication.getAppContext());
            int idx = pages.get(pageNum).getIdx();

            Intent intent = new Intent();
            Bundle bundle = getIntent().getExtras();
            // With no launching extras, the result intent carries no data, but code 17 is still
            // set and the activity still finishes.
            if(null!=bundle){
                bundle.putInt("TestPaperIndex", idx);
                // imageType arrives as a sort id and is mapped back to a CorrectedImageType before
                // it is stored.
                bundle.putSerializable("CorrectionImageType", CorrectedImageType
                        .getCorrectImageTypeBySortId(imageType));
                intent.putExtras(bundle);
            }
            setResult(17, intent);
            finish();
        }

        @Override
        public void onPageAndImageTypeCancel() {
            CusLog.d("PageData", "pageNum and imageType cancel");

        }

        @Override
        public void onPageAndImageTypeHelper() {
            // Opens the tutorial with FAQ_URL set to 1, on top of this activity, which stays open.
            Bundle bundle = new Bundle();
            bundle.putInt("FAQ_URL", 1);
            ActivityUtil.startActivityWithoutDismiss(PreviewActivity.this, TutorialActivity.class,
                    bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // initData must run before initView, because the image is loaded only if both extras have
        // already been read.
        initData();
        initView();
    }

    @Override
    protected void changeSystemStatus() {
        //设置适当的状态栏着色
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        if(null!=bundle){
            fileName = bundle.getString("filename");
            testPaperGID = bundle.getString("testpapergid");
        }
    }

    private void initView() {

        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back),
                    getString(R.string.activity_page_adjust_title_preview),
                    getString(R.string.activity_page_adjust_confirm_confirm));
            // Routes title bar clicks, including confirm, to this activity's onClick.
            titleBar.setOnClickListener(this);
        }
        frescoPreview = (SimpleDraweeView) findViewById(R.id.fresco_preview);
        // If either extra is missing, the preview view is left empty.
        if (fileName != null && testPaperGID != null) {
            String path = ImageUtil.getImagePath(testPaperGID, fileName);
            // Adds a file scheme to the local path so Fresco loads the image from disk.
            String url = "file:///" + path;

            //使用Fresco框架加载图片
            FrescoUtil.LoadImage(frescoPreview, url);
        }
    }

    /**
     * Left empty so the default back handling is suppressed; the back key is handled in onKeyDown
     * instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.typeface_confirm:
                setPageNumAndImageType();
                break;
            default:
                break;
        }
        // The base class still receives every click, including confirm, after the picker has been
        // shown.
        super.onClick(v);
    }

    private void setPageNumAndImageType() {

        Context context = EHelperApplication.getAppContext();

        List<Page> pages = TestTaskCenter.getInstance().getTestTask().getCandidatePageIdx(context);
        String[] pagesStr = new String[pages.size()];
        for (int i = 0; i < pagesStr.length; i++) {
            pagesStr[i] = pages.get(i).getText();
        }

        TestTaskType testTaskType = TestTaskCenter.getInstance().getTestTask().getTestTaskType();

        Bundle bundle = getIntent().getExtras();
        // The position extra preselects a page in the picker, and it defaults to the first page
        // when absent.
        int position = 0;
        if(bundle!=null){
            position = bundle.getInt("position", 0);
        }

        // Theme 2 is used for the page-only picker, and theme 3 when the image-type column is
        // added for correction tasks.
        int theme = 2;
        if (testTaskType.getType() == TestTaskType.TYPE.CORRECTION) {

            theme = 3;

            String[] imageTypeStr = CorrectedImageType.getCorrectionImageTypes();

            new SlideStringPicker.Builder(getSupportFragmentManager())
                    .setListener(listener)
                    .setPageNum(pagesStr)
                    .setCurrentPageNum(position)
                    .setImageType(imageTypeStr)
                    .setTitle(context.getString(R.string.string_picker_dialog_title_setting_image_type))
                    .setTheme(theme)
                    .build()
                    .show();

        } else {

            new SlideStringPicker.Builder(getSupportFragmentManager())
                    .setListener(listener)
                    .setPageNum(pagesStr)
                    .setCurrentPageNum(position)
                    .setTitle(context.getString(R.string.string_picker_dialog_title_setting_page_number))
                    .setTheme(theme)
                    .build()
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Consuming the back key here means the superclass never sees it, so goBack alone decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the VM to collect garbage once the activity is torn down; the VM treats this only
        // as a hint.
        System.gc();
    }
}
