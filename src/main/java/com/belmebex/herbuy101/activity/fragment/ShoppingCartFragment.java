/*
 * Shows the shopping cart as a fragment: each onStart loads items either from the guest cart kept
 * in MyApplication (no stored user id) or from the server's cart check request (user id present).
 * Both paths flatten the items into one CartItemBean list and bind it through setCartAdapter to
 * ShoppingCartAdapterNew. The adapter reports selection, quantity edits and deletions back through
 * its CheckedCallBack, which updates the select-all box, the total label and the checkout/delete
 * buttons, and fires the update or delete requests. A one-second Timer posts message 1 to mHandler
 * so the visible rows refresh their countdown, and the same handler finishes deletes on messages
 * 161 and 118. Fields such as delete, position, deletecode and statu carry state from a dialog
 * click into a request callback, so they must be set before deleteDataBean runs.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.OtherAndLoginReg;
import com.belmebex.herbuy101.activity.ShoppingCartActivity;
import com.belmebex.herbuy101.adapter.ShoppingCartAdapter;
import com.belmebex.herbuy101.adapter.ShoppingCartAdapterNew;
import com.belmebex.herbuy101.bean.CartCheckResponseBean;
import com.belmebex.herbuy101.bean.CartDeleteResponseBean;
import com.belmebex.herbuy101.bean.CartItemBean;
import com.belmebex.herbuy101.bean.CartUpDateResponseBean;
import com.belmebex.herbuy101.util.OKHttpUtilManager;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.HttpConn;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * 购物车的fragment页面的方法
 */
public class ShoppingCartFragment extends Fragment {
    private View view,view1;
    private Button shopping_cart_item_checkout, shopping_cart_item_delete, shopping_cart_home_buy;
    private CheckBox shopping_cart_checkbox;
    private TextView shopping_cart_item_fuhao, param_float_goods_number;
    private boolean isChecked = true;// 用于全选按钮状态
    private double totalPrice = 0;// 总价
    private TextView cart_number, alter_bottom;// 定义首页购物车图标上的数如商品数量以及编辑商品数量的文字
    private ListView shopping;// listView列表
    private RelativeLayout shopping_cart_layout;// 有商品时显示的布局
    private LinearLayout shopping_cart_no_data;// 购物车为空时显示的布局
    private ShoppingCartAdapter shoppingcartadapter;// 填充适配器
    /**
     * Row list used for index lookups; after setCartAdapter it is the same list object as
     * cartItemBeanList, and mHandler sums its quantities for the cart badge.
     */
    private List<CartItemBean> shoppingDelecteBean;
    private List<JsonMap<String, Object>> data_showProductList;// 填充数据源
    private String id, shoppinggoodsNumber, deletegoodsNumber;// 用户登录与否判定的id
    private Activity mActivity;
    /**
     * delete holds the goods price id sent as DeleteIdStr for a single delete; deletecode is 0 on
     * the long-press path and -1 on the adapter callback paths, and deleteDataBean and
     * deletDataSavedShoppingCartDataBean remove by position only when it is 0; max is what
     * getValidListSize returns.
     */
    private int delete, shoppinggoodsPriceId, shoppingquantity, position, itemPosition, deletecode = 0, max;
    /**
     * delete_all is filled by deleteShoppingCartAllDataBean and sent as DeleteIdStr by
     * locationCartDataBean.
     */
    private String quantity, loginquantity, delete_all;// 未登录与登录时的购物车商品数量,以逗号隔开的待删除商品价格id
    // 控制按钮编辑和完成的状态
    private boolean sun, judge = true, isbutton = false;
    protected BitmapUtils bitmapUtils;
    /**
     * uploadBean, shoppingquantity, itemPosition and sun are stored by uploadThePurchaseQuantity
     * so the alterQuantityBean callback can read them when the response arrives.
     */
    private CartItemBean uploadBean;
    private JsonMap<String, Object> upload;
    /**
     * Created in onStart and again in setCartAdapter, and cancelled in onStop; each tick sends
     * message 1 to mHandler.
     */
    private Timer timer;
    private TimerTask timerTask;
    private GetData getdata;
    /**
     * 加载进度对话框
     */

    private LoadingDataDialogManager loadingToast;
    protected HttpConn conn;

    private MyApplication myApplication;//应用程序

    /**
     * 缓存
     */
    public SharedPreferences sp;//缓存

