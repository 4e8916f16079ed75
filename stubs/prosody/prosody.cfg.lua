-- Configuration of the chat server (Debian's prosody 0.12) that stands in for the app's own XMPP
-- server: PrivateLetterService connects to www.voyager-app.com:5222 (stubs/hosts maps the name to
-- 127.0.0.1). The backend replacement (stubs/backend) creates each user's account by in-band
-- registration. Start it with stubs/prosody/start.sh; its data and pid live under
-- $VOYAGER_PROSODY_DIR (default /tmp/voyager-prosody).

local base = ENV_VOYAGER_PROSODY_DIR or "/tmp/voyager-prosody"

run_as_root = true
daemonize = false
pidfile = base .. "/prosody.pid"
data_path = base .. "/data"
log = { info = base .. "/prosody.log" }
certificates = base .. "/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"

modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "register";
	"presence"; "message"; "iq"; "offline"; "posix";
}
modules_disabled = { "s2s" }

VirtualHost "www.voyager-app.com"
