/*
 * Holds the property data shared by foreign-key and one-to-one link properties. The constructor
 * copies the null-allowed and ignore-for-events flags from the link node; the other flags are read
 * from the node on each call. Associated arrays are array properties on other entities that the
 * link's metadata lists as pointing back through this link. They are computed once, on first
 * demand, by a lazily initialised container. That container then serves hasAssociatedArrays,
 * getAssociatedArrays, getAssociatedPropertyForType and isAnyAssociatedPropertyOwnedArray.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IOneToOnePropertyInfo;
import gw.lang.reflect.IType;
import gw.pl.util.Throw;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base implementation handling logic common between one-to-one links and foreign keys.
 */
abstract class LinkPropertyInfoDataBase extends EntityPropertyInfoData implements ILinkPropertyInfoDataInternal {

  /**
   * The lazy value is built on the first get() and then reused. Other entity types are therefore
   * loaded only when associated arrays are first needed, not while this property is constructed.
   */
  private LockingLazyVar<AssocArrayContainer> _assocArrayData = new LockingLazyVar<AssocArrayContainer>() {
    @Override
    protected AssocArrayContainer init() {
      return new AssocArrayContainer().init();
    }
  };
  /**
   * Taken once from the link node in the constructor, unlike the SOAP null flag, which is read
   * from the node on each call.
   */
  private boolean _ignoreForEvents;
  private boolean _nullok;

  LinkPropertyInfoDataBase(IEntityTypeInternal ownerType, ILinkNode link) {
    super(ownerType, link);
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
    // Calling this forces the lazy scan of associated arrays if it has not run yet.
    return !getAssociatedArrays().isEmpty();
  }

  @Override
  public boolean isCreateBackingConstraint() {
    return getFieldNode().isCreateConstraint();
  }

  @Override
  public boolean isAnyAssociatedPropertyOwnedArray() {
    // True when at least one associated array found in the scan reports isOwned().
    return _assocArrayData.get().isOwned();
  }

  @Override
  public IArrayPropertyInfo getAssociatedPropertyForType(IType parentType) {
    // Checks the arrays in list order and returns the first whose owning entity type and
    // parentType pass TypeUtil.isNominallyOrStructurallyAssignable. The result is null when the
    // list is empty or nothing matches.
    for (IArrayPropertyInfo propertyInfo : getAssociatedArrays()) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(propertyInfo.getOwnersType_Entity(), parentType)) {
        return propertyInfo;
      }
    }
    return null;  // not found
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
  public boolean isForeignKey() {
    return getFieldNode() instanceof ForeignKeyNode;
  }

  @Override
  public boolean isEdgeLink() {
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
  public boolean isEffDated() {
    return getFieldNode().isEffDated();
  }

  //=============================================================================================
  //== Helper methods
  //=============================================================================================

  protected List<IArrayPropInfoInternal> getFieldThatPointsToLink() {
    // Builds the list of array properties that refer back to this link. For each array node in the
    // link's metadata, it loads the owning entity by its relative name. It then fetches the
    // property with the array's name and converts it to the internal array type. Only non-null
    // results are added.
    List<IArrayPropInfoInternal> arrayValues = new ArrayList<IArrayPropInfoInternal>();
    Collection<? extends IArrayNode> metadataArrays = getFieldNode().getArrays();
    for (IArrayNode metadataArray : metadataArrays) {
      String entityName = metadataArray.getOwner().getEntityName();
      IEntityType entity = loadEntityByRelativeName(entityName);
      IArrayPropInfoInternal property
        = InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo)entity.getTypeInfo_Entity().getProperty(metadataArray.getName()));
      if (property != null) {
        arrayValues.add(property);
      }
      // The message is built only when the property could not be loaded. It names the array, the
      // entity and this link's owner and name, and is passed to Throw.illegalStateUnless.
      Throw.illegalStateUnless(property == null
                               ? "Could not load array property " + metadataArray.getName() + " from entity "
                                 + entity.getName() + " while attempting to find references to foreign key: "
                                 + getOwnersType_Entity().getName()+":"+getName()
                               : null);
    }
    return arrayValues;
  }

  @Override
  public ILinkNode getFieldNode() {
    return (ILinkNode)super.getFieldNode();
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
    // Every link property reports the foreign-key data type, whatever the concrete link subclass.
    return PLDataTypes.foreignkey();
  }

  @Override
  public IOneToOnePropertyInfo asOneToOne() {
    return (IOneToOnePropertyInfo) getEntityProperty();
  }

  @Override
  public IEntityType getFeatureType_Entity() {
    return (IEntityType)getEntityProperty().getFeatureType();
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

  /**
   * Keeps both results of a single scan together, so the array list and the owned flag always
   * describe the same set of arrays.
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
     * Runs the pointer-back scan once, drops null entries and records whether any array is owned.
     * It returns this, so the lazy variable can create and fill the container in one expression.
     */
    private AssocArrayContainer init() {
      List<IArrayPropInfoInternal> thatPointsToLink = getFieldThatPointsToLink();
      boolean hasOwnedArray = false;
      List<IArrayPropInfoInternal> associatedArrays = new ArrayList<IArrayPropInfoInternal>();
      for (IArrayPropInfoInternal pointerBack : thatPointsToLink) {
        if (pointerBack != null) {
          associatedArrays.add(pointerBack);
          if (pointerBack.isOwned()) {
            hasOwnedArray = true;
          }
        }
      }
      _owned = hasOwnedArray;
      _associatedArrays = associatedArrays;
      return this;
    }

  }

}
