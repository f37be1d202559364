#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, gathers their classes into one folder
# (javac's -extdirs and surefire's class path), and runs aapt over the app's and the libraries'
# resources: R classes into target/generated-sources/r, the resource table into target/resources.ap_,
# and the file that tells Robolectric where they are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
unpacked=$target/aar-unpacked
jars=$target/aar-jars
gen=$target/generated-sources/r
rm -rf "$unpacked" "$jars" "$gen"
mkdir -p "$unpacked" "$jars" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$jars/$name.jar"
    for lib in "$dir"/libs/*.jar; do
        [ -f "$lib" ] && cp "$lib" "$jars/$name-$(basename "$lib")"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # AndroidX resources clash with the support library's: the app uses the support library's.
    case $pkg in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$pkg")
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=ru.dalnedor.otf
PROPS
