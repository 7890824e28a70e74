/*
 * Scores how well a byte stream fits one charset by running it, chunk by chunk, through that
 * charset's decoder in strict mode and counting the chars it yields. Bytes pass through a 64-byte
 * staging buffer, so bytes the decoder leaves unconsumed wait for the next chunk. Decoded chars
 * are sorted into counters inherited from CharsetProber, and a confidence computed from those
 * counters sets the state after each feed. A decode error rules the charset out at once.
 */
package com.lorraro.wefound.reading.detector;

import com.lorraro.wefound.reading.charset.BaseDecoder;
import com.lorraro.wefound.reading.charset.BoundsChecks;
import com.lorraro.wefound.reading.charset.GbDecoder;
import com.lorraro.wefound.reading.charset.Utf16BeDecoder;
import com.lorraro.wefound.reading.charset.Utf16LeDecoder;
import com.lorraro.wefound.reading.charset.Utf8Decoder;
import com.lorraro.wefound.reading.charset.Windows1252Decoder;

public class DecoderProber extends CharsetProber {
    private BaseDecoder decoder;
    private byte[] byteBuffer = new byte[64];
    private int bufferLength;
    private char[] charBuffer = new char[64];
    /**
     * The constructor sets this from the decoder's class to a value from 1 to 5, selecting the
     * counting rules and confidence formula. For any other decoder it stays 0, which falls to the
     * default branch of getConfidence.
     */
    private int decoderType;
    private boolean firstCall = true;
    String charsetName;

    protected DecoderProber(BaseDecoder decoder) {
        this.decoder = decoder;
        if (decoder instanceof Utf8Decoder) {
            this.decoderType = 1;
        } else if (decoder instanceof Utf16LeDecoder) {
            this.decoderType = 2;
        } else if (decoder instanceof Utf16BeDecoder) {
            this.decoderType = 3;
        } else if (decoder instanceof Windows1252Decoder) {
            this.decoderType = 4;
        } else if (decoder instanceof GbDecoder) {
            this.decoderType = 5;
            ((GbDecoder) decoder).setGbk(true);
        }

    }

    @Override
    public int feed(byte[] buf, int start, int len) {
        BoundsChecks.checkArrayRange(buf, start, len);
        int end = start + len;
        int decoderResult;
        if (this.firstCall) {
            // Detection runs only on the first chunk fed, so charsetName reflects the start of the
            // data.
            this.charsetName = BaseDecoder.detectCharset(buf, start, len);
            this.firstCall = false;
        }

        while (start < end) {
            // Copies only what fits after the leftover bytes: with 10 bytes left over and 256 to
            // feed, 54 bytes are copied now and the loop returns for the rest.
            decoderResult = Math.min(end - start, 64 - this.bufferLength);
            System.arraycopy(buf, start, this.byteBuffer, this.bufferLength, decoderResult);
            start += decoderResult;
            this.bufferLength += decoderResult;
            // charBuffer is reused, so its chars must be counted before the next decode call
            // overwrites them.
            decoderResult = this.decoder.decode(this.byteBuffer, 0, this.bufferLength, this.charBuffer, 0, 64, true);
            // 3: the bytes are not valid in this charset
            if (decoderResult == 3) {
                // On an invalid sequence the staged bytes are dropped and the rest of this chunk
                // is skipped. totalBytes is raised by one so the negative confidence has a nonzero
                // divisor even on the first chunk.
                ++this.errorCount;
                this.bufferLength = 0;
                this.state = 2;
                ++this.totalBytes;
                break;
            }

            // keep unconsumed bytes at the start of the buffer
            this.bufferLength -= this.decoder.getBytesConsumed();
            // For example, if 62 of 64 staged bytes are consumed, the last 2 move to index 0 and
            // bufferLength becomes 2.
            System.arraycopy(this.byteBuffer, this.decoder.getBytesConsumed(), this.byteBuffer, 0, this.bufferLength);
            this.countCharacters(this.charBuffer, this.decoder.getCharsProduced());
            // totalBytes grows by chars produced rather than bytes consumed, so for a decoder that
            // builds one char from several bytes it counts chars.
            this.totalBytes += this.decoder.getCharsProduced();
        }

        // The state is updated once per feed, after the whole chunk, and returned so
        // CharsetDetector can stop on 1.
        this.updateState();
        return this.state;
    }

