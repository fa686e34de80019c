/*
 * Runs one pass of entity and typelist code generation. The constructor reads a CodegenConfig,
 * chooses a metadata index and metadata service, and logs whether the run is full or incremental.
 * generate() first removes outputs belonging to deleted config files, then builds a request, turns
 * it into a code model and writes it to the output directory. In rebuild mode it afterwards
 * deletes files in the known package directories that the model did not write. One TypeNameMap
 * instance is shared by the class descriptor loader, the model generator and the cleanup helpers.
 * Builder assembles a DefaultCodegenConfig without a metadata index, so instances it builds load
 * metadata through a config-loading index built from source roots and class path.
 */
package com.elnovio.pl.metadata.codegen;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.pl.codegen.api.CodeGenerator;
import com.elnovio.pl.codegen.api.CodegenConfig;
import com.elnovio.pl.codegen.api.DefaultCodegenConfig;
import com.elnovio.pl.codegen.api.DefaultCodegenModule;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.metadata.codegen.code.ClassDescriptorLoader;
import com.elnovio.pl.metadata.codegen.code.impl.ClassDescriptorLoaderImpl;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.metadata.codegen.common.progressmonitor.ProgressMonitorProxy;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;
import com.elnovio.pl.metadata.codegen.index.impl.ConfigLoadingMetadataIndex;
import com.elnovio.pl.metadata.codegen.metadata.impl.MetadataAnalyzerImpl;
import com.elnovio.pl.metadata.codegen.model.CodeModel;
import com.elnovio.pl.metadata.codegen.model.CodeModelGenerator;
import com.elnovio.pl.metadata.codegen.model.impl.CodeModelGeneratorImpl;
import com.elnovio.pl.metadata.codegen.names.TypeNameMap;
import com.elnovio.pl.metadata.codegen.names.impl.TypeNameMapImpl;
import com.elnovio.pl.metadata.codegen.request.CodegenRequest;
import com.elnovio.pl.metadata.codegen.request.CodegenRequestBuilder;
import com.elnovio.pl.metadata.codegen.validation.ProgressMonitorMetadataErrorList;
import com.elnovio.pl.metadata.codegen.validation.impl.ValidatorImpl;
import com.elnovio.pl.persistence.metadata.impl.MetadataServiceImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the generation of entity and typelist API classes for the entities and typelists of a module.
 */
public final class Codegen implements CodeGenerator {
  /**
   * Keys looked up in the CodegenConfig: locale and metadataIndex are optional, while classPath is
   * required whenever no metadata index is supplied; Builder.build stores the class path under
   * this same key.
   */
  private static final String LOCALE_PARAMETER_NAME = "locale";
  private static final String METADATA_INDEX_PARAMETER_NAME = "metadataIndex";
  private static final String CLASS_PATH_PARAMETER_NAME = "classPath";

  /**
   * Receives every log message and deleted-file registration, and also backs the error list that
   * metadata loading and validation report to.
   */
  @NotNull
  private final ProgressMonitorProxy _progressMonitorProxy;
  @NotNull
  private final WritableMetadataErrorList _metadataErrorList;
  /**
   * Absolute paths of changed files; they only feed the incremental request, since a rebuild
   * ignores them.
   */
  @NotNull
  private final ImmutableList<Path> _updatedFiles;
  /**
   * Absolute paths of removed files; they drive source cleanup before generation and are also
   * passed into the incremental request.
   */
  @NotNull
  private final ImmutableList<Path> _deletedFiles;
  private final boolean _rebuild;
  @NotNull
  private final Path _outputDir;
  @NotNull
  private final MetadataIndex _metadataIndex;
  @NotNull
  private final WritableMetadataService _metadataService;
  /**
   * Shared by generation and cleanup, so the names used to locate files for deletion come from the
   * same map the loader and model generator use.
   */
  @NotNull
  private final TypeNameMap _typeNameMap = new TypeNameMapImpl();

