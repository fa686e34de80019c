/*
 * Unchecked error raised when a property descriptor cannot be resolved. Each constructor builds
 * the message for one failure: bad descriptor syntax, an entity type that does not exist, or a
 * property missing from a known type.
 */
package com.elnovio.pl.system.bundle.diff;

import gw.entity.IEntityType;

public class UnknownPropertyException extends RuntimeException {
  public UnknownPropertyException( String propertyDescriptor ) {
    super( "Property \"" + propertyDescriptor
        + "\" has incorrect syntax. Expected property descriptor of form \"<EntityTypeData>.<PropertyName>\"." );
  }

  public UnknownPropertyException( String entityTypeName, String propertyDescriptor ) {
    super( "Entity type \"" + entityTypeName + "\" named in property descriptor \""
        + propertyDescriptor + "\" does not exist." );
  }

  /**
   * The message names the type by its relative name.
   */
  public UnknownPropertyException( IEntityType entityType, String propertyName ) {
    super( "Property named \"" + propertyName + "\" cannot be found for entity type \""
        + entityType.getRelativeName() + "\"." );
  }

}
