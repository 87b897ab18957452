// Stand-in for ayeT-Studios' tracking SDK: it only logs what it is given.
package act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TrackingReceiver extends BroadcastReceiver
{
	public static void init(Context context) {
		Log.i("ayeT", "init " + context.getPackageName());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ayeT", "referrer " + intent.getStringExtra("referrer"));
	}
}
