#!/usr/bin/env bash
# Starts a Redis server on this machine (loopback, default port 6379) for the Redis broadcast transport test.
set -euo pipefail
command -v redis-server >/dev/null || { apt-get update -qq && apt-get install -y -qq redis-server >/dev/null; }
redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && exit 0
redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no
for i in $(seq 1 50); do redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && exit 0; sleep 0.1; done
echo "redis-server did not start" >&2; exit 1
