#!/bin/bash
# Unpacks the AARs (classes to the class folders, res to target/aar/<name>/res) and runs aapt over
# the app's res and every library's res: R.java per package and target/resources.ap_ for Robolectric.
# Usage: aapt-package.sh BASEDIR TARGETDIR APP_PACKAGE
set -e
BASE="$1"; TARGET="$2"; APP_PKG="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  bash "$BASE/scripts/setup-android-tools.sh"
fi
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"

unpack() { # dir-of-aars class-output
  local src="$1" out="$2"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -f "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local dir="$src/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/libs" ]; then
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}
unpack "$TARGET/aar" "$TARGET/classes"
unpack "$TARGET/aar-test" "$TARGET/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for dir in "$TARGET"/aar/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$TARGET/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"
