// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the WeChat app is not here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
