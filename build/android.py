#!/usr/bin/env python3
"""The Android build steps that the Gradle plugin would do, run by Maven in generate-sources:
unpack the AARs, compile the resources with aapt (R classes, target/resources.ap_), stage the
sources that are in the build, and generate the data-binding classes and glue from the layouts.

Usage: android.py <framework-res.apk>; environment EXCLUDED_SOURCES lists the paths under
src/main/java that the build leaves out, one a line.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
ANDROID = "{http://schemas.android.com/apk/res/android}"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
# Resource folders and the package whose R and bindings they belong to; the first is the app's.
RES = [("com.example.lib_main", "src/main/res"), ("com.example.lib_login", "src/main/res-lib_login")]
EXTRA_PACKAGES = ["com.example.lib_login", "com.example.lib_framework"]
# Modules whose generated mapper lib_main's DataBinderMapperImpl lists among its dependencies.
MAPPER_MODULES = ["com.example.lib_common", "com.example.lib_framework",
                  "com.example.lib_keyboard", "com.example.lib_net"]
LSTAR_ID = "0x01010647"  # android.R.attr.lStar in android-all 15; absent from framework-res 29


def run(*cmd):
    result = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    # aapt warns about every use of the lStar extension; its other messages are kept.
    sys.stderr.write("".join(l for l in result.stderr.splitlines(True) if "ResourceType W" not in l))
    if result.returncode:
        sys.exit("%s failed" % cmd[0])


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unpack_aars():
    """Classes of each AAR into target/classes (test-only AARs into target/test-classes), its
    res/ into target/aar/<name>/res with what aapt v1 rejects rewritten."""
    main = sorted(os.listdir(os.path.join(T, "aars")))
    every = sorted(os.listdir(os.path.join(T, "aars-test")))
    fresh(os.path.join(T, "aar"))
    libs = []
    for name in every:
        src = os.path.join(T, "aars-test", name)
        out = os.path.join(T, "classes" if name in main else "test-classes")
        d = os.path.join(T, "aar", name[:-4])
        with zipfile.ZipFile(src) as z:
            z.extractall(d)
        jars = [os.path.join(d, "classes.jar")]
        if os.path.isdir(os.path.join(d, "libs")):
            jars += [os.path.join(d, "libs", j) for j in os.listdir(os.path.join(d, "libs"))]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out)
        if name in main and os.path.isdir(os.path.join(d, "res")):
            for folder in os.listdir(os.path.join(d, "res")):
                if folder.startswith("values"):
                    for f in os.listdir(os.path.join(d, "res", folder)):
                        clean_values(os.path.join(d, "res", folder, f))
            package = ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot().get("package")
            libs.append((package, d))
    return libs


def clean_values(path):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    for tag in ("overlayable", "staging-public-group", "public-group"):
        text = re.sub(r"<%s\b.*?</%s>" % (tag, tag), "", text, flags=re.S)
    text = re.sub(r"<public\b[^>]*/>", "", text)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def lstar_apk():
    """A one-attribute framework extension that pins android:lStar to its real id."""
    d = fresh(os.path.join(T, "lstar"))
    write(os.path.join(d, "AndroidManifest.xml"),
          '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    write(os.path.join(d, "res/values/attrs.xml"),
          '<resources><attr name="lStar" format="float"/>'
          '<public type="attr" name="lStar" id="%s"/></resources>\n' % LSTAR_ID)
    apk = os.path.join(d, "lstar.apk")
    run("aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
        "-S", os.path.join(d, "res"), "-F", apk)
    return apk


def aapt(framework, libs):
    gen = fresh(os.path.join(T, "generated-sources/aapt"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", framework, "-I", lstar_apk(), "-J", gen,
           "-F", os.path.join(T, "resources.ap_"), "--output-text-symbols", T,
           "--extra-packages", ":".join(EXTRA_PACKAGES)]
    for _, res in RES:
        cmd += ["-S", os.path.join(ROOT, res)]
    for _, d in libs:
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    run(*cmd)
    # One R per AAR package, holding that AAR's symbols with the ids aapt gave them, compiled
    # here so that kotlinc does not see these packages as sources.
    aar_r = fresh(os.path.join(T, "aar-r"))
    ids = {}
    with open(os.path.join(T, "R.txt")) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            ids[(rtype, name)] = (kind, value)
    for package, d in libs:
        symbols = os.path.join(d, "R.txt")
        if package in EXTRA_PACKAGES or not os.path.exists(symbols):
            continue
        classes = {}
        with open(symbols) as f:
            for line in f:
                parts = line.split(" ", 3)
                if len(parts) == 4 and (parts[1], parts[2]) in ids:
                    kind, value = ids[(parts[1], parts[2])]
                    field = "public static %s %s = %s;" % (kind, parts[2], value)
                    classes.setdefault(parts[1], []).append(field)
        if classes:
            body = "".join("  public static final class %s {\n    %s\n  }\n" % (t, "\n    ".join(f))
                           for t, f in sorted(classes.items()))
            write(os.path.join(aar_r, package.replace(".", "/"), "R.java"),
                  "package %s;\n\npublic final class R {\n%s}\n" % (package, body))
    sources = [os.path.join(d, f) for d, _, fs in os.walk(aar_r) for f in fs]
    run("javac", "-nowarn", "--release", "17", "-d", os.path.join(T, "classes"), *sources)


def stage_sources():
    staged = os.path.join(T, "staged-src")
    shutil.rmtree(staged, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, "src/main/java"), staged)
    for path in os.environ.get("EXCLUDED_SOURCES", "").split():
        os.remove(os.path.join(staged, path))


# ---- data binding ------------------------------------------------------------------------------

WIDGET_PACKAGES = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                   "TextureView": "android.view", "WebView": "android.webkit"}


def camel(name, upper=False):
    parts = name.split("_")
    text = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return text[:1].upper() + text[1:] if upper else text


def view_type(tag):
    return tag if "." in tag else WIDGET_PACKAGES.get(tag, "android.widget") + "." + tag


def binding_layouts():
    """Layouts in processed data-binding form: a root tagged layout/<name>_0."""
    layouts = {}
    for package, res in RES:
        folder = os.path.join(ROOT, res, "layout")
        for f in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            root = ET.parse(os.path.join(folder, f)).getroot()
            name = f[:-4]
            if root.get(ANDROID + "tag") == "layout/%s_0" % name:
                layouts[name] = (package, root)
    return layouts


def binding_classes(name, package, root, layouts):
    cls = camel(name, True) + "Binding"
    fields, ids, includes = [], [], []
    # a view tagged "binding_N" keeps index N: it holds includes nested below the root
    tags = [int(v.get(ANDROID + "tag")[8:]) for v in root.iter()
            if (v.get(ANDROID + "tag") or "").startswith("binding_")]
    index = max(tags, default=0) + 1

    def visit(view, is_root, parent):
        nonlocal index
        vid = (view.get(ANDROID + "id") or "").split("/")[-1]
        if view.tag == "include":
            layout = view.get("layout").split("/")[-1]
            if vid and layout in layouts:
                fields.append((layouts[layout][0] + ".databinding." + camel(layout, True) + "Binding",
                               camel(vid), index))
                includes.append((layout, index, parent))
                index += 1
            elif vid:
                fields.append(("android.view.View", camel(vid), index))
                ids.append((vid, index))
                index += 1
            return
        tag = view.get(ANDROID + "tag") or ""
        me = 0 if is_root else int(tag[8:]) if tag.startswith("binding_") else None
        if is_root:
            if vid:
                fields.append((view_type(view.tag), camel(vid), 0))
        elif me is not None:
            if vid:
                fields.append((view_type(view.tag), camel(vid), me))
        elif vid:
            fields.append((view_type(view.tag), camel(vid), index))
            ids.append((vid, index))
            index += 1
        for child in view:
            visit(child, False, me)

    visit(root, True, 0)
    for layout, _, parent in includes:
        if parent is None:
            sys.exit("%s: <include> of a binding layout must sit under the root or a view tagged binding_N" % name)
    fields.sort(key=lambda f: f[1])
    pkg = package + ".databinding"
    r = package + ".R"
    params = ", ".join("%s %s" % (t, n) for t, n, _ in fields)
    assigns = "".join("    this.%s = %s;\n" % (n, n) for _, n, _ in fields)
    decls = "".join("  @NonNull\n  public final %s %s;\n\n" % (t, n) for t, n, _ in fields)
    binding = f"""package {pkg};

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/** Generated by build/android.py from layout {name}. */
public abstract class {cls} extends ViewDataBinding {{
{decls}  protected {cls}(Object _bindingComponent, View _root, int _localFieldCount{", " + params if params else ""}) {{
    super(_bindingComponent, _root, _localFieldCount);
{assigns}  }}

