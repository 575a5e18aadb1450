#!/usr/bin/env bash
# Maven runs this in generate-sources: it unpacks the library AARs onto the class paths, compiles
# their res/ and the app's with Debian's aapt2, links R and target/resources.ap_, and writes the
# test_config.properties through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=$top/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
libs=()
pkgs=()
n=0
unpack() { # $1: an AAR, $2: the classes folder it goes into; sets $dir
  n=$((n + 1))
  dir=$T/aar/$n
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
main=$(tr ':' '\n' < "$T/aars-main.txt" | grep . || true)
for aar in $main; do
  unpack "$aar" "$T/classes"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/flat/$n.zip"
    libs=("$T/flat/$n.zip" "${libs[@]}")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then pkgs+=("$pkg"); fi
done
for aar in $(tr ':' '\n' < "$T/aars-test.txt" | grep . || true); do
  case " $main " in *" $aar "*) ;; *) unpack "$aar" "$T/test-classes";; esac
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
args=()
for lib in "${libs[@]}"; do args+=(-R "$lib"); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml -o "$T/resources.ap_" \
  --java "$T/generated-sources/r" --extra-packages "$extra" --auto-add-overlay \
  "${args[@]}" -R "$T/flat/app.zip"
cp src/main/AndroidManifest.xml "$T/AndroidManifest.xml"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalrelix.mobile
PROPS
