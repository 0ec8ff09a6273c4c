/*
 * Lays out the credits row once in onCreate, using design-pixel sizes. It then asks the server for
 * the credits in every onResume and writes the number into tvCredits. All of its requests carry
 * TAG, so onDestroy can cancel whatever is still pending.
 */
package com.lormeza.ehelper.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情: shows the credits the server holds for the user (GET UserCredits, data.credits),
 * queried again on every resume.
 */
public class CreditsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * TAG is used both to tag each request and to cancel those requests in onDestroy.
     */
    private static final String TAG = CreditsDetailActivity.class.getName();
    private TextView tvCredits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_detail);
        initView();
    }

    @Override
    protected void changeSystemStatus() {
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    private void initView() {
        // titleBar comes from BaseActivity; the title is set only if that bar exists.
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_credits_detail_title), "");
            titleBar.setOnClickListener(this);
        }

        LinearLayout llCredits = (LinearLayout) findViewById(R.id.ll_credits);
        DeviceSizeUtil.getInstance().setHeight(Scale.ItemNormalH, llCredits);
        DeviceSizeUtil.getInstance().setMargins(0, Scale.ItemNormalMT, 0, 0, llCredits);

        TextView tvCreditsIcon = (TextView) findViewById(R.id.tv_credits_icon);
        tvCreditsIcon.setTypeface(TypefacesUtil.get(this));
        tvCreditsIcon.setText(getString(R.string.typeface_jinbib));
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize60, tvCreditsIcon);

        tvCredits = (TextView) findViewById(R.id.tv_credits);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvCredits);
        // " 0" shows until a response arrives; its leading space matches the format used in the
        // response handler.
        tvCredits.setText(" 0");
    }

    @Override
    protected void onResume() {
        super.onResume();

        JSONObject obj = new JSONObject();
        try {
            // If adding the token fails, the error is only printed, and the request is still sent
            // without the token.
            obj.put("access_token", UserCenter.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.UserCredits(TAG, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If "data" or "credits" is missing, a JSONException is thrown and printed,
                    // and the shown value stays as it was.
                    int credits = response.getJSONObject("data").getInt("credits");
                    tvCredits.setText(" " + credits);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.Listener<JSONObject>() {
            // The second listener has an empty body, so anything it receives leaves the shown
            // number unchanged.
            @Override
            public void onResponse(JSONObject response) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests still pending are cancelled before the screen is torn down, so their callbacks
        // do not write to a finished activity.
        NewHttpManager.getInstance().cancelByTag(TAG);
        super.onDestroy();
    }
}
