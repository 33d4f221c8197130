/*
 * Lets a signed-in user change their password. The save button reads the current password, the new
 * password and the repeated new password, and checks them locally. It then posts the change from a
 * background thread through GetData. The reply reaches callback tagged with request code 159: a
 * true IsSuccess shows a toast and closes the screen, and anything else shows the server's
 * message. The click handler writes the three string fields, and the worker thread then reads
 * them.
 */
package com.belmebex.herbuy101.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.NetWorkHelper;
import com.belmebex.herbuy101.util.getdata.GetData;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 更改密码
 * 
 */
public class ModifyPassWordActivity extends AymActivity {

	private EditText et_firstpassword;// 第一次输入密码
	private EditText et_newpassword;// 新密码
	private EditText et_confirmpassword;// 确认密码
	private Button bt_save;// 保存按钮
	private Context context;
	private GetData getdata;
	private String firstpassword;
	private String newpassword;
	private String confirmpassword;
	
	private ImageView iv_true_and_false;//密码是否正确

	/**
	 * @Title: onCreate
	 * @Description: 当activity第一次创建的时候调用
	 * @param @param savedInstanceState 保存的数据
	 * @return void 返回类型
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		// 初始化Activity与标题栏一起
		initActivityTitle(R.string.title_activity_modifypassword, true);
		initView();
		// The listener set up here reads getdata, which is only assigned on the next line; this
		// works because the button can only be pressed after onCreate has finished.
		inintData();
		getdata = new GetData(this);

	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 * @param
	 * @return void 返回类型
	 */
	public void initView() {
		et_firstpassword = (EditText) findViewById(R.id.et_firstpassword);
		iv_true_and_false=(ImageView) findViewById(R.id.iv_true_and_false);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);
		bt_save = (Button) findViewById(R.id.bt_save);

	}

	/**
	 * @Title: inintData
	 * @Description: 为控件设置数据
	 * @param
	 * @return void 返回类型
	 */
	private void inintData() {

		// 保存按钮的监听
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed, so input made only of spaces counts as empty and fails the
				// check below, and outer spaces are never part of the sent password.
				firstpassword = et_firstpassword.getText().toString().trim();
				newpassword = et_newpassword.getText().toString().trim();
				confirmpassword = et_confirmpassword.getText().toString().trim();

				if (NetWorkHelper.isNetworkConnected(mContext)) {// 监测是否有网络
					// 判断密码是否为空
					if (!TextUtils.isEmpty(firstpassword) && !TextUtils.isEmpty(newpassword) && !TextUtils.isEmpty(confirmpassword)) {
						// 判断新密码和确认密码是否一样
						if (newpassword.equals(confirmpassword)) {
							// The post runs off the UI thread and its result arrives through
							// callback; the repeat field is only compared with the new one and is
							// not sent.
							new Thread() {//开始更改密码
								public void run() {
									try {
										JsonMap<String, Object> params = new JsonMap<String, Object>();
										//请求参数
										params.put("OldPassword", firstpassword);
										params.put("NewPassword", newpassword);
										// The account id comes from the shared preferences key id,
										// defaulting to empty, and 159 is the request code the
										// callback matches on.
										getdata.doPost(callback, "https://api.shop.example/Customer/ChangePassword/"
												+ sp.getString("id",""),
												params, 159);	
									} catch (Exception e) {
										loadingToast.dismiss();
										e.printStackTrace();
									}
								};
							}.start();
						} else {
							// 两次输入的密码不匹配
							toast.showToast("两次输入的密码不匹配！");

						}
					} else {
						toast.showToast("密码不能为空!");											
					}
				} else {
					toast.showToast("当前没有网络!");

				}
			}
		});

	}

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> data, int what,int index) {
			// Any non-success index falls to the else branch and shows the reply's error_msg text.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				// 提交密码
				if (159 == what) {
					Log.i("My", "修改密码" +data.toString());
					// 接收服务器返回结果
					boolean isSuccess = Boolean.parseBoolean(data
							.getString("IsSuccess"));
					// IsSuccess is read as a string and passed to Boolean.parseBoolean, so only a
					// case-insensitive true counts; a missing or other value shows ErrorMessage
					// and leaves the screen open for another try.
					if (isSuccess) {// 修改成功！
						toast.showToast("修改成功！");

						finish();
					} else {// 修改失败！
						toast.showToast(data.getString("ErrorMessage"));

					}
				} else {
					toast.showToast("修改失败！");	
				}
			}
			else {
				toast.showToast(data.getString("error_msg"));	
			}

		}

		@Override
		public void responseList(List<JsonMap<String, Object>> result,int what, int index) {

		}

	};

}
