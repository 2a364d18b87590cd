#!/usr/bin/env bash
# generate-sources step of pom.xml: links the sources that are not on build/excluded.txt (EXCLUDED
# may name another list) under target/src (or argument 2), and has Debian's aapt build R (both app packages and
# each library's) and the resource apk that Robolectric reads into the build dir (argument 1).
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-$PWD/target}
tree=${2:-$PWD/target/src}
python3 - "$tree" <<'PY'
import os, sys
skip = set()
for line in open(os.environ.get('EXCLUDED', 'build/excluded.txt')):
    line = line.split('#', 1)[0].strip()
    if line:
        skip.add(line)
root, tree = 'src/main/java', sys.argv[1]
want = set()
for dirpath, _, files in os.walk(root):
    for f in files:
        rel = os.path.relpath(os.path.join(dirpath, f), root)
        if not (rel in skip or any(rel.startswith(s) for s in skip if s.endswith('/'))):
            want.add(rel)
# Updated in place, not rebuilt, so builds in other build dirs can run at the same time.
for dirpath, _, files in os.walk(tree):
    for f in files:
        rel = os.path.relpath(os.path.join(dirpath, f), tree)
        if rel not in want:
            os.remove(os.path.join(tree, rel))
for rel in want:
    dest = os.path.join(tree, rel)
    if not os.path.lexists(dest):
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(root, rel)), dest)
PY
fw=/usr/share/android-framework-res/framework-res.apk
libs=$(awk 1 target/aar-res/*/package | sort -u | paste -sd:)
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in target/aar-res/*/res; do printf -- '-S %s ' "$d"; done) -A src/main/assets -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "com.dralaro.symbolablibrary:$libs"
# android:lStar (API 31) is unknown to aapt's API 29 framework: core's code reads it at the index of
# its own lStar attribute, which color state lists here never set.
find "$out/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dralaro.graphingcalculator
P
