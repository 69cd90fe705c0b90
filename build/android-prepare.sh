#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and runs Debian's aapt
# once over the program's and the libraries' resources: R classes for every package and the
# resource apk that Robolectric loads.
set -euo pipefail
target="$1"; framework="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

resdirs=(); packages="com.zenrirex.rblibv2:com.zenrirex.rblibv2.location:com.zenrirex.siddurlib"
for aar in "$target"/aars/all/*.aar; do
    name="$(basename "$aar" .aar)"; dir="$target/aar/$name"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    out="$target/test-classes"; main=0
    if [ -f "$target/aars/main/$name.aar" ]; then out="$target/classes"; main=1; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; }
    done
    if [ "$main" = 1 ] && [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        case "$name" in androidx.*) ;; *) [ -d "$dir/res" ] && resdirs+=(-S "$dir/res") ;; esac
    fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
