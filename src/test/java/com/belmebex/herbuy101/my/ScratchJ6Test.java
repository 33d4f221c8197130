package com.belmebex.herbuy101.my;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ContactCustomerServiceActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;

@RunWith(host.HerbuyRunner.class)
public class ScratchJ6Test {
	@Test
	public void entries() throws Exception {
		backend.Backend.reset();
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		HomePageActivity home = Jobs.start(HomePageActivity.class, new Intent());
		home.findViewById(R.id.btn_more).performClick();
		Jobs.waitFor(() -> Jobs.texts(home).contains("Amy"));
		System.out.println("SCRATCH home texts:\n" + Jobs.texts(home));
		for (android.view.View v = home.findViewById(R.id.loging_name); v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null)
			System.out.println("SCRATCH chain " + v + " " + (v.getId() > 0 ? home.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility());
		android.view.View d = home.getWindow().getDecorView();
		System.out.println("SCRATCH decor " + d + " vis=" + d.getVisibility() + " children=" + ((android.view.ViewGroup) d).getChildCount());
		for (int i = 0; i < ((android.view.ViewGroup) d).getChildCount(); i++) System.out.println("SCRATCH  child " + ((android.view.ViewGroup) d).getChildAt(i) + " vis=" + ((android.view.ViewGroup) d).getChildAt(i).getVisibility());
		if (true) return;
		int[] ids = { R.id.my_account_img, R.id.update_contact_information, R.id.my_order, R.id.my_neighbors, R.id.configure_recipient, R.id.i_got_the_message, R.id.my_favorite, R.id.coupon, R.id.the_freight_and_duties, R.id.the_xiaoneng_custom_service };
		for (int id : ids) {
			shadowOf(home).clearNextStartedActivities();
			home.findViewById(id).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			System.out.println("SCRATCH " + home.getResources().getResourceEntryName(id) + " -> " + next);
			if (next == null) continue;
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(c, next).setup().get();
				Jobs.waitFor(() -> false == true && a != null);
				System.out.println("SCRATCH   started ok: " + Jobs.texts(a).replace('\n', '|'));
			} catch (Throwable t) {
				System.out.println("SCRATCH   FAILED " + t);
				t.printStackTrace(System.out);
			}
		}
		ContactCustomerServiceActivity cs = Jobs.start(ContactCustomerServiceActivity.class, new Intent());
		cs.findViewById(R.id.rl_call_phone).performClick();
		System.out.println("SCRATCH call: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		((android.view.ViewGroup) cs.findViewById(R.id.rl_call_phone).getParent()).getChildAt(0).performClick();
		System.out.println("SCRATCH chat clicked ok: " + Jobs.texts(cs).replace('\n', '|'));
	}
}
