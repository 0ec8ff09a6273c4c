/*
 * Exploration page for evaluations: builds the page URL with the session token and, when the page
 * reports a tap, opens the list or detail activity chosen by the tap's Category, passing the whole
 * tap bundle along.
 */
package com.lormeza.ehelper.fragment.exploration;

import android.os.Bundle;

import com.lormeza.ehelper.activity.exploration.EvaluateDetailWebActivity;
import com.lormeza.ehelper.activity.exploration.EvaluateListWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;

public class FragmentEvaluate extends BaseExplorationWebFragment {

    private static final String TAG = FragmentEvaluate.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getHtmlUrl() {
        final String token = UserCenter.getInstance().getToken();
        // The token is read each time this runs and appended as a query after the hash route.
        strHtmlUrl = Constants.ExplorationUrl + "mobile_exploration.html#/mobile_exploration/exploration_evaluate?access_token=" + token;
    }

    @Override
    protected void handlerCallBack(int what) {
        // The base handling runs before the routing below.
        super.handlerCallBack(what);

        switch (what) {
            case 1001:
                if(clickBundle != null) {
                    // Defaults to "", so a tap with no Category, or any value other than "list" or
                    // "detail", opens nothing; "list" opens EvaluateListWebActivity.
                    String category = clickBundle.getString("Category", "");
                    if(category.equals("list")) {
                        ActivityUtil.startActivityResultWithoutDismiss(getActivity(), EvaluateListWebActivity.class, clickBundle);
                    } else if(category.equals("detail")) {
                        ActivityUtil.startActivityResultWithoutDismiss(getActivity(), EvaluateDetailWebActivity.class, clickBundle);
                    }
                }
                break;
        }
    }

    /**
     * Public reload for outside callers; clearing the cache first makes the page fetch fresh
     * content.
     */
    public void reRefresh() {
        clearWebViewCache();
        loadUrl();
    }
}
