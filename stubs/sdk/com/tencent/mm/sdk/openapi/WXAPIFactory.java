// Stand-in for the WeChat SDK (a billing service): no WeChat app is reached. A PayReq is answered "cancelled"
// (errCode -2) unless a test has called setNextPayPaid(true) (then 0, once); the answer is posted to the main
// looper as an Intent starting <package>.wxapi.WXPayEntryActivity, whose handleIntent calls onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String TYPE = "wxapi.type";
    private static final String ERR_CODE = "wxapi.errCode";
    private static final String ERR_STR = "wxapi.errStr";
    private static final String PREPAY_ID = "wxapi.prepayId";
    private static final String EXT_DATA = "wxapi.extData";

    private static boolean nextPayPaid;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    /** For tests only: the next payment is answered as paid; reset once it is used. */
    public static void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    private static final class Api implements IWXAPI {

        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // This is always true here, whereas the real SDK's registration can fail, for example
            // when WeChat is not installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only pay requests are answered here; any other request, which the real SDK would
            // hand to WeChat, gives false.
            if (!(req instanceof PayReq)) {
                return false;
            }
            boolean paid = nextPayPaid;
            nextPayPaid = false;
            final Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(TYPE, req.getType());
            intent.putExtra(ERR_CODE, paid ? 0 : -2);
            intent.putExtra(ERR_STR, paid ? "" : "user cancelled");
            intent.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
            intent.putExtra(EXT_DATA, ((PayReq) req).extData);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
            // Only the extras that this stub's sendReq put into the intent are read, not WeChat's
            // own answer format.
            if (intent == null || intent.getIntExtra(TYPE, 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(ERR_STR);
            resp.prepayId = intent.getStringExtra(PREPAY_ID);
            resp.extData = intent.getStringExtra(EXT_DATA);
            eventHandler.onResp(resp);
            return true;
        }
    }
}
