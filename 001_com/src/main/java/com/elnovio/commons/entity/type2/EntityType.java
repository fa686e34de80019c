/*
 * Entity type backed by a data-model entity node. Mutability is fixed at construction from the
 * node's setter scriptability, while read-only and auto-split are read from the node on each call.
 * Type info is created as EntityTypeInfo over this type's reference.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;

/**
 * Concrete class representing a GOSU type that maps to the .dm file's DB entity definitions
 */
class EntityType extends EntityTypeBase {

  private boolean _isMutable;

  public EntityType( EntityNode entityNode, CarbonEntityTypeLoader typeLoader ) {
    super(entityNode, typeLoader);
    // A missing setter scriptability counts as mutable; only a hidden one makes the type
    // immutable.
    _isMutable = entityNode.getSetterScriptability() == null || !ScriptabilityType.isHidden(entityNode.getSetterScriptability());
  }

  @Override
  public boolean isMutable() {
    return _isMutable;
  }

  @Override
  public boolean isReadOnly() {
    // A null read-only flag counts as false.
    return Boolean.TRUE.equals( getMetadataNode().isReadOnly() );
  }

  @Override
  public EntityNode getMetadataNode() {
    return (EntityNode)super.getMetadataNode();
  }

  @Override
  public boolean isAutoSplit() {
    return getMetadataNode().isAutoSplit();
  }

  @Override
  protected EntityTypeInfoBase createTypeInfo() {
    return new EntityTypeInfo( (IEntityTypeInternal)getTypeReference() );
  }

}
