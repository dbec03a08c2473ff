#!/usr/bin/env bash
# generate-sources step of pom.xml: unpacks the AARs that Maven copied into target/aar, makes Java
# from src/main/aidl with Debian's aidl, and R classes plus a resource APK (for Robolectric) with
# Debian's aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-classes $T/aar-x $T/generated-sources/aidl $T/generated-sources/r $T/aidl-framework
mkdir -p $T/aar-classes $T/aar-x $T/generated-sources/aidl $T/generated-sources/r $T/aidl-framework/android/content

# AARs: classes into one folder, resources kept per AAR for aapt
RES_ARGS=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$T/aar-x/$name"
    if [ -f "$T/aar-x/$name/classes.jar" ]; then
        unzip -q -o "$T/aar-x/$name/classes.jar" -d $T/aar-classes -x 'META-INF/*'
    fi
    if [ -d "$T/aar-x/$name/res" ] && [ -n "$(ls -A "$T/aar-x/$name/res")" ]; then
        RES_ARGS+=(-S "$T/aar-x/$name/res")
    fi
done

# AIDL: framework parcelables the contracts use, then every file that declares an interface
echo 'package android.content; parcelable Intent;' > $T/aidl-framework/android/content/Intent.aidl
mapfile -t FILES < <(grep -rl --include='*.aidl' -E '^\s*(oneway\s+)?interface' src/main/aidl | sort)
aidl --lang=java -I src/main/aidl -I $T/aidl-framework -o $T/generated-sources/aidl "${FILES[@]}"

# R for this library and the AppCompat packages; the APK that Robolectric loads (with the tests'
# assets)
ASSETS=()
[ -d src/test/assets ] && ASSETS=(-A src/test/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -I $FRAMEWORK "${ASSETS[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_
