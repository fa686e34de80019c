/*
 * Loads the localization and currency XML configuration on demand, and serves locales, languages
 * and currency types from maps built from it. Every cached value is a LazyVar sharing one
 * ReentrantLock. The values depend on each other: the locale maps need both parsed configs, the
 * language and currency maps need one config each, and the defaults query the maps. reset clears
 * all of them under that lock, so the next access reloads from the files.
 */
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyType;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.currency.CurrenciesNode;
import com.elnovio.commons.metadata.schema.currency.CurrencyTypeNode;
import com.elnovio.commons.metadata.schema.i18n.GWLanguageNode;
import com.elnovio.commons.metadata.schema.i18n.GWLocaleNode;
import com.elnovio.commons.metadata.schema.i18n.LocalizationNode;

import gw.api.system.PLConfigParameters;
import gw.pl.logging.LoggerCategory;
import gw.util.concurrent.LazyVar;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

public class LocaleFactoryImpl implements LocaleFactory {
  public static void init() {
    MetadataDependencies.setLocaleFactory(new LocaleFactoryImpl());
  }

  /**
   * One reentrant lock is passed to every LazyVar below. One initializer can then call get on
   * another, e.g. the locale maps reading the localization node, on the same thread and lock. It
   * also keeps reset from interleaving with a load.
   */
  private final Lock _lock = new ReentrantLock();

  private final LazyVar<LocalizationNode> _localizationNode = new LazyVar<LocalizationNode>(_lock) {
    @Override
    protected LocalizationNode init() {
      return loadLocalizationConfig();
    }
  };

  private final LazyVar<CurrenciesNode> _currenciesNode = new LazyVar<CurrenciesNode>(_lock) {
    @Override
    protected CurrenciesNode init() {
      return loadCurrenciesConfig();
    }
  };

  /**
   * Building LocaleMaps reads the localization node and gives each locale the currencies node, so
   * this first access parses both files.
   */
  private final LazyVar<LocaleMaps> _localeMaps = new LazyVar<LocaleMaps>(_lock) {
    @Override
    protected LocaleMaps init() {
      return new LocaleMaps();
    }
  };

  private final LazyVar<Map<String, GWCurrencyType>> _currencyTypeMap = new LazyVar<Map<String, GWCurrencyType>>(_lock) {
    @Override
    protected Map<String, GWCurrencyType> init() {
      return createCurrencyTypeMap();
    }
  };

  /**
   * The DefaultApplicationLocale parameter picks a locale by code. If the parameter is empty, the
   * first locale of the code map is used; that map is a HashMap, so this follows hash order, not
   * file order. With no locales configured, next() throws NoSuchElementException. An unknown code
   * gives null and the exception below, which names the code.
   */
  private final LazyVar<GWLocale> _defaultLocale = new LazyVar<GWLocale>(_lock) {
    @Override
    protected GWLocale init() {
      GWLocale locale;
      String defaultLocaleCode = PLConfigParameters.DefaultApplicationLocale.getValue();
      if (!StringUtils.isEmpty(defaultLocaleCode)) {
        locale = getLocaleByCode(defaultLocaleCode);
      } else {
        locale = getAllLocales().iterator().next();
      }
      if (locale == null) {
        throw new IllegalStateException("Default application locale not found: " + defaultLocaleCode);
      }
      return locale;
    }
  };

  /**
   * Keyed by each language's code. A later language with the same code replaces an earlier one,
   * and the map is read-only once built.
   */
  private final LazyVar<Map<String, GWLanguage>> _languagesByCode = new LazyVar<Map<String, GWLanguage>>(_lock) {
    @Override
    protected Map<String, GWLanguage> init() {
      HashMap<String, GWLanguage> languagesByCode = new HashMap<String, GWLanguage>();
      for (GWLanguageNode gwLanguageNode : _localizationNode.get().getGWLanguages()) {
        GWLanguage language = new GWLanguage(gwLanguageNode);
        languagesByCode.put(language.getCode(), language);
      }
      return Collections.unmodifiableMap(languagesByCode);
    }
  };

  /**
   * Resolved like the default locale, from the DefaultApplicationLanguage parameter.
   */
  private final LazyVar<GWLanguage> _defaultLanguage = new LazyVar<GWLanguage>(_lock) {
    @Override
    protected GWLanguage init() {
      GWLanguage language;
      String defaultLanguageCode = PLConfigParameters.DefaultApplicationLanguage.getValue();
      if (!StringUtils.isEmpty(defaultLanguageCode)) {
        language = getLanguageByCode(defaultLanguageCode);
      } else {
        language = getAllLanguages().iterator().next();
      }
      if (language == null) {
        throw new IllegalStateException("Default application language not found: " + defaultLanguageCode);
      }
      return language;
    }
  };

