/*
 * Lists articles from an ArticleGetListBean, one row each with title, description, remote image,
 * an optional origin label and the date part of the publish time. Rows reuse a ViewHolder kept in
 * the view tag. One shared DisplayImageOptions gives every image the same placeholder, memory and
 * disk caching and RGB_565 decoding. updateBean swaps the source without redrawing, so callers
 * need to call notifyDataSetChanged afterwards.
 */
package com.belmebex.herbuy101.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.ArticleGetListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

//台湾时尚适配器
public class TaiWanFashionItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArticleGetListBean bean;
    private Activity activity;
    /**
     * Built once per adapter and reused for every row's image.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.fashion_item_default)            //加载图片时的图片
            .showImageForEmptyUri(R.drawable.fashion_item_default)    //没有图片资源时的默认图片
            .showImageOnFail(R.drawable.fashion_item_default)        //加载失败时的图片
            .cacheInMemory(true)                        //启用内存缓存
            .cacheOnDisc(true)                          //启用外存缓存
            .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
            .build();                                    //完成configuration初始化开销

    public TaiWanFashionItemAdapter(Activity activity, ArticleGetListBean bean) {
        this.bean = bean;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    public void updateBean(ArticleGetListBean bean) {
        this.bean = bean;
    }

    @Override
    public int getCount() {
        // A null inner list counts as empty, but a null bean throws here.
        return bean.getList() == null ? 0 : bean.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return bean.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the layout's own parameters
            // without adding the row to the list yet.
            convertView = mInflater.inflate(R.layout.taiwan_fashion_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(bean.getList().get(position).getTitle());
        viewHolder.description.setText(bean.getList().get(position).getDescription());
        // Image paths get the image-server prefix; with no path, a recycled icon keeps the image
        // it already had.
        if (bean.getList().get(position).getImagePath() != null) {
            ImageLoader.getInstance().displayImage("http://image.shop.example/" + bean.getList().get(position).getImagePath(), viewHolder.icon, options);
        }
        if (bean.getList().get(position).getOriginName() != null) {
            // The origin text and its icon are shown or hidden together, and INVISIBLE keeps their
            // space in the layout.
            viewHolder.origin_name.setVisibility(View.VISIBLE);
            viewHolder.lbs.setVisibility(View.VISIBLE);
            viewHolder.origin_name.setText(bean.getList().get(position).getOriginName());
        } else {
            viewHolder.origin_name.setVisibility(View.INVISIBLE);
            viewHolder.lbs.setVisibility(View.INVISIBLE);
        }
        // With no source name, a recycled row keeps the text it already had.
        if (bean.getList().get(position).getSourceName() != null) {
            viewHolder.name.setText(bean.getList().get(position).getSourceName());
        }
        // Keeps the part before the first T, which turns an ISO-style timestamp into its date
        // part; a value with no T is shown whole, and a null publish time throws.
        String[] originTime = bean.getList().get(position).getPublishTime().split("T");
        viewHolder.time.setText(originTime[0]);
        return convertView;
    }


    /**
     * Looks up the row's child views once per inflated row so that rebinding skips findViewById.
     */
    class ViewHolder {
        private TextView title;
        private ImageView icon;
        private TextView description;
        private ImageView lbs;
        private TextView origin_name;
        private TextView name;
        private TextView time;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            description = (TextView) view.findViewById(R.id.description);
            lbs = (ImageView) view.findViewById(R.id.lbs);
            origin_name = (TextView) view.findViewById(R.id.origin_name);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

}
