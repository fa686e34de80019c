/*
 * Runs the code generators the way their host does: each one is loaded by class name and built
 * with a config that points at a temporary module folder and a temporary output folder. The
 * config's monitor records every reported error. Tests write typelist and security XML under the
 * module root, call generate, then read generated files from the output folder or compare the
 * recorded errors. Both folders are created on the first newGenerator call and reused later in the
 * same test, so newGenerator must run before write or read.
 */
package com.elnovio.pl.codegen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The localization and permission generators, created by class name from a codegen config as
 * the codegen host does, run on typelists and a security config written here.
 */
public class CodeGeneratorsTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private Path _root;
  private Path _out;
  /**
   * Holds one "file name: message" entry per error, in the order reported; tests compare it
   * against an exact list.
   */
  private final List<String> _errors = new ArrayList<>();

  /**
   * Loads the class by name and calls its public constructor that takes a CodegenConfig; a class
   * without that constructor makes getConstructor throw.
   */
  private CodeGenerator newGenerator(String className) throws Exception {
    // Keeps the folders from an earlier call, since asking TemporaryFolder for a second folder
    // with the same name would fail.
    _root = _root != null ? _root : temp.newFolder("module").toPath();
    _out = _out != null ? _out : temp.newFolder("gen").toPath();
    DefaultCodegenConfig config = new DefaultCodegenConfig();
    config.setModule(DefaultCodegenModule.fromPaths(_root));
    config.setOutputDir(_out);
    config.setMonitor(new SystemOutMonitor() {
      @Override
      public void error(Path fileName, int lineNumber, int column, String message) {
        // Still prints through the parent monitor, then records only the file's own name, so the
        // expected strings do not depend on the temporary path.
        super.error(fileName, lineNumber, column, message);
        _errors.add(fileName.getFileName() + ": " + message);
      }
    });
    return (CodeGenerator) Class.forName(className).getConstructor(CodegenConfig.class).newInstance(config);
  }

  /**
   * Resolves the path against the module root that newGenerator set, and creates any missing
   * parent folders.
   */
  private void write(String path, String text) throws Exception {
    Path file = _root.resolve(path);
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(_out.resolve(path)), StandardCharsets.UTF_8);
  }

  @Test
  public void localizationCodegenWritesLocaleEnhancement() throws Exception {
    CodeGenerator generator = newGenerator("com.elnovio.pl.localization.codegen.LocalizationCodegen");
    write("config/metadata/typelist/LanguageType.tti",
        "<typelist name='LanguageType'><typecode code='en_US' name='English'/><typecode code='fr_FR' name='French'/></typelist>");

    generator.generate();

    String enhancement = read("gw/i18n/ILocaleEnhancement.gsx");
    assertTrue(enhancement, enhancement.startsWith("package gw.i18n\n"));
    assertTrue(enhancement, enhancement.contains("enhancement ILocaleEnhancement : gw.i18n.ILocale {"));
    // Typecode fr_FR yields an upper-cased static property FR_FR that looks up the locale by that
    // typecode.
    assertTrue(enhancement, enhancement.contains(
        "static property get FR_FR() : gw.i18n.ILocale {\n"
        + "    return com.elnovio.commons.metadata.MetadataDependencies.getLocaleFactory().getLocaleByTypecode(\"fr_FR\")\n"));
    assertTrue(enhancement, enhancement.contains("static function valueOfLanguage(code : java.lang.String) : gw.i18n.ILocale {"));
  }

  @Test
  public void permissionsCodegenWritesKeysAndAccessors() throws Exception {
    CodeGenerator generator = newGenerator("com.elnovio.pl.permissions.codegen.PermissionsCodegen");
    write("config/metadata/typelist/SystemPermissionType.tti",
        "<typelist name='SystemPermissionType'><typecode code='noteview'/><typecode code='noteedit'/></typelist>");
    write("config/security/security-config-pl.xml",
        "<SecurityConfig>"
        + "<StaticHandler permKey='view' entity='Note' desc='View notes'><SystemPermType code='noteview'/></StaticHandler>"
        + "<ObjectHandler permKey='edit' entity='Note'><SystemPermType code='noteedit'/></ObjectHandler>"
        + "</SecurityConfig>");

    generator.generate();

    // No errors are expected here, because every SystemPermType code used in the security config
    // exists in the typelist.
    assertEquals(Collections.emptyList(), _errors);
    String keys = read("com/elnovio/_generated/security/NotePermKeys.java");
    // The static handler with permKey view yields a StaticPermissionKey constant VIEW; its
    // permission code and desc are carried into the builder.
    assertTrue(keys, keys.contains("public static final com.elnovio.pl.system.security.StaticPermissionKey VIEW = "
        + "new com.elnovio.pl.system.security.StaticPermissionKey(\"view\", entity.Note.class.getSimpleName(), "
        + "com.elnovio.pl.system.security.PermissionHandlerConfig.builder().withPermissions(\"noteview\")"
        + ".withDescription(\"View notes\").build());"));
    assertTrue(keys, keys.contains("public static java.util.List<com.elnovio.pl.system.security.PermissionKey> getPermissionKeys() {"));
    String perm = read("perm/Note.gs");
    assertTrue(perm, perm.contains("public static property get view() : boolean {"));
    // An ObjectHandler becomes a function taking the object, while a StaticHandler becomes a
    // property.
    assertTrue(perm, perm.contains("public static function edit(object : java.lang.Object) : boolean {"));
    String system = read("com/elnovio/_generated/security/SystemPermKeys.java");
    // Each SystemPermissionType typecode gets its own system key, so noteedit becomes NOTEEDIT.
    assertTrue(system, system.contains("NOTEEDIT = createSystemPermissionKey(\"noteedit\");"));
  }

  @Test
  public void permissionsCodegenReportsUnknownSystemPermissionType() throws Exception {
    CodeGenerator generator = newGenerator("com.elnovio.pl.permissions.codegen.PermissionsCodegen");
    write("config/metadata/typelist/SystemPermissionType.tti",
        "<typelist name='SystemPermissionType'><typecode code='noteview'/></typelist>");
    write("config/security/security-config-pl.xml",
        "<SecurityConfig><StaticHandler permKey='view' entity='Note'><SystemPermType code='nosuch'/></StaticHandler></SecurityConfig>");

    generator.generate();

    // The code nosuch is missing from the typelist, so a single error names the handler as
    // perm.Note.view along with the unknown code, and perm/Note.gs is not written.
    assertEquals(Collections.singletonList("security-config-pl.xml: StaticHandler[perm.Note.view] - Unknown SystemPermissionType codes: nosuch."),
        _errors);
    assertFalse(Files.exists(_out.resolve("perm/Note.gs")));
  }

  @Test
  public void permissionsCodegenReportsSchemaErrors() throws Exception {
    CodeGenerator generator = newGenerator("com.elnovio.pl.permissions.codegen.PermissionsCodegen");
    write("config/metadata/typelist/SystemPermissionType.tti",
        "<typelist name='SystemPermissionType'><typecode code='noteview'/></typelist>");
    write("config/security/security-config-pl.xml",
        "<SecurityConfig><StaticHandler entity='Note' internal='yes'><SystemPermType code='noteview'/></StaticHandler></SecurityConfig>");

    generator.generate();

    // Both schema errors are reported in this order, the bad boolean before the missing permKey,
    // and again no output file is written.
    assertEquals(Arrays.asList(
        "security-config-pl.xml: The value \"yes\" of attribute \"internal\" in element <StaticHandler> must be true or false.",
        "security-config-pl.xml: Attribute \"permKey\" is required in element <StaticHandler>."), _errors);
    assertFalse(Files.exists(_out.resolve("perm/Note.gs")));
  }
}
