#!/bin/bash
# Build step (pom.xml, generate-sources): unzips the AARs that Maven copied to target/aar, puts
# their classes on the class path and links the app's and their resources with Debian's aapt.
set -e
root=$PWD
cd target
if [ ! -f aar.stamp ]; then
  for a in $(find aar -name '*.aar'); do
    d=${a%.aar}; unzip -q -o "$a" -d "$d"
    case $a in */test/*|*/ui-test*) out=test-classes ;; *) out=classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $out; done
    # aapt v1 wants ids declared as items.
    [ -d "$d/res" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$d"/res/values*/*.xml 2>/dev/null || true
  done
  touch aar.stamp
fi

# framework-res here is API 29: android:lStar (API 31), which androidx.core uses, comes from a tiny extra package.
mkdir -p lstar/res/values
echo '<manifest package="android"/>' > lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > lstar/res/values/attrs.xml
aapt package -f -x -M lstar/AndroidManifest.xml -S lstar/res -I /usr/share/android-framework-res/framework-res.apk -F lstar.apk

res=() pkgs=()
for d in $(find aar -name AndroidManifest.xml -printf '%h\n' | sort); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
mkdir -p generated-sources/r assets
aapt package -f --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -I lstar.apk -S "$root/src/main/res" "${res[@]}" \
  -m -J generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
# The committed R.java keeps the app's ids (res/values/public.xml pins them).
rm generated-sources/r/com/mob/basikefa/R.java

mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_merged_assets=$PWD/assets
android_custom_package=com.mob.basikefa
P
