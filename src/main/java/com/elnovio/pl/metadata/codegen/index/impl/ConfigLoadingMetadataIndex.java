package com.elnovio.pl.metadata.codegen.index.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;
import com.elnovio.pl.metadata.codegen.parser.MetadataParser;
import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.ArrayAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsInterfaceDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.ProviderNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link MetadataIndex} that builds the index from the content of metadata and code files.
 */
public final class ConfigLoadingMetadataIndex implements MetadataIndex {

  /**
   * The order sets lookup precedence within each code root.
   */
  private static final String[] CODE_FILE_EXTENSIONS = new String[]{"java", "gs", "class"};

  private static FileSystem _jrtFilesystem;

  static {
    try {
      // The lookup happens once per class load. A null value makes getClassFile fall back to
      // Paths.get on the resource URI.
      _jrtFilesystem = FileSystems.getFileSystem(URI.create("jrt:/"));
    }
    catch (ProviderNotFoundException ignored) {
      // The JRT filesystem is not available on this runtime.
      _jrtFilesystem = null;
    }
  }

  /**
   * Paths to top-level source files.
   *
   * <p>The ordered collection of paths to configuration files found under the first module root.</p>
   */
  @NotNull private final Collection<Path> _topLevelFiles;

  /**
   * The metadata repository.
   */
  @NotNull private final WritableMetadataService _metadataService;

  /**
   * The mapping between entity names and the files that define them.
   *
   * <p>This index maps raw (i.e. not canonical) entity names to paths of configuration files that define them. Each
   * mapping is based on the unqualified name of the configuration file; that is, the full filename minus its
   * extension and directory. For instance, the configuration file {@code config/metadata/entity/PolicyPeriod.etx}
   * would have the name {@code PolicyPeriod}.</p>
   */
  @NotNull private final Map<String, Collection<Path>> _filesDefiningEntities;

  /**
   * The mapping between type list names and the files that define them.
   *
   * <p>This index maps raw (i.e. not canonical) typelist names to paths of configuration files that define them. Each
   * mapping is based on the unqualified name of the configuration file; that is, the full filename minus its
   * extension and directory. For instance, the configuration file
   * {@code config/metadata/typelist/PolicyPeriodStatus.ttx} has the name {@code PolicyPeriodStatus}.</p>
   */
  @NotNull private final Map<String, Collection<Path>> _filesDefiningTypelists;

  /**
   * The mapping between data type names and the files that define them.
   *
   * <p>This index maps raw (i.e. not canonical) data type names to paths of configuration files that define them. Each
   * mapping is based on the unqualified name of the configuration file; that is, the full filename minus its extension
   * and directory. For instance, the configuration file {@code config/datatypes/Composite.dti} has the name
   * {@code Composite}.</p>
   */
  @NotNull private final Map<String, Collection<Path>> _filesDefiningDataTypes;

  /**
   * List of {@code tags.lst} files in the module roots.
   *
   * <p>There is at most one such file for each module root passed in.</p>
   */
  @NotNull private final Collection<Path> _tagsFiles;

  /**
   * Roots searched for Java, Gosu and class files.
   */
  @NotNull final private List<Path> _codeRoots;

  /**
   * Stores the given collections as they are, without copying. Only the Builder calls this, and it
   * passes immutable maps and lists, so the getters can return them directly.
   */
  private ConfigLoadingMetadataIndex(@NotNull Collection<Path> topLevelFiles,
                                     @NotNull WritableMetadataService metadataService,
                                     @NotNull Map<String, Collection<Path>> filesDefiningEntities,
                                     @NotNull Map<String, Collection<Path>> filesDefiningTypelists,
                                     @NotNull Map<String, Collection<Path>> filesDefiningDataTypes,
                                     @NotNull Collection<Path> tagsFiles,
                                     @NotNull List<Path> codeRoots) {
    _topLevelFiles = topLevelFiles;
    _metadataService = metadataService;
    _filesDefiningEntities = filesDefiningEntities;
    _filesDefiningTypelists = filesDefiningTypelists;
    _filesDefiningDataTypes = filesDefiningDataTypes;
    _tagsFiles = tagsFiles;
    _codeRoots = codeRoots;
  }

