/*
 * A checked exception with nothing of its own, so a method that declares it forces callers to
 * catch or declare it.
 */
package pinyin.format.exception;

/**
 * Declared by PinyinHelper.toHanyuPinyinStringArray, whose caller catches it. The one format it is
 * asked for (lower case, no tone, "v") can always be written, so nothing throws it.
 */
public class BadFormatException extends Exception {

    /**
     * Fixed so serialized instances stay readable whatever the class becomes.
     */
    private static final long serialVersionUID = 1L;
}
