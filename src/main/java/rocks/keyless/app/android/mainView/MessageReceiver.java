/*
 * Shows short toast messages by broadcasting them to this same receiver. sendBroadcast packs the
 * text and a debug flag into an explicit intent, and onReceive shows the text as a toast unless
 * the flag is set.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import rocks.keyless.app.android.Utility.Utility;

public class MessageReceiver extends BroadcastReceiver
{
    public static void sendBroadcast(Context context,String message)
    {
        sendBroadcast(context,message,false);
    }
    /**
     * Debug messages are still broadcast, but onReceive never shows them.
     */
    public static void sendBroadcast(Context context,String message,boolean bDebug)
    {
        // Null or empty messages are dropped without any broadcast.
        if(message!=null && message.length()>0)
        {
            Intent intent=new Intent(context,MessageReceiver.class);
            intent.putExtra("message",message);
            intent.putExtra("debug_mode", bDebug);
            context.sendBroadcast(intent);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent!=null)
        {
            try
            {
                String message = intent.getStringExtra("message");
                boolean debug = intent.getBooleanExtra("debug_mode",false);
                if (!debug) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception e)
            {
                Utility.printStackTrace(e);
            }
        }
    }
}
