/*
 * A process-wide relay with one listener slot for each of four events: a post's status change, a
 * post's save state, a post deletion and session expiry. Each setter replaces the listener in its
 * own slot. Each change or notify method calls that slot's listener synchronously on the caller's
 * thread and does nothing when the slot is empty. The slots are independent, so a class can
 * register for some events only.
 */
package com.zenvira.deal.model;

public class StatusChangedModel {

    private static StatusChangedModel mInstance;
    private StatusChanged statusChanged;
    private ChangePostSaveStatus changePostSaveStatus;

    private PostDeleted postDeleted;
    private SessionExpire sessionExpire;

    public static StatusChangedModel getInstance() {

        if (mInstance == null)
            mInstance = new StatusChangedModel();

        return mInstance;
    }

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
        this.statusChanged = statusChange;
    }

    public void setPostSaveListener(ChangePostSaveStatus statusChange) {
        changePostSaveStatus = statusChange;
    }

    public void setPostDeleteListener(PostDeleted postDeleted) {
        this.postDeleted = postDeleted;
    }

    public void setSessionExpireListener(SessionExpire sessionExpire) {
        this.sessionExpire = sessionExpire;
    }

    /**
     * postId and status pass through unchanged. Nothing is stored, so a listener registered later
     * never sees earlier changes.
     */
    public void changeState(int postId, int status) {
        if (statusChanged != null) {
            notifyStateChange(postId, status);
        }
    }

    public void changePostSaveState(int postId, int isSaved) {
        if (changePostSaveStatus != null)
            notifyPostSaveStateChange(postId, isSaved);
    }

    public void notifyPostDeleted(int postId) {
        if (postDeleted != null)
            postDeleted.postDeleted(postId);
    }

    public void notifySessionExpire() {
        if (sessionExpire != null)
            sessionExpire.sessionExpire();
    }

    private void notifyStateChange(int postId, int status) {
        statusChanged.changeStatus(postId, status);
    }

    private void notifyPostSaveStateChange(int postId, int isSaved) {
        changePostSaveStatus.changePostSaveState(postId, isSaved);
    }
}
