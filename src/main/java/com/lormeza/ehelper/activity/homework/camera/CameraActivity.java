/*
 * Hosts the photo-taking screen: it places a CustomCameraFragment, kept across recreation, in the
 * layout and turns the fragment's saved photo paths into an activity result. The title bar's
 * confirm button calls returnPhotoLists, which copies the fragment's list into a bundle and goes
 * back with result code 25. returnPhotoUri instead returns one Uri with RESULT_OK and finishes.
 * When this activity runs inside a parent activity, the result is set on the parent rather than on
 * itself.
 */
package com.lormeza.ehelper.activity.homework.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;

import java.util.ArrayList;

public class CameraActivity extends BaseFragmentActivity {

    @SuppressWarnings("unused")
    public static final String TAG = com.desmond.squarecamera.CameraActivity.class.getSimpleName();

    /**
     * Set in onCreate on both paths; it is null only if the tagged fragment cannot be found after
     * recreation, and then returnPhotoLists sends an empty list.
     */
    private CustomCameraFragment customCameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initView();

        // Only on a fresh start; after recreation the fragment manager gives back the retained
        // fragment with its photos.
        if (savedInstanceState == null) {
            customCameraFragment = (CustomCameraFragment) CustomCameraFragment.newInstance();
            customCameraFragment.setRetainInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, customCameraFragment, CustomCameraFragment.TAG)
                    .commit();
        } else {
            customCameraFragment = (CustomCameraFragment) getSupportFragmentManager().findFragmentByTag(CustomCameraFragment.TAG);
        }
    }

    private void initView() {
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back),
                    getString(R.string.activity_camera_title_taking_photo),
                    getString(R.string.activity_camera_save));
            titleBar.setOnClickListener(this);
        }
    }

    /**
     * 修改系统状态栏
     */
    @Override
    protected void changeSystemStatus() {
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm id is acted on here; every click, confirm included, is then passed on
        // to the base class.
        switch (v.getId()) {
            case R.id.typeface_confirm:
                returnPhotoLists();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Return the Camera Fragment result back to the previous activity.
     *
     * @param uri - Image Uri that was saved to device storage.
     */
    public void returnPhotoUri(Uri uri) {
        Intent data = new Intent();
        data.setData(uri);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    public void returnPhotoLists() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // A fresh copy, so the extra does not share the fragment's live list. The list sits inside
        // a Bundle stored under the same key "customCameraImages", so the receiver must read the
        // bundle first and then the list inside it.
        ArrayList<String> photos = new ArrayList<>();
        if (customCameraFragment != null) {
            photos.addAll(customCameraFragment.getPhotos());
        }
        bundle.putStringArrayList("customCameraImages", photos);
        data.putExtra("customCameraImages", bundle);
        if (getParent() == null) {
            // Code 25 rather than RESULT_OK, so the caller must check for this exact value to
            // receive the photos.
            setResult(25, data);
        } else {
            getParent().setResult(25, data);
        }
        goBack();
    }

    /**
     * If the user clicks cancel in the Camera Fragment, pop the fragment back stack.
     *
     * @param view - cancel button
     */
    public void onCancel(View view) {
        getSupportFragmentManager().popBackStack();
    }


}
