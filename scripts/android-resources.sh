#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that the build copied to target/aar,
# adds its classes to target/classes, and runs Debian's aapt once over the app's and the AARs'
# resources to make R and the resource package, plus the properties Robolectric reads them from.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x

unpack() { # aar, class folder
    local x=$t/aar-x/$(basename "$1" .aar)
    if [ ! -d "$x" ]; then
        mkdir -p "$x" && unzip -qo "$1" -d "$x"
    fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$x"
}

res=() packages=()
for aar in $t/aar/*.aar; do
    x=$(unpack "$aar" $t/classes)
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        res+=(-S "$x/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $t/aar-test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" $t/test-classes > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J $t/generated-sources/r \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/classes/resources.ap_ \
    --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $t/classes/resources.ap_)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.galbevel.EMBAGOLF
PROPS
