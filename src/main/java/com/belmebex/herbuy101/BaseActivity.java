/*
 * Base for the app's activities. onCreate creates the toast, loading dialog, preferences, request
 * helpers and image helpers that subclasses share. Both setContentView overloads run afinal view
 * injection and then find tv_title, so injected fields and tv_title exist only once a layout is
 * set. It also offers navigation, a confirm-then-dial dialog and width-based bitmap scaling.
 */
package com.belmebex.herbuy101;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.HttpConn;
import com.lidroid.xutils.BitmapUtils;

import net.tsz.afinal.FinalActivity;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * 基类Activity：公共的工具对象，setContentView后注入afinal的@ViewInject控件
 */
public class BaseActivity extends FragmentActivity {

	protected ToastUtil toast;
	protected LoadingDataDialogManager loadingToast;
	protected SharedPreferences sp;
	protected GetData mGetData;
	protected HttpConn conn;
	protected BitmapUtils bitmapUtils;
	protected BitmapUtils bitmapUtilsAvatar;
	protected int crop; // 图片缩放的目标宽度（屏幕宽度）
	protected Context mContext;
	public DisplayMetrics mDisplayMetrics;
	protected TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		toast = ToastUtil.initToast(this);
		loadingToast = LoadingDataDialogManager.init(this);
		// This is the same preferences file that MyApplication reads the saved user id from.
		sp = getSharedPreferences("sp_userinfo", MODE_PRIVATE);
		mGetData = new GetData(this);
		conn = new HttpConn(this);
		bitmapUtils = getMyApplication().getBitmapUtils();
		bitmapUtilsAvatar = getMyApplication().getBitmapUtilsAvatar();
		mDisplayMetrics = getResources().getDisplayMetrics();
		crop = mDisplayMetrics.widthPixels;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	private void initInjectedView() {
		// Injection must follow setContentView because the annotated views exist only once the
		// layout is attached.
		FinalActivity.initInjectedView(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	protected final MyApplication getMyApplication() {
		// The cast throws ClassCastException unless the running Application is a MyApplication.
		return (MyApplication) getApplication();
	}

	/**
	 * 初始化URL，由子类实现
	 */
	public void getInitUrl() {
	}

	public void jumpTo(Class<?> target) {
		Intent intent = new Intent(this, target);
		// REORDER_TO_FRONT brings an existing instance of target to the top of the task instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 确认后拨打电话
	 */
	public void dialogphone(final String phoneNumber) {
		new AlertDialog.Builder(this).setTitle("拨打电话").setMessage(phoneNumber)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 按宽度等比缩放图片
	 */
	public Bitmap getScaleBitmap(Bitmap bm, int newWidth) {
		if (bm == null || newWidth <= 0) {
			return bm;
		}
		// Height scales by the same factor: a 400x300 bitmap with newWidth 1080 gets scale 2.7 and
		// becomes a new filtered 1080x810 bitmap.
		float scale = ((float) newWidth) / bm.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	public static class CustomBitmapLoadCallBack extends com.belmebex.herbuy101.util.CustomBitmapLoadCallBack {

		public CustomBitmapLoadCallBack(int crop) {
			super(crop);
		}
	}
}
