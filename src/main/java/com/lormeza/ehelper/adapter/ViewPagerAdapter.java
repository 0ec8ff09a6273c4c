package com.lormeza.ehelper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a fixed list of fragments. The titles are either Strings or TabInfo entries (the
 * main tabs); the page title is their text.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragList;

    private List<?> titles;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragList, List<?> titles) {
        super(fm);
        this.fragList = fragList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only while it holds no fragment for it, then
        // keeps the one returned.
        return fragList.get(position);
    }

    @Override
    public int getCount() {
        return fragList == null ? 0 : fragList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When there are fewer titles than fragments, the extra pages get an empty title.
        if (titles == null || position >= titles.size()) {
            return "";
        }
        // A String passes through unchanged, any other entry gives its toString, and a null entry
        // gives "null".
        return String.valueOf(titles.get(position));
    }
}
