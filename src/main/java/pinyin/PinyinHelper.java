/*
 * Looks up every reading of a character in the shared PinyinDictionary and passes each one through
 * PinyinFormatter with the given output format. A character with no dictionary entry yields null
 * instead of an empty array.
 */
package pinyin;

import pinyin.format.HanyuPinyinOutputFormat;
import pinyin.format.exception.BadFormatException;

/**
 * <p>
 * This class consists exclusively of static methods that operate on pinyin.
 * </p>
 */
public class PinyinHelper {

    private PinyinHelper() {
    }

    private static String[] lookupPinyin(char unicode) {
        return PinyinDictionary.getInstance().getPinyinStrings(unicode);
    }

    public static String[] toHanyuPinyinStringArray(char unicode, HanyuPinyinOutputFormat outputFormat)
            throws BadFormatException {
        return formatPinyin(unicode, outputFormat);
    }

    private static String[] formatPinyin(char unicode, HanyuPinyinOutputFormat outputFormat)
            throws BadFormatException {
        String[] pinyinArray = lookupPinyin(unicode);

        if (pinyinArray != null) {
            for (int i = 0; i < pinyinArray.length; i++) {

                String pinyin = pinyinArray[i];
                pinyin = PinyinFormatter.format(pinyin, outputFormat);
                // Entries are replaced in place; the dictionary itself is not changed, because
                // getPinyinStrings returns a newly split array on each call.
                pinyinArray[i] = pinyin;
            }
        } else {
            pinyinArray = null;
        }
        return pinyinArray;
    }
}
