package com.desmond.squarecamera;

/**
 * Stand-in for SquareCamera's CameraActivity. SquareCamera is not served here; the app's own
 * camera screen (com.lormeza.ehelper.activity.homework.camera.CameraActivity) hosts the camera
 * and only takes this class's name for its log tag, so the stand-in is the name alone.
 */
public final class CameraActivity {

    private CameraActivity() {
    }
}
