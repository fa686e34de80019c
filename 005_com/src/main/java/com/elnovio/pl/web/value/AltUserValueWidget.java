/*
 * Turns the text typed into a user field into a User entity by searching for users, and reports a
 * miss, an ambiguous match or too many words as an error the user sees. convertValueFromString
 * trims the input and returns null when it is empty. It returns the current model value unchanged
 * when the text matches it, and otherwise calls getUserByName. getUserByName splits the text on
 * spaces. One word runs a keyword search. Two words are searched as first name plus keyword in
 * both orders, and the results are merged. Both kinds of search build fresh criteria in a new
 * entity bundle and run them through the user finder's visible-users query.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.widget.WebMessage;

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

  public AltUserValueWidget( T config ) {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context ) {
    super.onPostCreate( context );

    // Runs after the superclass post-create step and gives each PickerListenerDelegate child this
    // widget as its picker listener.
    getChildren( PickerListenerDelegate.class ).forEach( l -> l.setPickerListener( this ) );
  }

  @Override
  public Object convertValueFromString(String requestValue) {
    // Trimming comes before the empty check, so input made only of whitespace yields null instead
    // of a search.
    requestValue = requestValue.trim();
    if (StringUtils.isEmpty(requestValue)) {
      return null;
    }
    // if the value from the request matches the current model value, just return it
    if (requestValue.equalsIgnoreCase(convertValueToString(getModelValue()))) {
      return getModelValue();
    }
    // Each failure case becomes its own display key, with the raw input passed as the message
    // argument.
    try {
      User user = getUserByName(requestValue);
      if (null == user) {
        throw new UserDisplayableException(new DisplayKey("Java.UserValueWidget.Error.NoUser"), requestValue);
      }
      return user;
    } catch (MultipleMatchesException e) {
      throw new UserDisplayableException(new DisplayKey("Java.UserValueWidget.Error.MultiUsers"), requestValue);
    } catch (TooManyNamePartsException e) {
      throw new UserDisplayableException(new DisplayKey("Java.UserValueWidget.Error.TooManyNameParts"), requestValue);
    }
  }

  private void addWebMessage(WebMessage message) {
    getLocation().getWebMessageContext().addRequestScopeMessage(message);
  }

  /**
   * Gets a user by name, where name can be in the format "last, first", "last", or "first last"
   */
  protected User getUserByName(String name) throws MultipleMatchesException, TooManyNamePartsException {
    // The split is on single spaces, so "Ann  Lee" with two spaces gives three parts ("Ann", "",
    // "Lee") and is rejected as too many name parts.
    String[] nameParts = name.split(" ");
    int parts = nameParts.length;
    if (parts > 2) {
      // just too many arguments
      throw new TooManyNamePartsException();
    }
    // don't handle zero length case, because won't ever get that
    Collection<User> namePartMatches =parts == 1 ? searchByKeyword(nameParts[0]): searchByFirstAndLastName(nameParts[0], nameParts[1]);
    // No match returns null, which convertValueFromString turns into the no-user error; exactly
    // one match is returned as the user.
    if (namePartMatches.size() == 0) {
      return null;
    } else if (namePartMatches.size() > 1) {
      throw new MultipleMatchesException();
    } else {
      return namePartMatches.iterator().next();
    }
  }

  /**
   * The single word is set as the contact keyword, and the results are collected into a HashSet so
   * repeated entities collapse by equals.
   */
  private Collection<User> searchByKeyword(final String lastName) {
    Set<User> users = new HashSet<User>();
    IQueryBeanResult<User> result = findUsers(new UserSearchCriteriaInitializer() {
      public void initialize(UserSearchCriteria searchCriteria) {
        searchCriteria.getContact().setKeyword(lastName);
      }
    });
    CollectionUtil.addAllFromIterator(users, result.iterator());
    return users;
  }

  /**
   * Both orders are tried, so "Lee Ann" also finds a user with first name Ann and keyword Lee.
   * Users found by both queries are merged in one set, so one user counts once when equals treats
   * the two results as the same.
   */
  private Collection<User> searchByFirstAndLastName(final String name1, final String name2) {
    Set<User> users = new HashSet<User>();
    IQueryBeanResult<User> firstResult = findUsersByFirstAndLastName(name1, name2);
    CollectionUtil.addAllFromIterator(users, firstResult.iterator());
    IQueryBeanResult<User> secondResult = findUsersByFirstAndLastName(name2, name1);
    CollectionUtil.addAllFromIterator(users, secondResult.iterator());
    return users;
  }

  private IQueryBeanResult<User> findUsersByFirstAndLastName(final String name1, final String name2) {
    IQueryBeanResult<User> result = findUsers(new UserSearchCriteriaInitializer() {
      public void initialize(UserSearchCriteria searchCriteria) {
        searchCriteria.getContact().setFirstName(name1);
        searchCriteria.getContact().setKeyword(name2);
      }
    });
    return result;
  }

  /**
   * Each search gets its own new bundle for its criteria. The initializer fills the criteria
   * before the finder runs the query.
   */
  private IQueryBeanResult<User> findUsers(UserSearchCriteriaInitializer searchCriteriaPreparation) {
    Bundle bundle = new EntityBundleImpl();
    UserSearchCriteria userSearchCriteria = new UserSearchCriteria(bundle);
    searchCriteriaPreparation.initialize(userSearchCriteria);
    return PLDependencies.getUserFinder().findVisibleByCriteria(userSearchCriteria);
  }

  /**
   * Callback that lets each search set only its own criteria fields while findUsers does the
   * shared setup.
   */
  private interface UserSearchCriteriaInitializer {
    public void initialize(UserSearchCriteria searchCriteria);
  }

  /**
   * Checked exception that signals more than one matching user; convertValueFromString maps it to
   * the multiple-users message.
   */
  static class MultipleMatchesException extends Exception {
  }

  /**
   * Checked exception that signals input of more than two space-separated parts; it is mapped to
   * the too-many-name-parts message.
   */
  static class TooManyNamePartsException extends Exception {
  }

}
