/*
 * Row with a switch that turns push notifications on or off for the current user. During
 * construction, initView sizes the switch and loads its state from storage under the user's GID
 * and the key isPush, which defaults to on. Each click saves the switch's current state under the
 * same key, then stops or resumes JPush push for the application.
 */
package com.lormeza.ehelper.view.item;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.StorageUtil;
import com.lormeza.ehelper.view.switchicon.SwitchButton;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * item_switch
 */
public class ItemSwitch extends BaseItem implements View.OnClickListener {
    //成员变量
    private SwitchButton switchButton;

    public ItemSwitch(Context context) {
        super(context);
    }

    public ItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 布局初始化
     *
     * @param context
     * @param layoutId
     */
    protected void initLayout(Context context, int layoutId) {
        super.initLayout(context, R.layout.item_switch);
    }

    /**
     * 初始化ID
     */
    protected void initView() {
        super.initView();
        switchButton = (SwitchButton) findViewById(R.id.sb_item_switch);

        PointF pointF = new PointF(DeviceSizeUtil.getInstance().getWidthByScale(80), DeviceSizeUtil.getInstance().getWidthByScale(52));
        switchButton.setThumbSize(pointF);
        // Checked by default; initSwitch below replaces this with the stored value. If reading the
        // stored value throws, the switch stays checked and no click listener is set.
        switchButton.setChecked(true);

        //初始化开关
        initSwitch();
    }

    /**
     * 开关值初始化
     */
    private void initSwitch() {
        try {
            boolean val = StorageUtil.getBoolean(context, UserCenter.getInstance().getUserGID(), "isPush", true);
            switchButton.setChecked(val);
            switchButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        setSwitch();
    }

    /**
     * 设置开关
     * 1、本地进行存储
     * 2、更改极光的推送状态
     */
    private void setSwitch() {
        final boolean isChecked = switchButton.isChecked();
        // Storage is written before the push service call, so the saved value follows the switch
        // even if that call throws.
        StorageUtil.putBoolean(context, UserCenter.getInstance().getUserGID(), "isPush", isChecked);
        if (!isChecked) {//关闭推送
            JPushInterface.stopPush(EHelperApplication.mInstance);
        } else {//开始推送
            JPushInterface.resumePush(EHelperApplication.mInstance);
        }
    }
}
