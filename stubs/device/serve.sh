#!/usr/bin/env bash
# Stand-in for the measuring device: builds the client zip for the version given
# (LBL_Copyright=V<version> ...) with the JDK's jar tool and serves it on 127.0.0.1.
# Usage: stubs/device/serve.sh VERSION [PORT]   (PORT defaults to 8765)
set -euo pipefail
version=${1:?usage: serve.sh VERSION [PORT]}
port=${2:-8765}
work=$(mktemp -d)
cd "$work"
mkdir -p jar/org/netbeans/core/ui bpngclientapp/bin bpngclientapp/bpngclientapp/modules/locale www
echo "LBL_Copyright=V$version Copyright device stand-in" > jar/org/netbeans/core/ui/Bundle_bpngclientapp.properties
jar cf bpngclientapp/bpngclientapp/modules/locale/org-netbeans-core_bpngclientapp.jar -C jar .
echo "client stand-in $version" > bpngclientapp/bin/bpngclientapp.exe
jar cfM www/bpngclientapp.zip bpngclientapp
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory www
