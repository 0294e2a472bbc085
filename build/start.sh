#!/usr/bin/env bash
# Starts the program as its users do: the backend stand-in, then the app under Robolectric from the launcher
# activity that the manifest names, printing each screen (the activity and the texts it shows).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
log=$(mktemp)
mvn -B -q test -Dtest=ShowProgramTest >"$log" 2>&1 && status=0 || status=$?
grep -E '^\[screen\]|^  |^\[backend\]' "$log" || true
[ "$status" -eq 0 ] || tail -40 "$log"
exit "$status"
