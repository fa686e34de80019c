package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLocale;

import java.util.Set;

/**
 * Resolves display keys by tag, in a given locale or in the default locale, with message
 * arguments. When a tag has no value, DISPLAY_KEY_MISSING is returned. It also reports which
 * locales have display keys and can clear the loaded keys.
 */
public interface SystemDisplayKeys {

  /**
   * A static constant that is returned when a display key is resolved
   * but there is no tag id found
   */
  public static final String DISPLAY_KEY_MISSING = "[DISPLAY KEY MISSING]";

  /**
   * Resolve a display key to a localized
   * value using the translator objects and
   * the locales loaded into the translator.
   */
  public String resolve(String tagName, String ... args);


  /**
   * Resolve a display key for a locale if the locale exists, otherwise
   * resolve the display key in the default locale. If the display key doesn't
   * exist in the specified locale, resolve the display key in the default locale.
   * @param localeCode - the locale code
   * @param tagName - the tag name of the display key
   * @param args  - the message arguments
   */
  public String resolveForLocale(String localeCode, String tagName, String ... args);


  /**
   * Resolve a display key for a default locale.
   * @param tagName - the tag name of the display key
   * @param args  - the message arguments
   */
  public String resolveForDefaultLocale(String tagName, String ... args);


  /**
   * Checks whether a specific lookup tags contains a specific tagName for the given locale.
   * @return -  Returns true if the tag value exists otherwise false.
   */
  public boolean existsInLocale(String localeCode, String tagName);

  /**
   * Check if a tag is defined in any of the loaded locales. Useful for finding values
   * that have defaults supplied when not defined.
   */
  public boolean exists(String tagName);

  /**
   * Return a set of the locales that have display keys configured on
   * this system.
   */
  public Set<GWLocale> getAvailableLocales();


  /**
   * Return the key information file used as the source
   * for display keys.
   */
  public String getDisplayKeyFileName();


  /**
   * Clear out the loaded display keys from memory.
   */
  public void clearDisplayKeyMap();

}
