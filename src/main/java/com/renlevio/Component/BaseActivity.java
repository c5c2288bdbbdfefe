package com.renlevio.Component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * onCreate does not call initActivity or onRecover; subclasses choose which one runs.
 */
public class BaseActivity extends AppCompatActivity implements BaseController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean activityDestroyed = false;
    private Toast offlineToast;

    /**
     * Gets the local broadcasts the application sends when the network comes and goes.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("network_connected".equals(intent.getAction()))
                onNetworkConnected();
            else
                onNetworkDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("network_connected");
        filter.addAction("network_disconnected");
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        hideOfflineView();
        super.onDestroy();
    }

    /**
     * One-time set-up of the screen.
     */
    protected void initActivity(Bundle savedInstanceState) {

    }

    /**
     * Set-up when the screen is restored from saved state.
     */
    protected void onRecover(Bundle savedInstanceState) {

    }

    protected boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    @Override
    public FragmentManager getCurrentFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Runs on the main thread after the delay, unless the activity is destroyed by then.
     */
    public void runLater(final Runnable runnable, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed())
                    runnable.run();
            }
        }, delayMs);
    }

    /**
     * Runs on the main thread after the delay, even if the activity is destroyed by then.
     */
    public void runLaterNoCheck(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onNetworkConnected() {
        hideOfflineView();
    }

    public void onNetworkDisconnected() {
        showOfflineView();
    }

    protected void showOfflineView() {
        hideOfflineView();
        offlineToast = Toast.makeText(this, "Offline", Toast.LENGTH_LONG);
        offlineToast.show();
    }

    protected void hideOfflineView() {
        if (offlineToast != null) {
            offlineToast.cancel();
            offlineToast = null;
        }
    }
}
