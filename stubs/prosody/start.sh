#!/usr/bin/env bash
# Starts the chat server (prosody, configured by prosody.cfg.lua next to this script) in the
# background unless something already listens on 127.0.0.1:5222, then waits until it listens.
# Usage: start.sh [dir for data, pid and log]  (default $VOYAGER_PROSODY_DIR or /tmp/voyager-prosody)
here="$(cd "$(dirname "$0")" && pwd)"
dir="${1:-${VOYAGER_PROSODY_DIR:-/tmp/voyager-prosody}}"
listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
listening && exit 0
command -v prosody >/dev/null || { echo "prosody is not installed" >&2; exit 1; }
mkdir -p "$dir/data" "$dir/certs"
VOYAGER_PROSODY_DIR="$dir" setsid nohup prosody -F --config "$here/prosody.cfg.lua" \
  >"$dir/prosody.out" 2>&1 </dev/null &
for _ in $(seq 1 100); do
  listening && exit 0
  sleep 0.1
done
echo "prosody did not start; see $dir/prosody.out and $dir/prosody.log" >&2
exit 1
