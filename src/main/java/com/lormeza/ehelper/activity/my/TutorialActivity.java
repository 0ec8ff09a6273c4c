/*
 * Shows the student FAQ or correction-type help page in the shared web view screen, choosing the
 * page from faqURLType and the user's token. It also offers a retry when the no-data placeholder
 * is tapped.
 */
package com.lormeza.ehelper.activity.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.UserCenter;

public class TutorialActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        if (null != titleBar) {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_tutorial_title), "");
            titleBar.setOnClickListener(this);
        }

        // The title bar is filled in before the base setup runs.
        super.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Tapping the no-data placeholder hides both placeholder views, clears the web view
            // cache and then loads the page again.
            case R.id.fresco_no_data:
                if (null != flNoData) {
                    flNoData.setVisibility(View.INVISIBLE);
                }
                if (null != frescoNoData) {
                    frescoNoData.setVisibility(View.INVISIBLE);
                }
                clearWebViewCache();
                loadUrl();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getHtmlUrl() {
        // The token is joined into the query string as it is, so a null token becomes the literal
        // text "null".
        String token = UserCenter.getInstance().getToken();

        // 0: student FAQ page, 1: correction type help page
        switch (faqURLType) {
            case 0:
                // For type 0 the URL is StudentFAQUrl followed by
                // "?access_token=<token>&user_type=1&device_type=1".
                strHtmlUrl = Constants.StudentFAQUrl + "?access_token=" + token + "&user_type=1&device_type=1";
                break;
            case 1:
                strHtmlUrl = Constants.StudentFAQUrl + "?access_token=" + token + "&page=correction_type_help";
                break;
            // Any other faqURLType leaves strHtmlUrl unchanged.
            default:
                break;
        }
    }
}