  private LocaleFactoryImpl() {
  }

  @Override
  public Collection<? extends GWLocale> getAllLocales() {
    // Any locale query forces LocaleMaps, and so the parsing of both configuration files, on first
    // use.
    return _localeMaps.get()._localesByCode.values();
  }

  @Override
  public GWLocale getLocaleByCode(String localeCode) {
    return _localeMaps.get()._localesByCode.get(localeCode);
  }

  @Override
  public GWLocale getLocaleByTypecode(String languageTypeCode) {
    // Looks up by the locale's typecode, not its code. If two locales share a typecode, the one
    // loaded last is the one returned.
    return _localeMaps.get()._localesByLanguageTypeCode.get(languageTypeCode);
  }

  @Override
  public Collection<? extends GWLanguage> getAllLanguages() {
    return _languagesByCode.get().values();
  }

  @Override
  public GWLanguage getLanguageByCode(String languageCode) {
    return _languagesByCode.get().get(languageCode);
  }

  @Override
  public Collection<? extends String> getAllVirtualLanguageCodes() {
    // Only configured language codes are listed, although getVirtualLanguageByCode also accepts
    // longer codes that reduce to one of them.
    return _languagesByCode.get().keySet();
  }

  /**
   * A code with no language of its own resolves to the language of its nearest parent code, e.g.
   * "en_GB" to "en" when only "en" is configured; null when no parent code has one either.
   */
  @Override
  public GWLanguage getVirtualLanguageByCode(String languageCode) {
    GWLanguage language = null;
    // Each pass drops the last "_" segment, so "en_GB_x" tries "en_GB_x", then "en_GB", then "en".
    // The loop stops at the first hit, or after a code with no underscore also misses; a null code
    // returns null without any lookup.
    for (String code = languageCode; language == null && code != null; code = LocaleUtil.getParentLocaleCode(code)) {
      language = getLanguageByCode(code);
    }
    return language;
  }

  @Override
  public Collection<? extends String> getAllVirtualLocaleCodes() {
    return _localeMaps.get()._localesByCode.keySet();
  }

  @Override
  public GWLocale getVirtualLocaleByCode(String localeCode) {
    GWLocale locale = null;
    // Same parent walk as for languages but over locale codes, so "fr_CA" falls back to a
    // configured "fr" locale when "fr_CA" itself is absent.
    for (String code = localeCode; locale == null && code != null; code = LocaleUtil.getParentLocaleCode(code)) {
      locale = getLocaleByCode(code);
    }
    return locale;
  }

  @Override
  public Collection<? extends GWCurrencyType> getAllCurrencyTypes() {
    // Forces the currency configuration to load. If the currencies file is absent, this is an
    // empty collection.
    return _currencyTypeMap.get().values();
  }

  @Override
  public GWCurrencyType getCurrencyType(String currencyCode) {
    return _currencyTypeMap.get().get(currencyCode);
  }

  @Override
  public GWLocale getDefaultLocale() {
    return _defaultLocale.get();
  }

  @Override
  public GWLanguage getDefaultLanguage() {
    return _defaultLanguage.get();
  }

  /**
   * Clears under the shared lock, so no value is cleared while another is being initialized. The
   * next get on any of them reloads the files and builds new objects; objects handed out earlier
   * are not updated.
   */
  public void reset() {
    _lock.lock();
    try {
      this._localizationNode.clear();
      this._currenciesNode.clear();
      this._localeMaps.clear();
      this._currencyTypeMap.clear();
      this._defaultLocale.clear();
      this._languagesByCode.clear();
      this._defaultLanguage.clear();
    } finally {
      _lock.unlock();
    }
  }

  /**
   * A missing or unreadable localization file is fatal: any Throwable from parsing is wrapped with
   * the file name. The node factory is limited to LocalizationNode's package, with the suffix
   * "Node".
   */
  private LocalizationNode loadLocalizationConfig() {
    File file = CommonsConfigResourceKeys.LOCALIZATION_XML.getFile();
    LocalizationNode result;
    try {
      result = (LocalizationNode) new PLXMLParser<>((XMLNodeFactory) createXMLNodeFactory(LocalizationNode.class, "Node")).parseFile(file);
    } catch (Throwable t) {
      throw new RuntimeException("Fatal error, unable to read localization configuration file " + '"' + file + '"', t);
    }
    validateSchema(file, result);
    return result;
  }

