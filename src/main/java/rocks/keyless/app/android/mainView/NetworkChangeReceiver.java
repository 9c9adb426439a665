/*
 * Acts on each broadcast it receives while a network is available. It takes a wake lock, asks
 * RadiusUpdateIntentService for a radius update, and restarts MqttService unless the MQTT
 * connector is already connected or connecting. Without a network it does nothing.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.WakeLocker;
import rocks.keyless.app.android.mqtt.MqttConnector;
import rocks.keyless.app.android.mqtt.MqttService;
import rocks.keyless.app.android.service.RadiusUpdateIntentService;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    private static String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if(NetworkUtility.isNetworkAvailable(context))
        {
            //acquire a wakelock
            WakeLocker.acquire(context);

            //request for radius update
            RadiusUpdateIntentService.startActionRadiusUpdate(context);

            // Both checks on the MqttConnector singleton keep the service from being restarted
            // while a connection exists or is being set up.
            if(MqttConnector.getInstance().isConnected())
            {
                LogCat.i(TAG,"onReceive(): mqtt is already connected or connecting");
            }
            else
            {
                if(MqttConnector.getInstance().isConnecting())
                {
                    LogCat.i(TAG,"onReceive(): mqtt is already connecting");
                }
                else
                {
                    LogCat.i(TAG,"onReceive(): restarting mqtt service..");
                    MqttService.restart(context);
                }
            }
        }
    }
}
