/*
 * Stand-in for libusedes, the payment SDK's native signing library that
 * com.selrovan.pay.api.android.DesProxy loads with System.loadLibrary("usedes"), which cannot be had
 * (billing). It is a Robolectric shadow of DesProxy in plain Java (so it runs on Arm and x86),
 * registered for every run and test in src/test/resources/robolectric.properties; the library is not
 * loaded. It shadows only the native the app reaches, DecSignBegMsg, which verifies nothing: it gives
 * null, the library's "failed" answer, so DesProxy.doRsaDeSign is null and PayUtil.isLegalSign refuses
 * every payment answer. md5Digest, which signs each request, stays DesProxy's own Java.
 */
package standin;

import com.selrovan.pay.api.android.DesProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DesProxy.class)
public class ShadowDesProxy {

	/** Skips System.loadLibrary("usedes"). */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** RSA check of a payment answer's signature: nothing is verified. */
	@Implementation
	protected static String DecSignBegMsg(String srcStr, String key, String modKey) {
		return null;
	}
}
