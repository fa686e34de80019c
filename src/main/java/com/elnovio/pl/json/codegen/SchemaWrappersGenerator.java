/*
 * Generates Java wrapper source files for JSON schemas and writes them into the source trees of
 * configuration modules. Schema names are first recorded per module. generateSchemaWrappers then
 * walks the modules in ascending precedence, generates each module's listed schemas and
 * recursively the schemas they import. A shared map of GenerationInfo per schema name stops a
 * schema from being reloaded or regenerated for a module it was already checked for. Files are
 * rewritten only when their content changes, and stale .java files are removed per schema package
 * or, if requested, once at the end for every visited module.
 */
package com.elnovio.pl.json.codegen;

import com.google.common.collect.Lists;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.path.EnvironmentDetector;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.server.Version;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances hold per-run state: the module table, the discovered-schema map and the success flag.
 * Calls must follow record-then-generate order, and each record call only adds to what
 * generateSchemaWrappers later processes.
 */
public class SchemaWrappersGenerator
{
  /**
   * Top-level package of every generated wrapper; it also names the directory under SRC_DIR that
   * is scanned for orphans across a whole module.
   */
  public static final String ROOT_PACKAGE = "jsonschema";
  /**
   * Source folder relative to a module root, under which package directories and .java files are
   * written.
   */
  static final String SRC_DIR = "src";

  /**
   * Cleared by any schema load failure, definition generation failure or write failure. It gates
   * orphan deletion and is reset to true after generateSchemaWrappers returns its value.
   */
  private boolean _success = true;
  /**
   * Called with a schema name, either an explicit one or an import FQN; a null result or a
   * RuntimeException counts as a load failure.
   */
  @NotNull private final Function<String, ? extends JsonSchemaWithValidation> _schemaWithValidationLoader;
  /**
   * Non-null only when orphans are deleted at the end of the run; it then accumulates the
   * candidate paths of every schema generated in every module.
   */
  @Nullable private final Set<Path> _generatedCandidateFilePaths;
  /**
   * True when the detected environment is CONFIG; the log methods then print shorter messages that
   * omit module names.
   */
  private final boolean _isCustomerBuild;

  /**
   * Module names matching the quoted app code followed by "-pl", optionally with a "-suffix", are
   * read-only. With app code X, "X-pl" and "X-pl-a" match but "X-plus" does not.
   */
  private static final Pattern _moduleInfoReadOnlyModuleNamePattern = Pattern.compile("\\Q" + Version.getAppCode() + "\\E-pl(?:-.+)?");
  /**
   * Keyed by module root and filled in reverse of the configured module order. Iteration order is
   * therefore ascending precedence, with index 0 for the last configured module.
   */
  private final Map<File, ModuleInfo> _allGlobalModuleInfos;

  /**
   * Per-module state: the module's name, whether wrappers may be written into it, its precedence
   * and the schema names explicitly requested for it.
   */
  private class ModuleInfo {
    @NotNull private final String _name;
    private final boolean _writable;
    /**
     * Position in reversed module order; compareModulePrecedence compares only this value, so a
     * larger number means higher precedence.
     */
    private final int _precedence;
    /**
     * Set whenever schemas are recorded for the module, even an empty list given with an explicit
     * root. Only visited modules get the end-of-run orphan sweep.
     */
    private boolean _visited;
    /**
     * Insertion-ordered and deduplicated, so repeated record calls for the same name generate it
     * once, in first-recorded order.
     */
    @NotNull private final Set<String> _explicitSchemaNamesToGenerate;

    ModuleInfo(@NotNull String name, int precedence) {
      _precedence = precedence;
      // Writability is fixed at construction from the name alone.
      _writable = !_moduleInfoReadOnlyModuleNamePattern.matcher(name).matches();
      _name = name;
      _visited = false;
      _explicitSchemaNamesToGenerate = new LinkedHashSet<>();
    }
  }

  /**
   * Result of resolving one schema name. It tells where its wrappers live, which module last asked
   * for it, whether it was explicit there, and whether its wrappers are read-only so no files are
   * written.
   */
  private class GenerationInfo {
    @Nullable private final JsonSchemaImpl _schema;
    /**
     * Can differ from the requesting module: implicit imports go to the schema's own module when
     * that module is writable.
     */
    @Nullable private File _moduleRootWhereGenerated;
    /**
     * Overwritten on every lookup of the schema, before any early return.
     * generateImportedSchemaWrappers relies on this to detect repeat visits.
     */
    @Nullable private File _moduleRootWhereLastChecked;
    /**
     * True only when the schema was listed for the module where it was generated; an explicit
     * entry is never replaced by a higher-precedence module that merely imports it.
     */
    private final boolean _explicit;
    /**
     * True when the schema's package resolves on the class path to a non-file URL; such wrappers
     * are reused and nothing is written or cleaned.
     */
    private final boolean _readOnly;