  /**
   * Creates a new {@link Codegen} instance.
   */
  public Codegen(@NotNull CodegenConfig codegenConfig) throws IOException {
    //noinspection ConstantConditions
    String locale = codegenConfig.optional(String.class, LOCALE_PARAMETER_NAME);
    // A locale tag such as "de-DE" is parsed with ULocale.forLanguageTag; without one the JVM
    // default ULocale is used.
    _progressMonitorProxy = new ProgressMonitorProxy(codegenConfig.getMonitor(), locale != null ? ULocale.forLanguageTag(locale) : ULocale.getDefault());
    _metadataErrorList = new ProgressMonitorMetadataErrorList(_progressMonitorProxy);
    // A null collection becomes an empty list, so the counts logged below are zero rather than
    // failing.
    _updatedFiles = immutableListOfAbsolutePaths(codegenConfig.getUpdatedFiles());
    _deletedFiles = immutableListOfAbsolutePaths(codegenConfig.getDeletedFiles());
    _rebuild = codegenConfig.isRebuild();
    _outputDir = codegenConfig.getOutputDir();

    //noinspection ConstantConditions
    MetadataIndex metadataIndex = codegenConfig.optional(MetadataIndex.class, METADATA_INDEX_PARAMETER_NAME);
    // A supplied index is accepted only if its canonical class name matches exactly; any other
    // implementation fails with IllegalStateException. It is then wrapped, and the metadata
    // service loads configuration through that wrapper.
    if (metadataIndex != null) {
      @SuppressWarnings("ConstantConditions") String metadataIndexClassName = metadataIndex.getClass().getCanonicalName();
      if (!metadataIndexClassName.equals("com.elnovio.studio.codegen.metadata.MetadataCodegenIndex")) {
        throw new IllegalStateException("Unexpected metadata index class " + metadataIndexClassName);
      }
      _metadataIndex = new StudioMetadataIndexProxy(metadataIndex);
      _metadataService = new ConfigLoadingMetadataService(_metadataIndex, _metadataErrorList);
    } else {
      // The service is created before the index because the index builder needs it; the unchecked
      // List is cast element by element to Path later.
      _metadataService = new MetadataServiceImpl();
      //noinspection unchecked
      _metadataIndex = getConfigLoadingMetadataIndex(codegenConfig.getModule().getSourceRoots(), codegenConfig.required(List.class, CLASS_PATH_PARAMETER_NAME), _metadataService, _metadataErrorList);
    }

    // Example: module core with two updated and one deleted file logs 'Incremental code generation
    // for module "core" (2 updated file(s), 1 deleted file(s))'.
    String quotedModuleName = '"' + codegenConfig.getModule().getName() + '"';
    if (_rebuild) {
      _progressMonitorProxy.info("Full code generation for module " + quotedModuleName);
    } else {
      _progressMonitorProxy.info("Incremental code generation for module " + quotedModuleName + " (" + _updatedFiles.size() + " updated file(s), " + _deletedFiles.size() + " deleted file(s))");
    }
  }

  @NotNull
  private static ImmutableList<Path> immutableListOfAbsolutePaths(@Nullable Collection<Path> paths) {
    if (paths == null) {
      return ImmutableList.of();
    }

    ImmutableList.Builder<Path> listBuilder = new ImmutableList.Builder<>();
    for (Path path : paths) {
      listBuilder.add(path.toAbsolutePath());
    }
    return listBuilder.build();
  }

  @NotNull
  private static MetadataIndex getConfigLoadingMetadataIndex(@NotNull List<Path> sourceRoots,
                                                             @NotNull List<?> configClassPath,
                                                             @NotNull WritableMetadataService metadataService,
                                                             @NotNull WritableMetadataErrorList metadataErrorList) throws IOException {
    // Each source root is registered as a module root, and its src and gsrc subdirectories become
    // code roots only when they exist; e.g. root /m yields /m/src and /m/gsrc if both are present.
    ConfigLoadingMetadataIndex.Builder metadataIndexBuilder = new ConfigLoadingMetadataIndex.Builder(metadataService, metadataErrorList);

    for (Path sourceRoot : sourceRoots) {
      metadataIndexBuilder.addModuleRoot(sourceRoot);

      Path src = sourceRoot.resolve("src");
      if (Files.exists(src)) {
        metadataIndexBuilder.addCodeRoot(src);
      }

      Path gsrc = sourceRoot.resolve("gsrc");
      if (Files.exists(gsrc)) {
        metadataIndexBuilder.addCodeRoot(gsrc);
      }
    }

    // Lists.transform is a lazy view, so copyOf forces every cast here; a non-Path class path
    // entry throws ClassCastException before any root is added from it.
    ImmutableList<Path> classPath = ImmutableList.copyOf(Lists.transform(configClassPath, Path.class::cast));
    for (Path path : classPath) {
      metadataIndexBuilder.addCodeRoot(path);
    }

    return metadataIndexBuilder.build();
  }

