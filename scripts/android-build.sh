#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# - unpacks the AARs and puts their classes on the class path (in target/classes; androidx.test's in test-classes),
# - compiles src/main/res with every library's res/ with Debian's aapt into R.java and resources.ap_,
# - builds src/main/cpp into libnative-lib.so with gcc,
# - writes the test_config.properties through which Robolectric finds the resources.
# Arguments: build directory, Java home (for the JNI headers), framework-res.apk.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1 java_home=$2 framework=$3
gen=$out/generated-sources/r libres=$out/aar-res
rm -rf "$gen" "$libres"
mkdir -p "$gen" "$libres" "$out/classes" "$out/test-classes/com/android/tools" "$out/native"

resargs=() packages=()
for file in "$out"/aar/*.aar; do
    name=$(basename "$file" .aar)
    dir=$out/aar/$name
    rm -rf "$dir"
    unzip -qo "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        case $name in
            monitor-*) unzip -qo "$dir/classes.jar" -d "$out/test-classes" ;;
            *) unzip -qo "$dir/classes.jar" -d "$out/classes" ;;
        esac
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$libres/$name"
        resargs+=(-S "$libres/$name")
    fi
done

# This aapt knows the framework of Android 10: drop core's android:lStar attribute (Android 12),
# and write <id name="x"/> as <item type="id" name="x"/>.
find "$libres" -path '*/values*/*.xml' -print0 | xargs -0 sed -i \
    -e '/<attr name="android:lStar"\/>/d' \
    -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
    "${assets[@]}" --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$out/resources.ap_"

# core's classes read ColorStateListItem_android_lStar; the index of ColorStateListItem_lStar serves.
sed -i 's/\(public static \(final \)\?int ColorStateListItem_lStar *= *\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\3;/' \
    "$gen/androidx/core/R.java"

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/native/libnative-lib.so" "$base"/src/main/cpp/*.c

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dalsarix.videowatermark
PROPS
