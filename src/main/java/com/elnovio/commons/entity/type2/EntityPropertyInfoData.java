/*
 * Shared base for the data behind one entity property. It fixes the owner type, field node, name,
 * entity name, scriptabilities and denorm flag when constructed. It computes the property type,
 * the data type (through the subclass hook calculateDataType) and the search denorm properties
 * lazily. Most queries read the field node directly. The as* casts and several checks re-fetch
 * this property's info from the owner type's type info by name, so they need that type info to be
 * available. The kind flags such as isColumn and isArray return false here for subclasses to
 * override. Delegate checks resolve the field's owning entity and compare it with delegate
 * entities loaded by relative name.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ITagNode;
import com.elnovio.commons.metadata.schema.dm2.InternalEntityType;
import com.elnovio.commons.metadata.schema.dm2.InternalFieldNode;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.datatype.IDataType;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

abstract class EntityPropertyInfoData
    implements IEntityPropertyInfoDataInternal
{
  private final IEntityTypeInternal _ownerType;
  private final String _propertyName;
  private final String _entityName;

  private final ScriptabilityType _getterScriptability;
  private final ScriptabilityType _setterScriptability;
  /**
   * -1 means not yet looked up. volatile makes a stored index visible to other threads. Two
   * threads racing on the first call may both compute it.
   */
  private volatile int _propertyIndex = -1;
  private final IFieldNode _field;
  private final boolean _isDenorm;

  /**
   * Computed on first use; unloadIntrinsicType clears it so the next access asks the field node
   * again.
   */
  private final LockingLazyVar<IType> _propertyType = LockingLazyVar.make( () -> getFieldNode().getFieldType() );

  /**
   * The data type is computed once on first getDataType and is not reset by unloadIntrinsicType.
   */
  private final LockingLazyVar<IDataType> _dataType = LockingLazyVar.make( this::calculateDataType );

  /**
   * Holds the search denorm properties of other entities whose source is this property, built on
   * first call to getSearchDenormProperties.
   */
  private final LockingLazyVar<ImmutableList<ISearchDenormPropertyInfoInternal>> _searchDenormProperties = LockingLazyVar.make( this::calculateSearchDenormProperties );

  /**
   * Walks every foreign key pointing at the owner's event type and resolves each key's owning
   * entity through the type system. It scans that entity and all its subtypes. visitedTypes
   * ensures each type is scanned once, even when several keys share an owner or subtype sets
   * overlap.
   */
  private ImmutableList<ISearchDenormPropertyInfoInternal> calculateSearchDenormProperties() {
    ImmutableList.Builder<ISearchDenormPropertyInfoInternal> listBuilder = ImmutableList.builder();
    HashSet<IEntityType> visitedTypes = Sets.newHashSet();

    for( ForeignKeyNode fk : getOwnersType_Entity().getEventType().getLinksToMe( false ) ) {
      IEntityType fkOwnerType = (IEntityType)TypeSystem.getByFullName( EntityUtil.getEntityTypeName( fk.getOwner().getEntityName() ) );

      // Set.add returns false for a type already seen, which skips both it and its subtype walk.
      if (visitedTypes.add( fkOwnerType ) ) {
        addReferencingSearchDenormProperties( listBuilder, fkOwnerType );

        for( IEntityType subtype : fkOwnerType.getAllSubtypes() ) {
          if( visitedTypes.add( subtype ) ) {
            addReferencingSearchDenormProperties( listBuilder, subtype );
          }
        }
      }
    }

    return listBuilder.build();
  }

  private void addReferencingSearchDenormProperties(ImmutableList.Builder<ISearchDenormPropertyInfoInternal> listBuilder, IEntityType fkOwnerType )
  {
    for( IPropertyInfo property : fkOwnerType.getTypeInfo_Entity().getProperties() ) {
      // Keeps only properties the scanned type itself owns. A property declared on a supertype and
      // listed again on its subtypes is therefore added once.
      if( property.getOwnersType().equals( fkOwnerType ) && property instanceof ISearchDenormPropertyInfoInternal ) {
        ISearchDenormPropertyInfoInternal searchDenormProperty = (ISearchDenormPropertyInfoInternal) property;

        // A denorm property counts when its source is the property info that the owner type's type
        // info holds for this name.
        if( getEntityProperty().equals( searchDenormProperty.getSourceProperty() ) ) {
          listBuilder.add( searchDenormProperty );
        }
      }
    }
  }

  protected abstract IDataType calculateDataType();

  public EntityPropertyInfoData( IEntityTypeInternal ownerType, IFieldNode field )
  {
    _ownerType = ownerType;
    _propertyName = field.getName();
    _entityName = field.getEntityName();
    // A field with no getter or setter scriptability is treated as fully scriptable, so these two
    // fields are never null afterwards.
    _getterScriptability = field.getGetterScriptability() == null
        ? ScriptabilityType.all
        : field.getGetterScriptability();
    _setterScriptability = field.getSetterScriptability() == null
        ? ScriptabilityType.all
        : field.getSetterScriptability();
    _field = field;
    // Any non-null denorm column type, linguistic or otherwise, marks the property as
    // denormalized.
    _isDenorm = _field.getDenormColumnType() != null;
  }

  @Override
  public IDataType getDataType()
  {
    return _dataType.get();
  }

  @Override
  public ScriptabilityType getGetterScriptability()
  {
    return _getterScriptability;
  }

  @Override
  public ScriptabilityType getSetterScriptability()
  {
    return _setterScriptability;
  }

  @Override
  public void unloadIntrinsicType()
  {
    // Only the property type is cleared; the data type, denorm list and property index stay
    // cached.
    _propertyType.clear();
  }

  @Override
  public boolean isQueryable()
  {
    return true;
  }

  @Override
  public boolean isReadable_Entity()
  {
    return !ScriptabilityType.isHidden( getGetterScriptability() );
  }

  @Override
  public boolean isWritable_Entity( IType whosAskin )
  {
    // The caller passed in is not consulted; writability depends only on the setter being visible
    // to SCRIPTABLE.
    return getSetterScriptability().isVisible( ScriptabilityModifiers.SCRIPTABLE );
  }

  @Override
  public boolean isVisible_Entity( IScriptabilityModifier constraint ) {
    // Visible if either accessor is visible, while isHidden_Entity needs both to be hidden.
    return getSetterScriptability().isVisible( constraint ) || getGetterScriptability().isVisible( constraint );
  }

  @Override
  public boolean isHidden_Entity() {
    return getSetterScriptability().isHidden() && getGetterScriptability().isHidden();
  }

  @Override
  public boolean isRequired() {
    return false;
  }

  private boolean isWritable()
  {
    ScriptabilityType setterScriptability = getSetterScriptability();
    return setterScriptability != null && getSetterScriptability().isVisible( ScriptabilityModifiers.SCRIPTABLE );
  }

  @Override
  public boolean isColumn()
  {
    return false;
  }

  @Override
  public boolean isAssociativeProperty()
  {
    return false;
  }

  @Override
  public boolean isLink()
  {
    return false;
  }

  @Override
  public boolean isArray()
  {
    return false;
  }

  @Override
  public boolean isTypekey()
  {
    return false;
  }

  @Override
  public boolean isViewEntityColumn()
  {
    return false;
  }

  @Override
  public boolean isViewEntityComputedColumn()
  {
    return false;
  }

  @Override
  public boolean isViewEntityLink()
  {
    return false;
  }

  @Override
  public boolean isViewEntityTypekey()
  {
    return false;
  }

  @Override
  public boolean isColumnOrArrayOrLink()
  {
    return isColumnInDb() || isArray() || isLink();
  }

  @Override
  public boolean isNonDenormColumnOrArrayOrLink() {
    return isColumnOrArrayOrLink() && !isDenorm();
  }

  @Override
  public boolean isColumnInDb()
  {
    return getFieldNode().isColumnInDb();
  }

  @Override
  public boolean isSortableInDB()
  {
    // A property is sortable if it is a database column, or an edge-FK or one-to-one array.
    // asArray is only reached once isArray is true, so its cast is guarded.
    return isColumnInDb() ||
        (isArray() && (asArray().isEdgeFKArray() || asArray().isOneToOneArray()));
  }

  @Override
  public IColumnPropInfoInternal asColumn()
  {
    // Each as* method re-fetches the property info by name and casts it. Calling the wrong one for
    // the property's kind throws ClassCastException.
    return (IColumnPropInfoInternal) getEntityProperty();
  }

  protected final IEntityPropInfoInternal getEntityProperty() {
    return (IEntityPropInfoInternal) getOwnersType_Entity().getTypeInfo_Entity().getProperty( getName() );
  }

  @Override
  public ILinkPropInfoInternal asLink()
  {
    return (ILinkPropInfoInternal) getEntityProperty();
  }

  @Override
  public IForeignKeyPropertyInfo asForeignKey()
  {
    return (IForeignKeyPropertyInfo) getEntityProperty();
  }

  @Override
  public IEdgeLinkPropertyInfo asEdgeLink()
  {
    return (IEdgeLinkPropertyInfo) getEntityProperty();
  }

  @Override
  public IArrayPropInfoInternal asArray()
  {
    return (IArrayPropInfoInternal) getEntityProperty();
  }

  @Override
  public ITypekeyPropInfoInternal asTypekey()
  {
    return (ITypekeyPropInfoInternal) getEntityProperty();
  }

  @Override
  public IViewEntityColumnPropInfoInternal asViewEntityColumn()
  {
    return (IViewEntityColumnPropInfoInternal) getEntityProperty();
  }

  @Override
  public IViewEntityLinkPropInfoInternal asViewEntityLink()
  {
    return (IViewEntityLinkPropInfoInternal) getEntityProperty();
  }

  @Override
  public IViewEntityTypekeyPropInfoInternal asViewEntityTypekey()
  {
    return (IViewEntityTypekeyPropInfoInternal) getEntityProperty();
  }

  @Override
  public boolean allowNullValue()
  {
    return false;
  }

  @Override
  public boolean allowNullSOAPValue() {
    return allowNullValue();
  }

  @Override
  public boolean isEncrypted()
  {
    IDataType dateType = getDataType();
    // A property with no data type counts as not encrypted.
    return dateType != null && dateType.asPersistentDataType().isEncrypted();
  }

  @Override
  public boolean isLoadable()
  {
    return getFieldNode().isLoadable();
  }

  @Override
  public boolean isImportable()
  {
    // Importable requires the property to be loadable and to be a non-denormalized column, array
    // or link.
    return isLoadable() && isNonDenormColumnOrArrayOrLink();
  }

  @Override
  public Object getDefaultValue()
  {
    return null;
  }

  @Override
  public IEntityType getDelegateType()
  {
    IEntityType retVal = null;
    // The field's owner may differ from the property's owner when the field comes from a delegate.
    // The method returns that owner only when its metadata marks it as a delegate, and null
    // otherwise.
    String fieldOwnerEntityName = this.getFieldNode().getOwner().getEntityName();
    IEntityTypeInternal fieldOwner = (IEntityTypeInternal) loadEntityByRelativeName( fieldOwnerEntityName );
    if( fieldOwner.getMetadataNode().getEntityType().isDelegate() )
    {
      retVal = fieldOwner;
    }
    return retVal;
  }

  @Override
  public String getFullyQualifiedName()
  {
    return getOwnersType_Entity().getRelativeName() + "." + getName();
  }

  @Override
  public boolean isAutogenerated()
  {
    return getFieldNode().isAutoGenerated() || isCoreProperty();
  }

  private boolean isCoreProperty()
  {
    IEntityType del = getDelegateType();
    if( del != null )
    {
      String ownerRelativeName = del.getRelativeName();
      // A property counts as core when its delegate's relative name equals the base delegate name
      // of any InternalEntityType constant.
      for( InternalEntityType type : InternalEntityType.values() )
      {
        if( ownerRelativeName.equals( type.getBaseDelegateName() ) )
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isCoreRevisioningProperty()
  {
    IEntityType del = getDelegateType();
    // Both delegates are loaded by relative name through the owner type and compared by equals; a
    // property with no delegate is false.
    return del != null &&
           (del.equals( loadEntityByRelativeName( "EffDated" ) ) ||
            del.equals( loadEntityByRelativeName( "EffDatedBranch" ) ) );
  }

  @Override
  public boolean isEditableOrRetireableField()
  {
    IEntityType del = getDelegateType();
    return del != null &&
           (del.equals( loadEntityByRelativeName( "Editable" ) ) ||
            del.equals( loadEntityByRelativeName( "Retireable" ) ) ||
            del.equals( loadEntityByRelativeName( "Versionable" ) ) ||
            del.equals( loadEntityByRelativeName( "KeyableBean" ) ) );
  }

  @Override
  public boolean isExportable()
  {
    return getFieldNode().isExportable();
  }

  @Override
  public boolean isExtension()
  {
    return getFieldNode().isCustomerExtension();
  }

  @Override
  public boolean isGWDefinedField()
  {
    return isAutogenerated();
  }

  @Override
  public boolean isInternalOnlyField()
  {
    // Names are compared case-insensitively, against the column name for database columns and the
    // field name otherwise. For example, column "FOO_ID" matches internal field "foo_id". A null
    // or empty list gives false.
    List<? extends InternalFieldNode> internalOnlyFields = getOwnersType_Entity().getMetadataNode().getInternalOnlyFields();
    if( internalOnlyFields != null && internalOnlyFields.size() > 0 )
    {
      for( InternalFieldNode internalOnlyField : internalOnlyFields )
      {
        if( getFieldNode().isColumnInDb() )
        {
          if( internalOnlyField.getName().equalsIgnoreCase( getFieldNode().getColumnName() ) )
          {
            return true;
          }
        }
        else
        {
          if( internalOnlyField.getName().equalsIgnoreCase( getFieldNode().getName() ) )
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean isSearchable()
  {
    return isColumnInDb();
  }

  @Override
  public boolean isID()
  {
    return ObjectUtils.equals( getOwnersType_Entity().getIDProperty(), getEntityProperty() );
  }

  @Override
  public boolean requiresUserSuppliedValue()
  {
    // Anything that isn't an array, that doesn't provide a default value, and must be non-null, is required
    // Anything that isn't writable isn't required
    // Anything that is gw-managed or denormalized is never required
    return !isArray() && (!allowNullValue() && getDefaultValue() == null && !isGWDefinedField()) && isWritable() && !isDenorm();
  }

  @Override
  public int getPropertyIndex()
  {
    // The index is fetched from the owner type on first call, unless setPropertyIndex has already
    // stored one.
    if (_propertyIndex == -1)
    {
      _propertyIndex = getOwnersType_Entity().getPropertyIndex(getEntityProperty());
    }
    return _propertyIndex;
  }

  @Override
  public void setPropertyIndex(int propertyIndex)
  {
    _propertyIndex = propertyIndex;
  }

  @Override
  public String getEntityName()
  {
    return _entityName;
  }

  @Override
  public String getColumnName()
  {
    return _field.getColumnName();
  }

  @Override
  public IFieldNode getFieldNode()
  {
    return _field;
  }

  @Override
  public boolean isCustomerExtension()
  {
    return _field.isCustomerExtension();
  }

  protected IEntityType loadEntityByRelativeName(String relativeName)
  {
    return getOwnersType_Entity().loadEntityByRelativeName(relativeName);
  }

  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public boolean isDenorm()
  {
    return _isDenorm;
  }

  @Override
  public Iterable<? extends ISearchDenormPropertyInfoInternal> getSearchDenormProperties()
  {
    return _searchDenormProperties.get();
  }

  @Override
  public Map<String, String> getDatamodelTags()
  {
    // A new map is built on each call. A tag name that repeats keeps the value of its last
    // occurrence.
    Map<String, String> tagData = new HashMap<>();
    for( ITagNode data: this.getFieldNode().getTags() ) {
      tagData.put( data.getName(), data.getValue() );
    }
    return tagData;
  }

  @Override
  public IEntityTypeInternal getOwnersType_Entity() {
    return _ownerType;
  }

  @Override
  public String getName() {
    return _propertyName;
  }

  @Override
  public IType getFeatureType() {
    // The feature type comes from the property info held by the owner's type info, not from
    // _propertyType.
    return getEntityProperty().getFeatureType();
  }

  @Override
  public int compareTo( IEntityPropInfoInternal o )
  {
    // Sorts by entity name, then property name, so ("A","z") comes before ("B","a").
    int cmp = getEntityName().compareTo( o.getEntityName() );
    if( cmp == 0 )
    {
      cmp = getName().compareTo( o.getName() );
    }
    return cmp;
  }

  @Override
  public String getDescription_Entity()
  {
    return getFieldNode().getDescription();
  }
}
