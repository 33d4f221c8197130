/*
 * Lets the user view and change the identity details tied to one order: the ID number plus a front
 * and a back card photo. On resume it fetches the current details for the order number from the
 * launching intent on a pool thread, and the shared callback fills the name, number and photo
 * views. A photo is picked from the system gallery, uploaded in the background, and a Handler
 * turns the upload result into a preview and a stored object key. Pressing done checks the input
 * and posts the number and photo references; a successful reply sets a flag so finish() hands
 * result code 1 back.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 编辑身份证件信息界面
 *
 */
public class EditItheIdInformationActivity extends BaseActivity {
    /**
     * Gallery request codes, also reused as Message.what for the upload result, so one value
     * routes the picker reply, the upload and the handler branch for the same side of the card.
     */
    private static int RESULT_LOAD_IMAGE1 = 1;// 添加身份证标志
    private static int RESULT_LOAD_IMAGE2 = 2;// 添加身份证反面标志
    private Button accomplish;
    private ImageView edit_address_back;// 返回
    private TextView name;// 姓名
    private EditText edit_ithe_id_information_scroll_edit;// 身份证件号码
    private ImageView edit_ithe_id_information_scroll_positive_photo_id_card;// 身份证正面照片
    private TextView edit_ithe_id_information_scroll_positive_photo_id_card_add;// 添加身份证正面照片

    private ImageView edit_ithe_id_information_scroll_id_is_opposite_add_img;// 身份证反面照片
    private TextView edit_ithe_id_information_scroll_id_is_opposite_add;// 添加身份证反面照片
    private Button edit_accomplish;// 完成

    /**
     * Path of the most recently picked file; uploadPic reads this field, not its parameter, when
     * setting the upload source.
     */
    private String picturePath;// 图像地址

