/*
 * Drives a scan-to-pay flow for the host activity. startPay parses a semicolon-separated order
 * into Goods and opens the code scanner. onActivityResult takes the scanned code as the auth code
 * and runs PayTask in the background. payResult, the PayTask callback, flattens the server reply
 * into a semicolon-separated string and posts it to the activity's handler as a success or failure
 * message. The goods field is set in startPay and read when the scan result arrives, so these
 * calls run in that order.
 */
package com.zaltadex.unity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zaltadex.unity.activity.MainForUnityActivity;
import com.zaltadex.unity.scan.CaptureActivity;

import java.util.List;

public class IVPayManager implements PayTask.PayResultCallback{
    public final static String TAG = "IVPayManager";
    private MainForUnityActivity mContext;
    /**
     * Holds the order between startPay and the scan result; each accepted startPay replaces it.
     */
    private Goods goods = null;

    public IVPayManager(MainForUnityActivity context) {
        Log.v(TAG," IVPayManager ");
        this.mContext = context;
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Expects exactly six fields in the order
     * account;appId;goodsId;description;outTradeNo;totalFee, e.g. "u1;a1;g1;Cup;T100;100". A null
     * string or any other count is ignored and no scan starts. String.split drops trailing empty
     * fields, so "u1;a1;g1;Cup;T100;" gives five parts and is ignored.
     */
    public void startPay(String para){
        Log.v(TAG," IVPayManager startPay (para!=null)="+(para!=null));
        if (para != null) {
            String[] paras = para.split(";");
            Log.v(TAG," IVPayManager startPay paras.length="+paras.length);
            if (paras.length == 6) {
                goods = new Goods();
                goods.setAccount(paras[0]);
                goods.setAppId(paras[1]);
                goods.setGoodsId(paras[2]);
                goods.setGoodsDescribe(paras[3]);
                goods.setOutTradeNo(paras[4]);
                goods.setTotalFee(paras[5]);
                scanPayCode();
            }
        }
    }

    private void scanPayCode() {
        Log.v(TAG," IVPayManager scanPayCode");
        Intent intent = new Intent(mContext, CaptureActivity.class);
        // Request code 2 is matched again in onActivityResult to recognise the scanner's reply.
        mContext.startActivityForResult(intent,2);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG," onActivityResult requestCode="+requestCode+" ; resultCode="+resultCode);
        // Only an OK result for request code 2 continues; a cancelled scan ends the flow without a
        // message to the handler.
        if (Activity.RESULT_OK == resultCode && requestCode == 2) {
            String code = data.getStringExtra("scan_code");
            Log.v(TAG," IVPayManager onActivityResult code="+code);
            if(code!=null){
                goods.setAuthCode(code);
                // Passes this manager as the callback, so payResult runs on the UI thread after
                // the request finishes.
                PayTask mPayTask = new PayTask(this,goods);
                mPayTask.execute("");
            }
        }
    }

    @Override
    public void payResult(int result, String errmsg, List<PayBean.DataBean> dataBeans) {
        Log.v(TAG," IVPayManager payResult result="+result+" ; errmsg="+errmsg);
        String parResult = "";
        // Code 200 counts as success. The string then has twelve fields: the code, the message and
        // ten values from the first data entry, ending with the out-trade number and no trailing
        // separator.
        if (result == 200) {
            parResult = parResult+result+";";
            parResult = parResult+errmsg+";";
            parResult = parResult+dataBeans.get(0).getPay_confirm()+";";
            parResult = parResult+dataBeans.get(0).getOpenid()+";";
            parResult = parResult+dataBeans.get(0).getIs_subscribe()+";";
            parResult = parResult+dataBeans.get(0).getTrade_type()+";";
            parResult = parResult+dataBeans.get(0).getBank_type()+";";
            parResult = parResult+dataBeans.get(0).getTotal_fee()+";";
            parResult = parResult+dataBeans.get(0).getCash_fee()+";";
            parResult = parResult+dataBeans.get(0).getTransaction_id()+";";
            parResult = parResult+dataBeans.get(0).getTime_end()+";";
            parResult = parResult+dataBeans.get(0).getOut_trade_no();

            Message msg = new Message();
            msg.what = MainForUnityActivity.HANDLER_PAY_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putString("pay_result", parResult);
            msg.setData(bundle);
            // Both branches use the bundle key pay_result, so the handler reads the same key and
            // tells the cases apart by msg.what.
            mContext.mHandler.sendMessage(msg);
        } else {
            Log.v(TAG," IVPayManager HANDLER_PAY_FAILED ");
            // Any other code yields only two fields, e.g. "500;error text".
            parResult = parResult+result+";";
            parResult = parResult+errmsg;

            Message msg = new Message();
            msg.what = MainForUnityActivity.HANDLER_PAY_FAILED;

            Bundle bundle = new Bundle();
            bundle.putString("pay_result", parResult);
            msg.setData(bundle);
            mContext.mHandler.sendMessage(msg);
        }
    }
}
