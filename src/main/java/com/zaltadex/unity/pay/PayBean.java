/*
 * Gson sets these private fields by reflection from JSON keys of the same names, so renaming a
 * field changes which key it reads. The getters are the only access.
 */
package com.zaltadex.unity.pay;

import java.util.List;

/**
 * The pay server's answer to an order, parsed by Gson: res 200 with one data entry when paid,
 * otherwise res and the reason in errmsg.
 */
public class PayBean {
    private int res;
    private String errmsg;
    /**
     * Null when the answer has no data key.
     */
    private List<DataBean> data;

    public int getRes() {
        return res;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One payment record. Every field stays the text that was sent, so amounts such as total_fee
     * and cash_fee are strings, and a missing key leaves null.
     */
    public static class DataBean {
        private String pay_confirm;
        private String openid;
        private String is_subscribe;
        private String trade_type;
        private String bank_type;
        private String total_fee;
        private String cash_fee;
        private String transaction_id;
        private String time_end;
        private String out_trade_no;

        public String getPay_confirm() {
            return pay_confirm;
        }

        public String getOpenid() {
            return openid;
        }

        public String getIs_subscribe() {
            return is_subscribe;
        }

        public String getTrade_type() {
            return trade_type;
        }

        public String getBank_type() {
            return bank_type;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getCash_fee() {
            return cash_fee;
        }

        public String getTransaction_id() {
            return transaction_id;
        }

        public String getTime_end() {
            return time_end;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
