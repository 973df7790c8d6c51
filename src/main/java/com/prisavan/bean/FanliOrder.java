/*
 * FanliOrder has no fields of its own; JsonArrayBean is the read-only order row with a buyer
 * nickname, title, paid price and commission, all Strings.
 */
package com.prisavan.bean;

/** 推广订单 */
public class FanliOrder {

    public static class JsonArrayBean {
        private String nickname;
        private String title;
        /**
         * The amount is a String, so parse it before summing.
         */
        private String realPrice;
        private String fanli;//佣金

        public String getNickname() {
            return nickname;
        }

        public String getTitle() {
            return title;
        }

        public String getRealPrice() {
            return realPrice;
        }

        public String getFanli() {
            return fanli;
        }
    }
}
