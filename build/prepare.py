#!/usr/bin/env python3
"""Build step run by Maven before javac (see pom.xml).

An Android app is built here without the Android Gradle plugin:
 1. every AAR copied by maven-dependency-plugin into target/aar is unpacked; its classes
    (classes.jar and libs/*.jar) go to target/classes, its res/ to aapt;
 2. Debian's aapt compiles src/main/res with the libraries' res into the resource APK that
    Robolectric loads, and writes R.java for the app and for every library package;
 3. javac meets android-all's hidden Context.getUser() (not in the public SDK), which clashes
    with EvvetoApp's static getUser(); a compile-only copy of Context and ContextWrapper with
    that method renamed goes to target/boot/boot.jar, given to javac as -Xbootclasspath/p;
 4. Robolectric's test_config.properties points at the manifest and the resource APK.
Usage: prepare.py <basedir> <android-all jar>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_aars(target):
    res_dirs, packages = [], []
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
        out = aar[:-4]
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    return res_dirs, packages


def run_aapt(base, target, res_dirs, packages):
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", os.path.join(base, "src", "main", "assets")] if os.path.isdir(os.path.join(base, "src", "main", "assets")) else []
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
            "--extra-packages", ":".join(p for p in packages if p != "com.evveto.android")]
    subprocess.run(cmd, check=True)


def boot_jar(target, android_all):
    boot = os.path.join(target, "boot")
    os.makedirs(boot, exist_ok=True)
    with zipfile.ZipFile(android_all) as src, zipfile.ZipFile(os.path.join(boot, "boot.jar"), "w") as dst:
        for name in ("android/content/Context.class", "android/content/ContextWrapper.class"):
            data = src.read(name).replace(b"\x01\x00\x07getUser", b"\x01\x00\x07getUsxr")
            dst.writestr(name, data)


def test_config(base, target):
    tools = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=com.evveto.android\n")
        if os.path.isdir(os.path.join(base, "src", "main", "assets")):
            f.write("android_merged_assets=%s\n" % os.path.join(base, "src", "main", "assets"))


def main():
    base, android_all = sys.argv[1], sys.argv[2]
    target = os.path.join(base, "target")
    res_dirs, packages = unpack_aars(target)
    boot_jar(target, android_all)
    run_aapt(base, target, res_dirs, packages)
    test_config(base, target)


if __name__ == "__main__":
    main()
