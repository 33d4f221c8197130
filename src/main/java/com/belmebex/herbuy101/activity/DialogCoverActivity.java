/*
 * Shows a full-screen ad image loaded from the path in the "AdRegularPath" extra and routes a tap
 * on it by "TargetType". The close button just finishes. A tap shows a notice, opens an external
 * link, opens a product page or opens a group-buy page, closing this screen each time; an unknown
 * type does nothing.
 */
package com.belmebex.herbuy101.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belmebex.herbuy101.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import telromex.util.used.toast.Toast;

public class DialogCoverActivity extends Activity {
	private ImageView iv_dialog_cover;
	private Button bt_button;
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;

	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_dialog);
		
		bt_button = (Button) findViewById(R.id.bt_button);
		iv_dialog_cover = (ImageView) findViewById(R.id.iv_dialog_cover);
		
		// Caches in memory and on disk and decodes bitmaps as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		Intent intent = getIntent();
		final String AdRegularPath = intent.getStringExtra("AdRegularPath");
		final String TargetType = intent.getStringExtra("TargetType");
		final String TargetUrl = intent.getStringExtra("TargetUrl");
		final String TargetCode = intent.getStringExtra("TargetCode");
		
		ImageLoader.getInstance().displayImage("http://images.shop.example/" + AdRegularPath, iv_dialog_cover);
		
		bt_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入首页
				DialogCoverActivity.this.finish();
			}
		});
		
		iv_dialog_cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type "0" shows a notice and closes.
				if(TargetType.equals("0")){
					Toast.makeText(DialogCoverActivity.this, "暂无活动!", 0).show();
					DialogCoverActivity.this.finish();
				}else if(TargetType.equals("1")){//打开站外链接
					if(TargetUrl != null && !"".equals(TargetUrl) && !TargetUrl.equals("http://")){
	                    Intent intent = new Intent(DialogCoverActivity.this, AdTypeActivity.class);
	                    intent.putExtra("url", TargetUrl);
	                    startActivity(intent);
	                    DialogCoverActivity.this.finish();
					}
				}else if(TargetType.equals("2")){//商品详情
					// The code goes to the product screen as "GoodsNumber". Type "3" sends it as
					// "GroupBuyingItemId" without this empty check.
					if (!"".equals(TargetCode)) {
                       Intent intent = new Intent(DialogCoverActivity.this, CommoditydDetailsActivity.class);
                       intent.putExtra("GoodsNumber", TargetCode);
                       startActivity(intent);
                       DialogCoverActivity.this.finish();
					}
				}else if(TargetType.equals("3")){//团购详情
					 Intent intent = new Intent(DialogCoverActivity.this, ProductDetailActivity.class);
                     intent.putExtra("GroupBuyingItemId", TargetCode);
                     startActivity(intent);
                     DialogCoverActivity.this.finish();
				}
				
			}
		});
	}
	
}
