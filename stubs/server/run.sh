#!/usr/bin/env bash
# Runs a command with the stand-in for the site's push server and photo host up (see README).
# First makes, in gen/, a self-signed certificate for www.<app_url> and photos.<app_url>, the trust
# store and the hosts file that the JVM settings in pom.xml name.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
url=$(sed -n 's:.*name="app_url">\([^<]*\)<.*:\1:p' "$here/../../src/main/res/values/strings.xml")
gen=$here/gen
if [ ! -f "$gen/hosts" ]; then
  mkdir -p "$gen"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=www.$url" \
    -addext "subjectAltName=DNS:www.$url,DNS:photos.$url" \
    -keyout "$gen/key.pem" -out "$gen/cert.pem" 2>/dev/null
  rm -f "$gen/truststore.p12"
  keytool -importcert -noprompt -alias stand-in -file "$gen/cert.pem" \
    -keystore "$gen/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  echo "127.0.0.1 www.$url photos.$url" > "$gen/hosts"
fi
[ -d "$here/node_modules" ] || npm --prefix "$here" ci
node "$here/server.js" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do
  (: </dev/tcp/127.0.0.1/8333 && : </dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.2
done
"$@"
