/*
 * Sends the order parameters as a POST through the shared HttpUtility, logs the raw reply under
 * IVPayManager's tag and parses it into PayBean with Gson.
 */
package com.zaltadex.unity.pay;

import android.util.Log;

import com.google.gson.Gson;
import com.zaltadex.unity.http.HttpMethod;
import com.zaltadex.unity.http.HttpUtility;

import java.util.HashMap;

public class PayDao {
    private String mUrl;
    private HashMap<String,String> mParams;
    public PayDao(String url,HashMap<String,String> params){
        mUrl=url;
        mParams=params;
    }

    public String getJSON() throws Exception{
        return HttpUtility.getInstance().executeNormalTask(HttpMethod.Post,mUrl,mParams);
    }

    /**
     * Any exception from the request or parsing is printed and becomes a null return, which
     * PayTask treats as no result.
     */
    public PayBean getBean(){
        PayBean bean;
        try {
            String jsonString = getJSON();
            Log.v(IVPayManager.TAG," PayDao getBean jsonString="+jsonString);
            Gson gson = new Gson();
            bean = gson.fromJson(jsonString,PayBean.class);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
