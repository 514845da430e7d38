#!/usr/bin/env bash
# Starts a private PostgreSQL 15 cluster on 127.0.0.1 and loads the workflow schema and seed (run as root).
set -euo pipefail

DB_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")/../src/main/resources/db" && pwd)"
PGDATA_DIR="${WF_PGDATA:-/tmp/workflow-pgdata}"
PORT="${WF_PGPORT:-55432}"
BIN=/usr/lib/postgresql/15/bin

if [ ! -x "$BIN/initdb" ] || [ ! -x "$BIN/pg_ctl" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi

as_pg() { (cd / && runuser -u postgres -- "$@"); }

mkdir -p "$PGDATA_DIR"
chown postgres:postgres "$PGDATA_DIR"
chmod 700 "$PGDATA_DIR"
if [ -z "$(ls -A "$PGDATA_DIR")" ]; then
    as_pg "$BIN/initdb" -D "$PGDATA_DIR" -U postgres --auth-local=peer --auth-host=scram-sha-256 -E UTF8 >/dev/null
fi
if ! as_pg "$BIN/pg_ctl" -D "$PGDATA_DIR" status >/dev/null 2>&1; then
    as_pg "$BIN/pg_ctl" -D "$PGDATA_DIR" -l "$PGDATA_DIR/server.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p $PORT -k /tmp" start >/dev/null
fi
until as_pg "$BIN/pg_isready" -q -h 127.0.0.1 -p "$PORT"; do sleep 1; done

psql_pg() { as_pg "$BIN/psql" -q -v ON_ERROR_STOP=1 -h /tmp -p "$PORT" -U postgres -d postgres "$@"; }
if [ -z "$(psql_pg -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'workflow'")" ]; then
    psql_pg -c "CREATE ROLE workflow LOGIN PASSWORD 'workflow'"
fi
if [ -z "$(psql_pg -tAc "SELECT 1 FROM pg_database WHERE datname = 'workflow'")" ]; then
    psql_pg -c "CREATE DATABASE workflow OWNER workflow"
fi

# A reloaded database numbers executions from 1 again: clear the node's run files (logs, contexts, file store).
find "$DB_DIR/../../../../node" -mindepth 1 -maxdepth 1 ! -name i18n ! -name .gitignore -exec rm -rf {} +
for f in schema.sql seed.sql; do
    PGPASSWORD=workflow "$BIN/psql" -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p "$PORT" -U workflow -d workflow -f "$DB_DIR/$f"
done
echo "PostgreSQL ready: jdbc:postgresql://127.0.0.1:$PORT/workflow (user workflow)"
