/*
 * Defines a fixed set of v-character options as shared constant instances, each storing its own
 * name in value.
 */
package pinyin.format;

public class VCharType {

    public static final VCharType WITH_U_AND_COLON = new VCharType("WITH_U_AND_COLON");
    public static final VCharType WITH_V = new VCharType("WITH_V");
    public static final VCharType WITH_U_UNICODE = new VCharType("WITH_U_UNICODE");

    /**
     * Protected, so only this package and subclasses can create further instances.
     */
    protected VCharType(String name) {
        setValue(name);
    }

    protected String value;
    protected void setValue(String value) {
        this.value = value;
    }
}
