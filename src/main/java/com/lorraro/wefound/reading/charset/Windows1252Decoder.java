/*
 * Decodes a byte range into chars one for one by looking each byte up in a 256-entry table. It
 * records how many bytes were read and how many chars were written in counters it inherits, so a
 * caller can advance its buffers by those amounts. Decoding stops only at the end of the input or
 * the end of the output, never on a byte value, so every byte sequence decodes.
 */
package com.lorraro.wefound.reading.charset;

/**
 * Single-byte decoder: each input byte yields exactly one char, so it never reports invalid input
 * and the strict flag has no effect. Returns 0 when all input was consumed and 2 when the output
 * filled first.
 */
public class Windows1252Decoder extends BaseDecoder {

    public Windows1252Decoder() {
    }

    // Byte-to-char table for Windows-1252; unassigned bytes map to U+FFFD
    private static final char[] WINDOWS1252_MAP = {
        (char) 0x00, (char) 0x01, (char) 0x02, (char) 0x03, (char) 0x04, (char) 0x05, (char) 0x06,
        (char) 0x07,
        (char) 0x08, (char) 0x09, (char) 0x0a, (char) 0x0b, (char) 0x0c, (char) 0x0d, (char) 0x0e,
        (char) 0x0f,
        (char) 0x10, (char) 0x11, (char) 0x12, (char) 0x13, (char) 0x14, (char) 0x15, (char) 0x16,
        (char) 0x17,
        (char) 0x18, (char) 0x19, (char) 0x1a, (char) 0x1b, (char) 0x1c, (char) 0x1d, (char) 0x1e,
        (char) 0x1f,
        (char) 0x20, (char) 0x21, (char) 0x22, (char) 0x23, (char) 0x24, (char) 0x25, (char) 0x26,
        (char) 0x27,
        (char) 0x28, (char) 0x29, (char) 0x2a, (char) 0x2b, (char) 0x2c, (char) 0x2d, (char) 0x2e,
        (char) 0x2f,
        (char) 0x30, (char) 0x31, (char) 0x32, (char) 0x33, (char) 0x34, (char) 0x35, (char) 0x36,
        (char) 0x37,
        (char) 0x38, (char) 0x39, (char) 0x3a, (char) 0x3b, (char) 0x3c, (char) 0x3d, (char) 0x3e,
        (char) 0x3f,
        (char) 0x40, (char) 0x41, (char) 0x42, (char) 0x43, (char) 0x44, (char) 0x45, (char) 0x46,
        (char) 0x47,
        (char) 0x48, (char) 0x49, (char) 0x4a, (char) 0x4b, (char) 0x4c, (char) 0x4d, (char) 0x4e,
        (char) 0x4f,
        (char) 0x50, (char) 0x51, (char) 0x52, (char) 0x53, (char) 0x54, (char) 0x55, (char) 0x56,
        (char) 0x57,
        (char) 0x58, (char) 0x59, (char) 0x5a, (char) 0x5b, (char) 0x5c, (char) 0x5d, (char) 0x5e,
        (char) 0x5f,
        (char) 0x60, (char) 0x61, (char) 0x62, (char) 0x63, (char) 0x64, (char) 0x65, (char) 0x66,
        (char) 0x67,
        (char) 0x68, (char) 0x69, (char) 0x6a, (char) 0x6b, (char) 0x6c, (char) 0x6d, (char) 0x6e,
        (char) 0x6f,
        (char) 0x70, (char) 0x71, (char) 0x72, (char) 0x73, (char) 0x74, (char) 0x75, (char) 0x76,
        (char) 0x77,
        (char) 0x78, (char) 0x79, (char) 0x7a, (char) 0x7b, (char) 0x7c, (char) 0x7d, (char) 0x7e,
        (char) 0x7f,
        (char) 0x20ac, (char) 0xfffd, (char) 0x201a, (char) 0x0192, (char) 0x201e, (char) 0x2026,
        (char) 0x2020,
        (char) 0x2021, (char) 0x02c6, (char) 0x2030, (char) 0x0160, (char) 0x2039, (char) 0x0152,
        (char) 0xfffd,
        (char) 0x017d, (char) 0xfffd, (char) 0xfffd, (char) 0x2018, (char) 0x2019, (char) 0x201c,
        (char) 0x201d,
        (char) 0x2022, (char) 0x2013, (char) 0x2014, (char) 0x02dc, (char) 0x2122, (char) 0x0161,
        (char) 0x203a,
        (char) 0x0153, (char) 0xfffd, (char) 0x017e, (char) 0x0178, (char) 0x00a0, (char) 0x00a1,
        (char) 0x00a2,
        (char) 0x00a3, (char) 0x00a4, (char) 0x00a5, (char) 0x00a6, (char) 0x00a7,
        (char) 0x00a8, (char) 0x00a9, (char) 0x00aa, (char) 0x00ab,
        (char) 0x00ac, (char) 0x00ad, (char) 0x00ae, (char) 0x00af, (char) 0x00b0, (char) 0x00b1,
        (char) 0x00b2,
        (char) 0x00b3, (char) 0x00b4, (char) 0x00b5, (char) 0x00b6, (char) 0x00b7,
        (char) 0x00b8, (char) 0x00b9, (char) 0x00ba, (char) 0x00bb,
        (char) 0x00bc, (char) 0x00bd, (char) 0x00be, (char) 0x00bf, (char) 0x00c0, (char) 0x00c1,
        (char) 0x00c2,
        (char) 0x00c3, (char) 0x00c4, (char) 0x00c5, (char) 0x00c6, (char) 0x00c7,
        (char) 0x00c8, (char) 0x00c9, (char) 0x00ca, (char) 0x00cb,
        (char) 0x00cc, (char) 0x00cd, (char) 0x00ce, (char) 0x00cf, (char) 0x00d0, (char) 0x00d1,
        (char) 0x00d2,
        (char) 0x00d3, (char) 0x00d4, (char) 0x00d5, (char) 0x00d6, (char) 0x00d7,
        (char) 0x00d8, (char) 0x00d9, (char) 0x00da, (char) 0x00db,
        (char) 0x00dc, (char) 0x00dd, (char) 0x00de, (char) 0x00df, (char) 0x00e0, (char) 0x00e1,
        (char) 0x00e2,
        (char) 0x00e3, (char) 0x00e4, (char) 0x00e5, (char) 0x00e6, (char) 0x00e7,
        (char) 0x00e8, (char) 0x00e9, (char) 0x00ea, (char) 0x00eb,
        (char) 0x00ec, (char) 0x00ed, (char) 0x00ee, (char) 0x00ef, (char) 0x00f0, (char) 0x00f1,
        (char) 0x00f2,
        (char) 0x00f3, (char) 0x00f4, (char) 0x00f5, (char) 0x00f6, (char) 0x00f7,
        (char) 0x00f8, (char) 0x00f9, (char) 0x00fa, (char) 0x00fb,
        (char) 0x00fc, (char) 0x00fd, (char) 0x00fe, (char) 0x00ff
    };

