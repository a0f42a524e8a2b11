package hu.cylevik.mfportable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Broadcast receiver for Google Play Billing update messages.
 * Note, we expect updates coming from the following action: {@code com.android.vending.billing.PURCHASES_UPDATED}
 */
public class IabBroadcastReceiver extends BroadcastReceiver implements Serializable
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Listener to get notified about broadcasted purchase updates.
	 */
	private final IabBroadcastListener mListener;

	/** Action Android uses to notify in-app billing updates. */
	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	/**
	 * Broadcast Listener, will be informed, if a purchase update was broadcasted.
	 */
	public interface IabBroadcastListener
	{

		/**
		 * This method informs all callbacks and methods that a purchase update was received.
		 */
		void receivedBroadcast();
	}

	/**
	 * Creates the new Receiver.
	 * 
	 * @param listener The Listener to handle incoming broadcasts.
	 */
	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		// A null listener is accepted and only checked when a broadcast arrives.
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any broadcast delivered here triggers the callback; the intent's action and extras are
		// never read. A null listener makes every broadcast a no-op.
		if (mListener != null)
		{
			mListener.receivedBroadcast();
		}
	}
}
