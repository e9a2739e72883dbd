# Writes R.java for each unpacked AAR from its R.txt, with the values aapt gave the app (target/aapt/R.txt).
import os, re, sys

app_txt, gen, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
values = {}
for line in open(app_txt):
    kind, typ, name, val = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, val)

for lib in libs:
    r_txt, manifest = os.path.join(lib, 'R.txt'), os.path.join(lib, 'AndroidManifest.xml')
    if not os.path.exists(r_txt) or not os.path.exists(manifest):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    classes = {}
    for line in open(r_txt):
        parts = line.split(' ', 3)
        if len(parts) < 3:
            continue
        typ, name = parts[1], parts[2]
        if (typ, name) in values:
            kind, val = values[(typ, name)]
            classes.setdefault(typ, []).append('    public static %s %s = %s;' % (kind, name, val.replace('{', 'new int[] {') if kind == 'int[]' else val))
    if not classes:
        continue
    out = os.path.join(gen, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ, fields in classes.items():
            f.write('  public static final class %s {\n%s\n  }\n' % (typ, '\n'.join(fields)))
        f.write('}\n')
