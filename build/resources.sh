#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that Maven copied
# into target/aar/{main,test}, putting their classes.jar and libs/*.jar into target/classes (test
# AARs into target/test-classes), then runs Debian's aapt over the SDK's manifest, res and assets
# and every AAR's res. aapt writes the R classes (the manifest's package, each library package and
# the SDK packages named in $2) into target/generated-sources/r and the resource apk, with assets,
# that Robolectric loads, target/resources.ap_.
# Usage: resources.sh <target dir> <SDK R packages, ':'-separated>
set -euo pipefail
target=$(readlink -f "$1")
sdk_packages=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar> <classes dir>
    local dir=$target/aar/unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
}

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$(readlink -f "$aar")" "$target/classes"
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview's R stands in src/main/java with its numbers pinned in res/values/public.xml
        [ "$package" != androidx.cardview ] && packages+=("$package")
    fi
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$(readlink -f "$aar")" "$target/test-classes"
done

asset_args=()
for dir in src/main/assets src/test/assets; do
    [ -d "$dir" ] && asset_args+=(-A "$dir")
done
extra=$(IFS=:; echo "${packages[*]}"):$sdk_packages

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${asset_args[@]}" -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
