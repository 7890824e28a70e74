/*
 * Feeds CharsetDetector.detect byte streams of one mixed Chinese and English text in several
 * encodings and checks the name it returns. GB2312 bytes must give GB at both one copy and five
 * copies of the text.
 */
package com.lorraro.wefound.reading.detector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The import takes a .txt only when CharsetDetector calls it "GB". */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class CharsetDetectorTest {
	@Test
	public void tellsGbFromUtf8AndUtf16() throws Exception {
		Phone phone = Phone.boot();
		String text = "第一章 湖边\r\n西湖的水很清，春天来了，山上的花都开了。Spring came to the lake.\r\n";
		assertEquals("GB", detect(text, "GB2312"));
		assertEquals("GB", detect(text + text + text + text + text, "GB2312"));
		assertEquals("UTF-8", detect(text, "UTF-8"));
		// A UTF-8 byte order mark still yields UTF-8.
		assertEquals("UTF-8", detect("\uFEFF" + text, "UTF-8"));
		assertEquals("UTF-16LE", detect("\uFEFF" + text, "UTF-16LE"));
		// Java's UTF-16 encoder writes a big-endian byte order mark, so this case is big-endian
		// with a mark.
		assertEquals("UTF-16BE", detect(text, "UTF-16"));
		// Little-endian bytes with no mark must still be recognised.
		assertEquals("UTF-16LE", detect(text, "UTF-16LE"));
		phone.shutdown();
	}

	private static String detect(String text, String charset) throws Exception {
		return CharsetDetector.detect(new ByteArrayInputStream(text.getBytes(charset)));
	}
}
