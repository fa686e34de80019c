/*
 * Static helpers that look up an ILocale by locale code or by language code through the locale
 * factory from MetadataDependencies.
 */
package i18n;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.i18n.ILocale;

import manifold.internal.runtime.Bootstrap;

public class ILocaleEnhancement {
  private static ILocale ENHANCED$TYPE;

  static {
    // Runs once at class initialization, so Bootstrap.init completes before either lookup method
    // can execute.
    Bootstrap.init();
  }

  public static ILocale valueOf(String localeCode) {
    return MetadataDependencies.getLocaleFactory().getLocaleByCode(localeCode);
  }

  public static ILocale valueOfLanguage(String languageCode) {
    return MetadataDependencies.getLocaleFactory().getLanguageByCode(languageCode);
  }
}
