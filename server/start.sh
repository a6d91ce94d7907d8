#!/bin/sh
# Starts the Parse Server in the background unless it already answers, then waits (90 s at most)
# until it serves the seeded categories. --fresh: stops the server started here and recreates the database.
cd "$(dirname "$0")"
URL=${PARSE_SERVER_URL:-http://localhost:1337/parse}
DB=postgres://postgres@127.0.0.1:5432
up() {
  curl -sf -H 'X-Parse-Application-Id: YOUR_PARSE_APPLICATION_ID' -H 'X-Parse-Client-Key: YOUR_PARSE_CLIENT_KEY' \
    "$URL/classes/Category?limit=1" | grep -q '"Name"'
}
if [ "$1" = --fresh ] && [ -f server.pid ]; then
  PID=$(cat server.pid)
  kill "$PID" 2>/dev/null
  for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.2; done
  rm -f server.pid
fi
[ "$1" = --fresh ] && { psql -q "$DB/postgres" -c 'DROP DATABASE IF EXISTS miberix WITH (FORCE)' || exit 1; }
up && exit 0
psql -qtA "$DB/postgres" -c "SELECT 1 FROM pg_database WHERE datname='miberix'" | grep -q 1 ||
  psql -q "$DB/postgres" -c 'CREATE DATABASE miberix' || exit 1
[ -d node_modules ] || npm ci --no-audit --no-fund || exit 1
nohup node index.js >>server.log 2>&1 &
echo $! >server.pid
for i in $(seq 90); do
  up && echo "Parse Server up at $URL" && exit 0
  kill -0 "$(cat server.pid)" 2>/dev/null || break
  sleep 1
done
echo "Parse Server did not start; see server/server.log" >&2
exit 1
