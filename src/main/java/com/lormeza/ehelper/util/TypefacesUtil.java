package com.lormeza.ehelper.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's icon font (assets/fonts/iconfont.ttf), loaded once; the typeface_* strings are its
 * glyphs.
 */
public class TypefacesUtil {

    private static final String FONT_PATH = "fonts/iconfont.ttf";

    private static Typeface typeface;

    /**
     * Synchronized so the asset is read once; the application context keeps the cached typeface
     * from holding on to an activity.
     */
    public static synchronized Typeface get(Context context) {
        if (typeface == null) {
            // Throws when the font asset is missing.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
        }
        return typeface;
    }
}
