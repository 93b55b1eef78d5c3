#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs' classes into target/classes, makes R and
# resources.ap_ (in the build folder, target unless given) with aapt from src/main/res and the AARs' resources, and the AIDL interface.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl
S=""; P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit 11: a jar that holds nothing but META-INF
    [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages "${P#:}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_
aidl -Isrc/main/aidl -o$T/generated-sources/aidl src/main/aidl/com/cyvano/zhs/MusicAidlInterface.aidl
