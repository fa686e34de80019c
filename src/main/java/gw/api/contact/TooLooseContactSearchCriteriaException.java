/*
 * Exception whose message, in three constructors, comes from the inherited getExceptionMessage
 * given a shared display-key prefix plus the contact subtype (as a type key or type), country and
 * locale; the fourth passes a ready message straight up.
 */
package gw.api.contact;

import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

import typekey.Country;
import typekey.LocaleType;

@PublishInGosu
public class TooLooseContactSearchCriteriaException extends ContactSubtypeSpecificException {
  private static final String ERROR_DISPLAYKEY_PREFIX = "Java.TooLooseContactSearchCriteriaException.";


  public TooLooseContactSearchCriteriaException(TypeKey contactSubtype, Country country, LocaleType locale) {
    super(getExceptionMessage(ERROR_DISPLAYKEY_PREFIX, contactSubtype, country, locale));
  }

  public TooLooseContactSearchCriteriaException(TypeKey contactSubtype, Country country) {
    // No locale here, so null is passed in its place.
    super(getExceptionMessage(ERROR_DISPLAYKEY_PREFIX, contactSubtype, country, null));
  }

  public TooLooseContactSearchCriteriaException(IType contactSubtypeClass, Country country, LocaleType locale) {
    super(getExceptionMessage(ERROR_DISPLAYKEY_PREFIX, contactSubtypeClass, country, locale));
  }

  public TooLooseContactSearchCriteriaException(String message) {
    super(message);
  }
}
