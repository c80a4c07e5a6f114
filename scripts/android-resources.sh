#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, links the
# app's res/ with the AARs' res/ through Debian's aapt into target/resources.ap_ with an R class
# for each library package, and tells Robolectric where those resources are.
# The checked-in com.jaltarel.ai.R stays; res/values/public.xml pins its ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# Each AAR once: unpacked, its classes into target/classes (test-only AARs: target/test-classes).
unpack() { # $1 list file, $2 classes folder
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    [ -e "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    # aapt v1 knows neither the aapt2 shorthand <id name=".."/> nor attributes newer than API 29.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's#<id name="([^"]*)"\s*(/>|></id>)#<item type="id" name="$1"/>#g;
       s#<item name="android:windowSplashScreen\w+">.*?</item>##gs;
       s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="reference"/>#g' {} +
    touch "$d/.done"
  done
}
unpack "$T/aars-main.txt" "$T/classes"
grep -vxFf <(tr ':' '\n' < "$T/aars-main.txt") <(tr ':' '\n' < "$T/aars-test.txt") | tr '\n' ':' > "$T/aars-test-only.txt" || true
unpack "$T/aars-test-only.txt" "$T/test-classes"

# Resources: the app's own first, then every AAR's that has any; an R class per library package.
res=(-S src/main/res); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -0 ttf -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" \
  -F "$T/resources.ap_" -J "$T/generated-sources/r" --custom-package "${pkgs[0]}" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jaltarel.ai
PROPS
