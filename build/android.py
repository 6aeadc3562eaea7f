#!/usr/bin/env python3
"""Build step run by Maven at generate-sources, in place of Android's own build.

Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources into
target/res), rewrites what Debian's aapt v1 can't read in those resources, links them with the
app's into R and the resource package that Robolectric loads, and writes the view bindings of the
app's layouts (package <app>.databinding).
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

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


def unpack():
    shutil.rmtree(RES, ignore_errors=True)
    classes = os.path.join(TARGET, 'classes')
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
    link(*unpack())
    bindings('com.landeno.jogador')
    config = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.landeno.jogador\n'
                % (os.path.abspath(MANIFEST), os.path.abspath(os.path.join(TARGET, 'resources.ap_'))))
