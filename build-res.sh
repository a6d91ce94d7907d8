#!/bin/bash
# Run by Maven at generate-sources, after the AARs are copied into target/aars: unpacks them, puts each AAR's
# classes on the class path (target/classes), makes R with aapt for the app, miberix.library and
# every AAR package with resources, and packs resources and assets into the file Robolectric loads.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=(miberix.library)
for f in "$t"/aars/*.aar; do rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"; done
for d in "$t"/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.miberix
PROPS
