#!/usr/bin/env bash
# Unpacks the support library AARs (classes onto the class path, res/ for aapt) and runs Debian's
# aapt over the app's resources and theirs: it writes R for the app and the library packages and
# the resources apk that Robolectric loads. Run by Maven in generate-sources, from the project root.
set -euo pipefail
T=target
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/android
res=() packages=()
unpack() { # $1: list of AAR paths written by maven-dependency-plugin, $2: where their classes go
  [ -s "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    dir=$T/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
      done
    fi
    echo "$dir"
  done
}
for dir in $(unpack $T/aars-main.txt $T/classes) $(unpack $T/aars-test.txt $T/test-classes); do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ " ${packages[*]-} " == *" $pkg "* ]] || packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]-}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r -F $T/android/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.garrelor.iptv.android
PROPS
