/*
 * Collects a shipping recipient's name, phone, province/city/district, street address, ID number
 * and optional ID-card photos, then posts them to the shop API as a new address or as an update to
 * an existing one. The intent extra "goodsreceipt" picks the mode: "2" prefills the form from the
 * application's stored address and later calls the update endpoint, while "1" and "3" call the add
 * endpoint. Photos are picked from the gallery in onActivityResult and uploaded to an OSS bucket
 * by uploadPic. The result comes back through handler, which stores the uploaded object key. The
 * Done button runs judgeReceivingInformation, which copies the form into fields, and only then
 * queues address_Add_Runnable; its server reply arrives in callback.
 */
package com.belmebex.herbuy101.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.example.three.ChangeAddressDialog;
import com.google.gson.Gson;
import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.IDCardUtil;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class AddaNewAddressActivity extends AymActivity {

	/**
	 * Gallery request codes. The same values come back as Message.what in handler, where they tell
	 * which card side an upload result belongs to.
	 */
	private static int RESULT_LOAD_IMAGE1 = 1;
	private static int RESULT_LOAD_IMAGE2 = 2;

	private TextView find_out_the_details;
	private ImageView positive_photo_id_card, id_is_opposite_add_img;
	private TextView positive_photo_id_card_add, id_is_opposite_add; // 正面照片 // 反面照片
	private ToggleButton adda_new_address_tb;
	private Button accomplish;

	// 省市区三级联动
	private TextView shipping_address_province_text, shipping_address_prefecture_level_city_text, shipping_address_prefecture_region;
	private ImageButton shipping_address_province_imagebutton, shipping_address_prefecture_level_city_text_imagebutton, shipping_address_prefecture_region_imagebutton;
	private EditText adda_new_address_real_name_edit, shipping_address_prefecture_edit, add_a_new_address_editphone_, adda_new_address_please_fill_out_the_real_edit;
	/**
	 * Filled from the form by judgeReceivingInformation just before submission, then read by
	 * address_Add_Runnable on a pool thread.
	 */
	private String name, prefecture_edit, adress, editphone, jointstr, identityNumber;
	/**
	 * Set either by the region dialog listener or by setmotify; they stay 0 until one of those
	 * runs.
	 */
	private int ProvinceId, CityId, AreaId;
	/**
	 * goodsreceipt is the mode extra from the intent. deliveryAddressId is read only in mode "2"
	 * and names the address to update.
	 */
	private String goodsreceipt, userid, deliveryAddressId;

	private ProgressBar positive_photo_id_card_progressBar, negative_photo_id_card_progressBar;

	public boolean initialize = false;
	private static String showAdress;

	private GetData getdata;

	/**
	 * Sent as IsDefault. It starts true and is kept equal to the toggle by addaNewAddress and
	 * setmotify.
	 */
	private boolean isDefault = true;

	/**
	 * Address record handed over by the application object; it is read only in mode "2".
	 */
	private JsonMap<String, Object> motifyData;

	private Context applicationContext;
	private OSSService ossService;
	private SharedPreferences sp;

	// 身份证正反面照片地址及已显示的图片
	private String identityCardFront, identityCardBack;
	/**
	 * Bitmaps now shown in the two card views, kept so each can be recycled when a new upload
	 * replaces it.
	 */
	private Bitmap identityCardFront_bmp, identityCardBack_bmp;
	// 照片是否正在上传
	private boolean isidentityCardFront = false, isidentityCardBack = false;

	/**
	 * Both branches keep the toggle and isDefault equal; they differ only in the toast text.
	 */
	CompoundButton.OnCheckedChangeListener addaNewAddress = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				adda_new_address_tb.setChecked(isChecked);
				isDefault = isChecked;
				Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
			} else {
				adda_new_address_tb.setChecked(isChecked);
				isDefault = isChecked;
				Toast.makeText(mContext, "取消设置", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adda_new_address);

		sp = getSharedPreferences("Info", Context.MODE_PRIVATE);
		initView();
		setHintSize();
		// The user id ends up in the Add endpoint URL.
		userid = MyApplication.getmApplication().getUserId_2();
		getdata = new GetData(this);

		Intent intent = getIntent();
		goodsreceipt = intent.getStringExtra("goodsreceipt");
		// Mode "2" edits an existing address. It needs deliveryAddressId for the update URL and
		// prefills the form only when the stored record is non-empty.
		if ("2".equals(goodsreceipt)) {
			deliveryAddressId = intent.getStringExtra("deliveryAddressId");
			initActivityTitle(R.string.modify_receipt_information, true);
			motifyData = getMyApplication().getAddressmotifyData();
			if (motifyData.size() > 0) {
				setmotify(motifyData);
			}
		} else {
			initActivityTitle(R.string.the_new_receiving_information, true);
		}

		// 三级联动
		shipping_address_province_imagebutton.setOnClickListener(multipleIevelInteractive);
		shipping_address_prefecture_level_city_text_imagebutton.setOnClickListener(multipleIevelInteractive);
		shipping_address_prefecture_region_imagebutton.setOnClickListener(multipleIevelInteractive);
		positive_photo_id_card_add.setOnClickListener(multipleIevelInteractive);
		id_is_opposite_add.setOnClickListener(multipleIevelInteractive);
		accomplish.setOnClickListener(multipleIevelInteractive);

		shipping_address_province_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(AddaNewAddressActivity.this);
				String address = shipping_address_province_text.getText().toString();
				// An empty field opens the dialog on a fixed default province, city and district.
				// Otherwise the shown text is split on spaces, which relies on the three
				// space-separated names written by the listener below or by setmotify.
				if (address.length() == 0) {
					mChangeAddressDialog.setAddress("上海", "上海", "宝山区");
				} else {
					String[] address_new = address.split(" ");
					mChangeAddressDialog.setAddress(address_new[0], address_new[1], address_new[2]);
				}
				// isCheckJoin is set to true around show() and reset to false right after it.
				mChangeAddressDialog.isCheckJoin(true);
				mChangeAddressDialog.show();
				mChangeAddressDialog.isCheckJoin(false);
				// 选定后回填省市区及其编号
				mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(HashMap<String, String> provincedatas, HashMap<String, String> citydatas, HashMap<String, String> areadatas) {
						shipping_address_province_text.setText(provincedatas.get("AreaName") + " " + citydatas.get("AreaName") + " " + areadatas.get("AreaName"));

						// The dialog's maps carry AreaId as a string; Integer.parseInt throws
						// NumberFormatException if it is absent or not numeric.
						ProvinceId = Integer.parseInt(provincedatas.get("AreaId"));
						CityId = Integer.parseInt(citydatas.get("AreaId"));
						AreaId = Integer.parseInt(areadatas.get("AreaId"));

						// Done re-reads adress from the text view anyway, so this value matters
						// only until then.
						adress = shipping_address_province_text.getText().toString();
					}
				});
			}
		});

		shipping_address_prefecture_level_city_text.setOnClickListener(multipleIevelInteractive);
		shipping_address_prefecture_region.setOnClickListener(multipleIevelInteractive);
		adda_new_address_tb.setOnCheckedChangeListener(addaNewAddress);

		applicationContext = getApplicationContext();
		// OSS client used by uploadPic, obtained from the application object.
		ossService = getMyApplication().initALiYunServer();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	/**
	 * Prefills the form from a stored address record. Card photo URLs are displayed only when they
	 * are non-empty and not the literal text "(null)". They are kept in identityCardFront/Back so
	 * an unchanged photo is sent again on update. Province, City and Region are read as nested
	 * maps holding AreaId and AreaName.
	 */
	private void setmotify(JsonMap<String, Object> info) {
		adda_new_address_real_name_edit.setText(info.getStringNoNull("ReceiverName")); // 姓名
		add_a_new_address_editphone_.setText(info.getStringNoNull("Mobile")); // 联系电话
		shipping_address_prefecture_edit.setText(info.getStringNoNull("Address")); // 详细地址
		adda_new_address_please_fill_out_the_real_edit.setText(info.getStringNoNull("IdentityNumber")); // 身份证

		identityCardFront = info.getStringNoNull("IdentityCardFront");
		identityCardBack = info.getStringNoNull("IdentityCardBack");
		if (!TextUtils.isEmpty(identityCardFront) && !"(null)".equals(identityCardFront)) {
			bitmapUtils.display(positive_photo_id_card, identityCardFront, new BaseActivity.CustomBitmapLoadCallBack(crop));
		}
		if (!TextUtils.isEmpty(identityCardBack) && !"(null)".equals(identityCardBack)) {
			bitmapUtils.display(id_is_opposite_add_img, identityCardBack, new BaseActivity.CustomBitmapLoadCallBack(crop));
		}

		ProvinceId = info.getJsonMap("Province").getInt("AreaId"); // 省
		CityId = info.getJsonMap("City").getInt("AreaId"); // 市
		AreaId = info.getJsonMap("Region").getInt("AreaId"); // 区
		shipping_address_province_text.setText(info.getJsonMap("Province").getString("AreaName") + " " + info.getJsonMap("City").getString("AreaName") + " " + info.getJsonMap("Region").getString("AreaName"));

		// The toggle listener is attached later in onCreate, so these setChecked calls show no
		// toast.
		if (info.getBoolean("IsDefault", false)) {
			isDefault = true;
			adda_new_address_tb.setChecked(true);
		} else {
			isDefault = false;
			adda_new_address_tb.setChecked(false);
		}
	}

	/**
	 * Shared click handler for the two photo buttons and Done. The region image buttons and text
	 * views are routed here too, but they fall into default and do nothing.
	 */
	View.OnClickListener multipleIevelInteractive = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.positive_photo_id_card_add:
				openActionPick(RESULT_LOAD_IMAGE1);
				break;
			case R.id.id_is_opposite_add:
				openActionPick(RESULT_LOAD_IMAGE2);
				break;
			case R.id.accomplish:
				// Re-read here because judgeReceivingInformation joins the region text with the
				// street address into jointstr.
				adress = shipping_address_province_text.getText().toString();
				if (judgeReceivingInformation()) {
					// Submission is queued on the pool thread only after every check passes.
					ThreadPoolManager.getInstance().execute(address_Add_Runnable);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the request body from fields filled by judgeReceivingInformation. IdentityNumber and
	 * each card photo are sent only when they hold a value. A bare object key from an upload gets
	 * the bucket host and path prepended, while a value already holding that path, such as one
	 * loaded by setmotify, is sent unchanged. Modes "1" and "3" post to Address/Add with the user
	 * id, mode "2" posts to Address/Update with the address id, and any other mode sends nothing.
	 */
	private Runnable address_Add_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("ReceiverName", name); // 真实姓名
				params.put("ProvinceId", ProvinceId); // 省
				params.put("CityId", CityId); // 市
				params.put("RegionId", AreaId); // 区
				params.put("Address", prefecture_edit); // 详细地址
				params.put("Mobile", editphone); // 联系方式
				params.put("IsDefault", isDefault); // 是否为默认地址
				if (!TextUtils.isEmpty(identityNumber)) {
					params.put("IdentityNumber", identityNumber); // 身份证实名
				}
				if (!TextUtils.isEmpty(identityCardFront)) {
					// For example, a key like profile/identity/<user>_<millis>.jpg becomes the
					// bucket URL plus that key. The field itself is overwritten, so a second
					// submit finds the path and does not prefix it again.
					if (!identityCardFront.contains("oss-cn-hangzhou.aliyuncs.com/herbuy101/")) {
						identityCardFront = "http://oss-cn-hangzhou.aliyuncs.com/herbuy101/" + identityCardFront;
					}
					params.put("IdentityCardFront", identityCardFront); // 身份证正面照片
				}
				if (!TextUtils.isEmpty(identityCardBack)) {
					if (!identityCardBack.contains("oss-cn-hangzhou.aliyuncs.com/herbuy101/")) {
						identityCardBack = "http://oss-cn-hangzhou.aliyuncs.com/herbuy101/" + identityCardBack;
					}
					params.put("IdentityCardBack", identityCardBack); // 身份证反面照片
				}

				Gson gson = new Gson();
				String str = gson.toJson(params);
				if ("1".equals(goodsreceipt) || "3".equals(goodsreceipt)) {
					// 124 and 125 are tags that come back as what in callback, telling an add
					// reply from an update reply.
					getdata.post(callback, "https://api.shop.example/Address/Add/" + userid, str, 124, false);
				} else if ("2".equals(goodsreceipt)) {
					getdata.post(callback, "https://api.shop.example/Address/Update/" + deliveryAddressId, str, 125, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	/**
	 * On a successful reply in either mode it shows a toast, passes jointstr to
	 * UserOrderDetailActivity and AddOrderActivity through their static methods, and closes this
	 * screen. In mode "3" an add also opens ConfigureRecipientActivity with isclick "2" before
	 * finishing. When IsSuccess is false it shows the server's ErrorMessage and leaves the form
	 * open so the user can retry.
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (null != data && data.size() > 0) {
					if (what == 124) {
						if (data.getBoolean("IsSuccess")) {
							toast.showToast(getString(R.string.new_receipt_address_successfully));

							if ("3".equals(goodsreceipt)) {
								Intent configureRecipient = new Intent(AddaNewAddressActivity.this, ConfigureRecipientActivity.class);
								configureRecipient.putExtra("isclick", "2");
								startActivity(configureRecipient);
							}

							UserOrderDetailActivity.getAdress(jointstr);
							AddOrderActivity.getInfoadress(jointstr);
							finish();
						} else {
							toast.showToast(data.getString("ErrorMessage"));
						}
					} else if (what == 125) {
						if (data.getBoolean("IsSuccess")) {
							toast.showToast(getString(R.string.update_receipt_address_successfully));

							UserOrderDetailActivity.getAdress(jointstr);
							AddOrderActivity.getInfoadress(jointstr);
							finish();
						} else {
							toast.showToast(data.getString("ErrorMessage"));
						}
					}
				}
			} else {
				// A failed request shows the error_msg entry of the returned map instead.
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
		}
	};

	/**
	 * Uploads the picked file to the herbuy101 bucket under profile/identity/. The key is built
	 * from the user id, the current time in milliseconds and the file's extension, so repeated
	 * uploads by one user get distinct keys. The upload is resumable, with 2 automatic retries and
	 * 3 threads. Its outcome is posted to handler with what set to requestCode and arg1 set to 1
	 * for success or 0 for failure; a success also carries the local path and the object key. An
	 * exception during setup, including a null path or one without a dot, is reported as a failure
	 * the same way.
	 */
	private void uploadPic(final int requestCode, final String picturePath) {
		try {
			ResumableTaskOption option = new ResumableTaskOption();
			option.setAutoRetryTime(2);
			option.setThreadNum(3);
			final OSSBucket bucket = ossService.getOssBucket("herbuy101");
			int index = picturePath.lastIndexOf(".");
			// Example: /sdcard/DCIM/a.jpg gives the suffix ".jpg", so the key ends in
			// _<millis>.jpg.
			String suffix = picturePath.substring(index);
			final OSSFile bigfFile = ossService.getOssFile(bucket, "profile/identity/" + getMyApplication().getUserId_2() + "_" + System.currentTimeMillis() + suffix);
			// picturePath is the field set by onActivityResult just before this call, so it holds
			// the same path as the parameter.
			bigfFile.setUploadFilePath(this.picturePath, "raw/binary");
			bigfFile.ResumableUploadInBackground(option, new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					Log.d("uploadPic", "[onSuccess] - " + objectKey + " upload success!");

					// Results go through handler, which was created on the main thread, so the
					// view updates in handleMessage run there.
					Message msg = handler.obtainMessage(requestCode);
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putString("imagePath", picturePath);
					bundle.putString("imageName", objectKey);
					msg.setData(bundle);
					msg.sendToTarget();
				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					loadingToast.dismiss();
					Log.d("uploadPic", "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("uploadPic", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());

					Message msg = handler.obtainMessage(requestCode);
					msg.arg1 = 0;
					msg.sendToTarget();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			loadingToast.dismiss();
			Message msg = handler.obtainMessage(requestCode);
			msg.arg1 = 0;
			msg.sendToTarget();
		}
	}

	/**
	 * Handles upload results on the main thread. For either side it first clears the uploading
	 * flag, hides the progress bar and shows the add button again, so judgeReceivingInformation
	 * stops refusing Done. On success it records the object key, decodes the local file and scales
	 * it with crop, shows it, and recycles the bitmap it replaces. On failure the image view is
	 * cleared and an error toast is shown.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			int arg1 = msg.arg1;
			if (what == RESULT_LOAD_IMAGE1) {
				isidentityCardFront = false;
				positive_photo_id_card_progressBar.setVisibility(View.GONE);
				positive_photo_id_card_add.setVisibility(View.VISIBLE);

				if (arg1 == 1) {
					Bundle bundle = msg.getData();
					String imagePath = bundle.getString("imagePath");
					identityCardFront = bundle.getString("imageName");
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					bitmap = getScaleBitmap(bitmap, crop);
					positive_photo_id_card.setImageBitmap(bitmap);
					// The old bitmap is recycled only after the view has been given the new one,
					// so the view no longer holds it when it is recycled.
					if (identityCardFront_bmp != null) {
						identityCardFront_bmp.recycle();
					}
					identityCardFront_bmp = bitmap;

					toast.showToast(R.string.id_card_pic_uploading_success);
				} else if (arg1 == 0) {
					positive_photo_id_card.setImageBitmap(null);
					toast.showToast(R.string.id_card_pic_uploading_error);
				}
			} else if (what == RESULT_LOAD_IMAGE2) {
				isidentityCardBack = false;
				negative_photo_id_card_progressBar.setVisibility(View.GONE);
				id_is_opposite_add.setVisibility(View.VISIBLE);

				if (arg1 == 1) {
					Bundle bundle = msg.getData();
					String imagePath = bundle.getString("imagePath");
					identityCardBack = bundle.getString("imageName");
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					bitmap = getScaleBitmap(bitmap, crop);
					id_is_opposite_add_img.setImageBitmap(bitmap);
					if (identityCardBack_bmp != null) {
						identityCardBack_bmp.recycle();
					}
					identityCardBack_bmp = bitmap;

					toast.showToast(R.string.id_card_pic_uploading_success);
				} else if (arg1 == 0) {
					// An emptied key is skipped by address_Add_Runnable, so no back photo is sent.
					identityCardBack = "";
					id_is_opposite_add_img.setImageBitmap(null);
					toast.showToast(R.string.id_card_pic_uploading_error);
				}
			}
			return true;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds every view field. It must run before setHintSize and before onCreate attaches any
	 * listener, or those calls would hit null fields.
	 */
	public void initView() {
		find_out_the_details = (TextView) findViewById(R.id.find_out_the_details);
		adda_new_address_real_name_edit = (EditText) findViewById(R.id.adda_new_address_real_name_edit); // 真实姓名
		shipping_address_province_text = (TextView) findViewById(R.id.shipping_address_province_text);
		shipping_address_province_imagebutton = (ImageButton) findViewById(R.id.shipping_address_province_imagebutton);
		shipping_address_prefecture_level_city_text = (TextView) findViewById(R.id.shipping_address_prefecture_level_city_text);
		shipping_address_prefecture_level_city_text_imagebutton = (ImageButton) findViewById(R.id.shipping_address_prefecture_level_city_text_imagebutton);
		shipping_address_prefecture_region = (TextView) findViewById(R.id.shipping_address_prefecture_region);
		shipping_address_prefecture_region_imagebutton = (ImageButton) findViewById(R.id.shipping_address_prefecture_region_imagebutton);
		shipping_address_prefecture_edit = (EditText) findViewById(R.id.shipping_address_prefecture_edit); // 详细地址
		// 联系方式
		add_a_new_address_editphone_ = (EditText) findViewById(R.id.add_a_new_address_editphone_);
		// 真实的身份证号码
		adda_new_address_please_fill_out_the_real_edit = (EditText) findViewById(R.id.adda_new_address_please_fill_out_the_real_edit);
		// 身份证的正面照片上传
		positive_photo_id_card_add = (TextView) findViewById(R.id.positive_photo_id_card_add);
		positive_photo_id_card = (ImageView) findViewById(R.id.positive_photo_id_card); // 证件照1
		// 身份证的反面照片上传
		id_is_opposite_add = (TextView) findViewById(R.id.id_is_opposite_add);
		id_is_opposite_add_img = (ImageView) findViewById(R.id.id_is_opposite_add_img); // 证件照2
		// 是否设为默认
		adda_new_address_tb = (ToggleButton) findViewById(R.id.adda_new_address_tb);
		// 完成
		accomplish = (Button) findViewById(R.id.accomplish);

		// Draws the details link text underlined and anti-aliased.
		find_out_the_details.getPaint().setAntiAlias(true);// 抗锯齿
		find_out_the_details.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		positive_photo_id_card_progressBar = (ProgressBar) findViewById(R.id.positive_photo_id_card_progressBar);
		negative_photo_id_card_progressBar = (ProgressBar) findViewById(R.id.negative_photo_id_card_progressBar);
	}

	/**
	 * Opens the gallery picker. The request code passed in comes back to onActivityResult and
	 * decides which card side the picked image fills.
	 */
	public void openActionPick(int result) {
		Intent open = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(open, result);
	}

	/**
	 * Path of the most recently picked image, set by onActivityResult and read by uploadPic.
	 */
	private String picturePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 身份证照片
		if (resultCode == RESULT_OK && null != data && (requestCode == RESULT_LOAD_IMAGE1 || requestCode == RESULT_LOAD_IMAGE2)) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex); // 没有文件路径时按上传失败处理
			cursor.close();

			if (requestCode == RESULT_LOAD_IMAGE1) {
				// The uploading flag is set before the upload starts and cleared by handler; Done
				// is refused while either flag is true.
				isidentityCardFront = true;
				positive_photo_id_card_progressBar.setVisibility(View.VISIBLE);
				positive_photo_id_card_add.setVisibility(View.GONE);
			} else if (requestCode == RESULT_LOAD_IMAGE2) {
				isidentityCardBack = true;
				negative_photo_id_card_progressBar.setVisibility(View.VISIBLE);
				id_is_opposite_add.setVisibility(View.GONE);
			}
			uploadPic(requestCode, picturePath);
		}
	}

	// 校验填写的收货信息
	public boolean judgeReceivingInformation() {
		// Checks the fields in order and stops at the first problem with a toast: name, street
		// address, phone present, phone format via StringUtil.isMobileNO, then the ID number,
		// which is required. Even when every field is valid, it returns false while a card photo
		// is still uploading. As a side effect it stores name, prefecture_edit, editphone,
		// identityNumber and jointstr for address_Add_Runnable.
		boolean isJudge = false;

		name = adda_new_address_real_name_edit.getText().toString();
		prefecture_edit = shipping_address_prefecture_edit.getText().toString();
		// The region text and the street text are joined with no separator; for example "A B C"
		// and "No. 5" give "A B CNo. 5".
		jointstr = adress + prefecture_edit;
		editphone = add_a_new_address_editphone_.getText().toString();

		String you_enter = getString(R.string.you_enter);
		String phone_number = getString(R.string.phone_number);
		String id_number = getString(R.string.id_number);
		String not_correct = getString(R.string.not_correct);

		if ("".equals(name)) {
			toast.showToast("姓名不能为空!");
		} else if ("".equals(prefecture_edit)) {
			toast.showToast("请填写您的详细地址!");
		} else if ("".equals(editphone)) {
			toast.showToast("请填写您的联系电话!");
		} else if (!StringUtil.isMobileNO(editphone)) {
			String str = you_enter + phone_number + not_correct;
			toast.showToast(str);
		} else {
			// 验证身份证号码
			identityNumber = adda_new_address_please_fill_out_the_real_edit.getText().toString().trim();

			// Because of the trim above, a number made only of spaces counts as empty.
			if (!TextUtils.isEmpty(identityNumber)) {
				// An 8-character number is checked with IDCardUtil.isTWId, and any other length
				// with IDCardUtil.isIdCard.
				if (identityNumber.length() == 8) {
					// 验证台湾身份号码
					if (!IDCardUtil.isTWId(identityNumber)) {
						toast.showToast("身份证格式不正确!");
						return isJudge;
					}
				} else if (!IDCardUtil.isIdCard(identityNumber)) {
					// 验证大陆身份号码
					String str = you_enter + id_number + not_correct;
					toast.showToast(str);
					return isJudge;
				}

				// Submission is allowed only when neither side is uploading; the photos themselves
				// are optional.
				if (!isidentityCardFront && !isidentityCardBack) {
					isJudge = true;
				} else {
					toast.showToast(R.string.id_card_pic_uploading);
				}
			} else {
				toast.showToast("身份证号码不能为空!");
			}
		}
		return isJudge;
	}

	// 设置输入框提示文字的大小
	public void setHintSize() {
		// Each hint is sized to 14 dip by an AbsoluteSizeSpan that covers its whole text, so typed
		// text keeps the view's own size.
		SpannableString sptstr = new SpannableString(getString(R.string.adda_new_address_real_edit_hint));
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		sptstr.setSpan(ass, 0, sptstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		adda_new_address_real_name_edit.setHint(new SpannedString(sptstr));

		SpannableString sptstrs = new SpannableString(getString(R.string.please_fill_out_the_real_id_number));
		AbsoluteSizeSpan assa = new AbsoluteSizeSpan(14, true);
		sptstrs.setSpan(assa, 0, sptstrs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		adda_new_address_please_fill_out_the_real_edit.setHint(new SpannedString(sptstrs));
	}

	/**
	 * Stores the value in the static showAdress field, which is shared by every instance of this
	 * screen.
	 */
	public static void getAdress(String adressshow) {
		showAdress = adressshow;
	}

	/**
	 * Shows one padded TextView per area record, using its AreaName and showing null, empty or
	 * "null" as blank. It builds a new view on each call instead of reusing convertView, and
	 * getItem and getItemId return null and 0.
	 */
	class ProvinceAdapter extends BaseAdapter {

		public List<JsonMap<String, Object>> adapter_list;

		public ProvinceAdapter(List<JsonMap<String, Object>> list) {
			this.adapter_list = list;
		}

		@Override
		public int getCount() {
			return adapter_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(AddaNewAddressActivity.this);
			tv.setPadding(20, 20, 20, 20);
			tv.setTextSize(18f);
			String areaName = adapter_list.get(position).getString("AreaName");
			if (areaName == null || "".equals(areaName) || "null".equals(areaName)) {
				areaName = "";
			}
			tv.setText(areaName);
			return tv;
		}
	}
}
