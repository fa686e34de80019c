package com.elnovio.pl.domain.addressbook;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Locales;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.entity.IEntityType;

/**
 * Indicates that the given search criteria does not provide enough criteria to search on for a contact subtype.
 */
public class TooLooseContactSearchCriteriaException extends UserDisplayableException {

  /**
   * For a subtype with relative name X, the lookup key is this prefix followed by X.
   */
  private static final String ERROR_DISPLAYKEY_PREFIX = "Java.TooLooseContactSearchCriteriaException.";

  public TooLooseContactSearchCriteriaException(SubtypeKey contactSubtype) {
    super(getTooLooseSearchCriteriaErrorMessage(contactSubtype));
  }

  /**
   * @param contactSubtype search criteria subtype key
   * @return message describing what fields are required in the search criteria for the input subtype
   */
  public static String getTooLooseSearchCriteriaErrorMessage(SubtypeKey contactSubtype) {
    final Locales locales = PLDependencies.getLocales();
    IEntityType itype = contactSubtype.getEntityIntrinsicType();
    String displayKey = ERROR_DISPLAYKEY_PREFIX + itype.getRelativeName();
    // Walk up the supertypes until one has a display key
    while (!locales.hasProperty(displayKey)) {
      // The cast assumes every supertype of an entity type is itself an entity type.
      itype = (IEntityType) itype.getSupertype();
      // Reaching the top of the hierarchy without finding a key is a configuration error. The
      // message names the last key tried.
      if (itype == null) {
        throw new IllegalStateException("Cannot find display property '" + displayKey + "' or for the supertypes.");
      }
      displayKey = ERROR_DISPLAYKEY_PREFIX + itype.getRelativeName();
    }
    // The message comes from the nearest type in the hierarchy that defines a key, so a subtype
    // inherits its supertype's text.
    return locales.getProperty(displayKey);
  }
}
