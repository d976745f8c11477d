#!/usr/bin/env bash
# Starts the app here: the backend stand-in (stubs/server) in the background, then the launcher
# activity under Robolectric, which prints what the screen shows and writes target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8090}
mvn -B -q test-compile
mvn -B -q exec:java -Dexec.mainClass=server.BackendServer -Dexec.classpathScope=test -Dexec.args="$port" &
server=$!
trap 'kill $server 2>/dev/null || true; pkill -f "exec.args=$port" 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 1; done
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dbackend="http://127.0.0.1:$port"