    private String receiverName;// 姓名
    private String identityNumber;// 身份证件号
    /**
     * Holds the image URL from the server, or the object key from a finished upload; it becomes ""
     * after a failed upload and null when the server sent a placeholder value.
     */
    private String identityCardFront;// 身份证国徽面照片
    private String identityCardBack;// 身份证人像面照片
    /**
     * Previews decoded from the uploaded files, kept so the old bitmap can be recycled when a new
     * one replaces it.
     */
    private Bitmap identityCardFront_bmp;
    private Bitmap identityCardBack_bmp;
    private OSSService ossService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ithe_id_information);

        initView();

        // Appended to both request URLs, so it must be present before the first fetch in onResume.
        orderNumber = getIntent().getStringExtra("OrderNumber");// 得到订单号

        edit_address_back.setOnClickListener(deititheidinformation); // 返回按钮监听事件
        edit_ithe_id_information_scroll_positive_photo_id_card_add.setOnClickListener(deititheidinformation);// 添加身份证正面照片
        edit_ithe_id_information_scroll_positive_photo_id_card_add.setOnClickListener(deititheidinformation);
        edit_ithe_id_information_scroll_id_is_opposite_add.setOnClickListener(deititheidinformation);// 添加身份证反面照片
        edit_accomplish.setOnClickListener(deititheidinformation);// 完成

        setHintSize();// 设置Hint的大小

        // The OSS service must exist before any upload starts, and uploads only start after a
        // gallery pick.
        ossService = getMyApplication().initALiYunServer();

        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
        notificationBar.setStateBarColor(this.getResources().getColor(R.color.title_home));
    }

    @Override
    protected void onResume() {
        // Fetch only while no server reply has been stored; picking a photo returns through
        // onResume, and this check stops a second fetch from replacing the fields the user just
        // set.
        if (data == null || data.size() == 0) {
            getInitUrl();
        }
        super.onResume();
    }

    /**
     * 初始化UI界面
     */
    public void initView() {
        edit_address_back = (ImageView) findViewById(R.id.edit_address_back);// 返回
        name = (TextView) findViewById(R.id.edit_ithe_id_information_scroll_name);// 姓名
        edit_ithe_id_information_scroll_edit = (EditText) findViewById(R.id.edit_ithe_id_information_scroll_edit);// 身份证件号码
        edit_ithe_id_information_scroll_positive_photo_id_card = (ImageView) findViewById(R.id.edit_ithe_id_information_scroll_positive_photo_id_card); // 身份证正面照片
        edit_ithe_id_information_scroll_positive_photo_id_card_add = (TextView) findViewById(R.id.edit_ithe_id_information_scroll_positive_photo_id_card_add); // 添加身份证正面照片
        edit_ithe_id_information_scroll_id_is_opposite_add_img = (ImageView) findViewById(R.id.edit_ithe_id_information_scroll_id_is_opposite_add_img);// 身份证反面照片
        edit_ithe_id_information_scroll_id_is_opposite_add = (TextView) findViewById(R.id.edit_ithe_id_information_scroll_id_is_opposite_add); // 添加身份证反面照片
        edit_accomplish = (Button) findViewById(R.id.edit_accomplish);// 完成
        edit_positive_photo_id_card_progressBar = (ProgressBar) findViewById(R.id.edit_positive_photo_id_card_progressBar);
        edit_negative_photo_id_card_progressBar = (ProgressBar) findViewById(R.id.edit_negative_photo_id_card_progressBar);
    }

    /**
     * 初始化URL
     */
    @Override
    public void getInitUrl() {
        // The loading toast is dismissed by the callback on a non-empty successful reply, or by
        // the runnable's catch block.
        loadingToast.show();
        ThreadPoolManager.getInstance().execute(GetIdentityInfo_Runnable);// 请求收货人证件信息

    }

    /**
     * Starts a resumable background upload and reports back through handler with what set to
     * requestCode and arg1 set to 1 (with path and key) or 0. The key is profile/identity/<user
     * id>_<current millis><extension>, so a pick of /sdcard/a.jpg by user 42 gives
     * profile/identity/42_<millis>.jpg.
     */
    private void uploadPic(final int requestCode, final String picturePath) {
        try {
            ResumableTaskOption resumableTaskOption = new ResumableTaskOption();
            // Two automatic retries and two upload threads for each file.
            resumableTaskOption.setAutoRetryTime(2);
            resumableTaskOption.setThreadNum(2);
            OSSBucket herBuyBucket = ossService.getOssBucket("herbuy101");
            // With no dot in the path lastIndexOf gives -1, substring throws, and the catch below
            // reports it as a failed upload.
            int len = picturePath.lastIndexOf(".");
            String subString = picturePath.substring(len);
            OSSFile bigfFile = ossService.getOssFile(herBuyBucket, "profile/identity/" + getMyApplication().getUserId_2() + "_" + System.currentTimeMillis() +
                    subString);
            bigfFile.setUploadFilePath(this.picturePath, "raw/binary");
            bigfFile.ResumableUploadInBackground(resumableTaskOption, new SaveCallback() {
                @Override
                public void onSuccess(String key) {
                    Log.d("uploadPic", "[onSuccess] - " + key + " upload success!");
                    // The Handler was created with the activity, so the message is handled on the
                    // thread that built it rather than on the upload callback's thread.
                    Message msg = handler.obtainMessage(requestCode);
                    msg.arg1 = 1;
                    Bundle data = new Bundle();
                    data.putString("imagePath", picturePath);
                    data.putString("imageName", key);
                    msg.setData(data);
                    msg.sendToTarget();
                }

                @Override
                public void onProgress(String key, int byteCount, int totalSize) {
                    Log.d("uploadPic", "[onProgress] - current upload " + key + " bytes: " + byteCount + " in total: " + totalSize);
                }

                @Override
                public void onFailure(String key, OSSException ossException) {
                    Log.e("uploadPic", "[onFailure] - upload " + key + " failed!\n" + ossException.toString());
                    // Failure carries no bundle; the handler only needs arg1 0 to clear the stored
                    // key and preview.
                    Message msg = handler.obtainMessage(requestCode);
                    msg.arg1 = 0;
                    msg.sendToTarget();
                }
            });
        } catch (Exception e) {
            // Set-up errors are reported exactly like an upload failure so the progress bar is
            // hidden and the add label comes back.
            e.printStackTrace();
            loadingToast.dismiss();
            Message msg = handler.obtainMessage(requestCode);
            msg.arg1 = 0;
            msg.sendToTarget();
        }
    }

    /**
     * 打开添加身份证界面图像
     */
    public void openActionPick(int Result) {
        // The gallery result returns to onActivityResult with Result as its request code.
        Intent openActionPickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openActionPickIntent, Result);
    }

    /**
     * 选择图片后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, missing data and foreign request codes fall through and change nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // the image picker callback
        if (resultCode == RESULT_OK) {
            if (data != null) {// 1为添加身份证正面 2为添加身份证反面
                if ((requestCode == RESULT_LOAD_IMAGE1) || (requestCode == RESULT_LOAD_IMAGE2)) {
                    final Uri selectedImage = data.getData();
                    // 获取图片路径。
                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // Marks that side as uploading and swaps its add label for a progress bar
                    // until the handler message arrives.
                    if (requestCode == RESULT_LOAD_IMAGE1) {
                        isidentityCardFront = true;
                        edit_positive_photo_id_card_progressBar.setVisibility(View.VISIBLE);
                        edit_ithe_id_information_scroll_positive_photo_id_card_add.setVisibility(View.GONE);
                    } else if (requestCode == RESULT_LOAD_IMAGE2) {
                        isidentityCardBack = true;
                        edit_negative_photo_id_card_progressBar.setVisibility(View.VISIBLE);
                        edit_ithe_id_information_scroll_id_is_opposite_add.setVisibility(View.GONE);
                    }
                    uploadPic(requestCode, picturePath);// 上传图片

                    // 恢复之前保存的姓名和证件号
                    receiverName = MyApplication.getmApplication().getName();
                    identityNumber = MyApplication.getmApplication().getCard();
                    if (receiverName != null && identityNumber != null) {
                        edit_ithe_id_information_scroll_edit.setText(identityNumber);// 身份证件号码
                        name.setText(receiverName);
                    }
                }
            }
        }
    }

    /**
     * 得到图片，只要的是身份证方照片
     */
    public void getBitmap(ImageView imageView, String url) {
        // 图片工具类加载
        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
        //设置加载图片默认格式
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // 设置加载图片大小
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        // 加载网络图片
        bitmapUtils.display(imageView, url, new CustomBitmapLoadCallBack(this.crop));
    }

    /**
     * 设置输入框中Hint的大小
     */
    public void setHintSize() {
        // The hint is sized at 14dp, independent of the text size the field uses for typed input.
        SpannableString s = new SpannableString(getString(R.string.please_fill_out_the_real_id_number));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        s.setSpan(ass, 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit_ithe_id_information_scroll_edit.setHint(new SpannedString(s));
    }

    /** 监听事件 */
    View.OnClickListener deititheidinformation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Read on every click so the number typed so far can be saved before the gallery
            // opens.
            identityNumber = edit_ithe_id_information_scroll_edit.getText().toString();
            if (id == R.id.edit_ithe_id_information_scroll_positive_photo_id_card_add) {// 添加身份证正面
                // 身份证件号不为空时保存到应用中
                if (!"".equals(identityNumber)) {
                    MyApplication.getmApplication().setCard(identityNumber);
                }
                openActionPick(RESULT_LOAD_IMAGE1);// 选择身份证正面照片
            } else if (id == R.id.edit_ithe_id_information_scroll_id_is_opposite_add) {// 添加身份证反面
                // 身份证件号不为空时保存到应用中
                if (!"".equals(identityNumber)) {
                    MyApplication.getmApplication().setCard(identityNumber);
                }
                openActionPick(RESULT_LOAD_IMAGE2);// 选择身份证反面照片
                // 编辑身份证件界面返回键
            } else if (id == R.id.edit_address_back) {
                finish();// 关闭
            } else if (id == R.id.edit_accomplish) {//  完成

                identityNumber = edit_ithe_id_information_scroll_edit.getText().toString();
                // Rejects only when the number and both photos are all missing; the literal text
                // "null" also counts as a missing photo.
                if ((identityNumber == null || "".equals(identityNumber)) && (identityCardFront == null || "null".equals(identityCardFront) || "".equals(identityCardFront)) && (identityCardBack == null || "null".equals(identityCardBack) || "".equals(identityCardBack)))// 判断输入框是否为空
                {
                    toast.showToast(getString(R.string.please_fill_in_the_identity_information));// 输入相关信息
                } else {
                    // A typed number must pass checkIdCard before anything is sent; with only
                    // photos given the update is posted without that check.
                    if (identityNumber != null && !"".equals(identityNumber)) {
                        //验证身份证号码是否正确
                        if (StringUtil.checkIdCard(identityNumber)) {
                            ThreadPoolManager.getInstance().execute(UpdateIdentityInfo_Runnable);// 更新证件信息 修改
                        } else {
                            toast.showToast(getString(R.string.id_card_number_format_is_not_correct));
                        }
                    } else {
                        loadingToast.show();
                        ThreadPoolManager.getInstance().execute(UpdateIdentityInfo_Runnable);
                    }
                }
            }
        }
    };

    /**
     * 请求收货人证件信息
     */
    private Runnable GetIdentityInfo_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Request 133 marks the reply as the initial fetch in callback.
                mGetData.doPost(callback, "https://api.shop.example/Order/GetIdentityInfo/" + orderNumber, 133, false);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * 更新证件信息 修改
     */
    private Runnable UpdateIdentityInfo_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 请求参数
                JsonMap<String, Object> parms = new JsonMap<String, Object>();
                identityNumber = edit_ithe_id_information_scroll_edit.getText().toString();// 身份证件号码
                if (!TextUtils.isEmpty(identityNumber)) {
                    parms.put("IdentityNumber", identityNumber);
                }
                if (!TextUtils.isEmpty(identityCardFront)) {
                    // A bare object key from an upload is turned into a full URL by prefixing the
                    // bucket's base address; a value that already holds that address, such as one
                    // loaded from the server, is sent unchanged.
                    if(!identityCardFront.contains("oss-cn-hangzhou.aliyuncs.com/herbuy101/")) identityCardFront = "https://oss-cn-hangzhou.aliyuncs.com/herbuy101/" + identityCardFront;
                    parms.put("IdentityCardFront", identityCardFront);
                }
                if (!TextUtils.isEmpty(identityCardBack)) {
                    if(!identityCardBack.contains("oss-cn-hangzhou.aliyuncs.com/herbuy101/")) identityCardBack = "https://oss-cn-hangzhou.aliyuncs.com/herbuy101/" + identityCardBack;
                    parms.put("IdentityCardBack", identityCardBack);
                }

                // Request 134 marks the reply as the update result in callback.
                mGetData.doPost(callback, "https://api.shop.example/Order/UpdateIdentityInfo/" + orderNumber, parms, 134);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    /************************* 回调函数 **************************/
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

        public void response(final JsonMap<String, Object> data, int what, int index) {
            // A non-success index shows the reply's error_msg; the loading toast is only dismissed
            // for a non-empty successful reply.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                if (data != null && data.size() > 0) {
                    loadingToast.dismiss();
                    if (133 == what) {
                        // Storing the reply is what stops onResume from fetching again.
                        EditItheIdInformationActivity.this.data = data;
                        Log.i("My", data.toString());
                        receiverName = data.getString("ReceiverName");// 姓名
                        identityNumber = data.getString("IdentityNumber");// 身份证件号
                        identityCardFront = data.getStringNoNull("IdentityCardFront");// 身份证国徽面照片
                        identityCardBack = data.getStringNoNull("IdentityCardBack");// 身份证人像面照片

                        if (receiverName != null && !"null".equals(receiverName)) {
                            name.setText(receiverName);
                            // The name is saved so onActivityResult can restore it after a photo
                            // pick.
                            MyApplication.getmApplication().setName(receiverName);// 保存姓名
                        }

                        if (identityNumber != null && !"null".equals(identityNumber)) {
                            edit_ithe_id_information_scroll_edit.setText(identityNumber);// 身份证件号码
                        }

                        // "", "null" and "(null)" are treated as no photo and stored as null, so
                        // the done check and the update treat that side as missing.
                        if (identityCardFront != null && !"null".equals(identityCardFront) && !"".equals(identityCardFront) && !"(null)".equals(identityCardFront)) {
                            getBitmap(edit_ithe_id_information_scroll_positive_photo_id_card, identityCardFront);
                        }else identityCardFront = null;

                        if (identityCardBack != null && !"null".equals(identityCardBack) && !"".equals(identityCardBack) && !"(null)".equals(identityCardBack)) {
                            getBitmap(edit_ithe_id_information_scroll_id_is_opposite_add_img, identityCardBack);
                        }else identityCardBack = null;

                    } else if (134 == what) {// 更新证件信息 修改
                        // Success sets the flag read by finish() so the caller gets result code 1.
                        if (data.getBoolean("IsSuccess")) {
                            toast.showToast(getString(R.string.Modify_the_id_information_successfully));
                            idInformationUpdate = true;
                            finish();
                        } else {
                            toast.showToast(data.getString("ErrorMessage"));
                        }
                    }
                }
            } else {
                toast.showToast(data.getString("error_msg"));
            }
        }

        public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what is the request code of the side uploaded, arg1 is 1 for success and 0 for
            // failure.
            int requestCode = msg.what;
            int resultCode = msg.arg1;
            // 更换图片后重新获取图片

            if (requestCode == RESULT_LOAD_IMAGE1) {
                // 添加身份照片正面返回
                isidentityCardFront = false;
                // The progress bar is hidden and the add label shown again whatever the result.
                edit_positive_photo_id_card_progressBar.setVisibility(View.GONE);
                edit_ithe_id_information_scroll_positive_photo_id_card_add.setVisibility(View.VISIBLE);
                Bitmap bitmap;
                if (resultCode == 1) {
                    Bundle data = msg.getData();
                    String path = data.getString("imagePath");
                    identityCardFront = data.getString("imageName");
                    // The preview is decoded from the local file just uploaded instead of being
                    // downloaded again.
                    bitmap = BitmapFactory.decodeFile(path);
                    bitmap = getScaleBitmap(bitmap, crop);
                    edit_ithe_id_information_scroll_positive_photo_id_card.setImageBitmap(bitmap);
                    // The old preview is recycled only after the view holds the new one, so the
                    // view never shows a recycled bitmap.
                    if (identityCardFront_bmp != null) identityCardFront_bmp.recycle();
                    identityCardFront_bmp = bitmap;
                    toast.showToast(R.string.id_card_pic_uploading_success);
                } else if (resultCode == 0) {
                    // An empty key makes UpdateIdentityInfo_Runnable leave this photo out.
                    identityCardFront = "";
                    edit_ithe_id_information_scroll_positive_photo_id_card.setImageBitmap(null);
                    toast.showToast(R.string.id_card_pic_uploading_error);
                }
            } else if (requestCode == RESULT_LOAD_IMAGE2) {
                // Same steps as the front photo, applied to the back photo's view, key and
                // preview.
                isidentityCardBack = false;
                edit_negative_photo_id_card_progressBar.setVisibility(View.GONE);
                edit_ithe_id_information_scroll_id_is_opposite_add.setVisibility(View.VISIBLE);
                Bitmap bitmap;
                if (resultCode == 1) {
                    Bundle data = msg.getData();
                    String path = data.getString("imagePath");
                    identityCardBack = data.getString("imageName");
                    bitmap = BitmapFactory.decodeFile(path);
                    bitmap = getScaleBitmap(bitmap, crop);
                    edit_ithe_id_information_scroll_id_is_opposite_add_img.setImageBitmap(bitmap);
                    if (identityCardBack_bmp != null) identityCardBack_bmp.recycle();
                    identityCardBack_bmp = bitmap;
                    toast.showToast(R.string.id_card_pic_uploading_success);
                } else if (resultCode == 0) {
                    identityCardBack = "";
                    edit_ithe_id_information_scroll_id_is_opposite_add_img.setImageBitmap(null);
                    toast.showToast(R.string.id_card_pic_uploading_error);
                }
            }
            return true;
        }
    });
    /**
     * Shown while the matching photo is uploading, hidden again by the handler.
     */
    private ProgressBar edit_positive_photo_id_card_progressBar, edit_negative_photo_id_card_progressBar;
    private boolean noselect = false;
    /**
     * True between a pick and its upload result for that side of the card.
     */
    private boolean isidentityCardFront = false;
    private boolean isidentityCardBack = false;
    /**
     * Last successful fetch reply; null until then, which makes onResume fetch.
     */
    private JsonMap<String, Object> data = null;
    // 订单号
    private String orderNumber;
    /**
     * Set only by a successful update reply.
     */
    private boolean idInformationUpdate = false;

    @Override
    public void finish() {
        // Result code 1 with the launching intent is set only after a successful update; otherwise
        // the caller sees the default result.
        if(idInformationUpdate){
            Intent editIntent=getIntent();
            setResult(1,editIntent);
        }
        super.finish();
    }
}
