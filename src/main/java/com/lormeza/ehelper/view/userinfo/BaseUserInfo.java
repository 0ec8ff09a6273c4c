/*
 * User info row with an avatar, a name and a class. It inflates userinfo_login into itself, finds
 * the views, then scales their sizes. Subclasses can change initLayout's resource or initSize, and
 * setUserInfo fills all three fields at once.
 */
package com.lormeza.ehelper.view.userinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 用户信息基类
 */
public class BaseUserInfo extends LinearLayout {

    protected LinearLayout llUserInfo;

    // 头像
    protected SimpleDraweeView frescoAvatar;
    // 姓名
    protected TextView tvNickName;
    // 班级
    protected TextView tvClass;

    public BaseUserInfo(Context context) {
        super(context);
        initLayout(context, R.layout.userinfo_login);
    }

    public BaseUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, R.layout.userinfo_login);
    }

    /**
     * initView is private and looks up fixed ids, so any other layout passed here must contain
     * those same ids.
     */
    protected void initLayout(Context context, int resourceId) {
        LayoutInflater.from(context).inflate(resourceId, this, true);
        initView();
        initSize();
    }

    /**
     * 查找View控件
     */
    private void initView() {
        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info_login);
        frescoAvatar = (SimpleDraweeView) findViewById(R.id.fresco_user_info_avatar);

        tvNickName = (TextView) findViewById(R.id.tv_user_info_nickname);
        tvClass = (TextView) findViewById(R.id.tv_user_info_class);
    }

    protected void initSize() {
        DeviceSizeUtil.getInstance().setHeight(Scale.UserInfoLoginH, llUserInfo);

        // The avatar is square and padded equally on all four sides by UserInfoAvatarP.
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.UserInfoAvatarWH, Scale.UserInfoAvatarWH, frescoAvatar);
        int padding = Scale.UserInfoAvatarP;
        DeviceSizeUtil.getInstance().setPadding(padding, padding, padding, padding, frescoAvatar);

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize50, tvNickName);

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize40, tvClass);
        DeviceSizeUtil.getInstance().setPadding(0, Scale.UserInfoNickNamePT, 0, 0, tvClass);
    }

    private void setText(TextView tvText, String text) {
        // A missing view is skipped, and a null text becomes an empty string instead of being
        // passed to setText.
        if (tvText != null)
            tvText.setText(text == null ? "" : text);
    }

    public void setUserInfo(String url, String username, String classname) {
        // The avatar URL goes to FrescoUtil unchanged; only the two text fields get the null
        // handling above.
        FrescoUtil.LoadImage(frescoAvatar, url);
        setText(tvNickName, username);
        setText(tvClass, classname);
    }

}
