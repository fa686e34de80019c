package gw.api.contact;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;

import typekey.Country;
import typekey.LocaleType;

/**
 * Base for user-facing exceptions whose message key depends on contact subtype, country and
 * locale.
 */
public abstract class ContactSubtypeSpecificException extends UserDisplayableException {
  /**
   * Construct a new ContactSubtypeSpecificException with a specific message.
   */
  protected ContactSubtypeSpecificException(String message) {
    super(message);
  }

  /**
   * Similar to the getExceptionMessage method that takes an IType, but takes a TypeKey instead.
   */
  protected static String getExceptionMessage(String displaykeyPrefix, TypeKey contactSubtype, Country country, LocaleType locale) {
    // A null subtype is rejected before any key lookup.
    if (contactSubtype == null) {
      throw new IllegalArgumentException("Cannot specify a null subtype in TooLooseContactSearchCriteriaException.");
    }
    IEntityType itype = contactSubtype.getEntityType();
    return getExceptionMessage(displaykeyPrefix, (IType) itype, country, locale);
  }

  /**
   * Get the Exception message with a Country and Locale-specific DisplayKey.
   * If we cannot find a key on the Type that is passed in or any of its supertypes,
   * this methods throws an IllegalStateException.
   * @param displaykeyPrefix - the first part of the DisplayKey. For example, "Java.Validation.TooLooseContactSearchCriteriaException.FirstMissingField.".
   * This is followed by the relative name of the type passed in, then by the country and/or locale. For a fully explicit example:
   * Java.Validation.TooLooseContactSearchCriteriaException.FirstMissingField.Company.US
   * Starting with the type passed in and moving up its supertypes, the first type that has a key,
   * either plain or with the country, is used. For that type the most specific key available is returned:
   * 1. Relative name of type with country AND locale included
   * 2. Relative name of type with only country included
   * 3. Relative name of type with just locale included, only when no country is given
   * 4. Relative name of type without country OR locale included
   * @param itype - the IType for the subtype of contact that contains or has a supertype that contains the requested display key
   * @param country - country that the contact search criteria is in, casted as a Country typekey. May be null.
   * @param locale - locale that the display string is requested in, casted as a LocaleType typekey. May be null.
   * @return - the requested DisplayKey String, using the most-specific Country/Language/Subtype/Supertype combination available for this exception.
   */
  protected static String getExceptionMessage(String displaykeyPrefix, IType itype, Country country, LocaleType locale) {
    Languages languages = PLDependencies.getLanguages();
    IEntityType iEntityType = (IEntityType) itype;
    String displayKeyWithoutCountry = displaykeyPrefix.concat(iEntityType.getRelativeName());
    // Stops at the first type, walking up the supertypes, whose key exists plain or with the
    // country suffix. A key that exists only with a locale suffix does not stop the walk. For
    // example, prefix P., type Person and country US check P.Person and P.Person.US, then the
    // supertype.
    while (!isDisplayKeyInLocales(languages, displayKeyWithoutCountry, country)) {
      // If this particular contact subtype does not define the property, default to searching up the hierarchy
      // If we get all the way back to the top of the hierarchy & can't find the appropriate message, throw an exception so we know about the error
      iEntityType = iEntityType.getSupertype_Entity();
      if (iEntityType != null) {
        displayKeyWithoutCountry = displaykeyPrefix.concat(iEntityType.getRelativeName());
      } else {
        throw new IllegalStateException("Cannot find display property '" + displayKeyWithoutCountry + "' or for the supertypes.");
      }
    }
    // The type is now fixed; only the country and locale suffixes remain to try.
    return getCountrySpecificDisplayKeyValue(languages, displayKeyWithoutCountry, country, locale);
  }

  /**
   * Helper method. Find a property specific to this type and this country/locale combination.
   * If it is not found, fall back to the key for this type without country or locale.
   */
  private static String getCountrySpecificDisplayKeyValue(Languages languages, String displayKeyWithoutCountry, Country country, LocaleType locale) {
    if (country != null) {
      // For example, X.Company with country US and locale en tries X.Company.US.en, then
      // X.Company.US.
      String displayKeyWithCountry = displayKeyWithoutCountry.concat("." + country.getCode());
      String displayKeyWithLocale;
      displayKeyWithLocale = displayKeyWithCountry;
      if (locale != null) { // there are four cases for including/excluding country/locale so we have to check both of these
        displayKeyWithLocale = displayKeyWithLocale.concat("." + locale.getCode());
      }
      if (languages.hasProperty(displayKeyWithLocale)) {
        return languages.getProperty(displayKeyWithLocale);
      } else if (languages.hasProperty(displayKeyWithCountry)) {
        return languages.getProperty(displayKeyWithCountry);
      }
    } else if (locale != null) {
      // The locale-only key is tried only when no country is given.
      String displayKeyWithJustLocale = displayKeyWithoutCountry + "." + locale.getCode();
      if (languages.hasProperty(displayKeyWithJustLocale)) {
        return languages.getProperty(displayKeyWithJustLocale);
      }
    }
    // Reached from getExceptionMessage, this key exists whenever the country forms were not found,
    // because the loop required the plain or country key.
    return languages.getProperty(displayKeyWithoutCountry); // if none of those display keys has this exception, fall back to just the type without country in locale
  }

  /**
   * Checks whether the key exists, either plain or with the country suffix.
   */
  private static boolean isDisplayKeyInLocales(Languages languages, String displayKeyWithoutCountry, Country country) {
    // Without a country, only the plain key counts.
    if (country == null) {
      return languages.hasProperty(displayKeyWithoutCountry);
    }
    String displayKeyWithCountry = displayKeyWithoutCountry.concat("." + country.getCode());

    return languages.hasProperty(displayKeyWithoutCountry) || languages.hasProperty(displayKeyWithCountry);
  }
}
