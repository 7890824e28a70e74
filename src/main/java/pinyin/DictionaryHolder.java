/*
 * Lazily holds the one PinyinDictionary, which class initialisation creates on first access.
 */
package pinyin;

class DictionaryHolder {
    static final PinyinDictionary INSTANCE = new PinyinDictionary();

    private DictionaryHolder() {
    }

}
