#!/bin/bash
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin copied every AAR
# (main and test scope) to target/aar/. Puts each AAR's classes.jar into target/classes, builds
# R.java (the app, the opt-in packages and every AAR package, ids constant) and target/app.ap_
# (resources and assets) with Debian's aapt.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=target; RES=() PKGS=(com.calldorado.optin com.fenrenia.optin.cdooptinlibrary)
mkdir -p $T/classes
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # aapt (v1) lacks aapt2's <id name=".."/> and takes no format on a framework attr it reuses;
    # framework-res.apk lacks android:lStar (API 31): a local attr android_lStar keeps the
    # R.styleable field name that androidx.core's code reads.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
    # aapt (v1) makes no id for a layout's forward @id/ reference, as aapt2 does
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES+=(-S "$d/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/app.ap_
rm -f $T/aar/*.aar   # copy-dependencies refills it next build, so dropped dependencies do not linger
