/*
 * Shows a modal dialog as an activity and reports which button was pressed. The caller passes text
 * in "msg2" and a mode in "msg1". Each button writes a code back into "msg1" on the launch intent
 * and returns RESULT_OK: 2 for confirm, 3 for the second button, 1 for cancel. The exception is
 * the "MainActivity" text, where the second and cancel buttons close without a result.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DialogActivity extends BaseActivity{
	@ViewInject(R.id.dialog_txt_title)
	private TextView txt_title;
	@ViewInject(R.id.dialog_txt_context)
	private TextView txt_context;
	/**确定按钮*/
	@ViewInject(R.id.dialog_txt_confirm)
	private TextView txt_confirm;
	/**左侧按钮*/
	@ViewInject(R.id.dialog_txt_left)
	private TextView txt_left;
	@ViewInject(R.id.dialog_ll_)
	private LinearLayout ll_;
	@ViewInject(R.id.dialog_ll_comment)
	private LinearLayout ll_comment;
	
	private String st_context;
	private String st_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		ViewUtils.inject(this);
		st_context = getIntent().getStringExtra("msg2");
		// Mode 2 swaps the normal button row for the comment layout.
		if(2 == getIntent().getIntExtra("msg1",0)){
			ll_comment.setVisibility(View.VISIBLE);
			ll_.setVisibility(View.GONE);
		}
		txt_context.setText(st_context);
		// The "MainActivity" text selects the quit prompt, whose strings replace the title, the
		// body and both buttons.
		if("2".equals(st_context)){
			
		}else if("MainActivity".equals(st_context)){
			txt_title.setText(getString(R.string.main_toast_tishi));
			txt_context.setText(getString(R.string.main_toast_quit));
			txt_confirm.setText(getString(R.string.main_toast_look));
			txt_left.setText(getString(R.string.main_toast_exit));
		}
	
	}
	/**
	 * 确定按钮
	 * @param v
	 */
	public void dialog_confirm(View v){
		Intent intent=getIntent();
		intent.putExtra("msg1", 2);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 第二个占位按钮
	 * @param v
	 */
	public void dialog_comment(View v){
		// In the quit prompt this button closes without calling setResult, so the caller receives
		// RESULT_CANCELED.
		if("MainActivity".equals(st_context)){
			finish();
		}else{
			Intent intent=getIntent();
			intent.putExtra("msg1", 3);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	/**
	 * 取消按钮
	 * @param v
	 */
	public void dialog_cancle(View v){
		if("MainActivity".equals(st_context)){
			finish();
		}else{
			Intent intent=getIntent();
			intent.putExtra("msg1", 1);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed without calling super, so the default back handling does not close the
		// dialog and the user must press a button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	

}
