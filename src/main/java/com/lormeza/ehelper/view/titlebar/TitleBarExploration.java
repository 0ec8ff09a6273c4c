/*
 * Title bar with two radio buttons, test paper and evaluate, on a theme-colored background, used
 * to switch between two pages. It reuses TitleBar's setup hooks to swap in its own layout and size
 * the buttons. It hands the host's click listener to both buttons, and a pager drives the checked
 * state through setViewPagerChanged.
 */
package com.lormeza.ehelper.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lormeza.ehelper.R;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 考试/评鉴titlebar
 *
 */
public class TitleBarExploration extends TitleBar {
    RadioButton rbEvaluate;
    RadioButton rbTestPaper;

    public TitleBarExploration(Context context) {
        super(context);
    }

    public TitleBarExploration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initSize() {
        super.initSize();
        mLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
        confirmClickable(true);
    }

    /**
     * The resourceId argument is ignored; this bar always inflates titlebar_exploration.
     */
    protected void initLayout(Context context, int resourceId) {
        super.initLayout(context, R.layout.titlebar_exploration);
    }

    @Override
    protected void initView() {
        super.initView();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_exploration);

        rbTestPaper = (RadioButton) findViewById(R.id.rb_test_paper);
        rbEvaluate = (RadioButton) findViewById(R.id.rb_evaluate);

        // Both buttons get the same 310 by 90 size, scaled through DeviceSizeUtil.
        DeviceSizeUtil.getInstance().setWidthHeight(310, 90, rbEvaluate, rbTestPaper);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize50, rbEvaluate, rbTestPaper);

        //修改RadioButton的checked状态
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_evaluate counts as the test paper choice, so the evaluate
                // button is cleared.
                if (R.id.rb_evaluate == checkedId) {
                    rbTestPaper.setChecked(false);
                } else {
                    rbEvaluate.setChecked(false);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener ls) {
        super.setOnClickListener(ls);
        // The buttons are assigned only in initView, so a listener set before that reaches only
        // the superclass.
        if (rbEvaluate != null ) {
            rbEvaluate.setOnClickListener(ls);
        }
        if (rbTestPaper != null) {
            rbTestPaper.setOnClickListener(ls);
        }
    }

    @Override
    public void setViewPagerChanged(int position) {
        super.setViewPagerChanged(position);
        // Position 1 selects evaluate; every other position, including 0, selects test paper.
        if (position == 1) {
            rbTestPaper.setChecked(false);
            rbEvaluate.setChecked(true);
        } else {
            rbTestPaper.setChecked(true);
            rbEvaluate.setChecked(false);

        }
    }
}
