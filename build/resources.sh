#!/usr/bin/env bash
# Generates what the Android build tools would: puts the classes of each unpacked AAR on the class path,
# runs aapt over the app's and the libraries' resources (R classes and the resource apk), and writes the
# configuration through which Robolectric loads that apk. Called by Maven in generate-sources.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

for file in $t/aar-files/*.aar; do                               # unpack each AAR once
  dir=$t/aars/$(basename "$file" .aar)
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$OLDPWD/$file")
  # aapt v1 knows ids only as <item type="id">, not as the <id> tag that aapt2 reads
  [ -f "$dir/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
done

res=() packages=()
for aar in $t/aars/*/; do
  name=$(basename "$aar")
  out=$t/classes
  case $name in monitor|espresso-idling-resource) out=$t/test-classes;; esac   # androidx.test's AARs are for the tests alone
  if [ ! -f "$aar".extracted ]; then                              # once per AAR
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && (cd $out && jar xf "$OLDPWD/$jar")
    done
    touch "$aar".extracted
  fi
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res+=(-S "$aar"res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done
rm -rf $t/classes/META-INF/*.kotlin_module 2>/dev/null || true

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talnoria.esocialbike.mobileapp
PROPS
