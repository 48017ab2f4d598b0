#!/usr/bin/env bash
# Build step (run by Maven): unpacks the AARs that Maven copied into target/aars, puts their classes
# where compile and tests see them, makes R and target/resources.ap_ with aapt, and tells Robolectric
# where these are.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
res=()
packages=()
mkdir -p target/classes target/test-classes/com/android/tools
for aar in target/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    classes=target/classes
    case $(basename "$aar") in
        androidx.test.*) classes=target/test-classes ;;
        *)
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$classes" && jar xf "$top/$jar"); fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.quarario
PROPERTIES
