package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng share's ShareAction: one share of a web page (title, text, link and picture)
 * to one social platform. Umeng share is not served here and there are no social apps on this host,
 * so a share cannot reach its platform: {@link #share()} ends it at once with the listener's
 * onError, saying (and logging under "ShareAction") what could not be shared where.
 */
public class ShareAction {

    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        String failure = "No " + platform + " app on this device to share \"" + title + "\" (" + text + ", "
                + targetUrl + (media == null ? "" : ", " + media.toUrl()) + ")";
        Log.w("ShareAction", failure);
        if (listener != null) {
            listener.onError(platform, new IllegalStateException(failure));
        }
    }
}
