/*
 * Base for chat services that act as both the packet filter and the packet listener on the app's
 * one chat connection. onCreate registers for connection creation and attaches at once if
 * XmppConnectionManager already holds a connection. connectionCreated attaches when that same
 * connection first connects later. listenOn moves the listener from the previous connection to the
 * new one, and onDestroy detaches it. Subclasses supply accept and processPacket and may call
 * notify.
 */
package com.galbevel.EMBAGOLF.Chat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galbevel.EMBAGOLF.Chat.manager.XmppConnectionManager;
import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.R;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;

/**
 * A chat service that, while it runs, gets the packets that its filter accepts on the app's chat
 * connection (XmppConnectionManager's, also when ReConnectService builds it later).
 */
public abstract class AXmppService extends Service implements ConnectionCreationListener, PacketFilter, PacketListener {
    /**
     * Static, so it is shared by every subclass and instance: each notify gets a new id and does
     * not replace an earlier notification.
     */
    private static int notificationId;
    protected Connection connection;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound, so there is no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Connection.addConnectionCreationListener(this);
        XMPPConnection current = XmppConnectionManager.getInstance().getConnection();
        // Covers a service created after ReConnectService has already built the connection;
        // otherwise connectionCreated attaches it later.
        if (current != null) {
            listenOn(current);
        }
    }

    /** Smack calls this on the first connect of every connection; only the app's one counts. */
    @Override
    public void connectionCreated(Connection created) {
        if (created == XmppConnectionManager.getInstance().getConnection()) {
            listenOn(created);
        }
    }

    /**
     * Synchronized like the block in onDestroy, so a late connectionCreated and a stop cannot
     * interleave. Removing from the old connection first keeps this service listening on one
     * connection.
     */
    private synchronized void listenOn(Connection created) {
        if (connection != null) {
            connection.removePacketListener(this);
        }
        connection = created;
        connection.addPacketListener(this, this);
    }

    @Override
    public void onDestroy() {
        Connection.removeConnectionCreationListener(this);
        synchronized (this) {
            if (connection != null) {
                connection.removePacketListener(this);
            }
        }
        super.onDestroy();
    }

    /** Shows one more notification; a tap opens the app. */
    protected void notify(String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does nothing, so it is
            // created on each call.
            manager.createNotificationChannel(new NotificationChannel("chat", "訊息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, "chat")
                .setSmallIcon(R.drawable.ic_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Pre-increment: the first notification gets id 1, the next gets 2, and so on.
        manager.notify(++notificationId, notification);
    }
}
