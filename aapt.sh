#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources), after dependency:copy-dependencies put the AARs in target/aars.
# 1. unpacks every AAR; its classes.jar (and libs/*.jar) go into target/classes, so javac, kotlinc and surefire see them
# 2. compiles src/main/res + the AARs' res with Debian's aapt (aapt1) into target/resources.ap_, and writes the
#    libraries' R classes into target/generated-sources/aapt (not com.welrarix.albania.R, not androidx.recyclerview.R:
#    both are checked in)
# 3. fails if any id of the two checked-in R classes differs from the compiled table (src/main/res/values/public.xml pins them);
#    fields that name no compiled resource are skipped
# 4. writes Robolectric's test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
T=target GEN=target/generated-sources/aapt
rm -rf $T/aar $GEN
mkdir -p $T/aar $GEN $T/classes $T/test-classes/com/android/tools

S=(-S src/main/res) PKGS=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt1 doesn't know aapt2's short form <id name=".."/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.recyclerview ]; then PKGS+=("$pkg"); fi
done

# framework-res.apk is Android 10's (API 29); androidx.core >= 1.7 declares android:lStar (API 31).
# A one-attribute "android" package lends it to aapt, with its real id (android.R.attr.lStar).
mkdir -p $T/lstar/res/values
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/lstar/res/values/attrs.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk

# The first -S wins over the later ones (the app's res over the libraries').
aapt package -f -m --non-constant-id --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk \
  -J $GEN --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F $T/resources.ap_ 2>&1 | { grep -v -e 'entry index(1607)' -e 'entry count inconsistent' || true; }  # the lStar loan's noise

# "type name value" for each int / int[] field of an R.java
ids() {
  awk '/class [a-z]+ *\{/ { match($0, /class [a-z]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
    /static (final )?int [A-Za-z0-9_]+ *=/ { s = $0; sub(/.*int /, "", s); gsub(/[ ;]/, "", s); split(s, a, "="); print t, a[1], a[2] }
    /static (final )?int\[\] [A-Za-z0-9_]+ *=/ { s = $0; sub(/.*int\[\] /, "", s); n = s; sub(/ *=.*/, "", n); arr = 1; b = s; sub(/^[^{]*\{/, "", b) }
    arr && !/int\[\]/ { b = b $0 }
    arr && /\}/ { gsub(/[ {};\t]/, "", b); print t, n "[]", b; arr = 0 }' "$1" | sort
}
ALL=$GEN/com/welrarix/albania/R.java   # aapt's R of the whole table
ids $ALL > $T/ids.txt
for r in src/main/java/com/welrarix/albania/R.java src/main/java/androidx/recyclerview/R.java; do
  # only the names that aapt compiled: R.java's other fields name nothing
  bad=$(ids "$r" | awk 'NR == FNR { v[$1 " " $2] = $3; next } ($1 " " $2) in v && v[$1 " " $2] != $3' $T/ids.txt -)
  if [ -n "$bad" ]; then echo "aapt.sh: these ids of $r are not what aapt gave (fix res/values/public.xml):"; echo "$bad"; exit 1; fi
done
rm $ALL

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.welrarix.albania
EOF
