// Stand-in: Xiaoneng SDK listener interface (the stand-in never calls it).
package cn.xiaoneng.uiapi;

public interface XNSDKListener {
	void onUnReadMsg(String fromid, String fromname, String title, String lastmsg, int count);

	void onClickMatchedStr(String url, String title);

	void onChatMsg(boolean isforce, String fromid, String fromname, String title, String subtitle, long datetime);

	void onClickShowGoods(int status, int templatetype, String goodsid, String showurl, String tempdata1, String tempdata2, String tempdata3, String tempdata4);

	void onError(int errorcode);
}
