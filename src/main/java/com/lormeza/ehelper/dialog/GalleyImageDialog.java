/*
 * Shows a single image file in a themed dialog whose zoomable image view reports taps to the
 * caller as a positive-button click. The Builder inflates the layout in create and keeps the
 * resulting dialog, so setGalleyImage can only work after create has run. setGalleyImage decodes a
 * file path into a bitmap, recycling the previously shown bitmap first.
 */
package com.lormeza.ehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.lormeza.Zxing.Demo.view.IScaleImageViewTapListener;
import com.lormeza.Zxing.Demo.view.ScaleImageView;
import com.lormeza.ehelper.R;

public class GalleyImageDialog extends Dialog {

    public GalleyImageDialog(Context context, int theme) {
        super(context, theme);
    }

    public GalleyImageDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder implements IScaleImageViewTapListener {

        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private GalleyImageDialog dialog;
        /**
         * Keeps the bitmap currently shown so the next setGalleyImage call can recycle it before
         * decoding another file.
         */
        private Bitmap mGalleyBitmap;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set a custom content view for the Dialog.
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the listener called when the image is tapped
         *
         * @param listener
         * @return
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public void setGalleyImage(String bitmapFilename) {

            // dialog is only assigned in create, so calling this method first throws a
            // NullPointerException here.
            ScaleImageView imageView = (ScaleImageView) dialog.findViewById(R.id.img_paper);
            if (mGalleyBitmap != null) {
                if (!mGalleyBitmap.isRecycled()) {
                    // Frees the old pixels before the new file is decoded; the view receives the
                    // replacement bitmap a few lines below.
                    mGalleyBitmap.recycle();
                    mGalleyBitmap = null;
                }
            }
            // decodeFile returns null for a missing or undecodable file, in which case the view is
            // given null and shows no image.
            mGalleyBitmap = BitmapFactory.decodeFile(bitmapFilename);
            imageView.destroyDrawingCache();
            imageView.setImageBitmap(mGalleyBitmap);
        }

        /**
         * Create the custom dialog
         */
        public GalleyImageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new GalleyImageDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.activity_main_native_camera_view_galley_picutre, null);
            // The tap listener is only registered when a positive listener was set before create,
            // so otherwise taps on the image are ignored.
            if (positiveButtonClickListener != null) {
                ScaleImageView tv = (ScaleImageView) layout.findViewById(R.id.img_paper);
                tv.addScaleImageViewTapListener(this);
            }
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * 栅格图片关闭
         */
        @Override
        public void tapHandler() {
            // Reports the tap as BUTTON_POSITIVE on the dialog built by create; nothing here
            // dismisses it, so the listener must do so if wanted.
            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
