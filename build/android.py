#!/usr/bin/env python3
"""The Android build step Maven has no plug-in for here (run by antrun at generate-sources).

dependency:copy-dependencies leaves the AndroidX .aar files in target/aars/main and target/aars/test.
This unpacks them, puts their classes.jar (and libs/*.jar) into target/classes (test-only ones into
target/test-classes), then runs Debian's aapt over the app's and the aars' resources to make the R
classes (target/generated-sources/r) and the resource package Robolectric reads (target/resources.ap_).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP = 'beltenix.wytee.disctrack'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
T = 'target'


def unpack(kind, classes):
    pkgs, res = [], []
    for aar in sorted(glob.glob(f'{T}/aars/{kind}/*.aar')):
        d = f'{T}/aar/{os.path.basename(aar)[:-4]}'
        shutil.rmtree(d, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(d)
        for jar in glob.glob(f'{d}/classes.jar') + glob.glob(f'{d}/libs/*.jar'):
            zipfile.ZipFile(jar).extractall(classes)
        pkg = re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read()).group(1)
        if glob.glob(f'{d}/res/*/*'):
            res.append(f'{d}/res')
            for xml in glob.glob(f'{d}/res/**/*.xml', recursive=True):
                text = open(xml, encoding='utf-8').read()
                # aapt 1 knows neither the <id/> shorthand nor android:lStar (framework-res is API 29).
                fixed = re.sub(r'<id name=', '<item type="id" name=', text).replace('android:lStar', 'lStar')
                if fixed != text:
                    open(xml, 'w', encoding='utf-8').write(fixed)
        if pkg not in pkgs:
            pkgs.append(pkg)
    return pkgs, res


# Nothing to do when the resource package is newer than everything it is made from.
inputs = ['pom.xml', 'build/android.py', 'src/main/AndroidManifest.xml'] + glob.glob('src/main/res/**', recursive=True)
if os.path.exists(f'{T}/resources.ap_') and max(map(os.path.getmtime, inputs)) < os.path.getmtime(f'{T}/resources.ap_'):
    sys.exit(0)
os.makedirs(f'{T}/classes', exist_ok=True)
os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
main_pkgs, main_res = unpack('main', f'{T}/classes')
test_pkgs, test_res = unpack('test', f'{T}/test-classes')
extra = f'{T}/aar-extra/res/values'
os.makedirs(extra, exist_ok=True)
open(f'{extra}/attrs.xml', 'w').write('<resources><attr name="lStar" format="float"/></resources>\n')
rdir = f'{T}/generated-sources/r'
shutil.rmtree(rdir, ignore_errors=True)
os.makedirs(rdir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', rdir, '-F', f'{T}/resources.ap_',
       '--custom-package', APP,
       '--extra-packages', ':'.join(p for p in main_pkgs + test_pkgs if p != APP),
       '-S', 'src/main/res', '-S', f'{T}/aar-extra/res']
for r in main_res + test_res:
    cmd += ['-S', r]
subprocess.run(cmd, check=True)
# Libraries read the styleable under its framework name.
for r in glob.glob(f'{rdir}/**/R.java', recursive=True):
    text = open(r).read()
    open(r, 'w').write(text.replace('_lStar =', '_android_lStar ='))
open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w').write(
    f'android_resource_apk={T}/resources.ap_\n'
    'android_merged_manifest=src/main/AndroidManifest.xml\n'
    f'android_custom_package={APP}\n')
