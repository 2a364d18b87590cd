#!/usr/bin/env bash
# Makes the AARs usable under Maven: fetches those in build/aars.xml, merges their classes.jar
# (and libs/*.jar) into one jar installed as local.android:android-libs:1, and keeps each res/
# under target/aar-res/ (lines aapt v1 can't read are rewritten there) for build/aapt.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars
rm -rf "$out" target/aar-res && mkdir -p "$out" target/aar-res
mvn -q -B -f build/aars.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out" -DexcludeTransitive=true
python3 - "$out" <<'PY'
import sys, os, zipfile, io, re
out = sys.argv[1]
seen = set()
with zipfile.ZipFile('target/android-libs.jar', 'w', zipfile.ZIP_DEFLATED) as merged:
    for aar in sorted(os.listdir(out)):
        name = aar[:-4]
        z = zipfile.ZipFile(os.path.join(out, aar))
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for j in jars:
            inner = zipfile.ZipFile(io.BytesIO(z.read(j)))
            for e in inner.infolist():
                if e.is_dir() or e.filename in seen or e.filename.upper().startswith('META-INF/MANIFEST'):
                    continue
                seen.add(e.filename)
                merged.writestr(e.filename, inner.read(e))
        res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not res:
            continue
        pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        base = os.path.join('target/aar-res', name)
        os.makedirs(base)
        open(os.path.join(base, 'package'), 'w').write(pkg)
        macros = {}
        for n in res:
            if n.endswith('.xml') and '/values' in n:
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode('utf-8')))
        for n in res:
            data = z.read(n)
            folder = n.split('/')[1]
            # aapt v1 with API 29 can't read these: newer qualifiers, <macro>, android:lStar.
            if re.search(r'-v(3[0-9])\b', folder):
                continue
            if n.endswith('.xml'):
                t = data.decode('utf-8')
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<macro [^>]*>.*?</macro>', '', t, flags=re.S)
                for _ in range(3):
                    t = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], t)
                t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', t)
                t = re.sub(r'\s*android:lStar="[^"]*"', '', t)
                t = re.sub(r'\s*<attr name="android:lStar"/>', '', t)
                if name.startswith('constraintlayout'):
                    t = re.sub(r'\s*<attr [^>]*name="android:translation[XYZ]"[^>]*/>', '', t)
                t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
                if folder.startswith('layout'):
                    t = t.replace('"@id/', '"@+id/')
                data = t.encode('utf-8')
            dest = os.path.join(base, n)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            open(dest, 'wb').write(data)
PY
mvn -q -B install:install-file -Dfile=target/android-libs.jar -DgroupId=local.android -DartifactId=android-libs -Dversion=1 -Dpackaging=jar
