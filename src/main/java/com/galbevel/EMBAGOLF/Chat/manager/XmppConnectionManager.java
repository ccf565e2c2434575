package com.galbevel.EMBAGOLF.Chat.manager;

import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectionManager {
    private static final XmppConnectionManager INSTANCE = new XmppConnectionManager();
    private XMPPConnection connection;
    public static XmppConnectionManager getInstance() { return INSTANCE; }
    public XMPPConnection getConnection() { return connection; }
}
