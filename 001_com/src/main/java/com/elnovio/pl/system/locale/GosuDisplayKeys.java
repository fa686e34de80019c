/*
 * Supplies Gosu's localization service from the display keys in files with the gosu prefix,
 * picking the locale through a replaceable resolver. Until locales are available it falls back to
 * Gosu's built-in resources. After that, arguments are turned into strings and resolved through
 * the inherited key lookup.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.config.IGosuLocalizationService;
import gw.lang.parser.resources.Res;
import gw.lang.parser.resources.ResourceKey;

import org.apache.commons.lang.ObjectUtils;

public class GosuDisplayKeys extends AbstractSystemDisplayKeys implements IGosuLocalizationService {

  private boolean _inited;
  private GosuDisplayKeyLocaleResolver _localeResolver = new GosuDisplayKeyLocaleResolver();

  protected String getCurrentLocaleCode() {
    return _localeResolver.getCurrentLocaleCode();
  }

  protected String getDisplayKeyFilePrefix() {
    return "gosu";
  }

  public String localize(ResourceKey key, Object... args) {
    if (PLDependencies.getLocales() == null) { // we've been spinning up w/o the locales playing yet
      return Res.get(key, args);
    }
    // ObjectUtils.toString turns null arguments into empty strings before resolving.
    String[] argStrings = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      argStrings[i] = ObjectUtils.toString(args[i]);
    }
    return resolve(key.getKey(), argStrings);
  }

  public boolean exists(ResourceKey key) {
    return exists(key.getKey());
  }

  public boolean isInited() {
    return _inited;
  }

  /**
   * Only sets the flag; nothing is loaded here.
   */
  public void init() {
    _inited = true;
  }

  public void setLocaleResolver(GosuDisplayKeyLocaleResolver localeResolver) {
    _localeResolver = localeResolver;
  }
}
