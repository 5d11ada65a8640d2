#!/usr/bin/env bash
# Makes the stub server's self-signed certificate for the app's four API hosts with the JDK's
# keytool (run by the build). The same PKCS12 file is the tests' trust store.
set -euo pipefail
keytool=$1
out=$2
[ -f "$out" ] && exit 0
mkdir -p "$(dirname "$out")"
"$keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
  -ext SAN=dns:service.example,dns:channels-api.example,dns:api.example,dns:updates.example \
  -keystore "$out" -storetype PKCS12 -storepass changeit -keypass changeit