    @Override
    public String getCharsetName() {
        return this.decoder.getCharsetName();
    }

    /**
     * Non-control chars and whitespace controls count as good; every other control char adds to
     * badCount, which makes the confidence negative. For UTF-8, chars above 255 count as high, and
     * spaces and ASCII letters count as ASCII words. GB does the same but counts as high only
     * chars from 256 to 7023. Every other decoder type puts spaces and ASCII letters into
     * highCharCount, which is the only counter the Windows-1252 formula reads.
     */
    protected void countCharacters(char[] chars, int len) {
        for (int i = 0; i < len; ++i) {
            char c = chars[i];
            if (!isControl(c) || isWhitespaceControl(c)) {
                if (this.decoderType == 1) {
                    if (c > 255) {
                        ++this.highCharCount;
                    } else if (c == ' ' || isAsciiLetter(c)) {
                        ++this.asciiWordCount;
                    }
                } else if (this.decoderType == 5) {
                    if (c >= 256 && c <= 7023) {
                        ++this.highCharCount;
                    } else if (c == ' ' || isAsciiLetter(c)) {
                        ++this.asciiWordCount;
                    }
                } else if (c == ' ' || isAsciiLetter(c)) {
                    ++this.highCharCount;
                }
            } else {
                ++this.badCount;
            }
        }

    }

    /**
     * Returns 0 before anything is counted and a negative score once any error or bad char is
     * seen. It returns a fixed 7000 when the charset detected from the first chunk has this
     * decoder's name, and otherwise a per-type ratio of counters to totalBytes.
     */
    @Override
    public int getConfidence() {
        int confidence;
        if (this.badCount <= 0 && this.errorCount <= 0) {
            if (this.totalBytes == 0) {
                confidence = 0;
            } else if ((this.badCount == 0 || this.errorCount == 0) && this.getCharsetName().equals(this.charsetName)) {
                // the charset detected from the start of the data matches this decoder
                confidence = 7000;
            } else {
                switch (this.decoderType) {
                    case 1:
                    case 2:
                    case 3:
                        // For example, 5 high and 50 ASCII-word chars with totalBytes 100 give
                        // 1000 * (500 + 100) / 100 = 6000; the long arithmetic keeps the product
                        // from overflowing int.
                        confidence = (int) (1000L * (100 * this.highCharCount + 2 * this.asciiWordCount) / this.totalBytes);
                        break;
                    case 4:
                        // For example, 60 counted chars with totalBytes 100 give 2898, which is
                        // cut to 2100. Since the cap is below 3000, this type reaches state 1 only
                        // past 500 totalBytes, with roughly 41% or more counted chars.
                        confidence = (int) (4830L * this.highCharCount / this.totalBytes);
                        confidence = Math.min(confidence, 2100);
                        break;
                    case 5:
                        // For example, 30 high and 20 ASCII-word chars with totalBytes 100 give
                        // 1000 * (270 + 40) / 100 = 3100.
                        confidence = (int) (1000L * (9 * this.highCharCount + 2 * this.asciiWordCount) / this.totalBytes);
                        break;
                    default:
                        confidence = 0;
                }
            }
        } else {
            // Even one bad char in 1000 gives -1000, so any error or bad char puts the score below
            // every clean one.
            confidence = (int) (-1000000L * (this.badCount + this.errorCount) / this.totalBytes);
        }

        return confidence;
    }

    /**
     * State 1 needs more than 200 totalBytes with confidence of at least 3000, or more than 500
     * with at least 2000. A negative confidence gives state 2, and anything else leaves the state
     * unchanged. For example, 250 totalBytes at 3500 gives state 1, while 250 at 2500 changes
     * nothing.
     */
    protected void updateState() {
        int conf = this.getConfidence();
        if ((this.totalBytes <= 200 || conf < 3000) && (this.totalBytes <= 500 || conf < 2000)) {
            if (conf < 0) {
                this.state = 2;
            }
        } else {
            this.state = 1;
        }

    }
}
