#!/bin/bash
# Stand-in for the chat server (baseActivity.stesd): starts or stops Debian's prosody with
# prosody.cfg.lua beside this script on 127.0.0.1:5222 and registers the chat accounts of the
# stand-in web server's members (members[].Account_chat / members[].UPD in stubs/server/seed.json).
#   prosody.sh start | stop
# Data, pid and log live in $XMPP_STUB_DIR (default ${TMPDIR:-/tmp}/xmpp-stub); every start begins
# with empty data. Prosody refuses to run as root, so as root it runs as the prosody user.
set -e -o pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
SEED="${SEED:-$HERE/../server/seed.json}"
export XMPP_STUB_DIR="${XMPP_STUB_DIR:-${TMPDIR:-/tmp}/xmpp-stub}"
CONFIG="$XMPP_STUB_DIR/prosody.cfg.lua" # a copy, where the prosody user can read it
AS_PROSODY=()
if [ "$(id -u)" = 0 ]; then
    AS_PROSODY=(setpriv --reuid=prosody --regid=prosody --init-groups)
fi

port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

wait_port() { # wait_port open|closed
    for _ in $(seq 150); do
        if port_open; then [ "$1" = open ] && return 0; else [ "$1" = closed ] && return 0; fi
        sleep 0.1
    done
    echo "prosody.sh: port 5222 not $1" >&2
    return 1
}

stop() {
    if [ -f "$XMPP_STUB_DIR/prosody.pid" ]; then
        kill "$(cat "$XMPP_STUB_DIR/prosody.pid")" 2>/dev/null || true
        wait_port closed
        rm -f "$XMPP_STUB_DIR/prosody.pid"
    fi
}

start() {
    stop
    rm -rf "$XMPP_STUB_DIR"
    mkdir -p "$XMPP_STUB_DIR/data" "$XMPP_STUB_DIR/certs"
    cp "$HERE/prosody.cfg.lua" "$CONFIG"
    if [ "$(id -u)" = 0 ]; then chown -R prosody:prosody "$XMPP_STUB_DIR"; fi
    (cd "$XMPP_STUB_DIR" && exec "${AS_PROSODY[@]}" prosody --config "$CONFIG" -F >prosody.out 2>&1 </dev/null) &
    if ! wait_port open; then cat "$XMPP_STUB_DIR/prosody.out" "$XMPP_STUB_DIR/prosody.log" >&2; exit 1; fi
    python3 -c 'import json, sys
for m in json.load(open(sys.argv[1], encoding="utf-8"))["members"]:
    print(m["Account_chat"], m["UPD"])' "$SEED" | while read -r user pass; do
        "${AS_PROSODY[@]}" prosodyctl --config "$CONFIG" register "$user" localhost "$pass" </dev/null
    done
}

case "$1" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
