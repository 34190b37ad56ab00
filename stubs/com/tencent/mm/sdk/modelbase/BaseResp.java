// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the WeChat app is not here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    /**
     * Only three of the SDK's error codes are defined here.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
