/*
 * Tests of the home screen's update check and of ad taps, each starting the app through
 * HostStart.launch. A test calls Backend.setVersion("1.1") before launch to make the home screen
 * start DialogActivity. Robolectric records started activities but does not run them, so the tests
 * build each recorded intent into an activity themselves. They also pass the dialog's result back
 * to home by hand through receiveResult, reproducing the round trip the system would make.
 */
package com.belmebex.herbuy101.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AdTypeActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.DialogActivity;
import com.belmebex.herbuy101.activity.DialogCoverActivity;
import com.belmebex.herbuy101.activity.ProductDetailActivity;
import com.belmebex.herbuy101.util.Confing;

import backend.Backend;
import host.HostStart;

/**
 * 首页的版本检查和更新安装（只装与本应用同签名的安装包）；广告按目标类型打开页面
 */
@RunWith(host.HerbuyRunner.class)
public class SettingsTest {

	@Before
	public void reset() {
		Backend.reset();
	}

	@Test
	public void newerVersionOnServerBringsUpdateDialog() throws Exception {
		HostStart.launch();
		// With the backend's starting version no update dialog is started, so setVersion alone is
		// what brings the dialog up later.
		assertNull(Jobs.nextStarted(DialogActivity.class.getName()));
		Backend.setVersion("1.1");
		Activity home = HostStart.launch();
		Intent update = Jobs.nextStarted(DialogActivity.class.getName());
		DialogActivity dialog = Jobs.start(DialogActivity.class, update);
		assertTrue(Jobs.texts(dialog).contains("发现新版本，是否立即更新？"));
		// 点对话框外面关掉它（不带结果返回）：首页照常
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(dialog.isFinishing());
		// Feeding the dialog's result code and intent back to home stands in for the system's
		// return; home must stay open after a dismissal.
		shadowOf(home).receiveResult(update, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertFalse(home.isFinishing());
	}

	@Test
	public void downloadedApkOfAnotherSignerIsRefused() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The installed app is given signature "0a0b"; the loop then offers a download signed
		// "0c0d" (different) and one signed "0a0b" (same).
		shadowOf(pm).getInternalMutablePackageInfo(app).signatures = new Signature[] { new Signature("0a0b") };
		File apk = new File(Confing.productPath, RuntimeEnvironment.getApplication().getString(R.string.app_name) + ".apk");
		Backend.setVersion("1.1");
		for (String signer : new String[] { "0c0d", "0a0b" }) {
			// 下载的文件解析出的包：本应用的包名，签名为 signer
			PackageInfo archive = new PackageInfo();
			archive.packageName = app;
			archive.signatures = new Signature[] { new Signature(signer) };
			// Registering the archive info under the expected download path makes parsing the
			// downloaded file yield a package with this app's name and the loop's signer.
			shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
			// 更新对话框点"确定"，结果回到首页，下载服务器上的安装包
			Activity home = HostStart.launch();
			Intent update = Jobs.nextStarted(DialogActivity.class.getName());
			DialogActivity dialog = Jobs.start(DialogActivity.class, update);
			dialog.findViewById(R.id.dialog_txt_confirm).performClick();
			// Toasts are cleared each round so the wait below only sees toasts from this round's
			// download.
			ShadowToast.reset();
			shadowOf(home).receiveResult(update, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
			Intent[] install = new Intent[1];
			// The one-element array lets the lambda keep the install intent; the wait ends on
			// either outcome, a toast or an ACTION_VIEW start.
			assertTrue(Jobs.waitFor(() -> ShadowToast.shownToastCount() > 0 || (install[0] = Jobs.nextStarted(Intent.ACTION_VIEW)) != null));
			if (signer.equals("0c0d")) {
				assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
				assertFalse(apk.exists());
				// A foreign signer must give the failure toast, leave no file behind and start no
				// install.
				assertNull(install[0]);
			} else {
				assertEquals("file://" + apk, install[0].getDataString());
				// A matching signer starts a view intent on the file URI with the package-archive
				// MIME type.
				assertEquals("application/vnd.android.package-archive", install[0].getType());
			}
		}
	}

	@Test
	public void adOfEachTargetTypeOpensItsScreen() throws Exception {
		Activity home = HostStart.launch();
		// 首页弹窗广告（商品）
		DialogCoverActivity cover = Jobs.start(DialogCoverActivity.class, Jobs.nextStarted(DialogCoverActivity.class.getName()));
		// The cover ad is expected to open goods G303 and finish itself.
		cover.findViewById(R.id.iv_dialog_cover).performClick();
		assertEquals("G303", Jobs.nextStarted(CommoditydDetailsActivity.class.getName()).getStringExtra("GoodsNumber"));
		assertTrue(cover.isFinishing());
		// 首页轮播广告：商品、抱团商品、网页、抱团页
		AdapterView<?> ads = (AdapterView<?>) home.findViewById(R.id.i_g_advertising);
		// The views are null; only the positions matter, and the asserts expect the backend's ads
		// in the order goods, group goods, web page, group page.
		ads.performItemClick(null, 0, 0);
		assertEquals("G301", Jobs.nextStarted(CommoditydDetailsActivity.class.getName()).getStringExtra("GoodsNumber"));
		ads.performItemClick(null, 1, 1);
		assertEquals("21", Jobs.nextStarted(ProductDetailActivity.class.getName()).getStringExtra("GroupBuyingItemId"));
		ads.performItemClick(null, 2, 2);
		AdTypeActivity page = Jobs.start(AdTypeActivity.class, Jobs.nextStarted(AdTypeActivity.class.getName()));
		assertTrue(Jobs.texts(page).contains("活动详情"));
		assertEquals("http://api.shop.example/Html/Article/1", shadowOf((WebView) page.findViewById(R.id.wv_ad)).getLastLoadedUrl());
		ads.performItemClick(null, 3, 3);
		// The last ad opens no screen; it switches home's own pager to page 2.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}
}
