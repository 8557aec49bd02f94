#!/usr/bin/env bash
# Unpacks the AARs onto the class path and links the resources with Debian's aapt (see README).
set -euo pipefail
t=target; ex=$t/aar-unpacked; rm -rf "$ex"; mkdir -p "$ex" $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar dir -> classes dir
  for a in "$1"/*.aar; do
    d=$ex/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack $t/aars $t/classes
if [ -d $t/test-aars ]; then unpack $t/test-aars $t/test-classes; fi
res=() pkgs=()
for d in "$ex"/*/; do
  [ -d "$d/res" ] || continue
  # aapt2-only forms that Debian's aapt rejects
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${p//.//}/R\\$" >/dev/null; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets --custom-package de.lorvenix \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=de.lorvenix\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
