#!/bin/bash
# Builds compass-home.zip, the ruby library CompassCompiler unpacks and runs compiler.rb on.
#
#   033_compass/build-compass-home.sh <output zip>
#
# CompassCompiler puts every "gems/<name>/lib" directory of the zip on the JRuby load path, and
# compiler.rb imports the "stylesheets" directory beside each lib directory. The parts come from
# Debian's packages (the Compass ruby gem itself is served by no registry reached here):
#   gems/sass-3.7.4/                    ruby-sass: lib, VERSION, VERSION_NAME
#   gems/compass-stylesheets-0.12.12/   sass-stylesheets-compass: stylesheets (the compass
#                                       framework's mixins for plain Sass), an empty lib
set -euo pipefail

out=$(realpath -m "$1")
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

chmod 755 "$work"
cd "$work"
apt-get download ruby-sass=3.7.4-5 sass-stylesheets-compass=0.12.12-1 >/dev/null
for deb in *.deb; do dpkg-deb -x "$deb" x; done

sass=home/gems/sass-3.7.4
compass=home/gems/compass-stylesheets-0.12.12
mkdir -p "$sass" "$compass/lib"
cp -r x/usr/share/rubygems-integration/all/gems/sass-3.7.4/{lib,VERSION,VERSION_NAME} "$sass"
cp -r x/usr/share/sass "$compass/stylesheets"

mkdir -p "$(dirname "$out")"
rm -f "$out"
(cd home && find . -mindepth 1 | sed 's|^\./||' | LC_ALL=C sort | zip -q -X -D "$out" -@ && zip -q "$out" "gems/compass-stylesheets-0.12.12/lib/")
echo "$out"
