#!/usr/bin/env bash
# Runs the app with Robolectric as its host and the API stand-in on port API_PORT (default 8090),
# taking the steps from the file given, else from standard input (see AppHost for the steps).
set -e
cd "$(dirname "$0")/.."
STEPS=""
[ -n "$1" ] && STEPS="$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -DapiPort="${API_PORT:-8090}" -DapiData="$API_DATA" -Dsteps="$STEPS" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore com.cyvano.zhs.host.AppHost