  /**
   * Generates entity and typelist API classes for the module and removes obsolete output files.
   *
   * @throws IOException if an I/O error occurs while generating or writing the code
   */
  public void generate() throws IOException {
    Stopwatch stopwatch = Stopwatch.createStarted();

    // Runs before the request is built, so sources of removed entities and typelists are deleted
    // even when nothing needs generating.
    deleteSourcesForDeletedEntitiesAndTypelists();

    CodegenRequest codegenRequest = getCodegenRequest();
    int numberOfEntities = codegenRequest.getEntitiesToGenerate().size();
    int numberOfTypelists = codegenRequest.getTypelistsToGenerate().size();
    _progressMonitorProxy.info(String.format("Generating code for %d entities(s) and %d typelist(s)", numberOfEntities, numberOfTypelists));

    // With an empty request nothing is written and no obsolete-file scan happens, even during a
    // rebuild.
    if (!codegenRequest.isEmpty()) {
      CodeModel codeModel = generateCodeModel(codegenRequest);

      Files.createDirectories(_outputDir);
      Collection<Path> newOutputFiles = codeModel.write(_outputDir, _progressMonitorProxy);
      // The scan runs after writing, so it also sees the new files, which
      // deleteObsoleteOutputFiles then subtracts; in incremental mode the empty list means nothing
      // is deleted here.
      List<Path> existingOutputFiles = _rebuild ? findExistingOutputFiles(_outputDir) : Collections.emptyList();

      deleteObsoleteOutputFiles(existingOutputFiles, newOutputFiles);
    }

    // Milliseconds divided by 1000f give seconds, e.g. 1534 ms is logged as 1.53.
    _progressMonitorProxy.info(String.format("Generated code for %d entities(s) and %d typelist(s) in %.2f seconds", numberOfEntities, numberOfTypelists, stopwatch.elapsed(TimeUnit.MILLISECONDS) / 1000f));
  }

  private void deleteSourcesForDeletedEntitiesAndTypelists() throws IOException {
    for (Path file : _deletedFiles) {
      // Only ENTITY_BASE and TYPELIST_BASE files cause deletions; deleted config files of any
      // other type are ignored.
      MetadataConfigFile metadataConfigFile = new MetadataConfigFile(file);
      MetadataConfigFileType metadataConfigFileType = metadataConfigFile.type();
      if (metadataConfigFileType == MetadataConfigFileType.ENTITY_BASE) {
        deleteEntitySources(metadataConfigFile.metadataObjectName());
      } else if (metadataConfigFileType == MetadataConfigFileType.TYPELIST_BASE) {
        deleteTypelistSources(metadataConfigFile.metadataObjectName());
      }
    }
  }

  @NotNull
  private CodegenRequest getCodegenRequest() throws IOException {
    if (_rebuild) {
      return CodegenRequestBuilder.buildFullCodegenRequest(_metadataIndex, _progressMonitorProxy);
    }

    return CodegenRequestBuilder.buildIncrementalCodegenRequest(_metadataIndex, _progressMonitorProxy, _updatedFiles, _deletedFiles);
  }

  @NotNull
  private CodeModel generateCodeModel(@NotNull CodegenRequest request) throws IOException {
    // The analyzer and validator share the metadata service, and validation errors go to the error
    // list, which reports them through the progress monitor proxy.
    CodeModelGenerator codeModelGenerator =
      new CodeModelGeneratorImpl(
        new MetadataAnalyzerImpl(_metadataIndex, _metadataService),
        getClassDescriptorLoader(),
        _typeNameMap,
        _progressMonitorProxy,
        new ValidatorImpl(_metadataService, _metadataErrorList)
      );

    return codeModelGenerator.generate(request);
  }

