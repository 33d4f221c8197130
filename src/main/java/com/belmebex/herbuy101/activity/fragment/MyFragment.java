/*
 * Shows the account page of the home screen. It inflates the layout, finds its views, wires click
 * handlers and switches between a logged-out panel and a user header. When a stored user id
 * exists, a thread-pool task posts a summary request with request code 122, and the shared
 * callback passes a successful reply to getSummary, which fills the nickname, avatar and
 * unpaid-count badges. Most entries that open user-specific screens first check the application's
 * user id and show a login prompt when it is empty. onResume repeats the login check, so the
 * header and badges refresh each time the page returns to the front.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.CollectionActivity;
import com.belmebex.herbuy101.activity.ConfigureRecipientActivity;
import com.belmebex.herbuy101.activity.FeeActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.HunderProgressActivity;
import com.belmebex.herbuy101.activity.MyCouponsActivity;
import com.belmebex.herbuy101.activity.MyMessageActivity;
import com.belmebex.herbuy101.activity.OtherAndLoginReg;
import com.belmebex.herbuy101.activity.ProductClassActivity;
import com.belmebex.herbuy101.activity.SetActivity;
import com.belmebex.herbuy101.activity.UserInfoActivity1;
import com.belmebex.herbuy101.activity.UserOrderList_New_Activity;
import com.belmebex.herbuy101.util.NetWorkHelper;
import com.belmebex.herbuy101.util.RoundImageView;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.GetData.ResponseCallBack;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * Holds every view reference as a field, so initView must run after the layout is inflated and
 * before any handler, refresh or summary callback touches a view.
 */
public class MyFragment extends Fragment {

    /**
     * Preferences file "sp_userinfo". determineWhetherTheLogin reads "id" from it to decide the
     * header, and getSummary writes the avatar path to it.
     */
    public SharedPreferences sp;
    private Activity mActivity;
    private GetData getdata = null;
    private LoadingDataDialogManager loadingToast = null;
    private ToastUtil toast;
    public RoundImageView my_account_img;
    private BitmapUtils bitmapUtils;
    private TextView my_order_red_pt;
    private TextView red_pt;
    private ImageView configure_recipient_red_sml_copy;
    public TextView loging_name, my_order, my_neighbors, configure_recipient;
    public TableRow i_got_the_message, my_favorite, coupon, the_freight_and_duties;
    public Button my_account_login;
    public ImageView update_contact_information, login_cart;
    public RelativeLayout userface_img, not_logged_in;
    public TableRow the_xiaoneng_custom_service;
    private View view;
    private MyApplication myApplication;

    public MyFragment() {
    }

