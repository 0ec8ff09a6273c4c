package com.lormeza.ehelper.singleton;

import com.lormeza.ehelper.model.Message;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the "new" red dots of the main tabs and of single items (the version item) in sync.
 * Views show a dot by registering one FlagCallBack per FLAG_MODE (the tab host for each tab with
 * TabInfo.getFlagMode(), FlagTextView in initFlagCallBack); a later registration for the same mode
 * replaces the earlier one and is told the current state at once.
 */
public class FlagNewCenter {

    public enum FLAG_MODE {
        FLAGMODE_TAB_EXPLORATION,

        FLAGMODE_TAB_MESSAGE,

        FLAGMODE_TAB_ZONE,

        FLAGMODE_ITEM_VERSION
    }

    public interface FlagCallBack {
        void onFlagChanged(boolean isNew);
    }

    /**
     * A mode that was never updated has no entry and reads as not new.
     */
    private Map<FLAG_MODE, Boolean> flags = new EnumMap<FLAG_MODE, Boolean>(FLAG_MODE.class);

    private Map<FLAG_MODE, FlagCallBack> callBacks = new EnumMap<FLAG_MODE, FlagCallBack>(FLAG_MODE.class);

    private FlagNewCenter() {
    }

    private static class SingletonHolder {
        private static FlagNewCenter instance = new FlagNewCenter();
    }

    public static FlagNewCenter getInstance() {
        return SingletonHolder.instance;
    }

    public void setFlagCallBack(FLAG_MODE mode, FlagCallBack callBack) {
        // Passing null unregisters the mode. Its flag is kept, so a later registration still sees
        // the last state.
        callBacks.put(mode, callBack);
        if (callBack != null) {
            // Tells the view the current state at once, so a view created after an update still
            // shows the right dot.
            callBack.onFlagChanged(isFlagNew(mode));
        }
    }

    public boolean isFlagNew(FLAG_MODE mode) {
        Boolean isNew = flags.get(mode);
        // The null check covers modes never set; unboxing a null Boolean would throw.
        return isNew != null && isNew;
    }

    /**
     * 我的: the tab and the version item are lit while a newer app version exists.
     */
    public void updateTabZone() {
        boolean isNew = VersionCenter.getInstance().isNewVersionExisted();
        updateFlag(FLAG_MODE.FLAGMODE_TAB_ZONE, isNew);
        updateFlag(FLAG_MODE.FLAGMODE_ITEM_VERSION, isNew);
    }

    /**
     * 消息: lit while the server reports unread messages or a loaded message is still unread
     * (status 0).
     */
    public void updateTabMessage(List<Message> list, int unreadCount) {
        // The loaded list is only scanned when the server count is zero or less. A null list or
        // null items count as nothing unread.
        boolean isNew = unreadCount > 0;
        if (!isNew && list != null) {
            for (Message message : list) {
                if (message != null && message.getStatus() == 0) {
                    isNew = true;
                    break;
                }
            }
        }
        updateFlag(FLAG_MODE.FLAGMODE_TAB_MESSAGE, isNew);
    }

    /**
     * 探索: lit when a push reports new content, cleared once a page has rendered.
     */
    public void updateTabExploration(boolean isNew) {
        updateFlag(FLAG_MODE.FLAGMODE_TAB_EXPLORATION, isNew);
    }

    private void updateFlag(FLAG_MODE mode, boolean isNew) {
        // Stored before the callback runs, so a callback that calls isFlagNew already sees the new
        // value.
        flags.put(mode, isNew);
        FlagCallBack callBack = callBacks.get(mode);
        if (callBack != null) {
            callBack.onFlagChanged(isNew);
        }
    }
}
