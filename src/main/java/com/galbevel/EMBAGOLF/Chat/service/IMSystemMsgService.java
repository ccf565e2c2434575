package com.galbevel.EMBAGOLF.Chat.service;

public class IMSystemMsgService extends android.app.Service {
    @Override
    public android.os.IBinder onBind(android.content.Intent intent) { return null; }
}
