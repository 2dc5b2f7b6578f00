package com.zenvira.deal.model;

/**
 * Singleton holding one listener per event kind. Each setter replaces the earlier listener, and
 * each trigger does nothing while its listener is null.
 */
public class StatusChangedModel {

    private static StatusChangedModel mInstance;
    private StatusChanged targetValueChagned;
    private ChangePostSaveStatus changePostSaveStatus;

    private PostDeleted postDeleted;
    private SessionExpire sessionExpire;

    public static StatusChangedModel getInstance() {

        if (mInstance == null)
            mInstance = new StatusChangedModel();

        return mInstance;
    }

    /**
     * The listener runs synchronously on whichever thread calls the matching trigger method.
     */
    public interface StatusChanged {
        void changeStatus(int postId, int status);
    }

    public interface ChangePostSaveStatus {
        void changePostSaveState(int postId, int saveStatus);
    }

    public interface PostDeleted {
        void postDeleted(int postId);
    }

    public interface SessionExpire {
        void sessionExpire();
    }

    public void setListener(StatusChanged statusChange) {
        this.targetValueChagned = statusChange;
    }

    public void setPostSaveListener(ChangePostSaveStatus statusChange) {
        changePostSaveStatus = statusChange;
    }

    public void postDeleteListener(PostDeleted postDeleted) {
        this.postDeleted = postDeleted;
    }

    public void sessionExpireListener(SessionExpire sessionExpire) {
        this.sessionExpire = sessionExpire;
    }

    /**
     * The first argument reaches the listener as changeStatus's postId.
     */
    public void changeState(int type, int status) {
        if (targetValueChagned != null) {
            notifyStateChange(type, status);
        }
    }

    /**
     * The first argument reaches the listener as changePostSaveState's postId.
     */
    public void changePostSaveState(int type, int isSaved) {
        if (changePostSaveStatus != null)
            notifyPostSaveStateChange(type, isSaved);
    }

    /**
     * Called with no listener set, this is silently dropped.
     */
    public void isPostDeleted(int postId) {
        if (postDeleted != null)
            postDeleted.postDeleted(postId);
    }

    public void isSessionExpire() {
        if (sessionExpire != null)
            sessionExpire.sessionExpire();
    }

    private void notifyStateChange(int type, int status) {
        targetValueChagned.changeStatus(type, status);
    }

    private void notifyPostSaveStateChange(int type, int isSaved) {
        changePostSaveStatus.changePostSaveState(type, isSaved);
    }
}
