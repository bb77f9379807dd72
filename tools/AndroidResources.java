/*
 * The build's resource step, run by Maven (exec-maven-plugin) before compiling:
 * unpacks the AARs listed by maven-dependency-plugin, pins the committed R ids in a public.xml,
 * runs Debian's aapt over src/main/res and the AARs' resources, writes the libraries' R classes
 * and Robolectric's test_config.properties.
 * Usage: java tools/AndroidResources.java <basedir> <buildDir>
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Prepares Android resources so a plain Java build can compile and test the app. main unpacks each
 * listed AAR, collects the resource names that the resource folders define, and pins the committed
 * R classes' ids into a generated public.xml and ids.xml. It then runs aapt once over the app, the
 * pins and the AARs, and writes R classes for the libraries from aapt's final symbol table. The
 * order matters: the pins need the names found in the unpacked AARs, and the library R classes
 * need the R.txt that aapt writes. The output folders this run produces are cleared before they
 * are rewritten.
 */
public class AndroidResources {
    static final String APP_PACKAGE = "com.solmevio.clotheschanger";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // the committed R classes: compiled as they are, and their ids pinned
    static final List<String> COMMITTED = List.of(
            "src/main/java/com/solmevio/clotheschanger/R.java", "src/main/java/androidx/cardview/R.java");
    /**
     * These are folder types in which each file defines one resource named after the file; a
     * values folder is parsed tag by tag instead, and any other folder adds only the @+id names
     * found in its XML.
     */
    static final Set<String> FILE_TYPES = Set.of("anim", "animator", "drawable", "font", "interpolator",
            "layout", "menu", "mipmap", "raw", "xml", "color");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), build = Paths.get(args[1]);
        Path work = build.resolve("android");
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        Path gen = build.resolve("generated-sources/aapt");
        // Both trees are rebuilt from scratch on each run, so an AAR that is dropped from the
        // dependency lists leaves no resources or R source behind.
        deleteTree(work.resolve("aars"));
        deleteTree(gen);
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        List<Path> libs = new ArrayList<>();
        // Each list file holds AAR paths joined by the platform path separator. Main-scope AARs
        // put their classes with the app's classes and test-scope ones with the test classes; a
        // missing list file skips that scope.
        for (String[] scope : new String[][]{{"aar-main.txt", "main"}, {"aar-test.txt", "test"}}) {
            Path list = work.resolve(scope[0]);
            if (!Files.exists(list)) continue;
            for (String aar : Files.readString(list).trim().split(File.pathSeparator)) {
                if (aar.isBlank()) continue;
                // The AAR's file name without .aar names its folder, so cardview.aar unpacks to
                // aars/cardview.
                String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = work.resolve("aars").resolve(name);
                unpackAar(Paths.get(aar), dir, scope[1].equals("main") ? classes : testClasses);
                libs.add(dir);
                // The app's res stays first in resDirs, because the aapt command below passes the
                // first entry on its own, ahead of the pins.
                if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            }
        }
        // the AARs' own resources are defined names; the app's committed R decides their ids
        Map<String, String> defined = definedResources(resDirs);
        Path pins = work.resolve("pins");
        deleteTree(pins);
        Files.createDirectories(pins.resolve("values"));
        writePublicXml(base, defined, libs, pins.resolve("values/public.xml"), pins.resolve("values/ids.xml"));

        Path symbols = work.resolve("symbols"), scratch = work.resolve("scratch");
        deleteTree(symbols);
        deleteTree(scratch);
        Files.createDirectories(symbols);
        Files.createDirectories(scratch);
        Path apk = build.resolve("android/resources.apk");
        // aapt gets the app's res, then the pins folder, then each AAR's res; --auto-add-overlay
        // lets the later folders add resources the earlier ones lack, and --output-text-symbols
        // writes the R.txt that is read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-F", apk.toString(), "-J", scratch.toString(), "--output-text-symbols", symbols.toString(),
                "-S", resDirs.get(0).toString(), "-S", pins.toString()));
        for (Path res : resDirs.subList(1, resDirs.size())) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before any library R class or test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> values = new HashMap<>(); // "type name" -> value of the final table
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // An R.txt line reads like "int drawable icon 0x7f020000"; the split limit of 4 keeps
            // a styleable array such as "int[] styleable View { 0x0101, 0x0102 }" whole as its
            // value, which stays valid Java when it is written back.
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
        }
        // The set is seeded with the packages whose R classes are committed, so no second R is
        // generated for them; add returns false for a package already met, so only the first AAR
        // naming a package writes it.
        Set<String> written = new HashSet<>(Set.of(APP_PACKAGE, "androidx.cardview"));
        for (Path lib : libs) {
            Path manifest = lib.resolve("AndroidManifest.xml"), rTxt = lib.resolve("R.txt");
            // An AAR without a manifest or an R.txt gets no R class.
            if (!Files.exists(manifest) || !Files.exists(rTxt)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!m.find() || !written.add(m.group(1))) continue;
            writeLibraryR(m.group(1), Files.readAllLines(rTxt), values, gen);
        }

        // Robolectric reads this file from the test classpath to find the manifest, the packaged
        // resources and the package of R.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Copies an AAR's code into classesOut and the parts aapt needs (res, R.txt, manifest) into
     * dir, skipping everything else. Classes overwrite existing files, so when two AARs hold the
     * same class the one unpacked last wins.
     */
    static void unpackAar(Path aar, Path dir, Path classesOut) throws IOException {
        Files.createDirectories(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // Kotlin finds top-level functions through META-INF/*.kotlin_module
                            if (c.isDirectory() || (c.getName().startsWith("META-INF/") && !c.getName().endsWith(".kotlin_module"))) continue;
                            Path out = classesOut.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] bytes = zip.getInputStream(e).readAllBytes();
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // aapt1 refuses aapt2's short id form
                        String text = new String(bytes, StandardCharsets.UTF_8)
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        bytes = text.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, bytes);
                }
            }
        }
    }

    /** "type name_with_underscores" -> the name as the resources spell it (dots kept). */
    static Map<String, String> definedResources(List<Path> resDirs) throws IOException {
        // Keys use R's field spelling so that committed R fields can be looked up: the style
        // Theme.Base is stored under the key "style Theme_Base" with the value "Theme.Base". A
        // later file overwrites an earlier one that has the same key.
        Map<String, String> defined = new HashMap<>();
        Pattern valueTag = Pattern.compile("<(string|color|dimen|style|attr|bool|integer|array|string-array|plurals|declare-styleable|item)\\b([^>]*?)name=\"([^\"]+)\"");
        Pattern itemType = Pattern.compile("type=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        for (Path res : resDirs) {
            try (Stream<Path> files = Files.walk(res)) {
                for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String folder = f.getParent().getFileName().toString();
                    // The type is the folder name before any qualifier, so drawable-hdpi gives
                    // drawable and values-v21 gives values.
                    String type = folder.split("-")[0];
                    // Only XML is read; other files, such as pictures, still define a name through
                    // their folder but contribute no ids.
                    String text = f.toString().endsWith(".xml") ? Files.readString(f) : "";
                    if (type.equals("values")) {
                        Matcher m = valueTag.matcher(text);
                        while (m.find()) {
                            String t = m.group(1);
                            // An item defines a resource of the type given in its type attribute,
                            // so <item type="id" name="x"/> gives "id x"; an item without that
                            // attribute, as inside a style, is skipped.
                            if (t.equals("item")) {
                                Matcher it = itemType.matcher(m.group(2));
                                if (!it.find()) continue;
                                t = it.group(1);
                            }
                            if (t.equals("string-array")) t = "array";
                            // Styleables are not pinned, just as writePublicXml skips the
                            // styleable class; the pattern still finds their nested attr tags as
                            // attrs.
                            if (t.equals("declare-styleable")) continue;
                            defined.put(t + " " + m.group(3).replace('.', '_'), m.group(3));
                        }
                    } else if (FILE_TYPES.contains(type)) {
                        // Strips the extension, and the .9 of a nine-patch, so btn.9.png and
                        // btn.xml both give btn.
                        String name = f.getFileName().toString().replaceAll("(\\.9)?\\.[^.]+$", "");
                        defined.put(type + " " + name, name);
                    }
                    // Ids created with @+id/ in any XML file, layouts included, are defined as
                    // well.
                    Matcher ids = newId.matcher(text);
                    while (ids.find()) defined.put("id " + ids.group(1), ids.group(1));
                }
            }
        }
        return defined;
    }

    /**
     * Gives each committed R field that some resource folder defines a public entry with its
     * committed id, so aapt assigns those resources the ids the committed classes already hold. A
     * committed field that no folder defines gets no entry, though its type byte still counts as
     * used.
     */
    static void writePublicXml(Path base, Map<String, String> defined, List<Path> libs, Path publicXml, Path idsXml)
            throws IOException {
        // Matches each nested class of a committed R up to a closing brace indented by four
        // spaces, so the R files must keep that layout; the field pattern reads only decimal ints.
        Pattern cls = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
        Pattern field = Pattern.compile("public static int (\\w+) = (\\d+);");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Set<Integer> usedTypes = new TreeSet<>();
        for (String r : COMMITTED) {
            Matcher c = cls.matcher(Files.readString(base.resolve(r)));
            while (c.find()) {
                String type = c.group(1);
                if (type.equals("styleable")) continue;
                Matcher f = field.matcher(c.group(2));
                while (f.find()) {
                    int id = Integer.parseInt(f.group(2));
                    // Bits 16 to 23 of an id are its type byte, so 0x7f040012 gives 0x04; the byte
                    // is recorded before the name check, so new types below never take it.
                    usedTypes.add((id >> 16) & 0xff);
                    String name = defined.get(type + " " + f.group(1));
                    if (name == null) continue;
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    // Pinned ids are also written to ids.xml as id items, which declares each one
                    // as a values resource.
                    if (type.equals("id")) ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
            }
        }
        // types that only the AARs bring get the lowest free type ids, from 0x02 up
        Set<String> committedTypes = Set.of("attr", "color", "dimen", "drawable", "font", "id", "layout",
                "mipmap", "raw", "string", "style", "xml");
        Map<String, String> firstOfType = new TreeMap<>();
        for (Map.Entry<String, String> e : defined.entrySet()) {
            String type = e.getKey().split(" ")[0];
            // For each type outside the committed list, only the alphabetically smallest name is
            // kept; pinning that one resource at entry 0 fixes the type id that aapt gives the
            // whole type.
            if (!committedTypes.contains(type)) firstOfType.merge(type, e.getValue(), (a, b) -> a.compareTo(b) <= 0 ? a : b);
        }
        // The TreeMap hands out ids in type-name order: with type bytes 1 to 4 in use, the first
        // such type gets 0x7f050000 and the next gets 0x7f060000.
        int next = 2;
        for (Map.Entry<String, String> e : firstOfType.entrySet()) {
            while (usedTypes.contains(next)) next++;
            usedTypes.add(next);
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", e.getKey(), e.getValue(), next));
        }
        Files.writeString(publicXml, pub.append("</resources>\n").toString());
        Files.writeString(idsXml, ids.append("</resources>\n").toString());
    }

    /**
     * Builds a library's R from its own R.txt names but from the final table's values, so its ids
     * match the packaged resources, and names absent from that table are dropped. Fields are not
     * final: the entry "int string app_name 0x7f0b0001" becomes "public static int app_name =
     * <final value>;" in class string.
     */
    static void writeLibraryR(String pkg, List<String> rTxt, Map<String, String> values, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rTxt) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String value = values.get(f[1] + " " + f[2]);
            if (value == null) continue;
            types.computeIfAbsent(f[1], t -> new StringBuilder())
                    .append("    public static ").append(f[0]).append(' ').append(f[2]).append(" = ")
                    .append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap writes the nested classes sorted by type name.
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n").toString());
    }

    /**
     * Reverse path order puts each file before the folder that holds it, so every folder is empty
     * by the time it is deleted; a missing folder is left as it is.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
