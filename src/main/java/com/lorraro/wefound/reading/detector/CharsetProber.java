package com.lorraro.wefound.reading.detector;

public abstract class CharsetProber {
    protected int state = 0;
    protected int errorCount;
    protected int badCount;
    protected int totalBytes;
    protected int asciiWordCount;
    protected int highCharCount;

    public int getState() {
        return this.state;
    }

    public abstract int feed(byte[] buf, int start, int len);

    public abstract int getConfidence();

    public abstract String getCharsetName();

    protected static final boolean isControl(char c) {
        if (c <= 31) {
            return true;
        } else if (c >= 127 && c <= 159) {
            return true;
        } else {
            return false;
        }
    }

    protected static final boolean isWhitespaceControl(char c) {
        if (!isControl(c)) {
            return false;
        } else {
            switch (c) {
                case '\t':
                case '\n':
                case '\u000b':
                case '\f':
                case '\r':
                case '\u001c':
                case '\u001d':
                case '\u001e':
                case '\u001f':
                    return true;
                default:
                    return false;
            }
        }
    }

    protected static boolean isAsciiLetter(char c) {
        return c <= 122 && (c >= 97 || c <= 90 && c >= 65);
    }
}