    // _ERROR_GENERATION_INFO constructor
    GenerationInfo() {
      _schema = null;
      _moduleRootWhereGenerated = null;
      _moduleRootWhereLastChecked = null;
      _explicit = false;
      _readOnly = false;
    }

    GenerationInfo(@NotNull JsonSchemaImpl schema, @NotNull File moduleRootWhereGenerated, @NotNull File moduleRootWhereLastChecked, boolean explicit, boolean readOnly) {
      _schema = schema;
      _moduleRootWhereGenerated = moduleRootWhereGenerated;
      _moduleRootWhereLastChecked = moduleRootWhereLastChecked;
      _explicit = explicit;
      _readOnly = readOnly;
    }
  }

  /**
   * Shared sentinel stored for schema names that failed to load. Later requests return it at once,
   * so a schema is neither reloaded nor re-logged, and its null schema stops import recursion.
   */
  private final GenerationInfo _ERROR_GENERATION_INFO = new GenerationInfo();
  /**
   * Keyed by the name under which a schema was requested, so explicit names and import FQNs share
   * entries only when the strings are equal.
   */
  private final Map<String, GenerationInfo> _discoveredSchemaNamesToGenerationInfos;

  /**
   * One-shot helper that records a single batch of schema names and generates immediately,
   * returning false if any load, generation or write failed.
   */
  public static boolean generateAllSchemaWrappersForModule(
    @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaWithValidationLoader,
    @NotNull List<String> schemaNames, @Nullable File explicitModuleRoot, boolean deleteOrphansForModule
  ) {
    return createSchemaWrappersGenerator(schemaWithValidationLoader, deleteOrphansForModule)
      .recordSchemasToGenerateForModule(schemaNames, explicitModuleRoot)
      .generateSchemaWrappers();
  }

  public static SchemaWrappersGenerator createSchemaWrappersGenerator(
    @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaWithValidationLoader,
    boolean deleteOrphansForModule
  ) {
    return new SchemaWrappersGenerator(schemaWithValidationLoader, deleteOrphansForModule);
  }

  /**
   * Snapshot of the module list is taken here; modules added to the configuration afterwards are
   * unknown to this generator, and the record and lookup methods then throw.
   */
  private SchemaWrappersGenerator(@NotNull Function<String, ? extends JsonSchemaWithValidation> schemaWithValidationLoader, boolean deleteOrphansForModule) {
    _schemaWithValidationLoader = schemaWithValidationLoader;
    _generatedCandidateFilePaths = deleteOrphansForModule ? new HashSet<>() : null;
    // Compares against the CONFIG environment only to choose log wording; generation logic does
    // not depend on it.
    _isCustomerBuild = new EnvironmentDetector().getEnvironment().equals(EnvironmentDetector.Environment.CONFIG);

    IConfigFileAccess configFileAccess = ConfigFileAccess.INSTANCE.get();
    _allGlobalModuleInfos = new LinkedHashMap<>();
    int moduleIndex = 0;
    // Reversal makes the last configured module precedence 0, so, for modules A, B, C, the map
    // order and precedences are C=0, B=1, A=2.
    for (String moduleName : Lists.reverse(configFileAccess.getAllModuleNames())) {
      _allGlobalModuleInfos.put(configFileAccess.getModuleRoot(moduleName), new ModuleInfo(moduleName, moduleIndex++));
    }

    _discoveredSchemaNamesToGenerationInfos = new HashMap<>();
  }

  /**
   * Nothing will be generated until generateSchemaWrappers() is called
   */
  public SchemaWrappersGenerator recordSchemasToGenerateForModule(@NotNull List<String> schemaNames, @Nullable File moduleRoot) {

    // With an explicit root, every name is attributed to that module. Otherwise each schema is
    // attributed to the module whose file holds it, and an unknown module fails fast with
    // IllegalStateException before anything is generated.
    if (moduleRoot != null) {
      ModuleInfo moduleInfo = _allGlobalModuleInfos.get(moduleRoot);
      if (moduleInfo == null) {
        throw new IllegalStateException("Could not find module for root: " + moduleRoot.getPath());
      }
      // Marking the module visited enrols it in the final orphan sweep, even if no names were
      // given.
      moduleInfo._visited = true;
      moduleInfo._explicitSchemaNamesToGenerate.addAll(schemaNames);
    } else {
      schemaNames.forEach(schemaName -> {
          // Resolves schema name to schema file, then to owning module name, then to root via
          // ConfigFileAccess.
          File schemaModuleRoot = findSourceModuleRootForSchemaName(schemaName);
          if (schemaModuleRoot == null) {
            throw new IllegalStateException("Could not find module root for schema: " + schemaName);
          }
          ModuleInfo moduleInfo = _allGlobalModuleInfos.get(schemaModuleRoot);
          if (moduleInfo == null) {
            throw new IllegalStateException("Could not find module for root: " + schemaModuleRoot.getPath());
          }
          moduleInfo._visited = true;
          moduleInfo._explicitSchemaNamesToGenerate.add(schemaName);
        }
      );
    }
    return this;
  }