  @Override
  @NotNull
  public Collection<Path> getTopLevelFiles() {
    return _topLevelFiles;
  }

  @Override
  @Nullable
  public String getSubtypeTypeList(@NotNull String entityName) {
    EntityData entity = _metadataService.getEntity(entityName);
    if (entity == null) {
      return null;
    }

    EntityData root = getRootEntity(entity);
    // For C extends B extends A, the result is "A" unless A is final. An unknown name also yields
    // null.
    return root.isFinal()
        ? null
        : root.getName();
  }

  /**
   * Returns the topmost supertype of the given entity.
   * <p>
   * For example, for {@code entity} being a subtype of a subtype of {@code A}, where {@code A} has no supertype,
   * the returned entity will be {@code A}.
   * <p>
   * When {@code entity} has no supertype, the returned entity is {@code entity} itself.
   *
   * @param entity An entity
   * @return The root of the supertype chain of {@code entity}
   */
  @NotNull
  private EntityData getRootEntity(@NotNull EntityData entity) {
    // The supertype chain is followed recursively until an entity with no supertype is reached.
    EntityData supertype = entity.getSupertype();
    return supertype == null
      ? entity
      : getRootEntity(supertype);
  }

  @Override
  @NotNull
  public Collection<String> getEntitiesWithLocalizedColumns() {
    ArrayList<String> result = new ArrayList<>();
    for (EntityData entity : _metadataService.getAllEntities()) {
      if (entityHasLocalizedColumn(entity)) {
        result.add(entity.getName());
      }
    }
    return result;
  }

