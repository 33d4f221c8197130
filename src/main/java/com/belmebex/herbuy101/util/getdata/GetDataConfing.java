package com.belmebex.herbuy101.util.getdata;

/**
 * 接口代码和地址
 */
public class GetDataConfing {

	/** 首页弹窗广告位代码 */
	public static final String NARUKO_HOME_COVER = "naruko.home.cover";
	/** 首页腰部轮播广告位代码 */
	public static final String NARUKO_MOBILE_WAIST = "naruko.mobile.waist";
	/** 闪购货架代码 */
	public static final String GetListByShelf = "herbuy101.FlashSale";
	/** 下单完成页推荐商品货架代码 */
	public static final String GetListByRecommend = "herbuy101.Recommend";
	/** 专题列表 */
	public static final String TOPIC_GETLIST = "http://api.shop.example/Topic/GetList/";
	/** 专题详情，后面接专题ID */
	public static final String TOPIC_GETTOPIC = "http://api.shop.example/Topic/GetTopic/";
}
