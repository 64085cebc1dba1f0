/*
 * Turns the app's AARs into inputs for a plain Java build. In test mode it only copies the classes
 * of test-only AARs. Otherwise it unpacks the main AARs and flattens every jar into one class
 * folder, running the jetifier on jars that still reference android/support/. It then runs aapt
 * over the app's and the AARs' resources and writes R sources and a properties file. unpack
 * records the AAR names in a stamp file, so an unchanged set skips all unzipping. aapt reads each
 * unpacked folder's res, R.txt and AndroidManifest.xml, so unpack must run first.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The Android part of the Maven build, run by antrun as a single-file program:
 * "main" unpacks the app's AARs (classes into target/classes, jetified where they still use the
 * support library), runs Debian's aapt over the app's and the AARs' resources, writes one R per
 * library and the test_config.properties that Robolectric's binary resource mode reads;
 * "test" unpacks the test-only AARs' classes into target/test-classes.
 */
public class AndroidBuild {

    /**
     * Package of the app's own R. It is passed to aapt as the custom package and written to the
     * test config. A library whose manifest names this package gets no R of its own, since aapt
     * already writes that class into gen.
     */
    static final String R_PACKAGE = "com.tm.face";

    public static void main(String[] args) throws Exception {
        // args[0] is the mode and args[1] the project folder; in main mode args[2] is the
        // framework file given to aapt's -I. Every output path hangs off base/target.
        File base = new File(args[1]).getAbsoluteFile();
        File target = new File(base, "target");
        if (args[0].equals("test")) {
            // Keeps only the AARs in aar/test that have no same-named file in aar/main, because
            // the main ones are already in classes. The separate aar/x-test stamp keeps the two
            // sets from resetting each other.
            List<File> aars = aars(new File(target, "aar/test"), new File(target, "aar/main"));
            unpack(aars, new File(target, "aar/x-test"), new File(target, "test-classes"), target);
            return;
        }
        File classes = new File(target, "classes");
        // A null exclude keeps every main AAR.
        List<File> aars = aars(new File(target, "aar/main"), null);
        List<File> unpacked = unpack(aars, new File(target, "aar/x"), classes, target);
        // The unpacked folders come back in sorted AAR order, and that order becomes the order of
        // the AAR -S folders handed to aapt.
        aapt(args[2], base, target, unpacked);
    }

