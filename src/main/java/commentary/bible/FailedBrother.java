/*
 * Asks ActivityHelper to schedule its work whenever a broadcast with any action arrives and
 * ActivityHelper reports itself enabled.
 */
package commentary.bible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FailedBrother extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction()!=null && ActivityHelper.INSTANCE.isEnabled(context)) ActivityHelper.INSTANCE.schedule(context);
    }

}
