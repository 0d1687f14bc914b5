/* Stand-in for the old WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq, libammsdk), not in a public registry. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
