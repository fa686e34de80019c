/*
 * Serves entity and typelist metadata nodes, merged with their extensions, from one lazily built
 * static instance. Every query goes to a MetadataObjectCompiler, which is created on first use
 * from a DefaultMetadataDirConfig. getEntity and getTypelist also merge the compiler's base node
 * with its extensions, internal ones first and customer ones after, and cache the merged result
 * under its CICS key. refresh drops the cached node and has the compiler reload the changed file,
 * under the same lock that guards loading. Further helpers report dependency type names and source
 * files for an entity or typelist.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.EntityTypeFactory;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IEntityValidatableNode;
import com.elnovio.commons.metadata.schema.dm2.ImplementsEntityNode;
import com.elnovio.commons.metadata.schema.dm2.LinkNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNodeBase;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.metadata.checksum.FileEntry;
import com.elnovio.pl.persistence.metadata.MetadataErrorList;
import com.elnovio.pl.persistence.metadata.MetadataService;

import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.fs.IFile;
import gw.lang.parser.CICS;
import gw.lang.reflect.IType;
import gw.lang.reflect.RefreshKind;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataLoader implements EntityLoader {
  /**
   * Holds the singleton. After clear(), the next get() builds a fresh loader with empty caches and
   * a compiler that has not been built yet.
   */
  private static final LockingLazyVar<MetadataLoader> _instanceCache = new LockingLazyVar<MetadataLoader>() {
    @Override
    protected MetadataLoader init() {
      return new MetadataLoader();
    }
  };

  static {
    // Runs clear() once when the class initialises, so an instance exists as soon as the class is
    // loaded.
    clear();
  }

  /**
   * Callers that still hold the old instance keep its caches, while getInstance() afterwards
   * returns the new one. The get() that follows the clear builds the loader eagerly, including its
   * DefaultMetadataDirConfig, but the compiler itself stays lazy.
   */
  public static void clear() {
    _instanceCache.clear();

    // cause the dir config to populate
    _instanceCache.get();
  }

  /**
   * Built on first access by any query or by refresh. Every public query goes through it.
   */
  private final LockingLazyVar<MetadataObjectCompiler> _compilerCache;
  /**
   * Merged entity nodes keyed by the CICS of the requested name. Only non-null results are stored,
   * so an unknown name is looked up in the compiler again on every call.
   */
  private final ConcurrentHashMap<CICS, EntityNodeBase> _entities;
  private final ConcurrentHashMap<CICS, TypelistNode> _typelists;

  private final EntityXMLNodeMerger _merger;
  /**
   * Serialises cache loading and refresh, so merging a name and invalidating that name never
   * interleave.
   */
  private final Object _loadLock = new Object();

  /**
   * Only files in the config dir are handled, and other files are ignored. The removal and the
   * compiler refresh both run under _loadLock. Without the lock, a load could slip in between the
   * two steps and re-cache a merge built from the old compiler state.
   */
  public void refresh(IFile file, RefreshKind kind) {
    if (ConfigFileAccess.util.isInConfigDir(file)) {
      // The compiler is fetched before _loadLock is taken, so building it for the first time
      // happens outside that lock.
      MetadataObjectCompiler compiler = _compilerCache.get();
      synchronized (_loadLock) {
        if (EntityTypeFactory.isEntityFile(file)) {
          CICS entityName = CICS.get(EntityNameUtil.INSTANCE.getName(file.toJavaFile()));
          _entities.remove(entityName);
          compiler.refreshEntity(file, kind);
        } else if (TypelistTypeFactory.isTypelistFile(file)) {
          CICS typelistName = CICS.get(TypelistNameUtil.INSTANCE.getName(file.toJavaFile()));
          _typelists.remove(typelistName);
          compiler.refreshTypelist(file, kind);
        }
      }
    }
  }

  public static MetadataLoader getInstance() {
    return _instanceCache.get();
  }

  /**
   * Package-private. Both caches start empty and the dir config is created now, but the compiler
   * is not created until _compilerCache is first read.
   */
  MetadataLoader() {
    _merger = new EntityXMLNodeMerger();
    _entities = new ConcurrentHashMap<CICS, EntityNodeBase>();
    _typelists = new ConcurrentHashMap<CICS, TypelistNode>();
    final DefaultMetadataDirConfig metadataDirConfig = new DefaultMetadataDirConfig();
    _compilerCache = new LockingLazyVar<MetadataObjectCompiler>() {
      @Override
      protected MetadataObjectCompiler init() {
        return new MetadataObjectCompiler(metadataDirConfig);
      }
    };
  }

  /**
   * getEntityTypeForType compares a type's namespace against this value.
   */
  public static final String ENTITY_NAMESPACE = "entity";

  public Set<String> getEntityNames() {
    return _compilerCache.get().getEntityNames();
  }

  public MetadataService getMetadataService() {
    return _compilerCache.get().getNewMetadataService().getMetadataService();
  }

  /**
   * Returns the merged node, from the cache when it is present. Returns null when the compiler has
   * no base entity of that name.
   */
  public EntityNodeBase getEntity(CharSequence name) {
    return loadObject(name, _entities, new ObjectLoader<EntityNodeBase>() {
      public EntityNodeBase load(final CharSequence name) { return loadEntity(name); }
    });
  }

  public Set<String> getTypelistNames() {
    return _compilerCache.get().getTypelistNames();
  }

    public Set<String> getTagNames() {
    return _compilerCache.get().getTagNames();
    }

    public SetMultimap<File, String> getTagNamesByFile() {
        return _compilerCache.get().getTagNamesByFile();
    }

  public TypelistNode getTypelist(CharSequence name) {
    return loadObject(name, _typelists, new ObjectLoader<TypelistNode>() {
      public TypelistNode load(final CharSequence name) { return loadTypelist(name); }
    });
  }

  /**
   * Double-checked lookup. The first unlocked get serves cache hits cheaply. On a miss the get is
   * repeated under _loadLock, so two threads asking for the same name merge it only once. The
   * loader receives the CICS key, not the raw name.
   */
  private <T extends IEntityValidatableNode> T loadObject(CharSequence name, ConcurrentHashMap<CICS, T> cache,
                                                ObjectLoader<T> objectLoader) {
    CICS ciName = CICS.get(name);
    T obj = cache.get(ciName);
    if (obj == null) {
      synchronized (_loadLock) {
        obj = cache.get(ciName);
        if (obj == null) {
          obj = objectLoader.load(ciName);
          if (obj != null) {
            cache.put(ciName, obj);
          }
        }
      }
    }
    return obj;
  }

  public Multimap<String, MetadataValidationIssue> getErrors() {
    return _compilerCache.get().getErrors();
  }
  public MetadataErrorList getNewMDSValidationErrors() {
    return _compilerCache.get().getNewMetadataService().getValidationErrors();
  }

  MetadataObjectCompiler getMetadataOjectCompiler() {
    return _compilerCache.get();
  }

  /**
   * Merges in two passes: first every internal extension in the compiler's list order, then every
   * customer extension, setting the merger's flag before each merge. For example, extensions [c1,
   * i1, c2], where c1 and c2 come from extension files, merge as i1, c1, c2. afterMerge runs once
   * on the final node, even when there are no extensions.
   */
  private EntityNodeBase loadEntity(CharSequence name) {
    EntityNodeBase entity = _compilerCache.get().getEntity(name);
    if (entity != null) {
      List<? extends ExtensionNodeBase> extensions = _compilerCache.get().getEntityExtensions(name);
      
      // A node with no location counts as internal, because isCustomerExtension then passes null
      // to isExtensionFile.
      Predicate<ExtensionNodeBase> isInternalExtension = new Predicate<ExtensionNodeBase>() {
        public boolean apply(ExtensionNodeBase ext) {
          return !isCustomerExtension(ext);
        }
      };
      Predicate<ExtensionNodeBase> notInternalExtension = Predicates.not(isInternalExtension);
      // Iterables.filter returns lazy views, so the extensions list is walked once per loop.
      Iterable<? extends ExtensionNodeBase> internalExtensions = Iterables.filter(extensions, isInternalExtension);
      Iterable<? extends ExtensionNodeBase> customerExtensions = Iterables.filter(extensions, notInternalExtension);

      // merge base extension
      for (ExtensionNodeBase extension : internalExtensions) {
        _merger.setMergingCustomerExtensions(false);
        entity = _merger.merge(entity, extension);
        entity.setHasAppExtension(true);
      }
      for (ExtensionNodeBase extension : customerExtensions) {
        _merger.setMergingCustomerExtensions(true);
        entity = _merger.merge(entity, extension);
        entity.setHasExtension(true);
      }
      entity.afterMerge();
    }
    return entity;
  }

  /**
   * Uses the same internal-then-customer order as loadEntity, but sets no extension flags and has
   * no afterMerge step.
   */
  private TypelistNode loadTypelist(CharSequence name) {
    TypelistNode typelist = getBaseTypelistNode(name);
    if (typelist != null) {
      List<? extends TypelistExtensionNodeBase> extensions = _compilerCache.get().getTypelistExtensions(name);

      Predicate<TypelistExtensionNodeBase> isInternalExtension = new Predicate<TypelistExtensionNodeBase>() {
        public boolean apply(TypelistExtensionNodeBase ext) {
          return !isCustomerExtension(ext);
        }
      };
      Predicate<TypelistExtensionNodeBase> notInternalExtension = Predicates.not(isInternalExtension);
      Iterable<? extends TypelistExtensionNodeBase> internalExtensions =
        Iterables.filter(extensions, isInternalExtension);
      Iterable<? extends TypelistExtensionNodeBase> customerExtensions =
        Iterables.filter(extensions, notInternalExtension);

      // merge base extension
      for (TypelistExtensionNodeBase extension : internalExtensions) {
        _merger.setMergingCustomerExtensions(false);
        typelist = _merger.merge(typelist, extension);
      }
      for (TypelistExtensionNodeBase extension : customerExtensions) {
        _merger.setMergingCustomerExtensions(true);
        typelist = _merger.merge(typelist, extension);
      }
    }
    return typelist;
  }

  public TypelistNode getBaseTypelistNode(CharSequence name) {
    return _compilerCache.get().getTypelist(name);
  }
  public List<? extends TypelistExtensionNodeBase> getTypelistExtensions(CharSequence name) {
    return _compilerCache.get().getTypelistExtensions(name);
  }

  public EntityNodeBase getBaseEntityNode(CharSequence name) {
    return _compilerCache.get().getEntity(name);
  }
  public List<? extends ExtensionNodeBase> getEntityExtensions(CharSequence name) {
    return _compilerCache.get().getEntityExtensions(name);
  }

  public TreeMap<FileEntry,String> getEntityChecksums() {
    return _compilerCache.get().getEntityChecksums();
  }
  public TreeMap<FileEntry,String> getTypelistChecksums() {
    return _compilerCache.get().getTypelistChecksums();
  }
  public TreeMap<FileEntry,String> getEntityExtensionChecksums() {
    return _compilerCache.get().getEntityExtensionChecksums();
  }
  public TreeMap<FileEntry,String> getTypelistExtensionChecksums() {
    return _compilerCache.get().getTypelistExtensionChecksums();
  }

  /**
   * Customer status depends only on whether MetadataLoaderUtil.isExtensionFile accepts the node's
   * file.
   */
  private boolean isCustomerExtension(PLXMLNode node) {
    FileNameAndLineNumber location = node.getLocation();
    return MetadataLoaderUtil.isExtensionFile(location == null ? null : location.getIFile());
  }

  /**
   * typelistTypeName must start with TypelistTypeFactory.TYPELIST_PREFIX, which is cut off by its
   * length. The result holds at most the typelist's Java class name, taken from the unmerged base
   * node. It is empty when the typelist is unknown or has no class.
   */
  public List<String> getTypelistDependencies(String typelistTypeName) {
    MetadataObjectCompiler compiler = _compilerCache.get();
    TypelistNode typelist = compiler.getTypelist(typelistTypeName.substring(TypelistTypeFactory.TYPELIST_PREFIX.length()));
    List<String> result = Lists.newArrayList();
    if (typelist != null) {
      String javaClass = typelist.getJavaClassName();
      if (javaClass != null) {
        result.add(javaClass);
      }
    }
    return result;
  }

  /**
   * Reads the unmerged base node. The result lists the supertype first, then implemented entities,
   * then the FK entity of each link child, each converted by getEntityTypeName. Duplicates are
   * kept.
   */
  public List<String> getEntityDependencies(String entityTypeName) {
    MetadataObjectCompiler compiler = _compilerCache.get();
    EntityNodeBase entity = compiler.getEntity(EntityUtil.getEntityName(entityTypeName));
    List<String> result = Lists.newArrayList();
    if (entity != null) {
      EntityNodeBase superEntity = entity.getSuperEntity();
      if (superEntity != null) {
        result.add(EntityUtil.getEntityTypeName(superEntity.getEntityName()));
      }
      for (ImplementsEntityNode implementsEntity : (List<ImplementsEntityNode>) entity.getImplementsEntities()) {
        result.add(EntityUtil.getEntityTypeName(implementsEntity.getName()));
      }
      for (PLXMLNode child : entity.getChildren()) {
        if (child instanceof LinkNodeBase) {
          String linkEntity = ((LinkNodeBase) child).getFKEntity();
          if (linkEntity != null) {
            result.add(EntityUtil.getEntityTypeName(linkEntity));
          }
        }
      }
    }
    return result;
  }

  /**
   * typelistName must name a typelist the compiler knows. Each file is taken from the node's
   * location, or from its real location when the location has no IFile. An extension file that
   * equals the main file is not added again, so the main file always comes first.
   */
  public IFile[] getTypelistSourceFiles(String typelistName) {
    MetadataObjectCompiler compiler = _compilerCache.get();
    TypelistNodeBase typelist = compiler.getTypelist(typelistName);
    List<IFile> files = Lists.newArrayList();

    IFile mainFile = typelist.getLocation().getIFile();
    if (mainFile == null) {
      FileNameAndLineNumber realLocation = typelist.getLocation().getRealLocation();
      if (realLocation != null) {
        mainFile = realLocation.getIFile();
      }
    }
    if (mainFile != null) {
      files.add(mainFile);
    }

    for (TypelistNodeBase extension : compiler.getTypelistExtensions(typelistName)) {
      IFile file = extension.getLocation().getIFile();
      if (file == null) {
        FileNameAndLineNumber realLocation = extension.getLocation().getRealLocation();
        if (realLocation != null) {
          file = realLocation.getIFile();
        }
      }
      if (file != null && !file.equals(mainFile)) {
        files.add(file);
      }
    }
    return files.toArray(new IFile[files.size()]);
  }

  /**
   * Result order: the base entity file, then each extension file, then the Java source files of
   * every class in getJavaClassNames. The entity must exist in the compiler.
   */
  public IFile[] getEntitySourceFiles(IType entityType, String entityName) {
    MetadataObjectCompiler compiler = _compilerCache.get();
    EntityNodeBase entity = compiler.getEntity(entityName);
    List<IFile> files = Lists.newArrayList();
    addSourceFileToFiles(files, entity.getLocation());

    for (ExtensionNodeBase extension : compiler.getEntityExtensions(entityName)) {
      addSourceFileToFiles(files, extension.getLocation());
    }

    if (entityType != null) { // null sent to us means "we don't care about java source files"
      for (String className : entity.getJavaClassNames()) {
        addSourceFiles(files, entityType, className);
      }
    }

    return files.toArray(new IFile[files.size()]);
  }

  /**
   * entityType must be a TypeBase, whose loadJavaType resolves the class name. A class that does
   * not resolve adds nothing.
   */
  private void addSourceFiles(List<IFile> files, IType entityType, String className) {
    IJavaType type = ((TypeBase) entityType).loadJavaType(className);
    if (type != null) {
      Collections.addAll(files, type.getSourceFiles());
    }
  }

  /**
   * A location with a java.io.File is converted to an IFile through the common file system. A
   * location without one recurses into its real location, and the recursion stops at the first
   * location that has a file, or at null.
   */
  private static void addSourceFileToFiles(List<IFile> files, FileNameAndLineNumber location) {
    if (location != null) {
      File file = location.getFile();
      if (file != null) {
        IFile iFile = CommonServices.getFileSystem().getIFile(file);
        if (iFile != null) {
          files.add(iFile);
        }
      }
      else {
        // no file of its own; fall back to the underlying location
        addSourceFileToFiles(files, location.getRealLocation());
      }
    }
  }

  public List<PLXMLNode> compileEntitySource(EntityNodeBase sourceNode, List<MetadataValidationIssue> errors) {
    return _compilerCache.get().compileXMLSource(sourceNode, errors);
  }

  /**
   * Lets loadObject share one caching routine between entities and typelists.
   */
  private interface ObjectLoader<T> {
    public T load(CharSequence name);
  }

  /**
   * Only types in the entity namespace are looked up, by their relative name. Any other type
   * yields null.
   */
  public static IEntityType getEntityTypeForType(IType type) {
    return ENTITY_NAMESPACE.equals(type.getNamespace()) ? getEntityTypeByName(type.getRelativeName()) : null;
  }

  /**
   * Goes through the merged cache, then resolves the type by the node's own entity name rather
   * than the caller's spelling. Returns null when no entity matches.
   */
  public static IEntityType getEntityTypeByName(CharSequence name) {
    EntityNodeBase entity = getInstance().getEntity(name);
    return entity == null ? null : (IEntityType) TypeSystem.getByFullNameIfValid("entity." + entity.getEntityName());
  }
}
