/*
 * Registers and unregisters local broadcast receivers through one process-wide instance. A static
 * list records which receivers are registered, so registering the same receiver twice is skipped
 * and unregistering an unknown one does nothing. Each check is logged.
 */
package lordario.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import lordario.utils.CommonUtilities;

public class BroadcastReceiverManager {
	private static BroadcastReceiverManager mInstance;
	/**
	 * Static, so the record of registrations is shared by every caller of the singleton.
	 */
	private static final List<BroadcastReceiver> receivers = new ArrayList<>();
	private static final String TAG = BroadcastReceiverManager.class.getSimpleName();

	private final Context mContext;

	private BroadcastReceiverManager(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The context from the first call is kept for the life of the process, and contexts passed
	 * later are ignored.
	 */
	public static synchronized BroadcastReceiverManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new BroadcastReceiverManager(ctx);
		}
		return mInstance;
	}

	// Check if the receiver is already registered to avoid duplication
	private boolean isReceiverRegistered(BroadcastReceiver receiver) {
		boolean result = receivers.contains(receiver);
		CommonUtilities.log_i(TAG, "is receiver " + receiver + " registered? " + result);
		return result;
	}

	/**
	 * The record is updated before LocalBroadcastManager is called, and the list is matched by
	 * equals.
	 */
	public void registerReceiverLocal(BroadcastReceiver receiver, IntentFilter intentFilter) {
		if (isReceiverRegistered(receiver)) {
			return;
		}

		receivers.add(receiver);
		LocalBroadcastManager.getInstance(mContext)
		                     .registerReceiver(receiver, intentFilter);

		CommonUtilities.log_i(TAG, "registered receiver: " + receiver + "  with filter: " + intentFilter);
	}

	/**
	 * The receiver is removed from the record and unregistered only if it was recorded here.
	 */
	public void unregisterReceiverLocal(BroadcastReceiver receiver) {
		if (isReceiverRegistered(receiver)) {
			receivers.remove(receiver);
			LocalBroadcastManager.getInstance(mContext)
			                     .unregisterReceiver(receiver);
			CommonUtilities.log_i(TAG, "unregistered receiver: " + receiver);
		}
	}
}
