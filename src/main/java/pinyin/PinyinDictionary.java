/*
 * Loads a character-to-pinyin table from a properties resource and answers lookups by character.
 * Keys are the character's uppercase hex code, and values are comma-separated readings in
 * parentheses, which getPinyinStrings unwraps into an array.
 */
package pinyin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class PinyinDictionary {

    PinyinDictionary() {
        loadDict();
    }

    static PinyinDictionary getInstance() {
        return DictionaryHolder.INSTANCE;
    }

    private Properties dict = null;

    private void setDict(Properties dict) {
        this.dict = dict;
    }

    private boolean isValidEntry(String entry) {
        // Entries must be wrapped in parentheses, and the value "(none0)" counts as having no
        // reading.
        return entry != null && !entry.equals("(none0)") && entry.startsWith("(") && entry.endsWith(")");
    }

    private String lookupUnicode(char unicode) {
        // No zero padding is added: char 0x4E00 gives the key "4E00" and char 0xE9 gives "E9".
        String code = Integer.toHexString(unicode).toUpperCase();
        String entry = getDict().getProperty(code);

        return isValidEntry(entry) ? entry : null;
    }

    private Properties getDict() {
        return dict;
    }

    private void loadDict() {
        setDict(new Properties());
        try (InputStream in = ResourceLoader.open("/pinyindb/unicode_to_hanyu_pinyin.txt")) {
            getDict().load(in);

        } catch (FileNotFoundException e) {

            // On a read failure the stack trace is printed and the table stays empty, so every
            // lookup returns null.
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    String[] getPinyinStrings(char unicode) {
        String entry = lookupUnicode(unicode);
        String[] pinyinArray;
        if (entry != null) {

            int beginPos = entry.indexOf("(");
            int endPos = entry.lastIndexOf(")");
            // For example, "(a1,b2)" yields ["a1", "b2"]; split creates a new array on every call.
            pinyinArray = entry.substring(beginPos + "(".length(), endPos).split(",");
        } else {
            pinyinArray = null;
        }
        return pinyinArray;
    }

}
