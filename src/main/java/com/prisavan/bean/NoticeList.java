/*
 * NoticeList holds no fields itself; NoticeListBean is the read-only notice row with ids, a title,
 * a time and a read flag.
 */
package com.prisavan.bean;

/** 消息通知 */
public class NoticeList {

    public static class NoticeListBean {
        private String id;
        private String title;
        private String addTime;
        /**
         * A primitive boolean read through isRead(), which is false when unset, so an unfilled
         * notice shows as unread.
         */
        private boolean isRead;
        private String msgId;
        private String registrationId;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddTime() {
            return addTime;
        }

        public boolean isRead() {
            return isRead;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getRegistrationId() {
            return registrationId;
        }
    }
}
