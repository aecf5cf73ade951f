#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes beside the app's, and runs Debian's aapt over the app's and
# the AARs' resources: R.java for the app and each AAR package, the resource APK and Robolectric's test_config.
set -e
T=$1; cd "$(dirname "$0")/.."
X=$T/aar-res; mkdir -p "$X" "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
    d=$X/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # aapt (v1) rejects <id name="x"/>: the same id as an item.
        sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
        res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.melsanor.dzang
PROPS
