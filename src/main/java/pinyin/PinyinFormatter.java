/*
 * Rewrites a raw entry into the requested output format with two regex replacements, one for the
 * tone digit and one for the u: spelling; case is not handled here.
 */
package pinyin;

import pinyin.format.HanyuPinyinOutputFormat;
import pinyin.format.ToneType;
import pinyin.format.VCharType;

/**
 * <p>
 * Writes a raw table entry such as "lu:4" in the form the output format asks for.
 * </p>
 */
class PinyinFormatter {

    private PinyinFormatter() {
    }

    static String format(String pinyin, HanyuPinyinOutputFormat outputFormat) {
        if (outputFormat.getToneType() == ToneType.WITHOUT_TONE) {
            // Drops every digit 1 to 5, so "lu:4" becomes "lu:".
            pinyin = pinyin.replaceAll("[1-5]", "");
        }

        // "lu:" becomes "lv" under WITH_V or "lü" under WITH_U_UNICODE; any other type leaves "u:"
        // as it is.
        if (outputFormat.getVCharType() == VCharType.WITH_V) {
            pinyin = pinyin.replaceAll("u:", "v");
        } else if (outputFormat.getVCharType() == VCharType.WITH_U_UNICODE) {
            pinyin = pinyin.replaceAll("u:", "\u00fc");
        }
        return pinyin;
    }
}
