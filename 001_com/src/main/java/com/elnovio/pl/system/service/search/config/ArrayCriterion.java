package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.List;

/**
 * Generates criteria for searching against arrays (1-many relationships).
 */
public class ArrayCriterion
    extends Criterion {
  // name of property on the array member type (one side of a 1-many)
  private String _arrayMemberPropertyName;

  // field representing same property, on the array member, looked up from type
  private IEntityPropInfoInternal _arrayMemberProperty;

  /**
   * The match type is always EQ. It is set through super here because the override below throws.
   */
  public ArrayCriterion() {
    // Match type is always 'eq' here; set it as the default and
    // throw an error if the user tries to set another
    super.setMatchType(MatchType.EQ.getName());
  }

  public void setMatchType(String matchType) {
    throw new UnsupportedOperationException("Match type is always 'eq' for ArrayCriterion");
  }

  public void setArrayMemberProperty(String value) {
    ensureNotValidated();
    _arrayMemberPropertyName = value;
  }

  public void validate(IEntityType searchCriteriaType, IEntityType targetType, List errors) {
    super.validate(searchCriteriaType, targetType, errors);
  }

  /**
   * A null criteria value adds nothing. Otherwise the query reverse-joins to the array members and
   * matches the member property.
   */
  public void addToRestriction(TableObject table, Bean searchCriteria) {
    Object value = searchCriteria.getFieldValue(getProperty());
    if (value != null) {
      TableObject joinTable = table.reverseJoin(getTargetProperty().asArray().getAssociatedProperty());
      getMatchType().addToRestriction(joinTable.getRestriction(), _arrayMemberProperty, value);
    }
  }

  /**
   * The target must be an array property. The member property is resolved on the array's component
   * type and checked for searchability and type compatibility. If it is not found, it stays null
   * and an error is recorded.
   */
  protected void validateTargetProperty(List errors) {
    if (getTargetProperty() instanceof IArrayPropInfoInternal) {
      IEntityType memberType = getArrayMemberType();
      IEntityPropInfoInternal prop = findProperty(memberType, _arrayMemberPropertyName, errors);
      _arrayMemberProperty = prop;
      if (_arrayMemberProperty != null) {
        validateMatchProperty(_arrayMemberProperty, errors);
      }
    } else {
      errors.add("Cannot do an array match against property " +
          getTargetProperty().getName() + " because it is not an array property");
    }
  }

  IEntityPropertyInfo getArrayMemberProperty() {
    return _arrayMemberProperty;
  }

  /**
   * Assumes the target is an array property whose component type is an entity type.
   */
  private IEntityType getArrayMemberType() {
    IType arrayType = getTargetProperty().getFeatureType();
    return (IEntityType) arrayType.getComponentType();
  }

}
