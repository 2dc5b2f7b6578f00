/*
 * A process-wide holder that forwards a chat count to one registered listener. changeState stores
 * the state and the count and notifies only when a listener is set. When no listener is set, the
 * call is dropped entirely and getState keeps its old value.
 */
package com.zenvira.deal.model;

public class ChatCountUpdate {

    private boolean mState;
    private static ChatCountUpdate mInstance;
    private CountUpdatedInterface countListener;
    private int mChatCount;

    public static ChatCountUpdate getInstance() {

        if (mInstance == null)
            mInstance = new ChatCountUpdate();

        return mInstance;
    }

    public interface CountUpdatedInterface {
        void countUpdated(int chatCount);
    }

    /**
     * Replaces any earlier listener, so only the latest one is notified.
     */
    public void setListener(CountUpdatedInterface listener) {
        countListener = listener;
    }

    public void changeState(boolean state, int chatCount) {
        if (countListener != null) {
            mState = state;
            mChatCount=chatCount;
            notifyStateChange(mChatCount);
        }
    }

    public boolean getState() {
        return mState;
    }

    private void notifyStateChange(int chatCount) {

        countListener.countUpdated(chatCount);
    }
}
