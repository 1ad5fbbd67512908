package cn.rendanor.sckjy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.utils.ToastUtil;

/**
 * Base of the app's main screen. With the network check enabled, a connectivity receiver tells
 * the user when the network goes away; it stays registered until the check is disabled or the
 * activity is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private BroadcastReceiver networkReceiver;

    public void setCheckNetworkStatusChangeListenerEnable(boolean enable) {
        if (enable && networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // No active network, or one that is not connected, counts as gone.
                    if (info == null || !info.isConnected()) {
                        ToastUtil.showDefaultToast(BaseActivity.this, getString(R.string.user_network_lost));
                    }
                }
            };
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!enable && networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        setCheckNetworkStatusChangeListenerEnable(false);
        super.onDestroy();
    }
}
