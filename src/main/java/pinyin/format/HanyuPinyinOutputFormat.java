/*
 * Holds the three options that control how a pinyin reading is written: the v character, the tone
 * and the case. The constructor and restoreDefaults both set them to WITH_U_AND_COLON and the
 * DEFAULT tone and case, and each setter changes one option.
 */
package pinyin.format;

public final class HanyuPinyinOutputFormat {

    public HanyuPinyinOutputFormat() {
        restoreDefaults();
    }

    public void restoreDefaults() {
        vCharType = VCharType.WITH_U_AND_COLON;
        toneType = ToneType.DEFAULT;
        caseType = CaseType.DEFAULT;
    }

    private VCharType vCharType;
    private ToneType toneType;
    private CaseType caseType;

    public void setToneType(ToneType toneType) {
        this.toneType = toneType;
    }

    public void setVCharType(VCharType vcharType) {
        vCharType = vcharType;
    }

    public void setCaseType(CaseType caseType) {
        this.caseType = caseType;
    }

    public ToneType getToneType() {
        return toneType;
    }

    public CaseType getCaseType() {
        return caseType;
    }

    public VCharType getVCharType() {
        return vCharType;
    }
}
