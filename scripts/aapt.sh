#!/bin/sh
# Build step run by Maven (generate-sources): Debian's aapt compiles src/main/res together with the res/
# of every AAR into com.belvito.R, each library package's R and the resources apk that Robolectric
# loads; the AARs' classes go onto the class paths.
set -e
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for a in $T/aar/*.aar $T/aar-test/*.aar; do
    [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
if [ ! -f $T/classes/.aar-classes ]; then
    for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    for jar in $T/aar-test/*/classes.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/test-classes
    done
    touch $T/classes/.aar-classes
fi
RES=""
PKGS=""
for d in $T/aar/*/; do
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --extra-packages "${PKGS#:}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.belvito
PROPS
