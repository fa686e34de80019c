/*
 * Defines one search criterion whose value is a choice among labelled options, each option naming
 * a property of the target entity. The parser fills it in first: the property name, an optional
 * Gosu init expression, and Option children. validate then resolves the property name to a link
 * property whose type is assignable to SearchCriterionChoice, dry-runs the init expression, and
 * validates every option. At search time, initializeProperty creates and links the choice bean.
 * addToRestriction later reads that bean back, maps its chosen label to an option's target
 * property, and lets the bean add the comparison.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.search.SearchCriterionChoice;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.GosuShop;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

public class CriterionChoice extends ValidatedNode implements ParentNode, CriterionInterface
{
  private String _propertyName;
  /**
   * Stays null until validateProperty finds a matching link property, and stays null if none
   * matches.
   */
  private ILinkPropertyInfo _property;
  private GosuExpression _init;
  /**
   * Raw list holding only Option instances, because addChild drops anything else; its order is the
   * order of the labels.
   */
  private List _options;

  public CriterionChoice()
  {
    _options = new ArrayList();
  }

  public void addChild(Object obj)
  {
    ensureNotValidated();
    if (obj instanceof Option)
    {
      _options.add(obj);
    }
  }

  public void setInit(String init)
  {
    ensureNotValidated();
    _init = new GosuExpression(init);
  }

  public void setProperty(String property)
  {
    ensureNotValidated();
    _propertyName = property;
  }

  public ILinkPropertyInfo getProperty()
  {
    ensureValidated();
    return _property;
  }

  /**
   * Property validation must come first, since validateInit skips the dry run while _property is
   * null. Problems are added to errors rather than thrown, and the node is marked validated even
   * when errors were added.
   */
  public void validate(IEntityType searchCriteriaType, IEntityType targetType, List errors)
  {
    validateProperty(searchCriteriaType, errors);
    validateInit(errors);
    validateOptions(targetType, errors);

    setValidated();
  }

  public void initializeProperty(Bean searchCriteria)
  {
    // Requires that validation resolved _property; the new bean is created in the criteria bean's
    // own bundle and then linked through that property.
    Bean criterion = createSearchCriterionChoice(searchCriteria.getBundle());
    searchCriteria.setFieldValue(_property, criterion);
    ((SearchCriterionChoice) criterion).setOptions(getOptionLabels());
    // Labels are set before init runs, so the init expression already sees the option list on the
    // bean.
    if (_init != null)
    {
      initializeSearchCriterionChoice(criterion);
    }
  }

  public boolean isSet(Bean searchCriteria)
  {
    return getSearchCriterionChoice(searchCriteria).isSet();
  }

  public void addToRestriction(TableObject table, Bean searchCriteria)
  {
    SearchCriterionChoice criterion = getSearchCriterionChoice(searchCriteria);
    // An unset criterion adds nothing to the restriction.
    if (criterion.isSet())
    {
      IEntityPropertyInfo chosenProperty = findChosenProperty(criterion.getChosenOption());
      // An unknown label gives null, so no restriction is added for it.
      if (chosenProperty != null)
      {
        criterion.addToRestriction(table.getRestriction(), chosenProperty);
      }
    }
  }

  public String[] getOptionLabels()
  {
    // Labels keep the order in which options were added; options "Name" then "City" give {"Name",
    // "City"}.
    final int count = _options.size();
    final String[] result = new String[count];
    for (int i = 0; i < count; i++)
    {
      Option option = (Option) _options.get(i);
      result[i] = option.getLabel();
    }
    return result;
  }

  private void validateProperty(IEntityType searchCriteriaType, List errors)
  {
    IQueryablePropertyInfo property = searchCriteriaType.getTypeInfo_Entity().getProperty(_propertyName);
    // An unknown name or a non-link property fails this test and falls through to the error below.
    if (property instanceof ILinkPropertyInfo)
    {
      ILinkPropertyInfo linkPropertyInfo = (ILinkPropertyInfo) property;
      if (isSearchCriterionChoice(linkPropertyInfo.getFeatureType()))
      {
        _property = linkPropertyInfo;
      }
    }
    if (_property == null)
    {
      errors.add("Property " + _propertyName + " of " + searchCriteriaType.getName() + " is not a link property to a search criterion choice object");

    }
  }

  private boolean isSearchCriterionChoice(IType type)
  {
    // Uses nominal or structural assignability, so a type that only matches the interface by shape
    // is also accepted.
    IType interfaceType = TypeSystem.get(SearchCriterionChoice.class);
    return TypeUtil.isNominallyOrStructurallyAssignable(interfaceType, type);
  }

  private void validateInit(List errors)
  {
    if (_init != null && _property != null)
    {
      // The bean is created in a fresh bundle used only for this check, so a bad init expression
      // is caught at configuration time. Only InvalidExpressionException is reported; any other
      // exception propagates out of validate.
      Bundle bundle = new EntityBundleImpl();
      try
      {
        initializeSearchCriterionChoice(createSearchCriterionChoice(bundle));
      }
      catch (InvalidExpressionException e)
      {
        errors.add("Error in initialization Gosu " + _init + ": " + e.getMessage());
      }
    }
  }

  private void validateOptions(IEntityType targetType, List errors)
  {
    int n = _options.size();
    for (int i = 0; i < n; i++)
    {
      Option option = (Option) _options.get(i);
      option.validate(targetType, errors);
    }
  }

  private Bean createSearchCriterionChoice(Bundle bundle)
  {
    // Assumes the link's feature type is an entity type; validateProperty only checked that it is
    // assignable to SearchCriterionChoice.
    return bundle.newBeanInstance((IEntityType) _property.getFeatureType());
  }

  private void initializeSearchCriterionChoice(Bean searchCriterionChoice)
  {
    SymbolSet symbolTable = new SymbolSet();
    // The bean is bound under its type's relative name, so for a choice type whose relative name
    // is MyChoice, the init expression refers to the bean as MyChoice.
    symbolTable.add(GosuShop.createSymbol(searchCriterionChoice.getIntrinsicType().getRelativeName(), searchCriterionChoice.getIntrinsicType(), searchCriterionChoice));
    _init.execute(symbolTable.getSymbols());
  }

  private SearchCriterionChoice getSearchCriterionChoice(Bean searchCriteria)
  {
    // Reads the raw key stored in the link field and loads the bean through the criteria's bundle,
    // so it finds the bean created by initializeProperty.
    Key id = (Key) InternalMethods.asBeanInternal(searchCriteria).getRawFieldValue(_property);
    return (SearchCriterionChoice) searchCriteria.getBundle().loadBean(id);
  }

  private IEntityPropertyInfo findChosenProperty(String chosenOption)
  {
    int n = _options.size();
    // Labels are compared with case-sensitive equals; if labels repeat, the first matching option
    // wins.
    for (int i = 0; i < n; i++)
    {
      Option option = (Option) _options.get(i);
      if (option.getLabel().equals(chosenOption))
      {
        return option.getTargetProperty();
      }
    }
    return null;
  }
}
