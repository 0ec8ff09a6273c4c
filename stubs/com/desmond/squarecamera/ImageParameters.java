package com.desmond.squarecamera;

/**
 * Part of the stand-in for SquareCamera (see {@link CameraFragment}): what the fragment knows about
 * the open camera that a photo's rotation depends on. The fragment has it once a camera is set up.
 */
public class ImageParameters {

    /**
     * Clockwise angle by which the camera's image must be turned to be upright in the device's
     * natural orientation.
     */
    final int sensorOrientation;

    final boolean frontFacing;

    ImageParameters(int sensorOrientation, boolean frontFacing) {
        this.sensorOrientation = sensorOrientation;
        this.frontFacing = frontFacing;
    }
}
