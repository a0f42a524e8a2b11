package hu.cylevik.mfportable;

/**
 * Base64 text of the sync payloads and serialized objects (standard alphabet, padded, no line
 * breaks).
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /** Line breaks and other white space in the text are ignored. */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        return decode(new String(source, java.nio.charset.StandardCharsets.US_ASCII));
    }
}
