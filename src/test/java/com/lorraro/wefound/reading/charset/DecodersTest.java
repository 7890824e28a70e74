/*
 * Tests the app's charset decoders and BaseDecoder.detectCharset. decodeAll drives a decoder
 * through a deliberately small output buffer so decoding must resume across calls. The direct
 * decode calls check the status codes as the assertions use them: 0 done, 1 input cut short, 2
 * output full, 3 bad input.
 */
package com.lorraro.wefound.reading.charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The charset decoders the .txt detection rests on: text, split input, full output, bad input. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class DecodersTest {
	/** Decodes through a 3-char buffer, resuming where the decoder stopped; a final status other than 0 fails. */
	static String decodeAll(BaseDecoder decoder, byte[] in) {
		StringBuilder out = new StringBuilder();
		// Three chars is fewer than any test text needs, which forces several calls, yet still
		// holds a surrogate pair.
		char[] buf = new char[3];
		int at = 0, status;
		do {
			// The last flag is true on every call. The tests below show true stops at a bad byte
			// with status 3, while false turns it into U+FFFD.
			status = decoder.decode(in, at, in.length - at, buf, 0, buf.length, true);
			out.append(buf, 0, decoder.getCharsProduced());
			// The next call starts after the bytes consumed, so any input the decoder held back is
			// offered again.
			at += decoder.getBytesConsumed();
		} while (status == 2);
		assertEquals(0, status);
		return out.toString();
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	@Test
	public void gbDecodesGb2312ThroughItsTable() throws Exception {
		Phone phone = Phone.boot();
		String text = "中文，ABC。啊齄";
		GbDecoder gb = new GbDecoder();
		assertEquals(text, decodeAll(gb, text.getBytes(Charset.forName("GB2312"))));

		// a lead byte without its trail waits for more input; a bad byte stops or becomes U+FFFD
		assertEquals(1, gb.decode(bytes(0xD6, 0xD0, 0xD6), 0, 3, new char[4], 0, 4, true));
		assertEquals(2, gb.getBytesConsumed());
		// With the last flag true, the invalid middle byte stops decoding with status 3.
		assertEquals(3, gb.decode(bytes(0x41, 0x80, 0x41), 0, 3, new char[4], 0, 4, true));
		char[] out = new char[4];
		assertEquals(0, gb.decode(bytes(0x41, 0x80, 0x41), 0, 3, out, 0, 4, false));
		assertEquals("A\uFFFDA", new String(out, 0, gb.getCharsProduced()));

		// GBK mode (the detector's) numbers the hanzi rows B0..F7 from 256 up to 7023
		gb.setGbk(true);
		gb.decode(bytes(0xB0, 0xA1, 0xF7, 0xFE), 0, 4, out, 0, 4, true);
		assertEquals(256, out[0]);
		assertEquals(7023, out[1]);
		phone.shutdown();
	}

	@Test
	public void utf8AndUtf16AndWindows1252Decode() {
		// Mixes one-, two-, three- and four-byte UTF-8 sequences, the last being a surrogate pair.
		String text = "aé中\uD83D\uDE00z";
		assertEquals(text, decodeAll(new Utf8Decoder(), text.getBytes(StandardCharsets.UTF_8)));
		assertEquals(text, decodeAll(new Utf16LeDecoder(), text.getBytes(StandardCharsets.UTF_16LE)));
		assertEquals(text, decodeAll(new Utf16BeDecoder(), text.getBytes(StandardCharsets.UTF_16BE)));
		// 0x80 gives the euro sign, while 0x81 has no Windows-1252 character and becomes U+FFFD.
		assertEquals("€\uFFFDAé", decodeAll(new Windows1252Decoder(), bytes(0x80, 0x81, 0x41, 0xE9)));

		Utf8Decoder utf8 = new Utf8Decoder();
		char[] out = new char[4];
		assertEquals(1, utf8.decode(bytes(0x41, 0xE4, 0xB8), 0, 3, out, 0, 4, true)); // 中 cut short
		assertEquals(1, utf8.getBytesConsumed());
		assertEquals(3, utf8.decode(bytes(0xC0, 0x80), 0, 2, out, 0, 4, true)); // overlong
		assertEquals(3, utf8.decode(bytes(0xED, 0xA0, 0x80), 0, 3, out, 0, 4, false)); // surrogate
		// An odd trailing byte in UTF-16 counts as cut-short input, status 1.
		assertEquals(1, new Utf16LeDecoder().decode(bytes(0x41, 0x00, 0x42), 0, 3, out, 0, 4, true));

		assertEquals("UTF-16BE", BaseDecoder.detectCharset(bytes(0xFE, 0xFF, 0x00), 0, 3));
		assertEquals("UTF-16LE", BaseDecoder.detectCharset(bytes(0xFF, 0xFE, 0x41), 0, 3));
		assertEquals("UTF-8", BaseDecoder.detectCharset(bytes(0xEF, 0xBB, 0xBF), 0, 3));
		// Two bytes are too few for the three-byte UTF-8 mark, so the result is UNKNOWN.
		assertEquals("UNKNOWN", BaseDecoder.detectCharset(bytes(0xEF, 0xBB), 0, 2));
	}
}
