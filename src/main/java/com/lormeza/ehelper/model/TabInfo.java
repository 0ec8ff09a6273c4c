package com.lormeza.ehelper.model;

import android.content.Context;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.singleton.FlagNewCenter;

import java.util.ArrayList;

/**
 * One tab of the main screen: its kind, its title and the red-dot flag it shows (none for the
 * homework tab). The list order is the order of MainActivity's fragments.
 */
public class TabInfo {

    public enum TAB_TYPE {
        HOMEWORK,

        EXPLORATION,

        MESSAGE,

        ZONE
    }

    private TAB_TYPE tabType;

    private String title;

    /**
     * This is null for the homework tab, which shows no red dot.
     */
    private FlagNewCenter.FLAG_MODE flagMode;

    public TabInfo(TAB_TYPE tabType, String title, FlagNewCenter.FLAG_MODE flagMode) {
        this.tabType = tabType;
        this.title = title;
        this.flagMode = flagMode;
    }

    public TAB_TYPE getTabType() {
        return tabType;
    }

    public String getTitle() {
        return title;
    }

    public FlagNewCenter.FLAG_MODE getFlagMode() {
        return flagMode;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * openMode 1 has no homework tab: [exploration, message, my]; every other mode has all four tabs.
     */
    public static ArrayList<TabInfo> initMainTabs(int openMode) {
        // The application context lets the tabs be built before any activity exists.
        Context context = EHelperApplication.getAppContext();
        ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        // The position of each tab depends on openMode. With openMode 1, exploration is at index 0
        // of 3; otherwise it is at index 1 of 4.
        if (openMode != 1) {
            tabs.add(new TabInfo(TAB_TYPE.HOMEWORK,
                    context.getString(R.string.activity_main_title_homework), null));
        }
        tabs.add(new TabInfo(TAB_TYPE.EXPLORATION,
                context.getString(R.string.activity_main_title_exploration), FlagNewCenter.FLAG_MODE.FLAGMODE_TAB_EXPLORATION));
        tabs.add(new TabInfo(TAB_TYPE.MESSAGE,
                context.getString(R.string.activity_main_title_message),
                FlagNewCenter.FLAG_MODE.FLAGMODE_TAB_MESSAGE));
        tabs.add(new TabInfo(TAB_TYPE.ZONE, context.getString(R.string.activity_main_title_my), FlagNewCenter.FLAG_MODE.FLAGMODE_TAB_ZONE));
        return tabs;
    }
}
