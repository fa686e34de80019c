/*
 * Gosu's localization service, backed by the system display keys. It reads the locale and language
 * codes from the current locale provider, falling back to en_US. It turns arguments into strings
 * and resolves keys through the inherited resolve. It uses Gosu's built-in resource lookup when no
 * languages service is registered.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.config.IGosuLocalizationService;
import gw.lang.parser.resources.Res;
import gw.lang.parser.resources.ResourceKey;

import org.apache.commons.lang.ObjectUtils;

public class GosuDisplayKeys extends AbstractSystemDisplayKeys implements IGosuLocalizationService {

  @Override
  protected String getCurrentLocaleCode() {
    GWLocale applicationLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return applicationLocale == null ? "en_US" : applicationLocale.getCode();
  }

  @Override
  protected String getCurrentLanguageCode() {
    GWLanguage applicationLanguage = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    return applicationLanguage == null ? "en_US" : applicationLanguage.getCode();
  }

  @Override
  public String localize(ResourceKey key, Object... args) {
    // Without a languages service, for example early in startup, keys resolve through Gosu's own
    // resources.
    if( PLDependencies.getLanguages() == null ) {
      return Res.get(key, args);
    }

    String[] argStrings = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      // ObjectUtils.toString turns a null argument into an empty string.
      argStrings[i] = ObjectUtils.toString(args[i]);
    }

    return resolve(key.getKey(), argStrings);
  }

  public boolean exists(ResourceKey key) {
    return exists(key.getKey());
  }

  @Override
  public String getDisplayKeyBundleName() {
    // Prefixes "gosu." to the inherited bundle name; for example, "display" would become
    // "gosu.display".
    return "gosu." + super.getDisplayKeyBundleName();
  }
}
