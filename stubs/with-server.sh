#!/bin/bash
# Runs a command while the stand-in server (stubs/server.py) answers on 127.0.0.1:8765, then stops it.
here=$(cd "$(dirname "$0")" && pwd)
python3 "$here/server.py" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null && break
  sleep 0.2
done
"$@"