    /**
     * Runs on the thread that created the fragment, so TimerTask ticks and delete completions can
     * safely touch views from here; message 1 refreshes countdowns, 161 finishes a bulk or guest
     * delete and 118 finishes a single server delete.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 购物车商品总数
            int number = 0;
            // The total is counted before the switch on msg.what so that 161 and 118 can show it
            // on the badge, e.g. quantities 2 and 3 give "5".
            for (int i = 0; i < shoppingDelecteBean.size(); i++) {
                CartItemBean bean = shoppingDelecteBean.get(i);
                number +=bean.getQuantity();
            }
            //商品倒计时
            if (msg.what == 1) {
                // Skips ticks that arrive before any list has been bound or after the list has
                // become empty.
                if (cartAdapterNew != null && cartItemBeanList != null && cartItemBeanList.size() > 0) {
                    //计算可见条目的范围(整个数据集中的显示index)
                    int first = shopping.getFirstVisiblePosition();
                    int last = shopping.getLastVisiblePosition();

                    //根据以上范围，这里开始计算范围内可见条目的索引
                    int visible_count = last - first;
                    // getChildAt counts from the first visible row, so child i stands for adapter
                    // position first + i; with first 3 and last 6 the loop reads children 0 to 3
                    // for positions 3 to 6, which is why the bound is inclusive.
                    for (int i = 0; i <= visible_count; i++) {
                        // 获取ListView当中子View
                        View view = shopping.getChildAt(i);
                        if (view != null) {
                            // Rows that are not built by ShoppingCartAdapterNew, or not yet
                            // tagged, have a null holder and are skipped.
                            ShoppingCartAdapterNew.ShoppingCart shoppingCart_holder = (ShoppingCartAdapterNew.ShoppingCart) view.getTag();
                            if (shoppingCart_holder != null) {
                                cartAdapterNew.updateTime(shoppingCart_holder, first + i);
                            }
                        }
                    }
                }

            } else if (msg.what == 161) {
                // After a bulk or guest delete the adapter is switched back on with isBotton(true)
                // before the badge is updated.
                toast.showToast("删除成功！");
                // 有数据的时候编辑按钮才可以使用
                cartAdapterNew.isBotton(true);
                // ShoppingCart值控制
                ShoppingcartIconToHide("" + number);
                // 删除数量为0所有商品数量隐藏
                if (number <=0) {
                    // With nothing left the badge is hidden and emptyTheShoppingCartPageBean
                    // decides from the stored totals whether to show the empty layout.
                    ShoppingcartIconToHide("");
                    emptyTheShoppingCartPageBean();
                }

            } else if (msg.what == 118) {
                // Sent by the logged-in single delete in deleteDataBean once the server list has
                // been rebound.
                toast.showToast("删除成功！");

                // ShoppingCart值控制
                ShoppingcartIconToHide("" + number);

                // 删除数量为0所有商品数量隐藏
                if (number <=0) {
                    // ShoppingCart值控制
                    ShoppingcartIconToHide("");
                    // Same empty check as for 161, run only when the summed quantity is zero or
                    // less.
                    emptyTheShoppingCartPageBean();
                }

            }
        }

        ;
    };
    private ToastUtil toast;
    private MyListener myListener;
    /**
     * 1 for deletes started by the adapter, 2 after a long-press confirm; the single-delete
     * callback resets it to 1.
     */
    private int statu = 1;
    private List<CartItemBean> cartItemBeanList;
    private ShoppingCartAdapterNew cartAdapterNew;
    private ViewPager mViewPager;

    /**
     * No-argument constructor; with it, onCreateView and onStart obtain the activity, badge, toast
     * and loading dialog themselves.
     */
    public ShoppingCartFragment() {

    }

    /**
     * Stores the pager, badge view and activity, then takes the shared loading dialog and toast
     * after KurarayFragment.getFragmentMethod has prepared them; the dialog is dismissed so no
     * spinner is left showing.
     */
    public ShoppingCartFragment(HomePageActivity homePageActivity,
                                ViewPager mViewPager, TextView cart_number) {
        this.mViewPager = mViewPager;
        this.cart_number = cart_number;
        this.mActivity = homePageActivity;
        getdata = new GetData(mActivity);
        KurarayFragment.getFragmentMethod(mActivity);
        KurarayFragment.LOADINGTOAST.dismiss();
        loadingToast = KurarayFragment.LOADINGTOAST;
        toast = KurarayFragment.TOAST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned from getActivity so that both constructors leave mActivity pointing at the
        // hosting activity.
        mActivity = getActivity();
        // The badge lives in the activity's layout, not in this fragment's view, so it is looked
        // up there.
        cart_number = (TextView) mActivity.findViewById(R.id.cart_number);
        toast = ToastUtil.initToast(mActivity);
        // Inflated without a parent; initView must run right after this, because every listener
        // below needs the views it finds.
        view = inflater.inflate(R.layout.activity_shopping_cart, null);
        myApplication = MyApplication.getmApplication();
        initView();
        // 去结算
        shopping_cart_item_checkout.setOnClickListener(shoppingcart);
        // 删除选中商品
        shopping_cart_item_delete.setOnClickListener(shoppingcart);
        // 全选
        shopping_cart_checkbox.setOnClickListener(shoppingcart);
        // 完成与编辑
        alter_bottom.setOnClickListener(shoppingcart);
        // 设置全选默认状态
        shopping_cart_checkbox.setChecked(true);

        shopping.setOnItemClickListener(can_settle_goods_click);
        shopping.setOnItemLongClickListener(longclick);
        return view;
    }

