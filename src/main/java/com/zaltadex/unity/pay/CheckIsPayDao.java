/*
 * Fetches the payment-status reply with a GET request through the shared HttpUtility and parses
 * its JSON into CheckIsPayBean with Gson. The URL and parameter map given to the constructor are
 * kept and reused on every call.
 */
package com.zaltadex.unity.pay;

import com.google.gson.Gson;
import com.zaltadex.unity.http.HttpMethod;
import com.zaltadex.unity.http.HttpUtility;

import java.util.HashMap;

public class CheckIsPayDao {

    private String mUrl;
    private HashMap<String,String> mParams;
    public CheckIsPayDao(String url,HashMap<String,String> params){
        mUrl=url;
        mParams=params;
    }

    public String getJSON() throws Exception{
        return HttpUtility.getInstance().executeNormalTask(HttpMethod.Get,mUrl,mParams);
    }

    /**
     * Any exception from the request or the parsing is printed and turned into a null return, so
     * callers must treat null as a failed lookup.
     */
    public CheckIsPayBean getBean(){
        CheckIsPayBean bean;
        try {
            String jsonString = getJSON();
            Gson gson = new Gson();
            bean = gson.fromJson(jsonString,CheckIsPayBean.class);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
