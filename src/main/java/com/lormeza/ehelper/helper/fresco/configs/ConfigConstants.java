package com.lormeza.ehelper.helper.fresco.configs;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco settings for thumbnails: images are decoded at the size they are shown, so a grid of
 * large photos stays small in memory.
 */
public class ConfigConstants {

    /**
     * A request for the image at uri, decoded down to width x height (pixels) for the view.
     */
    public static ImageRequest getImageRequest(SimpleDraweeView view, String uri, int width, int height) {
        // Fresco decodes the image down toward width x height pixels. A 4000x3000 photo shown at
        // 200x150 is kept near that size instead of at full size.
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
    }

    /**
     * A controller for the request that reuses the view's current controller.
     */
    public static DraweeController getDraweeController(ImageRequest imageRequest, SimpleDraweeView view) {
        // Passing the old controller lets Fresco reuse it instead of building a new one, which
        // helps in recycled list rows.
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(view.getController())
                .build();
    }
}
