/*
 * Lists delivery addresses, one JsonMap per row, showing the name, phone, a default marker,
 * province, city and region, the street address and the ID number. Edit and delete taps change no
 * data here. They pass the row's DeliveryAddressId to ConfigureRecipientCallBack, and an edit also
 * passes the whole row map. deleteConfigureRecipientAdapter is the local side of a delete: it
 * removes the row by position and redraws the list.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddaNewAddressActivity;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 调整收货人地址
 */

public class ConfigureRecipientAdapter extends BaseAdapter {
	private String infoadress;
	/**
	 * Set once by either constructor: the five-argument form takes it from the caller, and the
	 * three-argument form builds it from the context.
	 */
	private final LayoutInflater mInflater;
	private List<JsonMap<String, Object>> data;
	private ConfigureRecipientCallBack callBack;
	private Context context;
	private SharedPreferences sp;

	public ConfigureRecipientAdapter(Context context, List<JsonMap<String, Object>> data, ConfigureRecipientCallBack callBack, LayoutInflater mInflater, String adress) {
		this.context = context;
		this.data = data;
		this.callBack = callBack;
		this.mInflater = mInflater;
	}

	public ConfigureRecipientAdapter(Context context, List<JsonMap<String, Object>> data, ConfigureRecipientCallBack callBack) {
		this.context = context;
		this.data = data;
		this.callBack = callBack;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Gives the same count as data.size(); the list must not be null.
		return data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int arg = position;
		ConfigureRecipient configureRecipient;
		// Views are inflated and looked up only for a new row; a recycled row brings its
		// ConfigureRecipient holder in its tag.
		if (convertView == null) {
			configureRecipient = new ConfigureRecipient();
			convertView = mInflater.inflate(R.layout.configure_recipient_item, null);
			//收货人昵称
			configureRecipient.configure_recipient_name = (TextView) convertView.findViewById(R.id.configure_recipient_name);
			//收货人电话        
			configureRecipient.configure_recipient_phone_number = (TextView) convertView.findViewById(R.id.configure_recipient_phone_number);
			//收货人默认状态
			configureRecipient.configure_recipient_default = (ImageView) convertView.findViewById(R.id.configure_recipient_default);
			//收货人地址调整
			configureRecipient.configure_recipient_alter = (LinearLayout) convertView.findViewById(R.id.configure_recipient_alter);
			//删除收货人地址
			configureRecipient.configure_recipient_delete = (ImageView) convertView.findViewById(R.id.configure_recipient_delete);
			//收货人地区
			configureRecipient.configure_recipient_region = (TextView) convertView.findViewById(R.id.configure_recipient_region);
			//收货人详细街道地址
			configureRecipient.configure_recipient_specific_address = (TextView) convertView.findViewById(R.id.configure_recipient_specific_address);
			//收货人身份证号码
			configureRecipient.configure_recipient_id_card_number = (TextView) convertView.findViewById(R.id.configure_recipient_id_card_number);
			//收货人上传身份证
			configureRecipient.configure_recipient_photograph = (TextView) convertView.findViewById(R.id.configure_recipient_photograph);
			//未上传身份证的提示语句
			configureRecipient.id_not_upload_information=(TextView)convertView.findViewById(R.id.id_not_upload_information);
			convertView.setTag(configureRecipient);
		} else {
			configureRecipient = (ConfigureRecipient) convertView.getTag();
		}

		/** 收货人昵称 **/
		configureRecipient.configure_recipient_name.setText(data.get(arg).getString("ReceiverName", ""));
		/** 收货人的电话号码 **/
		configureRecipient.configure_recipient_phone_number.setText(data.get(arg).getString("Mobile", ""));
		/** 判断是否为默认地址 **/
		if (data.get(arg).getBoolean("IsDefault", false))
		{

			// The default marker shows only when IsDefault is true; the else branch must hide it
			// again because a recycled view keeps its last visibility.
			configureRecipient.configure_recipient_default.setVisibility(View.VISIBLE);
			
		} else {
			configureRecipient.configure_recipient_default.setVisibility(View.GONE);
		}
		/** 调整地址 **/
		configureRecipient.configure_recipient_alter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the address id and the full row map to the callback; both are read at tap
				// time using the position captured when the row was bound.
				callBack.alterConfigureRecipient(data.get(arg).getInt("DeliveryAddressId"), data.get(arg));
				AddaNewAddressActivity.getAdress(infoadress);
			}
		});
		/** 删除收货人地址 **/
		configureRecipient.configure_recipient_delete.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Both the position and the address id are passed, so the receiver can later
				// remove the row through deleteConfigureRecipientAdapter using the same position.
				int deliveryAddressId = data.get(arg).getInt("DeliveryAddressId");
				callBack.deleteConfigureRecipient(arg,deliveryAddressId);
			}
		});

		/** 地址 **/
		JsonMap<String, Object> province = data.get(position).getJsonMap("Province");
		JsonMap<String, Object> city = data.get(position).getJsonMap("City");
		JsonMap<String, Object> region = data.get(position).getJsonMap("Region");
		// Province, City and Region are nested maps whose AreaName values are joined by tabs, so
		// A, B and C become A\tB\tC.
		String areaText = province.getString("AreaName", "") + "\t" + city.getString("AreaName", "") + "\t" + region.getString("AreaName", "");
		configureRecipient.configure_recipient_region.setText(areaText);
		configureRecipient.configure_recipient_specific_address.setText(data.get(position).getString("Address", ""));

		/** 身份证号码 **/
		String identityNumber = data.get(position).getString("IdentityNumber", "");
		// A literal "null" string in the data is treated as having no ID number.
		if ("null".equals(identityNumber)) {
			identityNumber = "";
		}
		configureRecipient.configure_recipient_id_card_number.setText(identityNumber);

		// The upload hint is hidden only when an ID number exists; otherwise its visibility is
		// left unchanged.
		if (identityNumber != null && !"".equals(identityNumber)) {
			String identityCardFront = data.get(position).getStringNoNull("IdentityCardFront", "");
			String identityCardBack = data.get(position).getStringNoNull("IdentityCardBack", "");
			configureRecipient.id_not_upload_information.setVisibility(View.GONE);
			// An ID photo counts as missing if it is null, empty, "null" or "(null)"; a missing
			// front or back side takes the first branch.
			if (identityCardFront == null || "".equals(identityCardFront) || "null".equals(identityCardFront) 
					|| "(null)".equals(identityCardFront) || identityCardBack == null || "".equals(identityCardBack)
					|| "null".equals(identityCardBack) || "(null)".equals(identityCardBack)) {
				
				configureRecipient.configure_recipient_photograph.setVisibility(View.GONE);
			} else {
				configureRecipient.configure_recipient_photograph.setVisibility(View.GONE);

			}
		}

		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as that row view's tag.
	 */
	public class ConfigureRecipient {
		private TextView configure_recipient_name;
		private TextView id_not_upload_information;
		private TextView configure_recipient_phone_number;
		private ImageView configure_recipient_default;
		private LinearLayout configure_recipient_alter;
		private ImageView configure_recipient_delete;
		private TextView configure_recipient_region;
		private TextView configure_recipient_specific_address;
		private TextView configure_recipient_id_card_number;
		private TextView configure_recipient_photograph;
	}

	/**
	 * @param i
	 *            adapter删除从服务器获得的数据
	 */
	public void deleteConfigureRecipientAdapter(int i) {
		// Removing an item moves every later position down by one; notifyDataSetChanged rebinds
		// the rows so their listeners capture the new positions. An out-of-range index throws
		// inside the try, the exception is only printed, and the list is left unchanged.
		try {
			data.remove(i);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the edit and delete taps; the adapter itself changes no data when it forwards them.
	 */
	public interface ConfigureRecipientCallBack {
		/**
		 * 调整方法
		 */
		void alterConfigureRecipient(int deliveryAddressId, JsonMap<String, Object> info);

		/**
		 * 删除方法
		 */
		void deleteConfigureRecipient(int position, int addressId);
	}
}
