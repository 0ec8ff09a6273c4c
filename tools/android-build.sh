#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the served AARs (classes into
# target/classes or target/test-classes), makes R with Debian's aapt from the app's res/
# and the AARs' res/, and builds the app's JNI library against Debian's OpenCV.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native $T/aar-x
res_args=() pkgs=com.github.jjobes.slidedatetimepicker
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  out=$T/classes
  case $name in androidx.test.*) out=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -d "$out"
  done
  rm -rf "$out/META-INF"
  case $name in androidx.*) continue ;; esac # classes only: their res clash with support's
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# aapt writes its own Manifest.java for the app's <permission>s; the project keeps its own.
rm -f $T/generated-sources/r/com/lormeza/ehelper/Manifest.java
# The app's JNI library, and Debian's OpenCV under the name the code loads.
if [ -d src/main/cpp ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  g++ -shared -fPIC -O2 -o $T/native/libzxjyw-jni.so src/main/cpp/*.cpp \
    -I"$jdk/include" -I"$jdk/include/linux" $(pkg-config --cflags --libs opencv4)
fi
ln -sf "$(ls /usr/lib/jni/libopencv_java*.so | head -1)" $T/native/libopencv_java.so
