// Stand-in for the WeChat SDK (a billing service): sends requests to WeChat and reads its answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends a request; the answer comes back later to the app's wxapi entry activity. */
    boolean sendReq(BaseReq req);

    /** Passes the answer carried by an intent to the handler; false when the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
