/*
 * Describes a property that picks out one element of an existing array on the owner entity, using
 * a key field of the array's element entity and a matching value for that field. Schema data is
 * copied from the field node at construction. A query accessor is also chosen then: either a
 * built-in one or a class named in the schema, which is built reflectively with this object.
 * Identity and denormalized-column questions go through that accessor, and queryability is derived
 * from its answer. Other lookups resolve by name through the owner's or the element's type info on
 * every call.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationNodeBase;
import com.elnovio.commons.metadata.schema.dm2.AssociativeArrayFieldNode;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.DataTypes;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IAssociativeArrayCustomAccessor;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Used to represent an array on an array.  Does not have an independent type
 */
@SuppressWarnings("deprecation")
class ArrayAssociationPropertyInfoData implements IQueryColumn, IArrayAssociationPropertyInfoDataInternal{
  private final IEntityTypeInternal _ownerType;
  private String _name;
  private String _matchingValueString;
  private String _keyField;
  private ArrayAssociationNodeBase _node;
  private IAssociativeArrayCustomAccessor _accessor;

  public ArrayAssociationPropertyInfoData(IEntityTypeInternal ownerType, final AssociativeArrayFieldNode arrayFieldNode) {
    _ownerType = ownerType;
    _node = arrayFieldNode.getAssociationNodeBase();
    _name = arrayFieldNode.getName();
    _matchingValueString = arrayFieldNode.getMatchingValue();
    _keyField = arrayFieldNode.getMatchingField();
    if (arrayFieldNode.getCustomAccessor() == null) {
      // Built-in accessor used when the schema names no custom class. Identity is the ID property
      // of the array's element entity. The denormalized column is whatever property on the owner
      // type has this property's name.
      _accessor = new IAssociativeArrayCustomAccessor() {
        @Override
        public QueryColumnBeanPath getIdentityBeanPath() {
          return new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(getArrayElementType()).getIDProperty());
        }

        @Override
        public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
          return getOwnersType_Entity().getTypeInfo_Entity().getProperty(getName());
        }
      };
    } else {
      try {
        // The named class must have a constructor taking
        // IArrayAssociationPropertyInfoDataInternal, which is called with this object while it is
        // still being constructed. The fields above are already assigned by then. A missing class,
        // a missing constructor, or a class that is not an accessor all end in the
        // RuntimeException below.
        Class<?> type = Class.forName(arrayFieldNode.getCustomAccessor());
        _accessor = (IAssociativeArrayCustomAccessor) type.getConstructor(IArrayAssociationPropertyInfoDataInternal.class).newInstance(this);
      } catch (Exception e) {
        throw new RuntimeException("Could not instantiate accessor for " + _name + ".  It must have a one arg constructor that takes a ArrayAssociationPropertyInfoData object and it must implement IAssociativeArrayCustomAccessor", e);
      }
    }
  }

  @Override
  public IEntityTypeInternal getOwnersType_Entity() {
    return _ownerType;
  }

  @Override
  public boolean isReadable_Entity() {
    // Getter and setter visibility are each either all or hidden, as set by the two helpers below,
    // so this is true exactly when the node declares a getter.
    return ! ScriptabilityType.isHidden( getGetterScriptability() );
  }

  @Override
  public boolean isWritable_Entity(IType whosAskin) {
    // Only the setter flag decides this; the caller type is not consulted.
    return getSetterScriptability().isVisible( ScriptabilityModifiers.SCRIPTABLE);
  }

  @Override
  public boolean isVisible_Entity(IScriptabilityModifier constraint) {
    // Visible if either accessor side passes the constraint, whereas isHidden_Entity needs both
    // sides hidden.
    return getSetterScriptability().isVisible(constraint) || getGetterScriptability().isVisible(constraint);
  }

  @Override
  public boolean isHidden_Entity() {
    return getSetterScriptability().isHidden() && getGetterScriptability().isHidden();
  }

  private ScriptabilityType getGetterScriptability() {
    return _node.isHasGetter() ? ScriptabilityType.all : ScriptabilityType.hidden;
  }

  private ScriptabilityType getSetterScriptability() {
    return _node.isHasSetter() ? ScriptabilityType.all : ScriptabilityType.hidden;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public IType getFeatureType() {
    // The type comes from the same-named property on the owner type, so this relies on that
    // property being present.
    return getEntityProperty().getFeatureType();
  }

  @Override
  public String getGetterName() {
    return null;
  }

  @Override
  public String getSetterName() {
    return null;
  }

  @Override
  public IType getEntityIntrinsicType() {
    return null;//doesn't have one
  }

  @Override
  public boolean isArray() {
    return _node.isArray();
  }

  @Override
  public IArrayPropertyInfo getParentArray() {
    // Looks the parent array up on the owner by the array name recorded in the schema node; the
    // cast assumes that property is an array property.
    return (IArrayPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(_node.getArray().getName());
  }

  @Override
  public boolean isNonDenormColumnOrArrayOrLink() {
    return true;
  }

  @Override
  public boolean isColumnOrArrayOrLink() {
    return true;
  }

  @Override
  public boolean isColumn() {
    return false;
  }

  @Override
  public boolean isAssociativeProperty() {
    return true;
  }

  @Override
  public QueryColumnBeanPath getIdentityBeanPath() {
    return _accessor.getIdentityBeanPath();
  }

  @Override
  public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
    return _accessor.maybeGetDenormalizedColumn();
  }

  @Override
  public boolean isQueryable() {
    // Queryable when the denormalized column is this very property, compared by identity.
    // Otherwise the answer comes from that column's own flag, or is false when there is no such column.
    IQueryablePropertyInfo iQueryablePropertyInfo = maybeGetDenormalizedColumn();
    return iQueryablePropertyInfo == getEntityProperty() || (iQueryablePropertyInfo != null && iQueryablePropertyInfo.isQueryable());
  }

  @Override
  public Object getMatchingValue() {
    IEntityPropertyInfo field = getField();
    // The stored string is parsed again on each call by the key field's data type, so the result
    // has that field's value type rather than String.
    return DataTypes.get(field).parseValue(field, _matchingValueString);
  }

  @Override
  public IEntityPropertyInfo getField() {
    // The key field is resolved on the parent array's element entity, not on the owner.
    return (IEntityPropertyInfo) getArrayElementType().getTypeInfo_Entity().getProperty(_keyField);
  }

  @Override
  public boolean isLink() {
    return false;
  }

  @Override
  public boolean isTypekey() {
    return false;
  }

  private IQueryablePropertyInfo getEntityProperty() {
    // isQueryable compares the denormalized column against this result by reference.
    return (IQueryablePropertyInfo) getOwnersType_Entity().getTypeInfo().getProperty(getName());
  }

  private IEntityType getArrayElementType() {
    // The element entity is found by prefixing "entity." to the array entity name from the schema;
    // for example, Foo becomes entity.Foo.
    return (IEntityType) TypeSystem.getByFullName("entity." + _node.getArray().getArrayEntity());
  }

}
