package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.Startable;

import java.io.File;
import java.util.Collection;
import java.util.List;

import typekey.LanguageType;

public interface Languages extends Startable {

    /**
     * Tag and key are the same string; DisplayKey.getTag returns its key.
     */
    boolean hasProperty(String tag);

    String getProperty(String key);

    String getProperty(String tag, Object[] params);

    /**
     * The first argument is the pattern text itself, not a key to look up.
     */
    String formatProperty(String pattern, Object[] params);

    GWLanguage getGWLanguage(LanguageType languageType, String localeCode);

    /**
     * Looks up in the given language, whatever the current locale is.
     */
    String getPropertyInLocale(GWLanguage loc, String key);

    File getPropertyFile(GWLanguage loc, String key);

    /**
     * Gets the property value for a given property key as defined by the default language of the app.
     *
     * @param key A non-null property key.
     * @return The localized value associated with the key
     */
    @SuppressWarnings({"ClassReferencesSubclass"})
    String getPropertyInDefaultLocale(String key);
    /**
     * These overloads resolve the DisplayKey's tag in the app's default language rather than the
     * current one, with or without message arguments.
     */
    @SuppressWarnings({"ClassReferencesSubclass"})
    String getPropertyInDefaultLocale(DisplayKey key);
    @SuppressWarnings({"ClassReferencesSubclass"})
    String getPropertyInDefaultLocale(DisplayKey key, Object firstArg);
    @SuppressWarnings({"ClassReferencesSubclass"})
    String getPropertyInDefaultLocale(DisplayKey key, Object[] msgArgs);

    void reload();

    Collection<CompiledDisplayKey> getAllKeys();

    /** @return the errors encountered during loading of the display keys. */
    List getErrors();

    GWLanguage[] getAllLocales();

    /**
     * Returns the default language of the app
     * @return the default language of the app
     */
    GWLanguage getDefaultApplicationLanguage();

    String getRawPropertyInLocale(GWLanguage locale, String key, boolean returnKeyOnMissingResource);

    void ensureConfigLoaded();
}
