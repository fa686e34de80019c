/*
 * Text value widget whose typed text is resolved to a User by searching visible users by name.
 * convertValueFromString trims the text, short-cuts an unchanged value and maps search problems to
 * errors. getUserByName picks the search shape from the number of space-separated parts, and each
 * search builds fresh criteria through findUsers. Two private checked exceptions signal ambiguous
 * or malformed names and are turned into user-displayable errors. After creation, child picker
 * listener delegates are pointed at this widget.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;

import entity.User;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.CollectionUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AltUserValueWidget<T extends AltUserValueWidgetConfig> extends TextValueWidget<T> {
  public AltUserValueWidget(T config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext pcfVerificationContext) {
    super.onPostCreate(pcfVerificationContext);
    getChildren(PickerListenerDelegate.class).forEach(delegate -> delegate.setPickerListener(this));
  }

  @Override
  public Object convertValueFromString(String requestValue) {
    requestValue = requestValue.trim();
    if (StringUtils.isEmpty(requestValue)) {
      return null;
    }

    // When the text equals the current value's string form, ignoring case, the current model value
    // is returned with no search, so an unchanged field cannot fail on an ambiguous name.
    if (requestValue.equalsIgnoreCase(convertValueToString(getModelValue()))) {
      return getModelValue();
    }

    try {
      @SuppressWarnings("UnnecessaryLocalVariable")
      User user = getUserByName(requestValue);
      // No match gives the NoUser error, with the typed text as its argument.
      if (null == user) {
        throw new UserDisplayableException(new DisplayKey("Java.UserValueWidget.Error.NoUser"), requestValue);
      }
      return user;
    }
    catch (MultipleMatchesException e) {
      throw new UserDisplayableException(new DisplayKey("Java.UserValueWidget.Error.MultiUsers"), requestValue);
    }
    catch (TooManyNamePartsException e) {
      throw new UserDisplayableException(new DisplayKey("Java.UserValueWidget.Error.TooManyNameParts"), requestValue);
    }
  }

  // A single name part is searched as keyword; two parts are searched as
  // first/last name in both orders
  protected User getUserByName(String name) throws MultipleMatchesException, TooManyNamePartsException
  {
    // The split is on single spaces, so "Ann  Lee" with two spaces yields three parts ("Ann", "",
    // "Lee") and is rejected as too many.
    final String[] nameParts = name.split(" ");
    final int parts = nameParts.length;
    if (parts > 2) //error: too many parts of the user's name are provided
    {
      throw new TooManyNamePartsException();
    }
    final Collection<User> namePartMatches = parts == 1 ?
        searchByKeyword(nameParts[0]) :
        searchByFirstAndLastName(nameParts[0], nameParts[1]);
    // Exactly one match is required: zero returns null and more than one throws.
    if (namePartMatches.size() == 0) {
      return null;
    }
    if (namePartMatches.size() > 1) {
      throw new MultipleMatchesException();
    }
    return namePartMatches.iterator().next();
  }

  private Collection<User> searchByKeyword(@SuppressWarnings({"UnusedParameters", "OverlyEagerEqualsCall"}) final String lastName)
  {
    Set<User> users = new HashSet<User>();
    IQueryBeanResult<User> result = findUsers(new UserSearchCriteriaInitializer() {
      public void initialize(UserSearchCriteria searchCriteria) {
       // A single name part is set as the contact keyword.
       searchCriteria.getContact().setKeyword(lastName);
      }
    });
    CollectionUtil.addAllFromIterator(users, result.iterator());
    return users;
  }

  private Collection<User> searchByFirstAndLastName(
      @SuppressWarnings({"UnusedParameters"}) final String name1,
      @SuppressWarnings({"UnusedParameters"}) final String name2)
  {
    Set<User> users = new HashSet<User>();
    IQueryBeanResult<User> firstResult = findUsersByFirstAndLastName(name1, name2);
    CollectionUtil.addAllFromIterator(users, firstResult.iterator());
    // For "Ann Lee" the queries are first name Ann with keyword Lee, then first name Lee with
    // keyword Ann. Both results go into one HashSet, whose size getUserByName then checks.
    IQueryBeanResult<User> secondResult = findUsersByFirstAndLastName(name2, name1);
    CollectionUtil.addAllFromIterator(users, secondResult.iterator());
    return users;
  }

  private IQueryBeanResult<User> findUsersByFirstAndLastName(
      @SuppressWarnings({"UnusedParameters"}) final String name1,
      @SuppressWarnings({"UnusedParameters"}) final String name2)
  {
    return findUsers(new UserSearchCriteriaInitializer() {
      public void initialize(UserSearchCriteria searchCriteria) {
        // The first argument is set as the first name and the second as the contact keyword.
        searchCriteria.getContact().setFirstName(name1);
        searchCriteria.getContact().setKeyword(name2);
      }
    });
  }

  private IQueryBeanResult<User> findUsers(UserSearchCriteriaInitializer searchCriteriaPreparation)
  {
    // Each search uses a new EntityBundleImpl only to hold its criteria bean.
    Bundle bundle = new EntityBundleImpl();
    UserSearchCriteria userSearchCriteria = new UserSearchCriteria(bundle);
    searchCriteriaPreparation.initialize(userSearchCriteria);
    // Only users that the finder treats as visible are returned.
    return PLDependencies.getUserFinder().findVisibleByCriteria(userSearchCriteria);
  }

  /**
   * Callback that fills in a fresh criteria object, so both search shapes share findUsers.
   */
  private interface UserSearchCriteriaInitializer {
    public void initialize(UserSearchCriteria searchCriteria);
  }

  /**
   * Thrown when a name search matches more than one user; mapped to the MultiUsers error.
   */
  static class MultipleMatchesException extends Exception {
  }

  /**
   * Thrown for more than two name parts; mapped to the TooManyNameParts error.
   */
  static class TooManyNamePartsException extends Exception {
  }
}
