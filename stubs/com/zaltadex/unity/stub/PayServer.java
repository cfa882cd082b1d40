package com.zaltadex.unity.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay server, a billing service. It serves URLHelper's pay and query requests.
 * pay keeps the order and answers unpaid, unless a test's own call to
 * {@link #setPaymentsGoThrough} lets payments through; query answers res 1 for a paid order of
 * that app_id and out_trade_no, 0 otherwise.
 */
public class PayServer extends StubServer {
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private volatile boolean paymentsGoThrough;

    /** For a test's own call only. */
    public void setPaymentsGoThrough(boolean goThrough) {
        paymentsGoThrough = goThrough;
    }

    @Override
    protected JsonObject answer(Map<String, String> fields) {
        JsonObject answer = new JsonObject();
        String order = fields.get("app_id") + ";" + fields.get("out_trade_no");
        String s = String.valueOf(fields.get("s"));
        if (s.equals("pay/wxmicropay/query")) {
            answer.addProperty("res", Boolean.TRUE.equals(orders.get(order)) ? 1 : 0);
            return answer;
        }
        if (!s.equals("pay/commit/wxmicropay")) {
            answer.addProperty("res", 404);
            answer.addProperty("errmsg", "unknown request " + s);
            return answer;
        }
        for (String field : new String[]{"auth_code", "out_trade_no", "total_fee"}) {
            if (isEmpty(fields.get(field))) {
                answer.addProperty("res", 400);
                answer.addProperty("errmsg", "missing " + field);
                return answer;
            }
        }
        boolean paid = paymentsGoThrough;
        orders.put(order, paid);
        if (!paid) {
            answer.addProperty("res", 402);
            answer.addProperty("errmsg", "USERPAYING");
            return answer;
        }
        JsonObject data = new JsonObject();
        data.addProperty("pay_confirm", "1");
        data.addProperty("openid", fields.get("account"));
        data.addProperty("is_subscribe", "N");
        data.addProperty("trade_type", "MICROPAY");
        data.addProperty("bank_type", "OTHERS");
        data.addProperty("total_fee", fields.get("total_fee"));
        data.addProperty("cash_fee", fields.get("total_fee"));
        data.addProperty("transaction_id", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("time_end", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        data.addProperty("out_trade_no", fields.get("out_trade_no"));
        JsonArray list = new JsonArray();
        list.add(data);
        answer.addProperty("res", 200);
        answer.addProperty("errmsg", "OK");
        answer.add("data", list);
        return answer;
    }
}
