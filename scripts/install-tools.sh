#!/usr/bin/env bash
# Installs what the Android build needs on a new machine (Debian's aapt, its framework resources, unzip).
set -e
if command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update -qq
apt-get install -y -qq aapt android-framework-res unzip