  private CurrenciesNode loadCurrenciesConfig() {
    File file = CommonsConfigResourceKeys.CURRENCIES_XML.getFile();
    CurrenciesNode currenciesNode;
    // A missing currencies file is not an error, unlike the localization file. An empty node is
    // used instead, and it still goes through schema validation.
    if (!file.exists()) {
      LoggerCategory.CONFIG.debug("Currencies configuration file " + '"' + file + '"' + " not found.");
      currenciesNode = new CurrenciesNode();
    } else {
      try {
        currenciesNode = (CurrenciesNode) new PLXMLParser<>((XMLNodeFactory) createXMLNodeFactory(CurrenciesNode.class, "Node")).parseFile(file);
      } catch (Throwable t) {
        throw new RuntimeException("Fatal error, unable to read currencies configuration file " + '"' + file + '"', t);
      }
    }
    validateSchema(file, currenciesNode);
    return currenciesNode;
  }

  /**
   * Results are logged every time, so warnings appear even when nothing fails; only errors throw.
   */
  private void validateSchema(File file, PLXMLNode result) {
    SchemaValidationResults schemaValidationResults = result.validateSchema();
    schemaValidationResults.logResults(LoggerCategory.CONFIG, file.getAbsolutePath());
    if (schemaValidationResults.hasErrors()) {
      throw new IllegalStateException("Localization file " + file + " has errors. See log for details");
    }
  }

  /**
   * Limits the reflective factory to the given class's package and sets the class suffix, so XML
   * elements are matched to node classes in that package whose names end with the suffix.
   */
  private ReflectiveXMLNodeFactory createXMLNodeFactory(Class<? extends PLXMLNode> cls, String classSuffix) {
    ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(new String[]{cls.getPackage().getName()});
    nodeFactory.setClassSuffix(classSuffix);
    return nodeFactory;
  }

  private Map<String, GWCurrencyType> createCurrencyTypeMap() {
    HashMap<String, GWCurrencyType> currencyTypeMap = new HashMap<String, GWCurrencyType>();
    loadCurrencyTypes(this._currenciesNode.get(), currencyTypeMap);
    return Collections.unmodifiableMap(currencyTypeMap);
  }

  /**
   * A later currency with the same code replaces an earlier one.
   */
  private void loadCurrencyTypes(CurrenciesNode currenciesNode, HashMap<String, GWCurrencyType> currencyTypeMap) {
    for (CurrencyTypeNode currencyTypeNode : currenciesNode.getCurrencyTypes()) {
      currencyTypeMap.put(currencyTypeNode.getCode(), new GWCurrencyType(currencyTypeNode));
    }
  }

  /**
   * Holds two read-only maps filled in a single pass, so lookups by code and by typecode return
   * the same GWLocale objects.
   */
  private final class LocaleMaps {
    final Map<String, GWLocale> _localesByCode;
    final Map<String, GWLocale> _localesByLanguageTypeCode;

    LocaleMaps() {
      HashMap<String, GWLocale> localesByCode = new HashMap<String, GWLocale>();
      HashMap<String, GWLocale> localesByLanguageTypeCode = new HashMap<String, GWLocale>();
      // Entries go into mutable maps first, and those maps are only wrapped read-only once loading
      // finishes.
      loadLocales(_localizationNode.get(), localesByCode, localesByLanguageTypeCode);
      _localesByCode = Collections.unmodifiableMap(localesByCode);
      _localesByLanguageTypeCode = Collections.unmodifiableMap(localesByLanguageTypeCode);
    }

    void loadLocales(LocalizationNode baseLocalizationNode, HashMap<String, GWLocale> localesByCode, HashMap<String, GWLocale> localesByLanguageTypeCode) {
      for (GWLocaleNode gwLocaleNode : baseLocalizationNode.getGWLocales()) {
        // Each locale is built with the whole currencies node, so loading locales also loads the
        // currencies configuration.
        GWLocale locale = new GWLocale(gwLocaleNode, _currenciesNode.get());
        localesByCode.put(locale.getCode(), locale);
        localesByLanguageTypeCode.put(locale.getTypecode(), locale);
      }

    }
  }

}
