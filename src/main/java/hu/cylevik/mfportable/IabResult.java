package hu.cylevik.mfportable;

/**
 * Result of an in-app billing operation: a response code (0 is success) and a message that also
 * names the code.
 */
public class IabResult {
    final int mResponse;
    final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0)
            mMessage = "Response: " + response;
        else
            mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }
}
