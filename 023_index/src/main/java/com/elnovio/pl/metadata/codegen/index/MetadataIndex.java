/*
 * Declares lookups over indexed metadata, where callers pass an entity, type list, data type name
 * or file path and get back canonical names, defining file paths, sub-entities or boolean flags.
 */
package com.elnovio.pl.metadata.codegen.index;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Index of metadata PUBLIC API.
 */
public
interface MetadataIndex
{
  Collection<Path>   getTopLevelFiles();
  String             getSubtypeTypeList(String             subtype);
  Collection<String> getEntitiesWithLocalizedColumns();
  Collection<String> getEntitiesWithTypeListBasedArrayAssociations();
  Collection<String> getSubEntities(String entityName);
  /**
   * Keyed by a file path instead of a name, unlike the other entity lookups.
   */
  Collection<String> getEntitiesImplementingInterface(Path file);
  /**
   * Returns a single name, not a collection.
   */
  String             getCanonicalEntityName(String name);
  String             getCanonicalTypeListName(String name);
  Collection<String> getTypeLists();
  Collection<String> getEntities();
  Collection<Path>   getFilesDefiningEntity(String name);
  Collection<Path>   getFilesDefiningTypeList(String typeListName);
  Collection<Path>   getFilesDefiningDataType(String dataTypeName);
  boolean            isEffDated(String name);
  /**
   * Yields one path per name, while the getFilesDefining lookups return collections.
   */
  Path               getClassFile(String name);
  String             getDisplayName(String entity);
  boolean            isEntity(String name);
  Collection<Path>   getTagsFiles();
  Collection<String> getDataTypes();
}
