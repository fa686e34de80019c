/*
 * Holds the criterion nodes for one search-criteria entity and one target entity, built from
 * parsed configuration through addChild and the setters. validate resolves both entity names to
 * types, validates each criterion against them, and then marks the definition validated. After
 * that point the setters and addChild refuse calls, while initializeCriteria, isSet and
 * addToRestriction require it. At query time those three loop over the criteria in insertion order
 * against a single criteria bean.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.custom.DateCriterionChoice;
import com.elnovio.pl.system.custom.FinancialCriterion;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class CriteriaDef
    extends ValidatedNode
    implements ParentNode {
  private String _entity;
  private String _targetEntity;
  private IEntityTypeInternal _criteriaType;
  private IEntityType _targetType;
  private List _criteria = new ArrayList();

  public void addChild(Object obj) {
    ensureNotValidated();
    // A child that is not a CriterionInterface is dropped without any error, so the list only ever
    // holds criteria.
    if (obj instanceof CriterionInterface) {
      _criteria.add(obj);
    }
  }

  public void setEntity(String value) {
    ensureNotValidated();
    _entity = value;
  }

  public void setTargetEntity(String value) {
    ensureNotValidated();
    _targetEntity = value;
  }

  public void validate(List errors) {
    // Criteria are validated only when both types resolved, because each criterion needs them to
    // find its properties. The definition is marked validated even when errors were collected.
    if (validateTypes(errors)) {
      for (int i = 0, n = _criteria.size(); i < n; i++) {
        CriterionInterface criterion = (CriterionInterface) _criteria.get(i);
        criterion.validate(_criteriaType, _targetType, errors);
      }
    }
    setValidated();
  }

  public void initializeCriteria(Bean searchCriteria) {
    ensureValidated();
    for (int i = 0, n = _criteria.size(); i < n; i++) {
      CriterionInterface criterion = (CriterionInterface) _criteria.get(i);
      criterion.initializeProperty(searchCriteria);
    }
  }

  /**
   * Returns true at the first criterion whose value is set on the bean, and false for an empty
   * criteria list.
   */
  public boolean isSet(Bean searchCriteria) {
    ensureValidated();
    for (int i = 0, n = _criteria.size(); i < n; i++) {
      CriterionInterface criterion = (CriterionInterface) _criteria.get(i);
      if (criterion.isSet(searchCriteria)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each criterion decides for itself whether to add anything; a plain Criterion whose bean field
   * is null adds nothing.
   */
  public void addToRestriction(TableObject table, Bean searchCriteria) {
    ensureValidated();
    for (int i = 0, n = _criteria.size(); i < n; i++) {
      CriterionInterface criterion = (CriterionInterface) _criteria.get(i);
      criterion.addToRestriction(table, searchCriteria);
    }
  }

  /**
   * Returns the first CriterionChoice whose criteria property name equals the DateCriterionChoice
   * type's relative name, or null when none matches.
   */
  public CriterionChoice getDateCriterionChoice() {
    for (int i = 0; i < _criteria.size(); i++) {
      Object o = _criteria.get(i);
      if (o instanceof CriterionChoice) {
        CriterionChoice c = (CriterionChoice) o;
        if (DateCriterionChoice.TYPE.get().getRelativeName().equals(c.getProperty().getName())) {
          return c;
        }
      }
    }
    return null;
  }

  public CriterionChoice getFinancialCriterionChoice() {
    for (int i = 0; i < _criteria.size(); i++) {
      Object o = _criteria.get(i);
      if (o instanceof CriterionChoice) {
        CriterionChoice c = (CriterionChoice) o;
        if (FinancialCriterion.TYPE.get().getRelativeName().equals(c.getProperty().getName())) {
          return c;
        }
      }
    }
    return null;
  }

  IEntityTypeInternal getCriteriaType() {
    return _criteriaType;
  }

  IEntityType getTargetType() {
    return _targetType;
  }

  /**
   * Both names are looked up even if the first fails, so errors for both are reported in one pass.
   * A non-persistent target adds an error but does not block criterion validation.
   */
  private boolean validateTypes(List errors) {
    _criteriaType = findType(_entity, errors);
    _targetType = findType(_targetEntity, errors);

    if (_targetType != null && !_targetType.isPersistent()) {
      errors.add("Cannot search for " + _targetEntity + " because it is not a persistent type");
    }

    return _criteriaType != null && _targetType != null;
  }

  private IEntityTypeInternal findType(String name, List errors) {
    IEntityTypeInternal type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(name));
    if (type == null) {
      errors.add(name + " is not the name of a valid type");
    }
    return type;
  }

}
