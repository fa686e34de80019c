/*
 * Holds one search-criteria definition parsed from XML: the criteria entity name, the target
 * entity name and the child criterion nodes. Setters and addChild run before validate. validate
 * resolves both names to entity types and validates each criterion against them. The other methods
 * take a criteria bean and delegate to each criterion in the order the criteria were added:
 * initializing properties, testing which are set, and adding every criterion to the target table's
 * restriction. The query and restriction methods call ensureValidated first.
 */
package com.elnovio.pl.system.service.search.config;

import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.DateCriterionChoice;
import entity.FinancialCriterion;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CriteriaDef extends ValidatedNode implements ParentNode
{
  private String _entity;
  private String _targetEntity;
  private IEntityTypeInternal _criteriaType;
  private IEntityType _targetType;
  private List<CriterionInterface> _criteria = new ArrayList<CriterionInterface>();

  public CriteriaDef()
  {
  }

  @Override
  public void addChild(Object obj)
  {
    ensureNotValidated();
    // Children that are not criteria are ignored and contribute nothing to the search.
    if (obj instanceof CriterionInterface)
    {
      _criteria.add((CriterionInterface) obj);
    }
  }

  public void setEntity(String entity)
  {
    ensureNotValidated();
    _entity = entity;
  }

  public void setTargetEntity(String targetEntity)
  {
    ensureNotValidated();
    _targetEntity = targetEntity;
  }

  public void validate(List errors)
  {
    // If either type is unknown, the criteria are not validated at all, but the node is still
    // marked validated. Problems are reported only through the errors list.
    if (validateTypes(errors))
    {
      for (CriterionInterface criterion : _criteria)
      {
        criterion.validate(_criteriaType, _targetType, errors);
      }
    }
    setValidated();
  }

  public void initializeCriteria(Bean searchCriteria)
  {
    ensureValidated();
    for (CriterionInterface criterion : _criteria)
    {
      criterion.initializeProperty(searchCriteria);
    }
  }

  public boolean isSet(Bean searchCriteria)
  {
    ensureValidated();
    for (CriterionInterface criterion : _criteria)
    {
      if (criterion.isSet(searchCriteria))
      {
        // Returns on the first set criterion. With no criteria, or none set, the result is false.
        return true;
      }
    }
    return false;
  }

  public Set<IEntityPropertyInfo> relevantPropertiesSetInCriteria(Bean searchCriteria)
  {
    ensureValidated();
    // A set is used, so two criteria that read the same criteria property contribute it only once.
    Set<IEntityPropertyInfo> properties = Sets.newHashSet();
    for (CriterionInterface criterion : _criteria)
    {
      if (criterion.isSet(searchCriteria))
      {
        properties.add(criterion.getProperty());
      }
    }
    return properties;
  }

  public void addToRestriction(TableObject table, Bean searchCriteria)
  {
    ensureValidated();
    for (CriterionInterface criterion : _criteria)
    {
      criterion.addToRestriction(table, searchCriteria);
    }
  }

  public CriterionChoice getDateCriterionChoice()
  {
    for (CriterionInterface criterion : _criteria)
    {
      if (criterion instanceof CriterionChoice)
      {
        CriterionChoice criterionChoice = (CriterionChoice) criterion;
        // Matching is by property name. A choice whose criteria property is named like the
        // DateCriterionChoice entity is returned, the first one found. If there is none, null
        // results.
        if (DateCriterionChoice.TYPE.get().getRelativeName().equals(criterionChoice.getProperty().getName()))
        {
          return criterionChoice;
        }
      }
    }
    return null;
  }

  public CriterionChoice getFinancialCriterionChoice()
  {
    for (CriterionInterface criterion : _criteria)
    {
      if (criterion instanceof CriterionChoice)
      {
        CriterionChoice criterionChoice = (CriterionChoice) criterion;
        // Same rule as the date choice, keyed on the FinancialCriterion entity's relative name.
        if (FinancialCriterion.TYPE.get().getRelativeName().equals(criterionChoice.getProperty().getName()))
        {
          return criterionChoice;
        }
      }
    }
    return null;
  }

  IEntityTypeInternal getCriteriaType()
  {
    return _criteriaType;
  }

  IEntityType getTargetType()
  {
    return _targetType;
  }

  private boolean validateTypes(List errors)
  {
    _criteriaType = findType(_entity, errors);
    // Both types are looked up even when the first fails, so one pass reports every bad name.
    _targetType = findType(_targetEntity, errors);
    // A non-persistent target adds an error. If both types still resolve, the child criteria are
    // validated anyway.
    if (_targetType != null && !InternalMethods.asIEntityTypeInternal(_targetType).isPersistent()) {
      errors.add("Cannot search for " + _targetEntity + " because it is not a persistent type");
    }
    return _criteriaType != null && _targetType != null;
  }

  private IEntityTypeInternal findType(String name, List errors)
  {
    IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(name)));
    // When the lookup yields null, an error naming the value is recorded and null is returned. No
    // exception is thrown.
    if (type == null)
    {
      errors.add(name + " is not the name of a valid type");
    }
    return type;
  }
}