  private boolean entityHasLocalizedColumn(@NotNull EntityData entity) {
    for (FieldData field : getAllDeclaredFields(entity)) {
      // Only scalar columns with a non-null localization count.
      if (field instanceof ScalarColumnDataImpl && ((ScalarColumnDataImpl)field).getLocalization() != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  @NotNull
  public Collection<String> getEntitiesWithTypeListBasedArrayAssociations() {
    ArrayList<String> result = new ArrayList<>();
    for (EntityData entity : _metadataService.getAllEntities()) {
      if (entityHasTypelistBasedArrayAssociation(entity)) {
        result.add(entity.getName());
      }
    }
    return result;
  }

  private boolean entityHasTypelistBasedArrayAssociation(@NotNull EntityData entity) {
    for (FieldData field : getAllDeclaredFields(entity)) {
      if (field instanceof ArrayData) {
        ArrayData array = (ArrayData)field;
        for (AssociationDataImpl association : getArrayAssociations(array)) {
          if (isTypelistBasedArrayAssociation(association)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean isTypelistBasedArrayAssociation(@NotNull AssociationDataImpl association) {
    // A typelist map or a subtype map is enough.
    return association.getTypelistMap() != null || association.getSubtypeMap() != null;
  }

  @NotNull
  private Collection<AssociationDataImpl> getArrayAssociations(@NotNull ArrayData array) {
    ArrayList<AssociationDataImpl> result = new ArrayList<>();
    ArrayAssociationDataImpl arrayAssociation = ((ArrayDataImpl)array).getArrayAssociation();
    // Associations whose declaration location is generated do not count. Every ArrayData is cast
    // to ArrayDataImpl, so another implementation throws ClassCastException.
    if (arrayAssociation != null && !arrayAssociation.getDeclLocation().isGenerated()) {
      result.add(arrayAssociation);
    }
    LinkAssociationDataImpl linkAssociation = ((ArrayDataImpl)array).getLinkAssociation();
    if (linkAssociation != null && !linkAssociation.getDeclLocation().isGenerated()) {
      result.add(linkAssociation);
    }
    return result;
  }

  @NotNull
  private Collection<FieldData> getAllDeclaredFields(@NotNull EntityData entity) {
    ArrayList<FieldData> result = new ArrayList<>();
    result.addAll(entity.getDeclaredFields());
    // Internal-only fields are included alongside declared ones. The entity must be a
    // BaseEntityDataImpl or the cast fails.
    result.addAll(((BaseEntityDataImpl)entity).getDeclaredInternalOnlyFields());
    return result;
  }

  @Override
  @NotNull
  public Collection<String> getSubEntities(@NotNull String entityName) {
    ArrayList<String> result = new ArrayList<>();
    EntityData entity = _metadataService.getEntity(entityName);
    if (entity != null) {
      // The entity itself is not included. Subtypes are collected depth first through
      // getImmediateSubtypes.
      collectAllSubtypes(entity, result);
    }
    else {
      // A name that is not an entity is tried as a delegate. The result then holds the entities
      // implementing the delegate or any delegate extending it, followed by those extending
      // delegates.
      DelegateData delegate = _metadataService.getDelegate(entityName);
      if (delegate != null) {
        Set<String> delegates = getExtendingDelegates(delegate);
        for (EntityData anEntity : _metadataService.getAllEntities()) {
          if (implementsAnyDelegate(anEntity, delegates)) {
            result.add(anEntity.getName());
          }
        }
        for (String delegateName : delegates) {
          // getExtendingDelegates always contains the delegate itself, because hasInHierarchy
          // matches on equal names, so it is left out here.
          if (!delegateName.equals(entityName)) {
            result.add(delegateName);
          }
        }
      }
    }
    return result;
  }

  private boolean implementsAnyDelegate(@NotNull EntityData entity, @NotNull Set<String> delegateNames) {
    if (!(entity instanceof DelegateContainingEntityDataImpl)) {
      return false;
    }
    for (ImplementsEntityDataImpl declaredImplementedDelegate : ((DelegateContainingEntityDataImpl)entity).getImplementsDelegateDeclarations()) {
      if (delegateNames.contains(declaredImplementedDelegate.getDelegateName())) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  private Set<String> getExtendingDelegates(@NotNull DelegateData delegate) {
    HashSet<String> result = new HashSet<>();
    for (DelegateData aDelegate : _metadataService.getAllDelegates()) {
      if (hasInHierarchy(aDelegate, delegate)) {
        result.add(aDelegate.getName());
      }
    }
    return result;
  }

  private boolean hasInHierarchy(@NotNull DelegateData delegate, @NotNull DelegateData candidate) {
    return hasInHierarchy(delegate, candidate, new HashSet<String>());
  }

  private boolean hasInHierarchy(@NotNull DelegateData delegate, @NotNull DelegateData candidate, @NotNull Set<String> visited) {
    // Delegates are compared by name. The visited set is shared across branches, so a cyclic or
    // diamond-shaped hierarchy explores each delegate once and terminates.
    if (visited.add(delegate.getName())) {
      if (delegate.getName().equals(candidate.getName())) {
        return true;
      }
      for (ImplementsEntityDataImpl implementsDelegateDeclaration :
              ((DelegateDataImpl)delegate).getImplementsDelegateDeclarations()) {
        DelegateData implementedDelegate = _metadataService.getDelegate(implementsDelegateDeclaration.getDelegateName());
        // A declaration naming an unknown delegate is skipped rather than failing.
        if (implementedDelegate != null && hasInHierarchy(implementedDelegate, candidate, visited)) {
          return true;
        }
      }
    }
    return false;
  }

  private void collectAllSubtypes(@NotNull EntityData entity, @NotNull Collection<String> result) {
    for (EntityData subtype : entity.getImmediateSubtypes()) {
      if (result.add(subtype.getName())) {
        collectAllSubtypes(subtype, result);
      }
    }
  }

  @Override
  @NotNull
  public Collection<String> getEntitiesImplementingInterface(@NotNull Path sourceFile) {
    String className = getClassName(sourceFile);
    // A file outside every code root yields an immutable empty list. Otherwise matching entities
    // are listed before matching delegates.
    Collection<String> result = (className == null)
        ? Collections.<String>emptyList()
        : new ArrayList<String>();
    if (className != null) {
      for (EntityData entity : _metadataService.getAllEntities()) {
        if (implementsInterface(entity, className)) {
          result.add(entity.getName());
        }
      }
      for (DelegateData delegate : _metadataService.getAllDelegates()) {
        if (implementsInterface(delegate, className)) {
          result.add(delegate.getName());
        }
      }
    }
    return result;
  }

  private boolean implementsInterface(@NotNull EntityData entity, @NotNull String interfaceName) {
    for (ImplementsInterfaceDataImpl implementsInterfaceData : ((BaseEntityDataImpl)entity).getImplementedInterfaces()) {
      if (interfaceName.equals(implementsInterfaceData.getInterfaceName())) {
        return true;
      }
    }
    return false;
  }

  private boolean implementsInterface(@NotNull DelegateData delegate, @NotNull String interfaceName) {
    for (ImplementsInterfaceDataImpl implementsInterfaceData : ((DelegateDataImpl)delegate).getImplementedInterfaces()) {
      if (interfaceName.equals(implementsInterfaceData.getInterfaceName())) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private String getClassName(@NotNull Path sourceFile) {
    Path relativePath = findRelativePath(sourceFile);
    if (relativePath == null) {
      return null;
    }

    String relativePathString = relativePath.toString();
    int lastDotIndex = relativePathString.lastIndexOf('.');
    relativePathString = lastDotIndex != -1
        ? relativePathString.substring(0, lastDotIndex)
        : relativePathString;

    // The platform separator is used, so backslash-separated relative paths also convert. For
    // example, with root /src and file /src/com/acme/Policy.gs, the relative path
    // com/acme/Policy.gs becomes com.acme.Policy.
    return relativePathString.replace(relativePath.getFileSystem().getSeparator(), ".");
  }

  /**
   * Finds the relative path from one of the code roots.
   *
   * @param sourceFile A source file
   * @return The relative path if one of the code roots is a prefix of {@code sourceFile}, null otherwise.
   */
  @Nullable
  private Path findRelativePath(@NotNull Path sourceFile) {
    for (Path codeRoot : _codeRoots) {
      // Path.startsWith compares whole name elements, not string prefixes. The first matching root
      // in insertion order determines the class name, so overlapping roots depend on the order of
      // addCodeRoot calls.
      if (sourceFile.startsWith(codeRoot)) {
        return codeRoot.relativize(sourceFile);
      }
    }
    return null;
  }

  @Override
  @NotNull
  public String getCanonicalEntityName(@NotNull String rawEntityName) {
    EntityData entity = _metadataService.getEntity(rawEntityName);
    return entity != null
        ? entity.getName()
        : rawEntityName;
  }

  @Override
  @NotNull
  public String getCanonicalTypeListName(@NotNull String rawTypeListName) {
    TypelistData typelist = _metadataService.getTypelist(rawTypeListName);
    return typelist != null
        ? typelist.getName()
        : rawTypeListName;
  }

  @Override
  @NotNull
  public Collection<String> getTypeLists() {
    return _metadataService.getAllTypelistNames();
  }

  @NotNull
  @Override
  public Collection<String> getEntities() {
    ArrayList<String> result = new ArrayList<>();
    // Entity names come first, then delegate names. No duplicates are removed.
    result.addAll(_metadataService.getAllEntityNames());
    result.addAll(_metadataService.getAllDelegateNames());
    return result;
  }

  @Override
  @NotNull
  public Collection<Path> getFilesDefiningEntity(@NotNull String entityName) {
    // Lookup is by the raw name exactly as derived from the file name. An unknown name returns an
    // immutable empty set.
    Collection<Path> files = _filesDefiningEntities.get(entityName);
    return files == null ? Collections.<Path>emptySet() : files;
  }

  @Override
  @NotNull
  public Collection<Path> getFilesDefiningTypeList(@NotNull String typelistName) {
    Collection<Path> files = _filesDefiningTypelists.get(typelistName);
    return files == null ? Collections.<Path>emptySet() : files;
  }

  @Override
  @NotNull
  public Collection<Path> getFilesDefiningDataType(@NotNull String dataTypeName) {
    Collection<Path> files = _filesDefiningDataTypes.get(dataTypeName);
    return files == null ? Collections.<Path>emptySet() : files;
  }

  @Override
  public boolean isEffDated(@NotNull String entityName) {
    EntityData entity = _metadataService.getEntity(entityName);
    // Unknown and non-persistent entities are never effdated.
    return entity instanceof PersistentEntityDataImpl && ((PersistentEntityDataImpl)entity).getEntityType() == EntityTypeEnum.effdated;
  }

  @Override
  @Nullable
  public Path getClassFile(@NotNull String className) {
    // The search order is each code root in the order it was added, then java, gs and class within
    // a root. A source file therefore wins over a class file in the same root, and an earlier root
    // wins over a later one. The system class loader is consulted only when no root has a match.
    for (Path codeRoot : _codeRoots) {
      for (String fileExtension : CODE_FILE_EXTENSIONS) {
        Path file = getClassFile(codeRoot, className, fileExtension);
        if (Files.exists(file)) {
          return file;
        }
      }
    }

    // If the class file can't be found locally, look for the class on the classpath.
    URL classUrl = ClassLoader.getSystemClassLoader().getResource(toClassPathName(className, "class"));
    if (classUrl != null) {
      URI classUri;
      try {
        classUri = classUrl.toURI();
      }
      catch (URISyntaxException e) {
        // A URL returned by the class loader that does not convert to a URI is treated as
        // impossible rather than as a missing class.
        throw new AssertionError(String.format("ClassLoader.getResource() returned an invalid URL: %s", classUrl));
      }

      // A class outside the JRT image (a folder or JAR of the class path) resolves the URI directly; if no
      // filesystem is installed for its scheme (e.g. a JAR), create one and resolve again.
      if (_jrtFilesystem == null || !"jrt".equals(classUri.getScheme())) {
        try {
          return Paths.get(classUri);
        }
        catch (FileSystemNotFoundException fsNotFoundException) {
          try {
            // The new filesystem is not closed and stays installed for its URI, so the Paths.get
            // below, and later lookups in the same archive, can resolve.
            // FileSystemAlreadyExistsException means another caller installed it first, which is
            // equally usable.
            FileSystems.newFileSystem(classUri, Collections.<String, Object>emptyMap());
          }
          catch (FileSystemAlreadyExistsException e) {
            // The filesystem already exists; the path is resolved below.
          }
          catch (IOException e) {
            throw new RuntimeException("Error resolving class URI. \n" +
                                       "    Class name: " + className + "\n" +
                                       "    Class URI: " + classUri, e);
          }
          return Paths.get(classUri);
        }
      }
      // A class of the JRT image is resolved as a path under "modules" in the JRT filesystem.
      // For the URI jrt:/java.base/java/lang/String.class, getPath() is
      // /java.base/java/lang/String.class.
      return _jrtFilesystem.getPath("modules", classUri.getPath());
    }

    return null;
  }

  @Override
  @Nullable
  public String getDisplayName(String entityName) {
    EntityData entity = _metadataService.getEntity(entityName);
    return entity == null ? null : entity.getDisplayName();
  }

  @Override
  public boolean isEntity(@NotNull String entityName) {
    return _metadataService.containsEntity(entityName) || _metadataService.containsDelegate(entityName);
  }

  @Override
  @NotNull
  public Collection<Path> getTagsFiles() {
    return _tagsFiles;
  }

  @Override
  @NotNull
  public Collection<String> getDataTypes() {
    return _metadataService.getAllDataTypeNames();
  }

  @NotNull
  private Path getClassFile(@NotNull Path root, @NotNull String className, @NotNull String fileExtension) {
    return root.resolve(toClassPathName(className, fileExtension));
  }

  @NotNull
  private String toClassPathName(@NotNull String className, @NotNull String fileExtension) {
    return className
        .replace('.', '/') + "." + fileExtension;
  }

  /**
   * A builder to construct a {@link ConfigLoadingMetadataIndex}.
   */
  public static final class Builder {

    @NotNull private final WritableMetadataService _writableMetadataService;
    @NotNull private final WritableMetadataErrorList _writableMetadataErrorList;
    @NotNull private final MetadataParser _metadataParser;
    /**
     * Order matters: the first root supplies the top-level files and wins file-name collisions.
     */
    @NotNull private final ArrayList<Path> _moduleRoots = new ArrayList<>();
    @NotNull private final ImmutableList.Builder<Path> _codeRoots = new ImmutableList.Builder<>();
    /**
     * This stays empty when build runs with no module roots.
     */
    @NotNull private Collection<Path> _topLevelFiles = Collections.emptySet();

    /**
     * Names are shared across all module roots, not reset per module.
     */
    @NotNull private final Set<String> _processedFileNames = new HashSet<>();
    @NotNull private final ImmutableMultimap.Builder<String, Path> _filesDefiningEntities = new ImmutableMultimap.Builder<>();
    @NotNull private final ImmutableMultimap.Builder<String, Path> _filesDefiningTypelists = new ImmutableMultimap.Builder<>();
    @NotNull private final ImmutableMultimap.Builder<String, Path> _filesDefiningDataTypes = new ImmutableMultimap.Builder<>();
    @NotNull private final ImmutableList.Builder<Path> _tagsFiles = new ImmutableList.Builder<>();

    /**
     * Constructs a new builder with the given underlying repository.
     *
     * @param writableMetadataService    The metadata repository to populate.
     * @param writableMetadataErrorList  The metadata error list to use.
     */
    public Builder(@NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
      _writableMetadataService = writableMetadataService;
      _writableMetadataErrorList = writableMetadataErrorList;
      // The parser writes into the same repository and error list that build hands to the index.
      _metadataParser = new MetadataParser(writableMetadataService, writableMetadataErrorList);
    }

    /**
     * Adds a module to the list of modules to parse metadata for.
     *
     * @param moduleRoot The path of the module.
     * @return This builder.
     */
    @NotNull
    public Builder addModuleRoot(@NotNull Path moduleRoot) {
      _moduleRoots.add(moduleRoot);
      return this;
    }

    /**
     * Adds a code root to the list of locations to look for Java, Gosu and class files.
     * <p>
     * This is useful to find the source and/or class file for a given class
     *
     * @param codeRoot The path containing source / class files
     * @return This builder.
     */
    @NotNull
    public Builder addCodeRoot(@NotNull Path codeRoot) {
      _codeRoots.add(codeRoot);
      return this;
    }

    /**
     * Builds the {@link ConfigLoadingMetadataIndex}, parses metadata for the previously registered modules and returns it.
     *
     * @return The built {@link ConfigLoadingMetadataIndex}.
     * @throws IOException Thrown when an I/O error occurs.
     */
    @NotNull
    public ConfigLoadingMetadataIndex build() throws IOException {
      // Gather all the file paths. This is a separate loop because we don't want to start parsing the metadata
      // files until after we know the complete set of files that needs to be parsed.
      for (int i = 0; i < _moduleRoots.size(); i++) {
        Path moduleRoot = _moduleRoots.get(i);

        // Indexing of files needs to happen for all the modules.
        Collection<Path> files = getMetadataFilesForModule(moduleRoot);
        // This keeps every file collected from the first module root, including one that indexFile
        // skips because its name was already seen.
        if (i == 0) {
          // Keep track of just the top level module files
          _topLevelFiles = files;
        }
        for (Path file : files) {
          indexFile(file);
        }
        // tags.lst files are not deduplicated by name, so each module contributes its own. They
        // are parsed after all metadata groups.
        addTagsFileIfExists(moduleRoot);
      }

      // Make the immutable collections of files.
      ImmutableMap<String, Collection<Path>> filesDefiningEntities = _filesDefiningEntities.build().asMap();
      ImmutableMap<String, Collection<Path>> filesDefiningTypelists = _filesDefiningTypelists.build().asMap();
      ImmutableMap<String, Collection<Path>> filesDefiningDataTypes = _filesDefiningDataTypes.build().asMap();
      ImmutableList<Path> tagsFiles = _tagsFiles.build();

      // Process the files.
      parseFileCollections(filesDefiningEntities.values());
      parseFileCollections(filesDefiningTypelists.values());
      parseFileCollections(filesDefiningDataTypes.values());
      parseFiles(tagsFiles);

      // Flag a parsing completion event.
      new FullMetadataCompiler(_writableMetadataService, _writableMetadataErrorList).parseComplete();

      // Create the index and return it.
      return new ConfigLoadingMetadataIndex(_topLevelFiles,
          _writableMetadataService,
          filesDefiningEntities,
          filesDefiningTypelists,
          filesDefiningDataTypes,
          tagsFiles,
          _codeRoots.build());
    }

    private void parseFileCollections(@NotNull Collection<Collection<Path>> fileCollections) {
      for (Collection<Path> fileCollection : fileCollections) {
        parseFiles(fileCollection);
      }
    }

    private void parseFiles(@NotNull Collection<Path> files) {
      // The collection is copied into a list so it can be sorted; the incoming collections are
      // immutable.
      List<Path> sortedFiles = new ArrayList<>(files);
      sortedFiles.sort(MetadataConfigFile.PARSE_ORDER_COMPARATOR);

      for (Path file : sortedFiles) {
        _metadataParser.parseFile(file);
      }
    }

    @NotNull
    private Collection<Path> getMetadataFilesForModule(@NotNull Path moduleRoot) throws IOException {
      ArrayList<Path> result = new ArrayList<>();
      // The directories are scanned in this order for every module. The order of files within a
      // module affects which duplicate name is kept.
      collectMetadataFiles(moduleRoot.resolve("config/metadata/entity"), result);
      collectMetadataFiles(moduleRoot.resolve("config/metadata/typelist"), result);
      collectMetadataFiles(moduleRoot.resolve("config/extensions/entity"), result);
      collectMetadataFiles(moduleRoot.resolve("config/extensions/typelist"), result);
      collectMetadataFiles(moduleRoot.resolve("config/datatypes"), result);
      return result;
    }

    /**
     * When initializing indexes for the current module, add the {@code tags.lst} file for the module
     * if it exists. These files are needed to process generated entities from {@code tags.lst}
     *
     * @param moduleRoot an individual module root to check for the {@code tags.lst} file
     */
    private void addTagsFileIfExists(@NotNull Path moduleRoot) {
      Path tagsFile = moduleRoot.resolve("config/metadata/tags.lst");
      if (Files.exists(tagsFile)) {
        _tagsFiles.add(tagsFile);
      }
    }

    /**
     * Collects metadata files from a directory.
     *
     * @param dir The directory to search.
     * @param result The list of files.
     * @throws IOException Thrown when an I/O error occurs.
     */
    private void collectMetadataFiles(@NotNull Path dir, @NotNull Collection<Path> result) throws IOException {
      // A missing directory contributes nothing rather than failing.
      if (Files.exists(dir)) {
        // Only direct children matching these extensions are collected; subdirectories are not
        // searched.
        try (DirectoryStream<Path> matchingFiles = Files.newDirectoryStream(dir, "*.{dti,eix,eti,etx,tix,tti,ttx}")) {
          Iterables.addAll(result, matchingFiles);
        }
      }
    }

    private void indexFile(@NotNull Path file) {
      MetadataConfigFile metadataConfigFile = new MetadataConfigFile(file);
      // Files are deduplicated by MetadataConfigFile.name() across all modules. Module roots are
      // indexed in the order they were added, so the first file seen under a name wins. Any later
      // file with the same name, from a later module or a later directory of the same module, is
      // neither indexed nor parsed.
      if (!_processedFileNames.add(metadataConfigFile.name())) {
        return;
      }

      switch (metadataConfigFile.type()) {
        case ENTITY_BASE:
        case ENTITY_EXTENSION:
          _filesDefiningEntities.put(metadataConfigFile.metadataObjectName(), file);
          break;
        case TYPELIST_BASE:
        case TYPELIST_EXTENSION:
          _filesDefiningTypelists.put(metadataConfigFile.metadataObjectName(), file);
          break;
        case DATATYPE:
          _filesDefiningDataTypes.put(metadataConfigFile.metadataObjectName(), file);
          break;
        // Any other file type aborts build with IllegalArgumentException.
        default:
          throw new IllegalArgumentException(String.format("File \"%s\" is not a valid file for the index", file));
      }
    }
  }
}
