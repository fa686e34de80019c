/*
 * In-memory registry of metadata. Entities, delegates, typelists and data types each live in their
 * own name-keyed cache, while entity and typelist extensions are kept in caches that hold every
 * extension under the name of what it extends. Every name lookup ignores case, so "Claim" and
 * "CLAIM" find the same entry. Subtype links are stored by supertype name and walked on demand.
 * Every collection returned is an immutable copy, so later additions do not change collections
 * already handed out.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;
import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.MetadataObject;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MetadataServiceImpl extends WritableMetadataService {

  private final MetadataCache<EntityData> _entityMetadataCache;
  private final MetadataCache<DelegateData> _delegateMetadataCache;
  private final MetadataCache<TypelistData> _typelistMetadataCache;
  private final MetadataCache<DataTypeDefinition> _dataTypeMetadataCache;

  private final ExtensionMetadataCache<ExtensionDataImpl> _entityExtensionMetadataCache;
  private final ExtensionMetadataCache<TypelistExtensionDataImpl> _typelistExtensionMetadataCache;

  /**
   * Keys and values are both ordered by name, ignoring case. Each key's values form a set, so a
   * second subtype whose name matches an existing one under the same supertype, ignoring case, is
   * silently dropped.
   */
  private final SortedSetMultimap<String, EntityData> _supertypeNameToDirectSubtypesMap;

  /**
   * Only setFieldTags writes this set, and getFieldTags hands out copies of it.
   */
  private final Set<String> _fieldTags;

  public MetadataServiceImpl() {
    // Entities and delegates are both keyed by EntityOrDelegateData::getName. Data types use their
    // type name as the key.
    _entityMetadataCache = new MetadataCache<>(EntityOrDelegateData::getName);
    _delegateMetadataCache = new MetadataCache<>(EntityOrDelegateData::getName);
    _typelistMetadataCache = new MetadataCache<>(TypelistData::getName);
    _dataTypeMetadataCache = new MetadataCache<>(DataTypeDefinition::getTypeName);
    _entityExtensionMetadataCache = new ExtensionMetadataCache<>(ExtensionDataImpl::getExtendedEntityName);
    _typelistExtensionMetadataCache = new ExtensionMetadataCache<>(TypelistExtensionDataImpl::getTypelistName);
    // The value comparator decides both the order of subtypes and duplicate detection within a
    // supertype's set; for example, subtypes "beta" and "Alpha" are listed as Alpha, then beta.
    _supertypeNameToDirectSubtypesMap = TreeMultimap.create(String.CASE_INSENSITIVE_ORDER, Comparator.comparing(EntityOrDelegateData::getName, String.CASE_INSENSITIVE_ORDER));
    _fieldTags = new HashSet<>();
  }

  @Override
  public boolean addEntity(@NotNull EntityData entityData) {
    // As with the other add methods for named metadata, the result is false when the name is
    // already taken, ignoring case, and the first entry stays.
    return _entityMetadataCache.addMetadata(entityData);
  }

  @NotNull
  @Override
  public Collection<String> getAllEntityNames() {
    return _entityMetadataCache.getAllNames();
  }

  @NotNull
  @Override
  public Collection<EntityData> getAllEntities() {
    return _entityMetadataCache.getAllMetadata();
  }

  @Override
  public boolean containsEntity(@Nullable String entityName) {
    return _entityMetadataCache.contains(entityName);
  }

  @Nullable
  @Override
  public EntityData getEntity(@Nullable String entityName) {
    // A null or unknown name yields null rather than an exception.
    return _entityMetadataCache.getMetadata(entityName);
  }

  @Override
  public boolean addDelegate(@NotNull DelegateData delegateData) {
    return _delegateMetadataCache.addMetadata(delegateData);
  }

  @NotNull
  @Override
  public Collection<String> getAllDelegateNames() {
    return _delegateMetadataCache.getAllNames();
  }

  @NotNull
  @Override
  public Collection<DelegateData> getAllDelegates() {
    return _delegateMetadataCache.getAllMetadata();
  }

  @Override
  public boolean containsDelegate(@Nullable String entityOrDelegateName) {
    // Consults only the delegate cache, so an entity with this name is not found here.
    return _delegateMetadataCache.contains(entityOrDelegateName);
  }

  @Nullable
  @Override
  public DelegateData getDelegate(@Nullable String delegateName) {
    return _delegateMetadataCache.getMetadata(delegateName);
  }

  @Override
  public boolean addTypelist(@NotNull TypelistData typelistData) {
    return _typelistMetadataCache.addMetadata(typelistData);
  }

  @NotNull
  @Override
  public Collection<String> getAllTypelistNames() {
    return _typelistMetadataCache.getAllNames();
  }

  @NotNull
  @Override
  public Collection<TypelistData> getAllTypelists() {
    return _typelistMetadataCache.getAllMetadata();
  }

  @Override
  public boolean containsTypelist(@Nullable String typelistName) {
    return _typelistMetadataCache.contains(typelistName);
  }

  @Nullable
  @Override
  public TypelistData getTypelist(@Nullable String typelistName) {
    return _typelistMetadataCache.getMetadata(typelistName);
  }

  @Override
  public boolean addDataType(@NotNull DataTypeDefinition dataTypeDefinition) {
    return _dataTypeMetadataCache.addMetadata(dataTypeDefinition);
  }

  @NotNull
  @Override
  public Collection<String> getAllDataTypeNames() {
    return _dataTypeMetadataCache.getAllNames();
  }

  /**
   * Package-private, unlike the other readers, so only code in this package can list the data type
   * definitions.
   */
  Collection<DataTypeDefinition> getAllDataTypes() {
    return _dataTypeMetadataCache.getAllMetadata();
  }

  @Override
  public boolean containsDataType(@Nullable String dataTypeName) {
    return _dataTypeMetadataCache.contains(dataTypeName);
  }

  @Nullable
  @Override
  public DataTypeDefinition getDataType(@NotNull String dataTypeName) {
    return _dataTypeMetadataCache.getMetadata(dataTypeName);
  }

  @Override
  public void addEntityExtension(@NotNull ExtensionDataImpl extensionData) {
    // Several extensions may target one entity, and each is kept, in the order added, under the
    // extended entity name.
    _entityExtensionMetadataCache.addExtension(extensionData);
  }

  @NotNull
  @Override
  public Collection<ExtensionDataImpl> getAllEntityExtensions() {
    return _entityExtensionMetadataCache.getAllExtensions();
  }

  @NotNull
  @Override
  public Collection<ExtensionDataImpl> getEntityExtensions(@Nullable String entityOrDelegateName) {
    return _entityExtensionMetadataCache.getExtensions(entityOrDelegateName);
  }

  @Override
  public void addTypelistExtension(@NotNull TypelistExtensionDataImpl typelistExtensionData) {
    _typelistExtensionMetadataCache.addExtension(typelistExtensionData);
  }

  @NotNull
  @Override
  public Collection<TypelistExtensionDataImpl> getAllTypelistExtensions() {
    return _typelistExtensionMetadataCache.getAllExtensions();
  }

  @NotNull
  @Override
  public Collection<TypelistExtensionDataImpl> getTypelistExtensions(@Nullable String typelistName) {
    return _typelistExtensionMetadataCache.getExtensions(typelistName);
  }

  @Override
  public void addSubtypeRelationship(@NotNull EntityData supertype, @NotNull EntityData directSubtype) {
    // Stores only the direct link, keyed by the supertype's name. getAllSubtypes derives indirect
    // subtypes from these links when it is called.
    _supertypeNameToDirectSubtypesMap.put(supertype.getName(), directSubtype);
  }

  @NotNull
  @Override
  public Collection<EntityData> getAllSubtypes(@NotNull EntityData supertype) {
    // Walks depth-first, adding each entity before its own subtypes, and leaves out the supertype
    // itself. For example, if A is over B and C, and B is over D, the result is B, D, C. No
    // visited set is kept, so the links must not form a cycle, and an entity reachable by two
    // paths appears once for each path.
    ImmutableList.Builder<EntityData> builder = new ImmutableList.Builder<>();
    for (EntityData entityData : getDirectSubtypes(supertype)) {
      appendSubtypes(builder, entityData);
    }
    return builder.build();
  }

  private void appendSubtypes(@NotNull ImmutableList.Builder<EntityData> builder, @NotNull EntityData supertype) {
    builder.add(supertype);
    for (EntityData entityData : getDirectSubtypes(supertype)) {
      appendSubtypes(builder, entityData);
    }
  }

  @NotNull
  @Override
  public Collection<EntityData> getDirectSubtypes(@NotNull EntityData supertype) {
    // Lookup is by the supertype's name, ignoring case, so any EntityData with that name finds the
    // same subtypes.
    Collection<EntityData> directSubtypes = _supertypeNameToDirectSubtypesMap.get(supertype.getName());
    return directSubtypes != null
           ? ImmutableList.copyOf(directSubtypes)
           : ImmutableList.of();
  }

  @Override
  public void setFieldTags(@NotNull Set<String> tags) {
    // Clearing first makes this a full replacement: tags missing from the new set are dropped, and
    // an empty set leaves no tags.
    _fieldTags.clear();
    _fieldTags.addAll(tags);
  }

  @NotNull
  @Override
  public Set<String> getFieldTags() {
    return ImmutableSet.copyOf(_fieldTags);
  }

  /**
   * Name-keyed store for one kind of metadata. The name function passed in decides which property
   * serves as the key.
   */
  private static class MetadataCache<T extends MetadataObject> {

    private final Function<T, String> _getNameFunction;
    private final Map<String, T> _nameToMetadataMap;

    private MetadataCache(Function<T, String> getNameFunction) {
      _getNameFunction = getNameFunction;
      // CASE_INSENSITIVE_ORDER makes both lookups and duplicate checks ignore case, and it sorts
      // listings by name in the same way.
      _nameToMetadataMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    private boolean addMetadata(@NotNull T metadata) {
      String name = _getNameFunction.apply(metadata);
      // A null name cannot serve as a key here, so it is rejected with an exception rather than a
      // false result.
      if (name == null) {
        throw new UnsupportedOperationException("Cannot cache metadata with no name");
      }
      // First one wins: a later object whose name is equal, ignoring case, is refused and the
      // stored entry is left untouched, so the key also keeps the first object's spelling.
      if (_nameToMetadataMap.containsKey(name)) {
        return false;
      }
      _nameToMetadataMap.put(name, metadata);
      return true;
    }

    @NotNull
    private Collection<String> getAllNames() {
      return ImmutableSet.copyOf(_nameToMetadataMap.keySet());
    }

    @NotNull
    private Collection<T> getAllMetadata() {
      return ImmutableList.copyOf(_nameToMetadataMap.values());
    }

    @Nullable
    private T getMetadata(@Nullable String name) {
      // Screening null first means null never reaches the case-insensitive comparator, which
      // cannot compare it.
      return name == null ? null : _nameToMetadataMap.get(name);
    }

    private boolean contains(@Nullable String name) {
      return name != null && _nameToMetadataMap.containsKey(name);
    }
  }

  private static class ExtensionMetadataCache<T extends ExtensionMetadataObject> {

    private final Function<T, String> _getExtendedObjectName;
    /**
     * Unlike MetadataCache, each name maps to a list, so repeated extensions of the same object
     * are all kept rather than refused.
     */
    private final Map<String, Collection<T>> _extendedObjectNameToExtensionMetadataMap;

    private ExtensionMetadataCache(Function<T, String> getExtendedObjectName) {
      _getExtendedObjectName = getExtendedObjectName;
      _extendedObjectNameToExtensionMetadataMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    private void addExtension(@NotNull T extensionMetadata) {
      // computeIfAbsent creates the list on the first extension for a name, and later extensions
      // are appended in arrival order.
      _extendedObjectNameToExtensionMetadataMap
          .computeIfAbsent(_getExtendedObjectName.apply(extensionMetadata), k -> new ArrayList<>())
          .add(extensionMetadata);
    }

    @NotNull
    private Collection<T> getAllExtensions() {
      ImmutableList.Builder<T> builder = new ImmutableList.Builder<>();
      // Output is grouped by extended name, sorted without regard to case, and each group keeps
      // the order in which its extensions were added.
      for (Collection<T> extensionMetadata : _extendedObjectNameToExtensionMetadataMap.values()) {
        builder.addAll(extensionMetadata);
      }
      return builder.build();
    }

    @NotNull
    private Collection<T> getExtensions(@Nullable String extendedObjectName) {
      // Null is screened out before the lookup, and a null or missing name gives an empty list
      // instead of null.
      Collection<T> extensionMetadata = extendedObjectName == null ? null : _extendedObjectNameToExtensionMetadataMap.get(extendedObjectName);
      return extensionMetadata != null
             ? ImmutableList.copyOf(extensionMetadata)
             : ImmutableList.of();
    }
  }
}
