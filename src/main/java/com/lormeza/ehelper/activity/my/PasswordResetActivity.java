/*
 * Lets a signed-in user change their password: the current password is entered once and the new
 * one twice, checked on the device, then sent to the server. initView wires the confirm button's
 * callback to changePassword, which runs the checks in a fixed order and, on the first failure,
 * shows a toast and empties all three fields. Once every check passes, it builds a JSON body with
 * the user token and both passwords passed through MD5Util.md5, then submits it tagged with TAG. A
 * second listener shows or hides a loading dialog that is created once and kept in a field.
 * onDestroy cancels requests under that same tag.
 */
package com.lormeza.ehelper.activity.my;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.MD5Util;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.ButtonNormal;
import com.lormeza.ehelper.view.edittext.BaseEditText;
import com.lormeza.ehelper.view.edittext.EditTextNormal;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both to tag the change-password request and to cancel it in onDestroy, so both uses
     * must keep the same value.
     */
    private static String TAG = PasswordResetActivity.class.getName();
    private EditTextNormal edtPasswordOld;
    private EditTextNormal edtPasswordNew;
    private EditTextNormal edtPasswordConfirm;
    private ButtonNormal btnConfirm;
    /**
     * Stays null until the first "submission started" signal, then is reused for every later
     * submission on this screen.
     */
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        // Must run after setContentView, since every findViewById call in initView looks up views
        // from that layout.
        initView();
    }

    @Override
    protected void changeSystemStatus() {
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void initView() {
        // The title bar comes from the base class and may be absent, so it is only set up and
        // given a listener when present.
        if (null != titleBar) {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_reset_password_title), "");
            titleBar.setOnClickListener(this);
        }

        TextView tvToastInfo = (TextView) findViewById(R.id.tv_password_toast);
        DeviceSizeUtil.getInstance().setPadding(Scale.PasswordResetToastPL, Scale.PasswordResetToastPT, 0, 0, tvToastInfo);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvToastInfo);

        edtPasswordOld = (EditTextNormal) findViewById(R.id.edt_password_old);
        edtPasswordNew = (EditTextNormal) findViewById(R.id.edt_password_new);
        edtPasswordConfirm = (EditTextNormal) findViewById(R.id.edt_password_confirm);

        edtPasswordOld.initEditInfo(getString(R.string.activity_reset_password_original_password), BaseEditText.EditMode.Password);
        edtPasswordNew.initEditInfo(getString(R.string.activity_reset_password_new_password), BaseEditText.EditMode.Password);
        edtPasswordConfirm.initEditInfo(getString(R.string.activity_reset_password_new_password_confirm), BaseEditText.EditMode.Password);

        DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtFirstMT, 0, 0, edtPasswordOld);
        DeviceSizeUtil.getInstance().setMargins(0, Scale.PasswordResetNewMT, 0, 0, edtPasswordNew);
        DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtBetweenMT, 0, 0, edtPasswordConfirm);

        btnConfirm = (ButtonNormal) findViewById(R.id.btn_confirm);
        DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalButtonMT, 0, 0, btnConfirm);
        // This callback is the only path in this code that calls changePassword.
        btnConfirm.initButtonInfo(getString(R.string.activity_reset_password_confirm), Scale.BtnCustomThemePLR, new ControllerCallBack() {
            @Override
            public void onCallback(View v) {
                changePassword();
            }
        });
    }

    public void changePassword() {
        String password;
        String new_password;
        String re_password;

        password = edtPasswordOld.getText();
        new_password = edtPasswordNew.getText();
        re_password = edtPasswordConfirm.getText();
        Resources res = getResources();

        // The first failing check wins, and every failure clears all three fields, including ones
        // that were valid. For example, old "abc", new "12345", confirm "12345" passes the first
        // two checks, stops at the length check, and wipes the old password too.
        if (password.length() == 0) {
            ToastUtil.showShortToast(res.getString(R.string.activity_reset_password_original_password));
            resetPasswordControl();
        } else if (new_password.length() == 0) {
            ToastUtil.showShortToast(res.getString(R.string.activity_reset_password_new_password));
            resetPasswordControl();
        } else if (new_password.length() < 6) {
            ToastUtil.showShortToast(res.getString(R.string.password_must_above_six));
            resetPasswordControl();
        } else if (re_password.length() == 0) {
            ToastUtil.showShortToast(res.getString(R.string.activity_reset_password_new_password_confirm));
            resetPasswordControl();
        } else if (!new_password.equals(re_password)) {
            ToastUtil.showShortToast(res.getString(R.string.activity_reset_password_not_same_password));
            resetPasswordControl();
        } else {
            JSONObject obj = new JSONObject();
            // The token comes from the shared user session and is sent in the body, not in a
            // header.
            String token = UserCenter.getInstance().getToken();
            try {
                obj.put("access_token", token);
                // Both passwords go through MD5Util.md5 before being put into the body, so the
                // entered text is not placed in the JSON as typed.
                obj.put("old_password", MD5Util.md5(password));
                obj.put("new_password", MD5Util.md5(new_password));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is tagged with TAG so the cancelByTag call in onDestroy can find it.
            NetworkService.changePassword(TAG, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    ToastUtil.showShortToast(getResources().getString(R.string.activity_reset_password_reset_successful));
                    // Leaves this screen only on success; failures do not trigger this listener.
                    goBack();
                }
            }, new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer response) {
                    // 0: submission started, 1: submission finished
                    if (response.intValue() == 0) {
                        // A repeated submission reuses the same dialog instead of creating a new
                        // one.
                        if (null == dialog) {
                            dialog = DialogUtil.createLoadingDialog(PasswordResetActivity.this, EHelperApplication.getAppContext().getResources().getString(R.string.submitting));
                        }
                        dialog.show();
                    } else if (response.intValue() == 1) {
                        // Guards against a "finished" signal that arrives before any "started"
                        // signal, when no dialog exists yet.
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    private void resetPasswordControl() {
        edtPasswordOld.clearText();
        edtPasswordNew.clearText();
        edtPasswordConfirm.clearText();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests under the same tag used by changePassword, and does so before the base
        // class tears the activity down.
        NewHttpManager.getInstance().cancelByTag(TAG);
        super.onDestroy();
    }
}
