/* Stand-in for Firebase's push message: a notification part (title, body) and a data map. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;
    private final String messageId;
    private final long sentTime = System.currentTimeMillis();

    public RemoteMessage(String messageId, Notification notification, Map<String, String> data) {
        this.messageId = messageId;
        this.notification = notification;
        this.data = data;
    }

    public Notification getNotification() { return notification; }
    public Map<String, String> getData() { return data; }
    public String getMessageId() { return messageId; }
    public String getMessageType() { return null; }
    /**
     * Fixed sender, where Firebase gives the sender id or topic.
     */
    public String getFrom() { return "fcm-standin"; }
    public String getTo() { return null; }
    public int getTtl() { return 0; }
    public long getSentTime() { return sentTime; }
    public String getCollapseKey() { return null; }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        /**
         * Icon, color, localization key, sound and tag are always null here, whatever was sent.
         */
        public String getIcon() { return null; }
        public String getColor() { return null; }
        public String getBodyLocalizationKey() { return null; }
        public String getSound() { return null; }
        public String getTag() { return null; }
    }
}
