/* Stand-in for the old WeChat SDK's result handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler, libammsdk), not in a public registry. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
