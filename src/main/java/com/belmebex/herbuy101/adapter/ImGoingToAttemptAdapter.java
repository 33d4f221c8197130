/*
 * Extends an image-binding adapter to render one period of a group buy, either the current one or
 * the next preview, as chosen by isdata, from the ItemList of the current_next map. Each row first
 * gets the base binding from SimpleTelromexImgAdapter. This class then fills in origin and brand,
 * a price split into whole and fractional parts, a flag image, the goods name and a status label,
 * and forwards row clicks to a JoinTeamItemClickLisenter with isdata and position. Only row 0
 * shows a header with the period title and either a join count or the start time; updateTime later
 * replaces that start text with a string built from current_next's start and end times. The
 * listener must be set before any row is clicked.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class ImGoingToAttemptAdapter extends SimpleTelromexImgAdapter{
	private JoinTeamItemClickLisenter joinTeamItemClickLisenter;//条目点击回调
	/**
	 * The list getView reads; the constructor sets it to current_next's ItemList, not to the list
	 * passed to the superclass, and setData replaces only this one.
	 */
	private List<JsonMap<String,Object>> data;
	public List<JsonMap<String,Object>> getData() {
		return data;
	}
	public void setData(List<JsonMap<String, Object>> data) {
		this.data = data;
	}
	private Context context;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setJoinTeamItemClickLisenter(
			JoinTeamItemClickLisenter joinTeamItemClickLisenter) {
		this.joinTeamItemClickLisenter = joinTeamItemClickLisenter;
	}


	private JsonMap<String, Object> info;
	private JsonMap<String, Object> current_next;
	private int isdata;//0为本期团购,1为下期预告
	public ImGoingToAttemptAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, BitmapUtils bitmapUtils,int isdata,JsonMap<String, Object> current_next,JsonMap<String, Object> info) {
		super(context, data, resource, from, to, defaultImgResource,bitmapUtils);
		// getView indexes this list with the position the base adapter supplies.
		this.data=current_next.getList_JsonMap("ItemList");
		this.context=context;
		this.current_next=current_next;
		this.info=info;
		this.isdata=isdata;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=super.getView(position, convertView, parent);
		System.out.println(data);
		
		TextView imgoing_to_attempt_textview=(TextView) view.findViewById(R.id.imgoing_to_attempt_textview);
		ImageView imgoing_to_attempt_tixing=(ImageView) view.findViewById(R.id.imgoing_to_attempt_tixing);
		ImageView iv_flag=(ImageView) view.findViewById(R.id.iv_flag);
		TextView imgoing_to_attempt_break=(TextView) view.findViewById(R.id.imgoing_to_attempt_break);
		TextView imgoing_to_attempt_mark_price=(TextView) view.findViewById(R.id.imgoing_to_attempt_mark_price);
		TextView imgoing_to_attempt_number=(TextView) view.findViewById(R.id.imgoing_to_attempt_number);
		final TextView i_want_to_attempt_the_font_black_line=(TextView) view.findViewById(R.id.i_want_to_attempt_the_font_black_line);
		RelativeLayout gone_relative=(RelativeLayout) view.findViewById(R.id.gone_relative);
		final TextView huddle_name=(TextView) view.findViewById(R.id.huddle_name);
		final TextView i_want_to_attempt_the_font=(TextView) view.findViewById(R.id.i_want_to_attempt_the_font);
		TextView the_number_of_neighbors=(TextView) view.findViewById(R.id.the_number_of_neighbors);
		final TextView goods_originname=(TextView) view.findViewById(R.id.goods_originname);
		
		
		//添加适配器接口点击
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinTeamItemClickLisenter.joinTeamItemClikLitenter(isdata, position);
			}
		});
		
		// Only the first row carries the section header; the other rows hide gone_relative and the
		// black line, so header views left on a recycled row do not show in them.
		if(position == 0){
			if(isdata == 0){
				i_want_to_attempt_the_font_black_line.setVisibility(View.GONE);
				imgoing_to_attempt_tixing.setVisibility(View.GONE);
				gone_relative.setVisibility(View.VISIBLE);
				the_number_of_neighbors.setVisibility(View.VISIBLE);
				huddle_name.setText(current_next.getStringNoNull("Title"));
				the_number_of_neighbors.setText(context.getString(R.string.helis)+current_next.getStringNoNull("JoinedCount")+context.getString(R.string.onemeansof));
			}else if(isdata == 1){
				imgoing_to_attempt_tixing.setVisibility(View.GONE);
				
					// For the preview, the black line is shown only when info holds a Current map
					// with an ItemList and a Next map with an ItemList; otherwise it is hidden.
					if(info.getJsonMap("Current") != null && info.getJsonMap("Current").getList_JsonMap("ItemList") != null && info.getJsonMap("Next").getList_JsonMap("ItemList") != null){
						i_want_to_attempt_the_font_black_line.setVisibility(View.VISIBLE);
				 }else{
					  	i_want_to_attempt_the_font_black_line.setVisibility(View.GONE);
				 	}
					gone_relative.setVisibility(View.VISIBLE);
					the_number_of_neighbors.setVisibility(View.GONE);
					huddle_name.setText(context.getString(R.string.a_means_of_forecast));
					// This overwrites the forecast label set just above, so the title from
					// current_next is what shows.
					huddle_name.setText(current_next.getStringNoNull("Title"));
					String startTime = current_next.getStringNoNull("StartTime");
					// The start time goes through StringUtil.stringManipulation and is followed by
					// the on_sale_for string.
					i_want_to_attempt_the_font.setText(StringUtil.stringManipulation(startTime)+context.getString(R.string.on_sale_for));
			 }
			}else{
				if(isdata == 1){
					imgoing_to_attempt_tixing.setVisibility(View.GONE);
				}
				gone_relative.setVisibility(View.GONE);
				i_want_to_attempt_the_font_black_line.setVisibility(View.GONE);
				
              }
		goods_originname.setText(data.get(position).getStringNoNull("OriginName")+"【"+data.get(position).getStringNoNull("BrandName")+"】");
		imgoing_to_attempt_break.setText("￥"+StringUtil.getFormatMoney(data.get(position).getDouble("Price",0)));//设置价格

		/**
		 * 按小数点拆分价格的整数与小数部分
		 */
		String pric = StringUtil.getFormatMoney(data.get(position).getDouble("Price",0));
		// A null or empty formatted price clears both parts of the price.
		if(pric == null || pric.equals("")){
			imgoing_to_attempt_break.setText("");
			imgoing_to_attempt_mark_price.setText("");
		}else{
			// Splits at the last dot: a formatted value of 12.50 puts "12" in
			// imgoing_to_attempt_break and ".50" in imgoing_to_attempt_mark_price, replacing the ￥
			// text set above.
			String substring = pric.substring(0,pric.lastIndexOf("."));
			imgoing_to_attempt_break.setText(substring);
			String substring2 = pric.substring(pric.lastIndexOf(".")+1,pric.length());
			imgoing_to_attempt_mark_price.setText("."+substring2);
		}
		String goodsName = data.get(position).getStringNoNull("GoodsName");
		String flagPath = data.get(position).getStringNoNull("FlagPath");
		ImageLoader.getInstance().displayImage(flagPath,iv_flag);
		
		imgoing_to_attempt_number.setText(goodsName);
		// Status labels apply only to the current period: 0 hides the label, 1 shows offered, 2
		// shows open_group, and any other value leaves the view as it was when recycled.
		int status = data.get(position).getInt("Status",0);
		if(isdata == 0){
			if(status == 0){
				imgoing_to_attempt_textview.setVisibility(View.GONE);
			}else if(status == 1){
				imgoing_to_attempt_textview.setVisibility(View.VISIBLE);
				imgoing_to_attempt_textview.setText(context.getString(R.string.offered));
			}else if(status == 2){
				imgoing_to_attempt_textview.setVisibility(View.VISIBLE);
				imgoing_to_attempt_textview.setText(context.getString(R.string.open_group));
			}
		}
		
		return view;
	}

	/**
	 * Expects the header row's view; if either time is empty the text is left unchanged, a view
	 * without i_want_to_attempt_the_font is skipped, and any exception is printed and dropped.
	 */
	public void updateTime(View view){
		String timer_str;
		try {
			
			String startTime = current_next.getStringNoNull("StartTime");
			String endTime = current_next.getStringNoNull("EndTime");

			if(!("").equals(startTime) && startTime != null && !("").equals(endTime) && endTime != null){
				timer_str = StringUtil.getHuddleTimeFromServer(startTime, endTime);
				TextView i_want_to_attempt_the_font = (TextView) view.findViewById(R.id.i_want_to_attempt_the_font);
				if(i_want_to_attempt_the_font != null){
					i_want_to_attempt_the_font.setText(timer_str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes back isdata with the clicked position, so one listener can serve both the current
	 * list and the preview list.
	 */
	public interface  JoinTeamItemClickLisenter{//条目点击回调接口
		void joinTeamItemClikLitenter(int isdate,int position);
	}

}
