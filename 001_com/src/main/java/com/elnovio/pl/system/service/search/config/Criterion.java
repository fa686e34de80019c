/*
 * Maps one property of a search-criteria bean onto a property of the target entity, and adds a
 * match restriction only when the bean's value is non-null. The setters capture names before
 * validation. validate records both entity names, resolves and checks the properties, then
 * resolves the match type and marks the node validated. Property infos are not kept: each access
 * looks the type up again by entity name. At query time an optional boolean flag on the bean can
 * force an equality match in place of the configured match type.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

public class Criterion
    extends ValidatedNode
    implements CriterionInterface {
  private String _entityName;
  private String _propertyName;
  /**
   * Names a boolean property on the criteria bean; when its value is true, EQ replaces the
   * configured match type.
   */
  private String _forceEqMatchType = null;
  private String _targetEntityName;
  private String _targetPropertyName;
  private String _matchTypeName;
  private MatchType _matchType;

  public void setProperty(String value) {
    ensureNotValidated();
    _propertyName = value;
  }

  public void setForceEqMatchType(String value) {
    ensureNotValidated();
    _forceEqMatchType = value;
  }

  public void setTargetProperty(String value) {
    ensureNotValidated();
    _targetPropertyName = value;
  }

  public void setMatchType(String value) {
    ensureNotValidated();
    _matchTypeName = value;
  }

  public void validate(IEntityType searchCriteriaType, IEntityType targetType, List errors) {
    validateProperties(searchCriteriaType, targetType, errors);
    validateMatchType(errors);
    setValidated();
  }

  /**
   * Does nothing here; subclasses can override it to prepare the bean before a search.
   */
  public void initializeProperty(Bean searchCriteria) {
  }

  public boolean isSet(Bean searchCriteria) {
    return searchCriteria.getFieldValue(getProperty()) != null;
  }

  public void addToRestriction(TableObject table, Bean searchCriteria) {
    Object value = searchCriteria.getFieldValue(getProperty());
    if (value != null) {
      // With a configured match type other than EQ, a flag value of true on the bean selects EQ,
      // while a false or null flag keeps the configured type.
      MatchType matchType = useEq(searchCriteria) ? MatchType.EQ : _matchType;
      matchType.addToRestriction(table.getRestriction(), getTargetProperty(), value);
    }
  }

  protected IEntityPropertyInfo getProperty() {
    return (IEntityPropertyInfo) getPropertyInfo();
  }

  protected IEntityPropInfoInternal getTargetProperty() {
    return (IEntityPropInfoInternal) getTargetPropertyInfo();
  }

  protected MatchType getMatchType() {
    return _matchType;
  }

  protected void validateTargetProperty(List errors) {
    validateMatchProperty(getTargetProperty(), errors);
  }

  /**
   * Both checks can add an error. The compatibility check is skipped when the criteria property is
   * absent, since findProperty already reported that.
   */
  protected void validateMatchProperty(IEntityPropInfoInternal matchProperty, List errors) {
    if (!matchProperty.isSearchable()) {
      errors.add("Cannot match against property " + matchProperty.getName() +
          " because it is not searchable property");
    }

    if (getPropertyInfo() != null &&
        !criterionPropertyIsCompatibleWith(matchProperty)) {
      errors.add("Cannot match property " + _propertyName +
          " against property " + matchProperty.getName() +
          " because their types are not compatible");
    }
  }

  /**
   * A missing property or a non-entity property yields null plus an error, so callers must check
   * for null.
   */
  protected IEntityPropInfoInternal findProperty(IEntityType type, String name, List errors) {
    IPropertyInfo property = type.getTypeInfo().getProperty(name);
    IEntityPropInfoInternal result;
    if (!(property instanceof IEntityPropInfoInternal)) {
      errors.add("Could not find entity property " + name + " on type " + type.getName());
      result = null;
    } else {
      result = (IEntityPropInfoInternal) property;
    }
    return result;
  }

  /**
   * The entity names are stored first because getPropertyInfo and getTargetPropertyInfo resolve
   * through them. Target checks run only when the target property exists.
   */
  private void validateProperties(IEntityType searchCriteriaType, IEntityType targetType, List errors) {
    _entityName = searchCriteriaType.getRelativeName();
    _targetEntityName = targetType.getRelativeName();
    findProperty(searchCriteriaType, _propertyName, errors);
    IEntityPropertyInfo targetProperty = findProperty(targetType, getTargetPropertyName(), errors);
    if (targetProperty != null) {
      validateTargetProperty(errors);
    }
    if (_forceEqMatchType != null) {
      validateForceEqMatchType(searchCriteriaType, errors);
    }
  }

  /**
   * Falls back to the criteria property name, so a criterion whose two properties share a name can
   * omit the target property.
   */
  private String getTargetPropertyName() {
    return _targetPropertyName != null ? _targetPropertyName : _propertyName;
  }

  private void validateMatchType(List errors) {
    _matchType = MatchType.get(_matchTypeName);
    if (getTargetPropertyInfo() instanceof IEntityPropInfoInternal && !_matchType.isSuitableFor(getTargetProperty())) {
      errors.add("Cannot use " + _matchType.getName() +
          " match type with property " + getTargetPropertyName());
    }
  }

  private void validateForceEqMatchType(IEntityType searchCriteriaType, List errors) {
    IEntityPropInfoInternal property = findProperty(searchCriteriaType, _forceEqMatchType, errors);
    if (property != null && !IJavaType.BOOLEAN.isAssignableFrom(property.getFeatureType())) {
      errors.add(_forceEqMatchType + " is not a boolean property");
    }
  }

  /**
   * Compatibility means the identical feature type object, so a subtype does not count as
   * compatible.
   */
  private boolean criterionPropertyIsCompatibleWith(IEntityPropertyInfo targetProperty) {
    return getPropertyInfo().getFeatureType() == targetProperty.getFeatureType();
  }

  /**
   * Boolean.TRUE.equals treats a null flag value as false.
   */
  private boolean useEq(Bean searchCriteria) {
    boolean result = false;
    if (_forceEqMatchType != null) {
      result = Boolean.TRUE.equals(getNamedPropertyInfo(_entityName, _forceEqMatchType)
          .getAccessor().getValue(searchCriteria));
    }
    return result;
  }

  private IPropertyInfo getPropertyInfo() {
    return getNamedPropertyInfo(_entityName, _propertyName);
  }

  private IPropertyInfo getTargetPropertyInfo() {
    return getNamedPropertyInfo(_targetEntityName, getTargetPropertyName());
  }

  /**
   * Requires entity names set by validateProperties that still resolve; otherwise the chained call
   * fails with a NullPointerException.
   */
  private IPropertyInfo getNamedPropertyInfo(String entityTypeName, String propertyName) {
    return ((IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityTypeName)))
        .getTypeInfo()
        .getProperty(propertyName);
  }

}
