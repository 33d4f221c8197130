// Stand-in: WeChat SDK PayReq (pay request, command type 5; the stand-in never sends it).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;

	@Override
	public int getType() {
		return 5;
	}
}
