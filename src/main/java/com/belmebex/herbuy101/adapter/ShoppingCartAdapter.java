/*
 * Binds shopping-cart rows, each a JsonMap, to list item views and passes row actions back to a
 * host through the CheckedCallBack interface. getView picks one of three layouts from the row's
 * Mark value (flash sale, online purchase, or unavailable goods), wires the checkbox, quantity
 * stepper and delete buttons, and after every bind reports the selected total through isChecked.
 * Selection lives in two places: a "select" flag on each row map, and a selectData list that holds
 * the row map objects themselves, so later edits to those maps show up in its totals. Quantity
 * changes with an empty user id are stored locally through MyApplication.addShoppingCartNoUser,
 * while other changes go to uploadThePurchaseQuantity. updateNum opens a quantity dialog, and its
 * shared click listener reads the row fields that updateNum sets.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.json.JsonMapOrListJsonMap2JsonUtil;

/**
 * Row adapter that keeps two row lists, the inherited mData and its own datas, which the code
 * indexes by the same position. Both are replaced together in setdatas.
 */
public class ShoppingCartAdapter extends SimpleTelromexImgAdapter {

    /**
     * Read by the stock lookups, the delete button and getGoodsTotalNumber, while most other paths
     * use mData for the same rows.
     */
    private List<JsonMap<String, Object>> datas;
    private CheckedCallBack checked;
    private Context context;
    /**
     * Edit mode flag set by isBotton. In edit mode, flash-sale rows show the quantity stepper and
     * delete icon instead of weight, count and countdown.
     */
    private boolean isbotton = false;
    private ShoppingCart shoppingCart = null;
    private int mImgWidth;
    private int mImgHeitht;
    private int mScreenWidth;
    private SharedPreferences sp;
    /**
     * Filled from MyApplication when a new row view is inflated, and refilled from sp under key
     * "id" when the dialog is confirmed. An empty string selects the local guest path.
     */
    private String userid;
    /**
     * Rows counted by getTotlePrice and shoppingSUM. Only addSelectData and deleteSelectData
     * change which rows it holds; alterSelectData only flips their flags.
     */
    private List<JsonMap<String, Object>> selectData;
    /**
     * Points at the quantity view of whichever row view was inflated last. alterQuantity and the
     * dialog confirm write to it.
     */
    private TextView edit_text;
    private int goodsPriceId;
    /**
     * Scratch value shared by all rows. getView sets it from the row being bound just before
     * showHiddenToSettlement copies it into the stepper text.
     */
    private int quantity;
    private int delete;
    private boolean isImageLoader = true;
    private boolean isfinsh = true;
    private String goodsImage;
    private Dialog dialogLogin;
    private EditText dialogEdit;
    private ImageView dialogJian;
    private ImageView dialogJia;
    /**
     * Working quantity of the open dialog. It is parsed again from the EditText at the start of
     * every click.
     */
    private int pronum;
    private TextView message_dialog_confirm;
    private TextView message_dialog_cancle;
    private int stockQtys;
    /**
     * Row position of the open dialog, set by updateNum and used by the confirm branch.
     */
    private int currentid;
    //添加库存
    private int StockQty;
    private String goodsName;
    DisplayImageOptions options;
    private JsonMapOrListJsonMap2JsonUtil<String> until;

