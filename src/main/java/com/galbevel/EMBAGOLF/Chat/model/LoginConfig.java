/*
 * Plain holder of chat login settings: XMPP host, port and service name, the credentials and
 * several flags, each private with a getter and setter and no checks.
 */
package com.galbevel.EMBAGOLF.Chat.model;

public class LoginConfig {
    /**
     * The strings stay null and the port stays 0 until a setter runs. ReConnectService fills host,
     * service name, port, username and password before passing this to XmppConnectionManager.init.
     */
    private String xmppHost, username, password, xmppServiceName;
    private int xmppPort;
    /**
     * These flags are only stored here; nothing in this class acts on them.
     */
    private boolean autoLogin, novisible, remember, online, firstStart;
    public String getXmppHost() { return xmppHost; }
    public void setXmppHost(String xmppHost) { this.xmppHost = xmppHost; }
    public int getXmppPort() { return xmppPort; }
    public void setXmppPort(int xmppPort) { this.xmppPort = xmppPort; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getXmppServiceName() { return xmppServiceName; }
    public void setXmppServiceName(String xmppServiceName) { this.xmppServiceName = xmppServiceName; }
    public boolean isAutoLogin() { return autoLogin; }
    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }
    public boolean isNovisible() { return novisible; }
    public void setNovisible(boolean novisible) { this.novisible = novisible; }
    public boolean isRemember() { return remember; }
    public void setRemember(boolean remember) { this.remember = remember; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isFirstStart() { return firstStart; }
    public void setFirstStart(boolean firstStart) { this.firstStart = firstStart; }
}
