/*
 * Pins the exact query strings that UrlBuilder writes for the store's endpoints, and the host that
 * HttpFetcher derives from a URL. Each builder is made for host h:8 and keeps its default device
 * and SIM values until setDeviceId and setSimSerial replace them. appendCommonParams adds ver, did
 * and sim, joined with ? or & depending on whether the URL already carries parameters.
 */
package com.lorraro.wefound.api;

import com.lorraro.wefound.net.HttpFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The store URLs as UrlBuilder writes them (the stand-in server reads the same parameters), and the host a fetch sends them to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class UrlBuilderTest {
	/**
	 * Every store endpoint shares this base, which already ends in ?.
	 */
	static final String B = "http://h:8/wepps/wf.do?";

	@Test
	public void commonParamsJoinAndDefaults() {
		UrlBuilder urls = new UrlBuilder("h:8");
		String common = "ver=0-0-0-1&did=000000000000000&sim=0000-0000-0000-0000";
		// A URL without ? gets one; B, which ends in ?, gets the common params directly; a built
		// URL that has its own parameters gets & before them.
		assertEquals("http://h/c.png?" + common, urls.appendCommonParams("http://h/c.png"));
		assertEquals(B + common, urls.appendCommonParams(B));
		assertEquals(B + "wfaddr=u3&" + common, urls.appendCommonParams(urls.buildHomeUrl()));
		urls.setDeviceId("356938035643809");
		urls.setSimSerial("460001234567890");
		assertEquals(B + "wfaddr=u12&ver=0-0-0-1&did=356938035643809&sim=460001234567890",
				urls.appendCommonParams(urls.buildExtraUrl()));
	}

	@Test
	public void searchAndComments() {
		UrlBuilder urls = new UrlBuilder("h:8");
		// Search type 1 becomes queryt=3 and type 0 becomes queryt=2; the keyword is
		// percent-encoded as UTF-8, with a space as %20 rather than + and & as %26.
		assertEquals(B + "wfaddr=u4&queryt=3&skw=%E6%98%9F%20%E7%A9%BA", urls.buildSearchUrl(1, "星 空")); // by author
		assertEquals(B + "wfaddr=u4&queryt=2&skw=a%26b", urls.buildSearchUrl(0, "a&b")); // by title
		assertEquals(B + "wfaddr=u8&actId=1&r=clocks&pn=2&ps=20&at=%E9%92%9F", urls.buildListUrl("clocks", "钟", 2, 20));
		// A null keyword gives an empty at= rather than the text null.
		assertEquals(B + "wfaddr=u8&actId=1&r=clocks&pn=1&ps=10000&at=", urls.buildListUrl("clocks", null, 1, 10000));
		assertEquals(B + "wfaddr=u7&actId=1&r=clocks&imei=000000000000000", urls.buildRegisterUrl("clocks"));
	}

	@Test
	public void reportsStatisticsAndVersion() {
		UrlBuilder urls = new UrlBuilder("h:8");
		// only the name is escaped; ptype is the first argument
		assertEquals(B + "wfaddr=u9&type=0&name=%E9%92%9F%20x&url=http://h/b.txt&ptype=1.0&result=3",
				urls.buildReportUrl("1.0", 0, "钟 x", "http://h/b.txt", 3));
		// the second argument is sent as type and the third as fcode
		assertEquals(B + "wfaddr=u10&r=clocks&type=science&fcode=F&ftime=20240101120000000&result=0",
				urls.buildStatUrl("clocks", "science", "F", "20240101120000000", 0));
		// The version URL uses the host passed to it rather than the builder's own, with ver fixed
		// at 1.00 and the given client version sent as clientVer.
		assertEquals("http://up:9/update/interface/ver_inp.do?ver=1.00&did=000000000000000&clientVer=1.0",
				urls.buildVersionUrl("up:9", "1.0"));
	}

	@Test
	public void fetchHostKeepsTheScheme() {
		// a secure URL is fetched over https on its default port
		assertEquals("https://h:443", new HttpFetcher(RuntimeEnvironment.getApplication()).parseHost("https://h/b.txt").toURI());
	}
}
