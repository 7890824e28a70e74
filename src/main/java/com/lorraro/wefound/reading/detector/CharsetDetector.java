/*
 * Guesses the charset of a stream by reading it in chunks and feeding each chunk to five
 * decoder-backed probers, returning a prober's name as soon as one becomes certain. Otherwise, at
 * the read limit or end of stream, it picks the highest confidence among probers not ruled out, or
 * null if all were ruled out.
 */
package com.lorraro.wefound.reading.detector;

import com.lorraro.wefound.reading.charset.GbDecoder;
import com.lorraro.wefound.reading.charset.Utf16BeDecoder;
import com.lorraro.wefound.reading.charset.Utf16LeDecoder;
import com.lorraro.wefound.reading.charset.Utf8Decoder;
import com.lorraro.wefound.reading.charset.Windows1252Decoder;

import java.io.IOException;
import java.io.InputStream;

public class CharsetDetector {
    public CharsetDetector() {
    }

    public static String detect(InputStream in) throws IOException {
        return detectWithLimit(in, 2048);
    }

    public static String detectWithLimit(InputStream in, int lenLimit) throws IOException {
        CharsetProber[] charsetProbers = new CharsetProber[]{new DecoderProber(new Utf8Decoder()), new DecoderProber(new GbDecoder()), new DecoderProber(new Utf16LeDecoder()), new DecoderProber(new Utf16BeDecoder()), new DecoderProber(new Windows1252Decoder())};
        // Chunks are at most 256 bytes, and the last read can push the total past lenLimit: a
        // limit of 300 allows 256 bytes and then up to 256 more.
        byte[] buf = new byte[Math.min(256, lenLimit)];
        int totalLen = 0;

        int len;
        do {
            if ((len = in.read(buf, 0, buf.length)) == -1) {
                break;
            }

            // A prober that reaches state 1 is certain; state 2 means it was ruled out
            for (int i = 0; i < charsetProbers.length; ++i) {
                CharsetProber charsetProber = charsetProbers[i];
                // Probers already at state 2 are skipped, so a ruled-out charset sees no later
                // chunks.
                if (charsetProber.getState() != 2 && charsetProbers[i].feed(buf, 0, len) == 1) {
                    return charsetProber.getCharsetName();
                }
            }

            totalLen += len;
        } while (totalLen < lenLimit);

        CharsetProber prober = null;

        for (int i = 0; i < charsetProbers.length; ++i) {
            // The strict less-than keeps the earlier prober on a tie, so array order breaks ties,
            // with UTF-8 first.
            if (charsetProbers[i].getState() != 2 && (prober == null || prober.getConfidence() < charsetProbers[i].getConfidence())) {
                prober = charsetProbers[i];
            }
        }

        return prober != null ? prober.getCharsetName() : null;
    }
}
