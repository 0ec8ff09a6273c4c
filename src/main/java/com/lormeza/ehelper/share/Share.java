/*
 * Builds a fresh Umeng ShareAction on each showShare call from the caller's map, attaches a
 * picture when one is given, and starts the share. The single instance reuses one listener for
 * every share, and that listener only shows a short toast for success, failure or cancel. Callers
 * get the instance through getInstance, then pass an activity, the target platform and the info
 * map.
 */
package com.lormeza.ehelper.share;

import android.app.Activity;

import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

/**
 * Shares a web page to a social platform through the Umeng share SDK. shareInfo holds the keys
 * the exploration pages send: Title, Content, TargetUrl, ThumbUrl and Image (Image is preferred
 * over ThumbUrl as the picture).
 */
public class Share {

    private Share() {
    }

    /**
     * The JVM creates the instance once, when getInstance first touches this holder class.
     */
    private static class SingletonHolder {
        private static Share instance = new Share();
    }

    public static Share getInstance() {
        return SingletonHolder.instance;
    }

    public void showShare(Activity activity, SHARE_MEDIA shareMedia, Map<String, String> shareInfo) {
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(shareMedia)
                .withTitle(shareInfo.get("Title"))
                .withText(shareInfo.get("Content"))
                .withTargetUrl(shareInfo.get("TargetUrl"))
                .setCallback(umShareListener);
        String image = shareInfo.get("Image");
        // ThumbUrl is read only when Image is null or empty. If both are empty, no media is
        // attached and the share carries only the title, text and link.
        if (StringUtil.isEmpty(image)) {
            image = shareInfo.get("ThumbUrl");
        }
        if (!StringUtil.isEmpty(image)) {
            shareAction.withMedia(new UMImage(activity, image));
        }
        shareAction.share();
    }

    /**
     * This one listener is shared by every ShareAction this class starts.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showShortToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showShortToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showShortToast("分享已取消");
        }
    };
}