  /**
   * Runs all recorded work. Modules are processed in ascending precedence so that a later,
   * higher-precedence module can see and reuse what lower ones generated.
   */
  public boolean generateSchemaWrappers() {
    _allGlobalModuleInfos
      .forEach((moduleRoot, moduleInfo) -> {
          // Only writable modules generate explicit schemas; each explicit schema's imports are
          // then generated recursively in the context of the same module.
          if (moduleInfo._writable) {
            moduleInfo._explicitSchemaNamesToGenerate.forEach(schemaName -> {
                GenerationInfo generationInfo = generateSchemaWrapperForModule(schemaName, moduleRoot);
                if (generationInfo._schema != null) {
                  generateImportedSchemaWrappers(generationInfo._schema, moduleRoot);
                }
              }
            );
          } else if (!moduleInfo._explicitSchemaNamesToGenerate.isEmpty()) {
            // Schemas listed for a read-only module are only reported; this does not clear
            // _success, so the run can still return true.
            PLLoggerCategory.JSON_SCHEMA_CONFIG.error("Schemas listed in codegen-schemas.txt for read-only module '{}' will be ignored. Wrappers can only be generated in writable modules.", moduleInfo._name);
          }
        }
      );

    // This runs after every module has been generated, so the set holds the candidates of all
    // schemas before anything is deleted. After a failure it is skipped, since a definition that
    // failed has no candidate and its existing file would be deleted.
    if (_generatedCandidateFilePaths != null && _success) {
      // Each visited module is swept under src/jsonschema, deleting every .java file not in the
      // combined candidate set.
      _allGlobalModuleInfos.entrySet().stream()
        .filter(e -> e.getValue()._visited)
        .forEach(e -> deleteOrphanedGeneratedFiles(_generatedCandidateFilePaths, e.getKey(), Paths.get(SRC_DIR, ROOT_PACKAGE)));
    }

    // The return value is read before the finally block resets the flag, so the caller gets this
    // run's result and a reused generator starts from success.
    try {
      return _success;
    } finally {
      _success = true;
    }
  }

  /**
   * Recurses through the import graph depth-first for one module, calling
   * generateSchemaWrapperForModule for every import even when already seen, so precedence rules
   * and last-checked tracking are applied.
   */
  private void generateImportedSchemaWrappers(@NotNull JsonSchemaImpl schema, @NotNull File moduleRoot) {
    schema.getImportFQNs().values().forEach(fqn -> {
        GenerationInfo previousGenerationInfo = _discoveredSchemaNamesToGenerationInfos.get(fqn);
        // Must be read before the call below, which overwrites _moduleRootWhereLastChecked with
        // moduleRoot. If A imports B and B imports A within module M, the second visit of A sees M
        // and stops the cycle.
        boolean alreadyCheckedForModule = previousGenerationInfo != null && moduleRoot.equals(previousGenerationInfo._moduleRootWhereLastChecked);
        GenerationInfo generationInfo = generateSchemaWrapperForModule(fqn, moduleRoot);
        // Errors, returned as the sentinel with a null schema, are not recursed into.
        if (generationInfo._schema != null && !alreadyCheckedForModule) {
          generateImportedSchemaWrappers(generationInfo._schema, moduleRoot);
        }
      }
    );
  }

  /**
   * Class-loader lookup of the schema's package directory. For example, "jsonschema.foo.v1_0."
   * becomes "jsonschema/foo/v1_0/", and a miss yields null.
   */
  @Nullable
  private URL getSchemaResource(@NotNull JsonSchemaImpl schema) {
    // The trailing dot from packageNameForSchema becomes a trailing slash, so a directory resource
    // is looked up.
    String resourcePath = packageNameForSchema(schema).replace('.', '/');
    return getClass().getClassLoader().getResource(resourcePath);
  }

