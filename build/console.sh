#!/usr/bin/env bash
# The example: builds what it needs, then starts the app under Robolectric and plays Dart from the
# lines on standard input (see the README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
  -Dmdep.includeScope=test < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.createActivityContexts=true \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" app.guru.system.DartConsole
