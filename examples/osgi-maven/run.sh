#!/usr/bin/env bash
# Runs 019's mojos (dump-instructions, generate-metadata) on this project in Maven 3.0.5, the Maven whose
# resolver API (org.sonatype.aether) generate-metadata is written for. Needs the platform jar in the local
# repository (`mvn install` at the repo root) and Maven 3.0.5 in MAVEN30_HOME (the build unpacks it to target/).
set -euo pipefail
cd "$(dirname "$0")"
MAVEN30_HOME="${MAVEN30_HOME:-../../target/apache-maven-3.0.5}"
# Maven 3.0.5's built-in address of the central repository is plain HTTP, which the registry refuses: it takes the
# address this machine's Maven uses, as a mirror in settings of its own.
central=$(mvn -B -q help:evaluate -Dexpression=project.repositories -DforceStdout | sed -n 's:.*<url>\(.*\)</url>.*:\1:p' | head -1)
settings=$(mktemp)
trap 'rm -f "$settings"' EXIT
echo "<settings><mirrors><mirror><id>central</id><mirrorOf>central</mirrorOf><url>$central</url></mirror></mirrors></settings>" > "$settings"
"$MAVEN30_HOME/bin/mvn" -B -s "$settings" "${@:-process-classes}"
