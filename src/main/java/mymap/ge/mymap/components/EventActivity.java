/*
 * Registers one receiver for all actions from getActions in onCreate and removes it in onDestroy.
 * Each broadcast's action, its "error_msg" extra and the whole intent go to onEventReceived.
 * Unlike EventFragment, it registers on the activity itself and delivers even while the activity
 * is stopped.
 */
package mymap.ge.mymap.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mymap.ge.mymap.activities.BaseActivity;

/**
 * An activity that receives the broadcasts named by getActions() while it exists.
 */
public abstract class EventActivity extends BaseActivity {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEventReceived(intent.getAction(), intent.getStringExtra("error_msg"), intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActions is called here, so a subclass must be able to return its actions before its
        // own onCreate body runs.
        EventFragment.register(this, receiver, getActions());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected abstract String[] getActions();

    protected abstract void onEventReceived(String action, String errorMsg, Intent data);
}
