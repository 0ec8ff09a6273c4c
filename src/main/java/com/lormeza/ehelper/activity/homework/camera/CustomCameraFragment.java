/*
 * Extends the square camera fragment with this app's layout, sizing and saving. Each capture is
 * decoded, rotated and written to storage by an AsyncTask, in a folder for the current test paper,
 * while the preview restarts at once. When the task completes, the saved path is appended to the
 * files list, the on-screen count is refreshed and capture is allowed again. The activity reads
 * the list through getPhotos when the user confirms. If the camera cannot be opened, a dialog
 * appears whose button closes the hosting activity.
 */
package com.lormeza.ehelper.activity.homework.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.desmond.squarecamera.CameraFragment;
import com.desmond.squarecamera.SquareCameraPreview;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.io.File;
import java.util.ArrayList;

public class CustomCameraFragment extends CameraFragment {

    private TextView tvTotalCount;

    /**
     * Paths of the saved photos
     */
    private ArrayList<String> files = new ArrayList<>();

    public static Fragment newInstance() {
        return new CustomCameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    protected void initToolsClick(View view, int change_camera, int flash, int capture_image_button, int auto_flash_icon) {
        // Sizes the views before the base class binds its click handlers; the ids given to the
        // base are this layout's own, with -1 in place of the change_camera id.
        initSize(view);
        super.initToolsClick(view, -1, R.id.custom_flash, R.id.custom_capture_image_button, R.id.custom_flash_icon);
    }

    private void initSize(View view) {
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.custom_camera_tools_view);
        SquareCameraPreview squareCameraPreview = (SquareCameraPreview) view.findViewById(R.id.camera_preview_view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.custom_camera_tools_bottom);
        ImageView captureButton = (ImageView) view.findViewById(R.id.custom_capture_image_button);
        ImageView flashImageButton = (ImageView) view.findViewById(R.id.custom_flash_icon);
        // Sizes are in DeviceSizeUtil's scaled units. The preview gets a bottom margin equal to
        // the 144-unit bottom bar, so the bar sits below the preview instead of over it.
        int toolsWH = 212;
        int toolsBlackHeight = 144;
        DeviceSizeUtil.getInstance().setHeight(toolsWH, frameLayout);
        DeviceSizeUtil.getInstance().setHeight(toolsBlackHeight, linearLayout);
        DeviceSizeUtil.getInstance().setPadding(84, 0, 34, 0, linearLayout);
        DeviceSizeUtil.getInstance().setWidthHeight(80, 80, flashImageButton);
        DeviceSizeUtil.getInstance().setWidthHeight(toolsWH, toolsWH, captureButton);
        DeviceSizeUtil.getInstance().setMargins(0, 0, 0, toolsBlackHeight, squareCameraPreview);

        tvTotalCount = (TextView) view.findViewById(R.id.custom_total_count);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, tvTotalCount);
        updateTotalCount(0);
    }

    private void updateTotalCount(int totalCount) {
        // The resource text holds a %d placeholder that is replaced as plain text, not through
        // String.format; for 3 photos every "%d" becomes "3". The view may be null if this runs
        // before initSize, and then only the text is built.
        String totalCountStr = EHelperApplication.getAppContext().getResources().getString(R.string.activity_camera_total_count).replace("%d", totalCount + "");
        if (tvTotalCount != null) {
            tvTotalCount.setText(totalCountStr);
        }
    }

    @Override
    protected void setupCamera(int flash) {
        // The flash argument is ignored; this layout's own flash id is always passed on.
        super.setupCamera(R.id.custom_flash);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The rotation is read now, on the UI thread, and handed to the task so it matches this
        // capture; the preview restarts without waiting for the file to be written.
        int rotation = getPhotoRotation();
        if (mImageParameters != null) {
            new ImageSaving(rotation, data).execute();
            restartPreview();
        }
    }

    /**
     * Rotate a bitmap
     *
     * @param rotation rotate value
     * @param data     bitmap data
     * @return Rotated bitmap image
     */
    private Bitmap rotatePicture(int rotation, byte[] data) {
        Bitmap bitmap = ImageUtil.Bytes2Bitmap(data);
        // With rotation 0, or an array that does not decode, the decoded bitmap, possibly null, is
        // returned as is. For 90 the rotated copy has width and height swapped, and the original
        // is recycled once the copy exists to free its memory.
        if (rotation != 0 && bitmap != null) {
            Bitmap oldBitmap = bitmap;
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
            oldBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * 保存图片到sd卡
     */
    private class ImageSaving extends AsyncTask<Object, Object, Object> {

        /**
         * rotate value.
         */
        private int rotation;

        /**
         * Bitmap byte data.
         */
        private byte[] data;

        public ImageSaving(int rotation, byte[] data) {
            this.rotation = rotation;
            this.data = data;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Bitmap bitmap = rotatePicture(rotation, data);

            // The target folder is keyed by the current test paper's GID, and the UUID keeps each
            // file name distinct within it.
            TestTask testTask = TestTaskCenter.getInstance().getTestTask();
            String testPaperGid = testTask.getTestPaperGID();
            String fileName = StringUtil.getUUID();

            if (bitmap != null) {
                String path = ImageUtil.saveOriginalImage(bitmap, testPaperGid, fileName);
                File file = new File(path);
                // A path is recorded only if the file really exists afterwards, on the UI thread.
                if (file.exists()) {
                    return path;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A failed save adds nothing but still refreshes the count and re-enables capture, so
            // the user can try again.
            if (result != null) {
                files.add((String) result);
            }
            updateTotalCount(files.size());
            setSafeToTakePhoto(true);
        }
    }

    public ArrayList<String> getPhotos() {
        return files;
    }

    @Override
    protected void openCameraError() {
        final Context context = EHelperApplication.getAppContext();
        // When the fragment is detached there is no activity and no dialog is shown. The strings
        // come from the application context, and the button closes the hosting activity, not only
        // the dialog.
        final Activity activity = getActivity();
        if (activity != null) {
            Dialog dialog = DialogUtil.showCustomAlertDialog(
                    activity,
                    context.getString(R.string.activity_camera_open_camera_error),
                    context.getString(R.string.activity_camera_open_camera_error_data),
                    EHelperApplication.getAppContext().getString(R.string.confirm2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
            dialog.show();
        }
    }

}
