package hu.cylevik.mfportable;

/**
 * Exception thrown when something went wrong with in app billing.
 *
 */
public class IabException extends Exception
{

	/** The associated in-app billing result */
	final IabResult mResult;

	/**
	 * Generates a new In App Billing Exception with the given result.
	 * 
	 * @param r the Result on which the exception is based.
	 */
	public IabException(IabResult r)
	{
		// The cause is left null.
		this(r, null);
	}

	/**
	 * Generates a new In App Billing Exception with the given response code and message.
	 * 
	 * @param response the Response Code the Exception is based on.
	 * @param message the Message of the exception.
	 */
	public IabException(int response, String message)
	{
		// The code and message are wrapped in a new IabResult, so getResult() is never null on
		// this path.
		this(new IabResult(response, message));
	}

	/**
	 * Generates a new In App Billing Exception with the given result and the given cause.
	 * 
	 * @param r Result on which the Exception is based.
	 * @param cause Cause of the Exception.
	 */
	public IabException(IabResult r, Exception cause)
	{
		// The message comes from the result, so a null result throws NullPointerException here,
		// before mResult is assigned.
		super(r.getMessage(), cause);
		mResult = r;
	}

	/**
	 * Generates a new In App Billing Exception with the given response code, message and cause.
	 * 
	 * @param response Response Code of the Exception.
	 * @param message Message of the Exception.
	 * @param cause Cause of the Exception.
	 */
	public IabException(int response, String message, Exception cause)
	{
		// Same as the two-argument form, but the cause is kept for stack traces.
		this(new IabResult(response, message), cause);
	}

	/** Returns the associated In App Billing Result of the Exception.
	 */
	public IabResult getResult()
	{
		return mResult;
	}
}
