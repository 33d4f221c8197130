package com.belmebex.herbuy101.interfaceutil;

/**
 * 商品详情：加入购物车动画用的图片和库存状态回调
 */
public interface PutShoppingAnimCartCallBack {

	/** 当前展示的商品图片地址 */
	void putShopCart(String imagePath);

	/** 商品状态，2为已售罄 */
	void goodsStockQtyState(int state);
}
