/*
 * Hosts a web page where a student answers a task's choice test items, attaches photos, audio and
 * video to item tags, and confirms submission. The item list comes from the shared TestTaskCenter
 * task. getHtmlUrl joins the item GIDs into the page URL, and loadUrl waits until
 * requestTestTaskTags has merged the server's tag names into those items. The page calls back
 * through the JavaScriptInterface bridge, which reads and edits answers and resources on the same
 * TestItem objects, and each edit re-enables or disables the confirm button through the handler.
 * Attaching a resource takes two steps: the bridge remembers the target item and tag and opens the
 * picker panel, then the picked files come back through onActivityResult, CopyToOriginPathTask and
 * copySuccess, which adds them to the remembered tag.
 */
package com.lormeza.ehelper.activity.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.lormeza.Zxing.Demo.view.IScrollBarListener;
import com.lormeza.Zxing.Demo.view.ItemScrollBar;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.activity.exploration.TestPaperDetailWebActivity;
import com.lormeza.ehelper.activity.homework.gallery.GalleryActivity;
import com.lormeza.ehelper.activity.homework.submitted.FullScreenImageGalleryActivity;
import com.lormeza.ehelper.adapter.FloatingButtonAdapter;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.FButtonCallback;
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.FButton;
import com.lormeza.ehelper.model.TestItem;
import com.lormeza.ehelper.model.TestItemTag;
import com.lormeza.ehelper.model.TestItemTagResource;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.LocalImageLoader;
import com.lormeza.ehelper.util.MediaFile;
import com.lormeza.ehelper.util.StorageUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.util.UriToPathUtil;
import com.lormeza.ehelper.view.button.BaseButton;
import com.lormeza.ehelper.view.button.FloatingButton;
import com.zhy.android.screenscale.DeviceSizeUtil;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll-bar callback to jump the page to an item, the floating-button callback to
 * open linked pages, and the copy-task callback that receives copied resource paths.
 */
