package gw.api.util;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.Languages;

import entity.User;

import gw.i18n.ILocale;
import gw.lang.reflect.IType;
import gw.pl.util.ArgCheck;
import gw.pl.util.GWRunnable;

import java.util.Comparator;
import java.util.List;

import typekey.Country;
import typekey.LanguageType;
import typekey.LocaleType;

/**
 * Utility class that provides support for Locales.
 */
public class LocaleUtil {
  /**
   * Only static members; instances are never needed.
   */
  private LocaleUtil() {
  }

  // Returns true if can switch language in current user
  public static boolean canSwitchLanguage() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // Switching needs the USEREDITLANG permission and more than one language typekey; with a
    // single language this is false even for a permitted user. A null user short-circuits before
    // the permission check.
    return user != null && InternalMethods.asUserInternal(user).hasPermission(UserPermKeys.USEREDITLANG) &&
      LanguageType.TYPE.get().getTypeKeys(false).size() > 1;
  }

  // Returns true if can switch locale in current user
  public static boolean canSwitchLocale() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // The same USEREDITLANG permission governs locale switching; only the typekey list being
    // counted differs from canSwitchLanguage.
    return user != null && InternalMethods.asUserInternal(user).hasPermission(UserPermKeys.USEREDITLANG) &&
      LocaleType.TYPE.get().getTypeKeys(false).size() > 1;
  }

  // Returns all LanguageTypes
  public static List<LanguageType> getAllLanguages() {
    return LanguageType.TYPE.get().getTypeKeys(false);
  }

  // Returns all Locales
  public static List<LocaleType> getAllLocales() {
    return LocaleType.TYPE.get().getTypeKeys(false);
  }

  /**
   * Returns label for a LanguageType. The label is a human-readable string suitable for the UI.
   */
  public static String getLanguageLabel(LanguageType language) {
    // Rejects null before getDisplayName is called.
    ArgCheck.nonNull(language, "language");
    return language.getDisplayName();
  }

  /**
   * Returns label for a LocaleType. The label is a human-readable string suitable for the UI.
   */
  public static String getLocaleLabel(LocaleType locale) {
    ArgCheck.nonNull(locale, "locale");
    return locale.getDisplayName();
  }

  /**
   * Returns the current user interface language as a LanguageType.
   */
  public static LanguageType getCurrentLanguageType() {
    GWLanguage language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    // Maps the provider's language to its typekey through the type code.
    return LanguageType.getTypeKey(language.getTypeCode());
  }

  /**
   * Returns the current locale as a LocaleType. The locale is used to display
   * locale-specific things such as dates, times, numbers, and currency values.
   */
  public static LocaleType getCurrentLocaleType() {
    GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return LocaleType.getTypeKey(locale.getTypecode());
  }

  /**
   * Returns the display name of the current user interface language.
   * <p/>
   * Gets the LanguageType from <code>getCurrentLanguageType()</code> and
   * calls {@link #getLanguageLabel(LanguageType)} on it to generate the label.
   */
  public static String getCurrentLanguageLabel() {
    LanguageType language = getCurrentLanguageType();
    return getLanguageLabel(language);
  }

  /**
   * Returns the current user's preferred language.
   * If the user is not logged in, this method returns null.
   */
  public static LanguageType getCurrentUserLanguage() {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    return currentUser == null ? null : currentUser.getLanguage();
  }

  /**
   * Returns the collator of the current language, for sorting values by String key.
   */
  public static Comparator getComparator() {
    // Read from the current language on each call, so a runAsCurrentLanguage block changes the
    // ordering.
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage().getCollator();
  }

  /**
   * Returns the current user's preferred locale.
   * If the user is not logged in, this method returns null.
   */
  public static LocaleType getCurrentUserLocale() {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    return currentUser == null ? null : currentUser.getLocale();
  }

  /**
   * Returns the default runtime locale for the application.
   */
  public static ILocale getDefaultLocale() {
    return MetadataDependencies.getLocaleFactory().getDefaultLocale();
  }

  /**
   * Returns the default runtime language for the application.
   */
  public static ILocale getDefaultLanguage() {
    return MetadataDependencies.getLocaleFactory().getDefaultLanguage();
  }

  /**
   *  Returns the default runtime language type for the application.
   */
  public static LanguageType getDefaultLanguageType() {
    return toLanguageType(getDefaultLanguage());
  }

  /**
   * Returns the default runtime locale type for the application.
   */
  public static LocaleType getDefaultLocaleType() {
    return toLocaleType(getDefaultLocale());
  }

  /**
   * Returns the default country for this application. 
   */
  public static Country getDefaultCountry() {
    return PLDependencies.getCommonDependencies().getDefaultCountry();
  }
  
  /**
   * Returns the default country for the current logged in user. If no user is logged
   * in or the user's default country is not set, then
   * the result from <code>getDefaultCountry()</code> is returned.
   */
  public static Country getUserDefaultCountry() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();

    // Falls back to the application default both when no user is logged in and when the user's
    // country is unset.
    Country defaultCountry = user == null ? null : user.getDefaultCountry();

    if (defaultCountry == null) {
      defaultCountry = PLDependencies.getCommonDependencies().getDefaultCountry();
    }
    return defaultCountry;
  }

  /**
   * Runs the runnable with the passed in locale set as the current locale, keeping
   * the current language. If the locale parameter is null then the current locale is kept.
   *
   * @param locale Replaces the current runtime locale for the
   * duration of running the <code>runnable</code>
   * @param runnable A function to call with the new locale set as the current locale
   */
  public static void runAsCurrentLocale(ILocale locale, GWRunnable runnable) throws Exception {
    runAsCurrentLocaleAndLanguage(locale, null, runnable);
  }

  /**
   * Runs the runnable with the passed in language set as the current language, keeping
   * the current locale. If the language parameter is null then the current language is kept.
   *
   * @param language Replaces the current runtime language for the
   * duration of running the <code>runnable</code>
   * @param runnable A function to call with the new language set as the current language
   */
  public static void runAsCurrentLanguage(ILocale language, GWRunnable runnable) throws Exception {
    runAsCurrentLocaleAndLanguage(null, language, runnable);
  }

  /**
   * Runs the runnable with the passed in locale and language set as the current locale and
   * current language. A null locale or language parameter keeps the current one.
   *
   * @param locale Replaces the current runtime locale for the
   * duration of running the <code>runnable</code>
   * @param language Replaces the current runtime language for the
   * duration of running the <code>runnable</code>
   * @param runnable A function to call with the new locale and language set
   */
  public static void runAsCurrentLocaleAndLanguage(ILocale locale, ILocale language, GWRunnable runnable) throws Exception {
    GWLocale gwLocale = null;
    // A null locale keeps the provider's current one. A GWLocale is passed through as is. Any
    // other ILocale is rebuilt from its code, so the provider always receives a GWLocale.
    if (locale == null) {
      gwLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    } else if (locale instanceof GWLocale) {
      gwLocale = (GWLocale) locale;
    } else {
      gwLocale = GWLocale.parseLocaleCode(locale.getCode());
    }

    // Resolved the same way as the locale: null keeps the current language, and a non-GWLanguage
    // is rebuilt from its code.
    GWLanguage gwLanguage = null;
    if (language == null) {
      gwLanguage = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    } else if (language instanceof GWLanguage) {
      gwLanguage = (GWLanguage) language;
    } else {
      gwLanguage = GWLanguage.parseLocaleCode(language.getCode());
    }

    // Both values are resolved before this call, so the runnable sees the new locale and language
    // together.
    MetadataDependencies.getCurrentLocaleProvider().runAsCurrentLanguageAndLocale(gwLanguage, gwLocale, runnable);
  }

  /**
   * Returns the ILocale for the given LanguageType.
   */
  public static ILocale toLanguage(LanguageType languageType) {
    // Null in, null out; otherwise the language is looked up through
    // PLDependencies.getLanguages().
    return languageType == null ? null : PLDependencies.getLanguages().getGWLanguage(languageType, null);
  }

  /**
   * Returns the LanguageType for the given ILocale.
   */
  public static LanguageType toLanguageType(ILocale language) {
    // Null in, null out.
    return language == null ? null : LanguageType.getTypeKey(language.getTypeCode());
  }

  /**
   * Returns the ILocale for the given LocaleType.
   */
  public static ILocale toLocale(LocaleType localeType) {
    // Null in, null out; otherwise the locale is looked up by the typekey's code in the locale
    // factory.
    return localeType == null ? null : MetadataDependencies.getLocaleFactory().getLocaleByCode(localeType.getCode());
  }

  /**
   * Returns the LocaleType for the given ILocale.
   */
  public static LocaleType toLocaleType(ILocale locale) {
    // Null in, null out.
    return locale == null ? null : LocaleType.getTypeKey(locale.getTypeCode());
  }

  /**
   * Compares two values returning a negative number if value1 is less than value2, 0 if equal and
   * a positive number if value1 is greater than value2.
   * <p/>
   * Null sorts before any other value. Strings are compared with the current language's collator.
   * Comparable values are compared directly; other values of the same class are compared
   * by their string form, and values of different classes are ordered by class name.
   *
   * @param compareValue1 The first value to compare
   * @param compareValue2 The second value to compare
   */
  public static int compareValues(Object compareValue1, Object compareValue2) {
    // If the values are both null they are equal.  
    // A null value sorts before a non-null value.
    if (compareValue1 == null) {
      return compareValue2 == null ? 0 : -1;
    }

    // Only the second value is null here, so the non-null first value sorts after it.
    if (compareValue2 == null) {
      return 1;
    }

    // String compare
    if (compareValue1 instanceof String && compareValue2 instanceof String) {
      // Uses the current language's collator rather than String.compareTo, so the order follows
      // language rules at call time.
      return getComparator().compare(compareValue1, compareValue2);
    }

    // Look for a comparable
    if (compareValue1 instanceof Comparable && compareValue2 instanceof Comparable) {
      // Two Comparables of unrelated classes can throw ClassCastException. For example,
      // compareValues(1, 2L) throws inside Integer.compareTo. Catching it lets the pair be ordered
      // by class name below, giving "java.lang.Integer" before "java.lang.Long", a negative
      // result.
      try {
        return ((Comparable) compareValue1).compareTo(compareValue2);
      }
      // Not mutually comparable; fall through to the comparisons below
      catch (ClassCastException cce) {
      }
    }

    // If the value type is the same run a string comparison
    if (compareValue1.getClass() == compareValue2.getClass()) {
      // The same non-comparable class is ordered by the collator on toString(), so the order
      // depends on the current language.
      return getComparator().compare(compareValue1.toString(), compareValue2.toString());
    }

    // Compare using the object class names
    return compareValue1.getClass().getName().compareTo(compareValue2.getClass().getName());

  }

  /**
   * Returns the localized text whose key is the name of the given type.
   * If no such key exists the function returns null.
   *
   * @param type The type whose name is used as the key
   * @return The localized text or null if no such key exists
   */
  public static String getLocalizedName(IType type) {
    // type must not be null; its name is the lookup key.
    return getLocalizedName(type.getName());
  }

  /**
   * Returns the localized text for the given key.
   * If no such key exists the function returns null.
   *
   * @param typeName The key to look up
   * @return The localized text or null if no such key exists
   */
  public static String getLocalizedName(String typeName) {
    Languages languages = PLDependencies.getLanguages();
    String result;
    // A missing key returns null without calling getProperty.
    if (languages.hasProperty(typeName)) {
      result = languages.getProperty(typeName);
    } else {
      result = null;
    }
    return result;
  }

  /**
   * Returns the current Locale.
   */
  public static GWLocale getCurrentLocale() {
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
  }

  /**
   * Returns the current Language.
   */
  public static GWLanguage getCurrentLanguage() {
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
  }
}
