/*
 * Runs one payment request off the UI thread. doInBackground builds the URL and parameters from
 * Goods through URLHelper and calls PayDao, storing the parsed bean. onPostExecute, on the UI
 * thread, then passes its code, message and data list to the PayResultCallback.
 */
package com.zaltadex.unity.pay;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class PayTask extends AsyncTask<String, Integer, Boolean> {

    private PayBean mPayBean;
    private Goods goods;
    private PayResultCallback callback;

    public PayTask(PayResultCallback callback,Goods goods) {
        this.goods = goods;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = URLHelper.getPayUrl();
        Log.d("qzj"," PayTask url == "+url);
        HashMap<String, String> uParams = URLHelper.getParamPay(goods);
        PayDao dao = new PayDao(url, uParams);
        mPayBean = dao.getBean();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d("qzj"," onPostExecute ");
        // A null bean, from a request or parse failure, is only logged; the callback is not
        // called, so the caller receives no result.
        if(mPayBean==null){
            Log.d("qzj"," mPayBean == null ");
            return;
        }
        int res = mPayBean.getRes();
        String errmsg = mPayBean.getErrmsg();
        List<PayBean.DataBean> dataBeans = mPayBean.getData();
        Log.d("qzj"," res == "+res+" errmsg == "+errmsg);
        callback.payResult(res, errmsg,dataBeans);
    }

    public interface PayResultCallback{
        void payResult(int result, String errmsg, List<PayBean.DataBean> dataBeans);
    }

}
