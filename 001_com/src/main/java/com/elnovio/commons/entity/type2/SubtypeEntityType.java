/*
 * Entity type for a subtype metadata node. Its supertype is loaded by relative name on first use,
 * under the type system's global lock, and auto-split is taken from it. Read-only is true only
 * when the node's flag is exactly true, so a null flag counts as false.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

class SubtypeEntityType extends EntityTypeBase {

  private LazyVar<IEntityType> _superType = new LazyVar<IEntityType>( TypeSystem.getGlobalLock() ) {
    @Override
    protected IEntityType init() {
      IEntityType supertype = loadEntityByRelativeName( getMetadataNode().getSupertype() );
      // Checked only when assertions are enabled.
      assert supertype != null;
      return supertype;
    }
  };
  
  public SubtypeEntityType( SubtypeNode entityNode, CarbonEntityTypeLoader typeLoader ) {
    super( entityNode, typeLoader );
  }

  @Override
  public boolean isReadOnly() {
    return Boolean.TRUE.equals( getMetadataNode().isReadOnly() );
  }

  @Override
  public IEntityTypeInternal getSupertype() {
    return (IEntityTypeInternal) _superType.get();
  }

  @Override
  public boolean isAutoSplit() {
    return getSupertype().isAutoSplit();
  }

  @Override
  protected EntityTypeInfoBase createTypeInfo() {
    return new EntityTypeInfo( (IEntityTypeInternal) getTypeReference() );
  }

  @Override
  public SubtypeNode getMetadataNode() {
    return ( SubtypeNode ) super.getMetadataNode();
  }

}
