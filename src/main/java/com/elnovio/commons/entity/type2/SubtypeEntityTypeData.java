/*
 * Entity type data for a subtype node. The supertype is loaded lazily, by the relative name stored
 * in the node, and cached after the first lookup. Auto-split is never stored here; it is asked of
 * the supertype, so it comes from up the chain. Read-only status comes from the subtype's own
 * node.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.util.concurrent.LockingLazyVar;

class SubtypeEntityTypeData extends EntityTypeDataBase {

  //------------------------------------------------------------------------------------
  //== Private instance variables
  //------------------------------------------------------------------------------------
  private LockingLazyVar<IEntityType> _superType = new LockingLazyVar<IEntityType>() {
    @Override
    protected IEntityType init() {
      // Deferring this load means the supertype entity is resolved only when first requested, not
      // while the subtype data is constructed.
      IEntityType supertype = loadEntityByRelativeName(getMetadataNode().getSupertype());
      return supertype;
    }
  };

  //------------------------------------------------------------------------------------
  //== Constructors
  //------------------------------------------------------------------------------------
  public SubtypeEntityTypeData(SubtypeNode entityNode) {
    super(entityNode);
  }

  //------------------------------------------------------------------------------------
  //== Accessors/mutators
  //------------------------------------------------------------------------------------
  @Override
  public boolean isReadOnly() {
    // The node returns a Boolean, and Boolean.TRUE.equals treats null, like FALSE, as not
    // read-only.
    return Boolean.TRUE.equals(getMetadataNode().isReadOnly());
  }

  //------------------------------------------------------------------------------------
  //== Implemented abstract methods
  //------------------------------------------------------------------------------------
  @Override
  public IEntityTypeInternal getSupertype_Entity() {
    return InternalMethods.asIEntityTypeInternal(_superType.get());
  }

  @Override
  public boolean isAutoSplit() {
    // Each call goes up the supertype chain, loading supertypes if needed, until it reaches a type
    // that answers directly.
    return getSupertype_Entity().isAutoSplit();
  }

  //------------------------------------------------------------------------------------
  //== Overridden methods
  //------------------------------------------------------------------------------------
  @Override
  public SubtypeNode getMetadataNode() {
    return (SubtypeNode)super.getMetadataNode();
  }
}
