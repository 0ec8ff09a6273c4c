/*
 * Shows a submitted homework task as two swipeable tabs, a homework grid and a report, both built
 * from the same intent extras. onCreate reads the task under "TASK_HOMEWORK" to learn its type,
 * and initView then sets the title bar and builds the pager. Correction tasks get empty text on
 * the title bar's right button. For other tasks that button opens the reference answer through the
 * grid fragment.
 */
package com.lormeza.ehelper.activity.homework.submitted;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;
import com.lormeza.ehelper.adapter.ViewPagerAdapter;
import com.lormeza.ehelper.fragment.homework.HomeworkReportFragment;
import com.lormeza.ehelper.fragment.homework.MyHomeworkFragment;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.lormeza.ehelper.view.tabstripview.PageTabHome;

import java.util.ArrayList;

/**
 * Description：查看我的作业或我的反馈，以Fragment为载体
 */

public class MyHomeworkActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener
{

    private TestTaskType testTaskType;
    private ArrayList<Fragment> fragList;
    private ArrayList<String> listTitle;
    private PageTabHome stripTabs;
    private ViewPager viewpager;

    private MyHomeworkFragment gridFragment;
    private HomeworkReportFragment reportFragment;
    private String deadLine;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaded_homework);
        // getExtras() is used without a null check, so the activity expects extras; a missing task
        // leaves testTaskType null, which initView treats as a non-correction task.
        LeftFragmentTestTask homework=(LeftFragmentTestTask) getIntent().getExtras().getSerializable("TASK_HOMEWORK");
        if(homework!=null)
            testTaskType=homework.getTestTaskType();
        initView();
    }

	@Override
	protected  void changeSystemStatus(){
        // Tints the system bar with the theme colour instead of the base class's choice.
        StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            // gridFragment is created in initViewpager during onCreate, so the null check only
            // matters for a click that arrives before that point.
            case R.id.typeface_confirm://查看参考答案
                if(gridFragment!=null)
                    gridFragment.checkAndToStandardAnswerPdfActivity(this);
                break;
            default:
                break;
        }
    }

    private void initView()
    {
        //根据testTaskType切换Title
        Bundle bundle = getIntent().getExtras();
        deadLine= bundle.getString("TestTaskAnswerEndDate");
        // Falls back to the default title string when the extras have no "TestTaskName".
        String title = bundle.getString("TestTaskName");
        if (title == null) {
            title = getString(R.string.activity_uploaded_homework_title);
        }
        // titleBar is inherited; when it is null, neither the title nor the click listener is set,
        // and the reference-answer click cannot arrive.
        if (titleBar != null) {
            //CORRECTION类型，不显示查看参考答案
            if (null!=testTaskType&&testTaskType.getType() == TestTaskType.TYPE.CORRECTION) {
                titleBar.setText(getString(R.string.typeface_back), title, "");
            } else {
                titleBar.setText(getString(R.string.typeface_back), title, getString(R.string.activity_uploaded_homework_reference));
            }
            titleBar.setOnClickListener(this);
        }
        initViewpager();
    }

    private void initViewpager()
    {
        stripTabs = (PageTabHome) findViewById(R.id.page_tab_home);
        viewpager = (ViewPager) findViewById(R.id.viewpager_main);
        // Both fragments get the same extras. fragList and listTitle must stay in the same order:
        // index 0 is the grid and index 1 is the report.
        gridFragment=new MyHomeworkFragment();
        gridFragment.setArguments(getIntent().getExtras());
        reportFragment=new HomeworkReportFragment();
        reportFragment.setArguments(getIntent().getExtras());

        fragList = new ArrayList<>();
        fragList.add(gridFragment);
        fragList.add(reportFragment);
        listTitle = new ArrayList<>();
        listTitle.add(getResources().getString(R.string.activity_uploaded_homework_my_homework));
        listTitle.add(getResources().getString(R.string.activity_uploaded_homework_my_report));
        // Holds one entry per tab, so its size matches listTitle.
        ArrayList<Integer> types=new ArrayList<>();
        types.add(-1);
        types.add(-1);
        viewpager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragList, listTitle));
        stripTabs.setViewPager_L(listTitle, types, viewpager, this);
    }

    /**
     * These page-change callbacks are required by the interface and take no action.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

}
