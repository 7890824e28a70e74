/*
 * Walks the purchase flow from a store book page through PayProxyActivity to the payment service
 * and back, on a booted Phone. pay replays each hop by hand: it builds the proxy from the page's
 * request, resolves and builds the service activity the proxy asks for, and hands each result code
 * and intent one level back up. It then lets the phone settle. assertNothingBought gathers the
 * checks that no task, library row, file or toast resulted and that the purchase item is still on
 * screen. The third test calls the proxy's private install method by reflection.
 */
package com.lorraro.wefound.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.download.Downloads;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ui.ebook.activity.BookWebPage;
import com.selrovan.pay.api.android.PayProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Phone;
import standin.PayService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/**
 * J26: a priced store book's purchase item sends a signed payment request through PayProxyActivity
 * to the payment service; an unpaid answer, or a "paid" one whose signature does not verify, buys
 * and queues nothing. The bundled payment service is installed from the app's own files.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class PayLauncherTest {
	@Test
	public void purchaseSendsASignedRequestAndTheUnpaidAnswerQueuesNothing() throws Exception {
		Phone phone = Phone.boot(true);
		BookWebPage page = Downloads.storeBook(phone, "star-notes");
		// The failure message is the screen dump from Phone.screen, so a missing item shows what
		// the page did display.
		assertTrue(Phone.screen(page), Phone.texts(page.getWindow().getDecorView()).contains("购买"));
		Downloads.choose(page, "购买");
		IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(PayProxyActivity.class.getName(), request.intent.getComponent().getClassName());
		// The page uses request code 199 toward the proxy; the proxy uses 200 toward the service.
		assertEquals(199, request.requestCode);

		// waresid and exOrderNo are the book's decrypted appid and appkey; the sign is md5(APP_KEY + values + APP_KEY)
		List<String> keys = new ArrayList<>();
		StringBuilder signed = new StringBuilder();
		// APP_KEY is read from the app's manifest meta-data.
		String appKey = page.getPackageManager().getApplicationInfo(page.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("APP_KEY");
		String sign = null;
		// Splits pay_url into name=value pairs, keeping the names in order and appending every
		// value except signvalue, in order, to rebuild the signed string.
		for (String pair : request.intent.getStringExtra("pay_url").split("&")) {
			String[] kv = pair.split("=");
			keys.add(kv[0]);
			if (kv[0].equals("signvalue"))
				sign = kv[1];
			else
				signed.append(kv[1]);
		}
		// The order of names is fixed, and signvalue comes last.
		assertEquals(Arrays.asList("waresid", "ChargePoint", "Quantity", "exOrderNo", "price", "keyFlag", "acid", "signvalue"), keys);
		assertTrue(request.intent.getStringExtra("pay_url"), request.intent.getStringExtra("pay_url")
				.startsWith("waresid=star-notes&ChargePoint=300&Quantity=1&exOrderNo=star-notes-"));
		// Example: for values v1 to v7, the sign is the lowercase hex MD5 of APP_KEY, then v1
		// through v7 joined with no separators, then APP_KEY again.
		assertEquals(md5(appKey + signed + appKey), sign);

		// Without answerPaid, the service's answer must leave nothing bought.
		pay(phone, page, request);
		assertNothingBought(phone, page);
		phone.shutdown();
	}

	@Test
	public void aPaidAnswerWithoutAValidSignatureIsRefused() throws Exception {
		Phone phone = Phone.boot(true);
		BookWebPage page = Downloads.storeBook(phone, "star-notes");
		Downloads.choose(page, "购买");
		// Makes the service report success, so the proxy passes RESULT_OK on. The page must still
		// refuse the answer.
		PayService.answerPaid();
		assertEquals(Activity.RESULT_OK, pay(phone, page, shadowOf(page).getNextStartedActivityForResult()));
		assertNothingBought(phone, page);
		assertTrue(phone.server.statistics().isEmpty()); // no purchase record sent
		phone.shutdown();
	}

	/** The bundled payment service is written to the app's own files, where no other app can replace it, and installed from there. */
	@Test
	public void theBundledServiceIsInstalledFromTheAppsOwnFiles() throws Exception {
		Phone phone = Phone.boot();
		PayProxyActivity proxy = Robolectric.buildActivity(PayProxyActivity.class).setup().get();
		// installFromData is private, so it is found and opened by reflection; renaming it breaks
		// this test at run time, not at compile time.
		Method install = PayProxyActivity.class.getDeclaredMethod("installFromData", byte[].class);
		install.setAccessible(true);
		install.invoke(proxy, (Object) new byte[] {1, 2, 3});
		File apk = new File(proxy.getFilesDir(), "secservice.apk");
		// The next started activity must carry the file URI of the apk just written.
		assertEquals(Uri.fromFile(apk), shadowOf(proxy).getNextStartedActivity().getData());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(apk.toPath()));
		phone.shutdown();
	}

	/** Runs the payment as the phone would: PayProxyActivity, the service its intent resolves to, the answers back. */
	private static int pay(Phone phone, Activity page, IntentForResult request) throws Exception {
		// Copies the page's request intent so the proxy receives exactly what the page sent.
		Activity proxy = Robolectric.buildActivity(PayProxyActivity.class, new Intent(request.intent)).setup().get();
		IntentForResult payment = shadowOf(proxy).getNextStartedActivityForResult();
		assertEquals("android.selrovan.pay.service.pay", payment.intent.getAction());
		assertEquals(200, payment.requestCode);
		// Resolves the service action to its registered activity, then builds that class by name
		// with a copy of the proxy's intent.
		ResolveInfo service = page.getPackageManager().resolveActivity(payment.intent, 0);
		Activity answer = Robolectric.buildActivity(Class.forName(service.activityInfo.name).asSubclass(Activity.class),
				new Intent(payment.intent)).setup().get();
		// Feeds the service's result into the proxy, which must finish once it has passed the
		// result on.
		shadowOf(proxy).receiveResult(payment.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		assertTrue(proxy.isFinishing());
		// The proxy's own result then goes back to the page under the page's original request.
		shadowOf(page).receiveResult(request.intent, shadowOf(proxy).getResultCode(), shadowOf(proxy).getResultIntent());
		// Gives the page time to act on the answer before the caller's checks.
		phone.settle(1000);
		return shadowOf(proxy).getResultCode();
	}

	private static void assertNothingBought(Phone phone, Activity page) {
		assertNull(new TaskDao(page).findTaskById("star-notes"));
		// -1 is the location reported for a book with no library row.
		assertEquals(-1, new BookDao(page).getBookLocation("star-notes"));
		// The ebook folder must be empty.
		assertEquals(0, new File(WeFoundEnvironment.ebookDirPath).list().length);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.screen(page), Phone.texts(page.getWindow().getDecorView()).contains("购买"));
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// %032x keeps leading zeros so the hex is always 32 characters, and signum 1 makes
		// BigInteger read the digest as unsigned.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