    /**
     * Walks the source and destination in step, one byte to one char, so bytesConsumed and
     * charsProduced always come out equal. For example, with srcLen 10 and dstLen 4, the first
     * four bytes are written, the fifth pass finds the output full, and the call returns 2 with
     * both counts at 4. With srcLen 0 the loop never runs, and the call returns 0 with both counts
     * at 0.
     */
    @Override
    public int decode(byte[] src, int srcOffset, int srcLen, char[] dst,
            int dstOffset, int dstLen, boolean strict) {
        // These are exclusive end indices, and the loop compares positions against them rather
        // than against array lengths, so only the given windows are read and written.
        final int srcEnd = srcOffset + srcLen;
        final int dstEnd = dstOffset + dstLen;

        // Integer.MIN_VALUE marks that no early stop has happened yet; below, it is replaced by 0
        // when the loop ran out of input.
        int result = Integer.MIN_VALUE;
        int dstPos = dstOffset;
        int srcPos = srcOffset;

        while (srcPos < srcEnd) {
            // The check comes before the write, so a full destination stops the loop without
            // touching dst[dstEnd], and the byte at srcPos is left unconsumed.
            if (dstPos >= dstEnd) {
                // output buffer is full
                result = 2;
                break;
            }
            // With a null destination nothing is written but both positions still advance, so the
            // counts report how many chars the input would yield within dstLen.
            if (dst != null) {
                // Masking with 0xFF turns the signed byte into an index from 0 to 255; a byte of
                // -1 becomes index 255 instead of a negative index.
                dst[dstPos] = WINDOWS1252_MAP[src[srcPos] & 0xFF];
            }
            dstPos++;
            srcPos++;
        }

        // All input was consumed
        if (result == Integer.MIN_VALUE) {
            result = 0;
        }

        // Set on every return, including when the output filled first, so the counts always
        // describe how far this call got.
        bytesConsumed = srcPos - srcOffset;
        charsProduced = dstPos - dstOffset;

        return result;
    }

    @Override
    public String getCharsetName() {
        // DecoderProber compares this name with the charset found by BaseDecoder.detectCharset to
        // decide on its fixed 7000 confidence, and CharsetDetector returns it when this decoder
        // wins, so changing the spelling changes both.
        return "WINDOWS-1252";
    }
}
