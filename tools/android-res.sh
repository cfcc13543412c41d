#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}
#  2. puts their classes.jar (and libs/*.jar) contents into target/classes resp. target/test-classes
#  3. normalizes AAPT2-only syntax in library resources so Debian's aapt v1 accepts it
#  4. runs aapt: R.java for the app package and every AAR package, plus target/resources.ap_
#  5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# usage: android-res.sh <basedir> <builddir> <app-package>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: install aapt and android-framework-res (.ci/run does)" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: install aapt and android-framework-res (.ci/run does)" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
EXPLODED=$OUT/aar-exploded
GEN=$OUT/generated-sources/r
STAMP=$OUT/aar-exploded/.stamp
mkdir -p "$OUT/classes" "$OUT/test-classes" "$EXPLODED" "$GEN"

extract() { # $1 zip, $2 dest dir, $3.. optional entries
  local z=$1 d=$2; shift 2; mkdir -p "$d"; (cd "$d" && jar xf "$z" "$@")
}

# 1+2+3: explode AARs (once per set of AAR files)
LIST=$(ls -1 "$OUT"/aars/main/*.aar "$OUT"/aars/test/*.aar 2>/dev/null | sort | md5sum | cut -d' ' -f1)
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$LIST" ]; then
  rm -rf "$EXPLODED"; mkdir -p "$EXPLODED"
  for scope in main test; do
    [ "$scope" = main ] && CLS=$OUT/classes || CLS=$OUT/test-classes
    for aar in "$OUT"/aars/$scope/*.aar; do
      [ -e "$aar" ] || continue
      d=$EXPLODED/$scope/$(basename "$aar" .aar)
      extract "$aar" "$d"
      [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$CLS"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$CLS"; done
    done
  done
  rm -rf "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
  # aapt v1 does not know these AAPT2-isms:
  #  <id name="x"/>                          -> <item type="id" name="x"/>
  #  <attr name="android:x" format="..."/>   -> <attr name="android:x"/>  (android attrs cannot be redefined)
  #  "@id/x" forward references in layouts   -> "@+id/x"
  find "$EXPLODED" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id ([^>]*)/>#<item type="id" \1/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$EXPLODED" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  echo "$LIST" > "$STAMP"
fi

# 4: aapt. Resource dirs: app first (highest priority), then libraries (main scope only).
ARGS=(); PKGS=()
for d in "$EXPLODED"/main/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then ARGS+=(-S "$d/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$APP_ASSETS" ] && ASSETS=(-A "$APP_ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APP_RES" "${ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

# 5: Robolectric build-system API config
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOP
echo "android-res: $(ls "$EXPLODED"/main | wc -l) AARs, R for $APP_PKG + ${#PKGS[@]} library packages, $OUT/resources.ap_"
