package hu.cylevik.mfportable;

/**
 * Thrown by Base64.decode when its input is not valid Base64 text.
 */
public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String message) {
        super(message);
    }
}
