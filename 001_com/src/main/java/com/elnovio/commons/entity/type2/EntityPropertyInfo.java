/*
 * Models one property of a data-model entity, built from its field node, and exposes it through
 * the type system's property, feature and annotation interfaces. The constructor copies name,
 * entity name, description, deprecation and both scriptabilities from the field node, and keeps
 * the node for later questions such as column, loadability and export. The accessor, feature type,
 * dependency filter and data type are computed lazily under the type system's global lock on first
 * use. Subclasses supply calculateDataType and override the is/as kind queries, which here report
 * a plain property. The accessor, ID check and property index all pass the reference from
 * createRef, which is null until createRef has run.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.annotation.Annotations;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.InternalEntityType;
import com.elnovio.commons.metadata.schema.dm2.InternalFieldNode;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.IDataType;
import gw.datatype.annotation.DataType;
import gw.datatype.annotation.Parameter;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang.ObjectUtils;

/**
 * An abstract model property implementation based on .dm file definition for {@link com.elnovio.commons.metadata.schema.dm2.IFieldNode}
 */
abstract class EntityPropertyInfo extends BaseFeatureInfo implements IPropertyInfo, IEntityPropInfoInternal, IAttributedFeatureInfo, Serializable {
  private String _propertyName;
  private String _entityName;
  private String _description;
  private boolean _deprecated;
  private ScriptabilityType _getterScriptability;
  private ScriptabilityType _setterScriptability;
  /**
   * Volatile so a value stored by one thread is seen by others; the lazy lookup in
   * getPropertyIndex takes no lock, so concurrent first callers may each compute and store it.
   */
  private volatile int _propertyIndex = -1;  // -1 until computed or set

  /**
   * All four lazy values share this single global lock, so their first computation is serialized
   * with other type-system work that holds it.
   */
  private final Lock _lock = TypeSystem.getGlobalLock();
  private IFieldNode _field;
  /**
   * Set through setBackingJavaProperty; when present, its declared annotations are merged into
   * getDeclaredAnnotations.
   */
  private IPropertyInfo _javaProp = null;
  /**
   * Built on the first getAccessor call through createPropertyAccessor, which subclasses may
   * override.
   */
  private LazyVar<IPropertyAccessor> _accessor = new LazyVar<IPropertyAccessor>(_lock) {
    protected IPropertyAccessor init() {
      return createPropertyAccessor();
    }
  };
  /**
   * Cached field type; unloadIntrinsicType clears it so the next getFeatureType reads it from the
   * field node again.
   */
  private LazyVar<IType> _propertyType = new LazyVar<IType>(_lock) {
    protected IType init() {
      return getFieldNode().getFieldType();
    }
  };
  /**
   * Only dependent fields get a filter, keyed by the owner type's relative name and the field's
   * dependent keys; for other fields get() yields null.
   */
  private LazyVar<IDependencyFilter> _depFilter = new LazyVar<IDependencyFilter>(_lock) {
    protected IDependencyFilter init() {
      return isDependent()
          ? new DependencyFilter(getOwnersType().getRelativeName(), _field.getDependentKeys())
          : null;
    }
  };
  /**
   * Computed once from the subclass; null means the property has no data type.
   */
  private LazyVar<IDataType> _dataType = new LazyVar<IDataType>(_lock) {
    @Override
    protected IDataType init() {
      return calculateDataType();
    }
  };
  /**
   * Null until createRef runs.
   */
  private IEntityPropInfoInternal _ref;

  /**
   * May return null; getDeclaredAnnotations and isEncrypted then treat the property as having no
   * data type.
   */
  protected abstract IDataType calculateDataType();

  public EntityPropertyInfo( IFieldNode field, EntityTypeInfoBase typeInfo ) {
    super(typeInfo);
    _propertyName = field.getName();
    _entityName = field.getEntityName();
    _description = field.getDescription();
    _deprecated = field.isDeprecated();
    // A missing scriptability counts as all, so both scriptability fields are never null after
    // construction.
    _getterScriptability = field.getGetterScriptability() == null ? ScriptabilityType.all : field.getGetterScriptability();
    _setterScriptability = field.getSetterScriptability() == null ? ScriptabilityType.all : field.getSetterScriptability();
    _field = field;
  }

  public String getDisplayName() {
    return getName();
  }

  public boolean isDeprecated() {
    return _deprecated;
  }

  public String getName() {
    return _propertyName;
  }

