/*
 * Declares lookups of display-key text by tag with format arguments, in the current context or for
 * a given locale code or language code, plus existence checks, the available languages and
 * locales, the bundle name, and clearing of the key map.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import java.util.Set;

public interface SystemDisplayKeys {
    String DISPLAY_KEY_MISSING = "[DISPLAY KEY MISSING]";

    String resolve(String tag, Object... args);

    String resolveForLocale(String tag, String localeCode, Object... args);
    String resolveForDefaultLocale(String tag, Object... args);
    boolean existsInLocale(String tag, String localeCode);

    String resolveForLanguage(String tag, String languageCode, Object... args);
    String resolveForDefaultLanguage(String tag, Object... args);
    boolean existsInLanguage(String tag, String languageCode);

    boolean exists(String tag);

    Set<GWLanguage> getAvailableLanguages();
    Set<GWLocale> getAvailableLocales();

    String getDisplayKeyBundleName();
    void clearDisplayKeyMap();
}
