#!/bin/bash
# Stands in for the device (screen, touch, GPS, pushes) with Robolectric as host: the start
# command. Builds the app and its test class path, then runs device.Start, which starts the
# stand-in backend and broker, launches the app and reads commands from standard input, e.g.
#   printf 'type edt_ph_num occupant@example.com\ntype edt_password occupant123\nclick btn_enter\n' | bash stubs/device/start.sh
set -e
cd "$(dirname "$0")/../.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dorg.slf4j.simpleLogger.defaultLogLevel=warn \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" device.Start
