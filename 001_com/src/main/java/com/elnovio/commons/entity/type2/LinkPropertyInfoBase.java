/*
 * Implements link property info shared by foreign key and edge foreign key nodes. Most flags are
 * read from the link metadata node on each call, but nullability and ignore-for-events are copied
 * in the constructor. The arrays that point back to this link are resolved lazily and once, under
 * the type system's global lock. The node's array definitions become array property infos of their
 * owning entities and are filtered to those whose column is in the DM file. They are cached with a
 * flag telling whether any is owned, and every associated-array query reads that cached container.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.util.Throw;

import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * LinkPropertyInfo implementation for foreign keys and edge foreign keys.
 */
abstract class LinkPropertyInfoBase extends EntityPropertyInfo implements ILinkPropInfoInternal {

  /**
   * Holds one resolution of back-pointing arrays; only init fills it, setting both fields
   * together.
   */
  private class AssocArrayContainer {

    private List<IArrayPropInfoInternal> _associatedArrays;
    private boolean _owned;

    public List<IArrayPropInfoInternal> getAssociatedArrays() {
      return _associatedArrays;
    }

    private boolean isOwned() {
      return _owned;
    }

    /**
     * Keeps each non-null array whose column is in the DM file and sets owned if any kept array is
     * owned; e.g. array A (owned, in file) and array B (not in file) give [A] with owned true.
     */
    private AssocArrayContainer init() {
      List<IArrayPropInfoInternal> thatPointsToLink = getFieldThatPointsToLink();
      boolean hasOwnedArray = false;

      List<IArrayPropInfoInternal> associatedArrays = new ArrayList<IArrayPropInfoInternal>();
      for( IArrayPropInfoInternal pointerBack : thatPointsToLink ) {
        if( pointerBack != null && pointerBack.isColumnInDMFile() ) {
          associatedArrays.add( pointerBack );

          if( pointerBack.isOwned() ) {
            hasOwnedArray = true;
          }
        }
      }

      _owned = hasOwnedArray;
      _associatedArrays = associatedArrays;

      return this;
    }
  }

  /**
   * Deferred to the first associated-array query because resolution loads other entity types; the
   * global lock makes concurrent first calls share one result.
   */
  private LazyVar<AssocArrayContainer> _assocArrayData = new LazyVar<AssocArrayContainer>( TypeSystem.getGlobalLock() ) {
    @Override
    protected AssocArrayContainer init() {
      return new AssocArrayContainer().init();
    }
  };
  
  private boolean _ignoreForEvents;
  private boolean _nullok;

  /**
   * Nullability and ignore-for-events are fixed here; later changes to the node's values for them
   * are not seen.
   */
  LinkPropertyInfoBase( ILinkNode link, EntityTypeInfoBase typeInfo ) {
    super( link, typeInfo );
    _ignoreForEvents = link.isIgnoreForEvents();
    _nullok = link.isNullok();
  }

  @Override
  public boolean isVirtual() {
    return false;
  }

  @Override
  public boolean isLink() {
    return true;
  }

  @Override
  public boolean hasAssociatedArrays() {
    return !getAssociatedArrays().isEmpty();
  }

  @Override
  public boolean isCreateBackingConstraint() {
    return getFieldNode().isCreateConstraint();
  }

  @Override
  public boolean isAnyAssociatedPropertyOwnedArray() {

    return _assocArrayData.get().isOwned();

  }

  @Override
  public IArrayPropertyInfo getAssociatedPropertyForType( IType parentType ) {
    for( IArrayPropInfoInternal propertyInfo : getAssociatedArrays() ) {
      if( propertyInfo.getOwnersType().isAssignableFrom( parentType ) ) {
        return propertyInfo;
      }
    }

    return null;
  }

  @Override
  public List<? extends IArrayPropInfoInternal> getAssociatedArrays() {
    return _assocArrayData.get().getAssociatedArrays();
  }

  @Override
  public boolean allowNullValue() {
    return _nullok;
  }

  @Override
  public boolean allowNullSOAPValue() {
    return getFieldNode().isSoapNullok();
  }
  
  @Override
  public boolean isIgnoreForEvents() {
    return _ignoreForEvents;
  }

  @Override
  public boolean isIncludeIdInIndex() {
    return false;
  }

  @Override
  public boolean isEdgeLink() {
    // Edge links are recognised only by the runtime class of the node.
    return getFieldNode() instanceof EdgeForeignKeyNode;
  }

  @Override
  public boolean isOneToOneLink() {
    return false;
  }

  @Override
  public boolean isLazyLoad() {
    return false;
  }

  @Override
  public IEntityType getFeatureType() {
    return ( IEntityType ) super.getFeatureType();
  }

  public IEntityType getFeatureType_Entity() {
    return getFeatureType();
  }

  @Override
  public boolean isEffDated() {
    return getFieldNode().isEffDated();
  }

  /**
   * @return the array properties that point to the link, via their columnName
   */
  protected List<IArrayPropInfoInternal> getFieldThatPointsToLink() {
    List<IArrayPropInfoInternal> arrayValues = new ArrayList<IArrayPropInfoInternal>();
    Collection<? extends IArrayNode> metadataArrays = getFieldNode().getArrays();

    for( IArrayNode metadataArray : metadataArrays ) {
      String entityName = metadataArray.getOwner().getEntityName();
      IEntityType entity = loadEntityByRelativeName( entityName );
      IArrayPropInfoInternal property = (IArrayPropInfoInternal) entity.getTypeInfo().getProperty( metadataArray.getName() );

      if( property != null ) {
        arrayValues.add( property );
      }
      // Unless the loader is error tolerant, a message is passed only when the property is
      // missing; it names the array, its entity and this link.
      if( !MetadataLoader.isErrorTolerant() ) {
        Throw.illegalStateUnless( property == null
          ? "Could not load array property " + metadataArray.getName() + " from entity " + entity.getName() + " while attempting to find references to foreign key: " + getEntityTypeInfo().getName() + ":" + getName() : null );
      }
    }
    return arrayValues;
  }

  @Override
  protected ILinkNode getFieldNode() {
    return (ILinkNode) super.getFieldNode();
  }

  @Override
  public boolean isExportAsId() {
    return getFieldNode().isExportAsId();
  }

  @Override
  public boolean triggersValidation() {
    return getFieldNode().isTriggersValidation();
  }

  @Override
  protected IDataType calculateDataType() {
    return PLDataTypes.foreignkey();
  }
}
