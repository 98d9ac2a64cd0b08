#!/usr/bin/env bash
# Unpacks the AndroidX/material AARs onto the class path and compiles the app's and the
# AARs' resources with Debian's aapt: R for every package and target/resources.ap_.
# "test" as first argument unpacks the test-scope AARs (androidx.test:monitor) instead.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if [ "${1:-}" = test ]; then
  mkdir -p $T/test-aar-classes
  for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/test-aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $T/test-aar-classes -x 'META-INF/*'
  done
  exit 0
fi
mkdir -p $T/classes $T/aar $T/aar-res $T/generated-sources/r
packages=()
res_args=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  # Kotlin finds an AAR's top-level functions (core-ktx SharedPreferences.edit, ...) through its module file.
  if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes -x 'META-INF/*'; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    r=$T/aar-res/$name; rm -rf "$r"; cp -r "$d/res" "$r"
    find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$r" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$r")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.tellaren.shaksapp$' | paste -sd: -)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