    /**
     * Seeds selectData with every row whose "select" flag is true. addSelectData reads mData, so
     * mData and datas must hold the same rows by position at this point.
     */
    public ShoppingCartAdapter(Context context, BitmapUtils bpUtil, List<JsonMap<String, Object>> datas, CheckedCallBack check,SharedPreferences sp) {
        super(context, datas, bpUtil);
        this.context = context;
        this.checked = check;
        this.sp = sp;
        this.datas = datas;

        selectData = new ArrayList<JsonMap<String, Object>>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getBoolean("select", false)) {
                addSelectData(i);
            }
        }
    }

    /**
     * Swaps both row lists and copies each new row's "select" flag onto matching selectData
     * entries by GoodsNumber. It does not add new rows to selectData and does not refresh the
     * list, so callers must call notifyDataSetChanged afterwards.
     */
    public void setdatas(List<JsonMap<String, Object>> datas) {
        if (datas != null) {
            mData = datas;
            this.datas = datas;
            for (int i = 0; i < datas.size(); i++) {
                alterSelectData(i, datas.get(i).getBoolean("select"));
            }
            isfinsh = false;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int arg = position;
        System.out.println(mData);
        ShoppingCart shoppingCart;
        if (convertView == null) {
        	// userid is refreshed only when a new view is inflated. Binding a recycled view reuses
        	// the last value.
        	userid = MyApplication.getmApplication().getUserId_2();
            shoppingCart = new ShoppingCart();
            convertView = mInflater.inflate(R.layout.shopping_cart_item, null);
            shoppingCart.shopping_cart_item_checkbox = (CheckBox) convertView.findViewById(R.id.shopping_cart_item_checkbox);
            shoppingCart.shopping_cart_item_img = (ImageView) convertView.findViewById(R.id.shopping_cart_item_img);
            shoppingCart.shopping_cart_iv_delete = (ImageView) convertView.findViewById(R.id.shopping_cart_iv_delete);

            shoppingCart.shopping_cart_item_name = (TextView) convertView.findViewById(R.id.shopping_cart_item_name);
            shoppingCart.shopping_cart_item_number = (TextView) convertView.findViewById(R.id.shopping_cart_item_number);
            shoppingCart.shopping_cart_item_shulaing_number = (TextView) convertView.findViewById(R.id.shopping_cart_item_shulaing_number);
            shoppingCart.shopping_cart_item_jiage = (TextView) convertView.findViewById(R.id.shopping_cart_item_jiage);
            shoppingCart.shopping_cart_item_shixiao = (TextView) convertView.findViewById(R.id.shopping_cart_item_shixiao);
            shoppingCart.daojishi_time = (TextView) convertView.findViewById(R.id.daojishi_time);
            shoppingCart.edit_jian = (TextView) convertView.findViewById(R.id.edit_jian);
            shoppingCart.edit_text = (TextView) convertView.findViewById(R.id.edit_text);
            // Each newly inflated row overwrites the shared edit_text reference.
            setEdit_text(shoppingCart.edit_text);
            shoppingCart.edit_jia = (TextView) convertView.findViewById(R.id.edit_jia);
            shoppingCart.shopping_cart_item_sign = (TextView) convertView.findViewById(R.id.shopping_cart_item_sign);
            shoppingCart.edit_shopping_cart_item_haisheng = (LinearLayout) convertView.findViewById(R.id.edit_shopping_cart_item_haisheng);
            convertView.setTag(shoppingCart);
        } else {
            shoppingCart = (ShoppingCart) convertView.getTag();
        }

        final JsonMap jsonMap = mData.get(position);
        goodsImage = jsonMap.getString("GoodsImage");
        goodsName = jsonMap.getString("GoodsName");
        shoppingCart.shopping_cart_item_name.setText(goodsName);
        int mark = jsonMap.getInt("Mark");
        quantity=jsonMap.getInt("Quantity");
        //添加库存的
        StockQty=datas.get(position).getInt("StockQty");
        shoppingCart.shopping_cart_item_shixiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isfinsh = false;
                deleteInvalidateDataClick(arg);
            }
        });
        // One toggle listener serves both the checkbox and the image. It flips the row flag and
        // rebinds, and the rebind reports a new total through isChecked.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean select = jsonMap.getBoolean("select");
                alterSelectData(arg, !select);
                isfinsh = false;
                notifyDataSetChanged();
            }
        };

        shoppingCart.shopping_cart_item_checkbox.setOnClickListener(click);
        shoppingCart.shopping_cart_item_img.setOnClickListener(click);
           // Final copy of the holder so the anonymous listeners below can reach this row's
           // quantity text.
           final  ShoppingCart cart=shoppingCart;
        shoppingCart.edit_jian.setOnClickListener(new View.OnClickListener() {             //商品减少
            @Override
            public void onClick(View v) {
                goodsPriceId = jsonMap.getInt("GoodsPriceId");
                quantity = jsonMap.getInt("Quantity");

                // A result of 0 does nothing, so this button never takes a row below 1. For
                // example, Quantity 1 becomes 0 and is ignored, while 3 becomes 2 and is applied.
                quantity--;
                if (quantity != 0) {
            		cart.edit_text.setText("" + quantity);
                    // An empty user id stores the change locally with a -1 delta. Otherwise the
                    // new count goes to the host with isAdd false.
                    if ("".equals(userid)) {
                        if (quantity != 0) {
                            jsonMap.put("Quantity", quantity);
                            MyApplication.getmApplication().addShoppingCartNoUser(jsonMap, -1);
                            isfinsh = false;
                            notifyDataSetChanged();
                        }
                    } else {
                        checked.uploadThePurchaseQuantity(goodsPriceId, quantity, jsonMap, arg, false);
                    }
                }
            }
        });
        shoppingCart.edit_jia.setOnClickListener(new View.OnClickListener() {        //商品增加
            @Override
            public void onClick(View v) {
                goodsPriceId = jsonMap.getInt("GoodsPriceId");
                quantity = jsonMap.getInt("Quantity");
                int stock = jsonMap.getInt("StockQty");
                stockQtys = datas.get(position).getInt("StockQty");
                // Raises the count only while it is below the row's StockQty, so a row at stock
                // keeps its count.
                if (quantity < stock) {
                    quantity++;
                }
                // The local guest path needs the new count to stay below stock. For example, with
                // stock 5, Quantity 3 becomes 4 and is saved locally, but Quantity 4 becomes 5
                // and, like any non-empty user id, goes to uploadThePurchaseQuantity with isAdd
                // true.
                if ("".equals(userid)&&quantity != 0&&quantity<stockQtys) {
                	cart.edit_text.setText("" + quantity);
                    jsonMap.put("Quantity", quantity);
                    MyApplication.getmApplication().addShoppingCartNoUser(jsonMap, 1);
                    isfinsh = false;
                    notifyDataSetChanged();
                } else {
                    checked.uploadThePurchaseQuantity(goodsPriceId, quantity, jsonMap, arg, true);
                }
            }
        });
        double fold_price = 0;
        double fold_marketPrice = 0;
        // Both prices stay 0 for an empty row map, and isgoneFold then hides the discount label.
        if (jsonMap != null && jsonMap.size() > 0) {
            fold_price = jsonMap.getDouble("Price");
            fold_marketPrice = jsonMap.getDouble("MarketPrice");
        }

        // Mark values outside 1 to 5 skip every layout method, so the view keeps whatever
        // visibility it had before.
        switch (mark) {
            case 1:    // 闪购
                showHiddenToSettlement(shoppingCart, jsonMap);
                String str_str = StringUtil.getCountDownTimeFromServer(jsonMap.getStringNoNull("StartTime"), jsonMap.getStringNoNull("EndTime"));
                shoppingCart.daojishi_time.setText(str_str);
                break;

            case 2:// 网购
                theOnlineShoppingCartGoodsListShowHidden(shoppingCart, jsonMap);
                // Discount shown as price over market price times ten, rounded to one decimal by
                // the discount format and parsed back. For example, 75 over 100 gives 7.5, and 50
                // over 300 gives 1.666…, shown as 1.7.
                if (this.isgoneFold(fold_price, fold_marketPrice)) {
                    double fold = Double.parseDouble(discount.format(((fold_price / fold_marketPrice) * 10)).toString().trim());
                    shoppingCart.shopping_cart_item_sign.setText(fold + context.getString(R.string.txt_fold));
                } else {
                    shoppingCart.shopping_cart_item_sign.setText("");
                }
                break;

            case 3:      //商品下架
            case 4:          //商品售罄
            case 5:       //商品过期
                // Cases 3, 4 and 5 share the unavailable layout, whose label deletes the row
                // through deleteInvalidateDataClick.
                invalidShoppingCartShowHidden(shoppingCart, position);
                break;
        }
        // Runs on every bind, so the host receives the current selected total and the live
        // selectData list each time any row is drawn.
        checked.isChecked(getTotlePrice(), selectData, arg);
        if (isfinsh) {
        }
        if (arg == datas.size()) {
            isfinsh = true;
        }
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_image_95)
                .showImageForEmptyUri(R.drawable.default_image_95)
                .showImageOnFail(R.drawable.default_image_95).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // goodsImage is a shared field, but it is set from this row's map a few lines above, so
        // each bind loads its own row's image.
        ImageLoader.getInstance().displayImage(goodsImage, shoppingCart.shopping_cart_item_img);
        shoppingCart.shopping_cart_iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The goods number and price id are read from datas, while the list handed to the
                // host is mData.
                int goodsPriceId = datas.get(position).getInt("GoodsPriceId");
                String GoodsNumber = datas.get(position).getString("GoodsNumber");
                checked.deleteShoppingCartData(goodsPriceId, GoodsNumber, mData, position);
            }
        });
        return convertView;
    }

    /**
     * 删除失效商品
     *
     * @param arg
     */
    private void deleteInvalidateDataClick(int arg) {

        // Sends the row's GoodsPriceId with checked set to true, so the host can remove the
        // unavailable row from the list it is given.
        delete = mData.get(arg).getInt("GoodsPriceId");
        checked.deleAlterNumber(delete, true, mData, arg);

    }

    /**
     * @params 闪购商品时间减计
     */
    public void updateTime(ShoppingCart shoppingCart_holder, int i) {
        // Recomputes the countdown for row i into an existing holder, without a full rebind. The
        // outer catch absorbs failures such as an index outside mData.
        try {
            String timer_str = "";
            JsonMap<String, ?> map = mData.get(i);
            try {
                // If the countdown call throws, timer_str stays empty, and a flash-sale row then
                // shows a blank countdown.
                timer_str = StringUtil.getCountDownTimeFromServer(map.getStringNoNull("StartTime"), map.getStringNoNull("EndTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map.getInt("Mark") == 1) {        // - 时间减计
                shoppingCart_holder.daojishi_time.setText(timer_str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @params 给 textView 赋值 (重量 * 数量 价格)
     */
    public void setTextValue(ShoppingCart shoppingCart, JsonMap jsonMap) {
        // Fills weight, count and unit price. Weight gets a "g" suffix, the count gets an "x"
        // prefix, and the price text goes through StringUtil.getFormatMoney.
        shoppingCart.shopping_cart_item_number.setText(jsonMap.getString("Weight") + "g");
        shoppingCart.shopping_cart_item_shulaing_number.setText("x" + jsonMap.getString("Quantity")/*因为中间有个乘号，所以用字符串*/);
        shoppingCart.shopping_cart_item_jiage.setText("" + StringUtil.getFormatMoney(jsonMap.getStringNoNull("Price")));
    }

    /**
     * @params 闪购 GONE/VISIBILITY
     */
    public void showHiddenToSettlement(ShoppingCart shoppingCart, JsonMap jsonMap) {
        // First sets the normal flash-sale layout with the flash price label, then the isbotton
        // branch overrides it. Edit mode swaps the weight, count and countdown views for the
        // stepper and the delete icon.
        boolean shoppingcarselect = jsonMap.getBoolean("select");
        shoppingCart.shopping_cart_item_checkbox.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_number.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_iv_delete.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_sign.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_sign.setText(context.getString(R.string.title_flash_jiage));
        shoppingCart.shopping_cart_item_jiage.setVisibility(View.VISIBLE);
        shoppingCart.daojishi_time.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_shixiao.setVisibility(View.GONE);
        setTextValue(shoppingCart, jsonMap);
        if (isbotton) {
            shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.VISIBLE);
            shoppingCart.shopping_cart_iv_delete.setVisibility(View.VISIBLE);
            shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.GONE);
            shoppingCart.shopping_cart_item_number.setVisibility(View.GONE);
            shoppingCart.daojishi_time.setVisibility(View.GONE);
            // Relies on getView having set the quantity field from this row before calling here.
            shoppingCart.edit_text.setText("" + quantity);
        } else {
            shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.GONE);
            shoppingCart.shopping_cart_iv_delete.setVisibility(View.GONE);
            shoppingCart.shopping_cart_item_number.setVisibility(View.VISIBLE);
            shoppingCart.daojishi_time.setVisibility(View.VISIBLE);
            shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.VISIBLE);
        }
        shoppingCart.shopping_cart_item_checkbox.setChecked(shoppingcarselect);
    }

    /**
     * @params 网购 GONE/VISIBILITY
     */
    public void theOnlineShoppingCartGoodsListShowHidden(ShoppingCart shoppingCart, JsonMap jsonMap) {
        // daojishi_time is first made visible and then hidden a few lines down; the later GONE is
        // what applies. Online-purchase rows end up with no checkbox, price, stepper or countdown.
        shoppingCart.shopping_cart_item_number.setVisibility(View.VISIBLE);
        shoppingCart.daojishi_time.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_iv_delete.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_sign.setVisibility(View.VISIBLE);
        shoppingCart.shopping_cart_item_jiage.setVisibility(View.GONE);
        shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.GONE);
        shoppingCart.daojishi_time.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_checkbox.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_shixiao.setVisibility(View.GONE);
        setTextValue(shoppingCart, jsonMap);
    }

    /**
     * @params 失效商品 GONE/VISIBILITY
     */
    public void invalidShoppingCartShowHidden(ShoppingCart shoppingCart, int position) {
        // Leaves only the unavailable label and the untouched name, image and delete views. The
        // position argument is not read.
        shoppingCart.shopping_cart_item_checkbox.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_number.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_shulaing_number.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_sign.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_jiage.setVisibility(View.GONE);
        shoppingCart.daojishi_time.setVisibility(View.GONE);
        shoppingCart.edit_shopping_cart_item_haisheng.setVisibility(View.GONE);
        shoppingCart.shopping_cart_item_shixiao.setVisibility(View.VISIBLE);
    }


    /**
     * Switches edit mode and rebinds every visible row so the layouts switch at once.
     */
    public void isBotton(boolean b) {
        isbotton = b;
        isfinsh = false;
        notifyDataSetChanged();
    }

    /**
     * Sums Quantity across all rows, parsing each value as text. For example, 2 and 3 give "5". A
     * total of 0 returns an empty string, and a non-numeric Quantity makes parseInt throw.
     */
    public String getGoodsTotalNumber() {
        int number = 0;
        for (int i = 0; i < datas.size(); i++) {

            number += Integer.parseInt(datas.get(i).getString("Quantity"));
        }
        return number == 0 ? "" : "" + number;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect totals.
     */
    public List<JsonMap<String, Object>> getSelectData() {
        return selectData;
    }

    /**
     * Sets the row flag, then the same flag on every selectData entry with the same GoodsNumber.
     * This also covers entries that are separate map objects from the row.
     */
    public void alterSelectData(int dataPosition, boolean select) {
        mData.get(dataPosition).put("select", select);
        for (int j = 0; j < selectData.size(); j++) {
            JsonMap<String, Object> jsonMap = selectData.get(j);

            if (mData.get(dataPosition).getString("GoodsNumber").equals(jsonMap.getString("GoodsNumber"))) {

                jsonMap.put("select", select);
            }
        }
        System.out.println("--sys->>" + selectData);
    }

    /**
     * Writes the new count to the row and to the last-inflated quantity view, then rebinds.
     */
    public void alterQuantity(int dataPosition, int quantity) {
        mData.get(dataPosition).put("Quantity", quantity);
        edit_text.setText("" + quantity);
        isfinsh = false;
        notifyDataSetChanged();
    }

    public void setEdit_text(TextView edit_text) {
        this.edit_text = edit_text;
    }

    /**
     * Appends the row map object itself. Adding the same position twice counts that row twice in
     * both getTotlePrice and shoppingSUM.
     */
    public void addSelectData(int dataPosition) {
        JsonMap<String, Object> data = mData.get(dataPosition);
        selectData.add(data);
    }

    /**
     * Adds Price times Quantity for selectData entries whose flag is true. For example, 12.5 × 2
     * plus 3.0 × 1 gives 28.0. Entries with the flag false stay in the list but add nothing.
     */
    public double getTotlePrice() {
        double totle = 0;
        for (JsonMap<String, Object> select : selectData) {
            if (select.getBoolean("select"))
                totle += (select.getDouble("Price") * select.getInt("Quantity"));
        }
        return totle;
    }

    /**
     * Implemented by the host. isChecked reports totals, deleAlterNumber handles unavailable rows,
     * deleteShoppingCartData handles the delete icon, and uploadThePurchaseQuantity receives
     * server-side quantity changes.
     */
    public interface CheckedCallBack {
        public void isChecked(double prices, List<JsonMap<String, Object>> list, int position);

        public void deleAlterNumber(int isDelete, boolean checked, List<JsonMap<String, Object>> data, int position);

        public void deleteShoppingCartData(int goodsPriceId, String goodsNumber, List<JsonMap<String, Object>> data, int position);

        public void uploadThePurchaseQuantity(int goodsPriceId, int quantity, JsonMap<String, Object> jsonMap, int position, boolean isAdd);
    }

    /**
     * True only when both prices are non-zero and differ. The Double argument is unboxed for the
     * comparisons. For example, 80 and 100 give true, while 100 and 100, or 0 and 100, give false.
     */
    private boolean isgoneFold(Double price, double marketPrice) {
        if (price != 0 && marketPrice != 0 && (price != marketPrice)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * View holder cached in each row view's tag. Its fields are private but reachable from the
     * enclosing adapter.
     */
    public class ShoppingCart {
        private CheckBox shopping_cart_item_checkbox;
        private ImageView shopping_cart_item_img;
        private ImageView shopping_cart_iv_delete;
        private TextView shopping_cart_item_name;
        private TextView shopping_cart_item_number;
        private TextView shopping_cart_item_shulaing_number;
        private TextView shopping_cart_item_jiage;
        private TextView shopping_cart_item_shixiao;
        private TextView daojishi_time;
        private TextView edit_jian;
        private TextView edit_text;
        private TextView edit_jia;
        private TextView shopping_cart_item_sign;
        private LinearLayout edit_shopping_cart_item_haisheng;
    }

    /**
     * Pattern ".#" keeps at most one fraction digit and needs no integer digit, so 0.5 formats as
     * ".5", which parseDouble still reads as 0.5.
     */
    private DecimalFormat discount = new DecimalFormat(".#");

    /**
     * Records the row position, price id and stock in fields, then builds a new Dialog on each
     * call. Touching outside does not close it, but back does.
     */
    public void updateNum(int number, int position) {
        currentid = position;
        goodsPriceId = mData.get(position).getInt("GoodsPriceId");
        StockQty = mData.get(position).getInt("StockQty");
        dialogLogin = new Dialog(context, R.style.loginDialogTheme);
        dialogLogin.setCanceledOnTouchOutside(false);
        dialogLogin.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_shoppingcart_pronum, null);
        dialogEdit = (EditText) view.findViewById(R.id.i_s_et_product_pronum);
        dialogJian = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jian);
        dialogJia = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jia);
        message_dialog_confirm = (TextView) view.findViewById(R.id.message_dialog_confirm_button);
        message_dialog_cancle = (TextView) view.findViewById(R.id.message_dialog_cancle_button);
        pronum = number;
        dialogEdit.setText("" + pronum);
        dialogLogin.setContentView(view);
        dialogJia.setOnClickListener(onClickListener);
        dialogJian.setOnClickListener(onClickListener);
        message_dialog_confirm.setOnClickListener(onClickListener);
        message_dialog_cancle.setOnClickListener(onClickListener);
        dialogLogin.show();


    }

    /**
     * One listener for all four dialog buttons. Every click first parses the EditText into pronum,
     * with an empty field counting as 1 and non-integer text making parseInt throw.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if ("".equals(dialogEdit.getText().toString())) {
                pronum = 1;
            } else {
                pronum = Integer.parseInt(dialogEdit.getText().toString());
            }
            switch (v.getId()) {
                case R.id.i_s_iv_pronum_jian:
                    // Minus stops at 1.
                    if (pronum > 1) {
                        pronum = pronum - 1;
                    }
                    dialogEdit.setText(String.valueOf(pronum));
                    break;
                case R.id.i_s_iv_pronum_jia:
                    //判断库存
                    if(pronum<StockQty){
                        if ("".equals(dialogEdit.getText().toString())) {
                            pronum = 0;
                        }
                        pronum = pronum + 1;
                    }
                    dialogEdit.setText(String.valueOf(pronum));
                    break;

                case R.id.message_dialog_confirm_button:
                    // A typed 0 is raised to 1 before saving.
                    if (pronum == 0) {
                        pronum = pronum + 1;
                    }
                    userid = sp.getString("id","");
                    // With an empty id, the count is applied to the row and to the last-inflated
                    // quantity view and stored locally with pronum as the amount. Otherwise the
                    // host receives it with isAdd false.
                    if ("".equals(userid)) {//用户未登录时在本地修改数量
                    	edit_text.setText(""+pronum);
                    	mData.get(currentid).put("Quantity", pronum);
                        MyApplication.getmApplication().setShoppingCartIsManuallyInputTheNumberInside(false);
                        MyApplication.getmApplication().addShoppingCartNoUser(mData.get(currentid), pronum);
                        notifyDataSetChanged();
                    }else{
                    	checked.uploadThePurchaseQuantity(goodsPriceId,pronum, mData.get(currentid), currentid, false);
                    }
                    isfinsh = false;
                    dialogLogin.cancel();
                    break;

                case R.id.message_dialog_cancle_button:
                    dialogLogin.cancel();
                    break;

            }
        }
    };
    /**
     * Scales the bitmap to mScreenWidth, keeping its aspect ratio. For example, 400×300 with a
     * screen width of 800 becomes 800×600. A null bitmap returns null.
     */
    private Bitmap getScaleBitmap(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        int newWidth = mScreenWidth;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }


    /**
     * Removes entries whose GoodsNumber matches, with entries that lack one compared as "false".
     * The argument must be non-null whenever selectData has entries.
     */
    public void deleteSelectData(String GoodsNumber) {
        if (selectData != null) {
            for (int i = 0; i < selectData.size(); i++) {
                boolean sameGoods = GoodsNumber.equals(selectData.get(i).getString("GoodsNumber", "false"));

                if (sameGoods) {
                    selectData.remove(i);
                }
                // Once the list becomes empty, the host gets a zero total at position 0 and the
                // loop stops. A list that was already empty triggers no callback.
                if (selectData.size() == 0) {
                    checked.isChecked(0, selectData, 0);
                    return;
                }
            }
        }
    }


    /**
     * Sums Quantity over every selectData entry, whatever its select flag. For example, entries of
     * 2 and 3 give 5 even if one is unchecked, unlike getTotlePrice.
     */
    public int shoppingSUM() {
        int count = 0;
        if (selectData != null) {
            for (int k = 0; k < selectData.size(); k++) {
                count += selectData.get(k).getInt("Quantity");
            }
        }
        return count;
    }

    /**
     * Load callback for the xUtils BitmapUtils loader. It shows the bitmap as-is when mScreenWidth
     * is positive, and otherwise rounds its corners with the base class helper.
     */
    public class  CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {

            if (mScreenWidth > 0) {
                container.setImageBitmap(bitmap);
            } else {
                container.setImageBitmap(SimpleTelromexImgAdapter.getRoundedCornerBitmap(bitmap));
            }
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }
    }
}
