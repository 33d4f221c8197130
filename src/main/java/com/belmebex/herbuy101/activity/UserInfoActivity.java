/*
 * Lets the signed-in user edit their nickname, gender and profile photo, then saves them to the
 * backend and caches them in the shared preferences. Values are read from preferences into the
 * form on create; a photo picked from the gallery or taken by the camera is cropped, compressed
 * and uploaded to an OSS bucket in the background. The upload result comes back through the
 * handler, which stores the object key in picFileName. Save then posts the form on a pool thread,
 * and a successful reply writes the same values back to preferences and closes the screen.
 */
package com.belmebex.herbuy101.activity;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.CropImage;
import com.belmebex.herbuy101.util.PicHelper;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;

/**
 * 个人详细信息界面
 */
public class UserInfoActivity extends AymActivity implements View.OnClickListener {

    private UserInfoActivity mContext;

    private String userId;

    @ViewInject(R.id.u_i_iv_img)
    private ImageView iv_photo;
    private Button select_photo_camera_bt, select_photo_local_bt;

    @ViewInject(R.id.u_i_et_name)
    private EditText et_name;

    @ViewInject(R.id.u_i_tv_phone)
    private TextView tv_phone;

    @ViewInject(R.id.u_i_iv_name_right)
    private ImageView iv_name_right;

    @ViewInject(R.id.u_i_tv_save)
    private TextView tv_save;

    // 性别
    @ViewInject(R.id.u_i_u_rb_sex_girl)
    private RadioButton rb_girl;
    @ViewInject(R.id.u_i_u_rb_sex_boy)
    private RadioButton rb_boy;
    /**
     * True means female, matching the checked radio button; save re-reads it from the radio group
     * before posting.
     */
    private boolean sex = true;//默认为女

    @ViewInject(R.id.myinformation_gr_sex)
    private RadioGroup rg_sex;


    // 图片的相对路径
    private String picFileName = "";

    private String phone;

    private String nick;
    @ViewInject(R.id.u_i_tv_phone_motify)
    private TextView tv_phone_motify;


    /**
     * Created lazily on the first photo tap and reused afterwards, so the back key and onClick may
     * touch it only after that first tap.
     */
    private PopupWindow popupWindow;

    /**
     * These request codes route results in onActivityResult; the KitKat gallery result is cropped
     * first, while the other gallery code goes straight to upload with the crop code.
     */
    private final int select_local_requestcode = 1;
    private final int select_local_requestcode_kitkat = 2;
    private final int select_camera_requestcode = 3;
    private final int crop_requestcode = 4;
    /**
     * Kept so the handler can show the new image only once its upload has succeeded, not when it
     * is picked.
     */
    private Bitmap bitmap;
    /**
     * Set by startCamera and read back when the camera returns, since that result arrives with the
     * file path the camera was told to write to.
     */
    private File image;