  @NonNull
  public static {cls} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {{
    return ViewDataBinding.<{cls}>inflateInternal(inflater, {r}.layout.{name}, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }}

  @NonNull
  public static {cls} inflate(@NonNull LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {cls} bind(@NonNull View view) {{
    return ({cls}) bind(DataBindingUtil.getDefaultComponent(), view, {r}.layout.{name});
  }}
}}
"""
    count = index
    include_setup = "        sIncludes = null;\n"
    if includes:
        include_setup = "        sIncludes = new ViewDataBinding.IncludedLayouts(%d);\n" % count
        for parent in sorted({p for _, _, p in includes}):
            mine = [(l, i) for l, i, p in includes if p == parent]
            include_setup += ("        sIncludes.setIncludes(%d, new String[] {%s}, new int[] {%s}, new int[] {%s});\n"
                              % (parent, ", ".join('"%s"' % l for l, _ in mine),
                                 ", ".join(str(i) for _, i in mine),
                                 ", ".join("%s.layout.%s" % (layouts[l][0] + ".R", l) for l, _ in mine)))
    puts = "".join("        sViewsWithIds.put(%s.id.%s, %d);\n" % (r, v, i) for v, i in ids)
    args = "".join("\n            , (%s) bindings[%d]" % (t, i) for t, _, i in fields)
    impl = f"""package {pkg};

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Generated by build/android.py from layout {name}: looks the views up once, binds no expressions. */
public class {cls}Impl extends {cls} {{
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {{
{include_setup}        sViewsWithIds = new SparseIntArray();
{puts}    }}

