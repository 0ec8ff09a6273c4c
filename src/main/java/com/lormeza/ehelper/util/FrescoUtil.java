package com.lormeza.ehelper.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * Loads images (server URLs or file:// paths) into Fresco views.
 */
public class FrescoUtil {

    /** Loads the image as it is; a null url clears the view. */
    public static void LoadImage(SimpleDraweeView view, String url) {
        view.setImageURI(url == null ? null : Uri.parse(url));
    }

    /**
     * Loads the image decoded down to the given size in design pixels (scaled to the device),
     * which keeps large photos in grids cheap.
     */
    public static void LoadImage(SimpleDraweeView view, String url, int width, int height) {
        if (url == null) {
            // The cast selects the Uri overload of setImageURI.
            view.setImageURI((Uri) null);
            return;
        }
        // ResizeOptions only limits the decoded bitmap size; the view's own size and scale type
        // are unchanged.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(
                        DeviceSizeUtil.getInstance().getWidthByScale(width),
                        DeviceSizeUtil.getInstance().getWidthByScale(height)))
                .build();
        // Passing the old controller lets Fresco reuse it instead of building a new one, which
        // helps in recycled grid cells.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
