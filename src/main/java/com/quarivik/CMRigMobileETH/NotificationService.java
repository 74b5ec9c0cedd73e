/*
 * Runs as a foreground service. onCreate creates the low-importance channel where needed and posts
 * a notification holding only the app name. It then starts a timer that calls fetch at once and
 * every five minutes and replaces that notification with the result. The wallet and pool are read
 * from the default preferences on each fetch, so a change made elsewhere shows on the next update;
 * onDestroy stops the timer.
 */
package com.quarivik.CMRigMobileETH;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service whose notification shows the stored wallet's active workers and current
 * hashrate, fetched from the pool every few minutes.
 */
public class NotificationService extends Service {
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "pool_stats";
    /**
     * 5 × 60 × 1000 = 300000 ms between fetches.
     */
    private static final long INTERVAL = 5 * 60 * 1000L;
    NumberFormat nf = new DecimalFormat("#.##");
    private NotificationManager manager;
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; below that NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, build(getString(R.string.app_name)));

        timer = new Timer();
        // The task runs on the Timer's own thread, which keeps the network call in fetch off the
        // main thread; the first run has no delay.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posting with the same id as startForeground replaces the text of the foreground
                // notification.
                manager.notify(NOTIFICATION_ID, build(fetch()));
            }
        }, 0, INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // the stored wallet's workers and hashrate, or what went wrong
    private String fetch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String wallet = sp.getString("wallet", "");
        String url = sp.getBoolean("switch_etc_pool", false)
                ? "https://api-etc.ethermine.org/miner/" + wallet + "/currentStats"
                : "https://api.ethermine.org/miner/" + wallet + "/currentStats";
        String jsonStr = new HttpHandler().makeServiceCall(url);
        if (jsonStr == null) {
            return getString(R.string.ErrorGetJson);
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Android's getString turns an object into its JSON text, so this matches only when
            // "data" is the plain string NO DATA.
            if (jsonObj.getString("data").equals("NO DATA")) {
                return getString(R.string.NoDataError);
            }
            JSONObject data = jsonObj.getJSONObject("data");
            // The hashrate arrives in H/s: 97500000 / 1000000 = 97.5, shown with at most two
            // decimals as "97.5 MH/s".
            return getString(R.string.workers, data.getString("activeWorkers"),
                    nf.format(data.getDouble("currentHashrate") / 1000000) + " MH/s");
        } catch (JSONException e) {
            return getString(R.string.ErrorBadWalletOrNoDataFromPool);
        }
    }

    private Notification build(String text) {
        // setOnlyAlertOnce keeps the periodic updates from sounding or vibrating again after the
        // first post.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .build();
    }
}
