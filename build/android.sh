#!/bin/bash
# Unpacks the AAR dependencies into target/classes (Maven puts no AAR on a class path), links the
# app's and the AARs' resources with Debian's aapt into target/resources.ap_ and R.java files,
# generates the protobuf classes and compiles the signal_sdk native stand-in.
set -e
T=target
rm -rf $T/aarx && mkdir -p $T/aarx $T/generated-sources/r $T/generated-sources/proto $T/classes $T/native
pkgs=(); res=()
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aarx/$n; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../aarx/$n/classes.jar -x 'META-INF/*')
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -q -o ../../$j -x 'META-INF/*'); done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S $d/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=($p)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
if ls src/main/proto/*.proto >/dev/null 2>&1; then protoc --java_out=$T/generated-sources/proto -Isrc/main/proto src/main/proto/*.proto; fi
J=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
if ls stubs/native/*.c >/dev/null 2>&1; then gcc -shared -fPIC -O2 -I$J/include -I$J/include/linux stubs/native/*.c -o $T/native/libsignal_sdk.so -lpthread; fi
