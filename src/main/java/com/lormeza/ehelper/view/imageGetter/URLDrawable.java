package com.lormeza.ehelper.view.imageGetter;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder returned to Html.fromHtml for an <img>; URLImageParser puts the downloaded image
 * into {@link #drawable} and sets the bounds once it has arrived; the image is drawn to those bounds.
 */
public class URLDrawable extends BitmapDrawable {

    public Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        // Until URLImageParser sets the downloaded image, the placeholder draws nothing.
        if (drawable != null) {
            // The image takes the placeholder's current bounds on every draw, so it follows bounds
            // set later.
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }
}
