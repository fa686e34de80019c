/*
 * Exposes an entity array as a property of the owning entity, choosing elements whose key field
 * matches a fixed value from metadata. The constructor reads the name, matching value and key
 * field from the field node and picks an accessor. The default accessor passes reads and writes to
 * the bean's associative-array methods; otherwise the metadata names a custom accessor class. The
 * property type, identity bean path and denormalized column all come from that accessor.
 * Readability and writability follow the getter and setter flags of the association node.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationNodeBase;
import com.elnovio.commons.metadata.schema.dm2.AssociativeArrayFieldNode;
import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.datatype.DataTypes;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IAssociativeArrayCustomAccessor;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.PropertyInfoBase;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ArrayAssociationPropertyInfo extends PropertyInfoBase implements IQueryColumn, IAssociativeArrayPropertyInfo, IQueryablePropertyInfo
{
  /**
   * Parent array property; transient, so it is not serialized with this object.
   */
  private transient IArrayPropertyInfo _parent;
  private String _name;
  private String _matchingValueString;
  private String _keyField;
  private ArrayAssociationNodeBase _node;
  private IAssociativeArrayCustomAccessor _accessor;

  public ArrayAssociationPropertyInfo( IArrayPropertyInfo parent, final AssociativeArrayFieldNode arrayFieldNode )
  {
    super( (ITypeInfo)parent.getContainer() );
    _parent = parent;
    _node = arrayFieldNode.getAssociationNodeBase();
    _name = arrayFieldNode.getName();
    _matchingValueString = arrayFieldNode.getMatchingValue();
    _keyField = arrayFieldNode.getMatchingField();
    // No custom accessor named: build the default accessor backed by the bean.
    if (arrayFieldNode.getCustomAccessor() == null) {
      _accessor = new IAssociativeArrayCustomAccessor() {
        @Override
        public Object getValue(Object ctx) {
          return ((Bean) ctx).getAssociativeArrayValue(ArrayAssociationPropertyInfo.this);
        }

        @Override
        public void setValue(Object ctx, Object value) {
          ((Bean) ctx).setAssociativeArrayValue(ArrayAssociationPropertyInfo.this, value);
        }

        @Override
        public IType getPropertyType() {
          // For a subtype association, the element type is the entity type named by the matching
          // value itself; otherwise it is the array's component type.
          return arrayFieldNode.isSubtype()
                  ? TypeSystem.getByFullName(CarbonEntityTypeLoader.ENTITY_PREFIX + ArrayAssociationPropertyInfo.this._matchingValueString)
                  : ArrayAssociationPropertyInfo.this._parent.getComponentEntityType();
        }

        @Override
        public QueryColumnBeanPath getIdentityBeanPath() {
          return new QueryColumnBeanPath(ArrayAssociationPropertyInfo.this._parent.getComponentEntityType().getIDProperty());
        }

        // Reporting this property as its own denormalized column makes isQueryable answer true.
        @Override
        public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
          return ArrayAssociationPropertyInfo.this;
        }
      };
    } else {
      try {
        // The custom class needs a constructor taking an ArrayAssociationPropertyInfo, and it
        // receives this object while it is still being built. Any failure, including a missing
        // constructor, is rethrown as a RuntimeException naming the property.
        IType type = TypeSystem.getByFullName(arrayFieldNode.getCustomAccessor());
        _accessor = (IAssociativeArrayCustomAccessor) type.getTypeInfo().getConstructor(TypeSystem.get(ArrayAssociationPropertyInfo.class)).getConstructor().newInstance(this);
      } catch (Exception e) {
        throw new RuntimeException("Could not instantiate accessor for "+_name+".  It must have a one arg constructor that takes a ArrayAssociationPropertyInfo object and it must implement IAssociativeArrayCustomAccessor", e);
      }
    }
  }

  @Override
  public boolean isReadable()
  {
    // Without a getter flag the getter is hidden, so the property is not readable; writability
    // depends only on the setter flag.
    return !ScriptabilityType.isHidden( getGetterScriptability() );
  }

  @Override
  public boolean isWritable(IType whosAskin)
  {
    return getSetterScriptability().isVisible( ScriptabilityModifiers.SCRIPTABLE );
  }

  public boolean isVisible(IScriptabilityModifier constraint)
  {
    // Visible if either side is visible; isHidden needs both sides hidden.
    return getSetterScriptability().isVisible( constraint ) || getGetterScriptability().isVisible(constraint);
  }

  @Override
  public boolean isHidden()
  {
    return getSetterScriptability().isHidden() && getGetterScriptability().isHidden();
  }

  private ScriptabilityType getGetterScriptability()
  {
    return _node.isHasGetter() ? ScriptabilityType.all : ScriptabilityType.hidden;
  }

  private ScriptabilityType getSetterScriptability()
  {
    return _node.isHasSetter() ? ScriptabilityType.all : ScriptabilityType.hidden;
  }

  @Override
  public IPropertyAccessor getAccessor()
  {
    return _accessor;
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  @Override
  public boolean hasAnnotation(IType type) {
    return false;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  @Override
  public IType getFeatureType()
  {
    // When the association node is an array, the accessor's type is wrapped in its array type.
    return isArray()
        ? _accessor.getPropertyType().getArrayType()
        : _accessor.getPropertyType();
  }

  @Override
  public IArrayPropertyInfo getParentArray()
  {
    return _parent;
  }

  public boolean isArray()
  {
    return _node.isArray();
  }

  @Override
  public boolean isColumnInDMFile()
  {
    return true;
  }

  @Override
  public boolean isDependent()
  {
    return false;
  }

  @Override
  public boolean isQueryable()
  {
    IQueryablePropertyInfo iQueryablePropertyInfo = maybeGetDenormalizedColumn();
    // Queryable when the accessor points back at this property; otherwise it defers to the column
    // the accessor returns.
    return iQueryablePropertyInfo == this || iQueryablePropertyInfo.isQueryable();
  }

  @Override
  public Object getMatchingValue()
  {
    // The metadata string is parsed with the data type of the key field on the component entity,
    // so a typed field yields a typed value rather than text.
    IEntityPropertyInfo field = getField();
    return DataTypes.get(field).parseValue(field, _matchingValueString);
  }

  public IEntityPropertyInfo getField()
  {
    // The key field is looked up by name on the array's component entity type.
    return (IEntityPropertyInfo) _parent.asArray().getComponentEntityType().getTypeInfo().getProperty(_keyField);
  }

  //-----------------------------------------------------------------------------------------------------------
  // <properties that make no sense for denormalized columns>
  //-----------------------------------------------------------------------------------------------------------
  @Override
  public String getGetterName() { return null; }

  @Override
  public String getSetterName() { return null; }

  @Override
  public IType getEntityIntrinsicType() { return null; }

  public IEntityType getOwnersType_Entity() {
    return (IEntityType) getOwnersType();
  }

  @Override
  public boolean isLink() { return false; }

  @Override
  public boolean isTypekey() { return false; }

  @Override
  public boolean isColumn() { return false; }

  @Override
  public boolean isAssociativeProperty() { return true; }

  /**
   * Given that this is a "fake" column that points to the id column of some array element, this
   * method returns the bean path of the id column of the array component entity, as supplied by the accessor.
   */
  public QueryColumnBeanPath getIdentityBeanPath() {
    return _accessor.getIdentityBeanPath();
  }

  public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
    return _accessor.maybeGetDenormalizedColumn();
  }
}
