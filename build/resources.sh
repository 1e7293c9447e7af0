#!/usr/bin/env bash
# Puts the AARs' classes on the class paths, unpacks the apklibs, and makes R and the resource apk with aapt.
# Links the sources to compile, less those not yet in the build, into <build dir>/src-main.
# Called by Maven (generate-sources): resources.sh <project dir> <build dir> <not-in-build list> <opencv jar>
set -euo pipefail
base=$1
out=$2
list=${3:-$base/build/not-in-build.txt}
opencv_jar=${4:-$(find "${HOME}/.m2/repository/org/openpnp/opencv" -name 'opencv-*.jar' | sort | tail -1)}

rm -rf "$out/src-main"
mkdir -p "$out/src-main"
for root in src/main/java stubs; do  # stubs/ may not exist yet
  [ -d "$base/$root" ] && cp -as "$base/$root/." "$out/src-main/"
done
if [ -f "$list" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | while IFS= read -r f; do
    [ -n "$f" ] || continue
    rel=${f#src/main/java/}; rel=${rel#stubs/}
    rm -f "$out/src-main/$rel"
  done
fi
mkdir -p "$out/classes" "$out/test-classes" "$out/aar" "$out/apklib" "$out/generated-sources/r"

res_args=()
packages=()
for scope in compile test; do
  [ -d "$out/aars/$scope" ] || continue
  dest="$out/classes"
  [ "$scope" = test ] && dest="$out/test-classes"
  for aar in "$out/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ "$scope" = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  for apklib in "$out/aars/$scope"/*.apklib; do
    [ -e "$apklib" ] || continue
    dir="$out/apklib/$(basename "$apklib" .apklib)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$apklib" -d "$dir"
    fi
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done

# com.google.googlepano.R: the capture library's GUI resources, which stand in the app's res
packages+=(com.google.googlepano)
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

# the native libraries NativeInterface.init loads: OpenCV's from the served jar, the stand-ins of stubs/native
native="$out/native"
mkdir -p "$native"
case "$(uname -m)" in aarch64|arm64) arch=ARMv8 ;; *) arch=x86_64 ;; esac
[ -f "$native/libopencv_java.so" ] || unzip -p "$opencv_jar" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" > "$native/libopencv_java.so"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/stubs/native/*.c; do
  so="$native/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
done

# the tree holds com.lanlevan.main.Manifest (the push permission) itself
rm -f "$out/generated-sources/r/com/lanlevan/main/Manifest.java"

# Robolectric reads the manifest and the resource apk from this file
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.lanlevan.main
EOF