    @Override
    public void onStart() {
        // Read on every start so a login or logout done elsewhere picks the right branch below; an
        // empty id means no user.
        sp = getActivity().getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
        id = sp.getString("id", "");
        // Falls back to the shared dialog when the no-argument constructor left this field null.
        if (loadingToast == null) {
            loadingToast = KurarayFragment.LOADINGTOAST;
        }
        // Dismissed later by setCartAdapter or by the empty-cart branch of the login response.
        loadingToast.show();
        /**
         * 判断是否登录或者没有登录时刚进来的状态全选的判定
         */
        if ("".equals(id)) {//没有登录
            // The guest path reads local data and finishes synchronously; the login path returns
            // at once and fills the list in its callback.
            notLoginCartCheckData();
        } else if (!"".equals(id)) {//登录后
            loginCartCheckData();
        }
        // Created lazily because goToOrderCheck posts the checkout request through it.
        if (conn == null) {
            conn = new HttpConn(mActivity);
        }
        // 设置倒计时
        if (cartAdapterNew != null && cartItemBeanList != null && cartItemBeanList.size() > 0) {
            try {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                };
                timer = new Timer();
                timer.schedule(timerTask, 1000, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * acitivity显示购物车数量
     *
     * @param number
     */
    public void ShoppingcartIconToHide(String number) {
        // An empty string hides the badge; any other value must parse as an integer.
        if ("".equals(number)) {
            cart_number.setVisibility(View.GONE);
        } else {
            // Counts above 9 are shortened, e.g. 12 shows "9+" while 9 shows "9".
            if (Integer.parseInt(number) > 9) {
                cart_number.setText("9+");
            } else {
                cart_number.setText(number);
            }
            cart_number.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消计时器
        if (timer != null) {
            // Both the task and the timer are cancelled and set to null, so the next onStart or
            // setCartAdapter creates fresh ones.
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
        // 所有参数都返回原来的状态
        alter_bottom.setText(getString(R.string.shopping_cart_item_compile));
        isbutton = false;
        judge = true;
        shopping_cart_item_checkout.setVisibility(View.VISIBLE);
        shopping_cart_item_delete.setVisibility(View.GONE);

    }

    /**
     * Looks up every control inside the fragment's own inflated view; onCreateView calls this
     * before it attaches any listener.
     */
    public void initView() {
        shopping_cart_layout = (RelativeLayout) view
                .findViewById(R.id.shopping_cart_layout);
        shopping_cart_no_data = (LinearLayout) view
                .findViewById(R.id.shopping_cart_no_data);
        shopping_cart_home_buy = (Button) view
                .findViewById(R.id.shopping_cart_home_buy);
        shopping = (ListView) view.findViewById(R.id.listview_shopping);
        shopping_cart_checkbox = (CheckBox) view
                .findViewById(R.id.shopping_cart_checkbox);
        param_float_goods_number = (TextView) view
                .findViewById(R.id.param_float_goods_number);
        shopping_cart_item_checkout = (Button) view
                .findViewById(R.id.shopping_cart_item_checkout);
        shopping_cart_item_delete = (Button) view
                .findViewById(R.id.shopping_cart_item_delete);
        alter_bottom = (TextView) view.findViewById(R.id.alter_bottom);
        shopping_cart_item_fuhao = (TextView) view
                .findViewById(R.id.shopping_cart_item_fuhao);

    }

    /**
     * Rebinds the list: sums the quantities for the badge, switches between the list and the empty
     * layout, builds a new adapter and starts the countdown timer.
     */
    private void setCartAdapter(List<CartItemBean> changeCartData) {
        int number = 0;

        // Quantities are summed, not rows, e.g. two rows with 2 and 3 units give a badge of "5".
        for (int i = 0; i < changeCartData.size(); i++) {
            CartItemBean bean = changeCartData.get(i);
            number += bean.getQuantity();
        }
        // A list whose quantities sum to zero is treated as empty even if it still has rows.
        if (number == 0) {
            ShoppingcartIconToHide("");
            showEmptyView();
        } else {
            ShoppingcartIconToHide("" + number);
            shopping_cart_layout.setVisibility(View.VISIBLE);
            shopping_cart_no_data.setVisibility(View.GONE);
        }
        // Both fields now refer to the same list object that was passed in, so a removal through
        // either one is seen through the other.
        shoppingDelecteBean = changeCartData;
        cartItemBeanList = changeCartData;
        loadingToast.dismiss();
        // The callbacks below are the adapter's only channel back into this fragment for
        // selection, quantity and delete events.
        cartAdapterNew = new ShoppingCartAdapterNew(mActivity, changeCartData, sp, new ShoppingCartAdapterNew.CheckedCallBack() {
            @Override
            public void isChecked(double amount, List<CartItemBean> selectData, int itemPosition) {
                // Select-all is ticked only when every entry the adapter reports has its select
                // flag set.
                isChecked = true;
                for (CartItemBean bean : selectData) {
                    if (!bean.getSelect()) {
                        isChecked = false;
                        break;
                    }
                }
                // 没有可选商品时取消全选
                int size = cartAdapterNew.getSelectData().size();
                // An empty selection result always clears the select-all box.
                if (size == 0) {
                    isChecked = false;
                }
                shopping_cart_checkbox.setChecked(isChecked);

                //结算
                settlementAmount(amount);
                // A zero amount shows a disabled checkout button, even in edit mode.
                if (amount == 0) {
                    shopping_cart_item_checkout.setVisibility(View.VISIBLE);
                    shopping_cart_item_delete.setVisibility(View.GONE);
                    shopping_cart_item_checkout.setBackgroundResource(R.drawable.checkout_disable);
                    shopping_cart_item_checkout.setClickable(false);
                } else {
                    //编辑
                    if (isbutton) {
                        shopping_cart_item_checkout.setVisibility(View.GONE);
                        shopping_cart_item_delete.setVisibility(View.VISIBLE);
                    } else {
                        shopping_cart_item_checkout.setVisibility(View.VISIBLE);
                        shopping_cart_item_delete.setVisibility(View.GONE);
                        shopping_cart_item_checkout.setBackgroundResource(R.drawable.confirm_order);
                        shopping_cart_item_checkout.setClickable(true);
                    }
                }

            }

            @Override
            public void deleAlterNumber(int goodsPriceId, boolean isJudge, List<CartItemBean> itemDatas, int positions) {
                // 删除商品或者点加减商品的时候弹出的时候的判定
                deletecode = -1;
                delete = goodsPriceId;
                // Read before the row is removed, since the index would point at the next item
                // afterwards.
                deletegoodsNumber = itemDatas.get(positions).getGoodsNumber();
                deleteDataBean(positions, deletegoodsNumber);
                // The row is dropped from the adapter's list after the delete has been started
                // with its goods number.
                itemDatas.remove(positions);
            }

            @Override
            public void uploadThePurchaseQuantity(int goodsPriceId, int quality, CartItemBean itemDatas,
                                                  int positions, boolean suns) {
                // 控制加法和减法的,指向购买数量的id goodsNumber
                shoppinggoodsPriceId = goodsPriceId;
                shoppingquantity = quality;
                uploadBean = itemDatas;
                itemPosition = positions;
                sun = suns;
                // Sends the new quantity to the server; the adapter row changes only when the
                // server reports success.
                alterQuantityBean(goodsPriceId, quality);
            }

            @Override
            public void deleteShoppingCartData(final int goodsPriceId, final String goodsNumber,
                                               final List<CartItemBean> mData, final int positions) {
                // Per-row delete button: deletecode -1 keeps deleteDataBean from removing by
                // position itself.
                deletecode = -1;
                // 商品删除中的判定删除
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity);
                builder.setTitle(getString(R.string.ShoppingCart_Dialog_title));
                builder.setMessage(getString(R.string.ShoppingCart_Dialog));
                builder.setPositiveButton(
                        getString(R.string.ShoppingCart_Dialog_queding),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Captured final values are copied into fields read by
                                // deleteDataBean and by its server callback.
                                delete = goodsPriceId;
                                shoppinggoodsNumber = goodsNumber;
                                deleteDataBean(positions, goodsNumber);
                               // Rebinds the current list at once, before the server answers, so
                               // the row disappears for the user.
                               setCartAdapter(shoppingDelecteBean);
                                cartAdapterNew.notifyDataSetChanged();
                                // Recounts the badge from the list after the rebind; an empty list
                                // hides it.
                                if (shoppingDelecteBean != null && shoppingDelecteBean.size() == 0) {
                                    ShoppingcartIconToHide("");
                                } else {
                                    int number = 0;
                                    for (int i = 0; i < shoppingDelecteBean.size(); i++) {
                                        CartItemBean bean = shoppingDelecteBean.get(i);
                                        number += bean.getQuantity();
                                    }
                                    ShoppingcartIconToHide("" + number);
                                }
                            }
                        });
                builder.setNeutralButton(
                        getString(R.string.ShoppingCart_Dialog_quxiao),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        });
                builder.create().show();
            }
        });
        // The adapter is replaced on every load, so anything holding the old adapter stops seeing
        // updates.
        shopping.setAdapter(cartAdapterNew);
        cartAdapterNew.notifyDataSetChanged();
        //默认第一次显示
        param_float_goods_number.setText(" " + cartAdapterNew.shoppingSUM() + " ");

        // Each bind schedules a timer ticking every 1000 ms after a 1000 ms delay.
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            };
            timer = new Timer();
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 购物车的网络请求转换成所需要的标准数据
     *
     * @param quickCheckoutStatus
     * @return
     */
    private List<CartItemBean> changeCartData(CartCheckResponseBean quickCheckoutStatus) {
        // Flattens the server response into one list in a fixed order: valid (type 1), out of
        // stock (2), expired (3), coming (4) and invalid (5).
        List<CartItemBean> list = new ArrayList<>();
        List<CartCheckResponseBean.ValidListBean> validList = quickCheckoutStatus.getValidList();
        if (validList != null) {
            for (int i = 0; i < validList.size(); i++) {
                CartCheckResponseBean.ValidListBean bean = validList.get(i);
                bean.setGoodsType(1);
                // Only valid items start selected; items from the other groups are added with
                // their select flag as the response set it.
                bean.setSelect(true);
                list.add(bean);
            }
        }

        // Each group is optional; a null group is skipped rather than treated as an error.
        List<CartCheckResponseBean.StockoutListBean> stockoutList = quickCheckoutStatus.getStockoutList();
        if (stockoutList != null) {
            for (int i = 0; i < stockoutList.size(); i++) {
                CartCheckResponseBean.StockoutListBean bean = stockoutList.get(i);
                bean.setGoodsType(2);
                list.add(bean);
            }
        }

        List<CartCheckResponseBean.ExpireListBean> ExpireListBean = quickCheckoutStatus.getExpireList();
        if (ExpireListBean != null) {
            for (int i = 0; i < ExpireListBean.size(); i++) {
                CartCheckResponseBean.ExpireListBean bean = ExpireListBean.get(i);
                bean.setGoodsType(3);
                list.add(bean);
            }
        }

        List<CartCheckResponseBean.CommingListBean> CommingListBean = quickCheckoutStatus.getCommingList();
        if (CommingListBean != null) {
            for (int i = 0; i < CommingListBean.size(); i++) {
                CartCheckResponseBean.CommingListBean bean = CommingListBean.get(i);
                bean.setGoodsType(4);
                list.add(bean);
            }
        }

        List<CartCheckResponseBean.InvalidListBean> InvalidListBean = quickCheckoutStatus.getInvalidList();
        if (InvalidListBean != null) {
            for (int i = 0; i < InvalidListBean.size(); i++) {
                CartCheckResponseBean.InvalidListBean bean = InvalidListBean.get(i);
                bean.setGoodsType(5);
                list.add(bean);
            }
        }

        return list;
    }

    /**
     * 去结算
     */
    private void goToOrderCheck() {
        // The request is built off the calling thread, on the shared thread pool.
        ThreadPoolManager.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Drops unselected entries; after a removal i becomes -1, so the loop
                            // restarts from index 0, e.g. [selected, unselected, selected] removes
                            // index 1 and rescans from the start.
                            List<CartItemBean> selectCartItemBeans = cartAdapterNew.getSelectData();
                            for (int i = 0; i < selectCartItemBeans.size(); i++) {
                                boolean select = selectCartItemBeans.get(i).getSelect();
                                if (!select) {
                                    selectCartItemBeans.remove(i);
                                    i = -1;
                                }
                            }

                            List<NameValuePair> params = new ArrayList<>();
                            // The selected rows are sent as one Gson-serialized JSON array in the
                            // form field "Json".
                            params.add(new BasicNameValuePair("Json", new Gson().toJson(selectCartItemBeans)));

                            // Tag 120 is passed with the request and checked again in the callback
                            // before moving on.
                            conn.goPost(new GetData.ResponseCallBack() {
                                            @Override
                                            public void response(JsonMap<String, Object> settlementPageData, int what, int index) {
                                                // Only a successful status with a non-null body
                                                // closes the loading dialog and continues.
                                                if (GetData.HTTP_RESULT_STATUES_SUCCESS == index && settlementPageData != null) {
                                                    // 关闭加载对话框
                                                    loadingToast.dismiss();
                                                    // 可以结算时跳转到下单页面
                                                    if (120 == what) {
                                                        // If any group in the response besides valid items
                                                        // is non-empty, settlementPageValueJudgment opens
                                                        // ShoppingCartActivity instead of the order page.
                                                        if (settlementPageValueJudgment(settlementPageData)) {
                                                            Intent intent = new Intent(
                                                                    mActivity,
                                                                    AddOrderActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            // The checkout data travels through the application
                                                            // object, not the intent; only the flag "msg1" is
                                                            // set on the intent.
                                                            MyApplication.getmApplication().setAddorderdata(settlementPageData);
                                                            intent.putExtra("msg1", 1);
                                                            startActivity(intent);
                                                        }
                                                    }


                                                }
                                            }

                                            @Override
                                            public void responseList(
                                                    List<JsonMap<String, Object>> data,
                                                    int what, int index) {

                                            }
                                        }, "http://api.shop.example/Order/Check/" + id,
                                    params, 120);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            loadingToast.dismiss();
                        }
                    }
                });
    }


    /**
     * 没有登录的时候的判定
     */
    private void notLoginCartCheckData() {
        //判定没有登录的时候的商品保存判定
        List<CartItemBean> cartNoUserBean = myApplication.getCartNoUserBean();
        // Guest items all count as valid and selected, matching what changeCartData does for the
        // valid group.
        for (CartItemBean bean : cartNoUserBean) {
            bean.setGoodsType(1);
            bean.setSelect(true);
        }
        shoppingDelecteBean = cartNoUserBean;
        setCartAdapter(cartNoUserBean);
        int number = 0;
        totalPrice = 0;// 总金额
        if (cartNoUserBean.size() > 0) {
            for (int i = 0; i < cartNoUserBean.size(); i++) {
                // number holds one row's quantity at a time; the total adds quantity times price,
                // e.g. 2 × 10.0 plus 1 × 5.5 gives 25.5.
                number = cartNoUserBean.get(i).getQuantity();
                double price = cartNoUserBean.get(i).getPrice();
                totalPrice = totalPrice + number * price;
            }
        }
        // The label is set after setCartAdapter so it shows the total of the list just bound.
        settlementAmount(totalPrice);
    }

    /**
     * 登录状态下的
     */
    private void loginCartCheckData() {
        try {
            // Posts to the cart check request with the stored user id; the list is built and bound
            // in the callback.
            OKHttpUtilManager.getInstance().postForm(mActivity, "http://api.shop.example/Cart/Check/" + id, CartCheckResponseBean.class, new OKHttpUtilManager.DataCallback<CartCheckResponseBean>() {
                @Override
                public void getData(CartCheckResponseBean cartCheckResponseBean) {
                    if (cartCheckResponseBean != null) {

                        // The total covers valid items only; totalPrice keeps its old value if the
                        // valid group is missing.
                        if (cartCheckResponseBean.getValidList() != null) {
                            List<CartCheckResponseBean.ValidListBean> validList = cartCheckResponseBean.getValidList();
                            int number = 0;
                            int size = cartCheckResponseBean.getValidList().size();
                            totalPrice = 0;
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    number = validList.get(i).getQuantity();
                                    double price = validList.get(i).getPrice();
                                    totalPrice = totalPrice + number * price;
                                }
                            }
                        }

                        // The response is flattened and bound before the total is written to the
                        // label.
                        List<CartItemBean> changeCartData = changeCartData(cartCheckResponseBean);
                        setCartAdapter(changeCartData);
                        settlementAmount(totalPrice);
                    } else {
                        // A null response runs the empty check and closes the loading dialog.
                        emptyTheShoppingCartPageBean();
                        loadingToast.dismiss();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改购物车中商品的购买数量
     */
    public void alterQuantityBean(int id, int quantity) {
        // The dialog is closed before the request; the user id comes straight from preferences
        // under the same key as the id field.
        loadingToast.dismiss();
        String userId = sp.getString("id", "");
        HashMap<String, String> params = new HashMap<>();
        // Both values are sent as strings, e.g. price id 42 and quantity 3 become "42" and "3".
        params.put("GoodsPriceId", "" + id);
        params.put("Quantity", "" + quantity);
        try {
            OKHttpUtilManager.getInstance().postForm(mActivity, "http://api.shop.example/Cart/Update/" + userId, CartUpDateResponseBean.class, params, new OKHttpUtilManager.DataCallback<CartUpDateResponseBean>() {
                @Override
                public void getData(CartUpDateResponseBean result) {
                    if (result.getSuccess()) {
                        // In this branch sun is true, so the value passed to the application store
                        // is 1; otherwise the new quantity shoppingquantity is passed.
                        if (sun) {
                            MyApplication.getmApplication().addShoppingCartHasUserBean(uploadBean, sun ? 1 : -1);
                        } else {
                            MyApplication.getmApplication().addShoppingCartHasUserBean(uploadBean, shoppingquantity);
                        }
                        // The row shows the new quantity only after the server accepted it; a
                        // rejection shows the server's message instead.
                        cartAdapterNew.alterQuantity(itemPosition, shoppingquantity);
                    } else {
                        toast.showToast(result.getErrorMessage());
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
        } catch (IOException e) {
            loadingToast.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Long-press delete: the position and deletecode 0 are stored now because the dialog click
     * happens later.
     */
    AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0,
                                       View arg1, int arg2, long arg3) {

            // 商品删除中的判定删除
            position = arg2;
            deletecode = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mActivity);

            builder.setTitle(getString(R.string.ShoppingCart_Dialog_title));
            builder.setMessage(getString(R.string.ShoppingCart_Dialog));
            builder.setPositiveButton(
                    getString(R.string.ShoppingCart_Dialog_queding),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // statu 2 makes the server callback in deleteDataBean skip
                            // deletDataSavedShoppingCartDataBean and reset statu to 1.
                            statu = 2;
                            // The price id and goods number are read from shoppingDelecteBean at
                            // the pressed position when the user confirms.
                            delete = shoppingDelecteBean.get(position).getGoodsPriceId();
                            shoppinggoodsNumber = shoppingDelecteBean.get(position).getGoodsNumber();
                            deleteDataBean(position, shoppinggoodsNumber);
                        }
                    });
            builder.setNeutralButton(
                    getString(R.string.ShoppingCart_Dialog_quxiao),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

            // Returning true consumes the long press, so no item click follows.
            return true;
        }
    };

    /**
     * 商品是否可以结算
     */
    AdapterView.OnItemClickListener can_settle_goods_click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long lon) {
            // Only positions below the size reported by getSelectData open the details page;
            // changeCartData puts valid items first in the list.
            int size = cartAdapterNew.getSelectData().size();
            if (i <= size - 1) {
                String goodsNumber = shoppingDelecteBean.get(i).getGoodsNumber();
                Intent intent_GoodsNumber = new Intent(mActivity,
                        CommoditydDetailsActivity.class);
                intent_GoodsNumber
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The details page is told which goods to show through the "GoodsNumber" extra.
                intent_GoodsNumber.putExtra("GoodsNumber", goodsNumber);
                startActivity(intent_GoodsNumber);
            }
        }
    };

    View.OnClickListener shoppingcart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the select-all box, checkout, delete and edit toggle, told apart
            // by view id.
            int id = v.getId();
            switch (id) {
                case R.id.shopping_cart_checkbox:// 复选框
                    quanXuanBean();
                    break;
                case R.id.shopping_cart_item_checkout:// 去结算
                    // Checkout needs a stored user id; without one the user is sent to the login
                    // screen.
                    if ("".equals(sp.getString("id", ""))) {
                        // 未登录，先跳转到登录页面
                        toast.showToast("请先登录~");
                        Intent intent = new Intent(mActivity,
                                OtherAndLoginReg.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                    } else {
                        // 关闭加载对话框
                        loadingToast.dismiss();
                        // 判定商品是否可以结算
                        goToOrderCheck();

                    }
                    break;
                case R.id.shopping_cart_item_delete:// 删除按钮
                    deleteShoppingCartAllDataBean();
                    break;
                case R.id.alter_bottom:
                    // The edit toggle does nothing until a list with rows is bound and at least
                    // one entry is reported.
                    if (cartAdapterNew != null && cartAdapterNew.getSelectData() != null && cartItemBeanList != null && cartItemBeanList.size() > 0) {
                        int size = cartAdapterNew.getSelectData().size();
                        if (size > 0) {
                            // judge true enters edit mode: isbutton becomes true and judge false,
                            // so the next tap leaves it.
                            if (judge) {
                                cartAdapterNew.isBotton(true);
                                alter_bottom.setText(getString(R.string.shopping_cart_item_accomplish));
                                isbutton = judge;
                                judge = false;
                            } else {
                                cartAdapterNew.isBotton(false);
                                // ShoppingCart值控制
                                ShoppingcartIconToHide(cartAdapterNew.getGoodsTotalNumber());
                                param_float_goods_number.setText(" " + cartAdapterNew.shoppingSUM() + " ");
                                alter_bottom.setText(getString(R.string.shopping_cart_item_compile));
                                isbutton = judge;
                                judge = true;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 结算查询判定
     *
     * @param data
     */
    public boolean settlementPageValueJudgment(JsonMap<String, Object> data) {
        // Returns true only when all four groups of unusable items are empty; the first non-empty
        // group opens the cart activity and returns false.
        boolean settlementJudgment = false;
        List<JsonMap<String, Object>> stockoutList = data
                .getList_JsonMap("StockoutList");
        List<JsonMap<String, Object>> expireList = data
                .getList_JsonMap("ExpireList");
        List<JsonMap<String, Object>> commingList = data
                .getList_JsonMap("CommingList");
        List<JsonMap<String, Object>> invalidList = data
                .getList_JsonMap("InvalidList");
        if (stockoutList.size() > 0) {
            theButtonOrderShouldBbeBanned();
        } else if (expireList.size() > 0) {
            theButtonOrderShouldBbeBanned();
        } else if (commingList.size() > 0) {
            theButtonOrderShouldBbeBanned();
        } else if (invalidList.size() > 0) {
            theButtonOrderShouldBbeBanned();
        } else {
            settlementJudgment = true;
        }
        return settlementJudgment;
    }

    /**
     * 不能点击结算按钮的情况
     */
    public void theButtonOrderShouldBbeBanned() {
        // Opens ShoppingCartActivity, reusing an existing instance if one is in the back stack,
        // when checkout cannot go ahead.
        Intent intent = new Intent(mActivity,
                ShoppingCartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    /**
     * 有数据的时候结算的计算
     */
    public void settlementAmount(double amount) {
        // The amount is formatted by StringUtil.getFormatMoney before it is shown.
        shopping_cart_item_fuhao.setText(StringUtil.getFormatMoney(amount));

    }

    /**
     * 点全选的时候的变化
     */
    public void quanXuanBean() {
        // Flips the stored state and applies it to every row, e.g. from the default true the first
        // tap unselects all items.
        if (cartAdapterNew != null) {
            isChecked = !isChecked;
            for (CartItemBean bean : cartItemBeanList) {
                bean.setSelect(isChecked);
            }
            cartAdapterNew.setdatas(cartItemBeanList);
            cartAdapterNew.notifyDataSetChanged();
        }
    }

    /**
     * 删除所有网络交互数据的判定
     */
    public void deleteShoppingCartAllDataBean() {
        // Keeps only selected entries, using the same restart-from-zero loop as goToOrderCheck.
        List<CartItemBean> cartItemBeans = cartAdapterNew.getSelectData();

        for (int i = 0; i < cartItemBeans.size(); i++) {
            boolean select = cartItemBeans.get(i).getSelect();
            if (!select) {
                cartItemBeans.remove(i);
                i = -1;
            }
        }
        delete_all = "";
        final List<String> goodsNumbers = new ArrayList<>();
        // Builds a comma-separated id string and a matching goods-number list, e.g. ids 12, 15 and
        // 20 give "12,15,20".
        for (int i = 0; i < cartItemBeans.size(); i++) {
            int goodsPriceId = cartItemBeans.get(i).getGoodsPriceId();
            String goodsNumber = cartItemBeans.get(i).getGoodsNumber();
            goodsNumbers.add(i, goodsNumber);
            if (i == 0) {
                delete_all = delete_all + goodsPriceId;
            } else if (i >= 1) {
                delete_all = delete_all + "," + goodsPriceId;

            }
        }
        // 商品删除中的判定删除
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.ShoppingCart_Dialog_title));
        builder.setMessage("是否删除选中的商品？");
        builder.setPositiveButton(
                getString(R.string.ShoppingCart_Dialog_queding),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Nothing is deleted until the user confirms.
                        locationCartDataBean(goodsNumbers);
                    }
                });
        builder.setNeutralButton(
                getString(R.string.ShoppingCart_Dialog_quxiao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 定位所有网络交互数据删除情况
     *
     * @param goodsNumbers
     */
    protected void locationCartDataBean(List<String> goodsNumbers) {

        // Guest carts are edited only in the application store and the adapter; logged-in carts
        // also go to the server.
        if ("".equals(id)) {
            for (int i = 0; i < goodsNumbers.size(); i++) {
                String goodsNumber = goodsNumbers.get(i);
                //商品删除中的判定删除
                MyApplication.getmApplication().deleteSavedShoppingCartDataBean("" + goodsNumber, true);
                cartAdapterNew.deleteSelectData("" + goodsNumber);
            }
            // The item count is taken from the adapter after all removals are done.
            param_float_goods_number.setText(" " + cartAdapterNew.shoppingSUM() + " ");
            ShoppingcartIconToHide("" + MyApplication.getmApplication().getNoUserCartGoodsTotal() + "");
            // 删除数量为0所有商品数量隐藏
            emptyTheShoppingCartPageBean();
            toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));
            // The guest list is reloaded from the store, marked valid and selected, and rebound;
            // totalPrice is reused as it was last computed.
            List<CartItemBean> changeData = myApplication.getCartNoUserBean();
            for (CartItemBean bean : changeData) {
                bean.setGoodsType(1);
                bean.setSelect(true);
            }
            setCartAdapter(changeData);
            settlementAmount(totalPrice);
            // Message 161 lets the handler show the success toast and recount the badge.
            mHandler.sendEmptyMessage(161);
        } else {
            for (int i = 0; i < goodsNumbers.size(); i++) {
                String goodsNumber = goodsNumbers.get(i);
                // 商品删除中的判定删除
                MyApplication.getmApplication().deleteSavedShoppingCartDataBean("" + goodsNumber, false);
            }
            HashMap<String, String> params = new HashMap<>();
            // Every selected price id goes in one request as the comma-separated delete_all
            // string.
            params.put("DeleteIdStr", delete_all);
            try {
                OKHttpUtilManager.getInstance().postForm(mActivity, "http://api.shop.example/Cart/Delete/" + id, CartDeleteResponseBean.class, params, new OKHttpUtilManager.DataCallback<CartDeleteResponseBean>() {
                    @Override
                    public void getData(CartDeleteResponseBean result) {
                        if (result != null) {
                            if (result.getSuccess()) {
                                // The response carries the remaining cart, which is flattened and
                                // rebound the same way as a fresh load.
                                if (result.getList() != null) {
                                    CartDeleteResponseBean.ListBean shList = result.getList();
                                    List<CartItemBean> cartItemBeanList = changeCartData(shList);
                                    setCartAdapter(cartItemBeanList);
                                    settlementAmount(totalPrice);
                                    mHandler.sendEmptyMessage(161);

                                } else {
                                    // 如果判定是空的话显示商品类表空的接口的东西
                                    emptyTheShoppingCartPageBean();
                                }
                            } else {
                                // A rejected delete only shows the server's error message; the
                                // list is not rebound.
                                toast.showToast(result.getErrorMessage());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            } catch (IOException e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取列表的数量
     *
     * @return
     */
    public int getValidListSize() {
        // Returns max unchanged.
        return max;
    }

    /**
     * 删除数据的商品逻辑判定
     */
    public void deleteDataBean(final int positions, final String goodsNumber) {
        // 当 id为空的时候是清除本地的一个商品的值，
        //先删除本地的缓存中的值然后再查询网络中的接口，
        if ("".equals(id)) {
            // On the long-press path the row is removed here by position; the adapter callback
            // path removes it from its own list instead.
            if (deletecode == 0) {
                shoppingDelecteBean.remove(positions);
                //因为长摁删除会根据索引和item一起删除
                // 所以adapter中的数据需要移出一个被删除的商品
            }
            // 商品删除中的判定删除
            MyApplication.getmApplication().deleteSavedShoppingCartDataBean(goodsNumber, true);
            cartAdapterNew.deleteSelectData(goodsNumber);
            toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));
            param_float_goods_number.setText(" " + cartAdapterNew.shoppingSUM() + " ");
            // 删除数量为0所有商品数量隐藏
            emptyTheShoppingCartPageBean();
            // After a guest delete, edit mode is left and every control goes back to its default.
            cartAdapterNew.isBotton(false);
            // 所有参数都返回原来的状态
            alter_bottom.setText(getString(R.string.shopping_cart_item_compile));
            isbutton = judge;
            judge = true;
            shopping_cart_item_checkout.setVisibility(View.VISIBLE);
            shopping_cart_item_delete.setVisibility(View.GONE);
            isbutton = false;
            cartAdapterNew.notifyDataSetChanged();
        } else {
            // Logged-in path: the saved copy is removed first, then one price id is sent to the
            // server.
            loadingToast.dismiss();
            // 商品删除中的判定数量删除
            MyApplication.getmApplication().deleteSavedShoppingCartDataBean(goodsNumber, false);
            HashMap<String, String> params = new HashMap<>();
            params.put("DeleteIdStr", "" + delete);
            try {
                OKHttpUtilManager.getInstance().postForm(mActivity, "http://api.shop.example/Cart/Delete/" + id, CartDeleteResponseBean.class, params, new OKHttpUtilManager.DataCallback<CartDeleteResponseBean>() {
                    @Override
                    public void getData(CartDeleteResponseBean result) {
                        if (result != null) {
                            if (result.getSuccess()) {
                                if (result.getList() != null) {
                                    // On the long-press path the goods number is read again at the
                                    // stored position before the new list is bound.
                                    if (deletecode == 0) {
                                        shoppinggoodsNumber = shoppingDelecteBean.get(position).getGoodsNumber();
                                    }
                                    CartDeleteResponseBean.ListBean shList = result.getList();
                                    List<CartItemBean> cartItemBeanList = changeCartData(shList);
                                    setCartAdapter(cartItemBeanList);
                                    // Adapter-started deletes (statu 1) also clear the saved data
                                    // and switch the adapter on; after a long-press delete statu
                                    // is reset to 1 instead.
                                    if(statu == 1){
                                        // deletecode picks which goods number to remove: the
                                        // long-press one or the one saved by deleAlterNumber.
                                        deletDataSavedShoppingCartDataBean(deletecode == 0 ? shoppinggoodsNumber : deletegoodsNumber);
                                        cartAdapterNew.isBotton(true);
                                    }else{
                                        statu =1;
                                    }
                                    cartAdapterNew.notifyDataSetChanged();
                                    // Message 118 shows the toast and recounts the badge from
                                    // shoppingDelecteBean.
                                    mHandler.sendEmptyMessage(118);
                                } else {
                                    emptyTheShoppingCartPageBean();
                                }
                            } else {
                                toast.showToast(result.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            } catch (IOException e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }

    }

    /**
     * 删除商品缓存中数据
     */

    public void deletDataSavedShoppingCartDataBean(String delete) {
        // Only the long-press path removes the row by position here; in every case the saved copy
        // is deleted from the logged-in store.
        if (deletecode == 0) {
            shoppingDelecteBean.remove(position);
            cartAdapterNew.deleteSelectData(delete);
        }
        MyApplication.getmApplication().deleteSavedShoppingCartDataBean(delete, false);
        toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));
        // The item count is refreshed from the adapter before the list is redrawn.
        param_float_goods_number.setText(" " + cartAdapterNew.shoppingSUM() + " ");
        cartAdapterNew.notifyDataSetChanged();
    }

    /**
     * 商品的交互删除后判定页面返回得时的数据
     */
    public void emptyTheShoppingCartPageBean() {
        // Both totals come from the application store as strings; only when both are empty is the
        // cart treated as empty.
        quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
        loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
        if ("".equals(quantity) && "".equals(loginquantity)) {
            ShoppingcartIconToHide("");
            showEmptyView();
        }
    }

    /**
     * Hides the list and shows the empty layout; its button hands control back to the activity.
     */
    private void showEmptyView() {
        shopping_cart_layout.setVisibility(View.GONE);
        shopping_cart_no_data.setVisibility(View.VISIBLE);
        shopping_cart_home_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity decides what 1 means; this fragment only reports the tap.
                myListener.showMessage(1);
            }
        });
    }

    @Override
    public void onAttach(Activity activiy) {
        super.onAttach(activiy);
        // The cast makes a ClassCastException at attach time if the hosting activity does not
        // implement MyListener.
        myListener = (MyListener) activiy;
    }

    /**
     * Callback the hosting activity implements; showEmptyView calls it with 1 when the empty-cart
     * button is tapped.
     */
    public interface MyListener {
        public void showMessage(int positon);
    }

    /**
     * Only calls super; the countdown timer is cancelled in onStop instead.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only calls super; no timer or request is cleaned up here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
