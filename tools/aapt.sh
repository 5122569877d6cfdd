#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the build's class path
# (target/classes) and makes R for the app and its libraries with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-unpacked"
res_args=()
packages="com.ralvavan.kiosk:com.ralvavan.framework"
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out/classes"; fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The project has its own Manifest class.
rm -f "$out/generated-sources/r/com/draririx/darkjujuapp/Manifest.java"
