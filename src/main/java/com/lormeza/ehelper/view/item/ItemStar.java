/*
 * Course rating row built on item_star, which holds five icon-font star labels besides the base
 * views. setStarScore shows the stars and hides the value label, coloring stars red from the left
 * according to the score. setScore does the reverse and shows the score as text.
 */
package com.lormeza.ehelper.view.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.util.TypefacesUtil;

/**
 * 课程评分（星星）
 */
public class ItemStar extends BaseItem {
    //成员变量
    private TextView tvStar1, tvStar2, tvStar3, tvStar4, tvStar5;

    public ItemStar(Context context) {
        super(context);
    }

    public ItemStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemStar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 布局初始化
     *
     * @param context
     * @param layoutId
     */
    protected void initLayout(Context context, int layoutId) {
        // The layoutId argument is not used; item_star is always inflated.
        super.initLayout(context, R.layout.item_star);
    }

    /**
     * 初始化ID
     */
    protected void initView() {
        super.initView();
        tvStar1 = (TextView) findViewById(R.id.tv_item_star1);
        tvStar2 = (TextView) findViewById(R.id.tv_item_star2);
        tvStar3 = (TextView) findViewById(R.id.tv_item_star3);
        tvStar4 = (TextView) findViewById(R.id.tv_item_star4);
        tvStar5 = (TextView) findViewById(R.id.tv_item_star5);

        tvStar1.setTypeface(TypefacesUtil.get(getContext()));
        tvStar2.setTypeface(TypefacesUtil.get(getContext()));
        tvStar3.setTypeface(TypefacesUtil.get(getContext()));
        tvStar4.setTypeface(TypefacesUtil.get(getContext()));
        tvStar5.setTypeface(TypefacesUtil.get(getContext()));
    }

    /**
     * 颜色修改
     *
     * @param textView
     * @param isRed    false:#999999 / true:#FF0000
     */
    private void setStarColor(TextView textView, boolean isRed) {
        // Gray is applied first, so each call resets the star and a lower score can turn stars
        // that were red back to gray.
        textView.setTextColor(Color.parseColor("#999999"));
        if (isRed)
            textView.setTextColor(Color.parseColor("#FF0000"));
    }

    /**
     * 显示星星样式
     */
    public void setStarScore(double value) {
        // INVISIBLE keeps the value label's space, whereas setScore uses GONE for the stars, which
        // frees their space.
        tvValue.setVisibility(View.INVISIBLE);
        tvStar1.setVisibility(View.VISIBLE);
        tvStar2.setVisibility(View.VISIBLE);
        tvStar3.setVisibility(View.VISIBLE);
        tvStar4.setVisibility(View.VISIBLE);
        tvStar5.setVisibility(View.VISIBLE);

        // The +1 makes the first star red even for a score of 0. Examples: 0 gives level 1, one
        // red star; 1.0 gives 3; 1.3 gives round(3.6) = 4; 2.0 or more gives 5 or higher, so all
        // five are red.
        double level = Math.round(value * 2 + 1);//round:四舍五入,返回整数
        setStarColor(tvStar1, level >= 1);
        setStarColor(tvStar2, level >= 2);
        setStarColor(tvStar3, level >= 3);
        setStarColor(tvStar4, level >= 4);
        setStarColor(tvStar5, level >= 5);
    }

    /**
     * 显示文字样式
     *
     * @param score
     * @param colorId
     */
    public void setScore(String score, int colorId) {
        tvValue.setVisibility(View.VISIBLE);
        setRightValue(score, colorId);
        tvStar1.setVisibility(View.GONE);
        tvStar2.setVisibility(View.GONE);
        tvStar3.setVisibility(View.GONE);
        tvStar4.setVisibility(View.GONE);
        tvStar5.setVisibility(View.GONE);
    }
}
