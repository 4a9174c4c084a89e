#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AndroidX AARs that Maven copied to target/aar into the class
# folders, compiles every resource with aapt2, links them with the ids that the committed R.java gives,
# writes target/app.ap_ and the R classes, and fails when a resource named in R.java gets another id.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}
cd "$(dirname "$0")/.."
OUT=$T/aapt
rm -rf "$OUT"; mkdir -p "$OUT/flat" "$OUT/lib" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

unpack() { # aar, class folder
  local aar=$1 dest=$2 dir
  dir=$OUT/lib/$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"; done
  return 0
}
LIBS=(); PACKAGES=()
for aar in "$T"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/classes"
  dir=$OUT/lib/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$OUT/flat/$(basename "$aar" .aar).zip"
    LIBS+=(-R "$OUT/flat/$(basename "$aar" .aar).zip")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

aapt2 compile --dir src/main/res -o "$OUT/flat/app.zip"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
link() { # extra aapt2 options
  aapt2 link --warn-manifest-validation --manifest src/main/AndroidManifest.xml -I "$FRAMEWORK" --auto-add-overlay \
    "${LIBS[@]}" -R "$OUT/flat/app.zip" \
    --java "$T/generated-sources/aapt" --extra-packages "$EXTRA" \
    --output-text-symbols "$OUT/R.txt" -o "$T/app.ap_" "$@"
}
link --emit-ids "$OUT/emitted-ids.txt"
python3 build/stable_ids.py map src/main/java/com/valnera/carradioremote/R.java "$OUT/emitted-ids.txt" "$OUT/stable-ids.txt"
link --stable-ids "$OUT/stable-ids.txt"
python3 build/stable_ids.py check src/main/java/com/valnera/carradioremote/R.java "$OUT/R.txt"
