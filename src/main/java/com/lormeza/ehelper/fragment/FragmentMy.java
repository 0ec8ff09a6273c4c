/*
 * Builds the personal-zone screen once in onCreate, fills it from the UserCenter user and session,
 * and returns that same view from every onCreateView call. initView must run before updateZone
 * because updateZone writes to the rows initView looks up. Row taps open account activities, run a
 * version check or ask to log off, and the logoff request drives a lazily built loading dialog.
 * Each onResume fetches the credit balance and writes it into the credits row. The phoneNum field
 * is refreshed by isMobileBind before the change-mobile screen reads it.
 */
package com.lormeza.ehelper.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.activity.my.ChangeMobileActivity;
import com.lormeza.ehelper.activity.my.CommentsActivity;
import com.lormeza.ehelper.activity.my.CreditsDetailActivity;
import com.lormeza.ehelper.activity.my.PasswordResetActivity;
import com.lormeza.ehelper.activity.my.TutorialActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.FlagNewCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.singleton.VersionCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DeviceUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.item.BaseItem;
import com.lormeza.ehelper.view.userinfo.UserInfoLogin;
import com.zhy.android.screenscale.DeviceSizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMy extends BaseFragment {

    /**
     * Passed as the request tag of the logoff call.
     */
    private static String TAG = FragmentMy.class.getName();

    protected UserInfoLogin userInfoLogin;
    protected BaseItem itemUserName;
    protected BaseItem itemUpdatePassword;
    protected BaseItem itemChangeMobile;
    protected BaseItem itemMessage;
    protected BaseItem itemFeedBack;
    protected BaseItem itemCredits;
    protected BaseItem itemTutorial;
    protected BaseItem itemVersion;
    protected BaseItem itemExitApp;

    /**
     * Set only by isMobileBind: the user's mobile when it passes StringUtil.isMobileValid,
     * otherwise the empty string.
     */
    private String phoneNum;

    /**
     * Built on the first "show" progress signal of a logoff request and reused for any later
     * request.
     */
    private Dialog dialogLogOff = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view pager is passed only as the parent for layout parameters; false leaves the view
        // unattached so onCreateView can hand it out.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        fragView = inflater.inflate(R.layout.fragment_my,
                (ViewGroup) getActivity().findViewById(R.id.viewpager_main), false);

        // Order matters: updateZone dereferences userInfoLogin, itemUserName and itemVersion,
        // which initView assigns.
        initView();
        updateZone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // the view is created once in onCreate; detach it from any previous parent before reuse
        ViewGroup p = (ViewGroup) fragView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        return fragView;
    }

    /**
     * Returns whether the stored mobile is valid and, as a side effect, caches it in phoneNum; an
     * invalid value such as an empty number yields false and phoneNum "".
     */
    private boolean isMobileBind() {
        String mobile = UserCenter.getInstance().getUser().getMobile();
        boolean isMobileBind = StringUtil.isMobileValid(mobile);
        if(!isMobileBind) {
            mobile = "";
        }
        phoneNum = mobile;
        return isMobileBind;
    }

    /**
     * Looks up every row, sets the mobile-binding label, scales top margins, shows the app name
     * and version, and registers this fragment as click handler for the rows that react to taps;
     * the username and message rows get no listener here.
     */
    private void initView() {
        userInfoLogin = (UserInfoLogin) fragView.findViewById(R.id.ll_my_user_info_login);
        itemUserName = (BaseItem) fragView.findViewById(R.id.ll_item_username);
        itemUpdatePassword = (BaseItem) fragView.findViewById(R.id.ll_item_update_password);
        itemChangeMobile = (BaseItem) fragView.findViewById(R.id.ll_item_change_mobile);
        itemMessage = (BaseItem) fragView.findViewById(R.id.ll_item_message);
        itemFeedBack = (BaseItem) fragView.findViewById(R.id.ll_item_feedback);
        itemTutorial = (BaseItem) fragView.findViewById(R.id.ll_item_tutorial);
        itemCredits = (BaseItem) fragView.findViewById(R.id.ll_item_credits);
        itemVersion = (BaseItem) fragView.findViewById(R.id.ll_item_version);
        itemExitApp = (BaseItem) fragView.findViewById(R.id.ll_item_exit_app);

        Context context = EHelperApplication.getAppContext();
        // The bound or unbound label is set only here, so it shows the state at the time the
        // fragment was created.
        if(isMobileBind()) {
            itemChangeMobile.setRightValue(context.getString(R.string.zone_item_mobile_bind), context.getResources().getColor(R.color.theme_color));
        } else {
            itemChangeMobile.setRightValue(context.getString(R.string.zone_item_mobile_unbind), context.getResources().getColor(R.color.oval_red_dot_color));
        }

        DeviceSizeUtil.getInstance().setMargins(0, Scale.ItemNormalMT, 0, 0,
                itemUserName, itemUpdatePassword, itemChangeMobile, itemMessage, itemTutorial, itemCredits, itemVersion, itemExitApp);
        // The feedback row takes its own top margin constant; every other row shares ItemNormalMT.
        DeviceSizeUtil.getInstance().setMargins(0, Scale.ItemNormalFeedBackMT, 0, 0,
                itemFeedBack);

        itemVersion.setRightValue(DeviceUtil.getAppName_Version());

        itemVersion.setOnClickListener(this);
        itemUpdatePassword.setOnClickListener(this);
        itemChangeMobile.setOnClickListener(this);
        itemTutorial.setOnClickListener(this);
        itemCredits.setOnClickListener(this);
        itemFeedBack.setOnClickListener(this);
        itemExitApp.setOnClickListener(this);
    }

    /**
     * Public so the header and username row can be refreshed after the user changes; it also ties
     * the version row to the version flag mode and asks FlagNewCenter to refresh the tab marker.
     */
    public void updateZone() {
        User user = UserCenter.getInstance().getUser();
        userInfoLogin.setUserInfo(user.getAvatar(), user.getName(), UserCenter.getInstance().getSchoolName());
        itemUserName.setRightValue(user.getLoginName(), 0);

        itemVersion.initFlagNewCallBack(FlagNewCenter.FLAG_MODE.FLAGMODE_ITEM_VERSION);
        FlagNewCenter.getInstance().updateTabZone();
    }

    @Override
    public void onClick(View v) {
        // Only ids registered in initView reach this switch; any other id falls through to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.ll_item_update_password:
                ActivityUtil
                        .startActivityWithoutDismiss(getActivity(), PasswordResetActivity.class);
                break;
            case R.id.ll_item_change_mobile:
                // refreshes phoneNum
                isMobileBind();
                // The change-mobile screen receives the number under "PHONE_NUM", which is empty
                // when no valid mobile is bound.
                Bundle bundle = new Bundle();
                bundle.putString("PHONE_NUM", phoneNum);
                ActivityUtil.startActivityWithoutDismiss(getActivity(),
                        ChangeMobileActivity.class, bundle);
                break;
            case R.id.ll_item_credits:
                ActivityUtil.startActivityWithoutDismiss(getActivity(), CreditsDetailActivity.class);
                break;
            case R.id.ll_item_feedback:
                ActivityUtil.startActivityWithoutDismiss(getActivity(), CommentsActivity.class);
                break;
            case R.id.ll_item_tutorial:
                ActivityUtil.startActivityWithoutDismiss(getActivity(), TutorialActivity.class);
                break;
            case R.id.ll_item_version:
                // When the check reports a newer version, the tab flag is refreshed and the banned
                // value goes to MainActivity.versionUpdate, so this branch requires the host
                // activity to be a MainActivity; otherwise a latest-version toast is shown.
                VersionCenter.getInstance().checkVersion(getActivity(), new VersionCenter.VersionCallBack() {
                    @Override
                    public void onVersionCallBack(int banned) {
                        if(VersionCenter.getInstance().isNewVersionExisted()) {
                            FlagNewCenter.getInstance().updateTabZone();
                            ((MainActivity)getActivity()).versionUpdate(banned, true);
                        } else {
                            ToastUtil.showShortToast(EHelperApplication.getAppContext().getString(R.string.activity_main_right_is_latest_version));
                        }
                    }
                }, true);
                break;
            case R.id.ll_item_exit_app:
                logoff();
                break;

            default:
                break;
        }
    }

    /**
     * Asks for confirmation; on the positive button it posts the current access token to the
     * logoff service and, on success, clears the user and leaves through ActivityUtil.logout.
     */
    private void logoff() {
        Resources res = EHelperApplication.getAppContext().getResources();
        DialogUtil
                .showCustomDialog(
                        getActivity(),
                        null,
                        res.getString(R.string.fragment_my_dialog_exit_app_is_login_out),
                        res.getString(R.string.fragment_my_dialog_exit_app_yes),
                        res.getString(R.string.fragment_my_dialog_exit_app_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed for either button; only the positive one
                                // continues.
                                dialog.dismiss();
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    final String token = UserCenter.getInstance().getToken();
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("access_token", token);
                                    } catch (JSONException e) {
                                        // A failed put is only printed, and the request still goes
                                        // out with whatever the object holds.
                                        e.printStackTrace();
                                    }
                                    // The activity is captured now because getActivity can return
                                    // null once the fragment is detached before the reply arrives.
                                    final Activity context =  getActivity();
                                    NetworkService.logoff(TAG, obj,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject obj) {
                                                    // Local user state is cleared before the logout
                                                    // navigation runs.
                                                    UserCenter.getInstance().LoginOut();
                                                    ActivityUtil.logout(context);
                                                }
                                            }, new Response.Listener<Integer>() {
                                                @Override
                                                public void onResponse(Integer response) {
                                                    // 0 shows the loading dialog, 1 hides it
                                                    if(response == 0) {
                                                        if(dialogLogOff == null) {
                                                            dialogLogOff = DialogUtil.createLoadingDialog(getActivity(), EHelperApplication.getAppContext().getResources()
                                                                    .getString(R.string.logout));
                                                        }
                                                        dialogLogOff.show();
                                                    } else if(response == 1) {
                                                        // A hide signal that arrives before any show signal
                                                        // finds no dialog and is ignored.
                                                        if(dialogLogOff != null) {
                                                            dialogLogOff.dismiss();
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", UserCenter.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkService.UserCredits(getTag(), obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after the screen has gone has nothing to update.
                        if (!isAdded()) {
                            return;
                        }
                        // Stays 0 when "data" or "credits" is absent, because getJSONObject or
                        // getInt throws first; a reply of {"data":{"credits":35}} sets the row to
                        // the resource text, a space, then "35".
                        int credits = 0;
                        try {
                            credits = response.getJSONObject("data")
                                    .getInt("credits");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String c = FragmentMy.this.getString(R.string.typeface_jinbib);
                        itemCredits.setLeftValue(c + " " + credits);
                    }
                }, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                });
    }
}