    /** The AARs in dir, less those that also stand in exclude. */
    static List<File> aars(File dir, File exclude) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when dir is missing or unreadable; that gives an empty list
        // rather than an error.
        File[] files = dir.listFiles((d, n) -> n.endsWith(".aar"));
        if (files == null)
            return list;
        for (File f : files) {
            // Exclusion compares file names only: aar/test/x.aar is dropped whenever
            // aar/main/x.aar exists.
            if (exclude == null || !new File(exclude, f.getName()).exists())
                list.add(f);
        }
        // Sorting by path gives the same stamp text and the same aapt folder order on every run,
        // whatever order the file system lists.
        Collections.sort(list);
        return list;
    }

    /** Unzips each AAR once and copies its jars' classes into classesDir; a changed set starts afresh. */
    static List<File> unpack(List<File> aars, File xDir, File classesDir, File target) throws Exception {
        // The stamp is the names joined by newlines, so a.aar and b.aar give "a.aar\nb.aar\n".
        // Adding, removing or renaming any AAR changes it.
        StringBuilder names = new StringBuilder();
        for (File aar : aars)
            names.append(aar.getName()).append('\n');
        File stamp = new File(xDir, "stamp.txt");
        List<File> out = new ArrayList<>();
        for (File aar : aars)
            out.add(new File(xDir, aar.getName().replace(".aar", "")));
        if (stamp.exists() && new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).equals(names.toString()))
            return out;
        // Classes of an AAR set that changed would stay behind, so both folders start empty.
        delete(xDir);
        delete(classesDir);
        // The processor is created only when some jar needs rewriting, at most once per run, and
        // is reused for later jars.
        Processor jetifier = null;
        for (int i = 0; i < aars.size(); i++) {
            File dir = out.get(i);
            unzip(aars.get(i), dir);
            List<File> jars = new ArrayList<>();
            // classes.jar is listed even if absent; the exists check below skips it, just as it
            // skips any missing jar under libs.
            jars.add(new File(dir, "classes.jar"));
            File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null)
                Collections.addAll(jars, libs);
            // AARs whose file name starts with androidx. or com.google.android.material. are never
            // scanned or jetified.
            boolean androidx = dir.getName().startsWith("androidx.") || dir.getName().startsWith("com.google.android.material.");
            for (File jar : jars) {
                if (!jar.exists())
                    continue;
                if (!androidx && usesSupportLibrary(jar)) {
                    if (jetifier == null)
                        jetifier = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                                false, false, true, false, true, null);
                    // The rewritten jar sits beside the original, so libs/x.jar gives
                    // libs/x-jetified.jar, and only the rewritten classes are copied.
                    File jetified = new File(jar.getPath().replace(".jar", "-jetified.jar"));
                    jetifier.transform2(Collections.singleton(new FileMapping(jar, jetified)), true, false);
                    jar = jetified;
                }
                // All jars unzip into one folder with REPLACE_EXISTING, so a class present in two
                // jars keeps the copy written last.
                unzipClasses(jar, classesDir);
            }
            // lifecycle 2.3 and savedstate 1.1 declare ids in aapt2's short form only.
            File values = new File(dir, "res/values/values.xml");
            if (values.exists()) {
                String text = new String(Files.readAllBytes(values.toPath()), StandardCharsets.UTF_8);
                // Only the opening text changes: <id name="a"/> becomes <item type="id"
                // name="a"/>, and the self-closing end still fits.
                Files.write(values.toPath(), text.replaceAll("<id name=", "<item type=\"id\" name=").getBytes(StandardCharsets.UTF_8));
            }
        }
        // The stamp is written last, so a run that fails partway leaves no matching stamp, and the
        // next run unpacks again from scratch.
        Files.write(stamp.toPath(), names.toString().getBytes(StandardCharsets.UTF_8));
        return out;
    }

    /**
     * Scans the raw bytes of each .class entry for the text android/support/ and stops at the
     * first hit. ISO-8859-1 maps each byte to one char, so ASCII class names match byte for byte.
     */
    static boolean usesSupportLibrary(File jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.getName().endsWith(".class"))
                    continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    if (new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/"))
                        return true;
                }
            }
        }
        return false;
    }

    /** aapt over the app's res then every AAR's res; R for the app, then one R per library. */
    static void aapt(String framework, File base, File target, List<File> aars) throws Exception {
        File android = new File(target, "android");
        File gen = new File(target, "generated-sources/aapt");
        android.mkdirs();
        gen.mkdirs();
        File manifest = new File(base, "src/main/AndroidManifest.xml");
        List<String> cmd = new ArrayList<>();
        // -m with -J makes aapt write R.java into gen. The app's res is the first -S folder, ahead
        // of every AAR's.
        Collections.addAll(cmd, "aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.getPath(), "-S", new File(base, "src/main/res").getPath());
        for (File aar : aars) {
            File res = new File(aar, "res");
            String[] children = res.list();
            // An AAR with no res folder, or an empty one, adds no -S.
            if (children != null && children.length > 0)
                Collections.addAll(cmd, "-S", res.getPath());
        }
        Collections.addAll(cmd, "-A", new File(base, "src/main/assets").getPath(), "-I", framework,
                "--min-sdk-version", "21", "--target-sdk-version", "34",
                "--custom-package", R_PACKAGE, "--output-text-symbols", android.getPath(),
                "-J", gen.getPath(), "-F", new File(android, "resources.ap_").getPath());
        // inheritIO sends aapt's output to the build log, and any non-zero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("aapt failed");

        // The merged R.txt holds the final ids of the whole resource set, keyed here by "type
        // name".
        Map<String, String> merged = symbols(new File(android, "R.txt"));
        Map<String, Map<String, String>> byPackage = new TreeMap<>();
        for (File aar : aars) {
            File rTxt = new File(aar, "R.txt");
            File libManifest = new File(aar, "AndroidManifest.xml");
            if (!rTxt.exists() || !libManifest.exists())
                continue;
            // The library package comes from the first package attribute in its manifest. A
            // manifest without one, or one naming the app package, is skipped.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(libManifest.toPath()), StandardCharsets.UTF_8));
            if (!m.find() || m.group(1).equals(R_PACKAGE))
                continue;
            // Two AARs that declare the same package share one map, so their fields merge into a
            // single R.
            Map<String, String> fields = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String key : symbols(rTxt).keySet()) {
                // Only symbols present in the merged table are kept, and they take the merged
                // value rather than the one in the library's R.txt.
                if (merged.containsKey(key))
                    fields.put(key, merged.get(key));
            }
        }
        for (Map.Entry<String, Map<String, String>> pkg : byPackage.entrySet())
            writeR(gen, pkg.getKey(), pkg.getValue());

        File config = new File(target, "test-config/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // The app's source manifest is written as the merged manifest, next to the packaged
        // resources.ap_ that aapt produced.
        String props = "android_merged_manifest=" + manifest.getPath() + "\n"
                + "android_resource_apk=" + new File(android, "resources.ap_").getPath() + "\n"
                + "android_custom_package=" + R_PACKAGE + "\n";
        Files.write(config.toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    /** "type name" → "javaType|value" of an R.txt. */
    static Map<String, String> symbols(File rTxt) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt.toPath(), StandardCharsets.UTF_8)) {
            // An R.txt line reads "javaType type name value", so "int string app_name 0x7f0e0001"
            // maps "string app_name" to "int|0x7f0e0001". The limit of 4 keeps a spaced array
            // value such as "{ 0x1, 0x2 }" whole, and shorter lines are skipped.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4)
                map.put(parts[1] + " " + parts[2], parts[0] + "|" + parts[3]);
        }
        return map;
    }

    static void writeR(File gen, String pkg, Map<String, String> fields) throws IOException {
        // TreeMaps order the nested classes by type and the fields by name, so the same symbols
        // always give the same source.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String[] key = field.getKey().split(" ");
            String[] value = field.getValue().split("\\|", 2);
            // "styleable Foo" with "int[]|{ 0x1, 0x2 }" becomes public static int[] Foo = new
            // int[]{ 0x1, 0x2 }; any other type keeps its value as written.
            types.computeIfAbsent(key[0], k -> new StringBuilder())
                    .append("        public static ").append(value[0]).append(' ').append(key[1])
                    .append(" = ").append(value[0].equals("int[]") ? "new int[]" + value[1] : value[1]).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet())
            src.append("    public static final class ").append(type.getKey()).append(" {\n").append(type.getValue()).append("    }\n");
        src.append("}\n");
        // The file lands in gen under the package's folders, beside the app R that aapt wrote.
        File file = new File(gen, pkg.replace('.', '/') + "/R.java");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), src.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void unzip(File zipFile, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Names are resolved and normalized against dir; a name such as ../x that ends up
                // outside dir is skipped. Directory entries are skipped too, because
                // createDirectories makes the parent folders.
                Path out = dir.toPath().resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !out.startsWith(dir.toPath()))
                    continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzipClasses(File jar, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // META-INF entries are not copied, so no jar's manifest or signature files land in
                // the class folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                    continue;
                Path out = dir.toPath().resolve(entry.getName()).normalize();
                if (!out.startsWith(dir.toPath()))
                    continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void delete(File file) throws IOException {
        if (!file.exists())
            return;
        try (java.util.stream.Stream<Path> walk = Files.walk(file.toPath())) {
            // Reverse path order puts children before their parents, so each folder is already
            // empty when its turn comes.
            walk.sorted(Collections.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
