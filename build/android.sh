#!/usr/bin/env bash
# Puts each library AAR's classes on the class path (target/classes, test ones in
# target/test-classes) and makes R for the app and every library, and the resource APK that
# Robolectric reads, with one aapt call.
set -euo pipefail
target=target
rm -rf "$target/aars/x" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/android"
res_args=()
packages=()
unpack() { # aar, folder for its classes
    local dir="$target/aars/x/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -m -J "$target/generated-sources/r" \
    -F "$target/android/resources.ap_" -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra"