  @NotNull
  private ClassDescriptorLoader getClassDescriptorLoader() throws IOException {
    return new ClassDescriptorLoaderImpl.Builder().withMetadataIndex(_metadataIndex).withTypeNameMap(_typeNameMap).build();
  }

  private void deleteObsoleteOutputFiles(@NotNull Collection<Path> existingOutputFiles, @NotNull Collection<Path> actualOutputFiles) throws IOException {
    // Computes existing minus written after normalizing both to absolute paths; e.g. existing
    // {A.java, B.java} and written {A.java} leaves only B.java to delete. Files.delete throws if a
    // listed file vanished meanwhile.
    Set<Path> existingOutputFilesSet = new HashSet<>();
    for (Path file : existingOutputFiles) {
      existingOutputFilesSet.add(file.toAbsolutePath());
    }

    for (Path outputFile : actualOutputFiles) {
      existingOutputFilesSet.remove(outputFile.toAbsolutePath());
    }

    for (Path file : existingOutputFilesSet) {
      _progressMonitorProxy.info(String.format("Deleting %s", file.getFileName()));
      Files.delete(file);
      _progressMonitorProxy.registerDeletedFile(file);
    }
  }

  @NotNull
  private List<Path> findExistingOutputFiles(@NotNull Path outputDir) throws IOException {
    ArrayList<Path> result = new ArrayList<>();

    // A missing output directory yields an empty list; otherwise only directories of packages
    // known to the name map are scanned, non-recursively, for .java, .gsx and .aux files. Package
    // a.b maps to outputDir/a/b with the platform separator.
    if (Files.exists(outputDir)) {
      for (String packageName : _typeNameMap.getPackageNames()) {
        Path packageDir = outputDir.resolve(packageName.replace(".", outputDir.getFileSystem().getSeparator()));
        if (Files.exists(packageDir)) {
          try (DirectoryStream<Path> files = Files.newDirectoryStream(packageDir, "*.{java,gsx,aux}")) {
            Iterables.addAll(result, files);
          }
        }
      }
    }

    return result;
  }

  //----------------------------------------------------------------------------------------------------------------------------------------------------------------
  // Cleanup methods for incremental updates
  //----------------------------------------------------------------------------------------------------------------------------------------------------------------
  private void deleteEntitySources(@NotNull String entityName) throws IOException {
    // Removes the five Java types and the .gsx enhancement an entity maps to; absent files are
    // skipped silently.
    deleteFileIfExists(getJavaFile(_typeNameMap.getEntityTypeName(entityName)));
    deleteFileIfExists(getJavaFile(_typeNameMap.getEntityInternalTypeName(entityName)));
    deleteFileIfExists(getJavaFile(_typeNameMap.getEntityInternalAccessTypeName(entityName)));
    deleteFileIfExists(getJavaFile(_typeNameMap.getEntityVersionListTypeName(entityName)));
    deleteFileIfExists(getJavaFile(_typeNameMap.getEntityVersionListImplTypeName(entityName)));
    deleteFileIfExists(getEnhancementFile(_typeNameMap.getEntityEnhancementName(entityName)));

    // The .aux file lists auxiliary entity names one per line in UTF-8; each is cleaned up
    // recursively, including its own .aux file, before this file itself is removed.
    Path auxiliaryEntitiesFile = getAuxiliaryEntitiesFile(entityName);
    if (Files.exists(auxiliaryEntitiesFile)) {
      for (String auxiliaryEntityName : Files.readAllLines(auxiliaryEntitiesFile, StandardCharsets.UTF_8)) {
        deleteEntitySources(auxiliaryEntityName);
      }
      deleteFileIfExists(auxiliaryEntitiesFile);
    }
  }

  @NotNull
  private Path getAuxiliaryEntitiesFile(@NotNull String entityName) {
    // Same path as the internal type's Java file but with the .aux extension, e.g. internal type
    // a.b.C maps to outputDir/a/b/C.aux.
    return _outputDir.resolve(_typeNameMap.getEntityInternalTypeName(entityName).replace(".", _outputDir.getFileSystem().getSeparator()) + ".aux");
  }

