package pinyin.format.exception;

/** Thrown when the output format asks for a combination that cannot be written. */
public class BadFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadFormatException(String message) {
        super(message);
    }
}