  public boolean isReadable() {
    return !ScriptabilityType.isHidden(_getterScriptability);
  }

  public String getDescription() {
    return _description;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IDataType getDataType() {
    return _dataType.get();
  }

  public IPropertyAccessor getAccessor() {
    return _accessor.get();
  }

  public IType getFeatureType() {
    return _propertyType.get();
  }

  public ScriptabilityType getGetterScriptability() {
    return _getterScriptability;
  }

  public ScriptabilityType getSetterScriptability() {
    return _setterScriptability;
  }

  public void unloadIntrinsicType() {
    _propertyType.clear();
  }

  public String getDeprecatedReason() {
    // The description doubles as the deprecation reason, and is reported only while the property
    // is deprecated.
    return isDeprecated() ? getDescription() : null;
  }

  public boolean isScriptable() {
    // Scriptable when either side is not hidden, the exact complement of isHidden, which needs
    // both sides hidden.
    return !getSetterScriptability().isHidden() || !getGetterScriptability().isHidden();
  }

  public boolean isDependent() {
    return _field.isDependent();
  }

  public boolean isQueryable() {
    return true;
  }

  public IEntityPropInfoInternal getRef() {
    return _ref;
  }

  public IEntityPropInfoInternal createRef() {
    // Meant to run once; if assertions are off, a second call replaces the earlier reference.
    assert _ref == null;
    _ref = (IEntityPropInfoInternal)FeatureRefFactory.instance().create(this);
    return _ref;
  }

  public boolean isVisible( IScriptabilityModifier constraint ) {
    // Visible under the constraint if either the setter or the getter is.
    return getSetterScriptability().isVisible(constraint) ||
        getGetterScriptability().isVisible(constraint);
  }

  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;
  }

  public boolean isHidden() {
    return getSetterScriptability().isHidden() &&
        getGetterScriptability().isHidden();
  }

  public boolean isPrivate() {
    return false;
  }

  public boolean isInternal() {
    return false;
  }

  public boolean isProtected() {
    return false;
  }

  public boolean isPublic() {
    return true;
  }

  public boolean isFinal() {
    return false;
  }

  public boolean isAbstract() {
    return false;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    // A new map is built on every call, so callers may modify it without affecting this object.
    Map<IType, List<IAnnotationInfo>> result = new HashMap<IType, List<IAnnotationInfo>>();
    if( _javaProp != null ) {
      // Java property annotations go in first, so a DataType entry from it is replaced by the one
      // built below, since put overwrites the same key.
      result.putAll( _javaProp.getDeclaredAnnotations() );
    }
    IDataType dataType = _dataType.get();
    if( dataType != null ) {
      IType type = TypeSystem.get( DataType.class );
      // The annotation mirrors the data type: its name element is the data type's name and its
      // parameters element holds one Parameter per data-type parameter.
      IAnnotationInfo annotation = GosuShop.getAnnotationInfoFactory().create(
        type, Annotations.builder( DataType.class )
          .withElement( "name", dataType.getName() )
          .withElement( "parameters", buildParameters( dataType.getParameters() ) ).create() );
      result.put( type, Collections.singletonList( annotation ) );
    }
    return result;
  }

  /**
   * Converts each map entry into a Parameter annotation, for example {length=10} gives one
   * Parameter with name length and value 10; an empty map gives an empty array.
   */
  private static Parameter[] buildParameters( Map<? extends String, ? extends String> parameters ) {
    ArrayList<Parameter> result = new ArrayList<Parameter>();
    Annotations.Builder<Parameter> builder = Annotations.builder( Parameter.class );
    for( Map.Entry<? extends String, ? extends String> entry : parameters.entrySet() ) {
      result.add( builder.withElement( "name", entry.getKey() ).withElement( "value", entry.getValue() ).create() );
    }
    return result.toArray( new Parameter[result.size()] );
  }

  /**
   * The asking type is ignored; the property is writable only when the setter scriptability is
   * non-null and visible under the SCRIPTABLE modifier.
   */
  public boolean isWritable( IType whosAskin ) {
    ScriptabilityType setterScriptability = getSetterScriptability();
    return setterScriptability != null && setterScriptability.isVisible( ScriptabilityModifiers.SCRIPTABLE );
  }

  public boolean isWritable() {
    return isWritable( null );
  }

  public IEntityTypeInternal getOwnersType() {
    return (IEntityTypeInternal)super.getOwnersType();
  }

