#!/usr/bin/env bash
# Stand-in database: installs Debian's PostgreSQL if it is missing, starts its cluster on
# localhost, creates role $DB_USER and database reports-hm, and loads the report schema and
# the stand-in platform tables (stubs/platform.sql). Run as root; safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_USER=${DB_USER:-DB_USER}
DB_PASSWORD=${DB_PASSWORD:-DB_PASSWORD}

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$ver main " || pg_createcluster "$ver" main
# Start unless a server answers on the socket: a machine may keep a pid file and socket of a
# server that no longer runs, and its pid may now be another process's.
ready=0; runuser -u postgres -- pg_isready -q || ready=$?
if [ "$ready" = 2 ]; then
	rm -f "/var/lib/postgresql/$ver/main/postmaster.pid"
	pg_ctlcluster "$ver" main start -- -o "-c listen_addresses=localhost"
fi

runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -v u="$DB_USER" -v p="$DB_PASSWORD" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'u', :'p')
	WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', 'reports-hm', :'u')
	WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'reports-hm') \gexec
SQL

PGPASSWORD="$DB_PASSWORD" PGOPTIONS="-c client_min_messages=warning" psql -q -v ON_ERROR_STOP=1 -h localhost -U "$DB_USER" -d reports-hm \
	-f src/main/resources/schema.sql -f stubs/platform.sql
