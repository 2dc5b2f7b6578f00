package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET chat/message/history, parsed with Gson (data.records). Record is an inner class:
 * the app also builds local records with model.new Record(). Gson creates Data and Record without
 * running a constructor.
 */
public class ChatMessageModel implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {

        private List<Record> records;

        public List<Record> getRecords() {
            return records;
        }
    }

    public class Record implements Serializable {

        private Integer id;
        @SerializedName("to_id")
        private String toId;
        @SerializedName("from_id")
        private String fromId;
        private String type;
        private Long sent;
        private String message;
        @SerializedName("created_at")
        private String createdAt;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getToId() {
            return toId;
        }

        public void setToId(String toId) {
            this.toId = toId;
        }

        public String getFromId() {
            return fromId;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        /**
         * "chat", "image" or "location".
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Epoch milliseconds.
         */
        public Long getSent() {
            return sent;
        }

        public void setSent(Long sent) {
            this.sent = sent;
        }

        /**
         * The text, the image URL, or for a location a JSON text with location_url, latitude and
         * longitude.
         */
        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }
}
