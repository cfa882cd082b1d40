/*
 * Holds the payment service endpoints and the request parameter builders. Both URLs are built from
 * the public, mutable HOST over HTTPS at each call, so a change to HOST affects the next request.
 * The builders turn an order, or an order lookup, into the string maps that PayDao and
 * CheckIsPayDao send.
 */
package com.zaltadex.unity.pay;

import java.util.HashMap;

public class URLHelper {

    private static String macAddress;

    public static String getMacAddress() {
        return macAddress;
    }

    // 支付主机
    public static String HOST = "api.payhost.example";
    public static String BASE_PARAMS = "pid=YOUR_PID&guid=YOUR_GUID&ngdid=YOUR_NGDID&ver=2.4.0&operator=CMCC_46000&network=WIFI";

    /**
     * 微信支付请求网址
     */
    public static String getPayUrl() {
        return "https://" + HOST + "/trade/?s=pay/commit/wxmicropay";
    }

    /**
     * 查询微信支付结果
     */
    public static String getCheckPayUrl() {
        return "https://" + HOST + "/trade/?s=pay/wxmicropay/query";
    }

    /**
     * 订单信息参数
     */
    public static HashMap<String, String> getParamPay(Goods goods) {

        // Keys are the request field names; a null field in Goods is stored as a null value rather
        // than left out.
        HashMap<String, String> params = new HashMap<>();

        params.put("account", goods.getAccount());
        params.put("app_id", goods.getAppId());
        params.put("goods_id", goods.getGoodsId());
        params.put("auth_code", goods.getAuthCode());
        params.put("goods_describe", goods.getGoodsDescribe());
        params.put("total_fee", goods.getTotalFee());
        params.put("out_trade_no", goods.getOutTradeNo());
        return params;
    }

    /**
     * 查询付款结果参数
     */
    public static HashMap<String, String> getParamCheckIsPay(String outTradeNo, String appId) {
        // Only the app id and out-trade number identify the order for the status query.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("out_trade_no", outTradeNo);

        return params;
    }

    public static void setMacAddress(String mac) {
        macAddress = mac;
    }

}
