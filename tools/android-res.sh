#!/bin/bash
# Unpack AARs (classes -> CLASSES dir, res/ -> aapt overlays) and run aapt once for app + libraries.
# usage: android-res.sh AAPT FRAMEWORK_APK[:MORE_INCLUDES] MANIFEST APP_RES GEN_DIR OUT_APK AAR_DIR WORK_DIR CLASSES_DIR
set -euo pipefail
AAPT=$1 FRAMEWORK=$2 MANIFEST=$3 APP_RES=$4 GEN=$5 APK=$6 AARS=$7 WORK=$8 CLASSES=$9
rm -rf "$WORK" "$GEN"; mkdir -p "$WORK" "$GEN" "$CLASSES" "$(dirname "$APK")"
args=(-S "$APP_RES"); pkgs=()
shopt -s nullglob
for f in "$AARS"/*.aar; do
  n=$(basename "$f" .aar); d="$WORK/$n"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # the old support library (pulled in by material-calendarview) defines the same attrs as androidx with
  # other formats: its classes stay, its res/ is left out and its R takes the androidx ids of the same names
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$pkg" != android.support.* ]]; then
    python3 "$(dirname "$0")/aapt1-compat.py" "$d/res"   # aapt2-only syntax -> aapt (v1) syntax
    args+=(-S "$d/res")
  fi
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
incs=(); IFS=: read -ra _i <<< "$FRAMEWORK"; for i in "${_i[@]}"; do incs+=(-I "$i"); done
echo "aapt: $(( ${#args[@]} / 2 )) res dirs, ${#pkgs[@]} library packages"
"$AAPT" package -f -m --auto-add-overlay -J "$GEN" -M "$MANIFEST" "${args[@]}" \
  "${incs[@]}" --output-text-symbols "$WORK" -F "$APK"
# slim R.java per library package (only the symbols each AAR's R.txt lists), ids from the app's R.txt
python3 "$(dirname "$0")/lib-r.py" "$WORK/R.txt" "$WORK" "$GEN"
