#!/usr/bin/env bash
# J39: runs 019's mojos (dump-instructions, generate-metadata) on this project in Maven 3.0.5, the Maven whose
# resolver API (org.sonatype.aether) generate-metadata is written for. Needs the platform jar in the local
# repository (`mvn install` at the repo root) and Maven 3.0.5 in MAVEN30_HOME (the build unpacks it to target/).
# Maven 3.0.5's built-in repository address is plain HTTP, which the registry refuses: this machine's Maven fetches
# what the build needs, and 3.0.5 runs offline.
set -euo pipefail
cd "$(dirname "$0")"
MAVEN30_HOME="${MAVEN30_HOME:-../../target/apache-maven-3.0.5}"
for plugin in maven-resources-plugin:2.6 maven-compiler-plugin:3.1; do
  mvn -B -q dependency:get -Dartifact=org.apache.maven.plugins:$plugin
done
mvn -B -q dependency:resolve
"$MAVEN30_HOME/bin/mvn" -B -o "${@:-process-classes}"
