#!/usr/bin/env python3
"""Build step run by Maven at generate-sources, in place of Android's own build.

Fetches the app's libraries with Maven into target/aar, unpacks them (classes into
target/classes, resources into target/res), rewrites what Debian's aapt v1 can't read in those
resources, links them with the app's into R and the resource package that Robolectric loads, and
writes the view bindings of the app's layouts (package <app>.databinding).
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

# The AndroidX graph, flat: its POMs pin exact versions that conflict in Maven. Each is fetched
# without its own dependencies, and its classes go to target/classes (androidx.test:monitor is
# Robolectric's, which Maven leaves off the test class path).
LIBRARIES = '''
androidx.activity:activity:1.8.0:aar
androidx.annotation:annotation:1.8.1
androidx.annotation:annotation-experimental:1.4.1:aar
androidx.annotation:annotation-jvm:1.8.1
androidx.appcompat:appcompat:1.7.1:aar
androidx.appcompat:appcompat-resources:1.7.1:aar
androidx.arch.core:core-common:2.2.0
androidx.arch.core:core-runtime:2.2.0:aar
androidx.cardview:cardview:1.0.0:aar
androidx.collection:collection:1.4.2
androidx.collection:collection-jvm:1.4.2
androidx.concurrent:concurrent-futures:1.1.0
androidx.constraintlayout:constraintlayout:2.1.0:aar
androidx.constraintlayout:constraintlayout-core:1.0.0
androidx.coordinatorlayout:coordinatorlayout:1.1.0:aar
androidx.core:core:1.13.0:aar
androidx.cursoradapter:cursoradapter:1.0.0:aar
androidx.customview:customview:1.1.0:aar
androidx.databinding:viewbinding:8.13.2:aar
androidx.drawerlayout:drawerlayout:1.1.1:aar
androidx.dynamicanimation:dynamicanimation:1.1.0:aar
androidx.emoji2:emoji2:1.3.0:aar
androidx.emoji2:emoji2-views-helper:1.2.0:aar
androidx.fragment:fragment:1.5.4:aar
androidx.graphics:graphics-shapes:1.0.1:aar
androidx.graphics:graphics-shapes-android:1.0.1:aar
androidx.interpolator:interpolator:1.0.0:aar
androidx.lifecycle:lifecycle-common:2.6.2
androidx.lifecycle:lifecycle-livedata:2.0.0:aar
androidx.lifecycle:lifecycle-livedata-core:2.6.1:aar
androidx.lifecycle:lifecycle-process:2.4.1:aar
androidx.lifecycle:lifecycle-runtime:2.6.2:aar
androidx.lifecycle:lifecycle-viewmodel:2.6.1:aar
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.1:aar
androidx.loader:loader:1.0.0:aar
androidx.profileinstaller:profileinstaller:1.3.1:aar
androidx.recyclerview:recyclerview:1.2.1:aar
androidx.resourceinspection:resourceinspection-annotation:1.0.1
androidx.savedstate:savedstate:1.2.1:aar
androidx.startup:startup-runtime:1.1.1:aar
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0:aar
androidx.tracing:tracing:1.0.0:aar
androidx.transition:transition:1.5.0:aar
androidx.vectordrawable:vectordrawable:1.1.0:aar
androidx.vectordrawable:vectordrawable-animated:1.1.0:aar
androidx.versionedparcelable:versionedparcelable:1.1.1:aar
androidx.viewpager:viewpager:1.0.0:aar
androidx.viewpager2:viewpager2:1.0.0:aar
com.google.android.material:material:1.13.0:aar
com.google.code.gson:gson:2.15.0
com.google.errorprone:error_prone_annotations:2.50.0
com.google.guava:listenablefuture:1.0
com.journeyapps:zxing-android-embedded:4.3.0:aar
org.jetbrains:annotations:13.0
org.jetbrains.kotlin:kotlin-stdlib:1.8.22
org.jetbrains.kotlin:kotlin-stdlib-common:1.8.22
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.6.4
org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm:1.6.4
org.jspecify:jspecify:1.0.0
com.google.zxing:core:3.5.4
androidx.test:monitor:1.8.0:aar
'''.split()

BASE = sys.argv[1]
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src/main/res')
GEN = os.path.join(TARGET, 'generated-sources/android')
RES = os.path.join(TARGET, 'res')


def rewrite(path, text):
    if path.endswith('.xml'):
        text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
        text = re.sub(r'<dimen name=("[^"]*")>([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name=\1>\2</item>', text)
        text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
        text = re.sub(r'(<attr name="android:[^"]*") format="[^"]*"', r'\1', text)
        # android:lStar is API 31, newer than Debian's framework: the styleable keeps only app:lStar
        text = text.replace('<attr name="android:lStar"/>', '')
    return text


def fetch():
    folder = os.path.join(TARGET, 'aar')
    os.makedirs(folder, exist_ok=True)
    dependencies = ''.join('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>'
                           '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                           % tuple((library + ':jar').split(':')[:4]) for library in LIBRARIES)
    with open(os.path.join(folder, 'pom.xml'), 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version>'
                '<dependencies>%s</dependencies></project>' % dependencies)
    subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(folder, 'pom.xml'), 'dependency:copy-dependencies', '-DoutputDirectory=' + folder], check=True)


def unpack():
    shutil.rmtree(RES, ignore_errors=True)
    classes = os.path.join(TARGET, 'classes')
    for jar in glob.glob(os.path.join(TARGET, 'aar/*.jar')):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF')])
    packages, dirs, macros = [], [], {}
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar/*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or re.match(r'libs/.*\.jar$', entry):
                    with zipfile.ZipFile(z.open(entry)) as jar:
                        jar.extractall(classes, [n for n in jar.namelist() if not n.startswith('META-INF')])
                elif entry.startswith('res/') and not entry.endswith('/'):
                    folder = entry.split('/')[1]
                    if re.search(r'-v(3[0-9])\b', folder):
                        continue
                    data = z.read(entry)
                    out = os.path.join(RES, name, entry[4:])
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    if entry.endswith('.xml'):
                        text = data.decode('utf-8')
                        for key, value in re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', text):
                            macros[key] = value
                        data = rewrite(entry, text).encode('utf-8')
                    with open(out, 'wb') as f:
                        f.write(data)
            if 'R.txt' in z.namelist() and z.read('R.txt').strip():
                packages.append(re.search(rb'package="([^"]*)"', z.read('AndroidManifest.xml')).group(1).decode())
            if os.path.isdir(os.path.join(RES, name)):
                dirs.append(os.path.join(RES, name))
    ids = set()
    for path in glob.glob(os.path.join(RES, '*/*/*.xml')) + glob.glob(os.path.join(APP_RES, '*/*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        changed = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
        changed = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], changed)
        if changed != text and path.startswith(RES):
            with open(path, 'w', encoding='utf-8') as f:
                f.write(changed)
    os.makedirs(os.path.join(RES, 'ids/values'))
    with open(os.path.join(RES, 'ids/values/ids.xml'), 'w') as f:
        f.write('<resources>' + ''.join('<item type="id" name="%s"/>' % i for i in sorted(ids)) + '</resources>')
    return packages, dirs + [os.path.join(RES, 'ids')]


def link(packages, dirs):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST, '-S', APP_RES]
    for folder in dirs:
        command += ['-S', folder]
    command += ['-I', FRAMEWORK, '-J', GEN, '--extra-packages', ':'.join(packages), '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    for path in glob.glob(os.path.join(GEN, '**/R.java'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = re.sub(r'/\*.*?\*/', '', f.read(), flags=re.S)
        text = re.sub(r'(int ColorStateListItem_lStar = (\d+);)', r'\1 public static final int ColorStateListItem_android_lStar = \2;', text)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)


PACKAGES = {'View': 'android.view', 'ViewStub': 'android.view', 'WebView': 'android.webkit'}
IDS = '{http://schemas.android.com/apk/res/android}id'


def camel(layout):
    return ''.join(part.capitalize() for part in layout.split('_')) + 'Binding'


def typed(element):
    if element.tag == 'include':
        return camel(element.get('layout').split('/')[1])
    return element.tag if '.' in element.tag else PACKAGES.get(element.tag, 'android.widget') + '.' + element.tag


def bindings(package):
    out = os.path.join(GEN, package.replace('.', '/'), 'databinding')
    os.makedirs(out)
    for path in sorted(glob.glob(os.path.join(APP_RES, 'layout/*.xml'))):
        layout = os.path.basename(path)[:-4]
        root = ET.parse(path).getroot()
        fields, binds = [], []
        for element in root.iter():
            name = (element.get(IDS) or '').split('/')[-1]
            if name:
                fields.append('    public final %s %s;\n' % (typed(element), name))
                # the root keeps its field even where an <include> gives it another id
                view = '(%s) Root' % typed(element) if element is root else 'Root.findViewById(R.id.%s)' % name
                binds.append('        %s = %s;\n' % (name, typed(element) + '.bind(' + view + ')' if element.tag == 'include' else view))
        name, kind = camel(layout), typed(root)
        with open(os.path.join(out, name + '.java'), 'w') as f:
            f.write(BINDING % dict(package=package, name=name, kind=kind, layout=layout, fields=''.join(fields), binds=''.join(binds)))


BINDING = '''package %(package)s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import %(package)s.R;

/** View binding of res/layout/%(layout)s.xml, written by build/android.py. */
public final class %(name)s implements androidx.viewbinding.ViewBinding
{
    private final %(kind)s Root;
%(fields)s
    private %(name)s(View Root)
    {
        this.Root = (%(kind)s) Root;
%(binds)s    }

    @Override
    public %(kind)s getRoot()
    {
        return Root;
    }

    public static %(name)s inflate(LayoutInflater Inflater)
    {
        return inflate(Inflater, null, false);
    }

    public static %(name)s inflate(LayoutInflater Inflater, ViewGroup Parent, boolean Attach)
    {
        View Root = Inflater.inflate(R.layout.%(layout)s, Parent, false);

        if (Attach)
        {
            Parent.addView(Root);
        }

        return bind(Root);
    }

    public static %(name)s bind(View Root)
    {
        return new %(name)s(Root);
    }
}
'''


if __name__ == '__main__':
    fetch()
    link(*unpack())
    bindings('com.landeno.jogador')
    config = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.landeno.jogador\n'
                % (os.path.abspath(MANIFEST), os.path.abspath(os.path.join(TARGET, 'resources.ap_'))))
