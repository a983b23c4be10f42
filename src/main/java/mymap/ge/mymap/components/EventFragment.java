/*
 * Registers a receiver on the application context in onCreate and unregisters it from that same
 * context in onDestroy. The receiver hands on the action, the "error_msg" extra and the intent
 * only while the fragment is resumed. The static register method is shared with EventActivity and
 * builds one filter from all the given actions.
 */
package mymap.ge.mymap.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import mymap.ge.mymap.fragment.BaseFragment;

/**
 * A fragment that receives the broadcasts named by getActions() while it is resumed, also while
 * it is hidden in its container. Events that come while its activity is in the background are
 * dropped: a fragment transaction they start would fail after the state is saved.
 */
public abstract class EventFragment extends BaseFragment {
    /**
     * Holds the exact context the receiver was registered on, because onDestroy must unregister it
     * from that same context.
     */
    private Context registeredIn;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                onEventReceived(intent.getAction(), intent.getStringExtra("error_msg"), intent);
            }
        }
    };

    static void register(Context context, BroadcastReceiver receiver, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // From API 33 the receiver is marked not exported, so broadcasts from other apps do not
        // reach it. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, so this registration survives activity
        // recreation until onDestroy removes it.
        registeredIn = getActivity().getApplicationContext();
        register(registeredIn, receiver, getActions());
    }

    @Override
    public void onDestroy() {
        registeredIn.unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected abstract String[] getActions();

    protected abstract void onEventReceived(String action, String errorMsg, Intent data);
}
