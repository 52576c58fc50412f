#!/usr/bin/env bash
# Android resources for a plain Maven build; pom.xml calls it in generate-sources.
#   android-res.sh BASEDIR BUILD_DIR [INCLUDE]
# 1. Unpacks the AARs that maven-dependency-plugin listed in BUILD_DIR/aar/{main,test}.list
#    and merges their classes.jar (+ libs/*.jar) into BUILD_DIR/aar/main-classes
#    (compile/runtime AARs) and BUILD_DIR/aar/test-classes (test-only AARs).
# 2. Rewrites aapt2-only syntax in the AARs' res/ so that Debian's aapt (v1) takes it.
# 3. Runs aapt: R.java for the app and every AAR package with symbols -> BUILD_DIR/generated-sources/r,
#    the resources apk for Robolectric -> BUILD_DIR/resources.ap_.
# INCLUDE (aapt -I) defaults to Debian's framework-res.apk (API 29 on Debian 12); an
# org.robolectric:android-all jar up to 14-robolectric-10818077 (API 34) works too, 15's does not.
set -euo pipefail
base=$1; out=$2
include=${3:-/usr/share/android-framework-res/framework-res.apk}
aar=$out/aar; gen=$out/generated-sources/r

command -v aapt >/dev/null || { echo "android-res.sh: no aapt; apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$include" ] || { echo "android-res.sh: $include missing (apt-get install android-framework-res)" >&2; exit 1; }
api=$( (aapt dump badging "$include" 2>/dev/null || true) | sed -n "s/.*versionCode='\([0-9]*\)'.*/\1/p" | head -1)
[ -n "$api" ] || { echo "android-res.sh: aapt cannot read $include" >&2; exit 1; }

rm -rf "$aar/exploded" "$aar/main-classes" "$aar/test-classes" "$gen"
mkdir -p "$aar/exploded" "$aar/main-classes" "$aar/test-classes" "$gen"

explode() { # AAR CLASSES_DIR -> prints the exploded dir
  local d; d=$aar/exploded/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  echo "$d"
}

patch_res() { # RES_DIR: aapt2-only constructs -> aapt (v1) equivalents
  local r=$1 f
  # resources qualified for an API level the -I platform does not know (they reference its newer attrs/colors)
  for f in "$r"/*-v[0-9]*; do
    [ -d "$f" ] || continue
    local v; v=$(sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p' <<<"${f##*/}")
    if [ -n "$v" ] && [ "$v" -gt "$api" ]; then rm -rf "$f"; fi
  done
  local values; values=$(find "$r" -path '*/values*' -name '*.xml')
  if [ -n "$values" ]; then
    # <macro name="m">v</macro> (material 1.9+): inline @macro/m, drop the definitions
    local macros; macros=$(sed -n 's#.*<macro name="\([^"]*\)">\([^<|]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' $values)
    if [ -n "$macros" ]; then
      grep -rl '@macro/' "$r" | xargs -r sed -i -e "$macros"
      sed -i '/<macro name=/d' $values
    fi
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
      $values
    if [ "$api" -lt 31 ]; then
      # androidx.core >= 1.7 declares android:lStar (API 31) in ColorStateListItem; keep the R field name
      sed -i 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' $values
    fi
  fi
  # forward references to ids (aapt2 allows @id/x before @+id/x)
  find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
}

declare -A main_aars=()
res_args=(); pkgs=()
while read -r f; do
  [ -n "$f" ] || continue
  main_aars[$f]=1
  d=$(explode "$f" "$aar/main-classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    patch_res "$d/res"
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the AAR's code reads <its package>.R
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done < <(tr : "\n" < "$aar/main.list"; echo)
while read -r f; do
  if [ -n "$f" ] && [ -z "${main_aars[$f]:-}" ]; then explode "$f" "$aar/test-classes" >/dev/null; fi
done < <(tr : "\n" < "$aar/test.list"; echo)

# packages whose R the app's sources import besides the manifest's own (they share the app's ids)
pkgs+=(com.bririrex.ddpai.app.sdk cn.smssdk cn.smssdk.gui com.facebook.login)
extra=$( (( ${#pkgs[@]} )) && printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: - || true)
# kept for javac-errors.sh, which links the res/ again on its own
printf '%s\n' "$extra" > "$aar/extra-packages"
printf '%s\n' "${res_args[@]}" > "$aar/res-args"
asset_args=(); if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$include" \
  -J "$gen" \
  -F "$out/resources.ap_"
