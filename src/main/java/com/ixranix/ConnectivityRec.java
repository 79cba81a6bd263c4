/*
 * Keeps Wi-Fi and Bluetooth from being switched on while their locks are set. With "wifiLock" or
 * "btLock" true, and neither "isFrozen" nor "isQuickUnlocked" set, it records when the radio goes
 * off. On a later switch-on while that record is true, it turns the radio back off and opens
 * LockAct one second later. Both branches follow the same pattern: one state change stores a
 * "...Disabled" flag, and the switch-on reads it, taking true when it was never stored.
 */
package com.ixranix;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import vault.alarmlock.LockAct;

public class ConnectivityRec extends BroadcastReceiver
{
    /**
     * Kept as a field because the delayed Runnables reach the context through ConnectivityRec.this
     * after onReceive has returned.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = pref.edit();
        boolean wifiLock = pref.getBoolean("wifiLock", false);
        boolean btLock = pref.getBoolean("btLock", false);

        if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

            if (wifiLock && !pref.getBoolean("isFrozen",false) && !pref.getBoolean("isQuickUnlocked", false)) {
                // A missing extra reads as WIFI_STATE_UNKNOWN, which matches no case, so nothing
                // happens.
                int wifistatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifistatus) {
                    case WifiManager.WIFI_STATE_DISABLED: {
                        final WifiManager wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                        boolean wifi = wifiMgr.isWifiEnabled();
                        // The broadcast state is checked against the live manager before
                        // recording, so a DISABLED event that arrives after Wi-Fi is already back
                        // on is not stored.
                        if (!wifi) {
                            editor.putBoolean("wifiDisabled", true);
                            editor.commit();
                        }
                        break;
                    }
                    case WifiManager.WIFI_STATE_ENABLED: {
                        final WifiManager wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                        // The Handler binds to the thread running onReceive, so the delayed check
                        // runs there 1000 ms later.
                        Handler handler = new Handler();
                        boolean wifiDisabled = pref.getBoolean("wifiDisabled", true);
                        if (wifiDisabled) {
                            // Wi-Fi is forced back off at once; 1 s later, if it stayed off,
                            // LockAct opens with "wifiLock" set to true.
                            wifiMgr.setWifiEnabled(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isWifiEnabled = wifiMgr.isWifiEnabled();
                                    if (!isWifiEnabled) {
                                        Intent i = new Intent(ConnectivityRec.this.context, LockAct.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("wifiLock", true);
                                        ConnectivityRec.this.context.startActivity(i);
                                    }
                                }
                            }, 1000);

                        }
                        break;
                    }
                }
            }
        } else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (btLock && !pref.getBoolean("isFrozen",false) && !pref.getBoolean("isQuickUnlocked", false)) {

            // ERROR is the fallback when the extra is absent, and it matches no case.
            final int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
                switch (state)
                {
                    case BluetoothAdapter.STATE_ON:
                    {
                        // Reaching STATE_ON records "btDisabled" as true, so the next TURNING_ON
                        // event with the lock active disables the adapter.
                        editor.putBoolean("btDisabled",true);
                        editor.commit();
                        break;
                    }
                    // Acting on TURNING_ON turns the adapter back off while it is still starting.
                    case BluetoothAdapter.STATE_TURNING_ON:
                    {
                        final BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
                        Handler handler = new Handler();
                        boolean disabled=pref.getBoolean("btDisabled",true);
                        if(disabled)
                        {
                            adapter.disable();
                        // LockAct opens if Bluetooth is off 1 s later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean isBtOn=adapter.isEnabled();
                                if(!isBtOn)
                                {
                                    Intent i = new Intent(ConnectivityRec.this.context, LockAct.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("btLock", true);
                                    ConnectivityRec.this.context.startActivity(i);
                                }
                            }
                        },1000);
                        }
                        break;
                    }
                }
            }
        }
    }
}
