// Stand-in for the WeChat SDK (a billing service): WeChat's answer to a request; errCode 0 = done,
// -1 = failed, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    /** The kind of request answered (5 = pay). */
    public abstract int getType();
}
