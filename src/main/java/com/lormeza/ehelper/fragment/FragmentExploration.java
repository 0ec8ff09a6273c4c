/*
 * Home exploration screen: a title bar sits over a non-swipeable pager holding a test paper page
 * and an evaluate page, which are switched by two radio buttons. The title bar's right text shows
 * the selected grade, chosen from the locally stored grade list and the user's saved grade.
 * Clicking typeface_confirm opens a string picker, and the choice is sent to the server before
 * UserCenter, the title and the test paper page are updated. A new-content flag from
 * NotificationManager is kept in hasNew and FlagNewCenter, cleared when either page reports
 * rendering, and read by onFocus to decide whether to refresh both pages or load them for the
 * first time.
 */
package com.lormeza.ehelper.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.ViewPagerAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.UpdateNewFlagCallBack;
import com.lormeza.ehelper.fragment.exploration.FragmentEvaluate;
import com.lormeza.ehelper.fragment.exploration.FragmentTestPaper;
import com.lormeza.ehelper.model.Grade;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.orm.impl.GradeDaoImpl;
import com.lormeza.ehelper.singleton.FlagNewCenter;
import com.lormeza.ehelper.singleton.NotificationManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.view.titlebar.TitleBar;
import com.lormeza.ehelper.view.viewpager.CusViewPager;
import com.lormeza.ehelper.view.webview.PostRenderingCallback;
import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringListener;
import com.github.jjobes.slidedatetimepicker.stringpicker.SlideStringPicker;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，探索界面
 */
public class FragmentExploration extends BaseFragment implements ViewPager.OnPageChangeListener, PostRenderingCallback {
	/**
	 * Also passed to NetworkService.grade as the request tag.
	 */
	private static final String TAG = FragmentExploration.class.getName();
    private CusViewPager viewPager;
    private ArrayList<String> listTitle;
    private ArrayList<Fragment> fragList;
    private FragmentTestPaper fragmentTestpaper;
    private FragmentEvaluate fragmentEvaluate;
    private Dialog dialog = null;

