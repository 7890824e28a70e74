package pinyin;

import pinyin.format.CaseType;
import pinyin.format.HanyuPinyinOutputFormat;
import pinyin.format.ToneType;
import pinyin.format.VCharType;
import pinyin.format.exception.BadFormatException;

/**
 * <p>
 * Writes a raw table entry such as "lu:4" in the form the output format asks for.
 * </p>
 */
class PinyinFormatter {

    private static final String VOWELS = "aeiouv";
    private static final String[] MARKED = { "\u0101\u00e1\u01ce\u00e0", "\u0113\u00e9\u011b\u00e8",
            "\u012b\u00ed\u01d0\u00ec", "\u014d\u00f3\u01d2\u00f2", "\u016b\u00fa\u01d4\u00f9",
            "\u01d6\u01d8\u01da\u01dc" };

    private PinyinFormatter() {
    }

    static String format(String pinyin, HanyuPinyinOutputFormat outputFormat) throws BadFormatException {
        if (outputFormat.getToneType() == ToneType.WITH_TONE_MARK
                && (outputFormat.getVCharType() == VCharType.WITH_V || outputFormat.getVCharType() == VCharType.WITH_U_AND_COLON)) {
            throw new BadFormatException("tone marks cannot be used with WITH_V or WITH_U_AND_COLON");
        }

        if (outputFormat.getToneType() == ToneType.WITHOUT_TONE) {
            pinyin = pinyin.replaceAll("[1-5]", "");
        } else if (outputFormat.getToneType() == ToneType.WITH_TONE_MARK) {
            pinyin = addToneMark(pinyin.replaceAll("u:", "v"));
        }

        if (outputFormat.getVCharType() == VCharType.WITH_V) {
            pinyin = pinyin.replaceAll("u:", "v");
        } else if (outputFormat.getVCharType() == VCharType.WITH_U_UNICODE) {
            pinyin = pinyin.replaceAll("u:", "\u00fc");
        }

        if (outputFormat.getCaseType() == CaseType.UPPERCASE) {
            pinyin = pinyin.toUpperCase();
        }
        return pinyin;
    }

    /** "lv4" becomes "lǜ": the mark goes on a or e, else on the o of ou, else on the last vowel. */
    private static String addToneMark(String pinyin) {
        pinyin = pinyin.toLowerCase();
        int last = pinyin.length() - 1;
        if (last < 0 || pinyin.charAt(last) < '1' || pinyin.charAt(last) > '5') {
            return pinyin.replace('v', '\u00fc');
        }
        int tone = pinyin.charAt(last) - '0';
        String syllable = pinyin.substring(0, last);
        if (tone == 5) {
            return syllable.replace('v', '\u00fc');
        }
        int pos = syllable.indexOf('a');
        if (pos < 0)
            pos = syllable.indexOf('e');
        if (pos < 0)
            pos = syllable.indexOf("ou");
        if (pos < 0) {
            for (int i = syllable.length() - 1; i >= 0; i--) {
                if (VOWELS.indexOf(syllable.charAt(i)) >= 0) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos < 0) {
            return syllable.replace('v', '\u00fc');
        }
        char marked = MARKED[VOWELS.indexOf(syllable.charAt(pos))].charAt(tone - 1);
        return (syllable.substring(0, pos) + marked + syllable.substring(pos + 1)).replace('v', '\u00fc');
    }
}
