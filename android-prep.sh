#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied the app's AARs into $1/aar and the test-only AARs into $1/aar-test.
set -eu
cd "$(dirname "$0")"
T=${1:-target}

# 1. Unpack each AAR beside itself; its classes.jar goes into the class output folder.
unpack() { # $1 = folder of .aar files, $2 = class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$2"
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# 2. aapt: R.java for the app and for each library that has resources, and the resources apk
#    that Robolectric loads.
res=""; pkgs=""
for dir in "$T"/aar/*/; do
  if [ -n "$(ls -A "${dir}res" 2>/dev/null)" ]; then
    res="$res -S ${dir}res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)"
  fi
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
# The app keeps its own Manifest.java (the permission class aapt writes) in its sources.
rm -f "$T/generated-sources/r/com/selvabex/myheroes/Manifest.java"
