/*
 * Serves entity and typelist metadata nodes by case-insensitive name through one process-wide
 * instance that is built lazily. Each node is built the same way: a compiler over the metadata and
 * extensions directories supplies a base node, then each of its extensions is validated and merged
 * onto it, and the result is cached. Static directory suppliers feed the constructor, and clear
 * and the package-level setters replace the instance so that a new one reads the current
 * suppliers. The compiler is created on first use, and errors, checksums and name sets are passed
 * through from it.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Supplier;
import com.google.common.collect.Multimap;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.internal.validator.IMetadataValidator;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IEntityValidatableNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.metadata.checksum.FileEntry;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LazyVar;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataLoader implements EntityLoader {
    private interface ObjectLoader<T> {
        T load(CaseInsensitiveCharSequence name);
    }

    /**
     * Mutable at runtime; isErrorTolerant returns true only when this is DEFAULT, so with the
     * SERVER default it returns false.
     */
    public static IMetadataValidator.ValidationLevel VALIDATION_LEVEL = IMetadataValidator.ValidationLevel.SERVER;

    /**
     * The constructor reads the directory suppliers only when this initializes, so a supplier
     * change reaches callers only after this cache is cleared.
     */
    private static final LazyVar<MetadataLoader> _instanceCache = new LazyVar<MetadataLoader>() {
        @Override
        protected MetadataLoader init() {
            return new MetadataLoader();
        }
    };
    /**
     * Each supplier is read once per instance, in the constructor; clear and the package-level
     * setters replace these suppliers.
     */
    private static Supplier<MultiDirectory> _metadataDirSupplier;
    private static Supplier<Directory> _extensionsDirSupplier;

    /**
     * Built on first use from the directories captured at construction, so every getter that
     * touches it triggers that work.
     */
    private final LazyVar<MetadataObjectCompiler> _compilerCache;
    /**
     * Holds fully merged nodes; a null load result is never stored, so an unknown name is looked
     * up again on every call.
     */
    private final ConcurrentHashMap<CaseInsensitiveCharSequence, EntityNodeBase> _entities;
    private final ConcurrentHashMap<CaseInsensitiveCharSequence, TypelistNode> _typelists;
    private final LazyVar<Set<String>> _entityNamesCache;
    private final LazyVar<Set<String>> _typelistNamesCache;
    private final EntityXMLNodeMerger _merger;
    /**
     * Entity and typelist loads share this one lock, so only one load runs at a time. That also
     * serializes use of the shared _merger, whose customer-extension flag changes for each
     * extension.
     */
    private final Object _loadLock = new Object();

    static {
        // Installs the default suppliers, which the constructor needs, and builds the first
        // instance as soon as the class loads.
        clear();
    }

    /**
     * Restores the configuration-backed directories, then rebuilds the instance at once, which
     * discards every cached node, the name sets and the compiler.
     */
    public static void clear() {
        _metadataDirSupplier = new Supplier<MultiDirectory>() {
            @Override
            public MultiDirectory get() {
                return CommonsConfigResourceKeys.METADATA_DIR.getDirs();
            }
        };
        _extensionsDirSupplier = new Supplier<Directory>() {
            @Override
            public Directory get() {
                return CommonsConfigResourceKeys.EXTENSIONS_DIR.getDir();
            }
        };
        _instanceCache.clear();
        _instanceCache.get();
    }

    // The type system is refreshed both before and after the loader is cleared
    public static void clearAndRefreshTypeSystem() {
        TypeSystem.refresh();
        clear();
        TypeSystem.refresh();
    }

    /**
     * The instance is only dropped here, not rebuilt, so the given directory takes effect on the
     * next getInstance; a later clear returns to the configured directory.
     */
    static void setMetadataDir(final MultiDirectory metadataDir) {
        _instanceCache.clear();
        _metadataDirSupplier = new Supplier<MultiDirectory>() {
            @Override
            public MultiDirectory get() {
                return metadataDir;
            }
        };
    }

    static void setExtensionsDir(final Directory extensionsDir) {
        _instanceCache.clear();
        _extensionsDirSupplier = new Supplier<Directory>() {
            @Override
            public Directory get() {
                return extensionsDir;
            }
        };
    }

    public static MetadataLoader getInstance() {
        return _instanceCache.get();
    }

    /**
     * The directories are fixed here and captured by the compiler initializer, so supplier changes
     * made later do not affect this instance.
     */
    MetadataLoader() {
        _merger = new EntityXMLNodeMerger();
        _entities = new ConcurrentHashMap<CaseInsensitiveCharSequence, EntityNodeBase>();
        _typelists = new ConcurrentHashMap<CaseInsensitiveCharSequence, TypelistNode>();
        final MultiDirectory metadataDir = _metadataDirSupplier.get();
        final Directory extensionsDir = _extensionsDirSupplier.get();
        _compilerCache = new LazyVar<MetadataObjectCompiler>() {
            @Override
            protected MetadataObjectCompiler init() {
                return new MetadataObjectCompiler(metadataDir, extensionsDir);
            }
        };
        _entityNamesCache = new LazyVar<Set<String>>() {
            @Override
            protected Set<String> init() {
                return calculateEntityNames();
            }
        };
        _typelistNamesCache = new LazyVar<Set<String>>() {
            @Override
            protected Set<String> init() {
                return calculateTypelistNames();
            }
        };
    }

    public static boolean isErrorTolerant() {
      return VALIDATION_LEVEL == IMetadataValidator.ValidationLevel.DEFAULT;
    }

    @Override
    public Set<String> getEntityNames() {
        return _entityNamesCache.get();
    }

    @Override
    public EntityNodeBase getEntity(CharSequence name) {
        return loadObject(name, _entities, new ObjectLoader<EntityNodeBase>() {
          @Override
          public EntityNodeBase load(CaseInsensitiveCharSequence name) {
            return loadEntity(name);
          }
        });
    }

    public Set<String> getTypelistNames() {
        return _typelistNamesCache.get();
    }

    public TypelistNode getTypelist(CharSequence name) {
      return loadObject(name, _typelists, new ObjectLoader<TypelistNode>() {
          @Override
          public TypelistNode load(CaseInsensitiveCharSequence name) {
            return loadTypelist(name);
          }
        });
    }

    /**
     * Double-checked caching: a lock-free read first, then a second read under _loadLock before
     * loading. For example, if two threads ask for "Claim" and "CLAIM", both map to one key; the
     * first loads and stores the node, and the second finds it on its re-read instead of merging a
     * second time.
     */
    private <T extends IEntityValidatableNode> T loadObject(CharSequence name, ConcurrentHashMap<CaseInsensitiveCharSequence, T> cache, ObjectLoader<T> objectLoader) {
      final CaseInsensitiveCharSequence ciName = CaseInsensitiveCharSequence.get(name);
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

    /**
     * Calling this creates the compiler if it does not exist yet, so the errors it returns come
     * from that compilation.
     */
    public Multimap<String, MetadataValidationIssue> getErrors() {
      return _compilerCache.get().getErrors();
    }

    public EntityNodeBase getErrorEntity() {
      return _compilerCache.get().getErrorEntity();
    }

    public TypelistNode getErrorTypelist() {
      return _compilerCache.get().getErrorTypelist();
    }

    /**
     * Without a base entity, its extensions are ignored and null is returned. Otherwise each
     * extension is validated against the entity as merged so far, and merge returns the node that
     * replaces it. afterMerge runs once, after every extension has been applied, including when
     * there are none.
     */
    private EntityNodeBase loadEntity(CaseInsensitiveCharSequence name) {
      EntityNodeBase entity = _compilerCache.get().getEntity(name);
      if (entity != null) {
        List<? extends ExtensionNodeBase> extensions = _compilerCache.get().getEntityExtensions(name);
          for (ExtensionNodeBase extension : extensions) {
              MetadataValidatorRegistry.getInstance().validateEntityExtension(extension, entity);
              // The flag has to be set before every merge, because the merger is shared and keeps
              // the value from the previous extension.
              _merger.setMergingCustomerExtensions(isCustomerExtension(extension));
              entity = _merger.merge(entity, extension);
          }
        entity.afterMerge();
      }
      return entity;
    }

    /**
     * Follows the same base-then-extensions order as loadEntity, but the result gets no afterMerge
     * step.
     */
    private TypelistNode loadTypelist(CaseInsensitiveCharSequence name) {
      TypelistNode typelist = getBaseTypelistNode(name);
      if (typelist != null) {
        List<? extends TypelistExtensionNodeBase> extensions = _compilerCache.get().getTypelistExtensions(name);
          for (TypelistExtensionNodeBase extension : extensions) {
              MetadataValidatorRegistry.getInstance().validateTypelistExtension(extension, typelist);
              _merger.setMergingCustomerExtensions(isCustomerExtension(extension));
              typelist = _merger.merge(typelist, extension);
          }
      }
      return typelist;
    }

    /**
     * Returns the compiler's node before any extension is merged, and this result is not cached.
     */
    public TypelistNode getBaseTypelistNode(CaseInsensitiveCharSequence caseInsensitive) {
      return _compilerCache.get().getTypelist(caseInsensitive);
    }

    /**
     * Computed once per instance; the wrapping set makes contains checks ignore case and rejects
     * changes.
     */
    private Set<String> calculateTypelistNames() {
      return Collections.unmodifiableSet(new CaseInsensitiveSet(_compilerCache.get().getTypelistNames()));
    }

    private Set<String> calculateEntityNames() {
        return Collections.unmodifiableSet(new CaseInsensitiveSet(_compilerCache.get().getEntityNames()));
    }

    public TreeMap<FileEntry, String> getEntityChecksums() {
        return _compilerCache.get().getEntityChecksums();
    }

    public TreeMap<FileEntry, String> getTypelistChecksums() {
        return _compilerCache.get().getTypelistChecksums();
    }

    public TreeMap<FileEntry, String> getEntityExtensionChecksums() {
        return _compilerCache.get().getEntityExtensionChecksums();
    }

    public TreeMap<FileEntry, String> getTypelistExtensionChecksums() {
        return _compilerCache.get().getTypelistExtensionChecksums();
    }

    /**
     * A node with no location passes null, which isExtensionFile treats as not a customer
     * extension.
     */
    private boolean isCustomerExtension(PLXMLNode node) {
      FileNameAndLineNumber location = node.getLocation();
      return MetadataLoaderUtil.isExtensionFile(location == null ? null : location.getFile());
    }
}
