/*
 * Lets the user correct a photographed page before handing it back to the calling screen. On
 * creation the file path from the intent extras is decoded into a bitmap and an OpenCV Mat. A
 * native sharpness measure runs first. If the image passes, a native corner detector proposes a
 * quadrilateral that the user can drag on the detector view and rotate in 90° steps. Confirming in
 * adjust mode runs a perspective warp into a new bitmap shown as a preview; confirming again saves
 * that bitmap and finishes with result code 17. A blurry image instead finishes with result code
 * 18. All image fields are shared between the UI thread and the AsyncTasks, and are freed in
 * onDestroy.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.LocalImageLoader;
import com.lormeza.ehelper.util.MatrixUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.lormeza.ehelper.view.detectorview.AvaliableAreaDetectorView;
import com.lormeza.ehelper.view.detectorview.IAvaliableAreaDetectorListener;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Two modes share one layout: in adjust mode the detector view and rotate button are visible, and
 * in preview mode only the warped result is. The title bar's confirm and back actions behave
 * differently in each mode, and the detector view reports touch start and end through the listener
 * interface.
 */
@Deprecated
public class OldPageAdjustActivity extends BaseActivity implements IAvaliableAreaDetectorListener{

    private final static String TAG = OldPageAdjustActivity.class.getName();

    private static enum VIEW_MODE{
        VIEW_ADJUST, VIEW_PREVIEW
    };
    /**
     * Kept in step with the title bar text by viewModeListener, which is the only code that
     * changes it after onCreate.
     */
    private VIEW_MODE view_mode = VIEW_MODE.VIEW_ADJUST;