    /**
     * Fills the helpers from KurarayFragment's shared instances. onCreateView replaces mActivity,
     * getdata, loadingToast and toast, so these values only matter until the view is created.
     */
    public MyFragment(HomePageActivity homePageActivity) {
        mActivity = homePageActivity;
        getdata = new GetData(mActivity);
        // Called before LOADINGTOAST and TOAST are read, presumably so those statics are set for
        // this activity.
        KurarayFragment.getFragmentMethod(mActivity);
        KurarayFragment.LOADINGTOAST.dismiss();
        loadingToast = KurarayFragment.LOADINGTOAST;
        toast = KurarayFragment.TOAST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the helpers from the attached activity, so the no-argument constructor works as
        // well as the one that takes HomePageActivity.
        mActivity = getActivity();
        getdata = new GetData(mActivity);
        loadingToast = LoadingDataDialogManager.init(mActivity);
        toast = ToastUtil.initToast(mActivity);

        // Must run before initView, which looks up every widget inside this view.
        view = inflater.inflate(R.layout.activity_my_account, null);
        sp = getActivity().getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
        initView();
        myApplication = MyApplication.getmApplication();
        // A View keeps one click listener. For my_account_img, configure_recipient and
        // the_xiaoneng_custom_service, the dedicated listeners set further down replace the shared
        // one, so the shared switch never sees taps on them.
        my_account_img.setOnClickListener(myAccountOnclick);
        update_contact_information.setOnClickListener(myAccountOnclick);
        the_xiaoneng_custom_service.setOnClickListener(myAccountOnclick);
        my_account_login.setOnClickListener(myAccountOnclick);
        my_order.setOnClickListener(myAccountOnclick);
        my_neighbors.setOnClickListener(myAccountOnclick);
        configure_recipient.setOnClickListener(myAccountOnclick);
        i_got_the_message.setOnClickListener(myAccountOnclick);
        my_favorite.setOnClickListener(myAccountOnclick);
        coupon.setOnClickListener(myAccountOnclick);
        the_freight_and_duties.setOnClickListener(myAccountOnclick);
        // Sets the first header state: the logged-out panel for an empty stored id, otherwise the
        // user header plus a summary fetch.
        determineWhetherTheLogin();

        /**
         *
         * 备注:点击收件人设置,没有登陆的弹出登录提示.
         *
         *
         */
        configure_recipient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isLogin reads the id held by the application, not the preference value
                // determineWhetherTheLogin checks, so the two can disagree briefly after a login
                // or logout.
                if (isLogin()) {
                    Intent configureRecipient = new Intent(mActivity, ConfigureRecipientActivity.class);
                    configureRecipient.putExtra("isclick", "1");
                    // Request code 1 and the "isclick" extra set to "1" are passed to the
                    // recipient screen; no result handling for code 1 appears in this class.
                    startActivityForResult(configureRecipient, 1);
                } else {
                    dialog();
                }
            }
        });

        /**
         *
         * 备注:点击头像,没有登陆的弹出登录提示
         */

        my_account_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first. With no network the toast shows and neither the
                // profile screen nor the login prompt opens.
                boolean IsNet = NetWorkHelper.isNetworkConnected(mActivity);
                Intent intent = new Intent();
                if (IsNet) {
                    if ("".equals(MyApplication.getmApplication().getUserId_2())) {
                        //未登陆
                        dialog();
                    } else {
                        intent.setClass(mActivity, UserInfoActivity1.class);
                        startActivity(intent);
                    }
                } else {
                    toast.showToast("网络状态异常!");
                }
            }

        });


        //客服聊天
        the_xiaoneng_custom_service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Creates a new parameter body on each tap and keeps it, with the return code, in
                // the fields declared near the callback.
                chatparams = new ChatParamsBody();
                startChat = Ntalker.getInstance().startChat(mActivity, HomePageActivity.settingid, HomePageActivity.groupName, null, null, chatparams, false);
                // A return of 0 is logged as the chat window opening; any other value is logged
                // with the code so failures can be traced in logcat.
                if (startChat == 0) {
                    Log.e("startChat", "打开聊窗成功");
                } else {
                    Log.e("startChat", "打开聊窗失败，错误码:" + startChat);
                }

            }
        });

        return view;
    }

    /**
     * Shows a modal "log in first" message. Both button handlers are empty, so either button just
     * closes the dialog through AlertDialog's default dismiss.
     */
    private void dialog() {
        Builder builder = new Builder(mActivity);
        builder.setMessage("请先登录");
        builder.setPositiveButton(this.getString(R.string.confirm_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNeutralButton(this.getString(R.string.temporarily_not_logout),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();

    }

    /**
     * Dispatches taps by view id. Entries guarded by isLogin open their screen only when the
     * application user id is non-empty and otherwise show the login prompt. Settings and fees open
     * without any check.
     */
    OnClickListener myAccountOnclick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            Intent intent = new Intent();
            switch (id) {
                case R.id.my_account_login_register:  //登录注册
                    intent.setClass(mActivity, OtherAndLoginReg.class);
                    startActivity(intent);
                    // Slides the login screen up from the bottom instead of the default activity
                    // transition; it has to follow startActivity to take effect.
                    mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    break;

                case R.id.update_contact_information:  //个人资料信息
                    intent.setClass(mActivity, SetActivity.class);
                    startActivity(intent);
                    break;

                case R.id.my_order:    //我的订单
                    if (isLogin()) {   //已登陆
                        intent.setClass(mActivity, UserOrderList_New_Activity.class);
                        startActivity(intent);
                    } else {
                        dialog();
                    }
                    break;
                case R.id.my_neighbors:  //我的团购

                    if (isLogin()) {   //已登陆
                        intent.setClass(mActivity, HunderProgressActivity.class);
                        startActivity(intent);
                    } else {
                        dialog();
                    }
                    break;

                case R.id.i_got_the_message:  //我的消息
                    if (isLogin()) {   //已登陆
                        intent.setClass(mActivity, MyMessageActivity.class);
                        startActivity(intent);
                    } else {
                        dialog();
                    }
                    break;
                case R.id.my_favorite:    //我的收藏
                    if (isLogin()) {   //已登陆
                        intent.setClass(mActivity, CollectionActivity.class);
                        startActivity(intent);
                    } else {
                        dialog();
                    }
                    break;

                case R.id.coupon:        //我的优惠券
                    if (isLogin()) {   //已登陆
                        intent.setClass(mActivity, MyCouponsActivity.class);
                        startActivity(intent);
                    } else {
                        dialog();
                    }
                    break;

                case R.id.the_freight_and_duties:  //运费,关税
                    intent.setClass(mActivity, FeeActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_fun:     //发现有趣的商品
                    intent.setClass(mActivity, ProductClassActivity.class);
                    break;

            }
        }
    };

    public void initView() {
        my_account_img = (RoundImageView) view.findViewById(R.id.my_account_img);
        // The meaning of type 1 is defined inside RoundImageView and is not visible here.
        my_account_img.setType(1);
        loging_name = (TextView) view.findViewById(R.id.loging_name);
        update_contact_information = (ImageView) view.findViewById(R.id.update_contact_information);
        my_account_login = (Button) view.findViewById(R.id.my_account_login_register);
        my_order = (TextView) view.findViewById(R.id.my_order);
        my_neighbors = (TextView) view.findViewById(R.id.my_neighbors);
        configure_recipient = (TextView) view.findViewById(R.id.configure_recipient);
        i_got_the_message = (TableRow) view.findViewById(R.id.i_got_the_message);
        my_favorite = (TableRow) view.findViewById(R.id.my_favorite);
        coupon = (TableRow) view.findViewById(R.id.coupon);
        the_freight_and_duties = (TableRow) view.findViewById(R.id.the_freight_and_duties);
        the_xiaoneng_custom_service = (TableRow) view.findViewById(R.id.the_xiaoneng_custom_service);
        userface_img = (RelativeLayout) view.findViewById(R.id.userface_img);
        not_logged_in = (RelativeLayout) view.findViewById(R.id.not_logged_in);
        my_order_red_pt = (TextView) view.findViewById(R.id.my_order_red_pt);
        red_pt = (TextView) view.findViewById(R.id.red_pt);
        configure_recipient_red_sml_copy = (ImageView) view.findViewById(R.id.configure_recipient_red_sml_copy);
    }


    /**
     * 返回"我的" 重新获取数据
     */
    @Override
    public void onResume() {
        // Clears any loading dialog left from a screen this page opened, before it checks login
        // state again.
        loadingToast.dismiss();
        // Runs on every return to this page, so a login or logout done on another screen updates
        // the header and refetches the summary.
        determineWhetherTheLogin();
        super.onResume();
    }


    /**
     * 判断是否登录
     */
    public void determineWhetherTheLogin() {
        // An absent key and a stored empty string both give "", which counts as logged out. For
        // example, after logout with id cleared, only the not_logged_in panel shows.
        String id = sp.getString("id", "");
        if ("".equals(id)) {
            not_logged_in.setVisibility(View.VISIBLE);
            userface_img.setVisibility(View.GONE);
        } else {
            not_logged_in.setVisibility(View.GONE);
            userface_img.setVisibility(View.VISIBLE);
            // The request runs on the pool thread, and the reply reaches getSummary through
            // callback with request code 122.
            ThreadPoolManager.getInstance().execute(getloginRunnable);  //获取用户汇总信息
        }
    }

    //查询用户汇总信息
    private Runnable getloginRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Uses the application's user id, not the preference id checked above, to build
                // the summary path.
                String id = MyApplication.getmApplication().getUserId_2();
                String path = "http://api.shop.example/Customer/GetSummary/" + id;
                // Request code 122 tags this call, and callback ignores successful replies with
                // any other code. It is posted with an empty body.
                getdata.post(callback, path, "", 122, false);

            } catch (Exception e) {
                e.printStackTrace();
                // On a failure before the request is sent, the loading dialog is dismissed so it
                // does not stay on screen.
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    private ResponseCallBack callback = new ResponseCallBack() {
        @Override
        public void response(JsonMap<String, Object> data, int requestCode,
                             int index) {
            // Any non-success index shows the reply's "error_msg" field. Note that getSummary uses
            // a different key, "ErrorMessage", for server-reported failures.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                if (122 == requestCode) {
                    Log.i("My", "MyAccountActivity=" + data);
                    System.out.println(data);
                    getSummary(data);
                }
            } else {
                toast.showToast(data.getString("error_msg"));
            }
        }

        // List-shaped responses are not used by this page, so the method does nothing.
        @Override
        public void responseList(List<JsonMap<String, Object>> data,
                                 int requestCode, int index) {

        }
    };

    /**
     * Written by the chat row's listener on each tap. startChat keeps the last return code, where
     * 0 was logged as success.
     */
    ChatParamsBody chatparams = null;
    int startChat = 0;

    /**
     * 判断是否登录
     */
    public boolean isLogin() {
        // Compares with "" only, so the id must be an empty string, not null, to mean logged out.
        String id = MyApplication.getmApplication().getUserId_2();
        if ("".equals(id)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 得到用户汇总信息
     */
    public void getSummary(JsonMap<String, Object> data) {

        // Hides the loading dialog first, so it closes whether the summary reports success or
        // failure.
        loadingToast.dismiss();
        if (data.getBoolean("IsSuccess")) {
            String name = data.getString("Nickname", "");
            // The literal text "null" in the reply is treated as no nickname, so the label is
            // blanked and does not show the word.
            if ("null".equals(name))
                name = "";
            loging_name.setText(name);
            String imagepath = data.getString("ImagePath");
            Editor edit = sp.edit();
            // The avatar path is stored even when it is null or "null", overwriting any earlier
            // saved value.
            edit.putString("imagepath", imagepath);
            edit.commit();
            // Skips loading when the path is missing or the text "null", leaving the current image
            // in place.
            if (imagepath != null && !"null".equals(imagepath)) {
                bitmapUtils = new BitmapUtils(mActivity.getApplicationContext());
                bitmapUtils.configDefaultLoadingImage(R.drawable.profile_image_196);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.profile_image_196);
                // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving avatar memory
                // at the cost of alpha. The max size is the screen size scaled down by 3, so a
                // 1080×1920 screen caps decoding at 360×640.
                bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
                bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mActivity).scaleDown(3));
                bitmapUtils.display(my_account_img, imagepath);
            }
            int unpaidgroupbuyingcount = data.getInt("UnpaidGroupBuyingCount");
            if (unpaidgroupbuyingcount > 0) {
                red_pt.setVisibility(View.VISIBLE);
                // Caps the badge text at two digits: 7 gives "7", 99 gives "99", and 150 gives
                // "99+". Zero or a negative count hides the badge instead.
                red_pt.setText(unpaidgroupbuyingcount > 99 ? "99+" : "" + unpaidgroupbuyingcount);
            } else {
                red_pt.setVisibility(View.GONE);
            }
            int unpaidordercount = data.getInt("UnpaidOrderCount");
            if (unpaidordercount > 0) {
                my_order_red_pt.setVisibility(View.VISIBLE);
                my_order_red_pt.setText(unpaidordercount > 99 ? "99+" : "" + unpaidordercount);
            } else {
                my_order_red_pt.setVisibility(View.GONE);
            }
            // This count only toggles a dot with no number, so 1 and 20 look the same.
            int unfinishedaddresscount = data.getInt("UnfinishedAddressCount");
            if (unfinishedaddresscount > 0) {
                configure_recipient_red_sml_copy.setVisibility(View.VISIBLE);
            } else {
                configure_recipient_red_sml_copy.setVisibility(View.GONE);
            }

        } else {
            // Reached when "IsSuccess" is false. The server's message is shown, and the header
            // keeps whatever it displayed before.
            toast.showToast(data.getString("ErrorMessage"));
        }
    }

}
