/*
 * Builds the chat connection from stored preferences in onCreate. It then runs check on a
 * single-thread scheduler: once at start, again 30 seconds after each run ends, and at once when
 * dropListener sees an error close. check connects when not connected and logs in when not
 * authenticated. It only logs failures, so the next run tries again. onDestroy detaches the
 * listener, queues the disconnect behind any running check and shuts the executor down.
 */
package com.galbevel.EMBAGOLF.Chat.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.galbevel.EMBAGOLF.Chat.manager.XmppConnectionManager;
import com.galbevel.EMBAGOLF.Chat.model.LoginConfig;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the chat account that MainActivity keeps in "eim_login_set" logged in: connects and logs
 * in off the main thread, checks again every 30 seconds and at once when the connection drops.
 * When stopped (log out) it ends the checks and disconnects.
 */
public class ReConnectService extends Service {
    private ScheduledExecutorService executor;
    private XMPPConnection connection;
    private LoginConfig loginConfig;

    /**
     * Runs only on the executor's single thread, so two checks never overlap. Each step is skipped
     * when it is already done, so a run after a successful login does nothing.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            try {
                if (!connection.isConnected()) {
                    connection.connect();
                    // Smack takes connection listeners only while connected.
                    connection.addConnectionListener(dropListener);
                }
                if (!connection.isAuthenticated()) {
                    connection.login(loginConfig.getUsername(), loginConfig.getPassword());
                }
            } catch (Exception e) {
                // The exception is caught here rather than escaping run, so the fixed-delay
                // schedule keeps going after a failed attempt.
                Log.e("ReConnectService", e.toString());
            }
        }
    };

    private final ConnectionListener dropListener = new ConnectionListener() {
        @Override
        public void connectionClosedOnError(Exception e) {
            // Queues an extra check at once instead of waiting up to 30 seconds for the periodic
            // one.
            executor.execute(check);
        }

        @Override
        public void connectionClosed() {
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read as baseActivity.getLoginConfig reads them.
        SharedPreferences preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
        loginConfig = new LoginConfig();
        // stesd serves as both the host and the service name; on connect, the server's own domain
        // replaces the service name.
        loginConfig.setXmppHost(baseActivity.stesd);
        loginConfig.setXmppServiceName(baseActivity.stesd);
        // Falls back to the app's xmpp_port resource when no port is stored.
        loginConfig.setXmppPort(preferences.getInt("xmpp_port", getResources().getInteger(R.integer.xmpp_port)));
        loginConfig.setUsername(preferences.getString("username", null));
        loginConfig.setPassword(preferences.getString("password", null));

        connection = XmppConnectionManager.getInstance().init(loginConfig);
        executor = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay rather than fixed rate: the next run starts 30 s after the previous one
        // ends, so a slow connect never stacks runs.
        executor.scheduleWithFixedDelay(check, 0, 30, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // Removed first, so an error close during shutdown cannot try to queue a check on an
        // executor that no longer takes tasks.
        connection.removeConnectionListener(dropListener);
        // Runs after a check in progress; the periodic check ends with shutdown.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connection.disconnect();
            }
        });
        executor.shutdown();
        super.onDestroy();
    }
}
