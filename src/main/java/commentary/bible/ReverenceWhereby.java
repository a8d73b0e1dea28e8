/*
 * Broadcast receiver that returns at once unless helper.shouldHandle accepts the context;
 * otherwise it reads the intent's "state" string extra.
 */
package commentary.bible;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReverenceWhereby extends BroadcastReceiver {
	private final ActivityHelper helper = ActivityHelper.INSTANCE;

	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	@Override
	public void onReceive(Context context, Intent intent) {

		if (!helper.shouldHandle(context)) {
			return;
		}

		String state = intent.getStringExtra("state");
	}

}
