/*
 * Exercises the delivery address screens of a logged-in customer against a backend that is reset
 * and reseeded before every test. Tests open the recipient list or the add/edit page, drive views
 * by id, then check the toast and also read the customer's stored JSON through Backend.customer,
 * so both the screen and the saved data are asserted. The helpers find list rows, fill text fields
 * and collect widgets of one class from a dialog's view tree. The nested provider answers an image
 * pick that has no file path, to drive the failed ID-photo upload.
 */
package com.belmebex.herbuy101.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddaNewAddressActivity;
import com.belmebex.herbuy101.activity.ConfigureRecipientActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.Backend;

/**
 * 收货地址：我的页签的收件人设置列出地址，新增、修改、删除，新增页的填写检查
 */
@RunWith(host.HerbuyRunner.class)
public class AddressTest {

	@Before
	public void setUp() {
		// Reset comes before login so each test starts from the same two seeded addresses: the add
		// test expects its new address at index 2, delete expects one left, and the refused-mobile
		// test expects two.
		Backend.reset();
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
	}

	/** 我的页签点收件人设置：地址列表（默认地址在前），等到显示 name */
	private static ConfigureRecipientActivity recipients(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureRecipientActivity.class).putExtra("isclick", "1");
		ConfigureRecipientActivity activity = Jobs.start(ConfigureRecipientActivity.class, intent);
		// Waiting until the name is on screen means the list has loaded, so callers may index rows
		// at once.
		assertTrue(Jobs.shows(activity, name));
		return activity;
	}

	private static View item(ConfigureRecipientActivity activity, int position, int id) {
		// getChildAt indexes the rows currently laid out, not adapter positions, so position must
		// name a row on screen or the call returns null.
		return ((ListView) activity.findViewById(R.id.configure_recipient_list)).getChildAt(position).findViewById(id);
	}

	private static void type(AddaNewAddressActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static JsonArray addresses() {
		// Reads saved addresses from the backend's customer JSON rather than from what the screen
		// shows.
		return JsonParser.parseString(Backend.customer(Jobs.AMY)).getAsJsonObject().getAsJsonArray("Addresses");
	}

	/** view 下 type 类的视图 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		// The instanceof test sits in the loop guard, so a leaf view runs no iterations; the walk
		// is depth-first with a parent added before its children, which fixes the order that
		// callers index into.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, out);
		}
		return out;
	}

	@Test
	public void addedAddressIsListedAndStored() {
		ConfigureRecipientActivity list = recipients("李四");
		list.findViewById(R.id.add_a_new_address).performClick();
		AddaNewAddressActivity add = Jobs.start(AddaNewAddressActivity.class, shadowOf(list).getNextStartedActivity());
		type(add, R.id.adda_new_address_real_name_edit, "王五");
		type(add, R.id.add_a_new_address_editphone_, "13900139000");
		type(add, R.id.shipping_address_prefecture_edit, "长江路3号");
		type(add, R.id.adda_new_address_please_fill_out_the_real_edit, "440304198506123412");
		// 省市区选择框：广东 深圳 南山区，确定
		add.findViewById(R.id.shipping_address_province_text).performClick();
		// The region picker is a dialog; its decor view holds the column lists, collected in tree
		// order.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<ListView> lists = find(dialog, ListView.class, new ArrayList<>());
		// Positions 2, 1, 1 in the first, second and third lists give the region text asserted
		// below.
		lists.get(0).performItemClick(null, 2, 2);
		lists.get(1).performItemClick(null, 1, 1);
		lists.get(2).performItemClick(null, 1, 1);
		// The second button in tree order confirms, writing the chosen region back to the page.
		find(dialog, Button.class, new ArrayList<>()).get(1).performClick();
		assertEquals("广东 深圳 南山区", ((TextView) add.findViewById(R.id.shipping_address_province_text)).getText().toString());
		// 默认地址开关如实显示将要保存的状态
		assertTrue(((ToggleButton) add.findViewById(R.id.adda_new_address_tb)).isChecked());
		add.findViewById(R.id.accomplish).performClick();

		// Saving is asynchronous; the page finishes only after the backend accepts the address.
		assertTrue(Jobs.waitFor(add::isFinishing));
		assertEquals("新增收货地址成功", ShadowToast.getTextOfLatestToast());
		// Index 2 is the new entry, stored after the two seeded ones.
		JsonObject added = addresses().get(2).getAsJsonObject();
		assertEquals("13900139000", added.get("Mobile").getAsString());
		assertEquals("南山区", added.getAsJsonObject("Region").get("AreaName").getAsString());
		assertEquals("440304198506123412", added.get("IdentityNumber").getAsString());
		// Saved as default, matching the toggle that was checked before saving.
		assertTrue(added.get("IsDefault").getAsBoolean());
		// Reopening the list and finding the new name shows the list is read back from the
		// backend.
		recipients("王五");
	}

	@Test
	public void editingChangesTheAddress() {
		ConfigureRecipientActivity list = recipients("李四");
		// Row 0 is the default address, which the list shows first.
		item(list, 0, R.id.configure_recipient_alter).performClick();
		AddaNewAddressActivity edit = Jobs.start(AddaNewAddressActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("张三", ((EditText) edit.findViewById(R.id.adda_new_address_real_name_edit)).getText().toString());
		type(edit, R.id.shipping_address_prefecture_edit, "某路2号");
		edit.findViewById(R.id.accomplish).performClick();

		assertTrue(Jobs.waitFor(edit::isFinishing));
		assertEquals("收货地址修改成功", ShadowToast.getTextOfLatestToast());
		// The edited address keeps index 0, its receiver and its default flag; only the street
		// text changes.
		JsonObject changed = addresses().get(0).getAsJsonObject();
		assertEquals("某路2号", changed.get("Address").getAsString());
		assertEquals("张三", changed.get("ReceiverName").getAsString());
		assertTrue(changed.get("IsDefault").getAsBoolean());
		recipients("某路2号");
	}

	@Test
	public void deletingRemovesTheAddress() {
		ConfigureRecipientActivity list = recipients("李四");
		// Row 1 holds the second seeded address; its delete asks for confirmation first.
		item(list, 1, R.id.configure_recipient_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(Jobs.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(Jobs.texts(list).contains("李四"));
		// One of the two seeded addresses is left, the default one at index 0.
		assertEquals(1, addresses().size());
		assertEquals("张三", addresses().get(0).getAsJsonObject().get("ReceiverName").getAsString());
	}

	/** 图库的内容地址：只有文件名，没有文件路径（_data）一列 */
	public static class Pictures extends ContentProvider {
		/**
		 * Static so the test can check after the pick that the activity closed the cursor; its
		 * only column is a display name, with no file path column.
		 */
		static final MatrixCursor CURSOR = new MatrixCursor(new String[] { "_display_name" });

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query adds a row to the same static cursor, so rows pile up if it is queried
			// more than once.
			CURSOR.addRow(new Object[] { "front.jpg" });
			return CURSOR;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureWithoutAFilePathFailsTheUpload() {
		// Registers the provider under the authority that the picked URI below uses.
		Robolectric.buildContentProvider(Pictures.class).create("pictures");
		AddaNewAddressActivity add = Jobs.start(AddaNewAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddaNewAddressActivity.class).putExtra("goodsreceipt", "1"));
		add.findViewById(R.id.positive_photo_id_card_add).performClick();
		// The ID-photo button starts a pick for result; its Intent is taken here and answered by
		// hand.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/images/1")));
		assertTrue(Jobs.waitFor(() -> "身份证照片上传失败".equals(ShadowToast.getTextOfLatestToast())));
		// The cursor must be closed even though the upload failed.
		assertTrue(Pictures.CURSOR.isClosed());
		// A failed upload leaves the page open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void wrongMobileIsRefused() {
		AddaNewAddressActivity add = Jobs.start(AddaNewAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddaNewAddressActivity.class).putExtra("goodsreceipt", "1"));
		type(add, R.id.adda_new_address_real_name_edit, "王五");
		type(add, R.id.shipping_address_prefecture_edit, "长江路3号");
		type(add, R.id.adda_new_address_please_fill_out_the_real_edit, "440304198506123412");
		// Eleven digits, yet the page refuses this number as a mobile.
		type(add, R.id.add_a_new_address_editphone_, "12900139000");
		add.findViewById(R.id.accomplish).performClick();
		assertEquals("您输入的手机号码不正确", ShadowToast.getTextOfLatestToast());

		// Clearing the field hits a separate empty check with its own message.
		type(add, R.id.add_a_new_address_editphone_, "");
		add.findViewById(R.id.accomplish).performClick();
		assertEquals("请填写您的联系电话!", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Neither refused attempt saved anything: the two seeded addresses remain.
		assertEquals(2, addresses().size());
	}
}
