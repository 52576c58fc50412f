#!/usr/bin/env bash
# Compiles every Java file of the app and of stubs/lib, the pom's left-out list ignored, into a
# temporary folder, and prints "javac errors: N": the figure of progress.
#   javac-errors.sh [ERRORS_FILE]     (default target/javac-errors.txt)
# Needs one `mvn generate-sources` before (class paths and the AARs' res/ under target/aar);
# it links src/main/res again on its own and writes nothing else under target/.
set -uo pipefail
base=$(cd "$(dirname "$0")" && pwd); t=$base/target
out=${1:-$t/javac-errors.txt}
include=/usr/share/android-framework-res/framework-res.apk
work=$(mktemp -d); trap 'rm -rf "$work"' EXIT
mkdir -p "$work/r" "$work/classes"
mapfile -t res < "$t/aar/res-args"
extra=$(cat "$t/aar/extra-packages")
r=$work/r
if ! aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" --extra-packages "$extra" -I "$include" -J "$r" > "$work/aapt.log" 2>&1; then
  grep -i error "$work/aapt.log" | head -20
  echo "aapt failed: R from the last build (target/generated-sources/r) is used"
  r=$t/generated-sources/r
fi
find "$base/src/main/java" "$base/stubs/lib" "$r" -name '*.java' 2>/dev/null > "$work/files"
javac -nowarn -Xlint:-options -source 8 -target 8 -encoding UTF-8 -proc:none -Xmaxerrs 1000000 \
  -d "$work/classes" -cp "$(cat "$t/aar/jars.cp"):$t/aar/main-classes:$t/gson-relocated.jar:$t/glide-jetified.jar" @"$work/files" > "$out" 2>&1
echo "javac errors: $(grep -cE '\.java:[0-9]+: error:' "$out")"
