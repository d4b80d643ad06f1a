#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aar/.
set -euo pipefail
T=$PWD/target; R=$T/generated-sources/r; RES=(-S $T/res); PKGS=()
mkdir -p $T/classes $R $T/test-classes/com/android/tools
# aapt 10 has no "navigation" resource type: link res/navigation/*.xml as res/xml, alias R.navigation below
rm -rf $T/res; cp -r src/main/res $T/res; mkdir -p $T/res/xml $T/res/navigation
mv $T/res/navigation/* $T/res/xml/ 2>/dev/null || true; rmdir $T/res/navigation
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && RES+=(-S $d/res)
  [ -s $d/R.txt ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
# aapt2-only syntax that aapt 10 rejects: <id name=".."/>, format="" on android: attrs, forward "@id/" refs
find $T/res $T/aar/*/res -path '*/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' -e 's|<attr format="[^"]*" name="(android:[^"]+)"|<attr name="\1"|g'
find $T/res $T/aar/*/res -name '*.xml' -not -path '*/values*' -print0 | xargs -0 sed -i 's|"@id/|"@+id/|g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $R -F $T/resources.ap_
NAV=$(for f in src/main/res/navigation/*.xml; do n=$(basename $f .xml); echo -n "public static final int $n = xml.$n; "; done)
sed -i "s/^public final class R {/&\n    public static final class navigation { $NAV}/" $R/com/selvovo/app/master/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.selvovo.app.master
P