public class StudentTestItemChoiceActivity extends BaseWebActivity
        implements IScrollBarListener, FButtonCallback, CopyToOriginPathTaskImpl {
    /**
     * Passed as the tag of both network requests below.
     */
    private static String TAG = StudentTestItemChoiceActivity.class.getName();

    /**
     * Set in getHtmlUrl from TestTaskCenter; the confirm check in onClick and handlerCallBack
     * reads it.
     */
    protected TestTask testTask;
    /**
     * Reassigned from the shared task in getHtmlUrl and again in the tag response;
     * _findTestItemByGID searches it, so bridge edits go to the objects in this list.
     */
    private List<TestItem> testItems;
    /**
     * Filled in getHtmlUrl with one GID per item, in the same order as testItems, and joined into
     * the page URL.
     */
    protected String[] itemGids = null;
    protected ItemScrollBar scrollbar;

    private RelativeLayout rlContainer;
    private LinearLayout llGalley;

    /**
     * Becomes true only after the tag response has been merged; it gates loadUrl and decides
     * whether a retry reloads the page or asks for the tags again.
     */
    private boolean mInitOver = false;

    private FloatingButton fbView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The passed layout id is ignored; this screen always uses the reference web-view layout,
     * which holds the views looked up in initView.
     */
    @Override
    public void initLayout(int layoutResID) {
        super.initLayout(R.layout.activity_webview_reference);
    }

    @Override
    protected void initView() {
        // Confirm starts disabled; handlerCallBack enables it once every test item is finished.
        if (titleBar != null) {
            titleBar.setText(
                getString(R.string.typeface_back),
                getString(R.string.activity_student_test_item_input_answers),
                getString(R.string.activity_student_test_item_choice_confirm)
            );

            titleBar.setOnClickListener(this);
            titleBar.confirmClickable(false);
        }

        rlContainer = (RelativeLayout) findViewById(R.id.container_answerlist);

        // The scroll bar stays hidden until postRendering, and its taps arrive in scroll().
        scrollbar = (ItemScrollBar) findViewById(R.id.itemscrollbar);
        scrollbar.setVisibility(View.GONE);
        scrollbar.setOnScrollBarListener(this);
        DeviceSizeUtil.getInstance().setWidth(64, scrollbar);

        // Picker panel for attaching resources; a tap on its background closes it in onClick.
        llGalley = (LinearLayout)findViewById(R.id.ll_resource_galley);
        llGalley.setOnClickListener(this);

        // Each picker button is given its own id with setOnClickListener so onClick can switch on
        // it; the margins space the stacked buttons, the last picker using a different bottom
        // value and cancel a top one.
        BaseButton btnTakingVideo = (BaseButton) findViewById(R.id.btn_resource_video_picker);
        DeviceSizeUtil.getInstance().setMargins(0, 0, 0, Scale.SubmitHomeworkGalleyTakingMT, btnTakingVideo);
        btnTakingVideo.setOnClickListener(this, R.id.btn_resource_video_picker);
        btnTakingVideo.initButtonInfo(
                getString(R.string.activity_student_test_item_res_video_picker), null);

        BaseButton btnTakingAudio = (BaseButton) findViewById(R.id.btn_resource_audio_picker);
        DeviceSizeUtil.getInstance().setMargins(0, 0, 0, Scale.SubmitHomeworkGalleyTakingMT, btnTakingAudio);
        btnTakingAudio.setOnClickListener(this, R.id.btn_resource_audio_picker);
        btnTakingAudio.initButtonInfo(
                getString(R.string.activity_student_test_item_res_audio_picker), null);

        BaseButton btnTakingPhoto = (BaseButton) findViewById(R.id.btn_resource_photo_taking);
        DeviceSizeUtil.getInstance().setMargins(0, 0, 0, Scale.SubmitHomeworkGalleyTakingMT, btnTakingPhoto);
        btnTakingPhoto.setOnClickListener(this, R.id.btn_resource_photo_taking);
        btnTakingPhoto.initButtonInfo(
                getString(R.string.activity_student_test_item_res_photo_taking), null);

        BaseButton btnLocalPicker = (BaseButton) findViewById(R.id.btn_resource_photo_picker);
        DeviceSizeUtil.getInstance().setMargins(0, 0, 0, Scale.SubmitHomeworkGalleyTakingMB, btnLocalPicker);
        btnLocalPicker.setOnClickListener(this, R.id.btn_resource_photo_picker);
        btnLocalPicker.initButtonInfo(
                getString(R.string.activity_student_test_item_res_photo_picker), null);

        BaseButton btnTakingCancle = (BaseButton) findViewById(R.id.btn_resource_cancle);
        DeviceSizeUtil.getInstance().setMargins(0, Scale.SubmitHomeworkGalleyTakingMT, 0, 0, btnTakingCancle);
        btnTakingCancle.setOnClickListener(this, R.id.btn_resource_cancle);
        btnTakingCancle.initButtonInfo(
                getString(R.string.activity_student_test_item_res_cancle), null);

        // Runs after this screen's own views are wired; the bridge is registered on wbProgress
        // after it, and the two requests start last.
        super.initView();

        // The page's script reaches the methods of JavaScriptInterface under this name.
        wbProgress.addJavascriptInterface(new JavaScriptInterface(),"JavaScriptInterface");

        fbView = (FloatingButton) findViewById(R.id.v_floating_button);

        fbView.setFButtonClickCallback(this);

        // The tag request ends in loadUrl, so the page loads only after it; the floating buttons
        // load on their own.
        requestTestTaskTags();
        requestFButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // The page is only loaded once the test item tags have been fetched.
    @Override
    protected void loadUrl() {
        if (mInitOver) {
            super.loadUrl();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; the cases below add this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            // Retry after a failed load: hides the no-data views and the scroll bar and clears the
            // web cache before trying again.
            case R.id.fresco_no_data:
                scrollbar.setVisibility(View.GONE);
                if (flNoData != null) {
                    flNoData.setVisibility(View.INVISIBLE);
                }

                if (frescoNoData != null) {
                    frescoNoData.setVisibility(View.INVISIBLE);
                }

                clearWebViewCache();

                // Without the items' tags the page cannot load: they are asked for again first.
                if (mInitOver) {
                    loadUrl();
                } else {
                    requestTestTaskTags();
                }
                break;

            case R.id.ll_resource_galley:
                llGalley.setVisibility(View.GONE);
                break;

            // Video and audio pickers share request code 27, so onActivityResult treats both
            // alike: it resolves the returned URI to a file path and copies that one file.
            case R.id.btn_resource_video_picker: {
                Intent vIntent = new Intent();
                vIntent.setType("video/mp4");
                vIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(vIntent,"视频导入"),27);
                hideGalleryAction();
                break;
            }

            case R.id.btn_resource_audio_picker: {
                Intent aIntent = new Intent();
                aIntent.setType("audio/mpeg");
                aIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(aIntent,"音频导入"),27);
                hideGalleryAction();
                break;
            }

            case R.id.btn_resource_photo_taking: {
                startNativeCamera();
                hideGalleryAction();
                break;
            }

            // GalleryActivity's answer is matched in onActivityResult by result code 22, and its
            // paths are read from the gallerySelectedImages extra.
            case R.id.btn_resource_photo_picker: {
                ActivityUtil.startActivityResultWithoutDismiss(this, GalleryActivity.class);
                hideGalleryAction();
                break;
            }

            case R.id.btn_resource_cancle:
                llGalley.setVisibility(View.GONE);
                break;

            // The completion check is repeated here even though confirm is disabled while items
            // are open; an unfinished task only gets an alert that dismisses.
            case R.id.typeface_confirm:
                Resources res = getResources();

                if (testTask.isAllTestItemFinish()) {
                    DialogUtil.showCustomDialog(this, null, res.getString(
                            R.string.activity_student_test_item_choice_submit_homework),
                            res.getString(R.string.confirm),
                            res.getString(R.string.cancle),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Only the positive button submits: it flags the shared task
                                    // for answer upload and returns result code 19 to the caller
                                    // before closing.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        TestTaskCenter.getInstance().getTestTask().setUploadStudentAnswer(true);
                                        Intent intent = new Intent();
                                        StudentTestItemChoiceActivity.this.setResult(19, intent);
                                        goBack();
                                    }
                                }
                            }).show();
                } else {
                    DialogUtil.showCustomAlertDialog(this,
                            res.getString(R.string.activity_student_test_item_not_completed),
                            res.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            break;
        }
    }

    /**
     * Stores the current time in milliseconds under the user's GID and the key startToTakePhoto,
     * then opens the still-image camera with request code 15; onActivityResult gathers the photos
     * through ActivityUtil.getSystemCameraPhotos and does not read the returned intent.
     */
    private void startNativeCamera() {
        StorageUtil.putString(this,
                UserCenter.getInstance().getUserGID(), "startToTakePhoto",
                String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        startActivityForResult(intent, 15);
    }

    /**
     * Makes the panel visible before starting the slide-in animation; if the animation cannot
     * load, the panel stays visible without it.
     */
    private void showGalleyAction() {
        llGalley.setVisibility(View.VISIBLE);
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
            llGalley.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel is hidden only when the slide-out animation ends, so it stays visible while
     * animating; if loading the animation fails, it is hidden at once.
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
     * Reads the bundle extra stored under key and, inside it, the string list under that same key;
     * returns an empty list, not null, when the intent, bundle or list is missing.
     */
    private ArrayList<String> getGalleyImages(Intent data, String key) {
        ArrayList<String> contents = new ArrayList<String>();
        if (null != data) {
            Bundle bundle = data.getBundleExtra(key);
            if (null != bundle) {
                ArrayList<String> tempPhotos = bundle.getStringArrayList(key);
                if (null != tempPhotos) {
                    contents.addAll(tempPhotos);
                }
            }
        }
        return contents;
    }

    /**
     * Branches are tried in order and the first match wins. Request code 15 starts a camera copy
     * whatever the result code or data, a cancelled shot included; any result code 22 with data
     * counts as a gallery selection; request code 27 with data is one picked file. Each branch
     * hands its paths to CopyToOriginPathTask with this activity as callback, so results come back
     * in copySuccess or copyFailed; the true flag is passed only for camera photos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 15) {
            new CopyToOriginPathTask(ActivityUtil.getSystemCameraPhotos(this), true, this).execute();
        } else if ( resultCode == 22 && null != data) {
            new CopyToOriginPathTask(getGalleyImages(data, "gallerySelectedImages"), false, this).execute();
        } else if ( requestCode == 27 && null != data) {
            String path = UriToPathUtil.getRealFilePath(this,data.getData());
            ArrayList<String> contents = new ArrayList<> ();
            contents.add(path);
            new CopyToOriginPathTask(contents,false,this).execute();
        } else if ( requestCode == 28 && null != data) {
            try {
                String aPath = UriToPathUtil.getRealFilePath(this,data.getData());
                ArrayList<String> aContents = new ArrayList<> ();
                aContents.add(aPath);
                new CopyToOriginPathTask(aContents,false,this).execute();
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Rebuilds the GID array from the shared task, sizes the scroll bar to the item count and
     * builds the page URL: items with GIDs a and b give the base URL, ?access_token= and the
     * token, then &test_item_gid= followed by StringUtil.join of {a, b}. It ends by queueing a
     * completion check, so confirm reflects answers already held.
     */
    @Override
    protected void getHtmlUrl() {
        String token = UserCenter.getInstance().getToken();

        testTask = TestTaskCenter.getInstance().getTestTask();
        testItems = TestTaskCenter.getInstance().getTestTask().getTestItems();
        int len = testItems.size();
        itemGids = new String[len];
        for (int i=0; i<len; ++i) {
            itemGids[i] = testItems.get(i).getGID();
        }

        if (scrollbar != null) {
            scrollbar.setCount(len);
        }

        strHtmlUrl = Constants.StudentTestItemChoiceUrl +
                "?access_token=" + token +
                "&test_item_gid=" + StringUtil.join(itemGids);

        checkIsAllFinish();
    }

    /**
     * The position is quoted into the page call, so position 3 becomes scrollToItem('3').
     */
    @Override
    public void scroll(int position) {
        wbProgress.executeCommand("scrollToItem('" + position + "')");
    }

    /**
     * Methods called by the page's script. They run on the WebView's bridge thread, not the UI
     * thread, which is why the panel is shown through a main-looper post and completion checks go
     * through the handler. Each method finds its item with _findTestItemByGID.
     */
    private class JavaScriptInterface extends BaseJavaScriptInterface {
        @JavascriptInterface
        public void setTestItemAnswer(String test_item_gid, int aIdx) {
            TestItem ti = _findTestItemByGID(test_item_gid);

            ti.setAnswer(aIdx);
            checkIsAllFinish();
        }

        /**
         * Lets the page restore selections by asking the item whether option opt_idx is among its
         * answers.
         */
        @JavascriptInterface
        public boolean is_option_selected(String test_item_gid, int opt_idx) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            return ti.hasOptVaue(opt_idx);
        }

        @JavascriptInterface
        public void removeTestItemAnswer(String test_item_gid, int aIdx) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            ti.removeAnswer(aIdx);

            checkIsAllFinish();
        }

        @JavascriptInterface
        public int getTestItemIdx(String test_item_gid) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            return ti.getDisplayIdx();
        }

        @JavascriptInterface
        public int getTestItemOptional(String test_item_gid) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            return ti.getOptional();
        }

        /**
         * Only remembers the target: the item and its tag at tagIdx go into mTestItem and
         * mTestItemTag, and the picker panel is opened on the main thread. Files are added later
         * in copySuccess, so a second call before that replaces the target.
         */
        @JavascriptInterface
        public void addTestItemResources(String test_item_gid, final int tagIdx) {
            mTestItem = _findTestItemByGID(test_item_gid);
            mTestItemTag = mTestItem.getTestItemTags().get(tagIdx);
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    showGalleyAction();
                }
            });
        }

        @JavascriptInterface
        public String getTestItemResources(String test_item_gid) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            return ti.getResources();
        }

        /**
         * Decodes the file at url, sampled down toward 60 by 60 pixels, and returns it as Base64
         * for the page to show as a thumbnail.
         */
        @JavascriptInterface
        public String img2Base64(String url) {
            Bitmap bitmap = LocalImageLoader.getInstance().decodeSampledBitmapFromFile(url, 60, 60);
            return ImageUtil.bitmapToBase64(bitmap);
        }

        /**
         * Removes resource resIdx from tag tagIdx of the item; because this can change completion,
         * the check runs again.
         */
        @JavascriptInterface
        public void deleteTestItemResources(String test_item_gid, final int tagIdx, final int resIdx) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            ti.removeTagResource(tagIdx, resIdx);
            checkIsAllFinish();
        }

        /**
         * Type 1 opens the path as a single image in the full-screen gallery; types 2 and 3 open
         * it in the full-screen player. These are the numbers copySuccess gives pictures, audio
         * and video; any other type does nothing.
         */
        @JavascriptInterface
        public void viewResource(String test_item_gid, int type, String path) {
            Bundle nBundle = new Bundle();
            switch (type){
                case 1:
                    ArrayList<Answers> answersList = new ArrayList<Answers>();
                    Answers answers = new Answers(0, "file://" + path, 0, "", "");
                    answersList.add(answers);
                    nBundle.putParcelableArrayList("answers", answersList);
                    ActivityUtil.startActivityWithoutDismiss(StudentTestItemChoiceActivity.this,
                            FullScreenImageGalleryActivity.class, nBundle);
                    break;

                case 2:
                case 3:
                    JCFullScreenActivity.toActivity(StudentTestItemChoiceActivity.this,
                            "file://" + path, JCVideoPlayerStandard.class, "试题资源");
                    break;
            }
        }

        /**
         * Returns the item's tags as JSON, built from the names requestTestTaskTags merged in.
         */
        @JavascriptInterface
        public String getTestItemTags(String test_item_gid) {
            TestItem ti = _findTestItemByGID(test_item_gid);
            return ti.getTestItemTagsJsonString();
        }
    }

    /**
     * Linear scan over testItems that stops at the first item whose GID equals test_item_gid;
     * test_item_gid must not be null, since equals is called on it.
     */
    private TestItem _findTestItemByGID(String test_item_gid) {
        int len = testItems.size();
        TestItem ti = null;
        for (int i=0; i<len; ++i) {
            ti = testItems.get(i);
            if (test_item_gid.equals(ti.getGID())) {
                break;
            }
        }
        return ti;
    }

    /**
     * Reveals the answer container and the scroll bar once the page has rendered.
     */
    @Override
    public void postRendering() {
        rlContainer.setVisibility(View.VISIBLE);
        scrollbar.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the check as a handler message with no delay, so titleBar is changed in
     * handlerCallBack and not on the caller's thread, such as the bridge thread.
     */
    public void checkIsAllFinish() {
        myHandler.sendEmptyMessageDelayed(MyHandler.MSG_CHOICE_IS_ALL_FINISH, 0);
    }

    /**
     * Confirm is enabled exactly when the task reports all items finished; every message, this one
     * included, is then passed on to the base class.
     */
    @Override
    protected void handlerCallBack(int what) {
        switch (what) {
            case MyHandler.MSG_CHOICE_IS_ALL_FINISH:
                if (titleBar != null) {
                    titleBar.confirmClickable(testTask.isAllTestItemFinish());
                }
                break;
        }

        super.handlerCallBack(what);
    }

    /**
     * Opens a floating-button target in a detail web page. The token is appended with & when url
     * already has a query and with ? otherwise: a?x=1 becomes a?x=1&access_token=T, and
     * ExplorationUrl is then put in front.
     */
    @Override
    public void onCall(final String title, final String url){
        Bundle nBundle = new Bundle();
        nBundle.putString("Title", title);
        final String s = url.contains("?")?url + "&access_token=" + UserCenter.getInstance().getToken():url + "?access_token=" + UserCenter.getInstance().getToken();
        nBundle.putString("Url", Constants.ExplorationUrl + s);
        ActivityUtil.startActivityWithoutDismiss(StudentTestItemChoiceActivity.this, TestPaperDetailWebActivity.class, nBundle);
    }

    /**
     * Target of the pending resource pick, set by addTestItemResources and read by copySuccess,
     * which needs them set first.
     */
    private TestItem mTestItem;
    private TestItemTag mTestItemTag;

    /**
     * Sizes the floating-button column to fit the list: each button is iHeight tall, with
     * half-height gaps between buttons and one extra iHeight of padding. With iHeight 100 and
     * three buttons, h is 300 + 100 + 50 × 2 = 500; an empty list gives 100 − 50 = 50. The top
     * margin of -h pulls the view up by its own height.
     */
    public void setFButtons(List<FButton> list) {
        int iHeight = FloatingButtonAdapter.sbFButtonHeight;
        int padding = iHeight;
        int h = iHeight * list.size() + padding + (iHeight / 2) * (list.size () - 1);
        DeviceSizeUtil.getInstance().setWidth(iHeight, fbView);
        DeviceSizeUtil.getInstance().setHeight(h, fbView);
        DeviceSizeUtil.getInstance().setMargins(0, -h, 30, 0, fbView);
        fbView.setFButtons(list);
    }

    /**
     * Turns each copied path into a resource typed by its file type: 1 for a picture, 2 for audio,
     * 3 for video. A video also gets a cover path beside the file, so /d/clip.mp4 gets
     * /d/clip_thumbnail.jpg. All go to the tag remembered by addTestItemResources; completion is
     * then checked and the page's reload_resources() redraws them.
     */
    @Override
    public void copySuccess(ArrayList<String> resources) {

        List<TestItemTagResource> mResources = new ArrayList();

        for (String resource : resources) {
            TestItemTagResource mResource = new TestItemTagResource();

            if (MediaFile.isPictureType(resource)) {
                mResource.setType(1);
                mResource.setContent(resource);
            } else if (MediaFile.isAudioType(resource)) {
                mResource.setType(2);
                mResource.setContent(resource);
            } else if (MediaFile.isVideoType(resource)) {
                mResource.setType(3);
                mResource.setContent(resource);
                mResource.setCover(resource.substring(0, resource.lastIndexOf(".")) + "_thumbnail.jpg");
            }

            mResources.add(mResource);
        }

        mTestItemTag.addTestItemResources(mResources);
        checkIsAllFinish();
        wbProgress.loadUrl("javascript:reload_resources()");
    }

    @Override
    public void copyFailed(String failed) {
        // Shows the copy task's failure message as a short toast at the bottom.
        ToastUtil.showShortToast(failed, Gravity.BOTTOM);
    }

    /**
     * Sends the token and task GID. On success, each tag entry that has a test_item_gid is
     * compared with every item, and its name is added to each item with that GID; entries without
     * the field are skipped, and two entries for one item add two tags. Only then is mInitOver set
     * and the page loaded; a JSON error leaves mInitOver false.
     */
    public void requestTestTaskTags() {
        JSONObject obj  = new JSONObject();
        try {
            obj.put("access_token", UserCenter.getInstance().getToken());
            obj.put("test_task_gid", TestTaskCenter.getInstance().getTestTask().getTaskGID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.testTaskTags(TAG, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray tags = response.getJSONObject("data").getJSONArray("tags");

                            testItems = TestTaskCenter.getInstance().getTestTask().getTestItems();

                            // For n items and m tag entries this makes n × m comparisons.
                            for (TestItem mTestItem : testItems) {
                                int len = tags.length();
                                for (int i = 0; i < len; i++) {
                                    if (tags.getJSONObject(i).has("test_item_gid")) {
                                        String itemGid = tags.getJSONObject(i).getString("test_item_gid");
                                        if (itemGid.equals(mTestItem.getGID())){
                                            mTestItem.addTestItemTag(tags.getJSONObject(i).getString("name"));
                                        }
                                    }
                                }
                            }
                            mInitOver = true;
                            loadUrl();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.Listener<JSONObject>() {
                    // mInitOver stays false here, so the retry tap goes back to
                    // requestTestTaskTags instead of loadUrl.
                    @Override
                    public void onResponse(JSONObject response) {
                        // The no-data image offers a retry.
                        flNoData.setVisibility(View.VISIBLE);
                        frescoNoData.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fetches the task's activities with the same token and task GID and turns the data.activities
     * array into floating buttons through setFButtons; a JSON error leaves the floating button
     * without buttons.
     */
    public void requestFButtons() {
        JSONObject obj  = new JSONObject();
        try {
            obj.put("access_token", UserCenter.getInstance().getToken());
            obj.put("test_task_gid", TestTaskCenter.getInstance().getTestTask().getTaskGID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.activities(TAG, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<FButton> fbs = FButton.loadFromJSONArray(response.getJSONObject("data").getJSONArray("activities"));

                            setFButtons(fbs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                });
    }
}
