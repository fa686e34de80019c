package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.util.PropertyAccess;
import com.elnovio.pl.system.dependency.Startable;

import typekey.LanguageType;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface Languages extends PropertyAccess, Startable {
  /**
   * Find a Locale to use.  If "user" is specified, that takes precedence over any other choice.
   * If "user" is not specified then the "Accept-Language" header sent from the browser is used.
   * If none of these lead to a Locale then the deployment default Locale is used.
   */
  GWLanguage getGWLanguage(LanguageType user, String acceptLanguageHeader);

  /**
   * Uses the given language, not the one from the current locale provider.
   */
  String getPropertyInLocale(GWLanguage locale, String displayKeyTag);

  /**
   * The file is the one that supplied the key's value for that language.
   */
  File getPropertyFile(GWLanguage locale, String displayKeyTag);

  String getPropertyInDefaultLocale(String displayKeyTag);

  /**
   * Looks up the DisplayKey's tag; otherwise the same as the String overload.
   */
  String getPropertyInDefaultLocale(DisplayKey displayKey);

  /**
   * A single argument to format into the value.
   */
  String getPropertyInDefaultLocale(DisplayKey displayKey, Object msgArg);

  String getPropertyInDefaultLocale(DisplayKey displayKey, Object[] msgArgs);

  /**
   * Reloads all properties from disk.
   */
  void reload();

  Collection<CompiledDisplayKey> getAllKeys();

  /**
   * Untyped list; it may be null or empty when there are no errors.
   */
  List getErrors();

  GWLanguage[] getAllLocales();

  /**
   * Returns the default application language.
   */
  GWLanguage getDefaultApplicationLanguage();

  /**
   * Returns the raw, unformatted value of the key in the given locale, optionally
   * falling back to the default locale.
   */
  String getRawPropertyInLocale(GWLanguage locale, String key, boolean doLookInDefaultLocales);

  /**
   * Ensures that the config has been loaded, starting this instance if it has not been started yet.
   */
  void ensureConfigLoaded();
}
