package com.lormeza.ehelper.singleton;

/**
 * Tells the message list that a message was read in its detail page, so the list and the tab
 * badge can update without reloading.
 */
public class DataUpdateCenter {

    private MessageUpdateCallBack msgUpdateCallback;

    private DataUpdateCenter() {
    }

    private static class SingletonHolder {
        private static DataUpdateCenter instance = new DataUpdateCenter();
    }

    public static DataUpdateCenter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * One listener only; a new one replaces the previous.
     */
    public void setMsgUpdateCallback(MessageUpdateCallBack msgUpdateCallback) {
        // Passing null unregisters the list.
        this.msgUpdateCallback = msgUpdateCallback;
    }

    public void readedMessage(String msgGID) {
        // With no list registered, the read is dropped and nothing is stored for later.
        if (msgUpdateCallback != null) {
            msgUpdateCallback.onDataCallBack(msgGID);
        }
    }

    public interface MessageUpdateCallBack {
        void onDataCallBack(String msg_gid);
    }
}
