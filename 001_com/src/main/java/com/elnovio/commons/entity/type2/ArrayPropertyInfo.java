/*
 * Property info for entity array and collection fields, backed by an IArrayNode. It lazily
 * resolves, under the type system's global lock, the generated add and remove methods on the
 * owning type and the link property that the array's metadata points to. These lookups happen on
 * first use rather than during type info construction. Most flags come directly from the field
 * node. The element type is the array component type, or the first type parameter for collections.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.CollectionNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;

import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

class ArrayPropertyInfo extends EntityPropertyInfo implements IArrayPropertyInfo, IArrayPropInfoInternal {

  /**
   * The method name uses getName() as is; a property "Lines" looks up "addToLines" with one
   * component-type parameter.
   */
  private LazyVar<IMethodInfo> _arrayAddMethod =
    new LazyVar<IMethodInfo>( TypeSystem.getGlobalLock()) {
      protected IMethodInfo init() {
        return getOwnersType().getTypeInfo().getMethod( "addTo" + getName(), new IType[]{getComponentEntityType()} );
      }
    };

  /**
   * Removal is looked up with a Key parameter rather than an entity.
   */
  private LazyVar<IMethodInfo> _arrayRemoveMethod =
    new LazyVar<IMethodInfo>( TypeSystem.getGlobalLock()) {
      protected IMethodInfo init() {
        return getOwnersType().getTypeInfo().getMethod( "removeFrom" + getName(), new IType[]{TypeSystem.get(Key.class)} );
      }
    };

  /**
   * Holds null when the field node defines no link.
   */
  private LazyVar<ILinkPropertyInfo> _entityPropertyInfo =
    new LazyVar<ILinkPropertyInfo>(TypeSystem.getGlobalLock()) {
      @Override
      protected ILinkPropertyInfo init() {
        return initAssocLinkProperty();
      }
    };

  public ArrayPropertyInfo(IArrayNode arrayField, EntityTypeInfo typeInfo) {
    super(arrayField, typeInfo);
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isArray() {
    return true;
  }

  @Override
  public boolean isQueryable() {
    // Array properties never report themselves as queryable.
    return false;
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ILinkPropertyInfo getAssociatedProperty() { return _entityPropertyInfo.get(); }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IMethodInfo getArrayAddMethod()
  {
    return _arrayAddMethod.get();
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IMethodInfo getArrayRemoveMethod()
  {
    return _arrayRemoveMethod.get();
  }

  public boolean isOwned() { return getFieldNode().isOwner(); }

  @Override
  public boolean isEdgeFKArray() {return getFieldNode().isEdgeFKArray(); }

  @Override
  public boolean isOneToOneArray() {return getFieldNode().isOneToOneArray(); }

  public IOneToOnePropertyInfo asOneToOneLink() {
    OneToOneNode node = getFieldNode().asOneToOneLink();
    return (IOneToOnePropertyInfo) (node == null ? null : getContainer().getProperty(getOwnersType(), node.getName()));
  }

  public boolean triggersValidation() {return getFieldNode().isTriggersValidation();}

  /**
   * Owned arrays always cascade-delete, whatever the node's own flag says.
   */
  public boolean isCascadeDelete() {return isOwned() || getFieldNode().isCascadeDelete();}

  public ContainerMatchType getRequiredMatch() { return getFieldNode().getRequiredmatch(); }

  /**
   * True only when a link exists, the owner is effective-dated or an effective-dated branch, and
   * the link's owner is effective-dated; without a link the result is false.
   */
  public boolean isEffDated()
  {
    boolean isEffDated = false;
    ILinkPropertyInfo associatedProperty = getAssociatedProperty();
    if( associatedProperty != null )
    {
      isEffDated = (getOwnersType().isEffDated() || getOwnersType().isEffDatedBranch())
                   && associatedProperty.getOwnersType().isEffDated();
    }
    return isEffDated;
  }

  @Override
  public boolean hasEffDatedContainer()
  {
    // This also requires the owner itself to be effective-dated, so an owner that is only a branch
    // gives false.
    return isEffDated() && getOwnersType().isEffDated();
  }

  public IEntityType getComponentEntityType() {
    IEntityType componentType;
    // Collections use their first type parameter as the element type; arrays use the array
    // component type.
    if( isCollection() ) {
      componentType = (IEntityType)getFeatureType().getTypeParameters()[0];
    } else {
      componentType = (IEntityType) getFeatureType().getComponentType();
    }
    return componentType;
  }

  public IArrayNode getFieldNode() {
    return (IArrayNode) super.getFieldNode();
  }

  @Override
  public boolean isAddDeprecatedModificationMethods()
  {
    // Both flags apply only to collection nodes; plain arrays always give false.
    return isCollection() && getFieldNode().asCollection().isAddDeprecatedModificationMethods();
  }

  public boolean isExposeExternallyAsArray() {
    return isCollection() && getFieldNode().asCollection().isExposeExternallyAsArray();
  }

  public boolean isCollection() {
    return getFieldNode() instanceof CollectionNode;
  }

  @Override
  public boolean isTracksSynchState()
  {
    return getFieldNode().isTracksSynchState();
  }
  @Override
  public boolean isIgnoreForEvents()
  {
    return getFieldNode().isIgnoreforevents();
  }

  @Override
  protected IDataType calculateDataType() {
    // Array properties carry no data type.
    return null;
  }

  private ILinkPropertyInfo initAssocLinkProperty() {
    ILinkNode linkMetadata = getFieldNode().getLink();
    if( linkMetadata == null ) {
      return null;
    }

    // Resolves the link owner entity by its relative name and returns its property with the link's
    // name, cast to a link property.
    IEntityType linkEntity = loadEntityByRelativeName(linkMetadata.getOwner().getEntityName() );
    ILinkPropertyInfo prop = (ILinkPropertyInfo) linkEntity.getTypeInfo().getProperty( linkMetadata.getName() );
    return prop;
  }
}
