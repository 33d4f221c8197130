/*
 * Lists the signed-in user's delivery addresses and lets the user pick, edit, add or delete one.
 * onResume reads the user id and posts request 123 on the thread pool. The shared callback then
 * fills configureRecipientlist and rebuilds the adapter, whose callback interface sends delete and
 * edit actions back here. Deletion stores the row's position and address id in fields before
 * posting request 126, and the callback reads those same fields when the reply arrives. The
 * "isclick" extra decides whether tapping a row copies it into the application-wide address data,
 * and whether leaving without a selection asks first.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.ConfigureRecipientAdapter;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class ConfigureRecipientActivity extends BaseActivity {
	private ImageView configure_recipient_back;
	private Button add_a_new_address;
	private ListView configure_recipient_list;
	private ConfigureRecipientAdapter configureRecipientAdapter;
	/**
	 * Launch mode from the "isclick" extra: "1" turns off row selection and the exit check in
	 * finish.
	 */
	private String isclick;
	private String id;
	private JsonMap<String, Object> addressinfo;
	private GetData getdata;
	/**
	 * Id of the address the caller had chosen, from the "id" extra, or -1 when absent. It is
	 * compared with a deleted row's id to tell whether the current choice was removed.
	 */
	private int addressId = -1;
	/**
	 * deliveryAddressId and position describe the row being deleted. deleteConfigureRecipient sets
	 * them and the callback reads them later, so a second delete before the reply overwrites them.
	 */
	private int deliveryAddressId;
	private int position;
	private List<JsonMap<String, Object>> configureRecipientlist;
	/**
	 * 地址加载
	 */
	private Runnable getDeliveryAddress_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on a pool thread and needs id to have been set by onResume. The reply comes
				// back through callback with what 123.
				getdata.doPost(callback,
						"https://api.shop.example/Address/GetDeliveryAddress/" + id, 123, true);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 收货地址删除
	 */
	private Runnable deleteDeliveryAddress_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Uses the deliveryAddressId field captured in deleteConfigureRecipient; the reply
				// comes back with what 126.
				getdata.doPost(callback,
						"https://api.shop.example/Address/Delete/" + deliveryAddressId, 126,
						false);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configure_recipient);
		initView();
		configure_recipient_back.setOnClickListener(ConfigureRecipientOnclick);
		add_a_new_address.setOnClickListener(ConfigureRecipientOnclick);
		getdata = new GetData(ConfigureRecipientActivity.this);
		Intent intent = getIntent();
		isclick = intent.getStringExtra("isclick");
		addressId = intent.getIntExtra("id",-1);
		// Only outside "1" mode does tapping a row offer to choose that address.
		if (!"1".equals(isclick)) {
			configure_recipient_list.setOnItemClickListener(itemList);
		}
        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(ConfigureRecipientActivity.this);
        notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
	}
	/**
	 * Here position is the tapped row and shadows the field of the same name. Confirming stores
	 * that row from configureRecipientlist as the app's address data and calls finish, which now
	 * sees a non-empty selection and closes at once.
	 */
	AdapterView.OnItemClickListener itemList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(
					ConfigureRecipientActivity.this);
			mDialog.setTitle(ConfigureRecipientActivity.this
					.getString(R.string.title_activity_configure_recipient));
			mDialog.setMessage(ConfigureRecipientActivity.this
					.getString(R.string.choose_for_the_shipping_address));
			mDialog.setPositiveButton(ConfigureRecipientActivity.this
					.getString(R.string.ShoppingCart_Dialog_queding),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getIntent();
							JsonMap<String, Object> address = configureRecipientlist
									.get(position);
							getMyApplication().setAddressData(address);
							finish();
						}
					});

			mDialog.setNeutralButton(ConfigureRecipientActivity.this
					.getString(R.string.ShoppingCart_Dialog_quxiao),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			mDialog.create().show();

		}
	};
	View.OnClickListener ConfigureRecipientOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.configure_recipient_back:
				ConfigureRecipientActivity.this.finish();
				break;
			case R.id.add_a_new_address:
				Intent addaNewAddress = new Intent(ConfigureRecipientActivity.this,
						AddaNewAddressActivity.class);
				// "1" asks AddaNewAddressActivity for a new address; alterConfigureRecipient sends
				// "2" for an edit.
				addaNewAddress.putExtra("goodsreceipt","1");
				startActivity(addaNewAddress);
				break;
			}
		}
	};

	public void initView() {
		configure_recipient_back = (ImageView) findViewById(R.id.configure_recipient_back);
		add_a_new_address = (Button) findViewById(R.id.add_a_new_address);
		configure_recipient_list = (ListView) findViewById(R.id.configure_recipient_list);
	}

	/**
	 * Builds a fresh adapter over the loaded rows and hands it configureRecipientCallBack, so row
	 * controls can request an edit or a delete.
	 */
	private void ShoppingAdapter(
			final List<JsonMap<String, Object>> data) {
		configureRecipientAdapter = new ConfigureRecipientAdapter(
				ConfigureRecipientActivity.this, data,configureRecipientCallBack);
		configure_recipient_list.setAdapter(configureRecipientAdapter);
		configureRecipientAdapter.notifyDataSetChanged();
		
		// A long press reads the row's DeliveryAddressId and takes the same confirm-and-delete
		// path as the adapter's delete action. Each rebuild replaces the previous listener.
		configure_recipient_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				int deliveryAddressId = data.get(position).getInt("DeliveryAddressId");
				configureRecipientCallBack.deleteConfigureRecipient(position,deliveryAddressId);
				return true;

			}
		});
		
	}
	@Override  
	protected void onResume() {  
	    super.onResume();
        // Read on every resume before the load runs, so the list refreshes after returning from
        // the add or edit screen.
        id = MyApplication.getmApplication().getUserId_2();
		ThreadPoolManager.getInstance().execute(getDeliveryAddress_Runnable);
	}

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {


		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {

		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

			// The delete reply is handled only in the non-success branch, where a 204 status on
			// getdata counts as a finished delete.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				switch (what) {
				case 123:
					// An empty result keeps whatever adapter was set before, so the last list
					// stays on screen.
					if (data.size() > 0) {
						configureRecipientlist = data;
						ShoppingAdapter(data);
					}
					break;
				}
			}else{
				if(getdata.StatusCode == 204){
					// Removes the row at the stored position; for example, deleting the third row
					// uses position 2 as set in deleteConfigureRecipient.
					configureRecipientAdapter.deleteConfigureRecipientAdapter(position);
					toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));

                    // If the deleted address is the one the caller passed in, for example extra id
                    // 42 and deleted row 42, the app-wide selection is cleared. finish will then
                    // ask before leaving.
                    if(addressId == deliveryAddressId){
					    getMyApplication().getAddressData().clear();
                    }
				}else {
					toast.showToast(getString(R.string.error_msg));
				}
			}
			
		}

	};
	ConfigureRecipientAdapter.ConfigureRecipientCallBack configureRecipientCallBack = new ConfigureRecipientAdapter.ConfigureRecipientCallBack(){

		@Override
		public void deleteConfigureRecipient(int position, int deliveryAddressId) {
			// Stored first so that the delete runnable and the later callback both see this row.
			ConfigureRecipientActivity.this.deliveryAddressId = deliveryAddressId;
			ConfigureRecipientActivity.this.position = position;
			AlertDialog.Builder mDialog = new AlertDialog.Builder(
					ConfigureRecipientActivity.this);
			mDialog.setTitle(ConfigureRecipientActivity.this.getString(R.string.dialog_title));
			mDialog.setMessage(ConfigureRecipientActivity.this.getString(R.string.dialog_delete_text));
			mDialog.setPositiveButton(ConfigureRecipientActivity.this
									.getString(R.string.ShoppingCart_Dialog_queding),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadingToast.dismiss();
							ThreadPoolManager.getInstance()
									.execute(deleteDeliveryAddress_Runnable);
						}
					});
			mDialog.setNeutralButton(ConfigureRecipientActivity.this
									.getString(R.string.ShoppingCart_Dialog_quxiao),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			mDialog.create().show();
		}

		@Override
		public void alterConfigureRecipient(int deliveryAddressId, JsonMap<String, Object> AddressmotifyData) {
			Intent addaNewAddress = new Intent(ConfigureRecipientActivity.this,
					AddaNewAddressActivity.class);
			// The row data travels through the application object rather than the intent; only the
			// id goes as a string extra.
			getMyApplication().setAddressmotifyData(AddressmotifyData);
			addaNewAddress.putExtra("goodsreceipt","2");
			addaNewAddress.putExtra("deliveryAddressId","" + deliveryAddressId);
			startActivity(addaNewAddress);
		}
	};

	/**
	 * Overridden so that the back image and a confirmed row selection both pass this check. In
	 * selection mode with an empty app address, a dialog asks first: only its confirm calls
	 * super.finish, and cancel keeps the screen open.
	 */
	@Override
	public void finish() {
		if (!"1".equals(isclick)) {
			addressinfo = getMyApplication().getAddressData();
			if (addressinfo.size() == 0) {
				AlertDialog.Builder mDialog = new AlertDialog.Builder(
						ConfigureRecipientActivity.this);
				mDialog.setTitle(ConfigureRecipientActivity.this
						.getString(R.string.title_activity_configure_recipient));
				mDialog.setMessage(ConfigureRecipientActivity.this
						.getString(R.string.title_activity_configure_nochoose));
				mDialog.setPositiveButton(ConfigureRecipientActivity.this
										.getString(R.string.ShoppingCart_Dialog_queding),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ConfigureRecipientActivity.super.finish();
							}
						});
				mDialog.setNeutralButton(ConfigureRecipientActivity.this
										.getString(R.string.ShoppingCart_Dialog_quxiao),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				mDialog.create().show();
			} else {
				super.finish();
			}
		} else {
			super.finish();
		}
	}
}
