/*
 * A typesafe constant class whose only constant is LOWERCASE, which DEFAULT also names; value
 * keeps the constant's name.
 */
package pinyin.format;

public class CaseType {

    public static final CaseType LOWERCASE = new CaseType("LOWERCASE");
    public static final CaseType DEFAULT = LOWERCASE;

    /**
     * Protected, so only subclasses or this package can add constants.
     */
    protected CaseType(String name) {
        setValue(name);
    }

    protected String value;
    protected void setValue(String value) {
        this.value = value;
    }
}
