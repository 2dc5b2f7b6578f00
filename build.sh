#!/usr/bin/env bash
# One command from a clean checkout on a Debian machine (x86_64 or arm64):
# install Debian's aapt + framework-res.apk (+ unzip) if missing, then run Maven.
#   ./build.sh            -> mvn -B test            (build and run every test)
#   ./build.sh start      -> start the backend stand-in and the app under Robolectric (AppStart)
#   ./build.sh -q test    -> mvn -B -q test
set -euo pipefail
cd "$(dirname "$0")"

need=()
command -v aapt  >/dev/null 2>&1 || need+=(aapt)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  SUDO=""; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

if [ $# -eq 0 ]; then set -- test; fi
if [ "$1" = "start" ]; then
  shift
  exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
fi
exec mvn -B "$@"
