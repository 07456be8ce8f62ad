#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes, or
# target/test-classes for test-only ones) and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(); packages=()
while IFS= read -r aar; do
    dir="$target/unpacked/$(dirname "${aar#"$target/aars/"}" | tr / .)"
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    classes="$target/classes"
    case "$aar" in */androidx/test/*) classes="$target/test-classes";; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(find "$target/aars" -name '*.aar' | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
