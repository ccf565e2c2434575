package com.galbevel.EMBAGOLF.Chat.service;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/** A notification for each one-to-one chat message: the sender's name over the text. */
public class IMChatService extends AXmppService {

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof Message && ((Message) packet).getType() == Message.Type.chat
                && ((Message) packet).getBody() != null;
    }

    @Override
    public void processPacket(Packet packet) {
        notify(StringUtils.parseName(packet.getFrom()), ((Message) packet).getBody());
    }
}
