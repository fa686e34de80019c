/*
 * Describes one entity property using its metadata field node and its owner entity type. The
 * constructor copies the name, entity name and getter/setter scriptability from the IFieldNode; a
 * null scriptability becomes ScriptabilityType.all. Most other questions are answered by asking
 * that field node or the owner type. Each as* view looks up the property of the same name on the
 * owner type's type info and casts it. The kind predicates (isColumn, isLink, isArray and similar)
 * all return false here. Property type, data type and the search-denorm properties that point at
 * this property are each computed once, lazily, behind a LockingLazyVar; the data type comes from
 * the subclass hook calculateDataType.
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
  /**
   * Final and set once; every lookup by name, index or relative name goes through this owner type.
   */
  private final IEntityTypeInternal _ownerType;
  private String _propertyName;
  private String _entityName;
  private ScriptabilityType _getterScriptability;
  private ScriptabilityType _setterScriptability;
  // -1 until the index is first looked up on the owner type
  private volatile int _propertyIndex = -1;
  private IFieldNode _field;
  /**
   * Fixed at construction: true exactly when the field node declares a denorm column type.
   */
  private final boolean _isDenorm;

  /**
   * Cached field type of the field node; unloadIntrinsicType clears it so the next get recomputes
   * it.
   */
  private LockingLazyVar<IType> _propertyType = new LockingLazyVar<IType>()
  {
    @Override
    protected IType init()
    {
      return getFieldNode().getFieldType();
    }
  };

  /**
   * Computed on the first getDataType call by the subclass's calculateDataType, then reused.
   */
  private LockingLazyVar<IDataType> _dataType = new LockingLazyVar<IDataType>()
  {
    @Override
    protected IDataType init()
    {
      return calculateDataType();
    }
  };

  private final LockingLazyVar<ImmutableList<ISearchDenormPropertyInfoInternal>> _searchDenormProperties = new LockingLazyVar<ImmutableList<ISearchDenormPropertyInfoInternal>>() {
    @Override
    protected ImmutableList<ISearchDenormPropertyInfoInternal> init() {
      return calculateSearchDenormProperties();
    }
  };

  /**
   * Walks each foreign key that links to the owner's event type and resolves the entity that owns
   * that key by full name. It scans that entity and each of its subtypes for search-denorm
   * properties whose source is this property. visitedTypes makes each type be scanned once.
   * Example: two keys both owned by A, which has subtype B: the first key scans A and B; for the
   * second key add(A) returns false, so neither is scanned again and nothing is listed twice.
   */
  private ImmutableList<ISearchDenormPropertyInfoInternal> calculateSearchDenormProperties()
  {
    ImmutableList.Builder<ISearchDenormPropertyInfoInternal> listBuilder = ImmutableList.builder();
    HashSet<IEntityType> visitedTypes = Sets.newHashSet();
    for( ForeignKeyNode fk : getOwnersType_Entity().getEventType().getLinksToMe( false ))
    {
      IEntityType fkOwnerType = (IEntityType)TypeSystem.getByFullName( EntityUtil.getEntityTypeName( fk.getOwner().getEntityName() ) );
      if( visitedTypes.add( fkOwnerType ))
      {
        addReferencingSearchDenormProperties( listBuilder, fkOwnerType );
        for( IEntityType subtype : fkOwnerType.getAllSubtypes() )
        {
          if( visitedTypes.add( subtype ))
          {
            addReferencingSearchDenormProperties( listBuilder, subtype );
          }
        }
      }
    }
    return listBuilder.build();
  }

  private void addReferencingSearchDenormProperties( ImmutableList.Builder<ISearchDenormPropertyInfoInternal> listBuilder, IEntityType fkOwnerType )
  {
    for( IPropertyInfo property : fkOwnerType.getTypeInfo_Entity().getProperties() )
    {
      // Only properties declared on this exact type count, so a property inherited by a subtype is
      // not added again when the subtype is scanned.
      if( property.getOwnersType().equals( fkOwnerType ) &&
          property instanceof ISearchDenormPropertyInfoInternal )
      {
        ISearchDenormPropertyInfoInternal searchDenormProperty = (ISearchDenormPropertyInfoInternal)property;
        // Matches against the live property looked up by name on the owner type, not against this
        // data object.
        if( getEntityProperty().equals( searchDenormProperty.getSourceProperty() ) )
        {
          listBuilder.add( searchDenormProperty );
        }
      }
    }
  }

  protected abstract IDataType calculateDataType();

  public EntityPropertyInfoData( IEntityTypeInternal ownerType, IFieldNode field ) {
    _ownerType = ownerType;
    _propertyName = field.getName();
    _entityName = field.getEntityName();
    // After this step neither scriptability field is null, and neither is reassigned later.
    _getterScriptability = field.getGetterScriptability() == null ? ScriptabilityType.all : field.getGetterScriptability();
    _setterScriptability = field.getSetterScriptability() == null ? ScriptabilityType.all : field.getSetterScriptability();
    _field = field;
    _isDenorm = _field.getDenormColumnType() != null;
  }

  @Override
  public IDataType getDataType() {
    return _dataType.get();
  }

  @Override
  public ScriptabilityType getGetterScriptability() {
    return _getterScriptability;
  }

  @Override
  public ScriptabilityType getSetterScriptability() {
    return _setterScriptability;
  }

  @Override
  public void unloadIntrinsicType()
  {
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
    // whosAskin is not used; the answer depends only on whether the setter is visible to
    // SCRIPTABLE.
    return getSetterScriptability().isVisible( ScriptabilityModifiers.SCRIPTABLE );
  }

  @Override
  public boolean isVisible_Entity( IScriptabilityModifier constraint )
  {
    // Visible if either accessor is visible to the constraint, whereas isHidden_Entity needs both
    // to be hidden.
    return getSetterScriptability().isVisible( constraint) || getGetterScriptability().isVisible( constraint );
  }

  @Override
  public boolean isHidden_Entity()
  {
    return getSetterScriptability().isHidden() && getGetterScriptability().isHidden();
  }

  @Override
  public boolean isRequired()
  {
    return false;
  }

  private boolean isWritable()
  {
    ScriptabilityType setterScriptability = getSetterScriptability();
    return setterScriptability != null &&
           setterScriptability.isVisible( ScriptabilityModifiers.SCRIPTABLE );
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
    // Uses the field node's isColumnInDb rather than isColumn; in this class isArray and isLink
    // are false, so only the database-column test can make it true.
    return isColumnInDb() || isArray() || isLink();
  }

  @Override
  public boolean isNonDenormColumnOrArrayOrLink() {
    return isColumnOrArrayOrLink() && !isDenorm();
  }

  @Override
  public boolean isColumnInDb() {
    return getFieldNode().isColumnInDb();
  }

  @Override
  public boolean isSortableInDB()
  {
    // Either a database column, or an array that is an edge-FK or one-to-one array; asArray is
    // reached only after isArray is true, so the cast is applied only to arrays.
    return isColumnInDb() ||
           (isArray() && (asArray().isEdgeFKArray() || asArray().isOneToOneArray()));

  }

  @Override
  public IColumnPropInfoInternal asColumn()
  {
    return (IColumnPropInfoInternal)getEntityProperty();
  }

  /**
   * Looks the property up by name on every call; each as* method casts this result and throws
   * ClassCastException if the property is of another kind.
   */
  protected final IEntityPropInfoInternal getEntityProperty()
  {
    return (IEntityPropInfoInternal)getOwnersType_Entity().getTypeInfo_Entity().getProperty( getName() );
  }

  @Override
  public ILinkPropInfoInternal asLink()
  {
    return (ILinkPropInfoInternal)getEntityProperty();
  }

  @Override
  public IForeignKeyPropertyInfo asForeignKey()
  {
    return (IForeignKeyPropertyInfo)getEntityProperty();
  }

  @Override
  public IEdgeLinkPropertyInfo asEdgeLink()
  {
    return (IEdgeLinkPropertyInfo)getEntityProperty();
  }

  @Override
  public IArrayPropInfoInternal asArray()
  {
    return (IArrayPropInfoInternal)getEntityProperty();
  }

  @Override
  public ITypekeyPropInfoInternal asTypekey()
  {
    return (ITypekeyPropInfoInternal)getEntityProperty();
  }

  @Override
  public IViewEntityColumnPropInfoInternal asViewEntityColumn()
  {
    return (IViewEntityColumnPropInfoInternal)getEntityProperty();
  }

  @Override
  public IViewEntityLinkPropInfoInternal asViewEntityLink()
  {
    return (IViewEntityLinkPropInfoInternal)getEntityProperty();
  }

  @Override
  public IViewEntityTypekeyPropInfoInternal asViewEntityTypekey()
  {
    return (IViewEntityTypekeyPropInfoInternal)getEntityProperty();
  }

  @Override
  public boolean allowNullValue() {
    return false;
  }

  @Override
  public boolean allowNullSOAPValue() {
    return allowNullValue();
  }

  @Override
  public boolean isEncrypted() {
    IDataType dateType = getDataType();
    // Checks for a null data type before reading it; otherwise encryption is whatever the
    // persistent data type reports.
    return dateType != null && dateType.asPersistentDataType().isEncrypted();
  }

  @Override
  public boolean isLoadable() {
    return getFieldNode().isLoadable();
  }

  @Override
  public boolean isImportable() {
    // Must be loadable and also a column, array or link that is not denormalized.
    return isLoadable() && isNonDenormColumnOrArrayOrLink();
  }

  @Override
  public Object getDefaultValue() {
    return null;
  }

  /**
   * Resolves the entity that declares the field, by relative name, and returns it only if its
   * metadata marks it as a delegate. A field declared directly on a concrete entity gives null.
   */
  @Override
  public IEntityType getDelegateType() {
    IEntityType retVal = null;
    String fieldOwnerEntityName = getFieldNode().getOwner().getEntityName();
    IEntityTypeInternal fieldOwner =
      (IEntityTypeInternal)loadEntityByRelativeName(fieldOwnerEntityName);
    if (fieldOwner.getMetadataNode().getEntityType().isDelegate()) {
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
  public boolean isAutogenerated() {
    return getFieldNode().isAutoGenerated() || isCoreProperty();
  }

  /**
   * True when the declaring delegate's relative name matches the base delegate name of any
   * InternalEntityType value; with no delegate it is false.
   */
  private boolean isCoreProperty() {
    IEntityType del = getDelegateType();
    if (del != null) {
      String ownerRelativeName = del.getRelativeName();
      for (InternalEntityType type : InternalEntityType.values()) {
        if (ownerRelativeName.equals(type.getBaseDelegateName())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isCoreRevisioningProperty() {
    IEntityType del = getDelegateType();
    // Each delegate is loaded by relative name from the owner type and compared by equals.
    return del != null &&
      (del.equals(loadEntityByRelativeName("EffDated")) ||
       del.equals(loadEntityByRelativeName("EffDatedBranch")));
  }

  @Override
  public boolean isEditableOrRetireableField() {
    IEntityType del = getDelegateType();
    return del != null &&
      (del.equals(loadEntityByRelativeName("Editable")) ||
       del.equals(loadEntityByRelativeName("Retireable")) ||
       del.equals(loadEntityByRelativeName("Versionable")) ||
       del.equals(loadEntityByRelativeName("KeyableBean"))
      );
  }

  @Override
  public boolean isExportable() {
    return getFieldNode().isExportable();
  }

  @Override
  public boolean isExtension() {
    return getFieldNode().isCustomerExtension();
  }

  @Override
  public boolean isGWDefinedField() {
    return isAutogenerated();
  }

  @Override
  public boolean isInternalOnlyField() {
    List<? extends InternalFieldNode>  internalOnlyFields =
      getOwnersType_Entity().getMetadataNode().getInternalOnlyFields();
    // A null or empty list means the field is not internal-only.
    if (internalOnlyFields != null && internalOnlyFields.size() > 0) {
      for (InternalFieldNode internalOnlyField : internalOnlyFields) {
        // if this field is a column in the database, then compare by column name.
        // otherwise use the property name to compare.
        if (getFieldNode().isColumnInDb()) {
          if (internalOnlyField.getName().equalsIgnoreCase(getFieldNode().getColumnName())) {
            return true;
          }
        } else {
          if (internalOnlyField.getName().equalsIgnoreCase(getFieldNode().getName())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean isSearchable() {
    return isColumnInDb();
  }

  @Override
  public boolean isID() {
    // ObjectUtils.equals also handles nulls, so a missing ID property and a missing entity
    // property compare equal.
    return ObjectUtils.equals(getOwnersType_Entity().getIDProperty(), getEntityProperty());
  }

  @Override
  public boolean requiresUserSuppliedValue() {
    return !isArray() &&
           !allowNullValue() &&
           getDefaultValue() == null &&
           !isGWDefinedField() &&
           isWritable()
           && !isDenorm()
           ;
  }

  @Override
  public int getPropertyIndex() {
    // Computed lazily and stored in the volatile field. Two threads may both compute it, and the
    // last write wins. setPropertyIndex can set it in advance, and then no lookup is made.
    if (_propertyIndex == -1 ) {
      _propertyIndex = getOwnersType_Entity().getPropertyIndex(getEntityProperty());
    }
    return _propertyIndex;
  }

  @Override
  public void setPropertyIndex( int propertyIndex ) {
    _propertyIndex = propertyIndex;
  }

  @Override
  public String getEntityName() {
    return _entityName;
  }

  @Override
  public String getColumnName() {
    return _field.getColumnName();
  }

  @Override
  public IFieldNode getFieldNode() {
    return _field;
  }

  @Override
  public boolean isCustomerExtension() {
    return _field.isCustomerExtension();
  }

  protected IEntityType loadEntityByRelativeName(String relativeName) {
     return getOwnersType_Entity().loadEntityByRelativeName(relativeName);
  }

  public String toString() {
    return getName();
  }

  public boolean isDenorm() {
    return _isDenorm;
  }

  @Override
  public Iterable<? extends ISearchDenormPropertyInfoInternal> getSearchDenormProperties()
  {
    return _searchDenormProperties.get();
  }

  /**
   * Builds a new map on each call; if two tags share a name, the later one in getTags order wins.
   */
  public Map<String, String> getDatamodelTags() {
    Map<String, String> tagData = new HashMap<String, String>();
    for(ITagNode data : getFieldNode().getTags()) {
      tagData.put(data.getName(), data.getValue());
    }
    return tagData;
  }

  public IEntityTypeInternal getOwnersType_Entity()
  {
    return _ownerType;
  }

  @Override
  public String getName()
  {
    return _propertyName;
  }

  @Override
  public IType getFeatureType() {
    return getEntityProperty().getFeatureType();
  }

  /**
   * Orders by entity name first and then by property name. Example: (A, x) against (A, y) gives a
   * negative result, and (B, a) sorts after both.
   */
  @Override
  public int compareTo( IEntityPropInfoInternal o )
  {
    int cmp = getEntityName().compareTo( o.getEntityName() );
    if( cmp == 0 )
    {
      cmp = getName().compareTo( o.getName() );
    }
    return cmp;
  }

  public String getDescription_Entity() {
    return getFieldNode().getDescription();
  }

}
