/*
 * Describes an associative-array property of an entity type, built from its schema field node.
 * Element type, matching field and matching value are resolved from that node when asked for, not
 * stored. Query behaviour goes to an accessor: a default one built inline, or a class named in the
 * schema and made by reflection. Visibility follows only whether the association node declares a
 * getter and a setter.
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

final class ArrayAssociationPropertyInfoData implements IQueryColumn, IArrayAssociationPropertyInfoDataInternal {

  private final IEntityTypeInternal _ownerType;
  private final String _name;
  private final String _matchingValueString;
  private final String _keyField;
  private final ArrayAssociationNodeBase _node;
  private final IAssociativeArrayCustomAccessor _accessor;

  /**
   * The name, matching value, key field and node are assigned before the accessor, so a custom
   * accessor can read them through the instance it is given.
   */
  public ArrayAssociationPropertyInfoData(IEntityTypeInternal ownerType, final AssociativeArrayFieldNode arrayFieldNode) {
    _ownerType = ownerType;
    _node = arrayFieldNode.getAssociationNodeBase();
    _name = arrayFieldNode.getName();
    _matchingValueString = arrayFieldNode.getMatchingValue();
    _keyField = arrayFieldNode.getMatchingField();

    if (arrayFieldNode.getCustomAccessor() == null) {
      // The default accessor identifies rows by the element entity's ID property. It treats the
      // owner's property with this same name as the denormalized column.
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
        // The class must have a public constructor taking
        // IArrayAssociationPropertyInfoDataInternal. Any failure, including a missing class, a
        // wrong constructor or a failed cast, becomes a RuntimeException naming the property.
        Class<?> type = Class.forName(arrayFieldNode.getCustomAccessor());
        _accessor = (IAssociativeArrayCustomAccessor) type.getConstructor(IArrayAssociationPropertyInfoDataInternal.class)
            .newInstance(this);
      } catch (Exception e) {
        throw new RuntimeException("Could not instantiate accessor for " + _name +
            ".  It must have a one arg constructor that takes a ArrayAssociationPropertyInfoData " +
            "object and it must implement IAssociativeArrayCustomAccessor", e);
      }
    }
  }

  public IEntityTypeInternal getOwnersType_Entity() {
    return _ownerType;
  }

  public boolean isReadable_Entity() {
    return !ScriptabilityType.isHidden(getGetterScriptability());
  }

  /**
   * The caller's type is not consulted; the result depends only on whether the node has a setter.
   */
  public boolean isWritable_Entity(IType whosAskin) {
    return getSetterScriptability().isVisible(ScriptabilityModifiers.SCRIPTABLE);
  }

  @Override
  public boolean isVisible_Entity(IScriptabilityModifier constraint) {
    // Visible when either accessor side is visible for the constraint, while hidden below needs
    // both sides hidden.
    return getSetterScriptability().isVisible(constraint) || getGetterScriptability().isVisible(constraint);
  }

  @Override
  public boolean isHidden_Entity() {
    return getSetterScriptability().isHidden() && getGetterScriptability().isHidden();
  }

  private ScriptabilityType getGetterScriptability() {
    // A node without a getter is treated as fully hidden; otherwise the getter is visible
    // everywhere.
    return _node.isHasGetter() ? ScriptabilityType.all : ScriptabilityType.hidden;
  }

  private ScriptabilityType getSetterScriptability() {
    return _node.isHasSetter() ? ScriptabilityType.all : ScriptabilityType.hidden;
  }

  public String getName() {
    return _name;
  }

  public IType getFeatureType() {
    return getEntityProperty().getFeatureType();
  }

  @Override
  public IArrayPropertyInfo getParentArray() {
    // Looks up the owner's property named after the node's array, which callers receive as an
    // IArrayPropertyInfo.
    return (IArrayPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(_node.getArray().getName());
  }

  @Override
  public boolean isArray() {
    return _node.isArray();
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
  public boolean isQueryable() {
    IQueryablePropertyInfo iQueryablePropertyInfo = maybeGetDenormalizedColumn();
    // If the denormalized column is this property itself, it counts as queryable without further
    // checks. Otherwise the column decides, and with no such column it is not queryable.
    return iQueryablePropertyInfo == getEntityProperty() || (iQueryablePropertyInfo != null && iQueryablePropertyInfo.isQueryable());
  }

  @Override
  public Object getMatchingValue() {
    // The matching value is parsed again on each call from the schema string, using the data type
    // of the key field on the element entity.
    IEntityPropertyInfo field = getField();
    return DataTypes.get(field).parseValue(field, _matchingValueString);
  }

  @Override
  public IEntityPropertyInfo getField() {
    return (IEntityPropertyInfo) getArrayElementType().getTypeInfo_Entity().getProperty(_keyField);
  }

  /**
   * These three return null, and the flags below are fixed constants.
   */
  public String getGetterName() {
    return null;
  }

  public String getSetterName() {
    return null;
  }

  public IType getEntityIntrinsicType() {
    return null;
  }

  @Override
  public boolean isLink() {
    return false;
  }

  @Override
  public boolean isTypekey() {
    return false;
  }

  @Override
  public boolean isColumn() {
    return false;
  }

  @Override
  public boolean isAssociativeProperty() {
    return true;
  }

  public QueryColumnBeanPath getIdentityBeanPath() {
    return _accessor.getIdentityBeanPath();
  }

  public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
    return _accessor.maybeGetDenormalizedColumn();
  }

  private IQueryablePropertyInfo getEntityProperty() {
    return (IQueryablePropertyInfo) getOwnersType_Entity().getTypeInfo().getProperty(getName());
  }

  private IEntityType getArrayElementType() {
    // The element type is found by full name, "entity." plus the array's element entity name; for
    // an element entity "Foo" that is "entity.Foo".
    return (IEntityType) TypeSystem.getByFullName("entity." + _node.getArray().getArrayEntity());
  }
}
