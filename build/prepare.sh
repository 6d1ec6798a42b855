#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), from the project folder, with the JDK's home as $1.
# Puts the AARs' classes on the class path, makes R with Debian's aapt from the app's and the
# AARs' resources, writes Robolectric's config, and builds the native libraries for this machine.
set -euo pipefail
JDK=$1
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar $T/generated-sources/r $T/native
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native

res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own AARs serve the tests only.
  case $name in monitor-*|espresso-*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ "$classes" = $T/classes ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
python3 build/fix_aar_res.py $T/aar

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_

here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.garlato.silkaudioeffects
PROPS

JNI="-I$JDK/include -I$JDK/include/linux"
gcc -shared -fPIC -o $T/native/libfmod.so stubs/native/fmod.c
gcc -shared -fPIC -o $T/native/libfmodL.so stubs/native/fmod.c
gcc -shared -fPIC -O2 -Wall $JNI -o $T/native/libeffect.so src/main/cpp/effect.c -lm -lpthread
