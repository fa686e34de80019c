/*
 * Links one property on the search-criteria entity to a property on the searched entity and adds a
 * match on it to a query. The parser sets the property, target property, match type and an
 * optional force-eq flag name as strings. validate resolves these against the two entity types,
 * records problems in the error list, stores both entity names and resolves the MatchType. At
 * search time addToRestriction reads the criteria value. When that value is non-null, it applies
 * the configured match type, or eq when the flag property is true, to the target property.
 * Property infos are looked up again by name on each call.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;

import java.util.List;

public class Criterion extends ValidatedNode implements CriterionInterface
{
  private String _entityName;
  private String _propertyName;
  // the name is a misnomer.  It is actually a boolean property on the criteria that forces the match type to eq if true.
  private String _forceEqMatchType = null;
  private String _targetEntityName;
  private String _targetPropertyName;
  private String _matchTypeName;
  /**
   * Resolved from _matchTypeName during validate, and null until then.
   */
  private MatchType _matchType;

  public Criterion()
  {
  }

  public void setProperty(String property)
  {
    ensureNotValidated();
    _propertyName = property;
  }

  public void setForceEqMatchType(String property)
  {
    ensureNotValidated();
    _forceEqMatchType = property;
  }

  public void setTargetProperty(String targetProperty)
  {
    ensureNotValidated();
    _targetPropertyName = targetProperty;
  }

  public void setMatchType(String matchType)
  {
    ensureNotValidated();
    _matchTypeName = matchType;
  }

  @Override
  public void validate(IEntityType searchCriteriaType, IEntityType targetType, List errors)
  {
    // Properties are validated before the match type because validateMatchType reads the target
    // entity name stored by validateProperties. Both steps run whatever errors the first records.
    validateProperties(searchCriteriaType, targetType, errors);
    validateMatchType(errors);
    setValidated();
  }

  @Override
  public void initializeProperty(Bean searchCriteria)
  {
    /* Some properties in a search criteria object need to be given initial values,
     * either because the underlying columns in the database are not null, or because
     * null is special (having a different meaning from some other non-null value). */
  }

  @Override
  public boolean isSet(Bean searchCriteria)
  {
    // Any non-null raw value counts as set, including an empty string or Boolean false.
    return InternalMethods.asBeanInternal(searchCriteria).getRawFieldValue(getProperty()) != null;
  }

  @Override
  public IEntityPropertyInfo getProperty()
  {
    return (IEntityPropertyInfo) getPropertyInfo();
  }

  @Override
  public void addToRestriction(TableObject table, Bean searchCriteria)
  {
    Object value = InternalMethods.asBeanInternal(searchCriteria).getRawFieldValue(getProperty());
    if (value != null)
    {
      // Example: a criterion configured with a non-eq match type whose force flag is true on this
      // bean is applied as eq. With the flag false or null, the configured type is used.
      MatchType matchType = useEq(searchCriteria) ? MatchType.EQ : _matchType;
      matchType.addToRestriction(table.getRestriction(), getTargetProperty(), value);
    }
  }

  /**
   * Returns the target property to be used during a match operation, against the search criteria value.
   */
  protected IEntityPropInfoInternal getTargetProperty()
  {
    return InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) getTargetPropertyInfo());
  }

  protected MatchType getMatchType()
  {
    return _matchType;
  }

  protected void validateTargetProperty(List errors)
  {
    validateMatchProperty(getTargetProperty(), errors);
  }

  protected void validateMatchProperty(IEntityPropInfoInternal matchProperty, List errors)
  {
    // Both checks run, so a property that is neither searchable nor type-compatible gets two
    // errors.
    if (!matchProperty.isSearchable())
    {
      errors.add("Cannot match against property " + matchProperty.getName() + " because it is not searchable property");
    }
    // The compatibility check is skipped when the criteria property cannot be resolved.
    // findProperty has already reported that case.
    if (getPropertyInfo() != null && !criterionPropertyIsCompatibleWith(matchProperty))
    {
      errors.add("Cannot match property " + _propertyName + " against property " + matchProperty.getName() +
          " because their types are not compatible");
    }
  }

  protected IEntityPropInfoInternal findProperty(IEntityType type, String name, List errors)
  {
    IQueryablePropertyInfo property = type.getTypeInfo_Entity().getProperty(name);
    IEntityPropInfoInternal result;
    // Null also fails the instanceof test, so a missing property and a non-entity property produce
    // the same error and a null result.
    if (!(property instanceof IEntityPropertyInfo) )
    {
      errors.add("Could not find entity property " + name + " on type " + type.getName());
      result = null;
    }
    else
    {
      result = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) property);
    }
    return result;
  }

  private void validateProperties(IEntityType searchCriteriaType, IEntityType targetType, List errors)
  {
    _entityName = searchCriteriaType.getRelativeName();
    _targetEntityName = targetType.getRelativeName();
    findProperty(searchCriteriaType, _propertyName, errors);
    IEntityPropertyInfo targetProperty = findProperty(targetType, getTargetPropertyName(), errors);
    // Target-specific checks run only when the target property exists. This lets overrides such as
    // ArrayCriterion's call getTargetProperty without a null result.
    if (targetProperty != null)
    {
      validateTargetProperty(errors);
    }
    if (_forceEqMatchType != null)
    {
      validateForceEqMatchType(searchCriteriaType, errors);
    }
  }

  private String getTargetPropertyName()
  {
    // Example: with property Name and no target property configured, the criterion matches Name on
    // the target entity.
    return _targetPropertyName != null ? _targetPropertyName : _propertyName;
  }

  private void validateMatchType(List errors)
  {
    _matchType = MatchType.get(_matchTypeName);
    // Suitability is checked only when the target resolves to an entity property, so a missing
    // target produces just the not-found error.
    if (getTargetPropertyInfo() instanceof IEntityPropertyInfo && !_matchType.isSuitableFor(getTargetProperty()))
    {
      errors.add("Cannot use " + _matchType.getName() + " match type with property " + getTargetPropertyName());
    }
  }

  private void validateForceEqMatchType(IEntityType searchCriteriaType, List errors)
  {
    IEntityPropInfoInternal property = findProperty(searchCriteriaType, _forceEqMatchType, errors);
    // The flag property must be assignable to Boolean, nominally or structurally. Any other type
    // adds an error.
    if (property != null && !TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.BOOLEAN(), property.getFeatureType()))
    {
      errors.add(_forceEqMatchType + " is not a boolean property");
    }
  }

  private boolean criterionPropertyIsCompatibleWith(IEntityPropertyInfo targetProperty)
  {
    // Compatibility means the same feature type object. A String criterion matches a String
    // target, but any other type, even a related one, does not.
    return getPropertyInfo().getFeatureType() == targetProperty.getFeatureType();
  }

  private boolean useEq(Bean searchCriteria)
  {
    boolean result = false;
    if (_forceEqMatchType != null)
    {
      // Reads the flag through its accessor on the criteria bean. Boolean.TRUE.equals treats a
      // null flag as false.
      result = Boolean.TRUE.equals(getNamedPropertyInfo(_entityName, _forceEqMatchType).getAccessor().getValue(searchCriteria));
    }
    return result;
  }

  private IQueryablePropertyInfo getPropertyInfo()
  {
    return getNamedPropertyInfo(_entityName, _propertyName);
  }

  private IQueryablePropertyInfo getTargetPropertyInfo()
  {
    return getNamedPropertyInfo(_targetEntityName, getTargetPropertyName());
  }

  private IQueryablePropertyInfo getNamedPropertyInfo(String entityTypeName, String propertyName)
  {
    // Each call resolves the type by name through the type system, so these lookups need validate
    // to have stored the entity names first.
    return InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityTypeName)))
        .getTypeInfo_Entity().getProperty(propertyName);
  }
}