    /**
     * Set before an upload starts and cleared by the handler on success or failure; save refuses
     * to run while it is true so the old picture name is not posted.
     */
    private boolean isUploadingPhoto = false;
    private boolean isModify = false;
    // 图片上传结果回到主线程处理
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // arg1 is 1 for success and 0 for failure; msg.what carries the request code but is
            // not read here.
            int arg1 = msg.arg1;
            isUploadingPhoto = false;
            if (arg1 == 1) {
                Bundle bundle = msg.getData();
                picFileName = bundle.getString("imageName");
                iv_photo.setImageBitmap(bitmap);
            } else if (arg1 == 0) {
                toast.showToast(R.string.user_photo_upload_error);
            }
            return true;
        }
    });
    private OSSService ossService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initActivityTitle(R.string.u_i_u_title, true);
        ViewUtils.inject(this);
        // 初始化
        mContext = this;

        bitmapUtils.configDefaultLoadingImage(R.drawable.profile_image_196);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.profile_image_196);

        ossService = getMyApplication().initALiYunServer();


        // An empty id still builds the update URL, just with nothing after the final slash.
        userId = sp.getString("id", "");

        setData();

    }

    private void setData() {
        // 从sp里面去数据
        picFileName = sp.getString("imagepath", "");
        nick = sp.getString("name", "");
        sex = sp.getBoolean("gender", true);// 默认女

        et_name.setText(nick);

        String userPhone = sp.getString("regmobile", "");
        if (TextUtils.isEmpty(userPhone)) {
            tv_phone.setText(R.string.no_bind_phone);
        } else {
            tv_phone.setText(userPhone);
        }


        // 加载图片
        bitmapUtils.display(iv_photo, picFileName, new BaseActivity.CustomBitmapLoadCallBack(0));
        // 判断点击sex
        if (sex) {
            rb_girl.setChecked(true);
        } else {
            rb_boy.setChecked(true);
        }

    }



    @OnClick(R.id.u_i_tv_phone_motify)
    public void motify(View v) {
        Intent intent = new Intent(mContext, UserMotifyPhoneActivity.class);
        // Request code 2 here is matched in onActivityResult by the branch that compares
        // requestCode with resultCode, so the phone text refreshes only when that screen finishes
        // with result code 2.
        startActivityForResult(intent, 2);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the photo chooser if it is open and consumes the key; otherwise
            // the activity handles it as usual.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.u_i_iv_img)
    public void iv_photo_click(View v) {

        showModPhotosView();
    }

    @OnClick(R.id.u_i_tv_save)
    public void save(View v) {

        nick = et_name.getText().toString().trim();
        if (rb_girl.isChecked()) {
            sex = true;
        } else {
            sex = false;
        }

        if (TextUtils.isEmpty(nick)) {
            toast.showToast(getString(R.string.user_reg_nicknull));
            return;

        }
        // Blocks saving mid-upload, because picFileName would still be the old value until the
        // handler sets the new key.
        if (isUploadingPhoto) {
            toast.showToast(R.string.user_photo_uploading);
            return;
        }

        ThreadPoolManager.getInstance().execute(updatainfo_Runnable);

    }

    private Runnable updatainfo_Runnable = new Runnable() {

        @Override
        public void run() {

            try {
                // Turns a relative object key into a full URL once; a value that already contains
                // the bucket host, such as one loaded back from preferences after an earlier save,
                // is left as is, and an empty value is posted empty.
                if (!TextUtils.isEmpty(picFileName) && !picFileName.contains("oss-cn-hangzhou.aliyuncs.com/herbuy101/")) {
                    picFileName = "http://oss-cn-hangzhou.aliyuncs.com/herbuy101/" + picFileName;
                }

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("ImagePath", picFileName));
                params.add(new BasicNameValuePair("NickName", nick));
                // Gender is sent as the text "true" or "false".
                params.add(new BasicNameValuePair("Gender", sex + ""));

                // 126 is the request tag checked again in the response callback to tell this
                // update apart.
                conn.goPost(callback, "http://api.shop-backend.example/Customer/Update/" + userId, params, 126);

            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }

        }
    };


    /**************************
     * update info
     ***********************************/
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

        @Override
        public void response(JsonMap<String, Object> data, int what, int code) {

            if (code == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                loadingToast.dismiss();

                if (what == 126) {
                    // IsSuccess arrives as text, so parseBoolean treats anything but "true"
                    // (ignoring case) as failure.
                    if (Boolean.parseBoolean(data.getString("IsSuccess"))) {
                        toast.showToast(R.string.u_i_u_rb_text_save_success);
                        // 吧数据写到sp
                        SharedPreferences.Editor userInfoEditor = sp.edit();
                        // The stored path is the prefixed URL, which is why the run method checks
                        // for the host before prefixing again.
                        userInfoEditor.putString("imagepath", picFileName);
                        userInfoEditor.putString("name", nick);
                        userInfoEditor.putBoolean("gender", sex);
                        // commit writes synchronously so the values are in place before finish()
                        // returns the user to earlier screens.
                        userInfoEditor.commit();
                        // 关闭
                        finish();
                    } else {
                        toast.showToast(data.getString("ErrorMessage"));
                    }
                    Log.i("My", data.toString());

                }

            } else {

                // Any non-success HTTP status shows the server's error_msg field instead.
                toast.showToast(data.getString("error_msg"));

            }

        }

        @Override
        public void responseList(List<JsonMap<String, Object>> data, int what, int code) {

        }
    };



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_photo_local_bt:
                // KitKat and later use a different gallery intent whose result needs converting to
                // a file path before cropping.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent i = CropImage.getImageClipIntent_KITKAT();
                    startActivityForResult(i, select_local_requestcode_kitkat);
                } else {
                    Intent local_intent = CropImage.getImageClipIntent();
                    startActivityForResult(local_intent, select_local_requestcode);
                }

                popupWindow.dismiss();

                break;
            case R.id.select_photo_camera_bt:

                // The camera button does not close the chooser itself; the dismiss after the
                // switch does, as it also does for the background view that falls to default.
                startCamera(select_camera_requestcode);

                break;
            default:
                break;


        }
        popupWindow.dismiss();

    }

    /**
     * 显示popupWindow选择头像修改方式view
     *
     */
    private void showModPhotosView() {
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.select_photo, null);
            // Full-screen so the transparent background view can catch taps outside the buttons
            // and close the chooser.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setContentView(view);
            // 设置popwindow出现和消失动画
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            select_photo_camera_bt = (Button) view.findViewById(R.id.select_photo_camera_bt);
            select_photo_local_bt = (Button) view.findViewById(R.id.select_photo_local_bt);
            View select_v = view.findViewById(R.id.select_v);
            select_photo_local_bt.setOnClickListener(this);
            select_photo_camera_bt.setOnClickListener(this);
            select_v.setOnClickListener(this);
            // 显示窗口
            popupWindow.showAtLocation(iv_photo, Gravity.NO_GRAVITY, 0, 0); // 设置layout在PopupWindow中显示的位置
        } else {
            // Later taps reuse the same window and show it only if it is not already visible.
            if(!popupWindow.isShowing()){
                popupWindow.showAtLocation(iv_photo, Gravity.NO_GRAVITY, 0, 0);
            }
        }

    }

    /**
     * 打开相机，获取拍出来的照片
     *
     * @param requestcode
     */
    private void startCamera(int requestcode) {
        Intent intent_camera = new Intent();
        intent_camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/MyPhoto");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Always the same file name, so each new photo overwrites the last one in the MyPhoto
        // folder on external storage.
        image = new File(fileDir, "myphoto.jpg");
        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
        startActivityForResult(intent_camera, requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip everything here, leaving the current photo and form
        // untouched.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case select_camera_requestcode:
                    doCropPhoto(Uri.fromFile(image));
                    break;
                case select_local_requestcode:
                case crop_requestcode://剪切
                    try {
                        // The crop intent is expected to return the image as a bitmap in the
                        // "data" extra; a missing extra causes a NullPointerException that the
                        // catch turns into an error toast.
                        bitmap = data.getParcelableExtra("data");

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG ignores the quality value, so 100 only keeps the call valid; the
                        // bytes are lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 将图片压缩到流中

                        // Set just before upload so save is blocked until the handler reports
                        // success or failure.
                        isUploadingPhoto = true;
                        uploadPic(requestCode, baos.toByteArray());

                    } catch (Exception ex) {
                        toast.showToast(R.string.user_updata_pic_error);
                        Log.e("Exception", ex.getMessage(), ex);
                    }

                    break;


                case select_local_requestcode_kitkat:

                    Uri photo_uri_kitkat = data.getData();//获取选择相册照片的Uri
                    String file_path_kitkat = PicHelper.getPath(this, photo_uri_kitkat);
                    Uri uri_KITKAT = Uri.parse("file:///" + file_path_kitkat);//将获取到的相册照片的Uri转换为 file:/// 形式
                    doCropPhoto(uri_KITKAT);
                    break;
            }
        } else if (requestCode == resultCode) {
            String regmobile = getSharedPreferences("sp_userinfo", MODE_PRIVATE).getString("regmobile", "");
            tv_phone.setText(regmobile);
        }

    }

    private void uploadPic(final int requestCode, final byte[] pictureData) {
        isModify = true;
        try {
            OSSBucket bucket = ossService.getOssBucket("herbuy101");

            // Key is userId, an underscore and the current millis, for example
            // "profile/image/7_1700000000000.png", so each upload gets a new object rather than
            // replacing the old one.
            OSSData data = ossService.getOssData(bucket, "profile/image/" + userId + "_" + System.currentTimeMillis() + ".png");
            data.setData(pictureData, "raw/binary");
            // 开始上传
            data.uploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {

                    // SaveCallback methods run off the main thread, so results are sent to the
                    // handler to update views and flags on the UI thread.
                    Message msg = handler.obtainMessage(requestCode);
                    msg.arg1 = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("imageName", objectKey);
                    msg.setData(bundle);
                    msg.sendToTarget();

// 图片上传成功， 把当前图片更换，需要在主线程里面，否则不会有反应
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {

                    Message msg = handler.obtainMessage(requestCode);
                    msg.arg1 = 0;
                    msg.sendToTarget();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loadingToast.dismiss();

            // A setup error is reported as a failed upload so isUploadingPhoto is cleared and save
            // is allowed again.
            Message msg = handler.obtainMessage(requestCode);
            msg.arg1 = 0;
            msg.sendToTarget();
        }

    }

    protected void doCropPhoto(Uri uri) {
        try {
            // The crop result comes back under crop_requestcode and then follows the same
            // bitmap-and-upload path as the gallery result; an error building the intent is only
            // printed, leaving no crop started.
            Intent intent = CropImage.getSquareCropImageIntent(uri);
            startActivityForResult(intent, crop_requestcode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
