/*
 * Runs the screen where a user gathers photos for a homework submission. A bottom panel offers
 * three sources: a custom camera, the system camera or a gallery import. onActivityResult routes
 * each returned list of paths into mGalleyModels, the list the grid adapter shows. System camera
 * and gallery photos are first copied into the current test paper's original directory by a
 * background task, with a loading dialog shown while it runs. A grid click opens the panel for the
 * slot after the last photo, page adjustment for a raw photo, or a full screen viewer for a
 * processed one. Floating buttons are fetched from the server and open web pages with the user's
 * access token added. The class never assigns adapter, mGalleyModels or fbView, so they must be
 * set before the paths that read them run.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.exploration.TestPaperDetailWebActivity;
import com.lormeza.ehelper.activity.homework.camera.CameraActivity;
import com.lormeza.ehelper.activity.homework.gallery.GalleryActivity;
import com.lormeza.ehelper.activity.homework.submitted.FullScreenImageGalleryActivity;
import com.lormeza.ehelper.adapter.BaseSubmitHomeworkAdapter;
import com.lormeza.ehelper.adapter.FloatingButtonAdapter;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.FButtonCallback;
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.CorrectedImageType;
import com.lormeza.ehelper.model.FButton;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.model.GalleyModels;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.FileUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.StorageUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.view.button.BaseButton;
import com.lormeza.ehelper.view.button.FloatingButton;
import com.lormeza.ehelper.view.swiperefresh.ManualRefreshActivity;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSubmitActivity extends ManualRefreshActivity implements AdapterView.OnItemClickListener , FButtonCallback{

    /**
     * Used as the request tag passed to NetworkService.activities in requestFButtons.
     */
    private static String TAG = BaseSubmitActivity.class.getName();
    /**
     * Receives notifyDataSetChanged after every change to mGalleyModels. It is not assigned in
     * this class.
     */
    protected BaseSubmitHomeworkAdapter adapter;
    private LinearLayout llGalley;
    protected TextView tvStatusText;
    protected TextView tvStatusCount;
    protected FloatingButton fbView;
    /**
     * The photos shown in the grid, in grid order. galleyItemClick treats the position equal to
     * its size as the add slot.
     */
    protected GalleyModels mGalleyModels;
    /**
     * The one loading dialog this activity tracks. It is replaced, and dismissed first if showing,
     * on each show call.
     */
    private Dialog uploadTestTaskDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void changeSystemStatus() {
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }


    /**
     * The panel background and the cancel button only hide the panel. The three source buttons
     * launch their screen and then hide it. Every click, handled here or not, is still passed on
     * to the parent class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit_homework_galley:
            case R.id.btn_submit_homework_cancel:
                hideGalleryAction();
                break;

            case R.id.btn_submit_homework_custom_taking_photo:
                // Its result is matched in onActivityResult by ActivityUtil.REQUEST_CODE with
                // result code 25, and the returned paths are used in place without copying.
                ActivityUtil.startActivityResultWithoutDismiss(this, CameraActivity.class);
                hideGalleryAction();
                break;

            case R.id.btn_submit_homework_taking_photo:
                startNativeCamera();
                hideGalleryAction();
                break;

            case R.id.btn_submit_homework_import_photo:
                ActivityUtil.startActivityResultWithoutDismiss(this, GalleryActivity.class);
                hideGalleryAction();
                break;
        }
        super.onClick(v);
    }


    /**
     * Branches are tried in order and only the first match runs. Code 15 is checked on the request
     * code alone, so even a cancelled capture starts a copy of whatever getSystemCameraPhotos
     * returns. The gallery branch checks only the result code 22. Page adjustment needs result 17
     * and a non-null intent, because addProcessedImage reads its extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 15 is the request code used by startNativeCamera. System camera photos are copied and
        // their sources deleted (true), while gallery picks are copied but kept (false).
        if (requestCode == 15) {
            // Returned from the system camera
            new CopyToOriginalPath(ActivityUtil.getSystemCameraPhotos(this), true).execute();
        } else if (requestCode == ActivityUtil.REQUEST_CODE && resultCode == 25) {
            // Returned from the custom camera
            queryGalleyImages(getGalleyImages(data, "customCameraImages"));
        } else if (resultCode == 22) {
            // Returned from the gallery
            new CopyToOriginalPath(getGalleyImages(data, "gallerySelectedImages"), false).execute();
        } else if (requestCode == ActivityUtil.REQUEST_CODE && resultCode == 17 && null != data) {
            // Returned from page adjustment
            addProcessedImage(data.getExtras());
        }
    }


    /*================================================ InitView && InitViewData =======================================================*/
    protected void initTitleBar() {
        // titleBar comes from the parent activity and can be null, in which case the title setup
        // is skipped.
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_submit_homework_title), "");
            titleBar.setOnClickListener(this);
        }
    }


    /**
     * The grid shows the adapter passed here, but later data changes notify the adapter field.
     * Both must be the same object for the grid to refresh.
     */
    protected void initGridView(BaseSubmitHomeworkAdapter adapter) {
        GridView gvHomeWork = (GridView) findViewById(R.id.gv_submit_homework_list);
        // FOCUS_BLOCK_DESCENDANTS keeps focusable child views inside items from taking focus, so
        // taps on an item still reach onItemClick.
        gvHomeWork.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gvHomeWork.setAdapter(adapter);
        int gridPLR = Scale.HomeworkImageGridPLR;
        int gridPTB = Scale.HomeworkImageGridPTB;
        DeviceSizeUtil.getInstance().setPadding(gridPLR, gridPTB, gridPLR, gridPTB, gvHomeWork);
        // Spacing
        int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageGridHoriSpacing);
        int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageGridVerSpacing);
        int columnWidth = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageItemWH);
        // Assign view parameters
        gvHomeWork.setColumnWidth(columnWidth);
        gvHomeWork.setHorizontalSpacing(horizontalSpacing);
        gvHomeWork.setVerticalSpacing(verticalSpacing);
        // Item taps go to onItemClick, which hands the position to galleyItemClick.
        gvHomeWork.setOnItemClickListener(this);
    }


    /**
     * Assigns the two protected status text views that subclasses can fill in updateSubmitStatus.
     */
    protected void initHeadToastView() {
        View viewTopStatus = findViewById(R.id.view_submit_homework_status);
        tvStatusText = (TextView) findViewById(R.id.tv_submit_status_text);
        tvStatusCount = (TextView) findViewById(R.id.tv_submit_status_count);
        DeviceSizeUtil.getInstance().setHeight(Scale.TitleBarH, viewTopStatus);
        DeviceSizeUtil.getInstance().setPadding(Scale.NormalPLR, 0, Scale.NormalPLR, 0, viewTopStatus);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, tvStatusText, tvStatusCount);
    }


    /**
     * Does nothing in this class. It is a hook subclasses can override to refresh the status
     * texts.
     */
    protected void updateSubmitStatus() {

    }


    /**
     * Must run before showGalleryAction, hideGalleryAction or any panel click, since those use
     * llGalley without a null check.
     */
    protected void initGalleryItems() {
        //init button view
        llGalley = (LinearLayout) findViewById(R.id.ll_submit_homework_galley);
        // Tapping the panel's own background area hides it, through the shared case in onClick.
        llGalley.setOnClickListener(this);

        //init button
        BaseButton btnCustomCamera = (BaseButton) findViewById(R.id.btn_submit_homework_custom_taking_photo);
        BaseButton btnCamera = (BaseButton) findViewById(R.id.btn_submit_homework_taking_photo);
        BaseButton btnGalley = (BaseButton) findViewById(R.id.btn_submit_homework_import_photo);
        BaseButton btnCancel = (BaseButton) findViewById(R.id.btn_submit_homework_cancel);

        DeviceSizeUtil.getInstance().setMargins(0, 0, 0, Scale.SubmitHomeworkGalleyTakingMT, btnCustomCamera);
        DeviceSizeUtil.getInstance().setMargins(0, Scale.SubmitHomeworkGalleyTakingMT, 0, Scale.SubmitHomeworkGalleyTakingMB, btnGalley);

        btnCustomCamera.setOnClickListener(this, R.id.btn_submit_homework_custom_taking_photo);
        btnCamera.setOnClickListener(this, R.id.btn_submit_homework_taking_photo);
        btnGalley.setOnClickListener(this, R.id.btn_submit_homework_import_photo);
        btnCancel.setOnClickListener(this, R.id.btn_submit_homework_cancel);

        btnCustomCamera.initButtonInfo(getString(R.string.activity_submit_homework_custom_taking_photo), null);
        btnCamera.initButtonInfo(getString(R.string.activity_submit_homework_taking_photo), null);
        btnGalley.initButtonInfo(getString(R.string.activity_submit_homework_import_photo), null);
        btnCancel.initButtonInfo(getString(R.string.activity_submit_homework_cancel), null);
    }


    /**
     * The panel is made visible before the show animation starts. If the animation fails to load,
     * the panel simply appears without it.
     */
    protected void showGalleryAction() {
        llGalley.setVisibility(View.VISIBLE);
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
            llGalley.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The panel stays visible until the hide animation ends and only then becomes GONE. If loading
     * the animation throws, it is hidden at once instead.
     */
    private void hideGalleryAction() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llGalley.setVisibility(View.GONE);
                }
            });
            llGalley.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
            llGalley.setVisibility(View.GONE);
        }
    }


    /**
     * Saves the current time in milliseconds under the user's GID and the key "startToTakePhoto"
     * before opening the still image camera.
     */
    private void startNativeCamera() {
        // record current taking photo time
        StorageUtil.putString(this, UserCenter.getInstance().getUserGID(), "startToTakePhoto", String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // Request code 15 must match the first branch of onActivityResult.
        startActivityForResult(intent, 15);
    }


    /*================================================ Load Data =======================================================*/
    private void loadNewGalleyImage(List<GalleyModel> gm) {
        // An empty list still leads to modelsChanged and an adapter refresh.
        mGalleyModels.addAll(gm);
        // modelsChanged is passed the new total count after the append.
        mGalleyModels.modelsChanged(mGalleyModels != null ? mGalleyModels.size() : 0);
        adapter.notifyDataSetChanged();
    }


    /**
     * Expects a Bundle extra stored under the given key that itself holds a string list under the
     * same key. Returns an empty list, never null, when the intent, bundle or list is missing.
     */
    private ArrayList<String> getGalleyImages(Intent data, String key) {
        ArrayList<String> photos = new ArrayList<>();
        if (data != null) {
            Bundle bundle = data.getBundleExtra(key);
            if (bundle != null) {
                ArrayList<String> tempPhotos = bundle.getStringArrayList(key);
                if (tempPhotos != null)
                    photos.addAll(tempPhotos);
            }
        }
        return photos;
    }


    /**
     * Each path becomes a GalleyModel with only its source set, in the given order. Null or empty
     * input still goes through loadNewGalleyImage with an empty list.
     */
    private void queryGalleyImages(ArrayList<String> photos) {
        List<GalleyModel> mgm = new ArrayList<>();
        if (photos != null && photos.size() > 0) {
            for (String photo : photos) {
                GalleyModel model = new GalleyModel();
                model.setSrc(photo);
                mgm.add(model);
            }
        }
        loadNewGalleyImage(mgm);
    }


    /**
     * Applies the page adjustment result to the photo at the returned position. A missing position
     * key reads as 0 through Bundle.getInt. A position at or past the list size is ignored: with 3
     * photos, position 3 changes nothing.
     */
    private void addProcessedImage(Bundle bundle) {
        int position = bundle.getInt("position");
        String testPaperGID = bundle.getString("testpapergid");
        int testPaperTotalCount = bundle.getInt("TestPaperTotalCount");
        int testPaperIndex = bundle.getInt("TestPaperIndex");
        String filename = bundle.getString("filename");
        float[] points = bundle.getFloatArray("TestPaperQRCodePoints");
        CorrectedImageType correctionImageType = (CorrectedImageType) bundle.getSerializable("CorrectionImageType");

        if (mGalleyModels != null && position < mGalleyModels.size()) {
            GalleyModel model = mGalleyModels.get(position);
            // Marks the photo as processed, so the next click on it opens the viewer instead of
            // page adjustment again.
            model.setIsSauvola(true);
            model.setTestPaperGID(testPaperGID);
            model.setTestPaperTotalCount(testPaperTotalCount);
            model.setTestPaperIndex(testPaperIndex);
            model.setPoints(points);
            model.setDstName(filename);
            model.setCorrectionImageType(correctionImageType);
            mGalleyModels.addProcessedImage();
            adapter.notifyDataSetChanged();
        }
    }

    /*================================================ Actions =======================================================*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        galleyItemClick(position);
    }


    /**
     * The slot at index size is the add slot. With 3 photos, positions 0 to 2 are photos and 3
     * opens the source panel. When mGalleyModels is null, size is 0, so position 0 opens the
     * panel.
     */
    private void galleyItemClick(int position) {
        int size = mGalleyModels != null ? mGalleyModels.size() : 0;
        if (position == size) {
            // Import from local photos
            showGalleryAction();

        } else {
            if (mGalleyModels != null && position < mGalleyModels.size()) {
                GalleyModel model = mGalleyModels.get(position);
                // Processed photos open the full screen viewer over all photos. Raw photos go to
                // page adjustment.
                if (model.isSauvolaed()) {
                    Bundle mBundle = new Bundle();
                    // Pass the clicked position
                    mBundle.putInt("selectedPosition", position);
                    ArrayList<Answers> answersList = new ArrayList<>();
                    // Builds one entry for every photo, not just the clicked one. Index i equals
                    // the grid position, so selectedPosition points at the clicked photo in the
                    // viewer.
                    for (int i = 0; i < size; i++) {
                        GalleyModel tempModel = mGalleyModels.get(i);
                        String path = ImageUtil.getImagePath(tempModel.getTestPaperGID(), tempModel.getDstName());
                        // Processed photos show the adjusted file built from their test paper GID
                        // and output name, raw ones their source path. Both are turned into file
                        // URIs.
                        String s = tempModel.isSauvolaed() ? "file:///" + path : "file:///" + tempModel.getSrc();
                        Answers answers = new Answers(i, s, 0, "", "");
                        answersList.add(answers);
                    }
                    mBundle.putParcelableArrayList("answers", answersList);
                    ActivityUtil.startActivityWithoutDismiss(this, FullScreenImageGalleryActivity.class, mBundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString(Constants.TestPaperFilename, model.getSrc());
                    // Page adjustment is given the position, and it is expected back in the result
                    // extras. addProcessedImage uses it to find the model to update.
                    ActivityUtil.startActivityResultWithoutDismiss(this, PageAdjustActivity.class, bundle);
                }
            }
        }
    }


    /**
     * A dialog that is still showing is dismissed before the new one is created, so at most one
     * loading dialog is tracked.
     */
    protected void showUploadTestTaskDialog(String dialogMsg) {
        if (uploadTestTaskDialog != null && uploadTestTaskDialog.isShowing()) {
            uploadTestTaskDialog.dismiss();
            uploadTestTaskDialog = null;
        }
        uploadTestTaskDialog = DialogUtil.createLoadingDialog(this, dialogMsg);
        uploadTestTaskDialog.show();
    }


    /**
     * Clears the reference only when the dialog was showing, so a dialog that was already closed
     * keeps its reference until the next show call.
     */
    protected void hideUploadTestTaskDialog() {
        if (uploadTestTaskDialog != null && uploadTestTaskDialog.isShowing()) {
            uploadTestTaskDialog.dismiss();
            uploadTestTaskDialog = null;
        }
    }


    ///////////////////////////////////// FloatingButton ////////////////////////////////

    public void setFButtons(List<FButton> list){
        // One button height serves as the button size, the column width and the extra padding.
        int iHeight = FloatingButtonAdapter.sbFButtonHeight;
        int padding = iHeight;

        // n buttons of height H, plus H of padding, plus a half-H gap between neighbours. For n=3
        // and H=100: 300 + 100 + 2*100/2 = 500. For an empty list the gap term is -1*100/2 = -50,
        // giving 50.
        int h = list.size() * iHeight + padding + (list.size() - 1) * iHeight / 2;
        DeviceSizeUtil.getInstance().setWidth(iHeight, fbView);
        DeviceSizeUtil.getInstance().setHeight(h, fbView);
        // A top margin of -h pulls the view up by its own full height. The right margin of 30
        // keeps it off the edge.
        DeviceSizeUtil.getInstance().setMargins(0, -h, 30, 0, fbView);
        fbView.setFButtons(list);
    }

    /**
     * A JSONException while building the body is only printed, and the request is still sent with
     * the fields added so far. On success the buttons come from data.activities. Error responses
     * are ignored.
     */
    public void requestFButtons(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", UserCenter.getInstance().getToken());
            obj.put("test_task_gid", TestTaskCenter.getInstance().getTestTask().getTaskGID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.activities(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing data or activities field throws JSONException, which is printed,
                    // and the buttons are left unchanged.
                    List<FButton> fbs = FButton.loadFromJSONArray(response.getJSONObject("data").getJSONArray("activities"));
                    setFButtons(fbs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        });
    }


    /**
     * Appends the access token with & when the URL already has a query and ? otherwise, then
     * prefixes Constants.ExplorationUrl, so the given url is relative. For example "page?id=3"
     * becomes "page?id=3&access_token=" followed by the token.
     */
    @Override
    public void onCall(String title, String url) {
        Bundle nBundle = new Bundle();
        nBundle.putString("Title", title);

        if (url.contains("?")) {
            url = url + "&access_token=" + UserCenter.getInstance().getToken();
        } else {
            url = url + "?access_token=" + UserCenter.getInstance().getToken();
        }
        nBundle.putString("Url", Constants.ExplorationUrl + url);
        ActivityUtil.startActivityWithoutDismiss(this, TestPaperDetailWebActivity.class, nBundle);
    }

    /**
     * The constructor shows the loading dialog, so it must be created on the main thread.
     * doInBackground copies each path to a UUID-named jpeg file. onPostExecute runs on the main
     * thread, adds the copies to the grid and closes the dialog.
     */
    private class CopyToOriginalPath extends AsyncTask<Object, Object, Object> {
        private ArrayList<String> photos;
        private boolean isNeedDelete;
        /**
         * Collects only the copies that succeeded. The grid is built from this list.
         */
        private ArrayList<String> originalPhotos;

        public CopyToOriginalPath(ArrayList<String> photos, boolean isNeedDelete) {
            // The dialog appears when the task is built, before execute is called.
            showUploadTestTaskDialog(getResources().getString(R.string.activity_submit_homework_import_dialog_toast));
            this.photos = photos;
            this.isNeedDelete = isNeedDelete;
            this.originalPhotos = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (photos != null) {
                TestTask testTask = TestTaskCenter.getInstance().getTestTask();
                // The target directory depends on the test paper of the current test task, so that
                // task must be set before importing.
                String testPaperGid = testTask.getTestPaperGID();

                //判断文件路径是否存在
                String path = ImageUtil.getOriginalDirectory(testPaperGid);
                ImageUtil.createDirectoryIfNotExist(path);

                for (String photo : photos) {
                    // A new UUID name per photo keeps copies of files with the same name from
                    // overwriting each other.
                    String fileName = StringUtil.getUUID();
                    String newPath = path + "/" + fileName + ".jpeg";
                    // Only a copied photo is listed, and only then is its source deleted.
                    if (FileUtil.copyFile(photo, newPath)) {
                        originalPhotos.add(newPath);
                        if (isNeedDelete) {
                            ImageUtil.delete(photo);
                        }
                    }
                }
            }
            // The return value is not used, because onPostExecute reads originalPhotos directly.
            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            // A partial or empty list still updates the grid, and the dialog is closed in every
            // case.
            queryGalleyImages(originalPhotos);
            hideUploadTestTaskDialog();
        }
    }


}
