#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), runs aapt to make R
# and target/resources.ap_, and writes the test_config.properties Robolectric reads.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
BASE=$(pwd)
T=$BASE/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-res" "$T/test-classes/com/android/tools"
EXTRA_RES=()
PKGS=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$T/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
    if [ -d "$dir/res/values" ]; then
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    EXTRA_RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA_PKG=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA_PKG=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
fi
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${EXTRA_RES[@]}" "${EXTRA_PKG[@]}" -A src/main/assets -I "$FRAMEWORK_RES" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.zalrotro.korea.korean.relayi
PROPS
