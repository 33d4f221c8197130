/*
 * Shows the signed-in user's profile (avatar, nickname, gender, bound phone) from shared
 * preferences and lets the user edit it. A new avatar comes from the camera or the gallery, goes
 * through a crop screen, and is uploaded to an OSS bucket in the background. The upload callback
 * posts to `handler`, which records the object key in `picFileName`. Pressing back posts nickname,
 * gender and image path to the update endpoint on a pool thread. `callback` then writes the saved
 * values back to preferences and closes the screen. The `isUploadingPhoto` flag blocks saving
 * while an upload is still running.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.CropImage;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.PicHelper;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.widget.SelectZpWindow;
import com.lidroid.xutils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;

/**
 * 本类: 基本信息显示界面,包括 修改头像,昵称,性别,绑定手机号码,修改密码 等
 */
public class UserInfoActivity1 extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private UserInfoActivity1 mContext;
	private ImageView u_i_iv_img;
	private RadioButton rb_woman, rb_man;
	private TextView tv_phonenumber;
	private View allMsgView;

	private RelativeLayout rl_photo;
	private TextView tv_name, et_sex;
	// 标记性别
	private boolean sex = true;// 默认为男

	private Dialog allMsg;
	private LinearLayout ll_sex;
	private LinearLayout ll_photonumber;
	private LinearLayout ll_setting;
	private LinearLayout ll_name;

	private ImmersedNotificationBar notificationBar;
	private OSSService ossService;

	/**
	 * The first four constants are request codes that `onActivityResult` dispatches on; each must
	 * differ from the others and from `EDIT_Nick` (5).
	 */
	private final int select_local_requestcode = 1;
	private final int select_local_requestcode_kitkat = 2;
	private final int select_camera_requestcode = 3;
	private final int crop_requestcode = 4;
	/**
	 * Target file handed to the camera; it must still be set when the camera result comes back,
	 * because `onActivityResult` reads it again to start cropping.
	 */
	private File image;
	/**
	 * Last picked or cropped bitmap; `handler` shows it only after its upload succeeds.
	 */
	private Bitmap bitmap;

	private SelectZpWindow menuWindow;
	/**
	 * True from the moment an upload starts until `handler` receives its result; while true, back
	 * does not save.
	 */
	private boolean isUploadingPhoto = false;
	private boolean isModify = false;
	/**
	 * Starts as the stored full image URL, is replaced by a bare object key after an upload, and
	 * is given the OSS host prefix just before saving.
	 */
	private String picFileName = "";
	/**
	 * Request code for the nickname editor; its reply is only accepted when it comes with result
	 * code 6.
	 */
	private final int EDIT_Nick = 5;
	private String nick, phone;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info1);
		ViewUtils.inject(this);
		notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(
				R.color.title_home));

		mContext = this;
		bitmapUtils.configDefaultLoadingImage(R.drawable.profile_image_196);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.profile_image_196);
		// Uploads in `uploadPic` depend on this service.
		ossService = getMyApplication().initALiYunServer();
		// An empty id still builds the update URL and object key, just without a user part.
		userId = sp.getString("id", "");

		initView();
		initData();
	}

	private void initView() {
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_photonumber = (LinearLayout) findViewById(R.id.ll_photonumber);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		u_i_iv_img = (ImageView) findViewById(R.id.u_i_iv_img);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		et_sex = (TextView) findViewById(R.id.et_sex);

		rl_photo.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_photonumber.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		// 选择性别对话框
		allMsgView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_custom, null);
		// The sex dialog is created once here; `sexDialog` puts `allMsgView` into its window each
		// time it is shown.
		allMsg = new AlertDialog.Builder(this).create();
		ImageButton dialog_pre_entry_close = (ImageButton) allMsgView
				.findViewById(R.id.dialog_pre_entry_close);
		rb_woman = (RadioButton) allMsgView.findViewById(R.id.rb_woman);
		rb_man = (RadioButton) allMsgView.findViewById(R.id.rb_man);
		Button bt_cancel = (Button) allMsgView.findViewById(R.id.bt_cancel);
		Button bt_ok = (Button) allMsgView.findViewById(R.id.bt_ok);
		dialog_pre_entry_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allMsg.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allMsg.dismiss();
			}
		});
		// 确定
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the label changes here; `sex` itself is read from the radio buttons when
				// the user presses back.
				if (rb_woman.isChecked()) {
					et_sex.setText("女神");
				} else {
					et_sex.setText("男神");
				}
				allMsg.dismiss();
			}
		});

		View viewphoto = LayoutInflater.from(this).inflate(
				R.layout.recorddialog, null);
		TextView takecamera = (TextView) viewphoto
				.findViewById(R.id.takecamera);
		TextView takepic = (TextView) viewphoto.findViewById(R.id.takepic);

		takecamera.setOnClickListener(this);
		takepic.setOnClickListener(this);
	}

	private void initData() {
		picFileName = sp.getString("imagepath", "");
		nick = sp.getString("name", "");
		// A missing "gender" entry defaults to true, meaning man, to match the field's own
		// default.
		sex = sp.getBoolean("gender", true);
		tv_name.setText(nick);
		String userPhone = sp.getString("regmobile", "");
		if (TextUtils.isEmpty(userPhone)) {
			tv_phonenumber.setText(R.string.no_bind_phone);
		} else {
			tv_phonenumber.setText(userPhone);
		}
		bitmapUtils.display(u_i_iv_img, picFileName,
				new CustomBitmapLoadCallBack(0));
		// Keeps the radio buttons in step with the stored gender, because saving reads them, not
		// the label.
		if (!sex) {
			rb_woman.setChecked(true);
			et_sex.setText("女神");
		} else {
			rb_man.setChecked(true);
			et_sex.setText("男神");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back doubles as save: nickname and gender are taken from the views, and an empty
			// nickname stops both saving and leaving.
			nick = tv_name.getText().toString().trim();
			if (rb_woman.isChecked()) {
				sex = false;
			} else {
				sex = true;
			}

			if (TextUtils.isEmpty(nick)) {
				toast.showToast(getString(R.string.user_reg_nicknull));
				return;
			}
			// Saving waits for the avatar upload, otherwise `picFileName` would still hold the old
			// image.
			if (isUploadingPhoto) {
				toast.showToast(R.string.user_photo_uploading);
				return;
			} else {

				// The POST runs off the UI thread; the screen closes only when `callback` reports
				// success.
				ThreadPoolManager.getInstance().execute(updatainfo_Runnable);
			}
			break;
		// 上传设置头像
		case R.id.rl_photo:
			showDialog();

			break;
		case R.id.ll_name:
			Intent intenteditnick = new Intent(UserInfoActivity1.this,
					EditNickActivity.class);
			intenteditnick.putExtra("nickname", tv_name.getText().toString());
			startActivityForResult(intenteditnick, EDIT_Nick);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_sex:
			sexDialog();
			break;
		case R.id.ll_photonumber:
			Intent intent = new Intent(mContext, UserMotifyPhoneActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.ll_setting:
			// 修改密码
			Intent intent3 = new Intent(mContext, ModifyPassWordActivity.class);
			startActivityForResult(intent3, 2);
			break;

		// These two ids belong to the popup built in `showDialog`, which passes this activity as
		// its click listener, so `menuWindow` is always set by the time they are clicked.
		case R.id.takecamera:
			// 拍照
			startCamera(select_camera_requestcode);
			menuWindow.dismiss();
			break;
		case R.id.takepic:
			// 选择本地照片
			Intent i;
			// On KitKat and later the picker returns a content Uri that still has to be cropped;
			// older versions use a clip intent whose result already carries a bitmap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				i = CropImage.getImageClipIntent_KITKAT();
				startActivityForResult(i, select_local_requestcode_kitkat);
			} else {
				i = CropImage.getImageClipIntent();
				startActivityForResult(i, select_local_requestcode);
			}
			menuWindow.dismiss();
			break;

		default:
			break;
		}
	}

	public void showDialog() {
		menuWindow = new SelectZpWindow(this, this);
		menuWindow.showAtLocation((View)UserInfoActivity1.this.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
	}

	/**
	 * 性别对话框
	 */
	private void sexDialog() {
		allMsg.show();
		// The content view is replaced after `show()`, so the window's default contents are
		// swapped for the custom layout.
		allMsg.getWindow().setContentView(allMsgView);
	}

	private void startCamera(int requestcode) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture overwrites the same file, `MyPhoto/myphoto.jpg` under external storage.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/MyPhoto");
		if (!file.exists()) {
			file.mkdirs();
		}
		image = new File(file, "myphoto.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(intent, requestcode);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Successful results start a crop or an upload. Result code 6 from the nick editor carries
		// a new name. When request and result code are equal, as when the phone or password
		// screens started with code 2 return 2, the bound phone is reloaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case select_camera_requestcode:
				// start Crop Activity
				doCropPhoto(Uri.fromFile(image));
				// Cropping the camera file leads back here with `crop_requestcode`.
				break;
			case select_local_requestcode_kitkat: {
				// start Crop Activity
				Uri selectedImage = data.getData();
				// Turns the picked Uri into a file path, then into a file Uri for the crop intent.
				String imagePath = PicHelper.getPath(this, selectedImage);
				Uri newUri = Uri.parse("file:///" + imagePath);
				doCropPhoto(newUri);
				break;
			}
			case select_local_requestcode: {
				try {
					// The picture arrives as a bitmap in the "data" extra and is encoded to PNG at
					// full quality; if it is missing, the null bitmap throws and the catch shows
					// the upload error.
					bitmap = data.getParcelableExtra("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					// Set before the upload starts so a quick back press cannot save the old image
					// path.
					isUploadingPhoto = true;
					uploadPic(requestCode, baos.toByteArray());
				} catch (Exception e) {
					toast.showToast(R.string.user_updata_pic_error);
					Log.e("Exception", e.getMessage(), e);
				}

				break;
			}
			case crop_requestcode:
				try {
					bitmap = data.getParcelableExtra("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					isUploadingPhoto = true;
					uploadPic(requestCode, baos.toByteArray());
				} catch (Exception e) {
					toast.showToast(R.string.user_updata_pic_error);
					Log.e("Exception", e.getMessage(), e);
				}

				break;
			}

		} else if (resultCode == 6
				&& requestCode == EDIT_Nick) {
			// The editor returns the name in the same "nickname" extra it was started with.
			String nickname = data.getStringExtra("nickname");
			tv_name.setText(nickname);
		} else if (requestCode == resultCode) {
			// Reads the separate "sp_userinfo" preferences, not `sp`, for the bound mobile number.
			String regmobile = getSharedPreferences("sp_userinfo", MODE_PRIVATE)
					.getString("regmobile", "");
			tv_phonenumber.setText(regmobile);
		}
	}

	private Runnable updatainfo_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// A bare key such as "profile/image/42_123.png" gets the OSS host prefix; a stored
				// URL that already contains that prefix is sent unchanged, and an empty name stays
				// empty.
				if (!TextUtils.isEmpty(picFileName)
						&& !picFileName
								.contains("oss-cn-hangzhou.aliyuncs.com/herbuy101/")) {
					picFileName = "http://oss-cn-hangzhou.aliyuncs.com/herbuy101/"
							+ picFileName;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ImagePath", picFileName));
				params.add(new BasicNameValuePair("NickName", nick));
				// Gender goes out as the string "true" for man or "false" for woman.
				params.add(new BasicNameValuePair("Gender", sex + ""));

				// Request tag 126 lets `callback` recognise the reply to this update.
				conn.goPost(
						callback,
						"http://api.shop.example/Customer/Update/" + userId,
						params, 126);
			}

			catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// Only a successful HTTP status with tag 126 is handled further; on any other status
			// the "error_msg" field is shown.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				if (what == 126) {
					// `parseBoolean` treats any value other than "true" (in any case), including
					// null, as failure, and then "ErrorMessage" is shown.
					if (Boolean.parseBoolean(data.getString("IsSuccess"))) {
						toast.showToast(R.string.u_i_u_rb_text_save_success);

						SharedPreferences.Editor userInfoEditor = sp.edit();
						userInfoEditor.putString("imagepath", picFileName);
						userInfoEditor.putString("name", nick);
						userInfoEditor.putBoolean("gender", sex);

						userInfoEditor.commit();

						// Preferences are committed before `finish`, so `initData` shows the new
						// values the next time this screen opens.
						finish();
					} else {
						toast.showToast(data.getString("ErrorMessage"));
					}
					Log.i("My", data.toString());

				}
			} else {
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {

		}
	};
	/**
	 * Created as a field on the UI thread, so upload results posted from the SDK's background
	 * callbacks are handled on the main thread. `arg1` is 1 for success and 0 for failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int arg1 = msg.arg1;

			// Cleared on both outcomes so a failed upload does not block saving forever.
			UserInfoActivity1.this.isUploadingPhoto = false;
			if (arg1 == 1) {
				Bundle bundle = msg.getData();
				// The returned object key replaces `picFileName`, and the bitmap is displayed only
				// now, after the upload worked.
				picFileName = bundle.getString("imageName");
				u_i_iv_img.setImageBitmap(bitmap);
			} else if (arg1 == 0) {
				toast.showToast(R.string.user_photo_upload_error);
			}

			return true;
		}
	});
	private void uploadPic(final int requestCode, byte pictureData[]) {
		isModify = true;
		try {
			// Object keys look like "profile/image/<userId>_<millis>.png", so each upload gets a
			// new name; for example user 42 at 123 ms gives "profile/image/42_123.png".
			OSSBucket bucket = ossService.getOssBucket("herbuy101");
			OSSData data = ossService.getOssData(bucket,
					"profile/image/" + userId + "_"
							+ System.currentTimeMillis() + ".png");
			data.setData(pictureData, "raw/binary");
			data.uploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					// The request code rides along as the message's `what`; `handler` itself only
					// looks at `arg1`.
					Message msg = handler.obtainMessage(requestCode);
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putString("imageName", objectKey);
					msg.setData(bundle);
					msg.sendToTarget();

				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {

				}

				@Override
				public void onFailure(String objectKey,
						OSSException ossException) {
					Message msg = handler.obtainMessage(requestCode);
					msg.arg1 = 0;
					msg.sendToTarget();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			loadingToast.dismiss();
			// A failure while setting up the upload takes the same failure path, so the flag is
			// cleared and an error toast is shown.
			Message msg = handler.obtainMessage(requestCode);
			msg.arg1 = 0;
			msg.sendToTarget();
		}

	}

	protected void doCropPhoto(Uri imageUri) {
		try {
			// The crop result comes back under `crop_requestcode`; if the intent cannot be built
			// or started, the exception is only printed and nothing is uploaded.
			Intent intent = CropImage.getSquareCropImageIntent(imageUri);
			startActivityForResult(intent, crop_requestcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
