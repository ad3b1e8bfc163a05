#!/usr/bin/env bash
# Run by Maven in generate-sources: javac and surefire cannot read an .aar, so this unpacks the
# classes of each aar that Maven copied into target/aars (test-scope ones: target/test-aars) into
# target/classes (target/test-classes), then builds R.java and target/resources.ap_ with Debian's
# aapt from the app's res/ and the aars' res/, and writes the config that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/unpacked-aars"
res=()
pkgs=()

unpack() {
    local aar d jar
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        # Maven copies the app's aars again among the test-scope ones: unpack each once.
        [ "$3" = test ] && [ -e "$t/aars/$(basename "$aar")" ] && continue
        d="$t/unpacked-aars/$(basename "$aar" .aar)"
        rm -rf "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2"
        done
        if [ "$3" = app ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
}

unpack "$t/aars" "$t/classes" app
unpack "$t/test-aars" "$t/test-classes" test

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lorvavel.connect
PROPS
