#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test ones into target/test-classes)
# and runs aapt over the app's and the AARs' resources: R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
mkdir -p $T/classes $T/test-classes src/main/assets
exec 9>$T/prepare-android.lock
flock 9

unpack() { # $1 = list file, $2 = classes folder, $3 = list file whose AARs are left out
    tr ':' '\n' < "$1" | grep -vxF -f <(tr ':' '\n' < "${3:-/dev/null}") | while read -r aar; do
        [ -n "$aar" ] || continue
        n=$((${n:-0} + 1)); d=$T/aar/$(basename "$1" .txt)-$n
        mkdir -p "$d" && unzip -qq -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1; fi
        done
    done
}
aars=$(cat $T/aars.txt $T/test-aars.txt | md5sum)
if [ "$(cat $T/aar.stamp 2>/dev/null)" != "$aars" ]; then
    rm -rf $T/aar
    unpack $T/aars.txt $T/classes
    unpack $T/test-aars.txt $T/test-classes $T/aars.txt
    echo "$aars" > $T/aar.stamp
fi

res=$( (echo "$aars"; find src/main/res src/main/assets src/main/AndroidManifest.xml -type f | sort | xargs md5sum) | md5sum)
if [ "$(cat $T/aapt.stamp 2>/dev/null)" = "$res" ] && [ -f $T/resources.ap_ ]; then
    exit 0
fi
res_args=() packages=()
for d in $(ls -d $T/aar/aars-* | sort -t- -k2 -n); do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -0 mp3 \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
echo "$res" > $T/aapt.stamp
