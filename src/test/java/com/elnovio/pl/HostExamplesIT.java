/*
 * Runs the build-tool plug-ins of the packaged jar inside real hosts. Each test copies an example
 * project from examples/ into a temp folder with cp, runs it there as an external process, and
 * then checks the files it produced. The Maven test first installs the jar and pom under the local
 * repository path given by the localRepository system property. The Gradle test points the example
 * at this checkout's folder. Both need the jar built under target/ and bash, cp, Maven 3.0.5 under
 * target and gradle on the machine.
 */
package com.elnovio.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The build-tool plug-ins in their hosts, on the packaged jar: each example of examples/ is copied to
 * a temp folder and run as the README says.
 */
public class HostExamplesIT {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  /**
   * With the jar in the local repository (as `mvn install` puts it), Maven 3.0.5 runs
   * dump-instructions and generate-metadata on the example bundle project.
   */
  @Test
  public void osgiMojosRunInMaven30() throws Exception {
    // The path follows the repository layout of group, artifact and version, so Maven in the
    // example resolves the platform from this copy.
    Path installed = Paths.get(System.getProperty("localRepository"), "com/elnovio/elnovio-platform/1.0-SNAPSHOT");
    Files.createDirectories(installed);
    Files.copy(Paths.get("target/elnovio-platform-1.0-SNAPSHOT.jar"), installed.resolve("elnovio-platform-1.0-SNAPSHOT.jar"), StandardCopyOption.REPLACE_EXISTING);
    // The project's pom sits beside the jar as its .pom file, which is what Maven reads for the
    // artifact's description.
    Files.copy(Paths.get("pom.xml"), installed.resolve("elnovio-platform-1.0-SNAPSHOT.pom"), StandardCopyOption.REPLACE_EXISTING);
    Path project = copyExample("osgi-maven");

    ProcessBuilder run = new ProcessBuilder("bash", "run.sh");
    // run.sh receives the Maven 3.0.5 install through MAVEN30_HOME.
    run.environment().put("MAVEN30_HOME", new File("target/apache-maven-3.0.5").getAbsolutePath());
    run(run.directory(project.toFile()));

    Properties dumped = new Properties();
    try (InputStream in = Files.newInputStream(project.resolve("bnd.generated"))) {
      dumped.load(in);
    }
    assertEquals("demo.greeter", dumped.getProperty("Bundle-SymbolicName"));
    // The dump keeps the -snapshot instruction as written. The manifest below shows it applied as
    // the qualifier, so 1.2.0 becomes 1.2.0.beta.
    assertEquals("beta", dumped.getProperty("-snapshot"));
    Attributes manifest;
    try (InputStream in = Files.newInputStream(project.resolve("target/classes/META-INF/MANIFEST.MF"))) {
      manifest = new Manifest(in).getMainAttributes();
    }
    assertEquals("1.2.0.beta", manifest.getValue("Bundle-Version"));
    assertEquals("Demo", manifest.getValue("Bundle-Vendor"));
    assertEquals("OSGI-INF/demo.impl.GreeterImpl.xml", manifest.getValue("Service-Component"));
    // The embedded dependency jars follow . in the Bundle-ClassPath, and they are copied into
    // target/classes, as the next assertion checks for one of them.
    assertEquals(".,org.osgi.util.function-1.2.0.jar,osgi.annotation-8.0.1.jar", manifest.getValue("Bundle-ClassPath"));
    assertTrue(Files.isRegularFile(project.resolve("target/classes/org.osgi.util.function-1.2.0.jar")));
    assertTrue(Files.isRegularFile(project.resolve("generated/OSGI-INF/demo.impl.GreeterImpl.xml")));
  }

  /**
   * Gradle applies both web plug-ins by class from the jar; compileTs runs the example's
   * TypeScript build with the machine's node, webResources the Sass, JavaScript and deploy tasks.
   */
  @Test
  public void webPluginsRunInGradle() throws Exception {
    Path project = copyExample("web-gradle");

    // new File("") resolves to the working directory, so platformDir receives this checkout's
    // absolute folder. --no-daemon leaves no Gradle process behind, and -q keeps the output
    // captured on failure short.
    run(new ProcessBuilder("gradle", "--no-daemon", "-q", "-PplatformDir=" + new File("").getAbsolutePath(), "compileTs", "webResources")
        .directory(project.toFile()));

    // The web build output and the deploy copy must hold the same minified CSS.
    for (String dir : new String[] {"build/web/css/", "build/deploy/css/"}) {
      assertEquals("#blue .btn{color:blue}#blue .btn .icon{margin:2px}", read(project.resolve(dir + "blue.css")));
      assertEquals("#red .btn{color:red}#red .btn .icon{margin:2px}", read(project.resolve(dir + "red.css")));
      assertEquals("body{margin:0}", read(project.resolve(dir + "pretheme.css")));
    }
    // The expected JavaScript is the concatenated, minified script; an exact string pins the
    // output down to every semicolon.
    assertEquals("'use strict';function formatName(first,last){return last+\", \"+first};"
        + "function greet(user){return\"Hello \"+formatName(user.first,user.last)};", read(project.resolve("build/web/js/all.js")));
    // The TypeScript output is checked only by fragments that must appear in it.
    assertTrue(read(project.resolve("build/web/js/app-ts.js")).contains("Counter.prototype.increment = function (by) {"));
    assertTrue(read(project.resolve("build/web/js/gw-embedded-ts.js")).contains("return \"<\".concat(name, \">\");"));
  }

  private Path copyExample(String name) throws Exception {
    run(new ProcessBuilder("cp", "-r", "examples/" + name, _temp.getRoot().getPath()));
    return _temp.getRoot().toPath().resolve(name);
  }

  /**
   * Standard error is merged into standard output, and all of it is read before waiting, so the
   * process cannot stall on a full pipe. A nonzero exit fails with the whole output as the
   * message.
   */
  private static void run(ProcessBuilder command) throws Exception {
    Process process = command.redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, 0, process.waitFor());
  }

  /**
   * Trimming keeps a trailing newline in a generated file from failing an exact comparison.
   */
  private static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
  }
}
