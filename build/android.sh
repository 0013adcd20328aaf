#!/usr/bin/env bash
# Android part of the Maven build: puts the classes of every unpacked AAR on the class path,
# makes the packaged base data asset, runs Debian's aapt over the app's and the AARs' resources
# (R for the app and for each library package, and the resource package that Robolectric loads)
# and writes Robolectric's test_config.properties. Called by the pom with the build directory.
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-config/com/android/tools"

res=(-S "$ROOT/src/main/res")
pkgs=()
for file in "$B"/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" 'classes.jar' 'res/*' AndroidManifest.xml -d "$aar" || true
    [ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -d "$B/classes" -x 'META-INF/*'
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ -d "$aar/res" ] && pkgs+=("$pkg")
done

rm -rf "$B/assets" && mkdir -p "$B/assets"
[ -d "$ROOT/src/main/assets" ] && cp -r "$ROOT/src/main/assets/." "$B/assets/"
sqlite3 "$B/assets/chengjiao.db" < "$ROOT/src/main/sql/basedata.sql"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$ROOT/src/main/AndroidManifest.xml" "${res[@]}" -A "$B/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$B/generated-sources/r" -F "$B/resources.ap_"

cat > "$B/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_resource_apk=$B/resources.ap_
android_custom_package=cn.nordalor.chengjiao
PROPS
