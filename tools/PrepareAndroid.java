import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build step for Maven without the Android Gradle plugin. Run at generate-sources by
 * exec-maven-plugin as a single-file Java program: {@code java tools/PrepareAndroid.java key=value...}.
 *
 * <ol>
 *   <li>Unpacks every AAR named in the class-path files that dependency:build-classpath wrote (in
 *       Maven's resolution order) to {@code work/main/NN-name/} (or {@code work/test/...}) and
 *       copies the classes of each {@code classes.jar} and {@code libs/*.jar} into the main (or
 *       test) output directory, where javac and surefire see them.
 *   <li>Runs Debian's aapt over the app's res/ and every AAR's res/ (app first: the leftmost -S
 *       wins): R.java with final ids for the app package and for every library package that has
 *       resources (--extra-packages, library code reads its own R), and the resource APK that
 *       Robolectric loads (test_config.properties: android_resource_apk).
 * </ol>
 *
 * Keys: mainAars, testAars (files with path-separated AAR paths), work, classes, testClasses,
 * manifest, res, assets (optional), framework, rOut, apk, aapt (default "aapt").
 */
public class PrepareAndroid {
  private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

  public static void main(String[] args) throws Exception {
    Map<String, String> opt = new LinkedHashMap<>();
    for (String a : args) {
      int eq = a.indexOf('=');
      if (eq < 0) throw new IllegalArgumentException("expected key=value: " + a);
      opt.put(a.substring(0, eq), a.substring(eq + 1));
    }
    Path work = Paths.get(req(opt, "work"));
    deleteTree(work.resolve("main"));
    deleteTree(work.resolve("test"));

    List<Path> mainLibs =
        unpackAll(readPathList(req(opt, "mainAars")), work.resolve("main"), Paths.get(req(opt, "classes")));
    if (opt.containsKey("testAars")) {
      unpackAll(readPathList(opt.get("testAars")), work.resolve("test"), Paths.get(req(opt, "testClasses")));
    }

    List<String> cmd = new ArrayList<>();
    cmd.add(opt.getOrDefault("aapt", "aapt"));
    cmd.add("package");
    cmd.add("-f"); // overwrite the APK
    cmd.add("-m"); // R.java in package directories under -J
    cmd.add("--auto-add-overlay"); // take resources that only a later -S has
    cmd.add("-M");
    cmd.add(req(opt, "manifest"));
    cmd.add("-I");
    cmd.add(req(opt, "framework"));
    cmd.add("-S");
    cmd.add(req(opt, "res"));
    TreeSet<String> extraPackages = new TreeSet<>();
    List<String> assetDirs = new ArrayList<>();
    String appAssets = opt.get("assets");
    if (appAssets != null && !appAssets.isEmpty() && Files.isDirectory(Paths.get(appAssets))) {
      assetDirs.add(appAssets);
    }
    for (Path lib : mainLibs) {
      Path res = lib.resolve("res");
      if (nonEmptyDir(res)) {
        cmd.add("-S");
        cmd.add(res.toString());
      }
      if (nonEmptyDir(lib.resolve("assets"))) assetDirs.add(lib.resolve("assets").toString());
      Path rTxt = lib.resolve("R.txt");
      boolean hasSymbols = !Files.exists(rTxt) || Files.size(rTxt) > 0;
      Path manifest = lib.resolve("AndroidManifest.xml");
      if (hasSymbols && Files.exists(manifest)) {
        Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (m.find()) extraPackages.add(m.group(1));
      }
    }
    for (String a : assetDirs) {
      cmd.add("-A");
      cmd.add(a);
    }
    Path rOut = Paths.get(req(opt, "rOut"));
    deleteTree(rOut);
    Files.createDirectories(rOut);
    cmd.add("-J");
    cmd.add(rOut.toString());
    if (!extraPackages.isEmpty()) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", extraPackages));
    }
    Path apk = Paths.get(req(opt, "apk"));
    Files.createDirectories(apk.toAbsolutePath().getParent());
    cmd.add("-F");
    cmd.add(apk.toString());

    Path log = work.resolve("aapt.log");
    StringBuilder shown = new StringBuilder();
    for (String c : cmd) shown.append(c.startsWith("-") && shown.length() > 0 ? " \\\n  " : " ").append(c);
    Files.write(work.resolve("aapt-command.txt"), (shown.toString().trim() + "\n").getBytes(StandardCharsets.UTF_8));
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    } catch (IOException e) {
      throw new IllegalStateException(
          "cannot run " + cmd.get(0) + " (apt-get install aapt android-framework-res)", e);
    }
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.write(Files.readAllBytes(log));
      System.err.println("aapt failed with exit code " + rc + "; command in " + work.resolve("aapt-command.txt"));
      System.exit(rc);
    }
  }

  private static String req(Map<String, String> opt, String key) {
    String v = opt.get(key);
    if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + key + "=...");
    return v;
  }

  private static List<Path> readPathList(String listFile) throws IOException {
    String text = new String(Files.readAllBytes(Paths.get(listFile)), StandardCharsets.UTF_8).trim();
    List<Path> out = new ArrayList<>();
    if (text.isEmpty()) return out;
    for (String s : text.split(Pattern.quote(File.pathSeparator))) {
      if (!s.trim().isEmpty()) out.add(Paths.get(s.trim()));
    }
    return out;
  }

  /** Unpacks each AAR to its own folder (NN- keeps same-named AARs apart) and its classes to classesDir. */
  private static List<Path> unpackAll(List<Path> aars, Path into, Path classesDir) throws IOException {
    List<Path> dirs = new ArrayList<>();
    Files.createDirectories(classesDir);
    int n = 0;
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = into.resolve(String.format("%02d-%s", n++, name));
      Files.createDirectories(dir);
      try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
          String entry = e.getName();
          if (e.isDirectory()) continue;
          if (entry.equals("classes.jar") || (entry.startsWith("libs/") && entry.endsWith(".jar"))) {
            extractClasses(zin, classesDir);
          } else {
            copyTo(zin, safeResolve(dir, entry));
          }
        }
      }
      dirs.add(dir);
    }
    return dirs;
  }

  private static void extractClasses(InputStream jar, Path classesDir) throws IOException {
    ZipInputStream zin = new ZipInputStream(jar); // not closed: that would close the outer AAR stream
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
      copyTo(zin, safeResolve(classesDir, e.getName()));
    }
  }

  private static void copyTo(InputStream in, Path target) throws IOException {
    Files.createDirectories(target.getParent());
    try (OutputStream out = Files.newOutputStream(target)) {
      byte[] buf = new byte[65536];
      for (int r; (r = in.read(buf)) != -1; ) out.write(buf, 0, r);
    }
  }

  private static Path safeResolve(Path dir, String entry) {
    Path p = dir.resolve(entry).normalize();
    if (!p.startsWith(dir.normalize())) throw new IllegalStateException("bad zip entry " + entry);
    return p;
  }

  private static boolean nonEmptyDir(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    try (Stream<Path> s = Files.list(dir)) {
      return s.findAny().isPresent();
    }
  }

  private static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }
}
