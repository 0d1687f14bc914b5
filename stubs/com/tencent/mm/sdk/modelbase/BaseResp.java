/* Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp, libammsdk), not in a public registry. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0: done; -1: failed; -2: the user canceled. */
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
