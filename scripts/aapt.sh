#!/usr/bin/env bash
# Unpacks the AAR dependencies, links all resources with aapt into R classes and
# target/resources.ap_, and puts the AAR classes on the main and test class paths.
set -euo pipefail
base=${1:-.}
cd "$base"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aars $t/generated-sources/aapt
mkdir -p $t/aars $t/generated-sources/aapt $t/classes $t/test-classes/com/android/tools
res=() assets=() pkgs=()
unpack() { # $1 aar, $2 class folder
  local d=$t/aars/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' module-info.class 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $t/aar-files/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar-test-files/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes; done
# keep only the library packages whose classes use their R
used=()
for p in "${pkgs[@]}"; do
  [ "$p" = com.dordabex.weightt.qrcode ] && continue
  if grep -rqa --include='*.class' "${p//.//}/R\\$" $t/classes 2>/dev/null; then used+=("$p"); fi
done
extra=$(IFS=:; echo "${used[*]}")
app_assets=(); [ -d src/main/assets ] && app_assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I $fw -S src/main/res "${res[@]}" "${app_assets[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -J $t/generated-sources/aapt -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dordabex.weightt.qrcode
P
