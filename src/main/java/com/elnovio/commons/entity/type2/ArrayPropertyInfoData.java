/*
 * Describes an array property of an entity type, a one-to-many relation from the owner to elements
 * of the component entity type. Most answers read flags from the array schema node. The add method
 * and the element-side link property are each looked up once, lazily, through LockingLazyVar, and
 * then reused. Effective-dating answers combine the owner's flags with those of the type that owns
 * that link.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.util.concurrent.LockingLazyVar;

/**
 * Access to the methods of an Array intropection info
 * Arrays are the special case for joins.
 * Any time I define an array I also implicitly defined the relationship to the element of that array.  I have a 1-m relationship.
 * arrays also represent the m-m relationship.
 */
class ArrayPropertyInfoData extends EntityPropertyInfoData implements IArrayPropertyInfoDataInternal {

  /**
   * Resolves a method named "addTo" plus the property name that takes one parameter of the
   * component entity type; for example, an array named Lines of Line entities gives
   * addToLines(Line).
   */
  private LockingLazyVar<IMethodInfo> _arrayAddMethod = new LockingLazyVar<IMethodInfo>() {
    @Override
    protected IMethodInfo init() {
      return getOwnersType_Entity().getTypeInfo().getMethod("addTo" + getName(), new IType[]{getComponentEntityType()});
    }
  };

  /**
   * Caches the element-side link property; the cached value is null when the schema gives the
   * array no link.
   */
  private LockingLazyVar<ILinkPropInfoInternal> _entityPropertyInfo = new LockingLazyVar<ILinkPropInfoInternal>() {
    @Override
    protected ILinkPropInfoInternal init() {
      return initAssocLinkProperty();
    }
  };

  public ArrayPropertyInfoData(IEntityTypeInternal ownerType, IArrayNode arrayField) {
    super(ownerType, arrayField);  }

  @Override
  public boolean isArray() {
    return true;
  }

  @Override
  public boolean isQueryable() {
    // Arrays are never queryable, and calculateDataType below gives them no data type.
    return false;
  }

  @Override
  public ILinkPropInfoInternal getAssociatedProperty() {
    return _entityPropertyInfo.get();
  }


  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

  @Override
  public IMethodInfo getArrayAddMethod() {
    return _arrayAddMethod.get();
  }

  @Override
  protected IDataType calculateDataType() {
    return null;
  }

  @Override
  public boolean isOwned() {
    return getFieldNode().isOwner();
  }

  @Override
  public boolean isEdgeFKArray() {
    return getFieldNode().isEdgeFKArray();
  }

  @Override
  public boolean isOneToOneArray() {
    return getFieldNode().isOneToOneArray();
  }

  @Override
  public IOneToOnePropInfoInternal asOneToOneLink() {
    OneToOneNode node = getFieldNode().asOneToOneLink();
    // With no one-to-one node, the lookup is skipped and null is passed to the conversion.
    // Otherwise the owner's property of that name is cast to a one-to-one property.
    Object o = (node == null) ? null : getOwnersType_Entity().getTypeInfo_Entity().getProperty(node.getName());
    return InternalMethods.asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) o);
  }

  @Override
  public boolean triggersValidation() {
    return getFieldNode().isTriggersValidation();
  }

  @Override
  public boolean isCascadeDelete() {
    // Owned arrays always cascade; other arrays cascade only when the node says so.
    return isOwned() || getFieldNode().isCascadeDelete();
  }

  @Override
  public ContainerMatchType getRequiredMatch() {
    return getFieldNode().getRequiredmatch();
  }

  @Override
  public boolean isEffDated() {
    // This is false when there is no associated link. Otherwise it needs the owner to be eff-dated
    // or an eff-dated branch, and the type owning the link to be eff-dated. For example, an
    // eff-dated-branch owner with an eff-dated link owner yields true.
    boolean isEffDated = false;
    ILinkPropertyInfo associatedProperty = getAssociatedProperty();
    if (associatedProperty != null) {
      isEffDated = (getOwnersType_Entity().isEffDated() || getOwnersType_Entity().isEffDatedBranch()) && (InternalMethods.asIEntityTypeInternal(associatedProperty.getOwnersType_Entity()).isEffDated());
    }
    return isEffDated;
  }

  @Override
  public boolean hasEffDatedContainer() {
    // Narrower than isEffDated: an owner that is only an eff-dated branch, not eff-dated itself,
    // yields false here.
    return isEffDated() && getOwnersType_Entity().isEffDated();
  }

  @Override
  public IEntityTypeInternal getComponentEntityType() {
    // The feature type must be an array whose component is an entity type, or the cast fails.
    return InternalMethods.asIEntityTypeInternal((IEntityType) getFeatureType().getComponentType());
  }

  @Override
  public IArrayNode getFieldNode() {
    return (IArrayNode) super.getFieldNode();
  }

  @Override
  public boolean isIgnoreForEvents() {
    return getFieldNode().isIgnoreforevents();
  }

  /**
   * The link is named in the array node but resolved on the component entity type, then converted
   * to its internal view.
   */
  private ILinkPropInfoInternal initAssocLinkProperty() {
    ILinkNode linkMetadata = getFieldNode().getLink();
    if (linkMetadata == null) {
      return null;
    }

    return InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo)
              getComponentEntityType().getTypeInfo_Entity().getProperty(linkMetadata.getName()));
  }
}
