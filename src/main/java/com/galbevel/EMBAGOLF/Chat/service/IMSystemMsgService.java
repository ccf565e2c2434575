package com.galbevel.EMBAGOLF.Chat.service;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/** A notification for each message from the chat server itself (its domain, no user). */
public class IMSystemMsgService extends AXmppService {

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof Message && ((Message) packet).getBody() != null
                && StringUtils.parseBareAddress(packet.getFrom()).equals(connection.getServiceName());
    }

    @Override
    public void processPacket(Packet packet) {
        notify("系統訊息", ((Message) packet).getBody());
    }
}
