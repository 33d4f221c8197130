package com.belmebex.herbuy101.cart;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.Intent;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.activity.ShoppingCartActivity;

@RunWith(host.HerbuyRunner.class)
public class TmpJ3Test {
	@Test
	public void cartActivity() throws Exception {
		backend.Backend.reset();
		String id = Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		for (String b : new String[] { "GoodsPriceId=501&Quantity=2", "GoodsPriceId=505&Quantity=1", "GoodsPriceId=516&Quantity=1" }) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/Cart/Add/" + id).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(b.getBytes());
			System.out.println("ADD " + c.getResponseCode());
		}
		ShoppingCartActivity a = Jobs.start(ShoppingCartActivity.class, new Intent());
		Jobs.waitFor(() -> Jobs.texts(a).contains("花王洗发水"));
		System.out.println("SCA\n" + Jobs.texts(a));
		a.findViewById(com.belmebex.herbuy101.R.id.shopping_cart_item_checkout).performClick();
		Jobs.waitFor(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
		System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