    /**
     * Set from NotificationManager's new-content flag and cleared by postRendering; onFocus uses
     * it to choose between refreshing and first loading.
     */
    private boolean hasNew = false;
    /**
     * Stays true until a focus arrives with no new content pending, so the initial loadUrl calls
     * run at most once.
     */
    private boolean firstLoad = true;
    private Grade selectedGrade;
    /**
     * The same list object is cleared and refilled, so picker indexes always refer to its current
     * order.
     */
    private List<Grade> gradeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        fragView = inflater.inflate(R.layout.fragment_exploration, //
                (ViewGroup) getActivity().findViewById(R.id.viewpager_main), false);
        initView();
        initDataUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse of the single inflated view as created in onCreate: detaching it from any
        // earlier parent lets it be returned again.
        ViewGroup parent = (ViewGroup) fragView.getParent();
        if (parent != null)
            parent.removeAllViewsInLayout();
        return fragView;
    }

    private void initView() {
        titleBar = (TitleBar) fragView.findViewById(R.id.view_title_bar);
        titleBar.setText("", "", "七年级");
        titleBar.setOnClickListener(this);
        initViewpager();
        updateGradeInfo();
        if ((Math.random() - 0.5) >= 0.001) {
            switchViewPage(1);
        }
        // Whenever UserCenter signals a grade change, the list and title are rebuilt from the
        // local store.
        UserCenter.getInstance().setExplorationGradeCallBack(new UserCenter.ExplorationGradeCallBack() {
            
            @Override
            public void onExplorationGradeCallBack() {
                updateGradeInfo();
            }
        });
    }

    private void updateGradeInfo() {
        // A null result from the store keeps the previous list instead of emptying it.
        List<Grade> list = GradeDaoImpl.getInstance(EHelperApplication.getAppContext()).listAll();
        if (gradeList == null) {
            gradeList = new ArrayList<Grade>();
        }
        if (list != null) {
            gradeList.clear();
            gradeList.addAll(list);
        }
        // 参数初始化
        selectedGrade = UserCenter.getInstance().getUser().getGrade();
        // Pick order: the user's grade if its GID is in the list, else the first listed grade,
        // else a fixed fallback. If the list is empty but the user has a grade, that grade is kept
        // even though it was not found, because only a non-empty list replaces it.
        boolean isExist = false;
        if (selectedGrade != null) {
            for (Grade g : gradeList) {
                if (g.getGID().equals(selectedGrade.getGID())) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            if (gradeList.size() > 0) {
                selectedGrade = gradeList.get(0);
            }
        }
        if (selectedGrade == null) {
            selectedGrade = new Grade("GjWzN", "高一上", "0", "10");
        }
        titleBar.setTextRight(selectedGrade.getName());
        titleBar.setTextRightPadding(Scale.NormalPLR / 2, TextSize.TSSize42);
    }

    private void initDataUpdate() {
        // Only the boolean overload matters here; id lists from the notification source are
        // ignored.
        NotificationManager.getInstance().setExplorationNewCallback(new UpdateNewFlagCallBack() {

            @Override
            public void onCallback(String... gid) {
            }

            @Override
            public void onCallback(boolean nFlag) {
                updateExplorationNew(nFlag);
            }
        });
    }

    private void updateExplorationNew(boolean isNew) {
        hasNew = isNew;
        // Mirrors the flag to FlagNewCenter so the exploration tab marker follows hasNew.
        FlagNewCenter.getInstance().updateTabExploration(isNew);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.typeface_confirm:
                // Reloads grades first so the picker lists the current store contents;
                // selectedGrade cannot be null after this call.
                updateGradeInfo();
                // 参数初始化
                int position = 0;
                String[] gradeStr = new String[gradeList.size()];
                int size = gradeStr.length;
                // Builds the name array in list order and finds the index of the current grade;
                // with no match the picker opens on index 0. Example: grades A, B, C with B
                // selected gives position 1.
                for (int i = 0; i < size; i++) {
                    if (selectedGrade.getGID().equals(gradeList.get(i).getGID())) {
                        position = i;
                    }
                    gradeStr[i] = gradeList.get(i).getName();
                }
                new SlideStringPicker.Builder(getActivity().getSupportFragmentManager()).setListener(listener)
                        .setPageNum(gradeStr).setCurrentPageNum(position)
                        .setTitle(EHelperApplication.getAppContext()
                                .getString(R.string.fragment_exploration_grade_selected)).setTheme(SlideStringPicker.HOLO_LIGHT).build()
                        .show();
                break;
            case R.id.rb_test_paper:
                switchViewPage(0);
                break;
            case R.id.rb_evaluate:
                switchViewPage(1);
                break;
            default:
                break;
        }
    }

    private SlideStringListener listener = new SlideStringListener() {

        @Override
        public void onPageAndImageTypeSet(int pageNum, int type) {
            CusLog.d("PageData", "pageNum and imageType = " + pageNum + "," + type);
            // pageNum indexes gradeStr, which was built in gradeList order, so it maps straight to
            // a grade; type is only logged.
            updateGrade(pageNum);
        }

        @Override
        public void onPageAndImageTypeHelper() {

        }

        @Override
        public void onPageAndImageTypeCancel() {
            CusLog.d("PageData", "pageNum and imageType cancel");
        }
    };

    /**
     * Sends the chosen grade id and the access token to the server; the local grade and title
     * change only after a response that carries a data object.
     */
    private void updateGrade(final int pageNum) {
        String token = UserCenter.getInstance().getToken();
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", gradeList.get(pageNum).getGID());
            obj.put("access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.grade(TAG, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                try {
                    // getJSONObject throws when data is missing or is not an object, so such a
                    // response lands in the catch and leaves the grade unchanged.
                    String res = result.getJSONObject("data").toString();
                    if (res == null) {
                        Log.e("请求出错", "请检查URL, URL无法获取charge");
                    } else {
                        Log.e("charge", res);
                        selectedGrade = gradeList.get(pageNum);
                        UserCenter.getInstance().updateUserGrade(selectedGrade);
                        titleBar.setTextRight(selectedGrade.getName());
                        // Refreshes the test paper page so it reflects the new grade; the evaluate
                        // page is left as it is.
                        if (fragmentTestpaper != null) {
                            fragmentTestpaper.reRefresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
            }
        }, new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer state) {
                // State 0 shows a loading dialog, which is created once and reused on later
                // requests; state 1 dismisses it; other values are ignored.
                if (state == 0) {
                    if (dialog == null)
                        dialog = DialogUtil.createLoadingDialog(getActivity(), EHelperApplication.getAppContext().getResources()
                                .getString(R.string.fragment_exploration_setting_grade));
                    dialog.show();
                } else if (state == 1) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    private void initViewpager() {
        viewPager = (CusViewPager) fragView.findViewById(R.id.viewpager_exploration);
        fragmentTestpaper = new FragmentTestPaper();
        fragmentEvaluate = new FragmentEvaluate();
        fragList = new ArrayList<Fragment>();
        // Order matters: index 0 is the test paper page and index 1 the evaluate page, which
        // switchViewPage, isKuxueSelected and onPageSelected rely on. Titles are added in the same
        // order.
        fragList.add(fragmentTestpaper);
        fragList.add(fragmentEvaluate);
        listTitle = new ArrayList<String>();
        listTitle.add(getString(R.string.fragment_exploration_test_paper));
        listTitle.add(getString(R.string.fragment_exploration_evaluate));
        // Swiping is off, so pages change only through switchViewPage.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new ViewPagerAdapter(getActivity().getSupportFragmentManager(), fragList, listTitle));
        viewPager.addOnPageChangeListener(this);
        // When either child finishes rendering it calls postRendering here, which clears the
        // new-content flag.
        fragmentTestpaper.setPostRenderingCallback(this);
        fragmentEvaluate.setPostRenderingCallback(this);
    }

    private void switchViewPage(int pos) {
        if (viewPager != null) {
            // Any value other than 0 selects page 1. The grade is shown on the right only for the
            // test paper page and is cleared for the evaluate page.
            if (pos == 0) {
                viewPager.setCurrentItem(0);
                if (titleBar != null && selectedGrade != null) {
                    titleBar.setTextRight(selectedGrade.getName());
                }
            } else {
                viewPager.setCurrentItem(1);
                if (titleBar != null) {
                    titleBar.setTextRight("");
                }
            }
        }
    }

    public boolean isKuxueSelected() {
        // True when the test paper page, index 0, is showing.
        return viewPager.getCurrentItem() == 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        if (titleBar != null) {
            // Keeps the title bar's tab state in step with the pager index.
            titleBar.setViewPagerChanged(pos);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void postRendering() {
        updateExplorationNew(false);
    }

    @Override
    public void onFocus() {
        // Pending new content refreshes both pages; otherwise the first focus loads both. Example:
        // if hasNew is true on the first focus, both pages refresh and firstLoad stays true, so a
        // later focus with hasNew false still runs the initial loadUrl calls.
        if (hasNew) {
            fragmentTestpaper.reRefresh();
            fragmentEvaluate.reRefresh();
        } else if (firstLoad) {
            fragmentEvaluate.loadUrl();
            fragmentTestpaper.loadUrl();
            firstLoad = false;
        }
    }
}
