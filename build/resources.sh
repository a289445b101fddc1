#!/usr/bin/env bash
# Builds the resources and R with Debian's aapt, puts the unpacked AARs' classes into
# target/classes and writes the test config through which Robolectric finds the app.
set -euo pipefail
pkg="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/classes/com/android/tools"
res=(); extra=()
for a in "$t"/aars/*.aar; do
    d=${a%.aar}
    if [ "$a" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$a" -d "$d"; fi
    if [ -f "$d/classes.jar" ] && [ "$d/classes.jar" -nt "$t/classes/.aar-$(basename "$d")" ]; then
        unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' > /dev/null
        touch "$t/classes/.aar-$(basename "$d")"
    fi
    case "$(basename "$d")" in com.android.support.*) continue ;; esac
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name="x"/> in values files
        grep -rl '<id name=' "$d/res" 2>/dev/null | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
        res+=(-S "$d/res")
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && extra+=("$p")
    fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${extra[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_" -J "$t/generated-sources/r"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$pkg
PROPS
