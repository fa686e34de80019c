package gw.api.util;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.GWRunnable;

import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Utilities facade to manage the application locales.
 */
public class LocaleUtil {

  /**
   * Not instantiable; every member is static.
   */
  private LocaleUtil() {
    // empty
  }

  /**
   * Returns whether the current user is allowed to switch languages.
   *
   * @return true if the current user is allowed to switch languages.
   */
  public static boolean canSwitchLanguage() {
    UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();

    // All three conditions are required: a current user, the change-language permission, and more
    // than one language type key. With no current user the permission check is skipped and the
    // result is false. With a single language there is nothing to switch to.
    return (user != null) &&
           user.hasPermission(UserBasePermissionKeys.CHANGE_USER_LANGUAGE) &&
           LanguageType.TYPE.get().getTypeKeys(false).size() > 1;
  }

  /**
   * Returns the list of languages.
   */
  public static List<LanguageType> getAllLanguages(){
    return LanguageType.TYPE.get().getTypeKeys(false);
  }

  /**
   * Returns the label for the provided language.
   *
   * @param   language  the language to get the label for.
   * @return  the language label for the provided language.
   */
  public static String getLanguageLabel(LanguageType language) {
    // A null language is rejected here, before getDisplayName is reached.
    ArgCheck.nonNull(language, "language");

    return language.getDisplayName();
  }

  /**
   * Returns the LanguageType for the current language.
   *
   * @return The language type for the current language
   */
  public static LanguageType getCurrentLanguageType() {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return LanguageType.getTypeKey(locale.getTypecode());
  }

  /**
   * Returns a human readable string for the current language.
   */
  public static String getCurrentLanguageLabel() {
    LanguageType language = getCurrentLanguageType();
    return LocaleUtil.getLanguageLabel(language);
  }

  /**
   * Returns the language set on the current user or null if there is no such user
   */
  public static LanguageType getCurrentUserLanguage() {
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // Null when there is no current user, instead of throwing.
    return currentUser == null ? null : currentUser.getLanguage();
  }

  /**
   * Returns the default locale chosen for this application.
   */
  public static ILocale getDefaultLocale() {
    return PLDependencies.getLocales().getDefaultApplicationLocale();
  }

  /**
   * Returns the default language chosen for this application.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static LanguageType getDefaultLanguage() {
    return toLanguage(getDefaultLocale());
  }

  /**
   * Run a GWRunnable with a specified locale. If the locale is null, the current locale is used.
   *
   * @param locale the locale to run the task under
   * @param runnable the runnable to run
   * @throws Exception if an exception occurs in the runnable.
   */
  public static void runAsCurrentLocale(ILocale locale, GWRunnable runnable) throws Exception {
    GWLocale gwLocale;

    // Null falls back to the current locale, and a GWLocale is used as it is. Any other ILocale is
    // rebuilt from its code, because the dependency call takes a GWLocale.
    if (locale == null) {
      gwLocale = PLDependencies.getCommonDependencies().getLocale();
    } else if (locale instanceof GWLocale) {
      gwLocale = (GWLocale) locale;
    } else {
      gwLocale = GWLocale.parseLocaleCode(locale.getCode());
    }

    PLDependencies.getCommonDependencies().runAsCurrentLocale(gwLocale, runnable);
  }

  public static LanguageType toLanguage(ILocale locale) {
    // Null in, null out; toLocale follows the same rule.
    return (locale == null) ? null : LanguageType.getTypeKey(locale.getTypeCode());
  }

  public static ILocale toLocale(LanguageType language) {
    return (language == null) ? null : PLDependencies.getLocales().getGWLocale(language, null);
  }
  
  /**
   * Null-safe ordering for values of mixed kinds. Strings use the current locale's collator rather
   * than String.compareTo, so the order follows the user's language. Other Comparable pairs use
   * compareTo, whose result, and whether it accepts the other type, is up to the value's own
   * class. Anything else is compared by its toString() through the collator.
   */
  public static int compareValues(Object compareValue1, Object compareValue2) {
    int res;
    
    // Nulls sort first and two nulls are equal: compareValues(null, "a") is -1 and
    // compareValues("a", null) is 1.
    if (compareValue1 == null) {
      res = (compareValue2 == null) ? 0 : -1;
    } else if (compareValue2 == null) {
      res = 1;
    } else {       
      // first try to compare values as string values using the app locale
      if (compareValue1 instanceof String && compareValue2 instanceof String) {
        res = PLDependencies.getCommonDependencies().getLocale().getCollator().compare((String)compareValue1, (String)compareValue2);        
      } else if (compareValue1 instanceof Comparable && compareValue2 instanceof Comparable) {
        // compare the Comparable objects
        res = ((Comparable) compareValue1).compareTo(compareValue2);
      } else {
        // as the last option compare string property.
        res = PLDependencies.getCommonDependencies().getLocale().getCollator().compare(compareValue1.toString(), compareValue2.toString());        
      }
    }

    return res;
  }
  
}
