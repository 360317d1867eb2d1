#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt (v1, API 29), called by Maven in generate-sources.

Usage: resources.py <target dir> <generated sources dir>
1. Unzips each AAR that Maven copied to <target>/aar/main (runtime) and <target>/aar/test (test only);
   their classes.jar and libs/*.jar go straight into target/classes or target/test-classes.
2. Copies each runtime AAR's res/ with the rewrites aapt v1 needs (see BUILD-NOTES section 4).
3. Runs one aapt over src/main/res and all library res, writing R.java for the app and for every
   library package that reads R (but androidx.viewpager, whose R.java is in src/main/java), and
   the resource apk that Robolectric loads.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target, gen = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
work = os.path.join(target, "aar-unpacked")
shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)


def unzip_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, dest)


def unpack(aar, classes):
    out = os.path.join(work, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            unzip_jar(jar, classes)
    return out


libs = [unpack(a, os.path.join(target, "classes")) for a in sorted(glob.glob(os.path.join(target, "aar/main/*.aar")))]
for a in sorted(glob.glob(os.path.join(target, "aar/test/*.aar"))):
    unpack(a, os.path.join(target, "test-classes"))

# Attributes that API 29's framework knows; newer ones (only lStar with these versions) are renamed.
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
known_attrs = set(re.findall(r"android:attr/([A-Za-z0-9_]+):", dump))

res_dirs, packages, macros = [], [], {}
for lib in libs:
    for f in glob.glob(os.path.join(lib, "res", "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value
# A macro may name another macro.
for _ in range(5):
    macros = {k: re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), v) for k, v in macros.items()}


def rewrite_values(text):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    # format= on an <attr> that names an android: attribute, in either order
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    added = set()

    def local_attr(m):
        if m.group(1) in known_attrs:
            return m.group(0)
        added.add(m.group(1))
        return '<attr name="android_%s"/>' % m.group(1)
    text = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>', local_attr, text)
    text = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)">[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    if added:
        decl = "".join('<attr name="android_%s" format="float"/>' % a for a in sorted(added))
        text = text.replace("</resources>", decl + "</resources>", 1)
    return text


def rewrite_other(text):
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)


for lib in libs:
    src = os.path.join(lib, "res")
    if not os.path.isdir(src) or not os.listdir(src):
        continue
    dest = os.path.join(lib, "res-aapt")
    for folder in os.listdir(src):
        if re.search(r"-v([3-9]\d)(-|$)", folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            os.makedirs(os.path.join(dest, folder), exist_ok=True)
            if f.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                text = rewrite_values(text) if folder.startswith("values") else rewrite_other(text)
                open(os.path.join(dest, folder, f), "w", encoding="utf-8").write(text)
            else:
                shutil.copy(path, os.path.join(dest, folder, f))
    res_dirs.append(dest)

for lib in libs:
    rtxt = os.path.join(lib, "R.txt")
    manifest = open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and package != "androidx.viewpager":
        packages.append(package)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-I", FRAMEWORK,
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", os.path.join(target, "resources.ap_")]
sys.exit(subprocess.run(cmd).returncode)
