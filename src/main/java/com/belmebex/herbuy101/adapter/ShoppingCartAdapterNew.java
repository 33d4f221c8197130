/*
 * Binds a list of CartItemBean rows to shopping-cart list items and reports selection, quantity
 * and delete actions back to the host through CheckedCallBack. The constructor copies the beans
 * already marked selected into selectData. alterSelectData later flips the select flag on the row
 * bean and on any selectData entry with the same goods number, and getTotlePrice sums only
 * selectData entries whose flag is set. Each getView call rebinds a ShoppingCart holder, picks a
 * layout by goods type (1, 2, or 3 to 5), wires the checkbox, minus, plus and delete listeners,
 * and reports the fresh total to the host through isChecked. Quantity changes go to the
 * application's no-user cart when userid is empty and otherwise to uploadThePurchaseQuantity,
 * while isBotton switches edit mode and redraws every row.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.CartItemBean;
import com.belmebex.herbuy101.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapterNew extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Price id of the row last tapped through its invalid-goods label; set by
     * deleteInvalidateDataClick and passed on to deleAlterNumber.
     */
    private int delete;
    private boolean isfinsh = true;
    /**
     * Edit-mode flag set through isBotton; when true, type-1 rows show the quantity stepper and
     * delete icon instead of weight, count and countdown.
     */
    private boolean isbotton = false;
    private SharedPreferences sp;
    /**
     * Read from MyApplication only when a new row view is inflated; an empty string routes
     * quantity changes to the local no-user cart instead of the host callback.
     */
    private String userid;
    private String goodsName;
    /**
     * Quantity view of the row inflated most recently; alterQuantity writes to this view.
     */
    private TextView edit_text;
    /**
     * Keeps one fraction digit for the discount label, e.g. 0.75 * 10 = 7.5 formats as 7.5.
     */
    private DecimalFormat discount = new DecimalFormat(".#");
    /**
     * Beans the totals are computed from; filled by the constructor and addSelectData, toggled in
     * place by alterSelectData, and shrunk only by deleteSelectData.
     */
    private List<CartItemBean> selectData;
    private int StockQty;
    private String goodsImage;
    private int goodsPriceId;
    /**
     * Shared value that getView and the stepper listeners overwrite; showHiddenToSettlement prints
     * it into the edit box in edit mode.
     */
    private int quantity;
    private int stockQtys;
    private DisplayImageOptions options;


    //自定义回调
    private CheckedCallBack checked;
    /**
     * Backing rows; getCount and getItem answer 0 and null while it is null.
     */
    private List<CartItemBean> cartItemBeanList;

    /**
     * Keeps the given list by reference and seeds selectData with each bean already marked
     * selected, in list order.
     */
    public ShoppingCartAdapterNew(Context context, List<CartItemBean> cartItemBeanList, SharedPreferences sp, CheckedCallBack callback) {
        this.context = context;
        this.cartItemBeanList = cartItemBeanList;
        this.checked = callback;
        this.sp = sp;
        this.mInflater = LayoutInflater.from(context);

        //为了操作被选中的当前期订单数据,则把选中的数据拿出来用于操作
        selectData = new ArrayList<CartItemBean>();
        for (int i = 0; i < cartItemBeanList.size(); i++) {
            if (cartItemBeanList.get(i).getSelect()) {//判断当前item是否被选中了
                addSelectData(i);
            }
        }
    }

    //把该位置的数据加入选中集合
    public void addSelectData(int dataPosition) {

        CartItemBean data = cartItemBeanList.get(dataPosition);
        selectData.add(data);
    }

    /**
     * Replaces the rows and re-applies each bean's own select flag through alterSelectData, so
     * matching selectData entries pick up the new state by goods number. A null list is ignored,
     * and nothing is redrawn here, so the caller must call notifyDataSetChanged.
     */
    public void setdatas(List<CartItemBean> cartItemBeanList) {
        if (cartItemBeanList != null) {
            this.cartItemBeanList = cartItemBeanList;
            for (int i = 0; i < cartItemBeanList.size(); i++) {
                alterSelectData(i, cartItemBeanList.get(i).getSelect());
            }
            isfinsh = false;
        }

    }

    @Override
    public int getCount() {
        return cartItemBeanList != null ? cartItemBeanList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return cartItemBeanList != null ? cartItemBeanList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the holder kept in the view tag, fills it from the bean at this position, attaches
     * listeners that capture this position and bean, and ends by reporting the current total to
     * the host.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final int arg = position;
        ShoppingCart shoppingCart = null;
        if (view == null) {
            // userid is refreshed only here, when a new row view is created, not when a recycled
            // view is rebound.
            userid = MyApplication.getmApplication().getUserId_2();
            shoppingCart = new ShoppingCart();
            view = mInflater.inflate(R.layout.shopping_cart_item, null);
            shoppingCart.shopping_cart_item_checkbox = (CheckBox) view.findViewById(R.id.shopping_cart_item_checkbox);
            shoppingCart.shopping_cart_item_img = (ImageView) view.findViewById(R.id.shopping_cart_item_img);
            shoppingCart.shopping_cart_iv_delete = (ImageView) view.findViewById(R.id.shopping_cart_iv_delete);
            shoppingCart.shopping_cart_item_name = (TextView) view.findViewById(R.id.shopping_cart_item_name);
            shoppingCart.shopping_cart_item_number = (TextView) view.findViewById(R.id.shopping_cart_item_number);
            shoppingCart.shopping_cart_item_shulaing_number = (TextView) view.findViewById(R.id.shopping_cart_item_shulaing_number);
            shoppingCart.shopping_cart_item_jiage = (TextView) view.findViewById(R.id.shopping_cart_item_jiage);
            shoppingCart.shopping_cart_item_shixiao = (TextView) view.findViewById(R.id.shopping_cart_item_shixiao);
            shoppingCart.daojishi_time = (TextView) view.findViewById(R.id.daojishi_time);
            shoppingCart.edit_jian = (TextView) view.findViewById(R.id.edit_jian);
            shoppingCart.edit_text = (TextView) view.findViewById(R.id.edit_text);
            edit_text = shoppingCart.edit_text;
            shoppingCart.edit_jia = (TextView) view.findViewById(R.id.edit_jia);
            shoppingCart.shopping_cart_item_sign = (TextView) view.findViewById(R.id.shopping_cart_item_sign);
            shoppingCart.edit_shopping_cart_item_haisheng = (LinearLayout) view.findViewById(R.id.edit_shopping_cart_item_haisheng);
            view.setTag(shoppingCart);
        } else {
            shoppingCart = (ShoppingCart) view.getTag();
        }
        //判断图片前缀, 没有图片服务器地址则拼接上
        final CartItemBean cartItemBean = cartItemBeanList.get(position);

        // Image paths without the image-server prefix get it prepended, and a full URL on that
        // server is used as is. A null image path throws here.
        if (cartItemBean.getGoodsImage().startsWith("http://image.shop.example/")) {
            goodsImage = cartItemBean.getGoodsImage();
        } else {
            goodsImage = "http://image.shop.example/" + cartItemBean.getGoodsImage();
        }
        goodsName = cartItemBean.getGoodsName();

        shoppingCart.shopping_cart_item_name.setText(goodsName);//商品名字

        int goodsType = cartItemBean.getGoodsType();
        quantity = cartItemBean.getQuantity();
        StockQty = cartItemBeanList.get(position).getStockQty();
        //点击失效标签删除该商品
        shoppingCart.shopping_cart_item_shixiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isfinsh = false;
                // Tapping the invalid-goods label asks the host to remove this row through
                // deleAlterNumber.
                deleteInvalidateDataClick(arg);
            }
        });

        // Final copy of the holder so the listeners below can reach this row's views.
        final ShoppingCart cart = shoppingCart;
        //判断子条目的选中状态
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final boolean select = cartItemBean.getSelect();

                //点击checkedabx的时候改变被选中数据的状态
                alterSelectData(arg, !select);
                isfinsh = false;
                // Toggling flips the bean's flag and any selectData entry with the same goods
                // number, then redraws, and the redraw reports the new total through isChecked.
                ShoppingCartAdapterNew.this.notifyDataSetChanged();
            }
        };
        shoppingCart.shopping_cart_item_checkbox.setOnClickListener(click);
        // Tapping the picture toggles selection the same way the checkbox does.
        shoppingCart.shopping_cart_item_img.setOnClickListener(click);

        //为减按钮设置设置监听
        shoppingCart.edit_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodsPriceId = cartItemBean.getGoodsPriceId();
                quantity = cartItemBean.getQuantity();
                quantity--;

                // Decrementing stops at 1: when the count would reach 0, the tap does nothing, so
                // removal has to go through the delete icon.
                if (quantity != 0) {

                    cart.edit_text.setText("" + quantity);
                    // With no logged-in user, the new count is stored on the bean and in the
                    // application's no-user cart and the list redraws; otherwise the host gets the
                    // new count with isAdd false.
                    if ("".equals(userid) && quantity != 0) {
                        cartItemBean.setQuantity(quantity);
                        MyApplication.getmApplication().addCartNoUserBean(cartItemBean, 0);
                        isfinsh = false;
                        ShoppingCartAdapterNew.this.notifyDataSetChanged();
                    } else {
                        checked.uploadThePurchaseQuantity(goodsPriceId, quantity, cartItemBean, arg, false);

                    }


                }

            }
        });
        //为加按钮设置设置监听
        shoppingCart.edit_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodsPriceId = cartItemBean.getGoodsPriceId();
                quantity = cartItemBean.getQuantity();
                stockQtys = cartItemBean.getStockQty();
                // Incrementing is capped at stock, e.g. quantity 5 with stock 5 stays 5, and the
                // unchanged value is still stored or sent.
                if (quantity < stockQtys) {
                    quantity++;
                }

                if ("".equals(userid) && quantity != 0) {
                    cart.edit_text.setText("" + quantity);
                    cartItemBean.setQuantity(quantity);
                    MyApplication.getmApplication().addCartNoUserBean(cartItemBean, 0);
                    isfinsh = false;
                    ShoppingCartAdapterNew.this.notifyDataSetChanged();
                } else {
                    // isAdd true tells the host the change came from the plus button.
                    checked.uploadThePurchaseQuantity(goodsPriceId, quantity, cartItemBean, arg, true);
                }

            }
        });

        // Both prices default to 0.00, which isgoneFold treats as having no discount.
        double fold_price = 0.00;
        double fold_marketPrice = 0.00;
        if (cartItemBean != null) {
            fold_price = cartItemBean.getPrice();
            fold_marketPrice = cartItemBean.getMarketPrice();
        }


        //根据购物车商品类型显示隐藏不同的布局,, 正常状态和失效其他状态, 正常状态下开放商品数量的加减号,
        switch (goodsType) {
            // Type 1 is a selectable row with a flash-price label and a countdown built from the
            // start and end times.
            case 1:
                showHiddenToSettlement(shoppingCart, cartItemBean);

                String str_str = StringUtil.getCountDownTimeFromServer(cartItemBean.getStartTime(), cartItemBean.getEndTime());
                //计算倒计时
                shoppingCart.daojishi_time.setText(str_str);
                break;
            // Type 2 shows a discount label when the prices differ, e.g. price 75 and market price
            // 100 give 75 / 100 * 10 = 7.5, which is formatted, parsed back to 7.5 and followed by
            // the fold string.
            case 2:

                theOnlineShoppingCartGoodsListShowHidden(shoppingCart, cartItemBean);
                if (isgoneFold(fold_price, fold_marketPrice)) {
                    double fold = Double.parseDouble((discount.format(fold_price / fold_marketPrice * 10)).toString().trim());
                    shoppingCart.shopping_cart_item_sign.setText(fold + context.getString(R.string.txt_fold));
                } else {
                    shoppingCart.shopping_cart_item_sign.setText("");
                }
                break;
            // Types 3 to 5 show only the invalid label; any other type leaves the recycled views
            // as they were.
            case 3:
            case 4:
            case 5:
                invalidShoppingCartShowHidden(shoppingCart, position);
                break;
            default:
                break;
        }
        //向宿主抛出回调函数
        checked.isChecked(getTotlePrice(), selectData, arg);
        if (isfinsh) {
        }
        if (arg == cartItemBeanList.size()) {
            isfinsh = true;
        }


        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_image_95)            //加载图片时的图片
                .showImageForEmptyUri(R.drawable.default_image_95)    //没有图片资源时的默认图片
                .showImageOnFail(R.drawable.default_image_95)        //加载失败时的图片
                .cacheInMemory(true)                        //启用内存缓存
                .cacheOnDisc(true)                          //启用外存缓存
                .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
                .build();                                    //完成configuration初始化开销
        ImageLoader.getInstance().displayImage(goodsImage, shoppingCart.shopping_cart_item_img);

        shoppingCart.shopping_cart_iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bean is read again by position when the icon is tapped, and the whole row
                // list is handed to the host for removal.
                final int priceId = cartItemBeanList.get(position).getGoodsPriceId();
                String goodsNumber = cartItemBeanList.get(position).getGoodsNumber();
                checked.deleteShoppingCartData(priceId, goodsNumber, cartItemBeanList, position);
            }
        });


        return view;
    }

    //点击下架或者删除按钮的时候
    private void deleteInvalidateDataClick(int arg) {
        // Remembers the tapped row's price id in delete and asks the host to remove it, with
        // deleteInvalidate set to true.
        delete = cartItemBeanList.get(arg).getGoodsPriceId();
        checked.deleAlterNumber(delete, true, cartItemBeanList, arg);
    }

    //改变选中状态的item位置的数据,跟着选中的数据变
    public void alterSelectData(int dataPosition, boolean select) {
        // Sets the row flag first, then mirrors it onto every selectData entry that shares the
        // goods number. A bean that is not already in selectData is not added here, so it does not
        // count toward getTotlePrice.
        cartItemBeanList.get(dataPosition).setSelect(select);

        for (int j = 0; j < selectData.size(); j++) {
            CartItemBean cartItemBean = selectData.get(j);
            if (cartItemBeanList.get(dataPosition).getGoodsNumber().equals(cartItemBean.getGoodsNumber())) {
                cartItemBean.setSelect(select);
            }
        }
    }

    //显示隐藏正常状态部分控件
    public void showHiddenToSettlement(ShoppingCart shoppingCart, CartItemBean
            cartItemBean) {

        // The selection is read before any visibility changes and applied to the checkbox last.
        boolean shoppingcarselect = cartItemBean.getSelect();
        shoppingCart.shopping_cart_item_checkbox.setVisibility(View.VISIBLE);  //展示点击按钮
        shoppingCart.shopping_cart_item_number.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_iv_delete.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_sign.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_sign.setText(context.getString(R.string.title_flash_jiage));
        shoppingCart.shopping_cart_item_jiage.setVisibility(View.VISIBLE);
        shoppingCart.daojishi_time.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_shixiao.setVisibility(View.GONE);

        setTextValue(shoppingCart, cartItemBean);
        //如果是on Edit状态, 那么展示 海升部分
        if (isbotton) {
            shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.VISIBLE);
            shoppingCart.shopping_cart_iv_delete.setVisibility(View.VISIBLE);
            shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.GONE);
            shoppingCart.shopping_cart_item_number.setVisibility(View.GONE);
            shoppingCart.daojishi_time.setVisibility(View.GONE);
            // The box shows the shared quantity field, which getView set from this row's bean just
            // before calling this method.
            shoppingCart.edit_text.setText("" + quantity);
        }
        //如果是Done状态, 那么隐藏 海升部分
        else {
            shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.GONE);
            shoppingCart.shopping_cart_iv_delete.setVisibility(View.GONE);
            shoppingCart.shopping_cart_item_number.setVisibility(View.VISIBLE);
            shoppingCart.daojishi_time.setVisibility(View.VISIBLE);
            shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.VISIBLE);
        }
        shoppingCart.shopping_cart_item_checkbox.setChecked(shoppingcarselect);//设置当前CheckBox的选中状态
    }

    /**
     * Fills the weight with a g suffix, the count as x followed by the quantity, and the price
     * through StringUtil.getFormatMoney; e.g. weight 500 and quantity 2 read 500g and x2.
     */
    public void setTextValue(ShoppingCart shoppingCart, CartItemBean cartItemBean) {

        shoppingCart.shopping_cart_item_number.setText(cartItemBean.getWeight() + "g");
        shoppingCart.shopping_cart_item_shulaing_number.setText("x" + cartItemBean.getQuantity());

        shoppingCart.shopping_cart_item_jiage.setText("" + StringUtil.getFormatMoney(cartItemBean.getPrice()));
    }

    //展示隐藏在线商品展示控件
    public void theOnlineShoppingCartGoodsListShowHidden(ShoppingCart
                                                                 shoppingCart, CartItemBean cartItemBean) {

        shoppingCart.shopping_cart_item_number.setVisibility(View.VISIBLE);
        shoppingCart.daojishi_time.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_iv_delete.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_sign.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_jiage.setVisibility(View.GONE);
        shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.GONE);
        // The countdown was made visible a few lines above and is hidden here, so online rows end
        // with countdown, price, checkbox and stepper all hidden.
        shoppingCart.daojishi_time.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_checkbox.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_shixiao.setVisibility(View.GONE);
        //设置数值
        setTextValue(shoppingCart, cartItemBean);
    }

    //显示下架和失效商品
    public void invalidShoppingCartShowHidden(ShoppingCart
                                                      shopping_cart_holder_Invalid_shopping_cart, int
                                                      groupIndex) {

        // Hides checkbox, weight, count, sign, price, countdown and stepper and shows the invalid
        // label; name, image and delete icon keep their current state.
        shopping_cart_holder_Invalid_shopping_cart.shopping_cart_item_checkbox.setVisibility(View.GONE);
        shopping_cart_holder_Invalid_shopping_cart.shopping_cart_item_number.setVisibility(View.GONE);

        shopping_cart_holder_Invalid_shopping_cart.shopping_cart_item_shulaing_number.setVisibility(View.GONE);
        shopping_cart_holder_Invalid_shopping_cart.shopping_cart_item_sign.setVisibility(View.GONE);
        shopping_cart_holder_Invalid_shopping_cart.shopping_cart_item_jiage.setVisibility(View.GONE);
        shopping_cart_holder_Invalid_shopping_cart.daojishi_time.setVisibility(View.GONE);
        shopping_cart_holder_Invalid_shopping_cart.edit_shopping_cart_item_haisheng.setVisibility(View.GONE);
        shopping_cart_holder_Invalid_shopping_cart.shopping_cart_item_shixiao.setVisibility(View.VISIBLE);
    }

    //判断是否显示折扣
    private boolean isgoneFold(Double fold_price, double fold_marketPrice) {
        // There is no discount when either price is zero or both are equal, e.g. 80 and 80; any
        // other pair gets a fold label, even when the price exceeds the market price.
        if (fold_price == 0.0 || fold_marketPrice == 0.0 || fold_price == fold_marketPrice) {
            return false;
        } else {

            return true;
        }
    }


    //返回合计价格
    public double getTotlePrice() {
        double totle = 0;
        // Sums price times quantity over the selectData entries whose flag is set, e.g. 12.5 x 2
        // plus 30 x 1 gives 55.0.
        for (CartItemBean cartItemBean : selectData) {
            if (cartItemBean.getSelect()) {
                totle = totle + cartItemBean.getPrice() * cartItemBean.getQuantity();
            }
        }
        return totle;
    }

    //返回被选中的商品集合
    public List<CartItemBean> getSelectData() {
        // Returns the live list the adapter keeps using, not a copy.
        return selectData;
    }

    //删除SelectData里面的数据
    public void deleteSelectData(String goodsNumber) {
        // Removes entries that match the goods number, then reports a zero total for position 0 to
        // the host once the list is empty.
        if (selectData != null) {
            Log.i("@@@@", "deleteSelectData: 开size  " + selectData.size());
            for (int i = 0; i < selectData.size(); i++) {

                if (goodsNumber.equals(selectData.get(i).getGoodsNumber())) {
                    selectData.remove(i);
                }
            }
            Log.i("@@@@", "deleteSelectData: 结size  " + selectData.size());
            if (selectData.size() == 0) {
                checked.isChecked(0.0, selectData, 0);
            }
        }

    }

    //返回数量
    public int shoppingSUM() {
        int shoppingSUM = 0;
        if (selectData != null) {

            // Adds up the quantities of every selectData entry, including entries whose select
            // flag is off.
            for (int i = 0; i < selectData.size(); i++) {
                shoppingSUM = shoppingSUM + selectData.get(i).getQuantity();
            }
        }
        return shoppingSUM;
    }

    //判断是否点击编辑按钮,重新赋值
    public void isBotton(boolean b) {

        // Switches type-1 rows between the edit and done layouts and redraws the list.
        this.isbotton = b;
        isfinsh = false;
        notifyDataSetChanged();
    }

    //重新赋值
    public void alterQuantity(int position, int quantity) {
        // Stores the count on the bean and writes it into edit_text before redrawing; the redraw
        // then rebinds each visible row from its bean.
        cartItemBeanList.get(position).setQuantity(quantity);
        edit_text.setText("" + quantity);
        isfinsh = false;
        notifyDataSetChanged();
    }

    //得到购物车商品总数量
    public String getGoodsTotalNumber() {
        int goodsTotalNumber = 0;

        // Sums quantities over all rows, selected or not; a zero sum is returned as an empty
        // string.
        for (int i = 0; i < cartItemBeanList.size(); i++) {
            CartItemBean cartItemBeen = cartItemBeanList.get(i);

            goodsTotalNumber += cartItemBeen.getQuantity();

        }
        return goodsTotalNumber == 0 ? "" : goodsTotalNumber + "";
    }

    //判断状态,闪购的状态进行倒计时
    public void updateTime(final ShoppingCart shoppingCart_holder, final int i) {

        // Refreshes only the countdown text of type-1 rows. A failed time calculation leaves the
        // text empty, and an out-of-range index is printed and swallowed.
        try {

            String timer_str = "";
            final CartItemBean cartItemBean = cartItemBeanList.get(i);

            try {
                //计算倒计时时间
                timer_str = StringUtil.getCountDownTimeFromServer(cartItemBean.getStartTime(), cartItemBean.getEndTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cartItemBean.getGoodsType() == 1) {
                shoppingCart_holder.daojishi_time.setText(timer_str);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    //添加自定义点击事件
    public interface CheckedCallBack {

        /**
         * Receives the running total, the selected list and the position whose bind triggered the
         * report.
         */
        void isChecked(double totle, List<CartItemBean> selectData, int childernPosition);

        /**
         * Called with a count that has not been stored on the bean, from the minus button (isAdd
         * false) or the plus button (isAdd true).
         */
        void uploadThePurchaseQuantity(int goodsPriceId, int quantity, CartItemBean cartItemBean, int position, boolean isAdd);

        /**
         * Raised by the invalid-goods label with that row's price id and deleteInvalidate set to
         * true.
         */
        void deleAlterNumber(int delete, boolean deleteInvalidate, List<CartItemBean> cartItemBeanList, int posotion);

        /**
         * Raised by the delete icon; the adapter passes its full row list as the third argument.
         */
        void deleteShoppingCartData(int priceId, String goodsNumber, List<CartItemBean> selectData, int position);


    }


    /**
     * View holder stored in each row's tag so that getView skips findViewById on recycled rows.
     */
    public class ShoppingCart {

        private ImageView shopping_cart_item_img, shopping_cart_iv_delete;
        private TextView shopping_cart_item_shulaing_number, shopping_cart_item_number, shopping_cart_item_name, shopping_cart_item_jiage, shopping_cart_item_sign;
        private TextView edit_jian, edit_jia, edit_text, daojishi_time, shopping_cart_item_shixiao;
        /**
         * Quantity stepper container, shown only for type-1 rows in edit mode.
         */
        private LinearLayout edit_shopping_cart_item_haisheng;
        private CheckBox shopping_cart_item_checkbox;

    }
}
