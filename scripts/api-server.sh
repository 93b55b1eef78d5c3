#!/usr/bin/env bash
# Runs the API server stand-in on its own: scripts/api-server.sh [port] [data-file]
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -cp "target/test-classes:$(cat target/cp.txt)" apiserver.ApiServer "${1:-8090}" ${2:+"$2"}
