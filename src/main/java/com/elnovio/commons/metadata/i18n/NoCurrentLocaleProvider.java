/*
 * A CurrentLocaleProvider that keeps no state: the current locale, current language and localized
 * type names are always null, and start, stop, the setters and the clear methods do nothing. init
 * installs it in MetadataDependencies. With it installed, LocalizedValue.get() receives a null
 * locale and returns its default value.
 */
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.lang.reflect.IType;
import gw.pl.util.GWRunnable;

public class NoCurrentLocaleProvider implements CurrentLocaleProvider {
  public static void init() {
    MetadataDependencies.setCurrentLocaleProvider(new NoCurrentLocaleProvider());
  }

  private NoCurrentLocaleProvider() {
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  @Override
  public GWLocale getCurrentLocale() {
    return null;
  }

  @Override
  public GWLanguage getCurrentLanguage() {
    return null;
  }

  @Override
  public String getLocalizedName(IType type) {
    // Callers get null for any type, rather than a name in some fallback language.
    return null;
  }

  /**
   * There is no current locale or language to set or clear, so these do nothing and the runAs
   * methods just run the runnable.
   */
  @Override
  public void setCurrentLocale(GWLocale locale) {
  }

  @Override
  public void setCurrentLanguage(GWLanguage language) {
  }

  @Override
  public void clearLocale() {
  }

  @Override
  public void clearLanguage() {
  }

  /**
   * The task runs on the calling thread with no locale switch, and any exception it throws
   * propagates to the caller.
   */
  @Override
  public void runAsCurrentLocale(GWLocale locale, GWRunnable runnable) throws Exception {
    runnable.run();
  }

  @Override
  public void runAsCurrentLanguage(GWLanguage language, GWRunnable runnable) throws Exception {
    runnable.run();
  }

  @Override
  public void runAsCurrentLanguageAndLocale(GWLanguage language, GWLocale locale, GWRunnable runnable) throws Exception {
    runnable.run();
  }
}
