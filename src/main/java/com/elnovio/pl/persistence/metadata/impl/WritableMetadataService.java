/*
 * Abstract, writable registry of metadata: entities, delegates, typelists, data types, entity and
 * typelist extensions, the subtype graph and a set of field tags. Loaders register items through
 * the add methods and query them by name. Extensions are kept apart from the items they extend and
 * are fetched per entity or typelist name. Subtype links are built in a separate pass once every
 * entity is present. Members without public access can be reached only from this package.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WritableMetadataService implements MetadataService {

  public abstract boolean addEntity( @NotNull EntityData entityData );
  public abstract boolean containsEntity( @Nullable String entityName );
  public abstract boolean addDelegate( @NotNull DelegateData delegateData );
  public abstract boolean containsDelegate( @Nullable String delegateName );
  public abstract boolean addTypelist( @NotNull TypelistData typelistData );
  abstract boolean containsTypelist( @Nullable String typelistName );
  public abstract boolean addDataType( @NotNull DataTypeDefinition dataTypeDef );
  @NotNull
  public abstract Collection<String> getAllDataTypeNames();
  public abstract boolean containsDataType( @Nullable String dataTypeName );
  @Nullable
  public abstract DataTypeDefinition getDataType( @NotNull String dataTypeName );

  public abstract void addEntityExtension( @NotNull ExtensionDataImpl entityExtensionData );
  @NotNull
  public abstract Collection<ExtensionDataImpl> getAllEntityExtensions();
  @NotNull
  public abstract Collection<ExtensionDataImpl> getEntityExtensions( @NotNull String entityName );
  public abstract void addTypelistExtension( @NotNull TypelistExtensionDataImpl typelistExtensionData );
  @NotNull
  public abstract Collection<TypelistExtensionDataImpl> getAllTypelistExtensions();
  @NotNull
  public abstract Collection<TypelistExtensionDataImpl> getTypelistExtensions( @NotNull String typelistName );

  /**
   * Walks every registered entity once and records a link from its supertype, if any, to that
   * entity. Entities added after the pass get no link, so the pass belongs at the end of loading.
   */
  public final void addAllSubtypeRelationships() {
    for( EntityData entityData : getAllEntities() ) {
      EntityData supertype = entityData.getSupertype();
      if( supertype != null ) {
        addSubtypeRelationship( supertype, entityData );
      }
    }
  }

  // This needs to be called AFTER all entities have been added to the metadata service
  abstract void addSubtypeRelationship( @NotNull EntityData supertype, @NotNull EntityData subtype );

  @NotNull
  public abstract Collection<EntityData> getAllSubtypes( @NotNull EntityData supertype );
  @NotNull
  abstract Collection<EntityData> getDirectSubtypes( @NotNull EntityData supertype );

  public abstract void setFieldTags( @NotNull Set<String> fieldTags ) ;
  public abstract @NotNull Set<String> getFieldTags();

}
