#!/usr/bin/env bash
# Installs Debian's aiosmtpd, the SMTP server the e-mail destination's test starts on localhost:2525 (the transport's
# plugin settings); the test runs it with /usr/bin/python3, whose packages Debian's python3-aiosmtpd fills.
set -euo pipefail
/usr/bin/python3 -c 'import aiosmtpd' 2>/dev/null && exit 0
apt-get update -qq && apt-get install -y -qq python3-aiosmtpd >/dev/null
