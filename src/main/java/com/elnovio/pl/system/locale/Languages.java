/*
 * Declares the language service that display-key code falls back to and formats values with. It
 * offers key lookups in the default or a given language, the list of configured languages, and
 * reload and error reporting. AbstractSystemDisplayKeys calls getAllLocales to decide which
 * language maps exist, and calls hasProperty before getProperty for keys missing from its own
 * bundles.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.Startable;

import java.io.File;
import java.util.Collection;
import java.util.List;

import typekey.LanguageType;

public interface Languages extends Startable {

  public boolean hasProperty(String key);

  public String getProperty(final String key);

  public String getProperty(final String key, final Object[] args);

  /**
   * AbstractSystemDisplayKeys passes an already looked-up property value as the first argument
   * here, with the caller's arguments, and returns the result.
   */
  public String formatProperty(String key, Object[] props);

  public GWLanguage getGWLanguage(LanguageType languageType, String property);

  public String getPropertyInLocale(GWLanguage language, String key);

  public File getPropertyFile(GWLanguage language, String key);

  public String getPropertyInDefaultLocale(String key);

  public String getPropertyInDefaultLocale(DisplayKey key);

  public String getPropertyInDefaultLocale(DisplayKey key, Object p0);

  public String getPropertyInDefaultLocale(DisplayKey key, Object[] props);

  public void reload();

  public Collection<CompiledDisplayKey> getAllKeys();

  public List<String> getErrors();

  public List<String> getWarnings();

  /**
   * Each returned language's code is used to find bundle files. Languages without files get no
   * display-key map.
   */
  public GWLanguage[] getAllLocales();

  public GWLanguage getDefaultApplicationLanguage();

  String getRawPropertyInLocale(GWLanguage language, String key, boolean localeOnly);
  
  /**
   * Checks to see if configuration has finished loading before usage of the metadata
   */
  void ensureConfigLoaded();
}
