package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.util.PropertyAccess;
import com.elnovio.commons.util.PropertyKey;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.dependency.Startable;

import java.util.Collection;
import java.util.List;

/**
 * Locales
 */
public interface Locales extends PropertyAccess, Startable {

  /**
   * @param lang Language for which to find a related locale.
   * @param locale Region to be used as a point for our search.
   * @return the locale matching {@code lang}/{@code locale}
   */
  GWLocale getGWLocale( LanguageType lang, String locale );

  /**
   * Retrieves a localized value for a given key in the specified locale.
   * @param locale locale to retrieve the value from
   * @param key path to property
   * @return the value related to the specified key in the specified locale
   */
  String getPropertyInLocale( GWLocale locale, String key );

  /**
   * @param key path to property
   * @return localized string in the default locale
   */
  String getPropertyInDefaultLocale( String key );

  /**
   * @param key path to property
   * @return localized string in the default locale
   */
  String getPropertyInDefaultLocale( PropertyKey key );

  /**
   * @param propKey path to property
   * @param arg singular argument
   * @return localized string in the default locale
   */
  String getPropertyInDefaultLocale( PropertyKey propKey, Object arg );

  /**
   * @param propKey path to property 
   * @param args arguments
   * @return localized string in the default locale
   */
  String getPropertyInDefaultLocale( final PropertyKey propKey, final Object[] args );

  /**
   * Reload locales.
   */
  void reload();

  /**
   * @return all compiled display keys.
   */
  Collection<CompiledDisplayKey> getAllKeys();

  /**
   * Raw list; this interface does not fix the element type.
   */
  List getErrors();
  GWLocale[] getAllLocales();
  void filesChanged();

  boolean filesHaveChanged();

  /**
   * @return the default application locale
   */
  GWLocale getDefaultApplicationLocale();

  /**
   * Return a raw string for the given key and locale.
   *
   * @param locale
   * @param propertyKey
   * @param noConfigProp
   * @return the raw localized string
   */
  String getRawPropertyInLocale( GWLocale locale, String propertyKey, boolean noConfigProp );
}
