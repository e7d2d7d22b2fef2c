#!/usr/bin/env bash
# Unpacks the support libraries' AARs onto the class paths and runs Debian's aapt once over the
# app's and the AARs' resources: it writes R.java for the app and every AAR package, and the
# resources apk (manifest, resources.arsc, assets) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for dir in aar aar-test; do
    [ -d "$target/$dir" ] || continue
    classes="$target/classes"
    [ "$dir" = aar-test ] && classes="$target/test-classes"
    for aar in "$target/$dir"/*.aar; do
        out="$target/aar-x/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$dir" = aar ]; then
            [ -d "$out/res" ] && res_args+=(-S "$out/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
