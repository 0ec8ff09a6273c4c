package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's SHARE_MEDIA (the social platforms a share can go to). Umeng share is
 * not served here; these are the platforms the app offers: WeChat friends, WeChat Moments, QQ and
 * Qzone.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