  private void deleteTypelistSources(@NotNull String typelistName) throws IOException {
    deleteFileIfExists(getJavaFile(_typeNameMap.getTypelistTypeName(typelistName)));
    deleteFileIfExists(getJavaFile(_typeNameMap.getTypelistInternalAccessTypeName(typelistName)));
  }

  @NotNull
  private Path getEnhancementFile(@NotNull String gosuTypeName) {
    return getSourceFile(gosuTypeName, "gsx");
  }

  @NotNull
  private Path getJavaFile(@NotNull String javaTypeName) {
    return getSourceFile(javaTypeName, "java");
  }

  @NotNull
  private Path getSourceFile(@NotNull String typeName, @NotNull String fileExtension) {
    // Example: type a.b.C with extension java resolves to outputDir/a/b/C.java.
    return _outputDir.resolve(typeName.replace(".", _outputDir.getFileSystem().getSeparator()) + "." + fileExtension);
  }

  private void deleteFileIfExists(@NotNull Path file) throws IOException {
    // Logging and registration happen only when a file was actually removed, so repeated cleanup
    // of the same name stays quiet.
    if (Files.deleteIfExists(file)) {
      _progressMonitorProxy.info(String.format("Deleted obsolete file \"%s\"", file));
      _progressMonitorProxy.registerDeletedFile(file);
    }
  }

  /**
   * Builds an instance of {@link Codegen}.
   */
  public static final class Builder {
    /**
     * Only the output directory and monitor are mandatory; source roots and class path entries
     * accumulate in call order.
     */
    @NotNull
    private final Path _temporaryOutputDir;
    @NotNull
    private final ProgressMonitor _progressMonitor;
    @NotNull
    private final List<Path> _sourceRoots = new ArrayList<>();
    @NotNull
    private final List<Path> _classPath = new ArrayList<>();
    /**
     * Defaults to an incremental run, and no updated or deleted files are set on the config.
     */
    private boolean _rebuild = false;

    /**
     * Creates a new instance of {@link Builder}.
     *
     * @param temporaryOutputDir The output directory to write generated code to.
     * @param progressMonitor    The progress monitor to log to.
     */
    public Builder(@NotNull Path temporaryOutputDir, @NotNull ProgressMonitor progressMonitor) {
      _temporaryOutputDir = temporaryOutputDir;
      _progressMonitor = progressMonitor;
    }

    /**
     * Adds the given path to the source roots of the module that generation will run for.
     *
     * @param sourcePath The tree location to add as a source root.
     * @return This builder instance.
     */
    @NotNull
    public Builder withSourceRoot(@NotNull Path sourcePath) {
      _sourceRoots.add(sourcePath);
      return this;
    }

    /**
     * Adds the given path to the classpath of the module that generation will run for.
     *
     * @param classpath The tree location to add as an entry to the classpath.
     * @return This builder instance.
     */
    @NotNull
    public Builder withClassPath(@NotNull Path classpath) {
      _classPath.add(classpath);
      return this;
    }

    /**
     * Sets the rebuild flag, indicating if a full rebuild should be done or not.
     *
     * @param rebuild Whether a full rebuild should be done.
     * @return This builder instance
     */
    @NotNull
    public Builder withRebuild(boolean rebuild) {
      _rebuild = rebuild;
      return this;
    }

    /**
     * Builds an instance of {@link Codegen}.
     */
    @NotNull
    public Codegen build() throws IOException {
      // No metadataIndex or locale is put, so the constructor builds a config-loading index from
      // these source roots and class path, using the default locale.
      CodegenConfig config = new DefaultCodegenConfig();
      config.setModule(DefaultCodegenModule.fromPaths(_sourceRoots));
      config.setOutputDir(_temporaryOutputDir);
      config.setMonitor(_progressMonitor);
      config.setRebuild(_rebuild);
      // Stored under the key the constructor reads as required when no metadata index is present,
      // so omitting it would fail construction.
      config.put(CLASS_PATH_PARAMETER_NAME, _classPath);
      return new Codegen(config);
    }
  }
}
