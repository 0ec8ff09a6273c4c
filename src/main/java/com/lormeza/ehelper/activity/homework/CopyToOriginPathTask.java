/*
 * Imports picked media files into the current test paper's original directory under UUID names,
 * handling each by type: videos get a thumbnail and a compressed H.264 copy, audio is copied as
 * is, and pictures are decoded downsampled and saved again. The activity passed in must implement
 * CopyToOriginPathTaskImpl. In onPostExecute it always receives the new paths, then a failure
 * message when a clip was too long. The loading dialog is shown from the constructor and hidden in
 * onPostExecute, both through runOnUiThread. doInBackground returns 0 when it finishes the batch,
 * 1 when stopped by a long video, and 2 when stopped by a long audio file.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.FileUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.LocalImageLoader;
import com.lormeza.ehelper.util.MediaFile;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;

import mabeijianxi.camera.LocalMediaCompress;
import mabeijianxi.camera.model.AutoVBRMode;
import mabeijianxi.camera.model.LocalMediaConfig;

public class CopyToOriginPathTask extends AsyncTask<Object, Object, Object> {
    private ArrayList<String> photos;
    private boolean isNeedDelete;
    private ArrayList<String> originalPhotos;
    private Activity mContext;
    private Dialog uploadTestTaskDialog = null;
    /**
     * Set by casting the activity in the constructor, so an activity that does not implement
     * CopyToOriginPathTaskImpl throws ClassCastException there.
     */
    private CopyToOriginPathTaskImpl mSuccessCallback;

    public CopyToOriginPathTask(ArrayList<String> photos, boolean isNeedDelete, Activity _context) {
        mContext = _context;
        mSuccessCallback = (CopyToOriginPathTaskImpl)_context;
        showUploadTestTaskDialog(mContext.getResources().getString(R.string.activity_submit_homework_import_dialog_toast));
        this.photos = photos;
        this.isNeedDelete = isNeedDelete;
        this.originalPhotos = new ArrayList<>();
    }

    /**
     * runOnUiThread runs the block at once on the main thread or posts it there from any other
     * thread, so the dialog is always touched on the main thread.
     */
    protected void showUploadTestTaskDialog(final String dialogMsg) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadTestTaskDialog != null && uploadTestTaskDialog.isShowing()) {
                    uploadTestTaskDialog.dismiss();
                    uploadTestTaskDialog = null;
                }
                uploadTestTaskDialog = DialogUtil.createLoadingDialog(mContext, dialogMsg);
                uploadTestTaskDialog.show();
            }
        });

    }


    protected void hideUploadTestTaskDialog() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadTestTaskDialog != null && uploadTestTaskDialog.isShowing()) {
                    uploadTestTaskDialog.dismiss();
                    uploadTestTaskDialog = null;
                }
            }
        });

    }

    @Override
    protected Object doInBackground(Object... params) {
        if (photos != null) {
            TestTask testTask = TestTaskCenter.getInstance().getTestTask();
            String testPaperGid = testTask.getTestPaperGID();
            //判断文件路径是否存在
            String path = ImageUtil.getOriginalDirectory(testPaperGid);
            ImageUtil.createDirectoryIfNotExist(path);
            for (String photo : photos) {
                String fileName = StringUtil.getUUID();
                // The new file keeps the extension found after the last dot: "a/b.mp4" gives
                // "mp4". A path with no dot gives index 0, so the whole path becomes the
                // extension.
                String postfix = photo.substring(photo.lastIndexOf(".") + 1);
                String newPath = path + "/" + fileName + "." + postfix;

                if (MediaFile.isVideoType(photo)) {
                    int duration = FileUtil.getFileDuration(photo);
                    // A video over 180 (in the units getFileDuration returns) stops the whole
                    // batch with code 1. Files handled earlier are still reported.
                    if(duration>180){
                        return 1;
                    }
                    //视频
                    String thumbPath = path + "/" + fileName + "_thumbnail.jpg";
                    // If no thumbnail can be made, a default picture is saved at the same path, so
                    // every imported video gets a thumbnail file next to it.
                    String savedThumbPath = ImageUtil.createVideoThumbnail(photo, thumbPath);
                    if (savedThumbPath == null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.mipmap.icon_picture_default2);
                        ImageUtil.saveAsImage(bitmap, thumbPath, 100);
                    }
                    LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
                    LocalMediaConfig config = buidler
                            .setVideoPath(photo)
                            .captureThumbnailsTime(1)
                            .doH264Compress(new AutoVBRMode(28).setVelocity("superfast"))
                            .setFramerate(20)
                            .build();
                    // The compressor's output is copied to newPath, and newPath is listed whether
                    // or not the copy succeeded.
                    FileUtil.copyFile(new LocalMediaCompress(config).startCompress().getVideoPath(), newPath);
                    originalPhotos.add(newPath);
                } else if (MediaFile.isAudioType(photo)) {
                    int duration = FileUtil.getFileDuration(photo);
                    // Audio over 300 stops the batch with code 2, and files handled earlier are
                    // still reported.
                    if(duration>300){
                        return 2;
                    }
                    //音频
                    FileUtil.copyFile(photo, newPath);
                    originalPhotos.add(newPath);
                } else if (MediaFile.isPictureType(photo)) {
                    //图片
                    Bitmap btm = LocalImageLoader.getInstance().decodeSampledBitmapFromFile(photo, 2048, 2048);
                    ImageUtil.saveAsImage(btm, newPath, 100);
                    originalPhotos.add(newPath);
                }
                // Files that are neither video, audio nor picture are skipped, and kept.
                if (isNeedDelete && originalPhotos.contains(newPath)) {
                    ImageUtil.delete(photo);
                }
            }
        }
        // Reached when every file has been handled, or when photos is null.
        return 0;
    }


    @Override
    protected void onPostExecute(Object result) {
        hideUploadTestTaskDialog();
        // doInBackground only ever returns an Integer, so this unboxing cast holds.
        int type = (int)result;
        // Successful copies are reported first, even when the batch was stopped. Codes 1 and 2
        // then add the matching video or audio length message.
        mSuccessCallback.copySuccess(originalPhotos);
        if(type == 1){
            mSuccessCallback.copyFailed("单个视频的大小不能超过180秒");
        }else if(type ==2){
            mSuccessCallback.copyFailed("单个音频的大小不能超过300秒");
        }
    }
}
