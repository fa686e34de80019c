package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.InvalidExpressionException;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.service.search.SearchCriterionChoice;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.GosuShop;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

/**
* A search criterion whose value is chosen from a list of options,
* each of which maps to a target property.
*/
public class CriterionChoice extends ValidatedNode
  implements ParentNode, CriterionInterface
{
  /**
   * This method is called by the parser to add children of this type.
   * Only {@link Option} children are kept.
   * @param obj an option to add to the list
   */
  public void addChild(final Object obj)
  {
    // Parser setters work only before validation, after which the definition is frozen. Children
    // other than Option are dropped without an error.
    ensureNotValidated();
    if (obj instanceof Option) {
      _options.add(obj);
    }
  }

  /**
   * This method is called by the parser to initialize this value
   * @param init the init expression to set
   */
  public void setInit(final String init)
  {
    ensureNotValidated();
    _init = new GosuExpression(init, ScriptabilityModifiers.SCRIPTABLE_RULES);
  }

  /**
   * This method is called by the parser to initialize this value
   * @param property the property name to set
   */
  public void setProperty(final String property)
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
   * Validates this object and all children
   * @param searchCriteriaType the entity type of the search criteria
   * @param targetType the target entity type
   * @param errors errors are added to this output parameter
   */
  public void validate(final IEntityType searchCriteriaType,
                       final IEntityType targetType,
                       final List errors)
  {
    validateProperty(searchCriteriaType, errors);
    validateInit(errors);
    validateOptions(targetType, errors);
    // This is marked validated even when errors were added, so callers must check the errors list
    // to learn the outcome.
    setValidated();
  }

  /**
   * This method is called on new search criteria
   * @param searchCriteria the new search criteria object
   */
  public void initializeProperty(final Bean searchCriteria)
  {
    // Initialize the criterion
    Bean criterion = createSearchCriterionChoice(searchCriteria.getBundle());
    // The new criterion bean is linked into the search criteria first, then given its option
    // labels, and only then is the init expression run against it.
    searchCriteria.setFieldValue(_property, criterion);
    ((SearchCriterionChoice) criterion).setOptions(getOptionLabels());
    // Run the init expression
    if (_init != null) {
      // With no init expression, the criterion keeps only its option labels.
      initializeSearchCriterionChoice(criterion);
    }
  }

  /**
   * This method is called to test whether the property is set
   * @param searchCriteria the search criteria object
   * @return true if the corresponding property is set
   */
  public boolean isSet(final Bean searchCriteria)
  {
    SearchCriterionChoice criterion = getSearchCriterionChoice(searchCriteria);
    return criterion.isSet();
  }

  /**
   * This method is called to add the set property to a where clause
   * @param table the table to add the restriction to
   * @param searchCriteria the search criteria object
   */
  public void addToRestriction(final TableObject table,
                               final Bean searchCriteria)
  {
    SearchCriterionChoice criterion = getSearchCriterionChoice(searchCriteria);
    // An unset criterion adds nothing to the where clause.
    if (criterion.isSet()) {
      String choice = criterion.getChosenOption();
      // A chosen label that matches no option gives null, and then no restriction is added.
      IEntityPropertyInfo property = findChosenProperty(choice);
      if (property != null) {
        criterion.addToRestriction(table.getRestriction(), property);
      }
    }
  }

  /**
   * @return an array of all option labels
   */
  public String[] getOptionLabels() {
      // Labels come back in the order the parser added the options.
      int count = _options.size();
      String[] result = new String[count];
      for (int i = 0; i < count; i++) {
          Option option = (Option) _options.get(i);
          result[i] = option.getLabel();
      }
      return result;
  }

  private void validateProperty(final IEntityType searchCriteriaType,
                                final List errors)
  {
    IPropertyInfo property =
      searchCriteriaType.getTypeInfo().getProperty(_propertyName);
    // This stays null unless the property exists, is a link, and points to a type assignable to
    // SearchCriterionChoice.
    if (property instanceof ILinkPropertyInfo) {
      ILinkPropertyInfo linkPropertyInfo = (ILinkPropertyInfo) property;
      if (isSearchCriterionChoice(linkPropertyInfo.getFeatureType())) {
        _property = linkPropertyInfo;
      }
    }
    // A missing or wrong property leaves _property null, which skips validateInit and would break
    // createSearchCriterionChoice later.
    if (_property == null) {
      errors.add("Property " + _propertyName + " of " +
          searchCriteriaType.getName() +
          " is not a link property to a search criterion choice object");
    }            
  }

  private boolean isSearchCriterionChoice(final IType type) {
    IType interfaceType = TypeSystem.get(SearchCriterionChoice.class);
    return interfaceType.isAssignableFrom(type);
  }

  private void validateInit(final List errors)
  {
    // The init expression is run once on a throwaway bean in a fresh bundle, so expression errors
    // show up at validation instead of at the first search. It is skipped when _property is null,
    // since the bean type is then unknown.
    if (_init != null && _property != null) {
      EntityBundle bundle = new EntityBundleImpl();
      try {
        Bean searchCriterionChoice = createSearchCriterionChoice(bundle);
        initializeSearchCriterionChoice(searchCriterionChoice);
      }
      catch (InvalidExpressionException e) {
        errors.add("Error in initialization Gosu " + _init + ": " +
          e.getMessage());
      }
    }
  }

  private void validateOptions(final IEntityType targetType, final List errors)
  {
    int n = _options.size();
    for (int i = 0; i < n; i++) {
      Option option = (Option) _options.get(i);
      option.validate(targetType, errors);
    }
  }

  private Bean createSearchCriterionChoice(final EntityBundle bundle)
  {
    // This requires a validated _property whose feature type is an entity type.
    Bean searchCriterionChoice =
      bundle.newBeanInstance((IEntityType) _property.getFeatureType());
    return searchCriterionChoice;
  }

  private void initializeSearchCriterionChoice(final Bean searchCriterionChoice)
  {
    SymbolSet symbolTable = new SymbolSet();
    // The expression refers to the criterion bean by the relative name of the bean's entity type.
    symbolTable.add(
        GosuShop.createSymbol(
                searchCriterionChoice.getIntrinsicType().getRelativeName(),
                searchCriterionChoice.getIntrinsicType(),
                searchCriterionChoice));
    _init.execute(symbolTable.getSymbols());
  }

  private SearchCriterionChoice getSearchCriterionChoice(final Bean searchCriteria) {
    // The link field holds a Key, not the bean, so the bean is loaded from the search criteria's
    // own bundle.
    Key id = (Key) searchCriteria.getFieldValue(_property);
    SearchCriterionChoice criterion =
      (SearchCriterionChoice) searchCriteria.getBundle().loadBean(id);
    return criterion;
  }

  private IEntityPropertyInfo findChosenProperty(final String chosenOption)
  {
    int n = _options.size();
    // The first option whose label equals the chosen one wins, so later options with a duplicate
    // label are never used. A null choice matches nothing.
    for (int i = 0; i < n; i++) {
      Option option = (Option) _options.get(i);
      if (option.getLabel().equals(chosenOption)) {
        return option.getTargetProperty();
      }
    }
    return null;
  }
  
  private String _propertyName;
  private ILinkPropertyInfo _property;
  private GosuExpression _init;
  private List _options = new ArrayList();
}
