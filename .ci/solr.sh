#!/usr/bin/env bash
# Starts the Solr server of the free-text search on this machine, at the URL of
# config/solr/solrserver-config.xml (127.0.0.1:8983/solr), in a JVM of its own: Solr 9 from Maven (.ci/solr/pom.xml)
# serving a copy of src/main/solr (the "contact" core) from a scratch folder.
set -euo pipefail
cd "$(dirname "$0")/.."
command -v curl >/dev/null || { apt-get update -qq && apt-get install -y -qq curl >/dev/null; }
up() { curl -sf 'http://127.0.0.1:8983/solr/contact/select?q=*:*&rows=0' >/dev/null 2>&1; }
up && exit 0
dir=$(mktemp -d /tmp/solr.XXXXXX)
mvn -B -q -f .ci/solr/pom.xml dependency:build-classpath -Dmdep.outputFile="$dir/cp.txt"
cp -r src/main/solr "$dir/home"
cd "$dir/home"
nohup java -Dsolr.log.dir="$dir" -cp "$(cat "$dir/cp.txt")" org.apache.solr.embedded.JettySolrRunner >"$dir/solr.log" 2>&1 &
for i in $(seq 1 120); do up && exit 0; sleep 0.5; done
echo "Solr did not start; see $dir/solr.log" >&2; exit 1
