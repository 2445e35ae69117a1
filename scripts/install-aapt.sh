#!/bin/sh
# Resource compiler used by the Maven build (pom.xml, antrun "aars-and-aapt"), and sqlite3 for the
# README's database commands (servidor.Oficina --bd, FrmDocPedImporTest).
set -e
if command -v aapt >/dev/null 2>&1 && command -v sqlite3 >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
SUDO=; [ "$(id -u)" -ne 0 ] && SUDO=sudo
$SUDO apt-get update -qq
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res sqlite3
