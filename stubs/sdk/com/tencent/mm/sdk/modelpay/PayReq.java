// Stand-in for the WeChat SDK (a billing service): a pay request, with the fields the server signed.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    /** The app's own data, handed back in PayResp.extData. */
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
