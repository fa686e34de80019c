/*
 * Wraps another MetadataIndex and answers entity and typelist file lookups with the union of the
 * wrapped index's files and files registered through addConfigFilePath. Registered files are keyed
 * by their lowercased object name, so lookups match regardless of case. Every other query goes
 * straight to the wrapped index, so a registered file adds file paths but no names, subtypes or
 * other index facts. A file registered after a lookup only shows up in later lookups, because each
 * lookup builds a new immutable set.
 */
package com.elnovio.pl.metadata.codegen;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * An additional layer over a Studio {@link MetadataIndex} that also knows about config files registered
 * through {@link #addConfigFilePath(Path)}.<p>
 *
 * It stores path of such source file(s) in a multimap of type (entityOrTypeListName, filePaths)
 * This multimap is then used to return paths of all the files defining that entity/type list provided in the
 * {@link #getFilesDefiningEntity(String)} and {@link #getFilesDefiningTypeList(String)} methods.
 *
 * <p> For all other methods, it requests the response from the wrapped {@link MetadataIndex}.
 */
public final class StudioMetadataIndexProxy implements MetadataIndex {

  @NotNull
  private final MetadataIndex _studioMetadataIndex;

  /**
   * Lowercased object name mapped to its registered paths; per key the values form a set, so
   * registering the same path twice has no effect. No synchronization is applied to these maps.
   */
  private final SetMultimap<String, Path> _additionalFilesDefiningEntityMap = HashMultimap.create();
  private final SetMultimap<String, Path> _additionalFilesDefiningTypelistMap = HashMultimap.create();

  StudioMetadataIndexProxy(@NotNull MetadataIndex studioMetadataIndex) {
    _studioMetadataIndex = studioMetadataIndex;
  }

  /**
   * Add the path of config file to the respective multimap based on the file type.
   */
  public void addConfigFilePath(@NotNull Path configFilePath) {
    final MetadataConfigFile metadataConfigFile = new MetadataConfigFile(configFilePath);
    // Only entity and typelist base and extension files are recorded; any other type hits the
    // default branch and is ignored, so it never reaches getFilesDefiningDataType or getTagsFiles.
    switch (metadataConfigFile.type()) {
      case ENTITY_BASE:
      case ENTITY_EXTENSION:
        // Lowercasing here pairs with the lowercased lookup in getFilesDefiningMetadataObject, so
        // a file for "Claim" is found when asking for "claim".
        _additionalFilesDefiningEntityMap.put(
            metadataConfigFile.metadataObjectName().toLowerCase(),
            metadataConfigFile.path());
        break;
      case TYPELIST_BASE:
      case TYPELIST_EXTENSION:
        _additionalFilesDefiningTypelistMap.put(
            metadataConfigFile.metadataObjectName().toLowerCase(),
            metadataConfigFile.path());
        break;
      default:
        break;
    }
  }

  @Override
  public Collection<Path> getTopLevelFiles() {
    return _studioMetadataIndex.getTopLevelFiles();
  }

  /**
   * Fetches the list of all the filePaths for the entityName from both probable sources.
   */
  @Override
  public Collection<Path> getFilesDefiningEntity(String entityName) {
    // The wrapped index gets the name as passed, while the registered files are found by its
    // lowercased form.
    return getFilesDefiningMetadataObject(
        entityName,
        _studioMetadataIndex.getFilesDefiningEntity(entityName),
        _additionalFilesDefiningEntityMap);
  }

  @Override
  public Collection<String> getEntities() {
    // Names come only from the wrapped index, so an entity known only through a registered file is
    // absent here even though getFilesDefiningEntity returns its files.
    return _studioMetadataIndex.getEntities();
  }

  @Override
  public Collection<String> getEntitiesImplementingInterface(Path sourceFile) {
    return _studioMetadataIndex.getEntitiesImplementingInterface(sourceFile);
  }

  @Override
  public Collection<String> getEntitiesWithLocalizedColumns() {
    return _studioMetadataIndex.getEntitiesWithLocalizedColumns();
  }

  @Override
  public Collection<String> getEntitiesWithTypeListBasedArrayAssociations() {
    return _studioMetadataIndex.getEntitiesWithTypeListBasedArrayAssociations();
  }

  @Override
  public Collection<String> getSubEntities(String entityName) {
    return _studioMetadataIndex.getSubEntities(entityName);
  }

  @Override
  public boolean isEntity(String entityName) {
    return _studioMetadataIndex.isEntity(entityName);
  }

  @Override
  public boolean isEffDated(String entityName) {
    return _studioMetadataIndex.isEffDated(entityName);
  }

  @Override
  public String getDisplayName(String entityName) {
    return _studioMetadataIndex.getDisplayName(entityName);
  }

  @NotNull
  @Override
  public String getCanonicalEntityName(@NotNull String rawEntityName) {
    return _studioMetadataIndex.getCanonicalEntityName(rawEntityName);
  }

  @NotNull
  @Override
  public Collection<Path> getFilesDefiningTypeList(String typelistName) {
    return getFilesDefiningMetadataObject(
        typelistName,
        _studioMetadataIndex.getFilesDefiningTypeList(typelistName),
        _additionalFilesDefiningTypelistMap);
  }

  @Override
  public Collection<String> getTypeLists() {
    return _studioMetadataIndex.getTypeLists();
  }

  @Override
  public String getSubtypeTypeList(String entityName) {
    return _studioMetadataIndex.getSubtypeTypeList(entityName);
  }

  @NotNull
  @Override
  public String getCanonicalTypeListName(@NotNull String rawTypeListName) {
    return _studioMetadataIndex.getCanonicalTypeListName(rawTypeListName);
  }

  @Override
  public Collection<Path> getFilesDefiningDataType(String dataTypeName) {
    // Data type files are not merged with registered files, since addConfigFilePath never records
    // them.
    return _studioMetadataIndex.getFilesDefiningDataType(dataTypeName);
  }

  @Override
  public Collection<String> getDataTypes() {
    return _studioMetadataIndex.getDataTypes();
  }

  @Override
  public Collection<Path> getTagsFiles() {
    return _studioMetadataIndex.getTagsFiles();
  }

  @Override
  public Path getClassFile(String className) {
    return _studioMetadataIndex.getClassFile(className);
  }

  /**
   * Builds a fresh ImmutableSet in insertion order, with the wrapped index's files first and then
   * the registered ones. For example, base files {A, B} plus registered {B, C} yield [A, B, C],
   * with B appearing once. If neither source has files, the result is empty.
   */
  @NotNull
  private Collection<Path> getFilesDefiningMetadataObject(
      @NotNull String metadataObjectName,
      @NotNull Collection<Path> baseFilesDefiningMetadataObject,
      @NotNull SetMultimap<String, Path> additionalFilesDefiningObjectMap) {
    final ImmutableSet.Builder<Path> builder = ImmutableSet.builder();
    builder.addAll(baseFilesDefiningMetadataObject);
    // SetMultimap.get returns an empty collection for an unknown key, so names with no registered
    // files add nothing.
    builder.addAll(additionalFilesDefiningObjectMap.get(metadataObjectName.toLowerCase()));
    return builder.build();
  }
}
