#!/usr/bin/env bash
# Starts the app as its users meet it: builds it, starts the web-service stand-in on this machine,
# launches the launcher screen Z0_UserPin under Robolectric and prints what the screen shows. Then
# type one command a line (see the README); each prints the screen again. The app's own log goes
# to target/start.log. "bash start.sh off" starts the app with no stand-in running.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dstandin="${1:-on}" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" quavadex.start.Start 2>target/start.log
