/*
 * Builds a small bundle in a temporary folder and runs MetadataGenerator over it. javac compiles
 * an exported API package and a private DS component class, and a bnd file supplies the packaging
 * instructions. The generator is then run with extra instructions and two outputs. Each output
 * must end up with the same manifest headers and the same component XML.
 */
package com.elnovio.pl.m12n.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetadataGeneratorTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  /**
   * A bundle made for the run: an exported API package and a DS component. The generator writes
   * the manifest and the component XML into each output.
   */
  @Test
  public void generatesManifestAndComponentXml() throws Exception {
    // All paths sit under the rule's folder, which the rule creates and deletes for each test.
    Path base = _temp.getRoot().toPath();
    Path src = base.resolve("src");
    Path classes = base.resolve("target/classes");
    Path generated = base.resolve("generated");
    Files.createDirectories(src.resolve("demo/api"));
    Files.createDirectories(src.resolve("demo/impl"));
    Files.createDirectories(classes);
    Files.write(src.resolve("demo/api/Greeter.java"),
        "package demo.api; public interface Greeter { String greet(String name); }".getBytes(StandardCharsets.UTF_8));
    Files.write(src.resolve("demo/impl/GreeterImpl.java"), ("package demo.impl;\n"
        + "@org.osgi.service.component.annotations.Component\n"
        + "public class GreeterImpl implements demo.api.Greeter {\n"
        + "  public String greet(String name) { return \"Hello \" + name; }\n"
        + "}\n").getBytes(StandardCharsets.UTF_8));
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    // run returns 0 on success. -proc:none disables annotation processing, so the component XML
    // can only come from the generator. The test's own class path lets the @Component annotation
    // resolve.
    assertEquals(0, javac.run(null, null, null, "-proc:none", "-d", classes.toString(),
        "-cp", System.getProperty("java.class.path"),
        src.resolve("demo/api/Greeter.java").toString(), src.resolve("demo/impl/GreeterImpl.java").toString()));
    Path bnd = base.resolve("bnd.bnd");
    // Exports demo.api, keeps demo.impl in the bundle without exporting it, and processes DS
    // annotations on all classes.
    Files.write(bnd, Arrays.asList("Export-Package: demo.api", "Private-Package: demo.impl", "-dsannotations: *"), StandardCharsets.ISO_8859_1);

    // Instructions are given both directly and through the bnd file. "OSGI-INF/.*" selects the
    // generated component files, and both withOutput calls add a destination.
    MetadataGenerator generator = MetadataGenerator.builder()
        .withBase(base)
        .withInstruction("Bundle-SymbolicName", "demo.greeter")
        .withInstruction("Bundle-Version", "1.2.0.SNAPSHOT")
        .withInstructions(bnd)
        .withMetadataPattern("OSGI-INF/.*")
        .withBundleClasses(classes)
        .withOutput(generated)
        .withOutput(classes)
        .build();
    GenerationResult result = generator.generateMetadata();

    assertEquals(result.getErrors().toString(), 0, result.getErrors().size());
    // Both outputs, the separate folder and the classes folder, are checked alike.
    for (Path output : Arrays.asList(generated, classes)) {
      Manifest manifest;
      try (InputStream in = Files.newInputStream(output.resolve("META-INF/MANIFEST.MF"))) {
        manifest = new Manifest(in);
      }
      Attributes main = manifest.getMainAttributes();
      assertEquals("demo.greeter", main.getValue("Bundle-SymbolicName"));
      assertEquals("1.2.0.SNAPSHOT", main.getValue("Bundle-Version"));
      // The exported package carries the bundle version, since no package version is given in the
      // instructions.
      assertEquals("demo.api;version=\"1.2.0.SNAPSHOT\"", main.getValue("Export-Package"));
      // The component file is named after the fully qualified implementation class.
      assertEquals("OSGI-INF/demo.impl.GreeterImpl.xml", main.getValue("Service-Component"));
      String component = new String(Files.readAllBytes(output.resolve("OSGI-INF/demo.impl.GreeterImpl.xml")), StandardCharsets.UTF_8);
      assertTrue(component, component.contains("<provide interface=\"demo.api.Greeter\"/>"));
      assertTrue(component, component.contains("<implementation class=\"demo.impl.GreeterImpl\"/>"));
    }
  }
}
