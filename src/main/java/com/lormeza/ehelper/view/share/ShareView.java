/*
 * Share panel that, when built from XML, inflates share_layout and fills four item views with an
 * icon and caption for WeChat friends, WeChat Moments, QQ friends and Qzone. It scales the items
 * through DeviceSizeUtil and listens for their clicks. A click maps the item's id to a SHARE_MEDIA
 * value, but the share runs only after initShareInfo has supplied an Activity. The optional
 * callback fires after each click whether or not sharing ran.
 */
package com.lormeza.ehelper.view.share;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.share.Share;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.Map;

/**
 * 分享View
 * Description: 通用分享View
 */
public class ShareView extends FrameLayout implements View.OnClickListener {

    /**
     * Item views for the four share targets, found in initView; their ids pick the target in
     * onClick.
     */
    protected View viewWeiXin;

    protected View viewWeiXinCircle;

    protected View viewQQ;

    protected View viewQQZone;

    /**
     * Activity, callback and share data stay null until initShareInfo; share checks activity and
     * callBack for null before using them.
     */
    private Activity activity;

    private ShareCallBack callBack;

    private Map<String, String> shareInfo;

    /**
     * Built in code, nothing is inflated, the item fields stay null and no click listeners are
     * set.
     */
    public ShareView(Context context) {
        super(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, R.layout.share_layout);
    }

    /**
     * Order matters: initView must assign the item fields before initSize scales them.
     */
    protected void initLayout(Context context, int resourceId) {
        LayoutInflater.from(context).inflate(resourceId, this, true);
        initView();
        initSize();
    }

    private void initView() {
        viewWeiXin = findViewById(R.id.share_item_weixin);
        viewWeiXinCircle = findViewById(R.id.share_item_weixin_circle);
        viewQQ = findViewById(R.id.share_item_qq);
        viewQQZone = findViewById(R.id.share_item_qq_zone);

        initShareItems(viewWeiXin, R.drawable.umeng_socialize_wechat, "微信好友");
        initShareItems(viewWeiXinCircle, R.drawable.umeng_socialize_wxcircle, "微信朋友圈");
        initShareItems(viewQQ, R.drawable.umeng_socialize_qq_on, "QQ好友");
        initShareItems(viewQQZone, R.drawable.umeng_socialize_qzone_on, "QQ空间");
        setOnClickListener();
    }

    private void setOnClickListener() {
        viewWeiXin.setOnClickListener(this);
        viewWeiXinCircle.setOnClickListener(this);
        viewQQ.setOnClickListener(this);
        viewQQZone.setOnClickListener(this);
    }

    protected void initSize() {
        // Each item becomes a square whose side is one third of Scale.HSPMW; integer division
        // drops any remainder, so a width of 1000 would give 333.
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HSPMW / 3, Scale.HSPMW / 3, viewQQ, viewQQZone, viewWeiXin, viewWeiXinCircle);
        initShareItemsSize(viewWeiXin, viewWeiXinCircle, viewQQ, viewQQZone);
    }

    /**
     * Unlike initShareItems, this casts and sizes the icon and caption without null checks, so
     * every view passed in must contain both ids.
     */
    protected void initShareItemsSize(View... views){
        for(View view:views){
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_share_board_image);
            TextView tvName = (TextView) view.findViewById(R.id.tv_share_board_pltform_name);
            // Through DeviceSizeUtil's scaling, the icon is set to 240 by 240, and the caption to
            // height 120 and text size TSSize34.
            DeviceSizeUtil.getInstance().setWidthHeight(240, 240, ivIcon);
            DeviceSizeUtil.getInstance().setHeight(120, tvName);
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34,tvName);
        }
    }

    /**
     * A missing icon or caption view is skipped, so an item layout may lack either one.
     */
    protected void initShareItems(View view, int icon, String name) {
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_share_board_image);
        TextView tvName = (TextView) view.findViewById(R.id.tv_share_board_pltform_name);
        if (ivIcon != null)
            ivIcon.setImageResource(icon);
        if (tvName != null)
            tvName.setText(name);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four items match no case and do nothing.
        switch (v.getId()) {
            case R.id.share_item_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_item_weixin_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_item_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_item_qq_zone:
                share(SHARE_MEDIA.QZONE);
                break;
        }
    }

    /**
     * Without an Activity nothing is shown. The callback is still invoked right after the
     * showShare call, whether or not sharing ran.
     */
    private void share(SHARE_MEDIA shareMedia) {
        if (activity != null) {
            Share.getInstance().showShare(activity, shareMedia, shareInfo);
        }
        if (callBack != null) {
            callBack.onShareCallBack();
        }
    }

    /**
     * Stores these references for later clicks; the map is kept as passed, so changes to it affect
     * later shares.
     */
    public void initShareInfo(Activity activity, ShareCallBack callBack, Map<String, String> shareInfo) {
        this.activity = activity;
        this.callBack = callBack;
        this.shareInfo = shareInfo;
    }

    /**
     * 分享回调接口
     */
    public interface ShareCallBack {
        /**
         * Called once per item tap, after any share request.
         */
        void onShareCallBack();
    }

}
