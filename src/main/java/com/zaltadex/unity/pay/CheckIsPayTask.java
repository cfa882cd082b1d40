/*
 * Checks whether an order, identified by its out-trade number and app id, has been paid. The
 * background step builds the query URL and parameters with URLHelper and calls CheckIsPayDao; the
 * UI-thread step then shows a toast based on the parsed reply.
 */
package com.zaltadex.unity.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class CheckIsPayTask extends AsyncTask<String, Integer, Boolean> {

    private String outTradeNo = null;
    private String appId = null;
    private Context context;
    private CheckIsPayBean mCheckIsPayBean;
    private boolean playOver;
    /**
     * Holds -1 until onPostExecute has read a reply, and getPayResult returns this value.
     */
    private int res = -1;

    public CheckIsPayTask(Context context, String outTradeNo, String appId) {
        this.context = context;
        this.outTradeNo = outTradeNo;
        this.appId = appId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.d("qzj","CheckIsPlayTask ");
        String url = URLHelper.getCheckPayUrl();
        HashMap<String, String> uParams = URLHelper.getParamCheckIsPay(outTradeNo,appId);
        CheckIsPayDao dao = new CheckIsPayDao(url, uParams);
        mCheckIsPayBean = dao.getBean();
        // Always returns true; success or failure is carried only by whether mCheckIsPayBean is
        // null.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d("qzj","CheckIsPlayTask onPostExecute");
        // A null bean means the request or parsing failed, so a network-error toast is shown and
        // res stays -1.
        if(mCheckIsPayBean==null){
           Toast.makeText(context,"数据加载失败，请检查网络是否连上!!",Toast.LENGTH_SHORT).show();
           return;
        }
        res = mCheckIsPayBean.getRes();
        Log.d("qzj"," res == "+res);
        // Only code 1 shows the payment-success toast; any other code is stored without a message.
        if(res==1){
            Toast.makeText(context,"付款成功",Toast.LENGTH_LONG).show();
        }
    }

    public int getPayResult(){
        return res;
    }

}
