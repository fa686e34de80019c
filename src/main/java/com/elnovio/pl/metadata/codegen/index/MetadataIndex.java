package com.elnovio.pl.metadata.codegen.index;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface MetadataIndex {
  public Collection<Path> getTopLevelFiles();

  public String getSubtypeTypeList(String entityName);

  public Collection<String> getEntitiesWithLocalizedColumns();

  public Collection<String> getEntitiesWithTypeListBasedArrayAssociations();

  public Collection<String> getSubEntities(String entityName);

  /**
   * The interface is identified by its file path, not by a name.
   */
  public Collection<String> getEntitiesImplementingInterface(Path interfaceFile);

  /**
   * Return canonical name of the type.
   *
   * @param entityName which canonical name to return
   * @return canonical name
   */
  @NotNull
  String getCanonicalEntityName(@NotNull String entityName);

  /**
   * Return canonical name of the typelist.
   *
   * @param typeListName which canonical name to return
   * @return canonical name
   */
  @NotNull
  String getCanonicalTypeListName(@NotNull String typeListName);

  public Collection<String> getTypeLists();

  public Collection<String> getEntities();

  /**
   * A collection is returned because a name may be defined across more than one file. The typelist
   * and data type lookups below work the same way.
   */
  public Collection<Path> getFilesDefiningEntity(String entityName);

  public Collection<Path> getFilesDefiningTypeList(String typeListName);

  public Collection<Path> getFilesDefiningDataType(String dataTypeName);

  public boolean isEffDated(String entityName);

  public Path getClassFile(String className);

  public String getDisplayName(String name);

  public boolean isEntity(String name);

  public Collection<Path> getTagsFiles();

  public Collection<String> getDataTypes();
}
