/*
 * Mutable holder for one payment order. startPay fills every field except the auth code from the
 * caller's string, and the auth code is added after a scan. URLHelper.getParamPay copies each
 * field into the POST parameters.
 */
package com.zaltadex.unity.pay;

public class Goods {
    private String account;
    private String appId;
    private String goodsId;
    private String authCode;
    private String goodsDescribe;
    /**
     * Kept as a string and sent unchanged as the total_fee request parameter.
     */
    private String totalFee;
    private String outTradeNo;

    public String getAccount(){
        return account;
    }

    public String getAppId(){
        return appId;
    }

    public String getGoodsId(){
        return goodsId;
    }

    public String getAuthCode(){
        return authCode;
    }

    public String getGoodsDescribe(){
        return goodsDescribe;
    }

    public String getTotalFee(){
        return totalFee;
    }

    public String getOutTradeNo(){
        return outTradeNo;
    }

    public void setAccount(String str){
        account=str;
    }
    public void setAppId(String str){
        appId=str;
    }
    public void setGoodsId(String str){
        goodsId=str;
    }
    public void setAuthCode(String str){
        authCode=str;
    }
    public void setGoodsDescribe(String str){
        goodsDescribe=str;
    }
    public void setTotalFee(String str){
        totalFee=str;
    }
    public void setOutTradeNo(String str){
        outTradeNo=str;
    }

}
