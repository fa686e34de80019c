/*
 * Regenerates the permission classes for a module and removes generated files that are no longer
 * produced. The constructor takes source roots, output directory and monitor from the config, then
 * sets up the localized message bundle from the optional locale and display-properties URI
 * parameters. generate() first records the generated files already in the output directory. It
 * then builds new sources through one shared code model filled by the system and entity permission
 * generators. Finally it deletes each recorded file that the writer did not output this run.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.codegen.CGCodeModel;
import com.elnovio.codegen.CGCodeWriter;
import com.elnovio.codegen.api.CGException;
import com.elnovio.pl.codegen.api.CodeGenerator;
import com.elnovio.pl.codegen.api.CodegenConfig;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.pli18n.api.PropertiesBundleFactory;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class PermissionsCodegen implements CodeGenerator {
  private List<Path> _sourceRoots;
  private Path _outputDir;
  private ProgressMonitor _monitor;

  public static final String LOCALE_PARAM               = "locale";
  public static final String DISPLAY_PROPERTIES_URI_PARAM   = "displayPropertiesUri";

  public PermissionsCodegen(CodegenConfig config) {
    _sourceRoots = config.getModule().getSourceRoots();
    _outputDir = config.getOutputDir();
    _monitor = config.getMonitor();
    // Must run after _monitor is assigned, because toPath reports bad URIs through the monitor.
    initializePropertiesBundle(config);
  }

  private void initializePropertiesBundle(CodegenConfig config) {
    String localeName = config.optional(String.class, LOCALE_PARAM);
    String displayPropertiesUriString = config.optional(String.class, DISPLAY_PROPERTIES_URI_PARAM);
    PropertiesBundleFactory.init(toLocale(localeName), toPath(displayPropertiesUriString));
  }


  private ULocale toLocale(String localeName) {
    // Parses a language tag such as "en-US"; a missing parameter passes null to the factory rather
    // than a default locale.
    return (localeName != null ? ULocale.forLanguageTag(localeName) : null);
  }

  private Path toPath(String uri) {
    if (uri == null) {
      return null;
    }
    try {
      // A syntax error is reported and yields null, so construction continues without a
      // display-properties path.
      return Paths.get(new URI(uri));
    }
    catch (URISyntaxException e) {
      _monitor.error(String.format("Unable to convert URI '%s' to a path", uri));
      _monitor.error(e.getMessage());
      return null;
    }
  }

  @Override
  public void generate() throws Exception {
    // Listed before writing, otherwise this run's fresh files could not be told apart from stale
    // ones.
    List<Path> existingOutputFiles = findExistingOutputFiles(_outputDir);
    List<Path> actualOutputFiles = generateSources(_outputDir);
    deleteObsoleteOutputFiles(existingOutputFiles, actualOutputFiles);
  }

  private List<Path> generateSources(Path outputDir) throws CGException {
    CGCodeModel codeModel = new CGCodeModel();

    SystemPermissionsGenerator systemPermissionsGenerator = new SystemPermissionsGenerator(_sourceRoots, codeModel, _monitor);
    EntityPermissionsGenerator entityPermissionsGenerator = new EntityPermissionsGenerator(_sourceRoots, codeModel, _monitor);

    // The entity generator needs the system permission type codes, so nothing else can run without
    // them; the empty list returned here makes deleteObsoleteOutputFiles remove every previously
    // generated file.
    if (! systemPermissionsGenerator.loadSystemPermissionTypes()) {
      return Collections.emptyList(); // If we couldn't find the system permission types, we can't generate anything else.
    }

    systemPermissionsGenerator.generate();
    entityPermissionsGenerator.generate(systemPermissionsGenerator.getSystemPermissionTypeCodes());

    CGCodeWriter codeWriter = new CGCodeWriter(outputDir);
    try {
      // build returns only the files it changed, and each is registered with the monitor; a write
      // failure is reported, not rethrown, and the writer's output list is still returned.
      List<Path> modifiedFiles = codeModel.build(codeWriter);
      for (Path modifiedFile : modifiedFiles) {
        _monitor.registerOutputFile(modifiedFile);
      }
    } catch (IOException e) {
      _monitor.error(null, 0, 0, "Cannot write generated code to disk.");
    }

    return codeWriter.getOutputFiles();
  }

  /**
   * Compares absolute paths so that relative and absolute forms of one file match; a failed delete
   * is reported and the remaining files are still tried.
   */
  private void deleteObsoleteOutputFiles(List<Path> existingOutputFiles, List<Path> actualOutputFiles) {
    HashSet<Path> existingOutputFilesSet = new HashSet<>();
    for (Path file : existingOutputFiles) {
      existingOutputFilesSet.add(file.toAbsolutePath());
    }

    for (Path outputFile : actualOutputFiles) {
      existingOutputFilesSet.remove(outputFile.toAbsolutePath());
    }

    for (Path file : existingOutputFilesSet) {
      try {
        Files.delete(file);
        _monitor.registerDeletedFile(file);
      } catch (IOException e) {
        _monitor.error(null, 0, 0, "Cannot delete " + file.toFile().getAbsolutePath());
      }
    }
  }

  private List<Path> findExistingOutputFiles(Path outputDir) throws CGException {
    List<Path> result = new ArrayList<Path>();

    // No output directory means there is nothing stale to delete.
    if (!Files.exists(outputDir)) {
      return result;
    }

    try {
      // DirectoryStream is not recursive, so only .gs and .java files directly inside the perm
      // directory are collected.
      collectObsoleteFiles(outputDir, "perm", "*.{gs,java}", result);
      // Backwards-compatibility: also clean up generated classes in the older package location.
      collectObsoleteFiles(outputDir, "com/elnovio/_generated/security", "*.java", result);
    } catch (IOException e) {
      throw new CGException(null, "Cannot list existing output files.", e);
    }

    return result;
  }

  /**
   * Appends matching entries straight into the caller's list, because the collector's supplier
   * returns out itself; a missing package directory adds nothing.
   */
  public void collectObsoleteFiles(Path outputDir, String packagePath, String globFilter, List<Path> out) throws IOException {
    Path workingPackage = outputDir.resolve(packagePath);
    if (!Files.exists(workingPackage)) {
      return;
    }
    try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(workingPackage, globFilter)) {
      StreamSupport
          .stream( dirStream.spliterator(), false )
          .collect(Collectors.toCollection(() -> out));
    }
  }
}
