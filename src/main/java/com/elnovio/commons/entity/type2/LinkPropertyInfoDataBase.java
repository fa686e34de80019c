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
 * The underlying data for a link.
 */
abstract class LinkPropertyInfoDataBase extends EntityPropertyInfoData implements ILinkPropertyInfoDataInternal {
  /**
   * Associated arrays live on other entity types and are loaded by name. They are resolved only on
   * first use, and one lazy load fills both the list and the owned flag.
   */
  private final LockingLazyVar<AssocArrayContainer> _assocArrayData = LockingLazyVar.make(() -> new AssocArrayContainer().init());

  /**
   * Copied from the link node once, at construction.
   */
  private boolean _ignoreForEvents;
  private boolean _nullok;

  LinkPropertyInfoDataBase(IEntityTypeInternal ownerType, ILinkNode link) {
    super(ownerType, link);
    _ignoreForEvents = link.isIgnoreForEvents();
    _nullok = link.isNullok();
  }

  /**
   * Always returns false.
   */
  @Override
  public boolean isVirtual() {
    return false;
  }

  @Override
  public final boolean isLink() {
    return true;
  }

  @Override
  public boolean hasAssociatedArrays() {
    // Calling this triggers the lazy resolution of associated arrays.
    return !getAssociatedArrays().isEmpty();
  }

  @Override
  public boolean isCreateBackingConstraint() {
    return getFieldNode().isCreateConstraint();
  }

  /**
   * Returns true if any of the associated arrays that point back to this link is owned.
   */
  @Override
  public boolean isAnyAssociatedPropertyOwnedArray() {
    return _assocArrayData.get().isOwned();
  }

  /**
   * Returns the first associated array property whose owner type is assignable to {@code parentType},
   * or {@code null} if there is none.
   */
  @Override
  public IArrayPropertyInfo getAssociatedPropertyForType(IType parentType) {
    // Returns the first match in metadata declaration order, so when several arrays fit, their
    // order decides the result.
    for (IArrayPropertyInfo propertyInfo : getAssociatedArrays()) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(propertyInfo.getOwnersType_Entity(), parentType)) {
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

  /**
   * Returns the value defined in the metadata for the ignoreForEvents
   * attribute.
   */
  @Override
  public boolean isIgnoreForEvents() {
    return _ignoreForEvents;
  }

  /**
   * Returns false.
   */
  @Override
  public boolean isIncludeIdInIndex() {
    return false;
  }

  /**
   * Returns the result of java instanceof on the metadata node.
   */
  @Override
  public boolean isForeignKey() {
    return getFieldNode() instanceof ForeignKeyNode;
  }

  /**
   * Returns the result of java instanceof on the metadata node.
   */
  @Override
  public boolean isEdgeLink() {
    return getFieldNode() instanceof EdgeForeignKeyNode;
  }

  /**
   * Returns {@code false}.  The one-to-one implementation overrides this.
   */
  @Override
  public boolean isOneToOneLink() {
    return false;
  }

  /**
   * Returns {@code false}.
   */
  @Override
  public boolean isLazyLoad() {
    return false;
  }

  @Override
  public boolean isEffDated() {
    return getFieldNode().isEffDated();
  }

  /**
   * Returns the array properties that reference this link, as declared in the metadata.
   */
  protected List<IArrayPropInfoInternal> getFieldThatPointsToLink() {
    // Each array declared on this link's node is resolved by loading its owner entity by relative
    // name and then looking up the array by name.
    List<IArrayPropInfoInternal> arrayValues = new ArrayList<>();
    Collection<? extends IArrayNode> metadataArrays = getFieldNode().getArrays();

    for (IArrayNode metadataArray : metadataArrays) {
      String entityName = metadataArray.getOwner().getEntityName();
      IEntityType entity = loadEntityByRelativeName(entityName);
      IArrayPropInfoInternal property = InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) entity.getTypeInfo_Entity().getProperty(metadataArray.getName()));
      if (property != null) {
        arrayValues.add(property);
      }

      // The message is non-null only when the lookup found no property.
      Throw.illegalStateUnless(property == null ? "Could not load array property " + metadataArray.getName() + " from entity " + entity.getName()
          + " while attempting to find references to foreign key: " + getOwnersType_Entity().getName() + ":" + getName() : null);
    }
    return arrayValues;
  }

  @Override
  public ILinkNode getFieldNode() {
    return (ILinkNode)super.getFieldNode();
  }

  /**
   * Returns true if exportAsID="true" is in the metadata.
   */
  @Override
  public boolean isExportAsId() {
    return getFieldNode().isExportAsId();
  }

  /**
   * Returns the value as defined in the metadata.
   */
  @Override
  public boolean triggersValidation() {
    return getFieldNode().isTriggersValidation();
  }

  /**
   * Calculates the data type of this property info.
   */
  @Override
  protected IDataType calculateDataType() {
    // Every link shares the foreign key data type, whatever entity it targets.
    return PLDataTypes.foreignkey();
  }

  @Override
  public IOneToOnePropertyInfo asOneToOne() {
    // Throws ClassCastException unless the entity property is a one-to-one property.
    return (IOneToOnePropertyInfo) getEntityProperty();
  }

  @Override
  public IEntityType getFeatureType_Entity() {
    return (IEntityType) getEntityProperty().getFeatureType();
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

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
     * Both fields are set only after the loop and this is returned, so the lazy var hands out a
     * fully filled container.
     */
    private AssocArrayContainer init() {
      List<IArrayPropInfoInternal> thatPointsToLink = getFieldThatPointsToLink();
      boolean hasOwnedArray = false;
      List<IArrayPropInfoInternal> associatedArrays = new ArrayList<>();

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