  /**
   * The _Entity methods forward unchanged to their plain counterparts.
   */
  public IEntityTypeInternal getOwnersType_Entity() {
    return getOwnersType();
  }

  public boolean isReadable_Entity() {
    return isReadable();
  }

  public boolean isWritable_Entity( IType whosAskin ) {
    return isWritable( whosAskin );
  }

  public boolean isVisible_Entity( IScriptabilityModifier constraint ) {
    return isVisible( constraint );
  }

  public boolean isHidden_Entity() {
    return isHidden();
  }

  public String getDescription_Entity() {
    return getDescription();
  }

  public boolean isStatic() {
    return false;
  }

  public boolean isColumn() {
    return false;
  }

  public boolean isAssociativeProperty() {
    return false;
  }

  public boolean isLink() {
    return false;
  }

  public boolean isArray() {
    return false;
  }

  public boolean isTypekey() {
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isViewEntityColumn() {
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isViewEntityComputedColumn() {
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isViewEntityLink() {
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isViewEntityTypekey() {
    return false;
  }

  /**
   * Always true here; isImportable then depends only on isLoadable unless a subclass overrides
   * this.
   */
  public boolean isColumnInDMFile() {
    return true;
  }

  public boolean isColumnInDb() {
    return getFieldNode().isColumnInDb();
  }

  public boolean isSortableInDB() {
    // Short-circuit order matters: asArray is only reached once isArray reports true, since the
    // cast fails for non-array properties.
    return isColumnInDb() || (isArray() && (asArray().isEdgeFKArray() || asArray().isOneToOneArray()));
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IColumnPropertyInfo asColumn() {
    // Each as method is a plain cast that throws ClassCastException unless the subclass implements
    // that interface, so check the matching is method first.
    return (IColumnPropertyInfo)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ILinkPropInfoInternal asLink() {
    return (ILinkPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IEdgeLinkPropertyInfo asEdgeLink() {
    return (IEdgeLinkPropertyInfo)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IOneToOnePropInfoInternal asOneToOne() {
    return (IOneToOnePropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IArrayPropInfoInternal asArray() {
    return (IArrayPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ITypekeyPropInfoInternal asTypekey() {
    return (ITypekeyPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IViewEntityColumnPropInfoInternal asViewEntityColumn() {
    return (IViewEntityColumnPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IViewEntityComputedPropInfoInternal asViewEntityComputedColumn() {
    return (IViewEntityComputedPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IViewEntityLinkPropInfoInternal asViewEntityLink() {
    return (IViewEntityLinkPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IViewEntityTypekeyPropInfoInternal asViewEntityTypekey() {
    return (IViewEntityTypekeyPropInfoInternal)this;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean allowNullValue() {
    // Non-nullable by default, which makes requiresUserSuppliedValue count this property as
    // needing a value.
    return false;
  }

  public boolean allowNullSOAPValue() {
    return allowNullValue();
  }

  public boolean isEncrypted() {
    IDataType dateType = getDataType();
    // Encrypted only when a data type exists and its persistent form reports encryption.
    return dateType != null && dateType.asPersistentDataType().isEncrypted();
  }

  public boolean isLoadable() {
    return getFieldNode().isLoadable();
  }

  public boolean isImportable() {
    return isLoadable() && isColumnInDMFile();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getDefaultValue() {
    return null;
  }

  public IEntityType getDelegateType() {
    IEntityType retVal = null;

    // Looks up the entity that declares the field, by its relative name, through the parent type.
    String fieldOwnerEntityName = getFieldNode().getOwner().getEntityName();
    IEntityTypeInternal fieldOwner = (IEntityTypeInternal)loadEntityByRelativeName(fieldOwnerEntityName);
    // Returns the declaring entity only when its metadata marks it as a delegate; otherwise the
    // result stays null.
    if (fieldOwner.getMetadataNode().getEntityType().isDelegate()) {
      retVal = fieldOwner;
    }

    return retVal;
  }

  public String getFullyQualifiedName() {
    return getOwnersType().getRelativeName() + "." + getName();
  }

  public IDependencyFilter getDependencyFilter() {
    return _depFilter.get();
  }

  public boolean isAutogenerated() {
    // True when the field node says so or when the field is declared on one of the core delegates
    // checked by isCoreProperty.
    return getFieldNode().isAutoGenerated() || isCoreProperty();
  }

  private boolean isCoreProperty() {
    IEntityType del = getDelegateType();
    if (del != null) {
      String ownerRelativeName = del.getRelativeName();
      // Linear scan: a match against any internal entity type's base delegate name marks the
      // property as core.
      for (InternalEntityType type : InternalEntityType.values()) {
        if (ownerRelativeName.equals(type.getBaseDelegateName())) { 
          return true;
        }
      }
    }

    return false;
  }

   public boolean isCoreRevisioningProperty() {
    IEntityType del = getDelegateType();
    // Both delegate types are loaded by relative name on every call.
    return del != null
            && (del.equals(loadEntityByRelativeName("EffDated"))
            || del.equals(loadEntityByRelativeName("EffDatedBranch")));
  }

  public boolean isEditableOrRetireableField() {
    IEntityType del = getDelegateType();
    return del != null
            && (del.equals(loadEntityByRelativeName("Editable"))
            || del.equals(loadEntityByRelativeName("Retireable"))
            || del.equals(loadEntityByRelativeName("Versionable"))
            || del.equals(loadEntityByRelativeName("KeyableBean")));
  }

  public boolean isExportable() {
    return getFieldNode().isExportable();
  }

  public boolean isExtension() {
    return getFieldNode().isCustomerExtension();
  }

  public boolean isGWDefinedField() {
    return isAutogenerated();
  }

  public boolean isInternalOnlyField() {
    // Compares this field's column name, ignoring case, with each internal-only field name of the
    // parent type; a null or empty list gives false.
    List<? extends InternalFieldNode> internalOnlyFields = getContainer().getParentType().getMetadataNode().getInternalOnlyFields();
    if (internalOnlyFields != null && internalOnlyFields.size() > 0) {
      for (InternalFieldNode internalOnlyField : internalOnlyFields) {
        if (internalOnlyField.getName().equalsIgnoreCase(getFieldNode().getColumnName())) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isSearchable() {
    return isColumnInDb();
  }

  public boolean isID() {
    // Null-tolerant equality between the owner's ID property and this property's reference.
    return ObjectUtils.equals(getOwnersType().getIDProperty(), getRef());
  }

  public boolean requiresUserSuppliedValue() {
    return !isArray() &&
        !allowNullValue() &&
        getDefaultValue() == null &&
        !isGWDefinedField() &&
        isWritable();
  }

  public EntityTypeInfoBase getContainer() {
    return (EntityTypeInfoBase)super.getContainer();
  }

  public int getPropertyIndex() {
    // A stored -1 triggers the lookup, so if the owner also returns -1 the lookup repeats on every
    // call; setPropertyIndex can preassign the value.
    if (_propertyIndex == -1)
    {
      _propertyIndex = getOwnersType().getPropertyIndex(getRef());
    }
    return _propertyIndex;
  }

  public void setPropertyIndex(int propertyIndex) {
    _propertyIndex = propertyIndex;
  }

  public String getEntityName() {
    return _entityName;
  }

  public String getColumnName() {
    // The name comes from the table metadata factory, not from the field node.
    return DatabaseDependencies.getTableMetadataFactory().getColumn( this ).getColumnName();
  }

  /**
   * Orders by entity name, then by property name, so entity Alpha with property zeta sorts before
   * entity Beta with property alpha; a non-entity property argument causes ClassCastException.
   */
  public int compareTo( Object o ) {
    IEntityPropInfoInternal entityPropertyInfo = (IEntityPropInfoInternal)o;
    int i = _entityName.compareTo(entityPropertyInfo.getEntityName());
    if (i == 0)
    {
      return getName().compareTo(entityPropertyInfo.getName());
    }
    else
    {
      return i;
    }
  }

  protected EntityTypeInfoBase getEntityTypeInfo() {
    return getContainer();
  }

  protected IFieldNode getFieldNode() {
    return _field;
  }

  public boolean isCustomerExtension() {
    return _field.isCustomerExtension();
  }

  protected IEntityType loadEntityByRelativeName( String relativeName ) {
    // Entity lookups go through the parent type of this property's container.
    return getEntityTypeInfo().getParentType().loadEntityByRelativeName(relativeName);
  }

  public void setBackingJavaProperty( IPropertyInfo javaProperty ) {
    _javaProp = javaProperty;
  }

  @Override
  public String toString() {
    return getName();
  }

  protected IPropertyAccessor createPropertyAccessor() {
    // The owner type builds the accessor from this property's reference.
    return getOwnersType().constructPropertyAccessor(getRef());
  }

}
