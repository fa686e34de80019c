/*
 * Static lookups that turn a code into an ILocale through the locale factory from
 * MetadataDependencies: valueOf matches a locale code, valueOfLanguage a language code.
 */
package i18n;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.i18n.ILocale;
import gw.lang.reflect.gs.GosuClassPathThing;

public class ILocaleEnhancement
{
  static {
    GosuClassPathThing.init();
  }

  //<editor-fold desc="Statics">
  public static ILocale valueOf(String code){
    return MetadataDependencies.getLocaleFactory().getLocaleByCode(code);
  }

  public static ILocale valueOfLanguage(String code){
    return MetadataDependencies.getLocaleFactory().getLanguageByCode(code);
  }

  private static ILocale ENHANCED$TYPE;
  //</editor-fold>
}
