/*
 * Unpacks every .aar in the aar folder, merges its classes.jar and libs jars into the classes
 * folder, rewrites its values resources into a form aapt accepts, and then compiles the app's
 * resources with all the aar resource folders in a single aapt run. main builds the aapt command
 * line at the start and, for each aar, appends a -S folder when the aar has a res folder. It also
 * appends the aar's manifest package to --extra-packages when the aar has a non-empty R.txt.
 * fixValues must run on a res folder before aapt reads it, because it rewrites files in place and
 * may add values/referenced_ids.xml.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by Maven (no Android Gradle plugin here): unpacks each aar that
 * copy-dependencies left in the aar folder, puts its classes.jar and libs/*.jar contents into the
 * classes folder, and compiles the app's and the aars' resources with Debian's aapt into R sources
 * and a resource apk for Robolectric.
 *
 * Arguments: aarDir classesDir manifest resDir assetsDir generatedSourcesDir apkOut frameworkApk
 * extraPackages
 */
public class AarResources {
    /**
     * Matches a self-closing id tag such as <id name="title"/>, which fixValues rewrites to <item
     * type="id" name="title"/>.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Captures the head of an android: attr so that the format after it can be dropped: <attr
     * name="android:text" format="string"/> becomes <attr name="android:text"/>.
     */
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
    /**
     * Handles the same case with format written before name: <attr format="string"
     * name="android:text"/> becomes <attr name="android:text"/>.
     */
    private static final Pattern FORMAT_ANDROID_ATTR =
            Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)");
    private static final Pattern ID_REFERENCE = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"");
    /**
     * Matches the type-before-name order, which is the form written by the ID_TAG rewrite.
     */
    private static final Pattern DECLARED_ID = Pattern.compile("type=\"id\"\\s+name=\"([^\"]+)\"");
    private static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]);
        Path classesDir = Paths.get(args[1]);
        // The arguments used here are args[2] manifest, args[7] framework apk as include, args[3]
        // app res, args[4] assets, args[5] R source folder and args[6] apk output. -m creates
        // package folders under -J, and -f overwrites existing output.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", args[2], "-I", args[7], "-S", args[3], "-A", args[4], "-J", args[5], "-F", args[6]));
        // args[8] starts the colon-separated package list, and each qualifying aar adds ":" plus
        // its package.
        StringBuilder extraPackages = new StringBuilder(args[8]);
        Files.createDirectories(classesDir);
        Files.createDirectories(Paths.get(args[5]));

        List<Path> aars;
        try (Stream<Path> files = Files.list(aarDir)) {
            // Sorting fixes the order in which aars are unpacked and their -S folders are added,
            // so repeated builds give the same command.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example, aar/foo-1.0.aar is unpacked into aar/foo-1.0 next to it.
            Path out = aarDir.resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(Files.newInputStream(aar), out);
            Path jar = out.resolve("classes.jar");
            if (Files.exists(jar)) {
                // All aars unpack into one classes folder, so an entry path that appears in two
                // jars keeps the copy from the one unpacked later.
                unzip(Files.newInputStream(jar), classesDir);
            }
            Path libs = out.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> libJars = Files.list(libs)) {
                    for (Path lib : (Iterable<Path>) libJars::iterator) {
                        unzip(Files.newInputStream(lib), classesDir);
                    }
                }
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // This runs before the folder is handed to aapt, because it edits the aar's files
                // on disk.
                fixValues(res);
                command.add("-S");
                command.add(res.toString());
            }
            Path rTxt = out.resolve("R.txt");
            // A missing or empty R.txt means the aar defines no resources, so it gets no R class
            // through --extra-packages. Otherwise, its package is read from the aar's own
            // manifest.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = MANIFEST_PACKAGE.matcher(read(out.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    extraPackages.append(':').append(m.group(1));
                }
            }
        }
        command.add("--extra-packages");
        command.add(extraPackages.toString());

        // inheritIO sends aapt's messages to the build log, and a non-zero exit code stops the
        // build with an exception.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        int code = aapt.waitFor();
        if (code != 0) {
            throw new IllegalStateException("aapt failed with exit code " + code);
        }
    }

    /**
     * aapt 10 reads older resource syntax only: bare id tags become items, android: attributes
     * lose their redefined format, and ids the layouts reference are declared up front.
     */
    private static void fixValues(Path res) throws IOException {
        Set<String> referenced = new TreeSet<>();
        Set<String> declared = new TreeSet<>();
        List<Path> xmlFiles;
        try (Stream<Path> files = Files.walk(res)) {
            xmlFiles = files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmlFiles) {
            String text = read(xml);
            // This covers every qualified values folder as well, such as values-v21 or values-de.
            if (xml.getParent().getFileName().toString().startsWith("values")) {
                String fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                fixed = ANDROID_ATTR_FORMAT.matcher(fixed).replaceAll("$1");
                fixed = FORMAT_ANDROID_ATTR.matcher(fixed).replaceAll("<attr $1");
                // A file is written back only when a pattern changed it.
                if (!fixed.equals(text)) {
                    Files.write(xml, fixed.getBytes(StandardCharsets.UTF_8));
                }
                // Ids are read from the rewritten text, so bare id tags converted just above count
                // as declared.
                Matcher m = DECLARED_ID.matcher(fixed);
                while (m.find()) {
                    declared.add(m.group(1));
                }
            } else {
                // Files outside values folders, such as layouts, are only scanned for references
                // and are never changed.
                Matcher m = ID_REFERENCE.matcher(text);
                while (m.find()) {
                    referenced.add(m.group(1));
                }
            }
        }
        // For example, a layout using "@id/title" with no matching declaration in any values file
        // leaves title here. It is then written to values/referenced_ids.xml.
        referenced.removeAll(declared);
        if (!referenced.isEmpty()) {
            StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            // The TreeSet writes the ids in sorted order, once each.
            for (String id : referenced) {
                ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            }
            Files.createDirectories(res.resolve("values"));
            Files.write(res.resolve("values/referenced_ids.xml"),
                    ids.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void unzip(InputStream in, Path target) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Normalizing and then checking startsWith skips entries such as ../x that would
                // land outside the target folder.
                Path file = target.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !file.startsWith(target)) {
                    continue;
                }
                Files.createDirectories(file.getParent());
                // Files.copy reads only the current entry from the zip stream and replaces any
                // file already at that path.
                Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
