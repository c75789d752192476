/** Stand-in for the WeChat SDK (billing): the base of a request the app sends to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
