/*
 * Turns system-dialog-close broadcasts into home-key and recent-apps callbacks. The constructor
 * builds a receiver and a filter, and register and unregister attach and detach that receiver on
 * the given context. The receiver forwards each event to whatever listener the outer object holds
 * at that moment. setListener builds a fresh receiver, so it should come before register for
 * unregister to remove the receiver that was registered.
 */
package bellatro.lockapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {
    private Context context;
    private SystemDialogReceiver receiver;
    private IntentFilter filter;
    private HomeKeyListener listener;


    public class SystemDialogReceiver extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);


                // Broadcasts without a reason extra are ignored, as are reasons other than the
                // home and recent-apps values.
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);

                    // With no listener set, events are dropped.
                    if(listener!=null){
                        if (reason.equals(homeKeyValue)) {
                            // Home key pressed.
                            listener.onHomeKey();
                        }else if(reason.equals(recentAppsValue)){
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver= new SystemDialogReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void register() {
        try{
            if(receiver!=null){
                context.registerReceiver(receiver, filter);
            }
        }catch (Exception e){}
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        this.receiver= new SystemDialogReceiver();
    }

    public void unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch swallows it, so a call without a prior register does nothing.
        try{
            if(receiver!=null) {
               context.unregisterReceiver(receiver);
            }
        }catch (Exception e){}
    }

    public interface HomeKeyListener {
        void onHomeKey();
        void onRecentApps();
    }
}