    private AvaliableAreaDetectorView imgsrcView;
    private ImageView imgdstView;
    static {
        System.loadLibrary("opencv_java");
        System.loadLibrary("zxjyw-jni");
    }
    /**
     * Returns the detected corners as comma-separated text that ImageProcess parses into eight
     * floats.
     */
    private native String calculatePoints(String filePath);
    /**
     * Receives the native address of a Mat (its nativeObj) and returns a number as text that
     * Laplacian parses as a double.
     */
    private native String measureLaplacian(long matAddress);
    private Dialog progressDialog;
    private View rotateView;
    private String inputFileName;
    /**
     * Taken from the "position" extra and echoed back in every result bundle this screen sets.
     */
    private int mGalleyPosition;
    /**
     * imgSrcBitmap is the full-size decode, imgSrcDisplayBitmap a copy sampled down to at most
     * 2048 for display, and imgDstBitmap the perspective-corrected output that gets saved.
     */
    private Bitmap imgSrcBitmap, imgDstBitmap, imgSrcDisplayBitmap;
    private Mat imgSrcMat;
    private int imageWidth, imageHeight;
    /**
     * Written on the background thread by ImagePespectiveProcess and holds the output corners
     * chosen by getdstPoints.
     */
    private float[] dstPoints;
    /**
     * Degrees of the user's rotation; rotateImage keeps it at 0, 90, 180 or 270.
     */
    private int imgsrcRotation = 0;
    private Response.Listener<VIEW_MODE> viewModeListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        view_mode = VIEW_MODE.VIEW_ADJUST;
        // When decoding fails, initData has already shown a toast and scheduled the go-back
        // message, so the view setup and analysis below are skipped.
        initData();
        if(imgSrcBitmap != null) {
            // initView must come before show() because it is what creates progressDialog.
            initView();
            progressDialog.show();
            // The sharpness check runs first; only a sharp enough image goes on to corner
            // detection.
            new Laplacian(progressDialog).execute();
        }
    }

    @Override
    protected void changeSystemStatus() {
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    private void initView() {
        if(null != titleBar){
            titleBar.setOnClickListener(this);
        }
        imgsrcView = (AvaliableAreaDetectorView)this.findViewById(R.id.image_src_view);
        imgdstView = (ImageView)this.findViewById(R.id.fresco_preview);
        imgsrcView.setReqWidth(imageWidth);
        imgsrcView.setReqHeight(imageHeight);
        imgsrcView.setAvaliableAreaDetectorListener(this);

        // The same dialog instance is handed to every task, so whichever task finishes dismisses
        // it.
        progressDialog = DialogUtil.createLoadingDialog(this, this.getResources().getString(R.string.processing));
        rotateView = this.findViewById(R.id.container_rotate);
        TextView typeface_rotate = (TextView)rotateView.findViewById(R.id.btn_rotate);
        typeface_rotate.setTypeface(TypefacesUtil.get(this));
        TextView tvRotateText=(TextView) rotateView.findViewById(R.id.tv_rotate_text);
        rotateView.setOnClickListener(this);
        rotateView.setVisibility(View.VISIBLE);

        // Padding and text sizes are set through the screen-scaling helper so the rotate button
        // scales with the device.
        DeviceSizeUtil.getInstance().setPadding(Scale.PageAdjustRotatePLR, Scale.PageAdjustRotatePTB, Scale.PageAdjustRotatePLR, Scale.PageAdjustRotatePTB, rotateView);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, tvRotateText);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize66, typeface_rotate);
        DeviceSizeUtil.getInstance().setPadding(Scale.PageAdjustRotateTextPL, 0, 0, 0, tvRotateText);

        // The listener must exist before it is called just below to put the screen into adjust
        // mode.
        initViewModeChangeListener();
        viewModeListener.onResponse(VIEW_MODE.VIEW_ADJUST);
    }

    private void initViewModeChangeListener(){
        viewModeListener = new Response.Listener<VIEW_MODE>() {
            @Override
            public void onResponse(VIEW_MODE viewMode) {
                if(viewMode == VIEW_MODE.VIEW_PREVIEW) {
                    view_mode = VIEW_MODE.VIEW_PREVIEW;
                    if (null != titleBar) {
                        titleBar.setText(getString(R.string.typeface_back),
                                getString(R.string.activity_page_adjust_title_preview),
                                getString(R.string.activity_page_adjust_confirm_confirm));
                    }
                    // The dialog stays up until ImagePespectiveProcess finishes, or until the
                    // fallback branch below dismisses it.
                    progressDialog.show();
                    // Points come from the adjust view in full-image coordinates; with none
                    // available, a toast is shown and the screen goes back to adjusting.
                    float[] points = imgsrcView.getPoints();
                    if (points != null) {
                        new ImagePespectiveProcess(progressDialog, points).execute();
                    } else {
                        ToastUtil.showCenterShortToast(EHelperApplication.getAppContext().getString(
                                R.string.activity_page_adjust_preview_error));
                        progressDialog.dismiss();
                        // This re-enters the listener in adjust mode, which restores the adjust
                        // title and views. The confirm button that onClick disabled is then
                        // re-enabled so the user can try again.
                        onResponse(VIEW_MODE.VIEW_ADJUST);
                        if (null != titleBar) {
                            titleBar.confirmClickable(true);
                        }
                    }
                }else{
                    view_mode = VIEW_MODE.VIEW_ADJUST;
                    if (null != titleBar) {
                        titleBar.setText(getString(R.string.typeface_back),
                                getString(R.string.activity_page_adjust_title_adjust),
                                getString(R.string.activity_page_adjust_confirm_preview));
                    }
                    // Hiding the preview and showing the source and rotate button reverses what
                    // ImagePespectiveProcess.onPostExecute shows.
                    imgdstView.setVisibility(View.INVISIBLE);

                    rotateView.setVisibility(View.VISIBLE);
                    imgsrcView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            this.inputFileName = bundle.getString(Constants.TestPaperFilename);

            // Bundle.getInt yields 0 when "position" is absent.
            mGalleyPosition = bundle.getInt("position");

            // decodeFile returns null for a missing or unreadable file, which sends the flow to
            // the error branch below.
            this.imgSrcBitmap = BitmapFactory.decodeFile(this.inputFileName);
            if(imgSrcBitmap != null) {
                imageWidth = imgSrcBitmap.getWidth();
                imageHeight = imgSrcBitmap.getHeight();
                imgSrcMat = new Mat();
                // The Mat copy exists only so the native Laplacian measure can read the pixels by
                // address.
                Utils.bitmapToMat(imgSrcBitmap, imgSrcMat);
            }else{
                ToastUtil.showCenterShortToast(getString(R.string.activity_page_adjust_init_error));
                myHandler.sendEmptyMessageDelayed(MyHandler.MSG_GO_BACK, 800);
            }
        }
    }

    @Override
    public void onBackPressed(){
        // back is ignored here
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.container_rotate:
                // Each tap adds a quarter turn, so four taps bring the image back to upright.
                rotateImage(90);
                break;
            case R.id.typeface_confirm: {
                // In preview the already warped imgDstBitmap is saved. In adjust mode confirm
                // instead starts the warp, and the button stays disabled until the preview is
                // ready or the points turn out to be unavailable.
                if(view_mode == VIEW_MODE.VIEW_PREVIEW) {
                    TestTask testTask = TestTaskCenter.getInstance().getTestTask();
                    // The index is passed as -1 and the point array as null, so the caller
                    // receives no detected points from this path.
                    saveImage(testTask.getTestPaperGID(), testTask.getTestPaperSize(), -1, null);
                }else{
                    if(null != titleBar){
                        titleBar.confirmClickable(false);
                    }
                    viewModeListener.onResponse(VIEW_MODE.VIEW_PREVIEW);
                }
            }
                break;
            case R.id.typeface_back: {
                if(view_mode == VIEW_MODE.VIEW_PREVIEW) {
                    // The early return keeps the base class's back handling from running while a
                    // preview is open, so back only leaves the preview.
                    viewModeListener.onResponse(VIEW_MODE.VIEW_ADJUST);
                    return;
                }
            }
        }
        // Reached by other ids and by typeface_back in adjust mode, which are left to the base
        // class.
        super.onClick(v);
    }

    /**返回上一个模块**/
    private void saveImage(String testPaperGID, int testPaperTotalCount, int testPaperIndex,float[] resultPoints){
        // The image type is fixed at 0. The save runs on the UI thread before the result is set
        // and the activity finishes.
        int mCorrectionImageType=0;
        String filename = StringUtil.getUUID();
        ImageUtil.saveImageInDirectory(imgDstBitmap, testPaperGID, filename);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", this.mGalleyPosition);
        bundle.putString("testpapergid", testPaperGID);
        bundle.putInt("TestPaperTotalCount", testPaperTotalCount);
        bundle.putInt("TestPaperIndex", testPaperIndex);
        bundle.putString("filename", filename);
        bundle.putFloatArray("TestPaperQRCodePoints", resultPoints);
        bundle.putInt("CorrectionImageType", mCorrectionImageType);
        intent.putExtras(bundle);
        this.setResult(17, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnCode = false;
        // A hardware back press while previewing returns to adjust mode and is consumed. Any other
        // key goes to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.view_mode == VIEW_MODE.VIEW_PREVIEW)) {
        	viewModeListener.onResponse(VIEW_MODE.VIEW_ADJUST);
            returnCode = true;
        } else {
        	returnCode = super.onKeyDown(keyCode, event);
        }

        return returnCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removal the original image bitmap
        if (null != imgSrcBitmap && !imgSrcBitmap.isRecycled()) {
            // Bitmaps are recycled only if not already recycled, so the pixel memory is released
            // once.
            imgSrcBitmap.recycle();
        }
        imgSrcBitmap = null;

        // removal the low-res image bitmap
        if (null != imgSrcDisplayBitmap && !imgSrcDisplayBitmap.isRecycled()) {
            imgSrcDisplayBitmap.recycle();
        }
        imgSrcDisplayBitmap = null;

        if (imgSrcMat != null) {
            // release() frees the Mat's native memory, which the Java garbage collector does not
            // reclaim on its own.
            imgSrcMat.release();
        }
        imgSrcMat = null;

        // removal the PerspectiveProccess bitmap
        if (null != imgDstBitmap && !imgDstBitmap.isRecycled()) {
            imgDstBitmap.recycle();
        }
        imgDstBitmap = null;

        System.gc();
    }

    /**
     * Runs native corner detection on the source file, then checks, clamps and shows the points on
     * a display-sized copy of the image.
     */
    private class ImageProcess extends AsyncTask<Object, Object, Object>{
        private Dialog progressDialog;
        public ImageProcess(Dialog progressDialog){
            this.progressDialog = progressDialog;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return calculatePoints(inputFileName);
        }

        @Override
        protected void onPostExecute(Object result){
            // Skips the UI work if the activity is already closing.
            if(!OldPageAdjustActivity.this.isFinishing()) {
                progressDialog.dismiss();
                // The result is read as four x,y pairs in the order top-left, top-right,
                // bottom-right, bottom-left, matching resetPoints.
                String[] point = result.toString().split(",");
                float[] ps = new float[8];
                for (int i = 0; i < 8; i++) {
                    ps[i] = Float.parseFloat(point[i]);
                }

                int sWidth = OldPageAdjustActivity.this.imgSrcBitmap.getWidth();
                int sHeight = OldPageAdjustActivity.this.imgSrcBitmap.getHeight();
                // The quad is replaced by a default rectangle unless each edge runs the right way
                // with a gap of at least 1. That means top-left x is below top-right x, top-right
                // y below bottom-right y, top-left y below bottom-left y, and bottom-left x below
                // bottom-right x.
                if (!(ps[0] < ps[2]) || !(ps[3] < ps[5]) || !(ps[1] < ps[7]) || !(ps[6] < ps[4]) ||
                        Math.abs(ps[2] - ps[0]) < 1 || Math.abs(ps[5] - ps[3]) < 1 ||
                        Math.abs(ps[7] - ps[1]) < 1 || Math.abs(ps[6] - ps[4]) < 1) {
                    ps = resetPoints(ps, sWidth, sHeight);
                }

                // Each coordinate is clamped into the image. For example, x = -12 becomes 0, and y
                // = 1500 on a 1400-high image becomes 1400.
                for (int i = 0; i < 4; i++) {
                    if(ps[i * 2] < 0) ps[i * 2] = 0;
                    else if(ps[i * 2] > sWidth) ps[i * 2] = sWidth;
                    if(ps[i * 2 + 1] < 0) ps[i * 2 + 1] = 0;
                    else if(ps[i * 2 + 1] > sHeight) ps[i * 2 + 1] = sHeight;
                }

                // The view shows this sampled copy but was given the full size in initView. Both
                // sizes are handed to it along with points in full-image coordinates.
                imgSrcDisplayBitmap = LocalImageLoader.getInstance().decodeSampleBitmap(
                        OldPageAdjustActivity.this.imgSrcBitmap, 2048, 2048);

                imgsrcView.setSampleHeight(imgSrcDisplayBitmap.getHeight());
                imgsrcView.setSampleWidth(imgSrcDisplayBitmap.getWidth());

                imgsrcView.setImageBitmap(imgSrcDisplayBitmap);
                imgsrcView.setPoints(ps);
            }
        }
    }

    /**
     * Warps the quadrilateral chosen by the user into an upright rectangle in imgDstBitmap.
     */
    private class ImagePespectiveProcess extends AsyncTask<Object, Object, Object>{
        private Dialog progressDialog;
        private float[] srcPoints;
        public ImagePespectiveProcess(Dialog progressDialog, float[] srcPoints){
            this.progressDialog = progressDialog;
            this.srcPoints = srcPoints;
        }

        @Override
        protected Object doInBackground(Object... params) {
            float minx = Float.MAX_VALUE;
            float maxx = Float.MIN_VALUE;
            float miny = Float.MAX_VALUE;
            float maxy = Float.MIN_VALUE;
            // Finds the bounding box of the four corners, which becomes the crop taken from the
            // source.
            for (int i = 0; i < 4; i++) {
                if (this.srcPoints[i * 2] > maxx) maxx = this.srcPoints[i * 2];
                if (this.srcPoints[i * 2] < minx) minx = this.srcPoints[i * 2];

                if (this.srcPoints[i * 2 + 1] > maxy) maxy = this.srcPoints[i * 2 + 1];
                if (this.srcPoints[i * 2 + 1] < miny) miny = this.srcPoints[i * 2 + 1];
            }
            // The points are moved to the crop's origin because the matrix is applied to the
            // cropped bitmap, not the full one.
            for (int i = 0; i < 4; i++) {
                this.srcPoints[i * 2] -= minx;
                this.srcPoints[i * 2 + 1] -= miny;
            }
            // w is the longer of the top and bottom edges, and h the longer of the left and right
            // edges. For example, shifted corners (10,0), (510,10), (520,700) and (0,680) give top
            // 500 and bottom 520, so w = 520. The left edge is 680 and the right edge 690, so h =
            // 690.
            double w = this.srcPoints[2] - this.srcPoints[0] >
                    this.srcPoints[4] - this.srcPoints[6] ? (this.srcPoints[2] - this.srcPoints[0]) :
                    (this.srcPoints[4] - this.srcPoints[6]);
            double h = this.srcPoints[7] - this.srcPoints[1] >
                    this.srcPoints[5] - this.srcPoints[3] ? (this.srcPoints[7] - this.srcPoints[1]) :
                    (this.srcPoints[5] - this.srcPoints[3]);

            Point dsize = calculateSize(w, h);

            Matrix matrix = null;

            // A size that truncates to zero in either direction falls back to a plain copy of the
            // source.
            if ((int)dsize.x > 0 && (int)dsize.y > 0) {
                dstPoints = getdstPoints(dsize);
                // createBitmap needs a positive size, so a zero-width or zero-height box is
                // widened to 1.
                int tempWidth = (int) (maxx - minx) <= 0 ? 1 : (int) (maxx - minx);
                int tempHeight = (int) (maxy - miny) <= 0 ? 1 : (int) (maxy - miny);

                Bitmap temp = Bitmap.createBitmap(imgSrcBitmap, (int) minx, (int) miny,
                        tempWidth, tempHeight);
                matrix = MatrixUtil.getPerspectiveMatrix(this.srcPoints, dstPoints);
                // Repeated previews replace the last output, so the old one is recycled first.
                if(imgDstBitmap != null){
                    imgDstBitmap.recycle();
                }
                imgDstBitmap = Bitmap.createBitmap((int)dsize.x, (int)dsize.y, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(imgDstBitmap);
                canvas.drawBitmap(temp, matrix, null);
                temp.recycle();
                temp = null;
            }else{
                // In this fallback no warp is applied and dstPoints is left unchanged.
                imgDstBitmap = Bitmap.createBitmap(imgSrcBitmap);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Re-enables the confirm button that onClick disabled, then swaps the visible views to
            // preview mode.
            if(!OldPageAdjustActivity.this.isFinishing()) {
                if(null != titleBar){
                    titleBar.confirmClickable(true);
                }
                progressDialog.dismiss();
                imgdstView.destroyDrawingCache();
                imgdstView.setImageBitmap(imgDstBitmap);

                imgsrcView.setVisibility(View.INVISIBLE);
                rotateView.setVisibility(View.INVISIBLE);

                imgdstView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves imgDstBitmap in the background under a fresh file name. After the user acknowledges
     * the success dialog, it finishes with result 17 and the same extras as saveImage, apart from
     * the image type.
     */
    private class ImageSaving extends AsyncTask<Object, Object, Object>{

        private String mTestPaperGID;
        private int mTestPaperTotalCount;
        private int mTestPaperIndex;
        private String filename;
        private Dialog progressDialog;
        private float[] resultPoints;

        public ImageSaving(Dialog progressDialog, String testPaperGID,
                           int testPaperTotalCount, int testPaperIndex,
                           float[] resultPoints) {
            this.progressDialog = progressDialog;
            this.mTestPaperTotalCount = testPaperTotalCount;
            this.mTestPaperIndex = testPaperIndex;
            this.mTestPaperGID = testPaperGID;
            this.filename = StringUtil.getUUID();
            this.resultPoints = resultPoints;
            // The dialog is shown as soon as the task is built, before execute is called.
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            ImageUtil.saveImageInDirectory(imgDstBitmap, this.mTestPaperGID, this.filename);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            Resources res = OldPageAdjustActivity.this.getResources();
            DialogUtil.showCustomAlertDialog(OldPageAdjustActivity.this,
                    null,
                    res.getString(R.string.activity_view_picture_save_successful),
                    res.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", OldPageAdjustActivity.this.mGalleyPosition);
                            bundle.putString("testpapergid", mTestPaperGID);
                            bundle.putInt("TestPaperTotalCount", mTestPaperTotalCount);
                            bundle.putInt("TestPaperIndex", mTestPaperIndex);
                            bundle.putString("filename", filename);
                            bundle.putFloatArray("TestPaperQRCodePoints", resultPoints);
                            intent.putExtras(bundle);
                            OldPageAdjustActivity.this.setResult(17, intent);
                            OldPageAdjustActivity.this.finish();
                        }
            }).show();
        }
    }

    /**
     * Applies the native Laplacian sharpness measure to imgSrcMat.
     */
    private class Laplacian extends AsyncTask<Object, Object, Object>{
        private Dialog progressDialog;
        public Laplacian(Dialog progressDialog){
            this.progressDialog = progressDialog;
        }
        @Override
        protected Object doInBackground(Object... params) {
            return measureLaplacian(imgSrcMat.nativeObj);
        }

        @Override
        protected void onPostExecute(Object result) {
            double value = Double.parseDouble(result.toString());
            // a low Laplacian value means the image is too blurry
            if(value > 300){
                new ImageProcess(progressDialog).execute();
            }else{
                progressDialog.dismiss();
                imgsrcView.setImageBitmap(imgSrcBitmap);
                showImageBlurMessage();
            }
        }
    }

    /**
     * The only way out of the blurry case: confirming finishes with result 18 and just the gallery
     * position.
     */
    private void showImageBlurMessage(){
        Resources res = this.getResources();
        Dialog dialog = DialogUtil.showCustomAlertDialog(this,
                res.getString(R.string.activity_view_picture_not_clear),
                res.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", mGalleyPosition);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        OldPageAdjustActivity.this.setResult(18, intent);
                        finish();
                    }
                });

        dialog.show();
    }

    /**
     * Overwrites ps in place with a rectangle inset by the view's padding. For example, width
     * 1000, height 1400 and padding 50 give (50,50), (950,50), (950,1350) and (50,1350).
     */
    private float[] resetPoints(float[] ps, int sWidth, int sHeight){
        int outSidePadding = imgsrcView.getOutSidePadding(sWidth, sHeight);
        ps[0] = outSidePadding;
        ps[1] = outSidePadding;

        ps[2] = sWidth - outSidePadding;
        ps[3] = outSidePadding;

        ps[4] = sWidth - outSidePadding;
        ps[5] = sHeight - outSidePadding;

        ps[6] = outSidePadding;
        ps[7] = sHeight - outSidePadding;

        return ps;
    }

    /**
     * Scales the measured quad so the output width equals the source bitmap's width, then caps the
     * longer side at 2048. When upright with width 1000, w = 800 and h = 2000, the ratio is 1.25,
     * giving 1000×2500. The cap then multiplies by 0.8192, giving 819.2×2048. When sideways, w and
     * h swap roles: width 1000, w = 500 and h = 800 give a ratio of 1.25 and a result of 1000×625.
     */
    private Point calculateSize(double w, double h){
        int width = imgSrcBitmap.getWidth();
        Point dsize = new Point();
        if(!isVertical()){
            double t, ratio = 1.0 * width / h;
            t = w;
            w = h * ratio;
            h = t * ratio;
        }else{
            double ratio = 1.0 * width / w;
            w *= ratio;
            h *= ratio;
        }

        // limit the longer side to 2048
        double maxSide = w > h ? w : h;
        if(maxSide > 2048.0){
            double tratio = 2048.0 / maxSide;
            w *= tratio;
            h *= tratio;
        }

        dsize.x = w;
        dsize.y = h;
        return dsize;
    }

    /**
     * Maps the source corners to output corners so the warp also applies the user's rotation. At
     * 90 the source top-left goes to the output's top-right, which turns the page a quarter
     * clockwise. A rotation outside 0, 90, 180 and 270 would leave the array null.
     */
    private float[] getdstPoints(Point dsize){
        int r = (imgsrcRotation + 360) % 360;
        float[] dstPoints = null;
        switch(r){
            case 0:
                dstPoints = new float[]{0, 0, (float) dsize.x, 0,
                        (float) dsize.x, (float) dsize.y, 0, (float) dsize.y};
                break;
            case 90:
                dstPoints = new float[]{(float) dsize.x, 0, (float) dsize.x, (float) dsize.y,
                        0, (float) dsize.y, 0, 0};
                break;
            case 180:
                dstPoints = new float[]{(float) dsize.x, (float) dsize.y, 0, (float) dsize.y,
                        0, 0, (float) dsize.x, 0};
                break;
            case 270:
                dstPoints = new float[]{0, (float) dsize.y, 0, 0, (float) dsize.x, 0, (float) dsize.x,
                        (float) dsize.y};
                break;
        }
        return dstPoints;
    }

    /**
     * Only the view is rotated here, not the bitmap. The actual rotation happens later through
     * getdstPoints.
     */
    private void rotateImage(int rotation){
        imgsrcRotation += rotation;
        imgsrcRotation %= 360;

        imgsrcView.setRotation(imgsrcRotation);

        // A portrait image turned sideways is shrunk by width/height so it still fits. For
        // example, 1500×2000 gives a scale of 0.75. Upright angles reset the scale to 1.
        if(!isVertical()){
            if(imageHeight > imageWidth) {
                double scale = 1.0 * imageWidth / imageHeight;
                imgsrcView.setScaleY((float) scale);
                imgsrcView.setScaleX((float) scale);
            }
        }else{
            imgsrcView.setScaleY(1f);
            imgsrcView.setScaleX(1f);
        }
    }

    /**
     * True at 0° and 180°, where the image keeps its original orientation.
     */
    private boolean isVertical(){
        return imgsrcRotation % 180 == 0;
    }

    @Override
    public void touchstart() {
        rotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void touchend() {
        rotateView.setVisibility(View.VISIBLE);
    }
}
