// Stand-in: WeChat SDK BaseReq (a request the stand-in never sends).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
