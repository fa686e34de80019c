/*
 * Matches a search-criteria value against a property of the members of an array on the target
 * entity, rather than against a target property directly. Validation checks that the target
 * property is an array, resolves the named member property on the array's component type and
 * caches it. addToRestriction then reverse-joins from the target table through the array's
 * associated property and applies an equality match on the joined table.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;

import java.util.List;

public class ArrayCriterion extends Criterion
{
  private String _arrayMemberPropertyName;
  private IEntityPropInfoInternal _arrayMemberProperty;

  public ArrayCriterion()
  {
    // This calls the superclass setter directly because the override below throws. That fixes the
    // match type to eq for every instance.
    super.setMatchType(MatchType.EQ.getName());
  }

  @Override
  public void setMatchType(String matchType)
  {
    throw new UnsupportedOperationException("Match type is always 'eq' for ArrayCriterion");
  }

  public void setArrayMemberProperty(String propertyName)
  {
    ensureNotValidated();
    _arrayMemberPropertyName = propertyName;
  }

  @Override
  public void validate(IEntityType searchCriteriaType, IEntityType targetType, List errors)
  {
    super.validate(searchCriteriaType, targetType, errors);
  }

  @Override
  public void addToRestriction(TableObject table, Bean searchCriteria)
  {
    Object value = InternalMethods.asBeanInternal(searchCriteria).getRawFieldValue(getProperty());
    if (value != null)
    {
      TableObject joinTable = table.reverseJoin(getTargetProperty().asArray().getAssociatedProperty());
      // _arrayMemberProperty is set only in validateTargetProperty, so this relies on validation
      // having run and found the member property.
      getMatchType().addToRestriction(joinTable.getRestriction(), _arrayMemberProperty, value);
    }
  }

  @Override
  protected void validateTargetProperty(List errors)
  {
    if (getTargetProperty() instanceof IArrayPropertyInfo)
    {
      IEntityType memberType = getArrayMemberType();
      IEntityPropInfoInternal prop = findProperty(memberType, _arrayMemberPropertyName, errors);
      // The member property stays null when the name is not found on the component type. In that
      // case findProperty has already recorded the error.
      _arrayMemberProperty = prop;
      if (_arrayMemberProperty != null)
      {
        validateMatchProperty(_arrayMemberProperty, errors);
      }
    }
    else
    {
      // A non-array target is reported, and no member property is resolved.
      errors.add("Cannot do an array match against property " + getTargetProperty().getName() + " because it is not an array property");
    }
  }

  IEntityPropertyInfo getArrayMemberProperty()
  {
    return _arrayMemberProperty;
  }

  private IEntityType getArrayMemberType()
  {
    IType arrayType = getTargetProperty().getFeatureType();
    return (IEntityType) arrayType.getComponentType();
  }
}
