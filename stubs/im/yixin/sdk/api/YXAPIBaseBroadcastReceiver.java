// Stand-in for the Yixin SDK's YXAPIBaseBroadcastReceiver: receives Yixin's start broadcast; there is no Yixin API to register with.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    protected abstract String getAppId();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("YXAPI", "app " + getAppId() + " not registered: no Yixin API on this device");
    }
}
