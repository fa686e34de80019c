/*
 * Runs the entity and typelist code generator's Main through reflection, with a module root and
 * two target folders. The module is either written by writeModule or taken from the repository's
 * configuration module. The generated Java and Gosu text is checked for the expected signatures.
 * Each generated Java file is then compiled with the system compiler against the test's class
 * path.
 */
package com.elnovio.pl.metadata.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The entity and typelist code generator, run through its command line on a module holding
 * one entity, one typelist and the data types they use (module/config/...); the platform interfaces
 * the generated classes implement are read from the class path.
 */
public class MainTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Must be set, by writeModule or by a test itself, before write or generate is called; write
   * resolves its paths against it.
   */
  private Path _module;

  /**
   * Creates the parent folders first, so nested config paths can be written in one call.
   */
  private void write(String path, String text) throws Exception {
    Path file = _module.resolve(path);
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Writes the module (the entity with the given extra elements, a typelist and the data types).
   */
  private void writeModule(String entityExtras) throws Exception {
    // newFolder fails if "module" already exists, so writeModule can run only once per test; the
    // rule gives each test a fresh root.
    _module = temp.newFolder("module").toPath();
    // The entity Widget has a varchar column limited to 60 characters and a typekey that refers to
    // WidgetKind. The extras go just before the closing tag, as the implementsInterface elements
    // of the delegation test do.
    write("config/metadata/entity/Widget.eti",
        "<entity xmlns='http://schemas.example/datamodel' entity='Widget' table='widget' type='nonkeyable' desc='A widget'>"
        + "<column name='Label' type='varchar' nullok='true' desc='The label'><columnParam name='size' value='60'/></column>"
        + "<typekey name='Kind' typelist='WidgetKind' nullok='false' desc='The kind'/>"
        + entityExtras
        + "</entity>");
    // Two typecodes; "small" is expected to become the constant TC_SMALL.
    write("config/metadata/typelist/WidgetKind.tti",
        "<typelist xmlns='http://schemas.example/typelists' name='WidgetKind' desc='Kinds of widgets'>"
        + "<typecode code='small' name='Small' desc='A small widget'/><typecode code='large' name='Large' desc='A large widget'/>"
        + "</typelist>");
    // The varchar column's size parameter is declared here as a required Integer.
    write("config/datatypes/varchar.dti",
        "<DataTypeDef type='gw.datatype.VarcharDataType' valueType='java.lang.String'>"
        + "<ParameterDef name='size' type='java.lang.Integer' required='true' desc='The maximum length'/></DataTypeDef>");
    write("config/datatypes/softentityreference.dti",
        "<DataTypeDef type='gw.datatype.SoftEntityReferenceDataType' valueType='java.lang.String'/>");
  }

  /**
   * Runs Main on the module and returns the directory it generated into.
   */
  private Path generate() throws Exception {
    // Generated sources go to tempTarget, which is returned. permTarget is only checked to exist
    // afterwards.
    Path tempTarget = temp.getRoot().toPath().resolve("gen");
    Path permTarget = temp.getRoot().toPath().resolve("perm");

    // Main is looked up by name, as a build runs it
    Class.forName("com.elnovio.pl.metadata.codegen.Main").getMethod("main", String[].class).invoke(null, (Object) new String[] {
        "-moduleRoots", _module.toString(), "-tempTarget", tempTarget.toString(), "-permTarget", permTarget.toString()});
    assertTrue(Files.isDirectory(permTarget));
    return tempTarget;
  }

  /**
   * Wraps IOException as unchecked, so read can be called inside stream lambdas, as in the filter
   * on the entity files.
   */
  private static String read(Path file) {
    try {
      return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Test
  public void generatesEntityAndTypelistClasses() throws Exception {
    writeModule("");

    Path generated = generate();

    // Entities are generated under entity/ and typelists under typekey/, named after the entity
    // and typelist names.
    String entity = read(generated.resolve("entity/Widget.java"));
    assertTrue(entity, entity.contains("public class Widget extends com.elnovio.pl.persistence.code.BeanBase implements gw.pl.persistence.core.Bean {"));
    assertTrue(entity, entity.contains("  public java.lang.String getLabel() {\n"));
    assertTrue(entity, entity.contains("  public void setKind(typekey.WidgetKind value) {\n"));
    String typelist = read(generated.resolve("typekey/WidgetKind.java"));
    assertTrue(typelist, typelist.contains("public class WidgetKind implements gw.entity.TypeKey {"));
    assertTrue(typelist, typelist.contains("public static final typekey.WidgetKind TC_SMALL = new typekey.WidgetKind(\"small\");"));
    assertTrue(typelist, typelist.contains("  public java.lang.String getDisplayName() {\n"));
    assertCompiles(generated);
  }

  /** The README's command on the repo's own configuration module: a class for each entity, all compiling. */
  @Test
  public void generatesTheDataModelOfTheConfigurationModule() throws Exception {
    // The path is relative, so it resolves against the working directory; the test must run from
    // the project root.
    _module = Paths.get("src/main/webapp/modules/configuration");

    Path generated = generate();

    try (Stream<Path> files = Files.list(_module.resolve("config/metadata/entity"))) {
      // Only files containing "<entity " are counted. For each, a Java file of the same base name
      // must exist under entity/, e.g. Widget.eti gives entity/Widget.java.
      files.filter(file -> read(file).contains("<entity ")).forEach(file -> assertTrue(file.toString(),
          Files.exists(generated.resolve("entity/" + file.getFileName().toString().replace(".eti", ".java")))));
    }
    assertCompiles(generated);
  }

  /** The generated classes compile against the platform. */
  private void assertCompiles(Path generated) throws Exception {
    // assertCompiles can be called only once per test, since newFolder("classes") fails if that
    // folder already exists.
    List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-d", temp.newFolder("classes").getPath(),
        "-cp", System.getProperty("java.class.path")));
    try (Stream<Path> files = Files.walk(generated)) {
      files.filter(file -> file.toString().endsWith(".java")).forEach(file -> args.add(file.toString()));
    }
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // The compiler's error output becomes the failure message, so a failed compile shows its
    // diagnostics; run returns 0 only on success.
    assertEquals(errors.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, errors, args.toArray(new String[0])));
  }

  @Test
  public void delegatesImplementedInterfacesFromJavaGosuAndClassFiles() throws Exception {
    // The three interfaces come from a Java source, a Gosu source and a JDK class file
    // respectively.
    writeModule("<implementsInterface iface='com.acme.Labelled' impl='com.acme.LabelledImpl'/>"
        + "<implementsInterface iface='com.acme.Sized' impl='com.acme.SizedImpl'/>"
        + "<implementsInterface iface='java.util.function.Supplier' impl='com.acme.SupplierImpl'/>");
    write("src/com/acme/Labelled.java", "package com.acme;\nimport java.util.List;\n"
        + "public interface Labelled<T extends Comparable<T>> {\n  String labelText(int maxLength);\n"
        + "  List<T> parts() throws java.io.IOException;\n}\n");
    write("gsrc/com/acme/Sized.gs", "package com.acme\n\nuses java.util.List\n\n"
        + "interface Sized {\n  property get Size() : int\n  function grow(by : int, reason : String) : List<String>\n}\n");

    Path generated = generate();

    String entity = read(generated.resolve("entity/Widget.java"));
    // Type parameters are replaced by their bounds: Labelled<T extends Comparable<T>> becomes
    // Labelled<java.lang.Comparable>, and an unbounded Supplier becomes
    // Supplier<java.lang.Object>. The list leaves out the Gosu interface Sized, whose members turn
    // up in the enhancement checked below.
    assertTrue(entity, entity.contains("implements gw.pl.persistence.core.Bean, com.acme.Labelled<java.lang.Comparable>, "
        + "java.util.function.Supplier<java.lang.Object> {"));
    // Supplier is read from its class file
    assertTrue(entity, entity.contains("  public java.lang.Object get() {\n"));
    // A delegated method looks up the implementation by interface name, casts it to the
    // parameterized interface and calls through, keeping the throws clause.
    assertTrue(entity, entity.contains("  public java.util.List<java.lang.Comparable> parts() throws java.io.IOException {\n"
        + "    return ((com.acme.Labelled<java.lang.Comparable>) __getDelegateManager().getImplementation(\"com.acme.Labelled\")).parts();\n"));
    String enhancement = read(generated.resolve("entity/GWWidgetEntityEnhancement.gsx"));
    // Gosu members are written with fully qualified types, e.g. String becomes java.lang.String.
    assertTrue(enhancement, enhancement.contains(
        "  public function grow(by : int, reason : java.lang.String) : java.util.List<java.lang.String> {\n"));
    assertTrue(enhancement, enhancement.contains("  public property get Size() : int {\n"));
  }
}
