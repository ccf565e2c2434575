-- Stand-in for the chat server at baseActivity.stesd: Debian's prosody on this machine's loopback,
-- host "localhost" with the group-chat (MUC) component "sb.localhost". prosody.sh starts and stops
-- it from a copy in XMPP_STUB_DIR, a folder owned by the prosody user for data, pid and log.

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s", "s2s_auth_certs" }
modules_enabled = { "roster", "saslauth", "disco", "ping" }

-- The app turns TLS off and Smack 3.2.1 has no SCRAM: plain login over the unencrypted stream.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

data_path = ENV_XMPP_STUB_DIR .. "/data"
pidfile = ENV_XMPP_STUB_DIR .. "/prosody.pid"
log = { info = ENV_XMPP_STUB_DIR .. "/prosody.log" }
certificates = ENV_XMPP_STUB_DIR .. "/certs"

VirtualHost "localhost"

-- The app joins ROOM@sb.<service name>. A new room must not stay locked to others, and it keeps
-- its history when it empties.
Component "sb.localhost" "muc"
    muc_room_locking = false
    muc_room_default_persistent = true