    public {cls}Impl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {{
        this(bindingComponent, root, mapBindings(bindingComponent, root, {count}, sIncludes, sViewsWithIds));
    }}

    private {cls}Impl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {{
        super(bindingComponent, root, 0{args});
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }}

    @Override
    public void invalidateAll() {{
        synchronized (this) {{
            mDirtyFlags = 0x1L;
        }}
        requestRebind();
    }}

    @Override
    public boolean hasPendingBindings() {{
        synchronized (this) {{
            return mDirtyFlags != 0;
        }}
    }}

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {{
        return true;
    }}

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {{
        return false;
    }}

    @Override
    protected void executeBindings() {{
        synchronized (this) {{
            mDirtyFlags = 0;
        }}
    }}

    private long mDirtyFlags = 0xffffffffffffffffL;
}}
"""
    return pkg, cls, binding, impl


def mapper(package, layouts):
    """A module's DataBinderMapperImpl, as AGP generates it for modules other than lib_main."""
    cases = "".join('      if ("layout/%s_0".equals(tag)) return new %s.databinding.%sBindingImpl(component, view);\n'
                    % (n, package, camel(n, True)) for n in layouts)
    ids = "".join('    if ("layout/%s_0".equals(tag)) return %s.R.layout.%s;\n' % (n, package, n) for n in layouts)
    return f"""package {package};

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Generated by build/android.py: maps this module's binding layouts to their classes. */
public class DataBinderMapperImpl extends DataBinderMapper {{
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {{
    Object tag = view.getTag();
    if (tag == null) return null;
{cases}    return null;
  }}

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {{
    return null;
  }}

  @Override
  public int getLayoutId(String tag) {{
{ids}    return 0;
  }}

  @Override
  public String convertBrIdToString(int localId) {{
    return localId == 0 ? "_all" : localId == 1 ? "viewModel" : null;
  }}
}}
"""


def databinding():
    gen = fresh(os.path.join(T, "generated-sources/databinding"))
    layouts = binding_layouts()
    given = os.path.join(ROOT, "src/main/java")
    modules = {m: [] for m in MAPPER_MODULES}
    for name, (package, root) in layouts.items():
        pkg, cls, binding, impl = binding_classes(name, package, root, layouts)
        folder = pkg.replace(".", "/")
        if not os.path.exists(os.path.join(given, folder, cls + ".java")):
            write(os.path.join(gen, folder, cls + ".java"), binding)
            write(os.path.join(gen, folder, cls + "Impl.java"), impl)
        if package != "com.example.lib_main":
            modules.setdefault(package, []).append(name)
    for package, names in modules.items():
        write(os.path.join(gen, package.replace(".", "/"), "DataBinderMapperImpl.java"), mapper(package, names))
    adds = "".join("    addMapper(new %s.DataBinderMapperImpl());\n" % p
                   for p in ["com.example.lib_main"] + [m for m in modules if m not in MAPPER_MODULES])
    write(os.path.join(gen, "androidx/databinding/DataBinderMapperImpl.java"), f"""package androidx.databinding;

/** Generated by build/android.py: the app's mapper, which DataBindingUtil instantiates by name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {{
  DataBinderMapperImpl() {{
{adds}  }}
}}
""")
    write(os.path.join(gen, "androidx/databinding/DataBindingComponent.java"),
          "package androidx.databinding;\n\n/** Generated by build/android.py: no binding adapters need a component. */\n"
          "public interface DataBindingComponent {\n}\n")
    write(os.path.join(gen, "androidx/databinding/library/baseAdapters/BR.java"),
          "package androidx.databinding.library.baseAdapters;\n\n/** Generated by build/android.py: binding variable ids. */\n"
          "public class BR {\n  public static final int _all = 0;\n\n  public static final int viewModel = 1;\n}\n")


def main():
    libs = unpack_aars()
    aapt(sys.argv[1], libs)
    stage_sources()
    databinding()


if __name__ == "__main__":
    main()
