package com.galbevel.EMBAGOLF.Chat.service;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/** Answers each contact (subscription) request by accepting it. */
public class IMContactService extends AXmppService {

    @Override
    public void onCreate() {
        // Rosters made from now on leave the requests to this service.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        super.onCreate();
    }

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe;
    }

    @Override
    public void processPacket(Packet packet) {
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(packet.getFrom());
        connection.sendPacket(subscribed);
    }
}