  /**
   * Walks the tree under moduleRoot/relativeStartPath, deleting .java files absent from the given
   * candidate set. Empty directories are removed bottom-up, including the start directory itself.
   */
  private void deleteOrphanedGeneratedFiles(
    @NotNull Set<Path> generatedCandidateFilePaths, @NotNull File moduleRoot, @NotNull Path relativeStartPath
  ) {
    //TODO should all orphans be removed?
    //(for example, schema file is deleted completely from module)
    Path startPath = moduleRoot.toPath().resolve(relativeStartPath);
    // Counts deleted files per parent directory, so postVisitDirectory can log one summary line
    // per directory.
    final Map<Path, Integer> directoriesCleaned = new HashMap<>();
    try {
      Files.walkFileTree(startPath, new FileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dirPath, BasicFileAttributes attrs) {
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
          // Candidate paths are built from the same module root, so a file the current generation
          // produced, changed or not, is kept.
          if (isGeneratedFilePath(filePath) && !generatedCandidateFilePaths.contains(filePath)) {
            deleteGeneratedFilePath(filePath);
            Path parentPath = filePath.getParent();
            // Increments the count, starting from 0 when the directory has no entry yet.
            directoriesCleaned.put(parentPath, Optional.ofNullable(directoriesCleaned.get(parentPath)).orElse(0) + 1);
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path filePath, IOException exc) {
          // Entries that cannot be visited are judged by name alone; a missing start path lands
          // here and is ignored because its name does not end in .java.
          return visitFile(filePath, null);
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dirPath, IOException exc) {
          // remove both fetches and clears the count, so each directory is logged at most once.
          Integer removedCount = directoriesCleaned.remove(dirPath);
          if (removedCount != null) {
            Path schemaPath = moduleRoot.toPath().relativize(dirPath);
            PLLoggerCategory.JSON_SCHEMA_CONFIG.info(removedCount + " classes for stale schema definitions removed from '" + schemaPath + "' in module '" + _allGlobalModuleInfos.get(moduleRoot)._name + "'...");
          }
          // Post-visit runs after all children, so nested directories emptied by the sweep are
          // already gone and a parent with nothing left is deleted too, even if no files were
          // removed from it directly.
          if (isDirEmpty(dirPath)) {
            try {
              Files.delete(dirPath);
            } catch (IOException e) {
              PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Unable to delete empty directory " + dirPath, e);
            }
          }
          return FileVisitResult.CONTINUE;
        }
      });
    } catch (IOException e) {
      // A walk failure is only logged; the run's success flag is not changed.
      PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Unable to delete orphaned files in " + startPath);
    }
  }

  /**
   * Every .java file in the scanned tree is treated as generated output, whatever its origin.
   */
  private boolean isGeneratedFilePath(Path fp) {
    return fp.getFileName().toString().endsWith(".java");
  }

  /**
   * A failed delete is logged and the walk continues; the parent is still counted as cleaned.
   */
  private void deleteGeneratedFilePath(Path fp) {
    try {
      Files.delete(fp);
      PLLoggerCategory.JSON_SCHEMA_CONFIG.trace("Deleting " + fp);
    } catch (IOException e) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Unable to delete orphaned file " + fp);
    }
  }

  /**
   * Reports non-empty on any read error so that the directory is left in place.
   */
  private boolean isDirEmpty(final Path dirPath) {
    try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(dirPath)) {
      return !dirStream.iterator().hasNext();
    } catch (IOException e) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Unable to check directory " + dirPath, e);
      return false;
    }
  }

  /**
   * Note that an importing module can cause the wrappers to be regenerated which were already generated in an imported module
   */
  @NotNull
  private GenerationInfo generateSchemaWrapperForModule(@NotNull String schemaName, @NotNull File moduleRoot) {
    final JsonSchemaImpl loadedSchema;
    final GenerationInfo newGenerationInfo;

    // Explicit means listed for the module now being processed, not for the module where the
    // schema was first generated.
    boolean explicitSchemaForModule = _allGlobalModuleInfos.get(moduleRoot)._explicitSchemaNamesToGenerate.contains(schemaName);

    // A prior entry means the schema was already handled; the branches below decide whether to
    // reuse it or regenerate it for this module.
    GenerationInfo currentGenerationInfo = _discoveredSchemaNamesToGenerationInfos.get(schemaName);
    if (currentGenerationInfo != null) {
      final File previousModuleRootWhereLastChecked = currentGenerationInfo._moduleRootWhereLastChecked;
      // Updated even for the sentinel, so import recursion still sees this module as checked.
      currentGenerationInfo._moduleRootWhereLastChecked = moduleRoot;

      if (currentGenerationInfo == _ERROR_GENERATION_INFO) {
        return currentGenerationInfo;
      }
      if (previousModuleRootWhereLastChecked == null) {
        throw new IllegalStateException("previousModuleRootWhereLastChecked should not be null");
      }
      if (currentGenerationInfo._moduleRootWhereGenerated == null) {
        throw new IllegalStateException("_moduleRootWhereGenerated should not be null");
      }

      // Precedence indices are distinct per map entry, so equality means this same module already
      // handled the schema.
      if (compareModulePrecedence(moduleRoot, previousModuleRootWhereLastChecked) == 0) {
        return currentGenerationInfo;
      }

      // A higher-precedence module that only imports the schema keeps the existing wrappers.
      // Implicit ones are reported, read-only at debug level and writable as a warning naming both
      // modules.
      if (!explicitSchemaForModule && compareModulePrecedence(moduleRoot, currentGenerationInfo._moduleRootWhereGenerated) > 0) {
        if (!currentGenerationInfo._explicit) {
          if (currentGenerationInfo._readOnly) {
            logReadOnlyWrappers(schemaName, currentGenerationInfo._moduleRootWhereGenerated);
          } else {
            logImplicitWrappers(schemaName, false, true, currentGenerationInfo._moduleRootWhereGenerated, moduleRoot);
          }
        }
        return currentGenerationInfo;
      }

      // the implementation below assumes that schema generated for a previous module remains unchanged
      loadedSchema = currentGenerationInfo._schema;
      // The stored schema is reused without reloading; only the sentinel carries a null schema,
      // and it was returned above.
      if (loadedSchema == null) {
        throw new IllegalStateException("loadedSchema should not be null");
      }
    } else {
      // First request for this name: a failed load stores the sentinel so the name is never
      // retried in this generator.
      loadedSchema = loadSchema(schemaName);
      if (loadedSchema == null) {
        _discoveredSchemaNamesToGenerationInfos.put(schemaName, _ERROR_GENERATION_INFO);
        return _ERROR_GENERATION_INFO;
      }
    }

    // Explicit schemas are always written into the requesting module, overriding where an earlier
    // module generated them.
    if (explicitSchemaForModule) {
      newGenerationInfo = new GenerationInfo(loadedSchema, moduleRoot, moduleRoot, true, false);
    } else {
      // Implicit imports default to the module that owns the schema file, looked up by the loaded
      // schema's fully qualified name.
      File moduleWhereGenerated = findSourceModuleRootForSchemaName(loadedSchema.getFullyQualifiedName());
      URL schemaResource = getSchemaResource(loadedSchema);
      // No resource, or a file: URL, means the wrappers are regular files that may be written; any
      // other protocol means prebuilt wrappers on the class path are used.
      if (schemaResource == null || schemaResource.getProtocol().contentEquals("file")) {
        boolean writable = _allGlobalModuleInfos.get(moduleWhereGenerated)._writable;
        logImplicitWrappers(loadedSchema.getFullyQualifiedName(), true, writable, moduleWhereGenerated, moduleRoot);
        // If the owning module is read-only, the wrappers go into the importing module instead.
        if (!writable) {
          moduleWhereGenerated = moduleRoot;
        }
        newGenerationInfo = new GenerationInfo(loadedSchema, moduleWhereGenerated, moduleRoot, false, false);
      } else {
        // Read-only wrappers are only logged; nothing is generated or cleaned for them.
        logReadOnlyWrappers(loadedSchema.getFullyQualifiedName(), moduleWhereGenerated);
        newGenerationInfo = new GenerationInfo(loadedSchema, moduleWhereGenerated, moduleRoot, false, true);
      }
    }

    // Regeneration happens whenever this point is reached, including when an already generated
    // schema is re-targeted by a module that lists it explicitly.
    if (!newGenerationInfo._readOnly) {
      Set<Path> generateSchemaCandidateFilePaths = generateWrappersForSchema(loadedSchema, newGenerationInfo._moduleRootWhereGenerated);
      // When candidates are collected, orphans are deleted at the end for all visited modules;
      // otherwise this schema's package is cleaned up right away, unless a failure left a
      // definition without a candidate
      if (_generatedCandidateFilePaths != null) {
        _generatedCandidateFilePaths.addAll(generateSchemaCandidateFilePaths);
      } else if (_success) {
        deleteOrphanedGeneratedFiles(
          generateSchemaCandidateFilePaths,
          newGenerationInfo._moduleRootWhereGenerated,
          Paths.get(SRC_DIR, packageNameForSchema(loadedSchema).replace('.', '/')));
      }
    }

    // Replaces any previous entry, so later lookups compare against this module and location.
    _discoveredSchemaNamesToGenerationInfos.put(schemaName, newGenerationInfo);
    return newGenerationInfo;
  }

  /**
   * Returns the base schema, or null after logging an error and clearing _success. Validation
   * errors only produce a warning, and the possibly incomplete schema is still used.
   */
  @Nullable
  private JsonSchemaImpl loadSchema(@NotNull String schemaName) {
    String errorMessage;
    try {
      JsonSchemaWithValidation schemaWithValidation = _schemaWithValidationLoader.apply(schemaName);
      if (schemaWithValidation != null) {
        JsonSchemaImpl loadedSchema = schemaWithValidation.getBase();
        if (loadedSchema != null) {
          // Validation problems do not stop generation and do not affect the returned success
          // flag.
          if (schemaWithValidation.getValidationResult().hasErrors()) {
            PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("Schema " + schemaName + " required for wrapper generation has validation errors which may cause wrapper to be incomplete and/or incorrect");
          }
          return loadedSchema;
        } else {
          errorMessage = "Schema " + schemaName + " required for wrapper generation but could not be loaded";
        }
      } else {
        errorMessage = "Schema " + schemaName + " required for wrapper generation but could not be loaded";
      }
    } catch (RuntimeException e) {
      // Loader exceptions are logged with their stack trace and treated like a null result.
      errorMessage = "Schema " + schemaName + " required for wrapper generation but could not be loaded";
      PLLoggerCategory.JSON_SCHEMA_CONFIG.error(errorMessage, e);
      _success = false;
      return null;
    }

    // Reached only for a null loader result or a null base schema.
    PLLoggerCategory.JSON_SCHEMA_CONFIG.error(errorMessage);
    _success = false;
    return null;
  }

  /**
   * Returns negative, zero or positive when the first module has lower, equal or higher
   * precedence. An unknown root throws instead of defaulting.
   */
  private int compareModulePrecedence(@NotNull File moduleRoot1, @NotNull File moduleRoot2) {
    ModuleInfo moduleInfo1 = _allGlobalModuleInfos.get(moduleRoot1);
    if (moduleInfo1 == null) {
      throw new IllegalStateException("module root not found in config access module list : " + moduleRoot1);
    }
    ModuleInfo moduleInfo2 = _allGlobalModuleInfos.get(moduleRoot2);
    if (moduleInfo2 == null) {
      throw new IllegalStateException("module root not found in config access module list : " + moduleRoot2);
    }
    // With reversed indices, a module listed earlier in the configuration compares higher.
    return Integer.compare(moduleInfo1._precedence, moduleInfo2._precedence);
  }

  /**
   * Goes from name to schema file to owning module name to module root, always through the current
   * ConfigFileAccess instance.
   */
  private File findSourceModuleRootForSchemaName(@NotNull String schemaName) {
    File schemaFile = JsonFileUtil.getFileForSchema(schemaName);
    String schemaModule = ConfigFileAccess.INSTANCE.get().getModuleForFile(schemaFile);
    return ConfigFileAccess.INSTANCE.get().getModuleRoot(schemaModule);
  }

  /**
   * Logged only at debug level, because using prebuilt read-only wrappers is an expected outcome.
   */
  private void logReadOnlyWrappers(@NotNull String schemaName, @NotNull File moduleRoot) {
    if (PLLoggerCategory.JSON_SCHEMA_CONFIG.isDebugEnabled()) {
      // Customer builds get the message without a module name.
      if (_isCustomerBuild) {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.debug("Schema '{}' is imported by one or more schemas (for which wrappers were generated) and has read-only wrappers already generated for it that will be used.", schemaName);
      } else {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.debug(
          "Schema '{}' in module '{}' is imported by one or more schemas (for which wrappers were generated)\n" +
            "      and has read-only wrappers already generated for it that will be used.\n",
          schemaName, _allGlobalModuleInfos.get(moduleRoot)._name);
      }
    }
  }

  /**
   * Warns that an imported schema got wrappers only as a fallback. isNew separates first
   * generation from reuse of an existing implicit generation, and isWritable tells whether the
   * schema's own module could receive them.
   */
  private void logImplicitWrappers(
    @NotNull String schemaName, boolean isNew, boolean isWritable, @NotNull File lowerPrecedenceModuleRoot, @Nullable File higherPrecedenceModuleRoot
  ) {
    if (PLLoggerCategory.JSON_SCHEMA_CONFIG.isWarnEnabled()) {
      // Customer builds get generic advice without module names.
      if (_isCustomerBuild) {
        if (isNew) {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.warn(
            "Schema '{}' is imported by one or more schemas (for which wrappers were generated) but has no wrappers already generated for it.\n" +
              "      Wrappers will be implicitly generated for this imported schema as a fallback, but the schema should be explicitly listed in codegen-schemas.txt.",
            schemaName
          );
        } else {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.warn(
            "Schema '{}' is imported by one or more schemas (for which wrappers were generated) and has wrappers already generated for it.\n" +
              "      Wrappers will be implicitly regenerated for this imported schema as a fallback, but the schema should be explicitly listed in codegen-schemas.txt.",
            schemaName
          );
        }
      } else {
        if (isNew) {
          // The two-module wording is used only when an importing root is given and is not the
          // same File object as the schema's root; otherwise the same-module wording below
          // applies.
          if (higherPrecedenceModuleRoot != null && lowerPrecedenceModuleRoot != higherPrecedenceModuleRoot) {
            String lowerPrecedenceModuleName = _allGlobalModuleInfos.get(lowerPrecedenceModuleRoot)._name;
            String higherPrecedenceModuleName = _allGlobalModuleInfos.get(higherPrecedenceModuleRoot)._name;
            if (isWritable) {
              PLLoggerCategory.JSON_SCHEMA_CONFIG.warn(
                "Schema '{}' in module '{}' is imported by one or more schemas (for which wrappers were generated) in the module '{}'\n" +
                  "      but has no wrappers already generated for it. Wrappers will be implicitly generated for this imported schema in module '{}' as a fallback, \n" +
                  "      but the schema should be explicitly listed in codegen-schemas.txt for module '{}', module '{}' or some module in between.",
                schemaName, lowerPrecedenceModuleName, higherPrecedenceModuleName,
                lowerPrecedenceModuleName,
                lowerPrecedenceModuleName, higherPrecedenceModuleName
              );
            } else {
              // Read-only owner: the wrappers go into the importing module, so the advice names
              // that module.
              PLLoggerCategory.JSON_SCHEMA_CONFIG.warn(
                "Schema '{}' in read-only module '{}' is imported by one or more schemas (for which wrappers were generated) in the module '{}'\n" +
                  "      but has no wrappers already generated for it. Wrappers will be implicitly generated for this imported schema in module '{}' as a fallback, \n" +
                  "      but the schema should be explicitly listed in codegen-schemas.txt for module '{}' or some lower precedence writable module.",
                schemaName, lowerPrecedenceModuleName, higherPrecedenceModuleName,
                higherPrecedenceModuleName,
                higherPrecedenceModuleName
              );
            }
          } else {
            PLLoggerCategory.JSON_SCHEMA_CONFIG.warn(
              "Schema '{}' in module '{}' is imported by one or more schemas (for which wrappers were generated) in the same module\n" +
                "      but has no wrappers already generated for it. Wrappers will be implicitly generated for this imported schema as a fallback, \n" +
                "      but the schema should be explicitly listed in codegen-schemas.txt for this module.",
              schemaName, _allGlobalModuleInfos.get(lowerPrecedenceModuleRoot)._name);
          }
        } else {
          // Reuse case, reached when a higher-precedence module imports a schema implicitly
          // generated in a lower one; both roots are supplied by that caller.
          String lowerPrecedenceModuleName = _allGlobalModuleInfos.get(lowerPrecedenceModuleRoot)._name;
          String higherPrecedenceModuleName = _allGlobalModuleInfos.get(higherPrecedenceModuleRoot)._name;
          PLLoggerCategory.JSON_SCHEMA_CONFIG.warn(
            "Schema '{}' in module '{}' is imported by one or more schemas (for which wrappers were generated) in module '{}'\n" +
              "      and has wrappers already generated for it. Wrappers were already implicitly regenerated for this imported schema in module '{}' as a fallback, \n" +
              "      but the schema should be explicitly listed in codegen-schemas.txt for module '{}', module '{}' or some module in between.",
            schemaName, lowerPrecedenceModuleName, higherPrecedenceModuleName,
            lowerPrecedenceModuleName,
            lowerPrecedenceModuleName, higherPrecedenceModuleName
          );
        }
      }
    }
  }

  /**
   * Generates one class per schema definition into moduleRoot and returns the path of every class
   * it attempted to write, changed or not. Failed definitions contribute no path.
   */
  private Set<Path> generateWrappersForSchema(JsonSchemaImpl schema, File moduleRoot) {
    String fqn = schema.getFullyQualifiedName();
    PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Generating wrapper classes for schema " + fqn + " in module " + _allGlobalModuleInfos.get(moduleRoot)._name + "...");

    Set<Path> generatedCandidateFilePaths = new HashSet<>();
    final Set<Path> generatedFilePaths = new HashSet<>();

    // Sorting by name keeps generation and log order stable across runs.
    schema.getDefinitions().values()
      .stream()
      .sorted(Comparator.comparing(JsonBaseTypeImpl::getName))
      .forEach(definition -> generateWrappersForDefinition(definition, moduleRoot, generatedCandidateFilePaths, generatedFilePaths));

    int generatedSize = generatedFilePaths.size();
    int candidateSize = generatedCandidateFilePaths.size();
    // Equal sizes include the case of zero definitions, logged as "0 classes generated".
    if (generatedSize == candidateSize) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info(generatedSize + " classes generated for schema " + fqn);
    } else if (generatedSize == 0) {
      // For example, 5 candidates with 2 written are logged as "2 classes ... generated, and 3
      // skipped".
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info("All " + candidateSize + " classes for schema " + fqn + " skipped due to errors or no content changes");
    } else {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info(generatedSize + " classes for schema " + fqn + " generated, and " + (candidateSize - generatedSize) + " skipped due to errors or no content changes");
    }

    return generatedCandidateFilePaths;
  }

  /**
   * A RuntimeException from code generation or writing is logged and clears _success; the other
   * definitions continue.
   */
  private void generateWrappersForDefinition(
    JsonSchemaDefinitionImpl schemaDefinition, File moduleRoot, Set<Path> generatedCandidateFilePaths, Set<Path> generatedFilePaths
  ) {
    try {
      // If generation throws, writeFile is never reached, so the definition has no candidate path;
      // this is why orphan deletion is suppressed after failures.
      DefinitionsWrapperGenerator defGenerator = DefinitionsWrapperGenerator.generateForDefinition(schemaDefinition);
      writeFile(defGenerator.getClassName(), defGenerator.getCode(), moduleRoot, generatedCandidateFilePaths, generatedFilePaths);
    } catch (RuntimeException e) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.error("An error occurred when generating the wrapper class for definition " + schemaDefinition.getFullyQualifiedName(), e);
      _success = false;
    }
  }

  private void writeFile(String className, String contents, File moduleRoot, Set<Path> generatedCandidateFilePaths, Set<Path> generatedFilePaths) {
    // Dotted class name maps to a path; for example, "jsonschema.foo.v1_0.Bar" becomes
    // "src/jsonschema/foo/v1_0/Bar.java".
    String filePath = SRC_DIR + "/" + className.replace('.', '/') + ".java";
    File destFile = new File(moduleRoot, filePath);
    // Recorded before the change check and the write, so unchanged files and files whose write
    // failed are not deleted as orphans.
    generatedCandidateFilePaths.add(destFile.toPath());
    // Only actual writes count toward generatedFilePaths, which feeds the skipped count in the
    // summary.
    if (isFileChanged(destFile, contents)) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.trace("Generating class " + destFile);
      try {
        FileUtil.write(destFile, contents);
        generatedFilePaths.add(destFile.toPath());
      } catch (UncheckedIOException e) {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error("An error occurred writing to " + destFile, e);
        _success = false;
      }
    } else {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.trace("Skipping " + destFile + " as the contents have not changed");
    }
  }

  /**
   * A missing file counts as changed. Otherwise contents are compared after CRLF-to-LF
   * normalisation, so "a\r\nb" on disk equals generated "a\nb" and is not rewritten.
   */
  private boolean isFileChanged(File destFile, String contents) {
    if (destFile.exists()) {
      try {
        String existingContents = FileUtil.readFile(destFile);
        return !normalizeLineEndings(existingContents).equals(normalizeLineEndings(contents));
      } catch (IOException e) {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("An error occurred when reading " + destFile + " in order to determine if it has changed", e);
        // An unreadable file is treated as changed, so a rewrite is attempted.
        return true;
      }
    }
    return true;
  }

  /**
   * Only CRLF pairs are converted; a lone CR is left as is.
   */
  private String normalizeLineEndings(String original)
  {
    return original.replace("\r\n", "\n");
  }

  /**
   * Builds "jsonschema.<name parts>.v<version>." with a trailing dot. For name "foo.bar" and a
   * version printing as "1.0", this gives "jsonschema.foo.bar.v1_0." if makeLegalShortName leaves
   * those parts unchanged.
   */
  static String packageNameForSchema(JsonSchemaImpl schema) {
    String[] nameParts = schema.getName().split("\\.");
    StringBuilder packageName = new StringBuilder();
    for (String part : nameParts) {
      packageName.append(IdentifierUtil.makeLegalShortName(part));
      packageName.append(".");
    }
    // Dots in the version become underscores so it forms one package segment, for example "1.0"
    // becomes "v1_0".
    packageName.append(IdentifierUtil.makeLegalShortName("v" + schema.getVersion().toString().replace('.', '_')));
    return ROOT_PACKAGE + "." + packageName.toString();
  }

}
