package com.zenvira.deal.model;

/**
 * The unread chat count (data.count), read by ParseJson.parseCountModel.
 */
public class UpdateChatCountModel {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
