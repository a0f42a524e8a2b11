#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs to $T/aar.
#  - unpacks every AAR; its classes.jar (+ libs/*.jar) go into $T/classes, so javac and Robolectric see them
#  - aapt v1 (Debian: aapt + android-framework-res, Android 10 = API 29) links app + library resources:
#    R.java for the app package and for every library package that has resources, and $T/resources.ap_
#  - writes Robolectric's com/android/tools/test_config.properties (binary resources mode)
set -euo pipefail
T=$1                                   # ${project.build.directory}
FW=${ANDROID_FW:-/usr/share/android-framework-res/framework-res.apk}   # Debian's: Android 10 resources
API=${ANDROID_FW_API:-29}              # the API level of $FW
MANIFEST=$PWD/src/main/AndroidManifest.xml
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
X=$T/aar/x                             # unpacked AARs
GEN=$T/generated-sources/aapt

# aapt v1 cannot read aapt2-era resources as they are: perl program to fix XML files in place
export X API
FILTER='
  BEGIN { local $/ = "\n"; open M, "<", "$ENV{X}/macros.tsv"; while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
  s{<macro name="[^"]*">[^<]*</macro>\s*}{}g;                         # <macro> is aapt2-only ...
  1 while s{\@macro/([\w.]+)}{$m{$1}}ge;                              # ... so inline its uses
  s{<id name="([^"]+)"\s*/>}{<item name="$1" type="id"/>}g;           # <id name=..> shorthand
  s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;   # format on android: attrs
  s{<dimen name="([^"]+)">([\d.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  s{<attr name="android:lStar"/>}{<attr name="android_lStar" format="float"/>}g if $ENV{API} < 31; # same R field name
  s{"\@id/}{"\@+id/}g unless /<resources/;                            # forward @id refs in layouts
'
# resource folders qualified for a newer API than $FW's (-v30, -v31, ...) use attributes it lacks: drop them
drop_new() {
  find "$@" -mindepth 1 -maxdepth 1 -type d | while read -r d; do
    v=$(grep -oE -- '-v[0-9]+(-|$)' <<< "${d##*/}" | tr -dc 0-9 || true)
    if [ -n "$v" ] && [ "$v" -gt "$API" ]; then rm -rf "$d"; fi
  done
}

dups=$(ls "$T"/aar/*.aar | sed -E 's#.*/##; s/-[0-9][^-]*(-[a-z]+[0-9]*)?\.aar$//' | sort | uniq -d)
if [ -n "$dups" ]; then echo "android-res.sh: several versions of: $dups in $T/aar - run mvn clean" >&2; exit 1; fi

if [ ! -f "$X/.done" ] || [ -n "$(find "$T/aar" -maxdepth 1 -name '*.aar' -newer "$X/.done")" ]; then
  rm -rf "$X"; mkdir -p "$X" "$T/classes"
  for aar in "$T"/aar/*.aar; do
    d=$X/$(basename "$aar" .aar); unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qq -o "$j" -x 'META-INF/*' -d "$T/classes" 2>/dev/null; fi; done
    if [ -d "$d/res" ]; then drop_new "$d/res"; fi
    # does its code read its own R (androidx/appcompat/R$id...)? then aapt must generate that R too
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    n=$( (unzip -p "$d/classes.jar" 2>/dev/null || true) | grep -ac "${pkg//.//}/R\\$" || true)
    if [ "$n" -gt 0 ]; then echo "$pkg" >> "$X/packages.txt"; fi
  done
  find "$X" -path '*/res/values*' -name '*.xml' -exec perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' {} + > "$X/macros.tsv"
  find "$X" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe "$FILTER"
  touch "$X/.done"
fi

# the app's own res (re-copied every build), filtered the same way
rm -rf "$T/aar/app-res"; mkdir -p "$T/aar/app-res"; if [ -d src/main/res ]; then cp -r src/main/res/. "$T/aar/app-res"; fi; drop_new "$T/aar/app-res"
find "$T/aar/app-res" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe "$FILTER"

rm -rf "$GEN"; mkdir -p "$GEN"
LIBRES=(); for r in "$X"/*/res; do LIBRES+=(-S "$r"); done
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" -J "$GEN" \
  --extra-packages "$(paste -sd: "$X/packages.txt")" \
  -S "$T/aar/app-res" "${LIBRES[@]}" "${ASSETS[@]}" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 \
  || { grep -v 'no default translation' "$T/aapt.log"; exit 1; }

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
