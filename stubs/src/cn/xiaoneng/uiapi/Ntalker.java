// Stand-in: Xiaoneng (Ntalker) customer-service SDK — initSDK and startChat answer error code 1 (unavailable),
// login/logout answer 0; nothing opens and nothing goes over the network.
package cn.xiaoneng.uiapi;

import android.content.Context;

import cn.xiaoneng.coreapi.ChatParamsBody;

public class Ntalker {
	private static final Ntalker INSTANCE = new Ntalker();

	public static Ntalker getInstance() {
		return INSTANCE;
	}

	public int initSDK(Context context, String siteid, String sdkkey) {
		return 1;
	}

	/** 从不回调 */
	public void setSDKListener(XNSDKListener listener) {
	}

	public int login(String userid, String username, int userlevel) {
		return 0;
	}

	public int logout() {
		return 0;
	}

	public int startChat(Context context, String settingid, String groupName, String kfuid, String kfname, ChatParamsBody chatparams, boolean isShowVideo) {
		return 1;
	}
}
