package com.galbevel.EMBAGOLF.Chat.manager;

import com.galbevel.EMBAGOLF.Chat.model.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the app's one chat connection. ReConnectService builds it from the kept LoginConfig and
 * connects and logs it in; the chat screen and the other chat services use it.
 */
public class XmppConnectionManager {
    private static final XmppConnectionManager INSTANCE = new XmppConnectionManager();
    private XMPPConnection connection;

    public static XmppConnectionManager getInstance() {
        return INSTANCE;
    }

    /** The connection last built by init, or null before that. */
    public XMPPConnection getConnection() {
        return connection;
    }

    /**
     * Builds a new, not yet connected connection to the config's host, port and service name; the
     * server's own domain replaces the service name when it connects. No TLS.
     */
    public XMPPConnection init(LoginConfig loginConfig) {
        ConnectionConfiguration config = new ConnectionConfiguration(loginConfig.getXmppHost(),
                loginConfig.getXmppPort(), loginConfig.getXmppServiceName());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // ReConnectService reconnects; Smack's own reconnection would race with it.
        config.setReconnectionAllowed(false);
        connection = new XMPPConnection(config);
        return connection;
    }
}
