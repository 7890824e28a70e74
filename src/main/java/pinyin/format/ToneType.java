/*
 * Typesafe constants for tone output. PinyinFormatter compares them by identity and drops tone
 * digits only for WITHOUT_TONE; DEFAULT is the same object as WITH_TONE_NUMBER.
 */
package pinyin.format;

public class ToneType {

    public static final ToneType WITH_TONE_NUMBER = new ToneType("WITH_TONE_NUMBER");
    public static final ToneType WITHOUT_TONE = new ToneType("WITHOUT_TONE");
    public static final ToneType DEFAULT = WITH_TONE_NUMBER;

    protected ToneType(String name) {
        setValue(name);
    }

    protected String value;
    protected void setValue(String value) {
        this.value = value;
    }
}
