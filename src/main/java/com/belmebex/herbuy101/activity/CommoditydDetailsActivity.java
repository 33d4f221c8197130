/*
 * Shows one product's detail screen and its bottom bar of cart, buy, favorite and customer-chat
 * actions. On creation and on each new intent, the goods number from the intent is posted on a
 * pool thread to fetch details, and the shared callback dispatches every reply by its request code
 * (108 details, 132 add favorite, 133 remove favorite, 116 cart list). A details reply is stored
 * in data, the favorite button is restyled, and handler message 0 swaps in fresh slide fragments
 * built from the description image URLs. Most button actions check that data is non-null and
 * non-empty, so they do nothing until that first details reply has arrived. The cart badge is read
 * from MyApplication totals, choosing the guest or logged-in total by whether the stored "id" is
 * empty.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.SelectPicPopupWindow;
import com.belmebex.herbuy101.ShoppingCartProcess;
import com.belmebex.herbuy101.interfaceutil.PutShoppingAnimCartCallBack;
import com.belmebex.herbuy101.util.PutShopCartAnimUtil;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.verticalslide.DragLayout;
import com.belmebex.herbuy101.view.verticalslide.VerticalFragment1;
import com.belmebex.herbuy101.view.verticalslide.VerticalFragment3;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telromex.util.used.json.JsonMap;

public class CommoditydDetailsActivity extends AymActivity {
    /**
     * Posts the details and favorite requests; every reply goes to callback, which tells them
     * apart by request code.
     */
    private GetData getdata;
    private View layoutRight;
    private ListView menulistRight;
    private PopupWindow popRight;
    private DragLayout draglayout;
    private TextView comodityd_details_my_pictures_text;
    private ShoppingCartProcess scp;
    /**
     * Comes from the "GoodsNumber" intent extra, is replaced in onNewIntent, is sent as the key of
     * the details request and is passed to both fragments in their bundle.
     */
    private String goodsNumber;
    private VerticalFragment3 fragment3;
    /**
     * Local favorite flag; it is flipped as soon as the user acts, before the request returns, and
     * is overwritten from "IsFavorite" on every details reply.
     */
    private boolean isFavorite;
    private RelativeLayout rlTopBar;
    private VerticalFragment1 fragment1;
    /**图标旁边的数量显示*/
    private TextView put_cart_number;
    private TextView add_to_shopping_cart;
    private TextView buy_it_now;
    private TextView goods_sell_out;
    private LinearLayout ll_bottom;
    private TextView goods_shopping_cart_for_details;
    private TextView comodityd_details_custom_server;
    /**
     * Rebuilt from scratch by getList each time the title menu opens.
     */
    private  List<Map<String,Object>> list;
    /**
     * Holds the stored "id" read from sp; an empty string means no user is logged in. It is
     * re-read in getServerData, in the favorite click and in the details runnable.
     */
    private String userid ;
    private SelectPicPopupWindow menuWindow;
    //登录后的数量
    private String loginquantity;
    //没有登录时的数量
    private  String quantity;
    //商品id
    private int goodsInfoId;
    /**
     * Image that flies toward the cart icon in the add-to-cart animation; it is loaded from
     * getUrl.
     */
    private ImageView startview;
    /**
     * Latest details reply; null until the first 108 reply, and the gate for the cart, add, buy
     * and favorite actions.
     */
    private JsonMap<String,Object> data;
    /**
     * Set by putCallback when a fragment reports an image URL; it stays empty until then, so the
     * animation loads an empty URL before that.
     */
    private String getUrl = "";
    /**
     * Order matters here: initView must fill the view fields before listeners are attached, and
     * getdata must exist before getServerData queues the runnable that uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity01);
        // 友盟统计，单个事件统计
        UmengClickUtils.addEventClck(this,"ProductDetail");
        // The title's right icon is wired to onClick, whose btn_fun case opens the drop-down menu.
        initActivityTitle(R.string.commoditd_details_text, true,R.drawable.goods_infomation_ellipsis,onClick);
        goodsNumber = this.getIntent().getStringExtra("GoodsNumber");
        initView();
        getdata=new GetData(this);
        scp=new ShoppingCartProcess(this);
        comodityd_details_my_pictures_text.setOnClickListener(onClick);
        goods_shopping_cart_for_details.setOnClickListener(shoppingClick);
        add_to_shopping_cart.setOnClickListener(shoppingClick);
        buy_it_now.setOnClickListener(shoppingClick);
        comodityd_details_custom_server.setOnClickListener(shoppingClick);
        getServerData();
    }
    /**
     * Handles the bottom-bar buttons: cart, customer chat, add to cart and buy now.
     */
    View.OnClickListener shoppingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int shoppingid = v.getId();
            switch(shoppingid){
                // Refreshes both cart totals, records return page 3 and opens HomePageActivity;
                // the go-home menu item records 0 instead.
                case R.id.goods_shopping_cart_for_details://2   购物车
                    if(data!=null&&data.size()>0){
                        quantity =  MyApplication.getmApplication().getNoUserCartGoodsTotal();
                        loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
                        MyApplication.setReturnToTheHomePage(3);
                        JsonMap<String, Object> params = new JsonMap<String, Object>();
                        params.put("GoodsNumber", goodsNumber);
                        Intent intent=new Intent(mContext,HomePageActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Not gated on data, so chat can open before details load. It passes
                // HomePageActivity's settingid and groupName with an empty ChatParamsBody; a
                // return of 0 is logged as success and any other value is logged as an error code.
                case R.id.comodityd_details_custom_server:
                { // 创建对象典型配
                    chatparams = new ChatParamsBody();

                    // 启动点对点聊天
                    startChat = Ntalker.getInstance().startChat(CommoditydDetailsActivity.this, HomePageActivity.settingid, HomePageActivity.groupName, null, null, chatparams,false);
                    if (startChat == 0) {
                        Log.e("startChat", "打开聊窗成功");
                    } else {
                        Log.e("startChat", "打开聊窗失败，错误码:" + startChat);
                    }
                }
					/* 参数为：
					 * 	context：上下文， 
					 * 	settingid：接入id
					 * 	groupName: 技能组名称,如果未做分组，请传null
					 *  keyword：关键字,暂时无用，传null
					 *  title:页面title，传null
					 *  chatparams：为ChatParamsBody对象 ，可获取用户信息以及商品信息，无需传null
					 *  few：判断是否显示转文字按钮，传false
					 */
                    break;
                // No login check here; the popup is handed the handler so it can report the result
                // through messages 1 to 3.
                case  R.id.add_to_shopping_cart://添加到购物车
                    if(data!=null&&data.size()>0){
                        popUpOptionToBuyTheNumberOfBoxes(false);
                    }
                    break;

                // Buying needs a login: isLogin opens LogInActivity and returns false when no user
                // id is set, so the popup opens only for logged-in users.
                case  R.id.buy_it_now://立刻购买
                    if(data!=null&&data.size()>0){
                        if(isLogin()){
                            if(data!=null&&data.size()>0){
                                popUpOptionToBuyTheNumberOfBoxes(true);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Shared by both chat entry points (bottom bar and menu item 0); startChat keeps the last
     * return code.
     */
    ChatParamsBody chatparams=null;
    int startChat = 0;
    /**
     * Handles the title menu button and the favorite toggle.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id){
                case R.id.btn_fun:
                    initPop();
                    break;
                // The favorite toggle re-reads userid first; an empty id sends the user to login.
                // A favorited item asks for confirmation before removal. Otherwise the flag flips
                // at once and the add request runs, and the icon changes only when the 132 reply
                // reports success.
                case R.id.comodityd_details_my_pictures_text:
                    if(data!=null&&data.size()>0){
                        if("".equals(userid = sp.getString("id", ""))){
                            Intent login = new Intent(CommoditydDetailsActivity.this,LogInActivity.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(login);
                        }else {
                            if(isFavorite){
                                dialogCollect();
                            }else{
                                isFavorite = true;
                                loadingToast.dismiss();
                                ThreadPoolManager.getInstance().execute(addFavorite_Runnable);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Adds placeholder fragments so both slide pages exist at once; handler case 0 replaces them
     * when details arrive.
     */
    private void initView() {
        // 创建Fragment
        getSupportFragmentManager().beginTransaction()
                .add(R.id.first, new VerticalFragment1(this,putCallback))
                .add(R.id.second, fragment3 = new VerticalFragment3()).commit();
        // 设置回调
        DragLayout.ShowNextPageNotifier nextIntf = new DragLayout.ShowNextPageNotifier() {
            @Override
            public void onDragNext() {
                // Reads the fragment3 field when the drag happens, so it reaches whichever
                // instance case 0 installed last.
                fragment3.initView();
            }
        };
        // 设置监听
        draglayout = (DragLayout) findViewById(R.id.draglayout);
        draglayout.setNextPageListener(nextIntf);

        put_cart_number= (TextView) findViewById(R.id.put_cart_number);
        comodityd_details_my_pictures_text = (TextView) this.findViewById(R.id.comodityd_details_my_pictures_text);
        rlTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        add_to_shopping_cart = (TextView) findViewById(R.id.add_to_shopping_cart);
        goods_shopping_cart_for_details= (TextView) findViewById(R.id.goods_shopping_cart_for_details);
        comodityd_details_custom_server= (TextView) findViewById(R.id.comodityd_details_custom_server);
        ll_bottom= (LinearLayout) findViewById(R.id.ll_bottom);
        buy_it_now= (TextView) findViewById(R.id.buy_it_now);
        startview= (ImageView) findViewById(R.id.startview);
        goods_sell_out= (TextView) findViewById(R.id.goods_sell_out);
    }
    /**
     * Queues the details fetch, then sets the badge. An empty total hides it, and any other string
     * is shown as is, so "3" shows 3. The guest total is used when userid is empty and the
     * logged-in total otherwise.
     */
    private void getServerData(){
        getInitUrl();
        userid = sp.getString("id", "");
        //未登录时显示购物车内商品数量
        if("".equals(userid)){
            quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
            if(quantity.isEmpty()){
                put_cart_number.setVisibility(View.GONE);
            }else{
                put_cart_number.setVisibility(View.VISIBLE);
                put_cart_number.setText(quantity);
            }
        }else{
            //登录时显示购物车内商品数量
            loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
            if(loginquantity.isEmpty()){
                put_cart_number.setVisibility(View.GONE);
            }else{
                put_cart_number.setVisibility(View.VISIBLE);
                put_cart_number.setText(loginquantity);
            }
        }
    }
    /**
     * A new goods number replaces the old one and the whole load runs again; the old fragments
     * stay until the new 108 reply replaces them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        goodsNumber = intent.getStringExtra("GoodsNumber");
        getServerData();
    }
    @Override
    public void getInitUrl() {
        loadingToast.show();
        ThreadPoolManager.getInstance().execute(runnablecommoditydDetails);
    }
    /**
     * Dispatches each reply by its request code "what"; "index" carries the HTTP result status.
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        @Override
        public void response(JsonMap<String, Object> data, int what, int index) {
            System.out.println(data);
            // Only a successful status with a non-null body is handled; otherwise the toast shows
            // the body's "error_msg", or a generic message when the body is null.
            if(index == GetData.HTTP_RESULT_STATUES_SUCCESS && data != null){
                loadingToast.dismiss();
             // The reply is stored before assignmentText and message 0 because handler case 0
             // reads the data field, not the parameter.
             if(what == 108){
                    CommoditydDetailsActivity.this.data = data;
                    assignmentText(data);
                    handler.sendEmptyMessage(0);
                }else if(133==what){
                 if(data.getBoolean("IsSuccess")){
                     toast.showToast(getString(R.string.cancel_the_collection_success));
                     Drawable img_collect = getResources().getDrawable(R.drawable.goods_infomation_collect);
                     img_collect.setBounds(0, 0, img_collect.getMinimumWidth(), img_collect.getMinimumHeight());
                     comodityd_details_my_pictures_text.setCompoundDrawables(null,img_collect,null, null);
                     comodityd_details_my_pictures_text.setText(getString(R.string.collect));
                 }else{
                     toast.showToast(data.getString("ErrorMessage"));
                 }
                }else if(132==what){
                 if(data.getBoolean("IsSuccess")){
                     toast.showToast(getString(R.string.join_the_collection_success));
                     Drawable img_collect = getResources().getDrawable(R.drawable.goods_infomation_collect_two);
                     img_collect.setBounds(0, 0, img_collect.getMinimumWidth(), img_collect.getMinimumHeight());
                     comodityd_details_my_pictures_text.setCompoundDrawables(null,img_collect,null,null);
                     comodityd_details_my_pictures_text.setText(getString(R.string.favorited_boolean));
                 }else{
                     toast.showToast(data.getString("ErrorMessage"));
                 }
             }
            }else{
                toast.showToast(data != null ? data.getString("error_msg") : getString(R.string.error_msg));
            }
        }

        // Handles the 116 cart fetch queued by handler case 3. A non-empty list replaces both the
        // guest and the user cart beans with the converted list, then message 4 refreshes the
        // badge. An empty list changes nothing and sends no message.
        @Override
        public void responseList(List<JsonMap<String, Object>> data, int what,
                                 int index) {
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                if(what==116){
                    if (data != null && data.size() > 0) {
                        MyApplication.getmApplication().getCartNoUserBean().clear();
                        MyApplication.getmApplication().getShoppingCartHasUserBean().clear();
                        MyApplication.getmApplication().setShoppingCartHasUserBean(MyApplication.getmApplication().jsonMapListChangeBeanList(data));
                        handler.sendEmptyMessage(4);
                    }
                }
            } else {
                toast.showToast(getString(R.string.error_msg));
            }
        }

    };
    /**
     * Each popup gets a clone of data rather than the field itself. Buy mode calls setisUpperBound
     * first and passes true; cart mode passes the handler so results come back as messages. Both
     * are shown vertically centered against the commoditydDetailsActivity_pop view.
     */
    public void popUpOptionToBuyTheNumberOfBoxes(boolean isBuy){
        if(isBuy){
            SelectPicPopupWindow.setisUpperBound();
            JsonMap<String,Object> buydata = (JsonMap<String, Object>) data.clone();
            menuWindow = new SelectPicPopupWindow(CommoditydDetailsActivity.this, updatecart, buydata,true);
        }else{
            JsonMap<String,Object> cartdata = (JsonMap<String, Object>) data.clone();
            menuWindow = new SelectPicPopupWindow(CommoditydDetailsActivity.this, updatecart, cartdata,handler);
        }

        menuWindow.showAtLocation((View)CommoditydDetailsActivity.this.findViewById(R.id.commoditydDetailsActivity_pop), Gravity.CENTER_VERTICAL, 0, 0);
    }
    /**
     * Called by the popup after a cart update. islogin 0 takes the logged-in path: success
     * re-reads the user total and failure shows a toast. Any other value re-reads the guest total.
     * The badge itself is updated only through handler messages.
     */
    SelectPicPopupWindow.UpdateCart updatecart =  new SelectPicPopupWindow.UpdateCart() {
        @Override
        public void updateCartNumber(boolean IsSuccess,String ErrorMessage,int islogin) {
            if(islogin == 0){
                if(IsSuccess){
                    MyApplication.getmApplication().getUserCartGoodsTotal();
                }else{
                    toast.showToast("加入购物车失败!");
                }
            }else{
                MyApplication.getmApplication().getNoUserCartGoodsTotal();
            }
        }
    };
    /**
     * Checks getUserId_2 from MyApplication, not sp; an empty id opens login, reordered to the
     * front, and returns false.
     */
    public boolean isLogin(){
        boolean islogin = true;
        if("".equals(MyApplication.getmApplication().getUserId_2())){
            Intent login = new Intent(this,LogInActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(login);
            islogin = false;
            return islogin;
        }else{
            return islogin;
        }
    }
    /**
     * The neutral button keeps the favorite and does nothing. The positive button clears
     * isFavorite before the removal request is queued.
     */
    public void dialogCollect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.are_you_sure_you_cancel_to_collect_the_goods));
        builder.setNeutralButton(getString(R.string.continue_to_collect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.ShoppingCart_Dialog_queding),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isFavorite = false;
                        loadingToast.dismiss();
                        ThreadPoolManager.getInstance().execute(removeFavorite_Runnable);
                    }
                });
        builder.create().show();
    }

    /**
     * Styles the favorite button from "IsFavorite"; handler case 0 repeats the same styling right
     * after.
     */
    public void assignmentText(JsonMap<String, Object> data) {
        loadingToast.dismiss();
        isFavorite = data.getBoolean("IsFavorite");
        if(isFavorite){
            Drawable img_collect_yes = getResources().getDrawable(R.drawable.goods_infomation_collect_two);
            img_collect_yes.setBounds(0, 0, img_collect_yes.getMinimumWidth(), img_collect_yes.getMinimumHeight());
            comodityd_details_my_pictures_text.setCompoundDrawables(null,img_collect_yes,null,null);
            comodityd_details_my_pictures_text.setText(getString(R.string.favorited_boolean));

        }else{
            Drawable img_collect_no = getResources().getDrawable(R.drawable.goods_infomation_collect);
            img_collect_no.setBounds(0, 0, img_collect_no.getMinimumWidth(), img_collect_no.getMinimumHeight());
            comodityd_details_my_pictures_text.setCompoundDrawables(null,img_collect_no,null, null);
            comodityd_details_my_pictures_text.setText(getString(R.string.collect));
        }
    }
    /**
     * Fetches the logged-in user's cart with code 116 so responseList can rebuild the cart beans;
     * queued from handler case 3.
     */
    private Runnable get_Runnable = new Runnable() {

        @Override
        public void run() {
            try {
                mGetData.doPost(callback,"https://api.shop.example/Cart/Get/" + MyApplication.getmApplication().getUserId_2(), 116, true);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends userid and goodsInfoId, which handler case 0 sets from the details reply; the reply
     * arrives as code 133.
     */
    private Runnable removeFavorite_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("CustomerId", userid);
                params.put("GoodsInfoId", goodsInfoId);
                getdata.doPost(callback,"https://api.shop.example/Goods/RemoveFavorite/" +userid, params, 133);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    /**
     * Same body as the removal request but to AddFavorite, with the reply arriving as code 132.
     */
    private Runnable addFavorite_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("CustomerId", userid);
                params.put("GoodsInfoId", goodsInfoId);
                getdata.doPost(callback,"https://api.shop.example/Goods/AddFavorite/" +userid, params, 132);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    /**
     * Message codes: 0 details loaded, 1 guest add succeeded, 2 add failed, 3 logged-in add
     * succeeded, 4 cart list refreshed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Screen width is passed to the cart animation in cases 1 and 3.
            int mScreenWidth = 	getResources().getDisplayMetrics().widthPixels;
            switch (msg.what) {
                // Needs data set first; the 108 branch stores it before sending message 0.
                case 0:
                    goodsInfoId = data.getInt("GoodsInfoId");
                    isFavorite = data.getBoolean("IsFavorite");
                    if(isFavorite){
                        Drawable img_collect = getResources().getDrawable(R.drawable.goods_infomation_collect_two);
                        img_collect.setBounds(0, 0, img_collect.getMinimumWidth(), img_collect.getMinimumHeight());
                        comodityd_details_my_pictures_text.setCompoundDrawables(null,img_collect,null, null);
                        comodityd_details_my_pictures_text.setText(getString(R.string.favorited_boolean));

                    }else{
                        Drawable img_collect_yes = getResources().getDrawable(R.drawable.goods_infomation_collect);
                        img_collect_yes.setBounds(0, 0, img_collect_yes.getMinimumWidth(), img_collect_yes.getMinimumHeight());
                        comodityd_details_my_pictures_text.setCompoundDrawables(null,img_collect_yes,null,null);
                        comodityd_details_my_pictures_text.setText(getString(R.string.collect));
                    }

                    // Fresh fragments are built each load so the new bundle reaches them.
                    fragment3 = new VerticalFragment3();
                    fragment1 = new VerticalFragment1(CommoditydDetailsActivity.this,putCallback);
                    List<JsonMap<String, Object>> listjsonimg = data.getList_JsonMap("GoodsDescriptionList");
                    String imgurl1 ="";
                    String imgurl2 ="";
                    // imgurl1 is the first item's DescUrl. The second item's DescUrl is used only
                    // when its Description is non-null, so a one-item list leaves imgurl2 as "".
                    if(listjsonimg!=null&&listjsonimg.size()!=0){
                        imgurl1= listjsonimg.get(0).getString("DescUrl");
                    }
                    if(listjsonimg!=null&&listjsonimg.size()>1){
                        if(listjsonimg.get(1).getString("Description")!=null){
                            imgurl2= listjsonimg.get(1).getString("DescUrl");
                        }
                    }
                    // The same bundle object is given to both fragments.
                    Bundle bundle = new Bundle();
                    bundle.putString("imgurl1", imgurl1);
                    bundle.putString("imgurl2", imgurl2);
                    bundle.putString("goodsNumber", goodsNumber);
                    bundle.putString("userid", userid);
                    fragment3.setArguments(bundle);
                    fragment1.setArguments(bundle);
                    // 创建Fragment
                    getSupportFragmentManager().beginTransaction().replace(R.id.second, fragment3)
                            .replace(R.id.first, fragment1).commit();
                    break;

                // Guest success: animate startview into the cart, then show the guest total on the
                // badge.
                case 1:
                    startview.setVisibility(View.VISIBLE);
                    Picasso.with(CommoditydDetailsActivity.this).load(getUrl).into(startview);
                    PutShopCartAnimUtil animnoUserId = new PutShopCartAnimUtil(CommoditydDetailsActivity.this,goods_shopping_cart_for_details,startview,mScreenWidth,ll_bottom);
                    animnoUserId.setAnim();
                    quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
                    put_cart_number.setVisibility(View.VISIBLE);
                    put_cart_number.setText(quantity+"");
                    toast.showToast("成功加入购物车!");
                    break;
                // Failure only shows a toast; the badge is untouched.
                case 2:
                    toast.showToast("加入购物车失败!");
                    break;

                // Logged-in success animates now, but the badge and toast wait for the cart fetch
                // to finish and send message 4.
                case 3:
                    startview.setVisibility(View.VISIBLE);
                    Picasso.with(CommoditydDetailsActivity.this).load(getUrl).into(startview);
                    PutShopCartAnimUtil animhasuserId = new PutShopCartAnimUtil(CommoditydDetailsActivity.this,goods_shopping_cart_for_details,startview,mScreenWidth,ll_bottom);
                    animhasuserId.setAnim();
                    ThreadPoolManager.getInstance().execute(get_Runnable);
                    break;
                // Shows the logged-in total after responseList has replaced the cart beans.
                case 4:
                    put_cart_number.setVisibility(View.VISIBLE);
                    loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
                    put_cart_number.setText(loginquantity+"");
                    toast.showToast("成功加入购物车!");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Entry order must match the position switch in initPop: 0 is customer service and 1 is go
     * home.
     */
    public List<Map<String, Object>> getList() {
        list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("pic", R.drawable.conn_custom_server);
        map1.put("name",  getString(R.string.service));
        list.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("pic", R.drawable.goods_info_tohome);
        map2.put("name", getString(R.string.order_confirm_gohome));
        list.add(map2);

        return list;
    }
    /**
     * 初始化，一些监听也在这里
     */
    protected void initPop() {
        // A second tap while the menu is showing only closes it.
        if (popRight != null && popRight.isShowing()) {
            popRight.dismiss();
            return;
        } else {
            layoutRight = getLayoutInflater().inflate(
                    R.layout.pop_menulist_goods, null);
            menulistRight = (ListView) layoutRight.findViewById(R.id.menulist);
            // Binds each map's "pic" to iv_menuitem and its "name" to menuitem.
            SimpleAdapter listAdapter = new SimpleAdapter(CommoditydDetailsActivity.this, getList(),
                    R.layout.pop_menuitem_goods, new String[]{"pic", "name"},
                    new int[]{R.id.iv_menuitem, R.id.menuitem});
            menulistRight.setAdapter(listAdapter);
            menulistRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    switch (position) {
                        case 0:
                        {// 创建对象典型配
                            chatparams = new ChatParamsBody();

                            // 启动点对点聊天
                            startChat = Ntalker.getInstance().startChat(CommoditydDetailsActivity.this, HomePageActivity.settingid, HomePageActivity.groupName, null, null, chatparams,false);
                            if (startChat == 0) {
                                Log.e("startChat", "打开聊窗成功");
                            } else {
                                Log.e("startChat", "打开聊窗失败，错误码:" + startChat);
                            }
                        }
					/* 参数为：
					 * 	context：上下文，
					 * 	settingid：接入id
					 * 	groupName: 技能组名称,如果未做分组，请传null
					 *  keyword：关键字,暂时无用，传null
					 *  title:页面title，传null
					 *  chatparams：为ChatParamsBody对象 ，可获取用户信息以及商品信息，无需传null
					 *  few：判断是否显示转文字按钮，传false
					 */
                            break;
                        // Clears the task so HomePageActivity starts as the only activity, with
                        // return page 0.
                        case 1:
                            MyApplication.setReturnToTheHomePage(0);
                            Intent intent = new Intent(CommoditydDetailsActivity.this, HomePageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }

                    // Any item tap, including unknown positions, closes the menu.
                    if (popRight != null && popRight.isShowing()) {
                        popRight.dismiss();
                    }
                }
            });

            // The menu is twice as wide as btn_fun and wraps its content in height.
            popRight = new PopupWindow(layoutRight, btn_fun.getWidth() * 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0);
            popRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwindow_goods_inf));
            popRight.setAnimationStyle(R.style.AnimationFade);
            popRight.update();
            popRight.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popRight.setTouchable(true);
            popRight.setOutsideTouchable(true); // 非Touchmodal模式(非模式)
            popRight.setFocusable(true);
            int topBarHeight = rlTopBar.getBottom();
            // Shifted left by the button width plus 30 px. The vertical offset is a quarter of the
            // top bar's bottom minus the button height: a bottom of 120 and a height of 80 give
            // 10.
            popRight.showAsDropDown(btn_fun,-(btn_fun.getWidth()+30), (topBarHeight-btn_fun.getHeight())/4);

            // Touches outside the popup dismiss it and are consumed; all other touches pass
            // through.
            popRight.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popRight.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * The fragment reports the image URL for the animation and the stock state.
     */
    PutShoppingAnimCartCallBack putCallback = new PutShoppingAnimCartCallBack() {
        @Override
        public void putShopCart(String geturl) {
            getUrl = geturl;
        }

        @Override
        public void goodsStockQtyState(int goodsStockQtyState) {
            // State 2 hides add and buy and shows the sold-out label; any other value restores the
            // buttons.
            if(goodsStockQtyState==2){
                add_to_shopping_cart.setVisibility(View.GONE);
                buy_it_now.setVisibility(View.GONE);
                goods_sell_out.setVisibility(View.VISIBLE);
            }else{
                add_to_shopping_cart.setVisibility(View.VISIBLE);
                buy_it_now.setVisibility(View.VISIBLE);
                goods_sell_out.setVisibility(View.GONE);
            }
        }
    };
    //commoditydDetails
    private Runnable runnablecommoditydDetails = new Runnable() {

        @Override
        public void run() {
            try {
                // userid is re-read on the pool thread. CustomerId is added only when logged in
                // and is parsed as an int, so a non-numeric id throws and is caught below, which
                // dismisses the loading toast.
                userid = sp.getString("id", "");
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("GoodsNumber", goodsNumber);
                if(!"".equals(userid)){
                    params.put("CustomerId", Integer.parseInt(userid));
                }
                // The reply arrives in callback as code 108.
                getdata.doPost(callback,
                        "https://api.shop.example/Goods/GetByGoodsNumber/", params, 108);
            } catch (Exception e) {
                e.printStackTrace();
                loadingToast.dismiss();
            }
        }
    };
}
